/*
 * Declares the callbacks for the full-screen media view: verification and general success/failure
 * messages, plus success/failure pairs for S3 media params and uploads flagged by
 * isThumbNailUpload. Unlike the photo-ID view, the params success callback receives the whole
 * Retrofit Response.
 */
package go.socialchains.app.views.viewMediaFullScreen;

import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;

import retrofit2.Response;

public interface viewMediaFullView {

    void onSuccessVerification(String string);



    void onSuccess(String msg);
    void onFailure(String msg);
    void onFailureVerification(String msg);

    void uploadMediaToS3Success(Response<uploadMediaToS3Response> response, boolean isThumbNailUpload);

    void uploadMediaToS3Failure(String message, boolean isThumbNailUpload);

    void ons3FeedImageParamsSuccess(Response<S3MediaParamsResponse> s3FeedImageParams1, String link, boolean isThumbNailUpload);

    void ons3FeedImageParamsFailure(String message, boolean isThumbNailUpload);

}
