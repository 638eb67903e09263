/*
 * Wraps opening and closing the default Realm so that failures are logged instead of thrown, and
 * wipes the whole database. getInstance and closeInstance take a caller uid and class name only to
 * tag their log lines, so one open and its close can be matched.
 */
package go.socialchains.app.chat.realm.utils;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.UUID;

public class RealmUtils {

    private RealmUtils() {
        //this class cannot be instantiated
    }

    public static Realm getInstance(String uid, String className) {
        Realm root = null;
        try {
            // On any exception the stack trace and tags are logged and null is returned, so
            // callers must check for null.
            root = Realm.getDefaultInstance();
        } catch (Exception e) {
            e.printStackTrace();
            ChatUtils.printLog("getInstance()", "Uid :- " + uid + " & Class name :- " + className + " & Exception :- " + e.getLocalizedMessage());
        }
        return root;
    }

    public static void closeInstance(Realm realm, String uid, String className) {
        if ((realm != null) && (!realm.isClosed())) {
            realm.close();
        } else {
            ChatUtils.printLog("closeInstance()", "Uid :- " + uid + " & Class name :- " + className + " & Realm null or not :- " + (realm == null) + " & Realm is already closed :- " + ((realm != null) && (realm.isClosed())));
        }
    }

    public static void clearRealmDatabase() {
        String uid = UUID.randomUUID().toString();
        Realm myRealm = null;

        try {
            myRealm = getInstance(uid, SocialChainApp.getInstance().getClass().getName());

            if (myRealm != null) {
                // Realm transactions cannot nest, so when this thread already has one open the
                // delete joins it; otherwise executeTransaction opens and commits its own.
                if (myRealm.isInTransaction()) {
                    myRealm.deleteAll();
                } else {
                    myRealm.executeTransaction(realm -> realm.deleteAll());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (myRealm != null) {
                closeInstance(myRealm, uid, SocialChainApp.getInstance().getClass().getName());
            }
        }
    }
}
