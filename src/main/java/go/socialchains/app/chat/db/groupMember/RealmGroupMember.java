/*
 * Stores one member of a group in Realm: member and group identifiers, a user id and profile, a
 * numeric role, and admin, owner, default-admin and moderator flags, with an optional link to a
 * RealmConversation. The flags are nullable Booleans, but their getters turn null into false. The
 * getters for userId, groupId and combineId turn null into "", while memberJid and userProfile
 * come back as stored.
 */
package go.socialchains.app.chat.db.groupMember;

import go.socialchains.app.chat.db.conversation.RealmConversation;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class RealmGroupMember extends RealmObject implements Serializable {


    private String memberJid;
    /**
     * Every constructor sets combineId to "", so callers must assign a unique value before
     * storing; otherwise all members share the key "" and insertOrUpdate overwrites one row.
     */
    @PrimaryKey
    private String combineId;
    private String groupId;
    /**
     * Nullable so an unset flag can be stored as null, distinct from false; the getters hide this
     * by returning false for null.
     */
    private Boolean isAdmin;
    private Boolean isOwner;
    private Boolean isDefaultAdmin;
    private Boolean isModerator;
    private String userId;
    private String userProfile;
    /**
     * Primitive int, so a member built without a role has role 0.
     */
    private int userRole;
    /**
     * Package-private and with no annotation, so Realm stores it as a link to a RealmConversation
     * object, which may be null.
     */
    RealmConversation realmConversation;

    public RealmGroupMember() {
        combineId = "";
        groupId = "";
        isAdmin = null;
        memberJid = "";
        isOwner = null;
        userId = "";
        userRole = 0;
        isDefaultAdmin = null;
        userProfile = "";
        isModerator = null;

    }

    /**
     * The four role flags are left null here, so isAdmin, getOwner, getDefaultAdmin and
     * getModerator all report false, and userRole is 0.
     */
    public RealmGroupMember(String groupJid, String memberJid) {
        combineId = "";
        userId = "";
        userProfile = "";
        this.groupId = groupJid;
        this.memberJid = memberJid;
    }

    /**
     * The primitive flags are boxed into the Boolean fields; isModerator is not set and stays
     * null, so getModerator returns false.
     */
    public RealmGroupMember(String groupId, String memberJid, boolean isAdmin, boolean isOwner, String userId, int userRole, boolean isDefaultAdmin) {
        combineId = "";
        userProfile = "";
        this.groupId = groupId;
        this.memberJid = memberJid;
        this.isAdmin = isAdmin;
        this.isOwner = isOwner;
        this.userId = userId;
        this.userRole = userRole;
        this.isDefaultAdmin = isDefaultAdmin;
    }

    public String getUserId() {
        return userId != null ? userId : "";
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMemberJid() {
        return memberJid;
    }

    public void setMemberJid(String memberJid) {
        this.memberJid = memberJid;
    }

    public void setAdmin(Boolean admin) {
        isAdmin = admin;
    }

    /**
     * A member whose isAdmin was never set returns false here, the same as one explicitly set to
     * false.
     */
    public Boolean isAdmin() {
        return isAdmin != null ? isAdmin : false;
    }

    public String getGroupId() {
        return groupId != null ? groupId : "";
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Boolean getOwner() {
        return isOwner != null ? isOwner : false;
    }

    public void setOwner(Boolean owner) {
        isOwner = owner;
    }

    public Boolean getDefaultAdmin() {
        return isDefaultAdmin != null ? isDefaultAdmin : false;
    }

    public void setDefaultAdmin(Boolean defaultAdmin) {
        isDefaultAdmin = defaultAdmin;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    /**
     * Unlike the other string getters, this returns null if a null profile was stored through
     * setUserProfile.
     */
    public String getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(String userProfile) {
        this.userProfile = userProfile;
    }

    public Boolean getModerator() {
        return isModerator != null ? isModerator : false;
    }

    public void setModerator(Boolean moderator) {
        isModerator = moderator;
    }

    public RealmConversation getRealmConversation() {
        return realmConversation;
    }

    public void setRealmConversation(RealmConversation realmConversation) {
        this.realmConversation = realmConversation;
    }

    public String getCombineId() {
        return combineId != null ? combineId : "";
    }

    public void setCombineId(String combineId) {
        this.combineId = combineId;
    }
}
