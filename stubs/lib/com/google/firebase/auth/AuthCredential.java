// Stand-in for com.google.firebase.auth.AuthCredential.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
