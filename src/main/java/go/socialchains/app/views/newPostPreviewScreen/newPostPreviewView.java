/*
 * Callback contract through which the presenter reports each network step: getting upload
 * parameters, uploading media, creating a post or a text post, and editing a post or a shared
 * post. Each step gets a success method taking the Retrofit response and a failure method taking a
 * message.
 */
package go.socialchains.app.views.newPostPreviewScreen;

import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.postFeeds;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;
import go.socialchains.app.modal.viewFeeds.FeedsItem;

import retrofit2.Response;

public interface newPostPreviewView {
    /**
     * The second argument is the media url that the implementing activity passes on to the upload
     * step.
     */
    void ons3FeedMediaParamsSuccess(Response<S3MediaParamsResponse> response, String attachUr);
    void ons3FeedMediaParamsFailure(String message);
    void uploadMediaToS3Success(Response<uploadMediaToS3Response>  response);
    void uploadMediaToS3Failure(String message);
    void onPostFeedSuccess(Response<postFeeds> response);
    void onPostFeedFailure(String message);
    void onPostTextFeedSuccess(Response<postFeeds> response);
    void onPostTextFeedFailure(String message);
    void onFeedManipulationSuccess(Response<FeedsItem> response);
    void onFeedManipulationFailure(String message);
    void onSharedFeedManipulationSuccess(Response<FeedsItem> response);
    void onSahredFeedManipulationFailure(String message);
}
