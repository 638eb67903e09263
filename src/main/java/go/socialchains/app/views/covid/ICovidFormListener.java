/*
 * Callbacks for a form request and a media upload, each reporting success or failure through its
 * own method.
 */
package go.socialchains.app.views.covid;

import com.google.gson.JsonObject;

import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;

import retrofit2.Response;

public interface ICovidFormListener {
    void onSuccess(JsonObject jsonObject);
    void onFailure(String message);
    void onFileUploadSuccess(Response<uploadMediaToS3Response> response);
    void onFileUploadError(String error);
}
