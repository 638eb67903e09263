package go.socialchains.app.chat.db.apis;

import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;
import io.realm.RealmResults;

public class RolePermissionApi {
    private RolePermissionApi() {
    }

    /**
     * Inside an open transaction, any exception from the write is printed and swallowed, so callers
     * get no failure signal. In the executeTransaction branch it is printed and rethrown, so the
     * transaction is cancelled and the caller sees the failure.
     */
    public static void insertOrUpdate(Realm myRealm, RealmRolePermission realmRolePermission) {
        if (myRealm.isInTransaction()) {
            try {
                myRealm.insertOrUpdate(realmRolePermission);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            myRealm.executeTransaction(realm -> {
                try {
                    realm.insertOrUpdate(realmRolePermission);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            });
        }
    }

    /**
     * The id is parsed as an int, so a non-numeric value throws NumberFormatException. findFirst
     * returns null when no row matches.
     */
    public static RealmRolePermission getRolePermission(Realm myRealm, String jid) {
        return myRealm.where(RealmRolePermission.class)
                .equalTo("id", Integer.parseInt(ChatUtils.notNullString(jid, "0")))
                .findFirst();
    }

    /**
     * Same query as getRolePermission.
     */
    public static RealmRolePermission getLiveRolePermission(Realm realm, String id) {
        return realm.where(RealmRolePermission.class)
                .equalTo("id", Integer.parseInt(ChatUtils.notNullString(id, "0")))
                .findFirst();
    }

    public static RealmResults<RealmRolePermission> getDeletedCirclePermissionList(Realm myRealm, Integer[] listOfCircleId) {
        return myRealm.where(RealmRolePermission.class)
                .in("id", listOfCircleId)
                .findAll();
    }
}
