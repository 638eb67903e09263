/*
 * Callback contract for the feedback screen: a general success or failure message, plus the result
 * of uploading a media file to S3.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feedback;

import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;

import retrofit2.Response;

public interface FeedBackView {
    void OnSuccess(String message);
    void onFailure(String data);
    void onFileUploadSuccess(Response<uploadMediaToS3Response> response);
    void onFileUploadError(String result);
}
