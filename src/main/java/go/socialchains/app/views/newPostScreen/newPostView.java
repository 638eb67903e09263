/*
 * Callbacks through which a post request reports either a server response on success or a failure
 * message.
 */
package go.socialchains.app.views.newPostScreen;

import go.socialchains.app.modal.PostFeeds.postFeeds;

import retrofit2.Response;

public interface newPostView {
    void onPostFeedSuccess(Response<postFeeds> response);
    void onPostFeedFailure(String msg);
}
