package go.socialchains.app.modal.commentFeeds;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One comment on a feed post: an entry of FeedCommentsResponse.results, and the body returned by
 * POST a/{uid}/api/v1/comments/. Parcelable because ApplicationNavigation.showFullComment passes
 * it to CommentFullViewActivity as an Intent extra.
 */
public class Comment implements Parcelable {

    /**
     * Primitive int: comments are sorted by id (newest first) and matched against a comment id
     * from a notification. A missing key reads as 0.
     */
    @SerializedName("id")
    @Expose
    private int id;

    /**
     * Display name of the commenter.
     */
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Commenter's picture URL. Null or empty falls back to the default avatar.
     */
    @SerializedName("profilepic")
    @Expose
    private String profilepic;

    /**
     * Shown as is under the name.
     */
    @SerializedName("created")
    @Expose
    private String created;

    @SerializedName("text")
    @Expose
    private String text;

    /**
     * Numeric id of the commenter; the comment list opens that user's profile from the avatar and
     * the name. A missing key reads as 0.
     */
    @SerializedName("user")
    @Expose
    private int user;

    public Comment() {
    }

    protected Comment(Parcel in) {
        id = in.readInt();
        name = in.readString();
        profilepic = in.readString();
        created = in.readString();
        text = in.readString();
        user = in.readInt();
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(profilepic);
        dest.writeString(created);
        dest.writeString(text);
        dest.writeInt(user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", profilepic='" + profilepic + '\'' +
                ", created='" + created + '\'' +
                ", text='" + text + '\'' +
                ", user=" + user +
                '}';
    }
}
