/*
 * Holds one feed entry decoded by Gson from JSON, with each field bound to its key by
 * @SerializedName, plus one local flag, isAddRemoved, that has no key of its own. Callers read and
 * update the entry through plain getters and setters. Three getters turn a null field into an
 * empty string: profile picture, shared profile picture and url. The rest return whatever was
 * decoded, so an absent key gives null for a String, false for a boolean and 0 for an int. Every
 * field is a primitive or a String, so the whole item serializes through Serializable without
 * extra work.
 */
package go.socialchains.app.modal.viewFeeds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * a field changes that value, and an item serialized with the old shape can then no longer be read
 * back.
 */
public class FeedsItem implements Serializable {
    /**
     * Gson fills only the keys present in the JSON and leaves the rest at their Java defaults. A
     * body without likes reads as 0 and one without user_hide reads as false, so a zero count
     * cannot be told apart from a missing one.
     */
    @SerializedName("user_hide")
    private boolean userHide;
    @SerializedName("profilepic")
    private String profilepic;
    /**
     * LikeDislikeResponse binds the same keys (likes, dislikes, user_like and user_dislike), but
     * there they are boxed types that stay null when absent.
     */
    @SerializedName("likes")
    private int likes;
    /**
     * Identifier types differ by key: id, shared_id and createdbyId decode as int, while conn_id,
     * connected_id and sharedcreatedbyId decode as String. Comparing one kind with the other needs
     * a conversion.
     */
    @SerializedName("shared_id")
    private int sharedId;
    @SerializedName("createdby")
    private String createdby;
    @SerializedName("id")
    private int id;
    @SerializedName("text")
    private String text;
    @SerializedName("user_abuse")
    private boolean userAbuse;
    @SerializedName("profession")
    private String profession;
    @SerializedName("sharedprofession")
    private String sharedprofession;
    @SerializedName("user_dislike")
    private boolean userDislike;
    @SerializedName("created")
    private String created;
    @SerializedName("sharedtext")
    private String sharedtext;
    @SerializedName("dislikes")
    private int dislikes;
    @SerializedName("user_like")
    private boolean userLike;
    @SerializedName("comments_count")
    private int commentsCount;
    @SerializedName("conn_id")
    private String connId;
    @SerializedName("status")
    private String status;
    @SerializedName("hidden")
    private boolean hidden;
    @SerializedName("feedtype")
    private String feedtype;
    @SerializedName("sharedcreatedbyId")
    private String sharedcreatedbyId;
    @SerializedName("connected_status")
    private String connectedStatus;
    @SerializedName("sharedby")
    private String sharedby;
    @SerializedName("is_shared")
    private boolean isShared;
    @SerializedName("sharedprofilepic")
    private String sharedprofilepic;
    @SerializedName("feeds")
    private int feeds;
    /**
     * Bound to is_connected and read through isConnected(). The int field connected, bound to the
     * key connected, is a separate value with its own accessors, getConnected() and
     * setConnected(int).
     */
    @SerializedName("is_connected")
    private boolean isConnected;
    @SerializedName("createdbyId")
    private int createdbyId;
    @SerializedName("url")
    private String url;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("connected")
    private int connected;
    @SerializedName("actor")
    private int actor;
    @SerializedName("connected_id")
    private String connectedId;

    private boolean isAddRemoved;

    @Expose
    @SerializedName("preview_type")
    private String previewType;
    @Expose
    @SerializedName("preview_image")
    private String previewImage;
    @Expose
    @SerializedName("preview_video")
    private String previewVideo;
    @Expose
    @SerializedName("preview_title")
    private String previewTitle;
    @Expose
    @SerializedName("preview_url")
    private String previewUrl;
    @Expose
    @SerializedName("preview_description")
    private String previewDescription;
    @Expose
    @SerializedName("is_deleted")
    private boolean isDeleted;

    public boolean isAddRemoved() {
        return isAddRemoved;
    }

    public void setAddRemoved(boolean addRemoved) {
        isAddRemoved = addRemoved;
    }

    public boolean isUserHide() {
        return userHide;
    }

    public void setUserHide(boolean userHide) {
        this.userHide = userHide;
    }

    /**
     * Returns "" instead of null, so callers can use the result without a null check. JSON without
     * profilepic gives "" here, while toString still prints null.
     */
    public String getProfilepic() {
        return (profilepic != null) ? profilepic : "";
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getSharedId() {
        return sharedId;
    }

    public void setSharedId(int sharedId) {
        this.sharedId = sharedId;
    }

    public String getCreatedby() {
        return createdby;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isUserAbuse() {
        return userAbuse;
    }

    public void setUserAbuse(boolean userAbuse) {
        this.userAbuse = userAbuse;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getSharedprofession() {
        return sharedprofession;
    }

    public void setSharedprofession(String sharedprofession) {
        this.sharedprofession = sharedprofession;
    }

    public boolean isUserDislike() {
        return userDislike;
    }

    public void setUserDislike(boolean userDislike) {
        this.userDislike = userDislike;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getSharedtext() {
        return sharedtext;
    }

    public void setSharedtext(String sharedtext) {
        this.sharedtext = sharedtext;
    }

    public int getDislikes() {
        return dislikes;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public boolean isUserLike() {
        return userLike;
    }

    public void setUserLike(boolean userLike) {
        this.userLike = userLike;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getConnId() {
        return connId;
    }

    public void setConnId(String connId) {
        this.connId = connId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getFeedtype() {
        return feedtype;
    }

    public void setFeedtype(String feedtype) {
        this.feedtype = feedtype;
    }

    public String getConnectedStatus() {
        return connectedStatus;
    }

    public void setConnectedStatus(String connectedStatus) {
        this.connectedStatus = connectedStatus;
    }

    public String getSharedby() {
        return sharedby;
    }

    public void setSharedby(String sharedby) {
        this.sharedby = sharedby;
    }

    /**
     * Gson binds by field, not by accessor name, so renaming this method or setShared leaves the
     * is_shared mapping unchanged.
     */
    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    /**
     * Same null-to-empty rule as getProfilepic; a missing sharedprofilepic key yields "".
     */
    public String getSharedprofilepic() {
        return (sharedprofilepic != null) ? sharedprofilepic : "";
    }

    public void setSharedprofilepic(String sharedprofilepic) {
        this.sharedprofilepic = sharedprofilepic;
    }

    public int getFeeds() {
        return feeds;
    }

    public void setFeeds(int feeds) {
        this.feeds = feeds;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Overloaded with setConnected(int) further down, and the argument type picks the method.
     * setConnected(true) lands here and sets the is_connected field, while setConnected(1) sets
     * the int field connected. Neither call updates the other field.
     */
    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public int getCreatedbyId() {
        return createdbyId;
    }

    public void setCreatedbyId(int createdbyId) {
        this.createdbyId = createdbyId;
    }

    /**
     * Only this getter, getProfilepic and getSharedprofilepic substitute "" for null.
     * getThumbnail, getPreviewUrl and the other String getters can return null.
     */
    public String getUrl() {
        return (url != null) ? url : "";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getConnected() {
        return connected;
    }

    /**
     * Writes the int bound to the key connected; the boolean from is_connected is untouched.
     */
    public void setConnected(int connected) {
        this.connected = connected;
    }

    public int getActor() {
        return actor;
    }

    public void setActor(int actor) {
        this.actor = actor;
    }

    public String getConnectedId() {
        return connectedId;
    }

    public void setConnectedId(String connectedId) {
        this.connectedId = connectedId;
    }

    public String getSharedcreatedbyId() {
        return sharedcreatedbyId;
    }

    public void setSharedcreatedbyId(String sharedcreatedbyId) {
        this.sharedcreatedbyId = sharedcreatedbyId;
    }

    /**
     * Declared among the methods, but Gson binds it to user_profile like every other annotated
     * field, whatever its position in the class.
     */
    @SerializedName("user_profile")
    private String user_profile;

    public String getUser_profile() {
        return user_profile;
    }

    public void setUser_profile(String user_profile) {
        this.user_profile = user_profile;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPreviewType() {
        return previewType;
    }

    public void setPreviewType(String previewType) {
        this.previewType = previewType;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public String getPreviewVideo() {
        return previewVideo;
    }

    public void setPreviewVideo(String previewVideo) {
        this.previewVideo = previewVideo;
    }

    public String getPreviewTitle() {
        return previewTitle;
    }

    public void setPreviewTitle(String previewTitle) {
        this.previewTitle = previewTitle;
    }

    public String getPreviewDescription() {
        return previewDescription;
    }

    public void setPreviewDescription(String previewDescription) {
        this.previewDescription = previewDescription;
    }

    /**
     * Named getIsDeleted rather than isDeleted. When is_deleted is absent from the JSON it stays
     * false.
     */
    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public String toString() {
        // Concatenates the raw fields, so nulls print as the text null and the empty-string
        // fallback of the three getters is bypassed.
        return "FeedsItem{" +
                "userHide=" + userHide +
                ", profilepic='" + profilepic + '\'' +
                ", likes=" + likes +
                ", sharedId=" + sharedId +
                ", createdby='" + createdby + '\'' +
                ", id=" + id +
                ", text='" + text + '\'' +
                ", userAbuse=" + userAbuse +
                ", profession='" + profession + '\'' +
                ", sharedprofession='" + sharedprofession + '\'' +
                ", userDislike=" + userDislike +
                ", created='" + created + '\'' +
                ", sharedtext='" + sharedtext + '\'' +
                ", dislikes=" + dislikes +
                ", userLike=" + userLike +
                ", commentsCount=" + commentsCount +
                ", connId='" + connId + '\'' +
                ", status='" + status + '\'' +
                ", hidden=" + hidden +
                ", feedtype='" + feedtype + '\'' +
                ", sharedcreatedbyId='" + sharedcreatedbyId + '\'' +
                ", connectedStatus='" + connectedStatus + '\'' +
                ", sharedby='" + sharedby + '\'' +
                ", isShared=" + isShared +
                ", sharedprofilepic='" + sharedprofilepic + '\'' +
                ", feeds=" + feeds +
                ", isConnected=" + isConnected +
                ", createdbyId=" + createdbyId +
                ", url='" + url + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", connected=" + connected +
                ", actor=" + actor +
                ", connectedId='" + connectedId + '\'' +
                ", user_profile='" + user_profile + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", previewType='" + previewType + '\'' +
                ", previewImage='" + previewImage + '\'' +
                ", previewVideo='" + previewVideo + '\'' +
                ", previewTitle='" + previewTitle + '\'' +
                ", previewDescription='" + previewDescription + '\'' +
                ", isDeleted=" + isDeleted +
                '}';
    }
}
