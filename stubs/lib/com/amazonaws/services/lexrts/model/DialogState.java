// Stand-in for com.amazonaws.services.lexrts.model.DialogState (aws-android-sdk-lex is not served).
package com.amazonaws.services.lexrts.model;

public enum DialogState {
    ElicitIntent, ConfirmIntent, ElicitSlot, Fulfilled, ReadyForFulfillment, Failed
}
