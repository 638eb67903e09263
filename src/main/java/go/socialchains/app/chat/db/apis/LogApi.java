/*
 * Stores LogData records in a Realm only while the "IS_LOG_ON" boolean preference is set, and
 * removes every stored LogData record on request. Both methods check whether the caller already
 * holds an open write transaction. If it does, they do the work directly. If not, they wrap the
 * same work in executeTransaction, so callers can use them inside or outside a transaction.
 */
package go.socialchains.app.chat.db.apis;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.logData.LogData;
import go.socialchains.app.helper.DateTimeUtils;
import go.socialchains.app.manager.SecurePrefsManager;

import io.realm.Realm;
import io.realm.RealmResults;

public class LogApi {
    private LogApi() {
    }

    /**
     * Returns silently, writing nothing, when logging is off or the realm is null or closed; the
     * time field is stamped at the moment of the write.
     */
    public static void addLog(Realm realm, final String stanzaId, final String Stanza, final String stanzaType, final String jobStatus) {
        // The preference is read on every call, so turning it on or off takes effect for the next
        // log without a restart.
        boolean debugEnabled = SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).getBoolean("IS_LOG_ON");

        if (debugEnabled) {
            if (realm != null && !realm.isClosed()) {
                // Realm cannot start a transaction while one is open, so inside the caller's
                // transaction the record is written directly and commits or rolls back with it.
                if (realm.isInTransaction()) {
                    LogData logData = new LogData();
                    logData.setStanzaId(stanzaId);
                    logData.setStanza(Stanza);
                    logData.setTime(DateTimeUtils.getLongDate());
                    logData.setStanzaType(stanzaType);
                    logData.setJobStatus(jobStatus);
                    realm.insertOrUpdate(logData);
                } else
                    realm.executeTransaction(realm14 -> {

                        LogData logData = new LogData();
                        logData.setStanzaId(stanzaId);
                        logData.setStanza(Stanza);
                        logData.setTime(DateTimeUtils.getLongDate());
                        logData.setStanzaType(stanzaType);
                        logData.setJobStatus(jobStatus);
                        realm14.insertOrUpdate(logData);

                    });
            }
        }

    }

    /**
     * Unlike addLog, this neither consults the logging flag nor guards against a null or closed
     * realm, so callers must pass an open realm.
     */
    public static void deleteAllLogData(Realm realm) {
        if (realm.isInTransaction()) {
            // With no stored logs, findAll yields an empty result and the delete does nothing.
            RealmResults<LogData> realmResultsxList = realm.where(LogData.class).findAll();
            if (realmResultsxList != null && realmResultsxList.isValid())
                realmResultsxList.deleteAllFromRealm();
        } else
            realm.executeTransaction(realm14 -> {
                RealmResults<LogData> realmResultsxList = realm14.where(LogData.class).findAll();
                if (realmResultsxList != null && realmResultsxList.isValid())
                    realmResultsxList.deleteAllFromRealm();

            });


    }


}
