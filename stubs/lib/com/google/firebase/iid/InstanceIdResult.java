// Stand-in for com.google.firebase.iid.InstanceIdResult.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
