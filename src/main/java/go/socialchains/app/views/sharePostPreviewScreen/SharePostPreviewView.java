/*
 * Callbacks through which the share presenter reports the outcome of a share.
 */
package go.socialchains.app.views.sharePostPreviewScreen;

import com.google.gson.JsonElement;

import retrofit2.Response;

public interface SharePostPreviewView {
    void onShareFeedSuccess(Response<JsonElement> response);

    void onShareFeedFailure(String msg);
}
