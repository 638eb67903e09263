/*
 * Callbacks for feed posts: a loaded post or no feed data, and like, dislike, comment and share
 * actions on a post.
 */
package go.socialchains.app.views.listner;

import go.socialchains.app.modal.viewFeeds.FeedsItem;

public interface PostActionListner {
    void onFeedDataReceived(FeedsItem postData);
    void  onNoFeedData();
    void onPostLike(FeedsItem postData);
    void onPostDislike(FeedsItem postData);
    void onPostComment(FeedsItem postData);
    void onPostShare(FeedsItem postData);
}
