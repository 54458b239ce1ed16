// Stand-in for com.google.firebase.messaging.RemoteMessage: a push message (no push service reaches this machine).
package com.google.firebase.messaging;

public class RemoteMessage {
}
