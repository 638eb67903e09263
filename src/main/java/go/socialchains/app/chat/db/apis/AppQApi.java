/*
 * Static helpers over AppQ rows, each found by its msgId, that form a persisted retry queue. Rows
 * are inserted, looked up, rescheduled after a failed attempt, unqueued or deleted, and queried
 * for what is due. Every writer first checks realm.isInTransaction(): inside a caller's open
 * transaction it writes directly, otherwise it wraps the same work in executeTransaction, so these
 * helpers can be called either way. The queue relies on isQueued, total_n__attempts,
 * nextAttemptAfter, isDownloaded and entityType, with entityType 7 kept apart as the login job.
 */
package go.socialchains.app.chat.db.apis;

import go.socialchains.app.chat.db.appq.AppQ;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;
import io.realm.RealmResults;

public class AppQApi {
    private AppQApi() {
    }

    /**
     * Returns null when no row has the given msgId.
     */
    public static AppQ getQueuedAppQ(Realm realm, String messageId) {
        return realm.where(AppQ.class)
                .equalTo("msgId", messageId)
                .findFirst();
    }

    public static void addAppQ(final Realm realm, final AppQ appQ) {
        if (realm.isInTransaction()) {
            try {
                // Failures are printed and rethrown, so the caller is told the row was not
                // written.
                realm.insert(appQ);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } else {
            // Realm cancels the transaction when the lambda throws and rethrows the exception to
            // the caller, so a failed insert leaves nothing behind.
            realm.executeTransaction(realm1 -> {
                try {
                    realm1.insert(appQ);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

            });
        }

    }

    // Counts the attempt and pushes the next attempt further back with every retry
    public static void updateAppQueue(Realm realm, String messageId) {
        if (realm.isInTransaction()) {
            AppQ appQ = getQueuedAppQ(realm,messageId);
            if (appQ != null) {
                appQ.setTotal_n__attempts(appQ.getTotal_n__attempts() + 1);
                appQ.setLastAttemptedAt(ChatUtils.getCurrentTime());
                // The delay grows with the count just stored and is added to the previous
                // nextAttemptAfter, not to the current time: after the first failure
                // (1*10+20)*1000 = 30000 is added, after the second 40000, after the third 50000.
                appQ.setNextAttemptAfter(appQ.getNextAttemptAfter() + (((appQ.getTotal_n__attempts() * 10) + 20) * 1000));
                // Clearing isQueued makes the row count again in getQueuedStanzaListSize once its
                // nextAttemptAfter has passed.
                appQ.setQueued(false);
            }

        } else {
            realm.executeTransaction(realm1 -> {
                AppQ appQ = getQueuedAppQ(realm1,messageId);
                if (appQ != null) {
                    appQ.setTotal_n__attempts(appQ.getTotal_n__attempts() + 1);
                    appQ.setLastAttemptedAt(ChatUtils.getCurrentTime());
                    appQ.setNextAttemptAfter(appQ.getNextAttemptAfter() + (((appQ.getTotal_n__attempts() * 10) + 20) * 1000));
                    appQ.setQueued(false);
                }

            });
        }
    }

    public static void deleteAppQ(final Realm myRealm, final String messageId) {
        if(myRealm.isInTransaction()) {
            AppQ appQ = getQueuedAppQ(myRealm, messageId);
            // isValid skips a row object that is no longer valid, so deleteFromRealm is only
            // called on a live row.
            if (appQ != null && appQ.isValid() ) {
                appQ.deleteFromRealm();
            }
        } else {
            myRealm.executeTransaction(realm -> {
                AppQ appQ = getQueuedAppQ(realm, messageId);
                if (appQ != null && appQ.isValid() ) {
                    appQ.deleteFromRealm();
                }
            });
        }
    }

    public static void unQueueMediaMessage(final Realm mRealm, final AppQ appQ) {
        if (mRealm.isInTransaction()) {
            if (appQ != null) {
                appQ.setQueued(false);
            }
        } else {
            mRealm.executeTransaction(realm -> {
                if (appQ != null) {
                    appQ.setQueued(false);
                }

            });
        }
    }

    /**
     * Keeps rows with fewer attempts than the given limit, which is exclusive, and the given
     * isQueued flag; e.g. a limit of 25 keeps rows with 0 to 24 attempts.
     */
    public static RealmResults<AppQ> getQueuedStanzaList(Realm myRealm, int total_n__attempts, boolean isQueued) {
        return myRealm.where(AppQ.class)
                .lessThan("total_n__attempts", total_n__attempts)
                .equalTo("isQueued",isQueued)
                .findAll();
    }
    public static RealmResults<AppQ> getLastQueuedStanzaList(Realm myRealm,boolean isQueued,long lastQueuedAt){
        return myRealm.where(AppQ.class).equalTo("isQueued",isQueued)
                .lessThan("lastAttemptedAt", lastQueuedAt).findAll();
    }
    /**
     * True only when a row with entityType 7 is currently marked queued.
     */
    public static boolean isLoginJobQueued(Realm myRealm){
        AppQ appQ= myRealm.where(AppQ.class).equalTo("entityType",7)
                .equalTo("isQueued",true)
                .findFirst();
        return appQ != null;
    }

    /**
     * Counts rows ready for another attempt: under 25 attempts, nextAttemptAfter strictly before
     * longDate, not queued, downloaded, and not the entityType 7 login job.
     */
    public static long getQueuedStanzaListSize(Realm myRealm, long longDate) {
        return myRealm.where(AppQ.class).lessThan("total_n__attempts",25)
                .lessThan("nextAttemptAfter", longDate)
                .equalTo("isQueued",false)
                .equalTo("isDownloaded",true)
                .notEqualTo("entityType",7)
                .count();
    }
}
