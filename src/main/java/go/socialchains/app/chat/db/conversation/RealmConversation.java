package go.socialchains.app.chat.db.conversation;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * Realm model for one conversation row, keyed by jid. Most string getters return "" for null and
 * most Boolean getters return false for null, so callers need no null checks on those values.
 */
public class RealmConversation extends RealmObject implements Serializable {

    /**
     * The primary key. The no-argument constructor leaves it null, so jid must be set before the
     * object is stored or matched against an existing row.
     */
    @PrimaryKey
    private String jid;
    private String name, status, avatar, mobileNumber;
    private int conversationType;
    private int groupMemberCount;
    private int unreadCount;
    private String unreadMessageId;
    private int totalNoOfMessages;
    private String lastMessageId;
    private long lastMessageTime;
    private long lastMessageReceiveTime;
    private long muteUpTo;
    private String typingMessage;
    private long lastSeen;
    private int isLoad;
    private int contactType;
    private String contactId;
    private int uid;
    /**
     * These Boolean wrappers keep null as a separate "not set" state in storage. Their getters
     * turn null into false, so the unset state only shows through the raw fields, as in toString.
     */
    private Boolean isBroadcast;
    private Boolean isPinConversation;
    private Boolean isExistInCircle;
    private String pinMessageText;
    private long joinCircleTime;
    private boolean hierarchy;
    private String toicID,subTopicID,subSubTopicID,topicsName,memberRole;
    private Boolean isFilterApply;
    private Boolean isMuteConversation;
    private String filterMemberCount;
    private String filterMember;
    private String websiteLink;
    private String websiteID;
    private String circleInviteLink;
    private String circleExitStatus;
    private String circleType;
    private int totalAdmin, totalSubCircleCount;
    private int subCircleCount;
    private  int   genesisId;
    private String serverCircleId,createdBy, pinMessageId, oldPinmessageId;
    private String privacy;
    private Boolean permission;
    private String parentID;
    private int myLevel;
    private int role;
    private int postMessageUpTo;
    private String contactTypeForContacts;
    private int isModeration;
    private int maxLevel;
    private String topicImage;
    private String memberProfile;
    private boolean isOldMessageLoadingFinished;
    private boolean isSubscribe;

    /**
     * Realm needs this public no-argument constructor. Strings start as "" and numbers as 0, but
     * jid is left null and the Boolean wrappers are set to null on purpose.
     */
    public RealmConversation() {
        name = "";
        status = "";
        avatar = "";
        mobileNumber = "";
        conversationType = 0;
        groupMemberCount = 0;
        unreadCount = 0;
        unreadMessageId = "";
        totalNoOfMessages = 0;
        lastMessageId = "";
        lastMessageTime = 0;
        typingMessage = "";
        lastSeen = 0;
        lastMessageReceiveTime = 0;
        isLoad = 0;
        contactType = 0;
        contactId = "";
        uid = 0;
        isBroadcast = null;
        pinMessageId = "";
        isPinConversation = null;
        oldPinmessageId = "";
        createdBy = "";
        serverCircleId = "";
        privacy = "";
        permission = null;
        isExistInCircle = null;
        pinMessageText = "";
        joinCircleTime = 0;
        circleInviteLink = "";
        circleExitStatus = "";
        circleType = "";
        totalAdmin = 0;
        toicID = "";
        subTopicID = "";
        subSubTopicID = "";
        topicsName = "";
        memberRole = "";
        isFilterApply = null;
        filterMemberCount = "";
        filterMember = "";
        websiteLink = "";
        websiteID = "";
        role = 0;
        parentID = "";
        subCircleCount = 0 ;
        myLevel = 0 ;
        postMessageUpTo = 0;
        genesisId = 0;
        contactTypeForContacts = "";
        isModeration = 0;
        maxLevel = 0;
        topicImage = "";
        memberProfile = "";
        isMuteConversation = null;
        muteUpTo = 0;
        hierarchy = false;
        isOldMessageLoadingFinished = false;
        totalSubCircleCount = 0;
        isSubscribe = false;
    }

    /**
     * Same defaults as the no-argument constructor, with only the key filled in. No contact uid is
     * allocated here, so uid stays 0.
     */
    public RealmConversation(String jid) {
        name = "";
        status = "";
        avatar = "";
        mobileNumber = "";
        conversationType = 0;
        groupMemberCount = 0;
        unreadCount = 0;
        unreadMessageId = "";
        totalNoOfMessages = 0;
        lastMessageId = "";
        lastMessageTime = 0;
        typingMessage = "";
        lastSeen = 0;
        lastMessageReceiveTime = 0;
        isLoad = 0;
        contactType = 0;
        contactId = "";
        uid = 0;
        isBroadcast = null;
        pinMessageId = "";
        isPinConversation = null;
        oldPinmessageId = "";
        createdBy = "";
        serverCircleId = "";
        privacy = "";
        permission = null;
        isExistInCircle = null;
        pinMessageText = "";
        joinCircleTime = 0;
        circleInviteLink = "";
        circleExitStatus = "";
        circleType = "";
        totalAdmin = 0;
        toicID = "";
        subTopicID = "";
        subSubTopicID = "";
        topicsName = "";
        memberRole = "";
        isFilterApply = null;
        filterMemberCount = "";
        filterMember = "";
        websiteLink = "";
        websiteID = "";
        role = 0;
        parentID = "";
        subCircleCount = 0 ;
        myLevel = 0 ;
        postMessageUpTo = 0;
        genesisId = 0;
        contactTypeForContacts = "";
        isModeration = 0;
        maxLevel = 0;
        topicImage = "";
        memberProfile = "";
        isMuteConversation = null;
        muteUpTo = 0;
        hierarchy = false;
        isOldMessageLoadingFinished = false;
        totalSubCircleCount = 0;
        isSubscribe = false;
        this.jid = jid;
    }

    /**
     * Unlike the other constructors, this one takes a new contact uid. Every call advances the
     * stored counter, even if the object is never written to Realm.
     */
    public RealmConversation(String jid, String name, int type) {
        // This is reset to "" along with the other defaults and then overwritten with the name
        // argument further down.
        this.name = "";
        status = "";
        avatar = "";
        mobileNumber = "";
        conversationType = 0;
        groupMemberCount = 0;
        unreadCount = 0;
        unreadMessageId = "";
        totalNoOfMessages = 0;
        lastMessageId = "";
        lastMessageTime = 0;
        typingMessage = "";
        lastSeen = 0;
        lastMessageReceiveTime = 0;
        isLoad = 0;
        contactType = 0;
        contactId = "";
        uid = 0;
        isBroadcast = null;
        pinMessageId = "";
        isPinConversation = null;
        oldPinmessageId = "";
        createdBy = "";
        serverCircleId = "";
        privacy = "";
        permission = null;
        isExistInCircle = null;
        pinMessageText = "";
        joinCircleTime = 0;
        circleInviteLink = "";
        circleExitStatus = "";
        circleType = "";
        totalAdmin = 0;
        toicID = "";
        subTopicID = "";
        subSubTopicID = "";
        topicsName = "";
        memberRole = "";
        isFilterApply = null;
        filterMemberCount = "";
        filterMember = "";
        websiteLink = "";
        websiteID = "";
        role = 0;
        parentID = "";
        subCircleCount = 0;
        myLevel = 0;
        postMessageUpTo = 0;
        genesisId = 0;
        contactTypeForContacts = "";
        isModeration = 0;
        maxLevel = 0;
        topicImage = "";
        memberProfile = "";
        isMuteConversation = null;
        muteUpTo = 0;
        hierarchy = false;
        isOldMessageLoadingFinished = false;
        totalSubCircleCount = 0;
        isSubscribe = false;
        this.jid = jid;
        this.name = name;
        this.conversationType = type;
        // Assign the next contact uid and persist it as the latest one
        int contactUidInt = Utilities.getContactUid(SocialChainApp.getContext()) + 1;
        // The incremented value is stored before it is assigned, so the next call starts from it.
        // For example, if getContactUid returns 41, this conversation gets uid 42 and 42 is
        // written under CONTACT_UID.
        SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).setInt("CONTACT_UID", contactUidInt);
        this.uid = contactUidInt;
    }

    public long getJoinCircleTime() {
        return joinCircleTime;
    }

    public void setJoinCircleTime(long joinCircleTime) {
        this.joinCircleTime = joinCircleTime;
    }

    public String getPinMessageText() {
        // Null becomes "" here and in the other string getters of this kind.
        return pinMessageText != null ? pinMessageText : "";
    }

    public void setPinMessageText(String pinMessageText) {
        this.pinMessageText = pinMessageText;
    }

    public Boolean getExistInCircle() {
        // A null value, meaning never set, reads as false.
        return isExistInCircle != null ? isExistInCircle : false;
    }

    public void setExistInCircle(Boolean existInCircle) {
        isExistInCircle = existInCircle;
    }

    public Boolean isBroadcast() {
        return isBroadcast != null ? isBroadcast : false;
    }

    public void setIsBroadcast(Boolean isBroadcast) {
        this.isBroadcast = isBroadcast;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getContactId() {
        return contactId != null ? contactId : "";
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public int getIsLoad() {
        return isLoad;
    }

    public void setIsLoad(int isLoad) {
        this.isLoad = isLoad;
    }

    public long getLastMessageReceiveTime() {
        return lastMessageReceiveTime;
    }

    public void setLastMessageReceiveTime(long lastMessageReceiveTime) {
        this.lastMessageReceiveTime = lastMessageReceiveTime;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        // A name equal to the jid counts as no display name and comes back as "". For example,
        // with name "a@x" and jid "a@x" this returns "". A null name also gives "". If jid is
        // null, any non-null name is returned unchanged.
        return (name != null ? name : "").equals(jid) ? "" : name != null ? name : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status != null ? status : "";
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAvatar() {
        // Surrounding whitespace is trimmed on read only. The stored value keeps whatever the
        // setter was given.
        return avatar != null ? avatar.trim() : "";
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobileNumber() {
        return mobileNumber != null ? mobileNumber : "";
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getUnreadMessageId() {
        return unreadMessageId != null ? unreadMessageId : "";
    }

    public void setUnreadMessageId(String unreadMessageId) {
        this.unreadMessageId = unreadMessageId;
    }

    public int getTotalNoOfMessages() {
        return totalNoOfMessages;
    }

    public void setTotalNoOfMessages(int totalNoOfMessages) {
        this.totalNoOfMessages = totalNoOfMessages;
    }

    public String getLastMessageId() {
        return lastMessageId != null ? lastMessageId : "";
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public String getTypingMessage() {
        return typingMessage != null ? typingMessage : "";
    }

    public void setTypingMessage(String typingMessage) {
        this.typingMessage = typingMessage;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }


    public String getPinMessageId() {
        return pinMessageId != null ? pinMessageId : "";
    }

    public void setPinMessageId(String pinMessageId) {
        // Null, empty and the literal text "null" are all stored as "", so an unset pin always
        // reads as "". Any other value is kept as given, without trimming.
        if (pinMessageId != null && !pinMessageId.isEmpty() && !pinMessageId.equals("null")) {
            this.pinMessageId = pinMessageId;
        } else {
            this.pinMessageId = "";
        }
    }

    public Boolean isPinConversation() {
        return isPinConversation != null ? isPinConversation : false;
    }

    public void setPinConversation(Boolean pinConversation) {
        isPinConversation = pinConversation;
    }

    public String getOldPinmessageId() {
        return oldPinmessageId != null ? oldPinmessageId : "";
    }

    public void setOldPinmessageId(String oldPinmessageId) {
        this.oldPinmessageId = oldPinmessageId;
    }

    public String getCreatedBy() {
        return createdBy != null ? createdBy : "";
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getServerCircleId() {
        return serverCircleId != null ? serverCircleId : "";
    }

    public void setServerCircleId(String serverCircleId) {
        this.serverCircleId = serverCircleId;
    }

    public String getPrivacy() {
        return privacy != null ? privacy : "";
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public Boolean getPermission() {
        return permission != null ? permission : false;
    }

    public void setPermission(Boolean permission) {
        this.permission = permission;
    }

    public String getCircleInviteLink() {
        return circleInviteLink != null ? circleInviteLink : "";
    }

    public void setCircleInviteLink(String circleInviteLink) {
        this.circleInviteLink = circleInviteLink;
    }

    public String getCircleExitStatus() {
        return circleExitStatus != null ? circleExitStatus : "";
    }

    public void setCircleExitStatus(String circleExitStatus) {
        this.circleExitStatus = circleExitStatus;
    }

    public String getCircleType() {
        return circleType != null ? circleType : "";
    }

    public void setCircleType(String circleType) {
        this.circleType = circleType;
    }

    public int getTotalAdmin() {
        return totalAdmin;
    }

    public void setTotalAdmin(int totalAdmin) {
        this.totalAdmin = totalAdmin;
    }

    public String getToicID() {
        return toicID != null ? toicID : "";
    }

    public void setToicID(String toicID) {
        this.toicID = toicID;
    }

    public String getSubTopicID() {
        return subTopicID != null ? subTopicID : "";
    }

    public void setSubTopicID(String subTopicID) {
        this.subTopicID = subTopicID;
    }

    public String getSubSubTopicID() {
        return subSubTopicID != null ? subSubTopicID : "";
    }

    public void setSubSubTopicID(String subSubTopicID) {
        this.subSubTopicID = subSubTopicID;
    }

    public String getTopicsName() {
        return topicsName != null ? topicsName : "";
    }

    public void setTopicsName(String topicsName) {
        this.topicsName = topicsName;
    }

    public String getMemberRole() {
        return memberRole != null ? memberRole : "";
    }

    public void setMemberRole(String memberRole) {
        this.memberRole = memberRole;
    }

    public Boolean getFilterApply() {
        return isFilterApply != null ? isFilterApply : false;
    }

    public void setFilterApply(Boolean filterApply) {
        isFilterApply = filterApply;
    }

    public String getFilterMemberCount() {
        return filterMemberCount != null ? filterMemberCount : "";
    }

    public void setFilterMemberCount(String filterMemberCount) {
        this.filterMemberCount = filterMemberCount;
    }

    public String getFilterMember() {
        return filterMember != null ? filterMember : "";
    }

    public void setFilterMember(String filterMember) {
        this.filterMember = filterMember;
    }

    public String getWebsiteLink() {
        return websiteLink != null ? websiteLink : "";
    }

    public void setWebsiteLink(String websiteLink) {
        this.websiteLink = websiteLink;
    }

    public String getWebsiteID() {
        return websiteID != null ? websiteID : "";
    }

    public void setWebsiteID(String websiteID) {
        this.websiteID = websiteID;
    }

    @Override
    public String toString() {
        // This uses the raw fields, so null shows as "null" here even where a getter would return
        // "" or false. Only the fields listed here appear in the output.
        return "Conversation{" +
                "jid='" + jid + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", avatar='" + avatar + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", conversationType=" + conversationType +
                ", groupMemberCount=" + groupMemberCount +
                ", unreadCount=" + unreadCount +
                ", unreadMessageId='" + unreadMessageId + '\'' +
                ", totalNoOfMessages=" + totalNoOfMessages +
                ", lastMessageId='" + lastMessageId + '\'' +
                ", lastMessageTime=" + lastMessageTime +
                ", typingMessage='" + typingMessage + '\'' +
                ", lastSeen=" + lastSeen +
                ", lastMessageReceiveTime=" + lastMessageReceiveTime +
                ", isLoad=" + isLoad +
                ", contactType=" + contactType +
                ", contactId='" + contactId + '\'' +
                ", uid=" + uid +
                ", isBroadcast=" + isBroadcast +
                ", pinMessageId='" + pinMessageId + '\'' +
                ", isPinConversation=" + isPinConversation +
                ", oldPinmessageId='" + oldPinmessageId + '\'' +
                ", createdBy='" + createdBy + '\'' +
                ", serverCircleId='" + serverCircleId + '\'' +
                ", privacy='" + privacy + '\'' +
                ", permission=" + permission +
                ", isExistInCircle=" + isExistInCircle +
                ", pinMessageText='" + pinMessageText + '\'' +
                ", joinCircleTime=" + joinCircleTime +
                ", circleInviteLink='" + circleInviteLink + '\'' +
                ", circleExitStatus='" + circleExitStatus + '\'' +
                ", circleType='" + circleType + '\'' +
                ", totalAdmin=" + totalAdmin +
                ", toicID='" + toicID + '\'' +
                ", subTopicID='" + subTopicID + '\'' +
                ", subSubTopicID='" + subSubTopicID + '\'' +
                ", topicsName='" + topicsName + '\'' +
                ", memberRole='" + memberRole + '\'' +
                ", isFilterApply=" + isFilterApply +
                ", filterMemberCount='" + filterMemberCount + '\'' +
                ", filterMember='" + filterMember + '\'' +
                ", websiteLink='" + websiteLink + '\'' +
                ", websiteID='" + websiteID + '\'' +
                ", hierarchy='" + hierarchy + '\'' +
                '}';
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }


    public String getParentID() {
        return parentID != null ? parentID : "";
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public int getSubCircleCount() {
        return subCircleCount;
    }

    public void setSubCircleCount(int subCircleCount) {
        this.subCircleCount = subCircleCount;
    }

    public int getMyLevel() {
        return myLevel;
    }

    public void setMyLevel(int myLevel) {
        this.myLevel = myLevel;
    }

    public int getPostMessageUpTo() {
        return postMessageUpTo;
    }

    public void setPostMessageUpTo(int postMessageUpTo) {
        this.postMessageUpTo = postMessageUpTo;
    }

    public int getGenesisId() {
        return genesisId;
    }

    public void setGenesisId(int genesisId) {
        this.genesisId = genesisId;
    }

    /**
     * Realm link to a message object. The getter returns it as stored and may return null.
     */
    RealmMessage realmMessage;

    public RealmMessage getRealmMessage() {
        return realmMessage;
    }

    public void setRealmMessage(RealmMessage realmMessage) {
        this.realmMessage = realmMessage;
    }

    /**
     * Realm link to a group member object. The getter may return null.
     */
    RealmGroupMember realmGroupMember;

    public RealmGroupMember getRealmGroupMember() {
        return realmGroupMember;
    }

    public void setRealmGroupMember(RealmGroupMember realmGroupMember) {
        this.realmGroupMember = realmGroupMember;
    }


    public String getContactTypeForContacts() {
        return contactTypeForContacts != null ? contactTypeForContacts : "";
    }

    public void setContactTypeForContacts(String contactTypeForContacts) {
        this.contactTypeForContacts = contactTypeForContacts;
    }

    /**
     * Realm link to a role permission object. When it is unset, the getter hands back a new empty
     * instance instead of null.
     */
    RealmRolePermission realmRolePermission;

    public RealmRolePermission getRealmRolePermission() {
        // The fallback instance is created on each call and is not attached to this conversation.
        // Changes made to it are not kept unless it is passed to setRealmRolePermission.
        return realmRolePermission != null ? realmRolePermission : new RealmRolePermission();
    }

    public void setRealmRolePermission(RealmRolePermission realmRolePermission) {
        this.realmRolePermission = realmRolePermission;
    }


    public int getIsModeration() {
        return isModeration;
    }

    public void setIsModeration(int isModeration) {
        this.isModeration = isModeration;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public String getTopicImage() {
        return topicImage != null ? topicImage : "";
    }

    public void setTopicImage(String topicImage) {
        this.topicImage = topicImage;
    }

    public String getMemberProfile() {
        return memberProfile == null?"":memberProfile;
    }

    public void setMemberProfile(String memberProfile) {
        this.memberProfile = memberProfile;
    }

    public Boolean getMuteConversation() {
        // Null reads as false, the same as the other Boolean getters.
        return isMuteConversation == null ? false : isMuteConversation;
    }

    public void setMuteConversation(Boolean muteConversation) {
        isMuteConversation = muteConversation;
    }

    public long getMuteUpTo() {
        return muteUpTo;
    }

    public void setMuteUpTo(long muteUpTo) {
        this.muteUpTo = muteUpTo;
    }


    /**
     * These plain booleans cannot be null and default to false in every constructor.
     */
    public boolean isHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(boolean hierarchy) {
        this.hierarchy = hierarchy;
    }

    public boolean isOldMessageLoadingFinished() {
        return isOldMessageLoadingFinished;
    }

    public void setOldMessageLoadingFinished(boolean oldMessageLoadingFinished) {
        isOldMessageLoadingFinished = oldMessageLoadingFinished;
    }

    public int getTotalSubCircleCount() {
        return totalSubCircleCount;
    }

    public void setTotalSubCircleCount(int totalSubCircleCount) {
        this.totalSubCircleCount = totalSubCircleCount;
    }

    /**
     * Unlike most of the other flags here, this is a primitive boolean. It has no unset state and
     * reads false until it is set.
     */
    public boolean isSubscribe() {
        return isSubscribe;
    }

    public void setSubscribe(boolean subscribe) {
        isSubscribe = subscribe;
    }
}
