// Stand-in for com.google.firebase.FirebaseException (Firebase is not served for the support-library era).
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
