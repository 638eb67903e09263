/*
 * Appends a connection attempt record to MST_CONNECTION_ATTEMPTS, stamped with
 * DateTimeUtils.getLongDate(), but only while the IS_LOG_ON preference is true and the given Realm
 * is open. Like the AppQ helpers, it reuses the caller's open transaction or else opens one.
 */
package go.socialchains.app.chat.db.apis;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.MST_CONNECTION_ATTEMPTS;
import go.socialchains.app.helper.DateTimeUtils;
import go.socialchains.app.manager.SecurePrefsManager;

import io.realm.Realm;

public class ConnectionStatusLog {
    /**
     * Created once when the class is first loaded, from the application context, and shared by all
     * calls.
     */
    static SecurePrefsManager securePrefsManager = SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext());

    private ConnectionStatusLog() {
    }

    public static void insertConnectionLog(final Realm myRealm, String connectionAttempts, String connectionStatus) {
        // A null or closed Realm makes the call do nothing instead of failing.
        if(securePrefsManager.getBoolean("IS_LOG_ON") && myRealm != null && !myRealm.isClosed()){
            if(myRealm.isInTransaction()) {
                MST_CONNECTION_ATTEMPTS mstConnectionAttempts = new MST_CONNECTION_ATTEMPTS();
                mstConnectionAttempts.setCONNECTION_ATTEMPTS(connectionAttempts);
                mstConnectionAttempts.setCONNECTION_STATUS(connectionStatus);
                mstConnectionAttempts.setCURRENT_TIME(DateTimeUtils.getLongDate());
                // CURRENT_TIME is the primary key, so two calls that get the same time value leave
                // only the later row.
                myRealm.insertOrUpdate(mstConnectionAttempts);
            } else {
                myRealm.executeTransaction(realm -> {
                    MST_CONNECTION_ATTEMPTS mstConnectionAttempts = new MST_CONNECTION_ATTEMPTS();
                    mstConnectionAttempts.setCONNECTION_ATTEMPTS(connectionAttempts);
                    mstConnectionAttempts.setCONNECTION_STATUS(connectionStatus);
                    mstConnectionAttempts.setCURRENT_TIME(DateTimeUtils.getLongDate());
                    realm.insertOrUpdate(mstConnectionAttempts);

                });
            }
        }
    }
}
