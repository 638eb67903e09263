// Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid), written for this project; see FirebaseInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
