/*
 * Callbacks for facial recognition: a general request, verification with an error code, S3
 * parameters for a named image, and media upload to S3.
 */
package go.socialchains.app.views.facialRecognitionScreen;

import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;

import retrofit2.Response;

public interface facialRecognitionView {
    void onSuccess (String msg);
    void onFailure(String msg);
    void onSuccessVerification(String msg);
    void onFailureVerification(String msg, int errorCode);
    void ons3FeedImageParamsSuccess(S3MediaParamsResponse response, String imageName);
    void ons3FeedImageParamsFailure(String msg);
    void uploadMediaToS3Success(Response<uploadMediaToS3Response> response);
    void uploadMediaToS3Failure(String msg);
}
