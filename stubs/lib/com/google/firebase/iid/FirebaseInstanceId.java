// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase is not served for the support-library
// era and its servers can't be reached here): the instance id and its push token are made on this device
// and kept until deleteInstanceId.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String id;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
            token = id + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        final String currentId = id;
        final String currentToken = token;
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return currentId;
            }

            @Override
            public String getToken() {
                return currentToken;
            }
        });
    }

    public synchronized void deleteInstanceId() throws IOException {
        id = null;
        token = null;
    }
}
