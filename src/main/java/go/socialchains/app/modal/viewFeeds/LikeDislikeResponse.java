/*
 * Holds the feeds, likes and dislikes counts and the user_like and user_dislike flags from one
 * JSON object, decoded by Gson through these keys.
 */
package go.socialchains.app.modal.viewFeeds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LikeDislikeResponse {

    /**
     * Boxed types stay null when a key is absent. Unboxing such a value, as in int n = getLikes(),
     * throws NullPointerException, so callers must check for null first.
     */
    @SerializedName("feeds")
    @Expose
    private Integer feeds;
    @SerializedName("dislikes")
    @Expose
    private Integer dislikes;
    @SerializedName("user_dislike")
    @Expose
    private Boolean userDislike;
    @SerializedName("likes")
    @Expose
    private Integer likes;
    @SerializedName("user_like")
    @Expose
    private Boolean userLike;

    public Integer getFeeds() {
        return feeds;
    }

    public void setFeeds(Integer feeds) {
        this.feeds = feeds;
    }

    public Integer getDislikes() {
        return dislikes;
    }

    public void setDislikes(Integer dislikes) {
        this.dislikes = dislikes;
    }

    public Boolean getUserDislike() {
        return userDislike;
    }

    public void setUserDislike(Boolean userDislike) {
        this.userDislike = userDislike;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Boolean getUserLike() {
        return userLike;
    }

    public void setUserLike(Boolean userLike) {
        this.userLike = userLike;
    }

}
