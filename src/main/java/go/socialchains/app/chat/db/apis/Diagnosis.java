/*
 * Records when the login job was last added or last run into a single MST_DIAGNOSIS_DETAILS row,
 * and does so only while the IS_LOG_ON preference is true.
 */
package go.socialchains.app.chat.db.apis;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.MST_DIAGNOSIS_DETAILS;
import go.socialchains.app.manager.SecurePrefsManager;

import io.realm.Realm;

public class Diagnosis {

    private Diagnosis() {
    }

    public static void insertLoginJobDetails(final Realm myRealm, final long timeStamp, final boolean isOnAdd) {

        if (!SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext())
                .getBoolean("IS_LOG_ON")) {
            return;
        }
        // Always opens its own transaction, unlike the other apis helpers, so it must be called
        // outside a write transaction.
        myRealm.executeTransaction(realm -> {
            Number number = realm.where(MST_DIAGNOSIS_DETAILS.class).max("DIAGNOSIS_DETAIL_ID");
            // The row with the highest id is the one updated, e.g. a maximum of 3 updates row 3
            // only; on an empty table the lookup falls back to id 1, finds nothing, and a new row
            // is inserted.
            int lastKey = (number == null) ? 1 : number.intValue();
            MST_DIAGNOSIS_DETAILS mst_diagnosis_details = realm.where(MST_DIAGNOSIS_DETAILS.class)
                    .equalTo("DIAGNOSIS_DETAIL_ID", lastKey)
                    .findFirst();
            if (mst_diagnosis_details == null) {
                // Only one of the two times is set per call; isOnAdd true writes
                // LOGIN_ON_ADD_TIME, false writes LOGIN_ON_RUN_TIME.
                mst_diagnosis_details = new MST_DIAGNOSIS_DETAILS();
                if (isOnAdd) {
                    mst_diagnosis_details.setLOGIN_ON_ADD_TIME(timeStamp);
                } else {
                    mst_diagnosis_details.setLOGIN_ON_RUN_TIME(timeStamp);
                }
                realm.insertOrUpdate(mst_diagnosis_details);
            } else {
                // An existing managed row is changed in place, so no insert is needed.
                if (isOnAdd) {
                    mst_diagnosis_details.setLOGIN_ON_ADD_TIME(timeStamp);
                } else {
                    mst_diagnosis_details.setLOGIN_ON_RUN_TIME(timeStamp);
                }
            }

        });
    }
}
