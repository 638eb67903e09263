package go.socialchains.app.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.viewFeeds.FeedsItem;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.sharePostPreviewScreen.SharePostPreviewView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the legacy share screen: re-shares a feed item with the user's added text and
 * the privacy chosen on the screen (stored under "postType").
 */
public class sharePostPreviewPresenter {

    private SharePostPreviewView sharePostPreviewView;
    SecurePrefsManager securePrefsManager;
    private ApiClient apiClient;

    public sharePostPreviewPresenter(Context context, SharePostPreviewView sharePostPreviewView) {
        this.sharePostPreviewView = sharePostPreviewView;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    /**
     * POSTs {feeds, sharedtext, posttype} to the share route. feedId is the id of the post being
     * shared (its "feeds" value); userText and userId describe the original author and are only
     * logged. The shared post returned by the server is handed to the view as a JSON tree.
     */
    public void shareFeeds(String sharedText, String userText, String userId, String feedId, String sharedId, FeedsItem feedsItem) {
        final JsonObject jsonObject = new JsonObject();
        String feeds = feedId;
        if ((feeds == null || feeds.isEmpty() || feeds.equals("null")) && feedsItem != null) {
            feeds = String.valueOf(feedsItem.getFeeds());
        }
        jsonObject.addProperty("feeds", feeds);
        jsonObject.addProperty("sharedtext", sharedText);
        jsonObject.addProperty("posttype", securePrefsManager.getString("postType"));
        Log.d("sharePost", "sharing feed " + feeds + " of user " + userId + " (shared id " + sharedId + "): " + jsonObject
                + (userText != null ? ", original text length " + userText.length() : ""));

        apiClient.getApi().sharePost(securePrefsManager.getString("token"), jsonObject, securePrefsManager.getString("userId")).enqueue(new Callback<FeedsItem>() {
            @Override
            public void onResponse(Call<FeedsItem> call, Response<FeedsItem> response) {
                if (response.isSuccessful()) {
                    JsonElement body = new Gson().toJsonTree(response.body());
                    sharePostPreviewView.onShareFeedSuccess(Response.success(body, response.raw()));
                } else {
                    sharePostPreviewView.onShareFeedFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<FeedsItem> call, Throwable t) {
                sharePostPreviewView.onShareFeedFailure(t.toString());
            }
        });
    }
}
