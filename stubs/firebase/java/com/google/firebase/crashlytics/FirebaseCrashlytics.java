// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), written for this project: the
// real one needs a FirebaseApp configured from google-services resources, which the app does not have, and
// its getInstance() would throw before SocialChainApp.bindRequiredData sends the push token. A crash-report
// service is not rebuilt: this keeps the user id it is given and reports nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }
}
