/*
 * Declares the callbacks a photo-ID verification screen implements. They cover verification
 * results as text or JSON, basic KYC completion or an error with a status code, and
 * success/failure pairs for S3 media params and media uploads; each of those carries
 * isThumbNailUpload, so one implementation can tell which upload answered.
 */
package go.socialchains.app.views.verifyPhotoIDScreen;

import com.google.gson.JsonObject;

import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;

import retrofit2.Response;

public interface verifyPhotoIdView {
    void onSuccessVerification(String string);



    void onSuccess(String msg);
    void onFailure(String msg);
    void onFailureVerification(String msg);
    void onFailureVerification(JsonObject msg);
    void basicUserKycCompleted();

    void basicUserKycError(String message, int statusCode);

    void uploadMediaToS3Success(Response<uploadMediaToS3Response> response, boolean isThumbNailUpload);

    void uploadMediaToS3Failure(String message, boolean isThumbNailUpload);

    void ons3FeedImageParamsSuccess(S3MediaParamsResponse s3FeedImageParams1, String link, boolean isThumbNailUpload);

    void ons3FeedImageParamsFailure(String message, boolean isThumbNailUpload);

}
