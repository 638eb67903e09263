/*
 * Manages RealmGroupMember rows, which tie a group or broadcast jid to a member jid, and the
 * contact queries used when picking members. Adding members follows one path: for each
 * RealmConversation passed in, funAddConversionForBrd makes sure a contact conversation exists for
 * that jid. A RealmGroupMember with combineId groupJid@memberJid is then built, linked to that
 * conversation and stored with insertOrUpdate. addGroupMember and removeGroupMember also adjust
 * the group conversation's member count, and the current user, SocialChainApp.getUserName(), is
 * kept out of the broadcast and non-member lists.
 */
package go.socialchains.app.chat.db.apis;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.realm.utils.DBUtils;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberApi {
    private GroupMemberApi() {
    }

    /**
     * Unlike AppQApi.addAppQ, a failed write is only printed and not rethrown, so callers carry on
     * and a member may be missing without notice.
     */
    public static void insertOrUpdate(Realm myRealm, RealmGroupMember groupMember) {
        if (myRealm.isInTransaction()) {
            try {
                myRealm.insertOrUpdate(groupMember);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            myRealm.executeTransaction(realm -> {
                try {
                    realm.insertOrUpdate(groupMember);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        }

    }

    /**
     * Runs inside an open transaction supplied by createGroupMembersDetails; it does not change
     * the group's member count.
     */
    private static void funCreateGroupMemberTransaction(Realm realm, String publicGroupJid, List<RealmConversation> arrGroupMemberList) {
        for (int i = 0; i < arrGroupMemberList.size(); i++) {
            RealmConversation realmConversation = arrGroupMemberList.get(i);
            RealmConversation mainRealmConversation = ConversationApi.getConversation(realm, realmConversation.getJid());
            RealmConversation chainRealmConversation = funAddConversionForBrd(realm, mainRealmConversation, realmConversation);
            // The third constructor argument is true only for the entry whose jid equals the
            // current user's name; the other boolean flags here are false.
            RealmGroupMember realmGroupMember = new RealmGroupMember(publicGroupJid, realmConversation.getJid(), realmConversation.getJid().equals(SocialChainApp.getUserName()), false, "", 40, false);
            // The combined id is plain concatenation, e.g. group jid g1 and member jid m1 give
            // g1@m1, so one group and member pair always yields the same id.
            realmGroupMember.setCombineId(publicGroupJid + "@" + realmConversation.getJid());
            realmGroupMember.setRealmConversation(chainRealmConversation);
            insertOrUpdate(realm, realmGroupMember);
        }
    }

    /**
     * A null or empty list returns before touching the Realm, so no transaction is opened.
     */
    public static void createGroupMembersDetails(Realm myRealm, String publicGroupJid, List<RealmConversation> arrGroupMemberList) {
        if (arrGroupMemberList == null || arrGroupMemberList.isEmpty()) {
            return;
        }
        if (myRealm.isInTransaction()) {
            funCreateGroupMemberTransaction(myRealm, publicGroupJid, arrGroupMemberList);
        } else {
            myRealm.executeTransaction(realm -> funCreateGroupMemberTransaction(realm, publicGroupJid, arrGroupMemberList));
        }
    }

    // Creates a contact conversation for the member if none is stored yet
    private static RealmConversation funAddConversionForBrd(Realm realm, RealmConversation mainRealmConversation, RealmConversation realmConversation) {
        // A conversation that is no longer valid is replaced just as a missing one is.
        if (mainRealmConversation == null || !mainRealmConversation.isValid()) {
            // The member's jid also serves as its mobile number, and the name and avatar come from
            // the passed-in conversation.
            mainRealmConversation = new RealmConversation(realmConversation.getJid(), realmConversation.getName(), 1);
            mainRealmConversation.setMobileNumber(realmConversation.getJid());
            mainRealmConversation.setContactType(1);
            mainRealmConversation.setAvatar(realmConversation.getAvatar());
            ConversationApi.insertOrUpdate(realm, mainRealmConversation);
        }
        return mainRealmConversation;
    }

    public static void addGroupMember(Realm myRealm, String groupJid, List<RealmConversation> arrGroupMemberList) {
        // Only a null list is skipped; an empty list still opens a transaction that adds nothing
        // and leaves the count unchanged.
        if (arrGroupMemberList != null) {
            myRealm.executeTransaction(realm -> {
                for (int i = 0; i < arrGroupMemberList.size(); i++) {
                    RealmConversation realmConversation = arrGroupMemberList.get(i);
                    RealmConversation mainRealmConversation = ConversationApi.getConversation(realm, realmConversation.getJid());
                    RealmConversation chainRealmConversation = funAddConversionForBrd(realm, mainRealmConversation, realmConversation);
                    // Unlike funCreateGroupMemberTransaction, the third argument is false for
                    // every member, including the current user.
                    RealmGroupMember realmGroupMember = new RealmGroupMember(groupJid, realmConversation.getJid(), false, false, "", 40, false);
                    realmGroupMember.setCombineId(groupJid + "@" + realmConversation.getJid());
                    realmGroupMember.setRealmConversation(chainRealmConversation);
                    insertOrUpdate(realm, realmGroupMember);
                }
                RealmConversation groupConversation = ConversationApi.getConversation(realm, groupJid);
                // The count grows by the full list size, e.g. 12 plus 3 passed members gives 15,
                // and nothing changes when the group conversation is not found.
                funUpdateBrdMemberCount(groupConversation, arrGroupMemberList.size());

            });
        }
    }

    private static void funUpdateBrdMemberCount(RealmConversation groupConversation, int membersSize) {
        if (groupConversation != null) {
            groupConversation.setGroupMemberCount(groupConversation.getGroupMemberCount() + membersSize);
        }
    }

    /**
     * Same as getAllMemberJidList but without the current user's own jid; order follows the query
     * results.
     */
    public static List<String> getBroadcastMemberList(Realm myRealm, String brdJid) {
        List<String> memberJid = new ArrayList<>();
        List<String> realmGroupMemberArrayList = getAllMemberJidList(myRealm, brdJid);
        for (String groupMember : realmGroupMemberArrayList) {
            if (!groupMember.equals(SocialChainApp.getUserName())) {
                memberJid.add(groupMember);
            }

        }
        return memberJid;
    }

    public static List<String> getAllMemberJidList(Realm myRealm, String groupJid) {
        List<RealmGroupMember> realmResults = myRealm.where(RealmGroupMember.class).equalTo("groupId", groupJid).findAll();
        List<String> arraylistGroupMembers = new ArrayList<>();
        for (RealmGroupMember rgm : realmResults) {
            arraylistGroupMembers.add(rgm.getMemberJid());
        }
        return arraylistGroupMembers;
    }

    /**
     * beginGroup/endGroup scope the OR, so the filter is groupId AND (owner OR admin OR userRole
     * 0).
     */
    public static RealmResults<RealmGroupMember> getAllGroupMembersList(Realm myRealm, String groupJid) {
        return myRealm.where(RealmGroupMember.class)
                .equalTo("groupId", groupJid).beginGroup()
                .equalTo("isOwner", true).or()
                .equalTo("isAdmin", true).or()
                .equalTo("userRole", 0).endGroup().findAll();
    }

    public static List<RealmGroupMember> getAllBroadcastMembersList(Realm myRealm, String brdJid, boolean showAllMembers) {
        List<RealmGroupMember> realmGroupMembers;
        if (showAllMembers) {
            realmGroupMembers = myRealm.where(RealmGroupMember.class)
                    .equalTo("groupId", brdJid)
                    .findAll();
            return realmGroupMembers;
        } else {
            // Without showAllMembers at most 20 rows are returned, with no sort order set.
            realmGroupMembers = myRealm.where(RealmGroupMember.class)
                    .equalTo("groupId", brdJid)
                    .limit(20)
                    .findAll();
            return realmGroupMembers;
        }
    }

    public static RealmGroupMember getGroupMember(Realm myRealm, String groupJid, String memberJid) {
        return myRealm.where(RealmGroupMember.class)
                .equalTo("groupId", groupJid)
                .equalTo("memberJid", memberJid)
                .findFirst();
    }

    /**
     * brdJid picks the conversation whose count changes, groupId the member row deleted; the count
     * drops by one whenever that conversation exists, even if no member row matches.
     */
    public static void removeGroupMember(Realm myRealm, String brdJid, String groupId, String memberJid) {
        myRealm.executeTransaction(realm -> {
            RealmConversation realmConversation = ConversationApi.getConversation(realm, brdJid);
            if (realmConversation != null) {
                // Removing the current user also marks that they are no longer in the circle.
                if (memberJid.equals(SocialChainApp.getUserName())) {
                    realmConversation.setExistInCircle(false);
                }
                int count = realmConversation.getGroupMemberCount() - 1;
                realmConversation.setGroupMemberCount(count);
            }
            RealmGroupMember realmGroupMember = realm.where(RealmGroupMember.class)
                    .equalTo("groupId", groupId)
                    .equalTo("memberJid", memberJid)
                    .findFirst();
            if (realmGroupMember != null) {
                realmGroupMember.deleteFromRealm();
            }

        });
    }

    /**
     * Skips invalid rows, and if the query throws, returns whatever was gathered so far or an
     * empty list.
     */
    private static List<String> funGetMemberJidList(Realm myRealm, String groupJid) {
        List<String> memberJidList = new ArrayList<>();
        try {
            RealmResults<RealmGroupMember> realmResult = myRealm.where(RealmGroupMember.class).equalTo("groupId", groupJid).findAll();

            if (DBUtils.checkRealmResultValid(realmResult)) {
                for (RealmGroupMember realmGroupMember : realmResult) {

                    if (DBUtils.checkRealmObjectValid(realmGroupMember)) {
                        memberJidList.add(realmGroupMember.getMemberJid());
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return memberJidList;
    }

    public static RealmResults<RealmConversation> getNonMemberListNormal(Realm myRealm, String groupJid, String searchString, boolean showFullList) {

        List<String> groupMemberList = funGetMemberJidList(myRealm, groupJid);
        // The exclusion list always contains the current user, so they never appear as a
        // candidate; funGetMemberJidList returns a new list, so adding to it changes nothing
        // stored.
        if (groupMemberList.isEmpty()) {
            groupMemberList = new ArrayList<>();
            groupMemberList.add(SocialChainApp.getUserName());
        } else if (!groupMemberList.contains(SocialChainApp.getUserName())) {
            groupMemberList.add(SocialChainApp.getUserName());
        }


        RealmResults<RealmConversation> realmArrayList;
        // searchString must be non-null; an empty string means browse, anything else filters by
        // name.
        if (searchString.isEmpty()) {
            if (showFullList) {
                realmArrayList = myRealm.where(RealmConversation.class)
                        .equalTo("conversationType", 1).equalTo("contactType", 1)
                        .not().in("jid", groupMemberList.toArray(new String[groupMemberList.size()])).findAll().sort("name", Sort.ASCENDING);

            } else {
                // The limit of 20 is applied by the query before the sort, so the result holds 20
                // matches ordered by name, not necessarily the first 20 names alphabetically.
                realmArrayList = myRealm.where(RealmConversation.class)
                        .equalTo("conversationType", 1).equalTo("contactType", 1)
                        .not().in("jid", groupMemberList.toArray(new String[groupMemberList.size()]))
                        .limit(20).findAll().sort("name", Sort.ASCENDING);
            }
        } else {
            // A search matches the text anywhere in the name, ignoring case, returns every match
            // and is not sorted.
            realmArrayList = myRealm.where(RealmConversation.class)
                    .equalTo("conversationType", 1).equalTo("contactType", 1)
                    .contains("name", searchString, Case.INSENSITIVE)
                    .not().in("jid", groupMemberList.toArray(new String[groupMemberList.size()])).findAll();

        }

        return realmArrayList;

    }

    /**
     * Every conversation with conversationType 1 and contactType 1 except the one for the current
     * user's own jid.
     */
    public static RealmResults<RealmConversation> getAllBuddyContact(Realm myRealm) {
        List<String> excludedJidList = new ArrayList<>();
        excludedJidList.add(SocialChainApp.getUserName());
        RealmResults<RealmConversation> realmArrayList;
        realmArrayList = myRealm.where(RealmConversation.class)
                .equalTo("conversationType", 1).equalTo("contactType", 1)
                .not().in("jid", excludedJidList.toArray(new String[excludedJidList.size()])).findAll();


        return realmArrayList;

    }

    public static RealmGroupMember getHiddenAdminMember(Realm myRealm, String groupJid) {
        return myRealm.where(RealmGroupMember.class).equalTo("groupId", groupJid).equalTo("isDefaultAdmin", true).findFirst();
    }

    /**
     * The member is read outside the transaction and changed inside one that this method opens, so
     * it must be called outside a write transaction; a missing member leaves everything unchanged.
     */
    public static void updateRoleToOwner(Realm myRealm, String groupJid, String jid) {
        RealmGroupMember groupMember = getGroupMember(myRealm, groupJid, jid);
        if (groupMember != null) {
            myRealm.executeTransaction(realm -> {
                groupMember.setAdmin(true);
                groupMember.setOwner(true);
            });
        }
    }
}
