/*
 * Persistent Realm record of one set of role permissions, keyed by an integer id, with one int per
 * permitted action. Every value is a plain int read and written through a getter and setter pair.
 * Nothing here interprets, validates or combines the values, so what each number means is decided
 * wherever these records are filled or checked. Implementing Serializable lets a whole record be
 * passed between components, and all its fields are ints.
 */
package go.socialchains.app.chat.db.rolePermission;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * Realm persists the private fields directly, so renaming, adding or removing one changes the
 * stored schema and needs a Realm migration for data already on the device.
 */
public class RealmRolePermission extends RealmObject implements Serializable {

    /**
     * Realm keeps at most one record per id in a table, so inserting a second record with an
     * existing id clashes unless it is written with an update-style call that replaces it.
     */
    @PrimaryKey
    private int id;
    /**
     * Each permission field is an unbounded int that defaults to 0 until set, and no range is
     * enforced here.
     */
    private int changeCircleInfo;
    private int deleteMessages;
    private int banUsers;
    private int inviteUserViaLink;
    private int pinMessages;
    private int createSubCircle;
    private int deleteSubCircle;
    private int addDeleteModerators;
    private int addDeleteAdmins;
    private int assignModeratorsInSubCircles;
    private int userJoinPermission;
    private int postMessage;
    private int circlePrivacyChange;
    private int changeSuperAdmin;
    private int shuffleCircles;
    private int archiveAdmin;
    private int archiveModerator;
    private int backupCircle;
    private int mhl;
    private int filterMembers;
    private int addDeleteMember;

    /**
     * Realm needs this public no-argument constructor to build records, and it leaves id and every
     * permission at 0.
     */
    public RealmRolePermission() {

    }

    public int getId() {
        return id;
    }

    /**
     * Set the id before the record is first stored, because once Realm manages a record its
     * primary key cannot be changed.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getChangeCircleInfo() {
        return changeCircleInfo;
    }

    public void setChangeCircleInfo(int changeCircleInfo) {
        this.changeCircleInfo = changeCircleInfo;
    }

    public int getDeleteMessages() {
        return deleteMessages;
    }

    public void setDeleteMessages(int deleteMessages) {
        this.deleteMessages = deleteMessages;
    }

    public int getBanUsers() {
        return banUsers;
    }

    public void setBanUsers(int banUsers) {
        this.banUsers = banUsers;
    }

    public int getInviteUserViaLink() {
        return inviteUserViaLink;
    }

    public void setInviteUserViaLink(int inviteUserViaLink) {
        this.inviteUserViaLink = inviteUserViaLink;
    }

    public int getPinMessages() {
        return pinMessages;
    }

    public void setPinMessages(int pinMessages) {
        this.pinMessages = pinMessages;
    }

    public int getCreateSubCircle() {
        return createSubCircle;
    }

    public void setCreateSubCircle(int createSubCircle) {
        this.createSubCircle = createSubCircle;
    }

    public int getDeleteSubCircle() {
        return deleteSubCircle;
    }

    public void setDeleteSubCircle(int deleteSubCircle) {
        this.deleteSubCircle = deleteSubCircle;
    }

    /**
     * The admin and moderator accessor pairs appear in the opposite order from their fields, which
     * has no effect on storage or behaviour.
     */
    public int getAddDeleteAdmins() {
        return addDeleteAdmins;
    }

    public void setAddDeleteAdmins(int addDeleteAdmins) {
        this.addDeleteAdmins = addDeleteAdmins;
    }

    public int getAddDeleteModerators() {
        return addDeleteModerators;
    }

    public void setAddDeleteModerators(int addDeleteModerators) {
        this.addDeleteModerators = addDeleteModerators;
    }

    public int getAssignModeratorsInSubCircles() {
        return assignModeratorsInSubCircles;
    }

    public void setAssignModeratorsInSubCircles(int assignModeratorsInSubCircles) {
        this.assignModeratorsInSubCircles = assignModeratorsInSubCircles;
    }

    public int getUserJoinPermission() {
        return userJoinPermission;
    }

    public void setUserJoinPermission(int userJoinPermission) {
        this.userJoinPermission = userJoinPermission;
    }

    public int getPostMessage() {
        return postMessage;
    }

    public void setPostMessage(int postMessage) {
        this.postMessage = postMessage;
    }

    public int getCirclePrivacyChange() {
        return circlePrivacyChange;
    }

    public void setCirclePrivacyChange(int circlePrivacyChange) {
        this.circlePrivacyChange = circlePrivacyChange;
    }

    public int getChangeSuperAdmin() {
        return changeSuperAdmin;
    }

    public void setChangeSuperAdmin(int changeSuperAdmin) {
        this.changeSuperAdmin = changeSuperAdmin;
    }

    public int getShuffleCircles() {
        return shuffleCircles;
    }

    public void setShuffleCircles(int shuffleCircles) {
        this.shuffleCircles = shuffleCircles;
    }

    public int getArchiveAdmin() {
        return archiveAdmin;
    }

    public void setArchiveAdmin(int archiveAdmin) {
        this.archiveAdmin = archiveAdmin;
    }

    public int getArchiveModerator() {
        return archiveModerator;
    }

    public void setArchiveModerator(int archiveModerator) {
        this.archiveModerator = archiveModerator;
    }

    public int getBackupCircle() {
        return backupCircle;
    }

    public void setBackupCircle(int backupCircle) {
        this.backupCircle = backupCircle;
    }

    public int getMhl() {
        return mhl;
    }

    public void setMhl(int mhl) {
        this.mhl = mhl;
    }

    public int getFilterMembers() {
        return filterMembers;
    }

    public void setFilterMembers(int filterMembers) {
        this.filterMembers = filterMembers;
    }

    public int getAddDeleteMember() {
        return addDeleteMember;
    }

    /**
     * Like every setter here, this overwrites the field with no check, and on a Realm-managed
     * record it must run inside a write transaction.
     */
    public void setAddDeleteMember(int addDeleteMember) {
        this.addDeleteMember = addDeleteMember;
    }
}
