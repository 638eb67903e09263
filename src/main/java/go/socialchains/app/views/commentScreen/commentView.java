/*
 * Callbacks for a comment screen: loading comments and posting one each report either a Retrofit
 * response or an error message.
 */
package go.socialchains.app.views.commentScreen;

import go.socialchains.app.modal.commentFeeds.Comment;
import go.socialchains.app.modal.commentFeeds.FeedCommentsResponse;

import retrofit2.Response;

public interface commentView {
    void onSuccess(Response<FeedCommentsResponse> response);
    void onFailure(String msg);
    void onPostSuccess(Response<Comment> response);
    void onPostFailure(String msg);


}
