/*
 * Sends three kinds of request and reports each outcome through newPostPreviewView callbacks. The
 * media upload runs on its own Retrofit instance, which has an XML converter and long timeouts,
 * and posts multipart form fields straight to the S3 action URL. Publishing and editing go through
 * the shared ApiClient. Each of those calls reads the "token" and "userId" values from
 * SecurePrefsManager at the moment it runs, so the values stored at call time are the ones sent.
 * Edits change the caller's FeedsItem in place and then send the whole item as the request body.
 */
package go.socialchains.app.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;

import go.socialchains.app.helper.HyperLinkTextHelper;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.PostFeeds.postFeeds;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;
import go.socialchains.app.modal.viewFeeds.FeedsItem;
import go.socialchains.app.services.Api;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.newPostPreviewScreen.newPostPreviewView;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Presenter for the legacy post preview screen: uploads the picked media with the S3 form fields
 * the screen received, publishes the post with the uploaded media's location, and saves edits of
 * normal and shared posts. Each step reports through newPostPreviewView.
 */
public class newPostPreviewPresenter {

    private static final String TAG = "newPostPreview";
    private newPostPreviewView newPostPreviewView;
    SecurePrefsManager securePrefsManager;
    private ApiClient apiClient;

    public newPostPreviewPresenter(Context context, newPostPreviewView newPostPreviewView) {
        this.newPostPreviewView = newPostPreviewView;
        // The prefs instance is kept for the presenter's lifetime, but keys are looked up on every
        // call rather than cached here.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    /**
     * Multipart S3 POST of the local file at uri to postAction. The form fields come from the
     * s3buzz*params reply; with success_action_status 201 S3 answers with an XML PostResponse,
     * whose Location is the media URL of the post.
     */
    public void uploadMediaToS3(String awsAccessKeyId, String postAction, String acl, String key,
                                String signature, String policy, final String uri) {
        try {
            File file = new File(uri);
            String contentType = isVideo(file.getName()) ? "video/*" : "image/*";

            // Each form value goes out as a plain-text part; S3 checks them against the signed
            // policy, so they must be passed exactly as the settings reply gave them.
            RequestBody keyBody = RequestBody.create(MultipartBody.FORM, key);
            RequestBody accessKeyBody = RequestBody.create(MultipartBody.FORM, awsAccessKeyId);
            RequestBody aclBody = RequestBody.create(MultipartBody.FORM, acl);
            // Without this field S3 answers a successful POST with 204 and no body, which would
            // leave response.body() null and send the flow to the failure branch.
            RequestBody successActionStatusBody = RequestBody.create(MultipartBody.FORM, "201");
            RequestBody policyBody = RequestBody.create(MultipartBody.FORM, policy);
            RequestBody signatureBody = RequestBody.create(MultipartBody.FORM, signature);
            RequestBody contentTypeBody = RequestBody.create(MultipartBody.FORM, contentType);
            // A random prefix keeps two uploads of the same file name apart.
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file",
                    UUID.randomUUID() + "_" + file.getName(),
                    RequestBody.create(MediaType.parse("multipart/form-data"), file));

            // Videos can be large, so the upload client gets long timeouts.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .build();
            // Retrofit needs a base URL; the request itself goes to postAction.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://social.example/")
                    .client(okHttpClient)
                    .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                    .build();
            // The interface is created from this one-off Retrofit, not apiClient, so only the
            // upload gets the 5-minute timeouts and the non-strict XML converter, which ignores
            // unknown elements in the S3 reply.
            Api api = retrofit.create(Api.class);
            Log.d(TAG, "uploading " + uri);

            // The file part is the last argument; S3 ignores form fields that come after the file,
            // so this argument order is part of the contract with the Api method.
            api.uploadMediaToS3(postAction, keyBody, accessKeyBody, aclBody, successActionStatusBody,
                    policyBody, signatureBody, contentTypeBody, filePart).enqueue(new Callback<uploadMediaToS3Response>() {
                @Override
                public void onResponse(Call<uploadMediaToS3Response> call, Response<uploadMediaToS3Response> response) {
                    // A 2xx reply with an empty body counts as failure, because the view needs the
                    // parsed reply to get the media location.
                    if (response.isSuccessful() && response.body() != null) {
                        newPostPreviewView.uploadMediaToS3Success(response);
                    } else {
                        newPostPreviewView.uploadMediaToS3Failure("Fail to upload file");
                    }
                }

                @Override
                public void onFailure(Call<uploadMediaToS3Response> call, Throwable t) {
                    // Connection errors, timeouts after the 5-minute limits, and XML conversion
                    // errors all arrive here as the Throwable's text.
                    newPostPreviewView.uploadMediaToS3Failure(t.toString());
                }
            });
        } catch (Exception e) {
            // Errors while building the request, for example the NullPointerException from new
            // File(null), are reported before this method returns, unlike network errors, which
            // come later through the callback.
            e.printStackTrace();
            newPostPreviewView.uploadMediaToS3Failure(e.toString());
        }
    }

    /**
     * Publishes a post. With a media URL the result goes to the post callbacks; without one the
     * post is text only and the text-post callbacks are used. The first link in the text becomes
     * the preview, and the privacy comes from the stored "postType".
     */
    public void postFeeds(String attachUrl, String text) {
        // Null and "" are treated the same, so postFeeds(null, "hi") sends "url": "" and uses the
        // text-post callbacks.
        final boolean isTextOnly = attachUrl == null || attachUrl.isEmpty();
        final JsonObject postData = new JsonObject();
        // addProperty with a null String stores JsonNull, so the body carries an explicit
        // "created_by": null rather than leaving the key out; "group" below works the same way.
        postData.addProperty("created_by", (String) null);
        postData.addProperty("url", isTextOnly ? "" : attachUrl);
        postData.addProperty("text", text);
        // Only the first element pullLinks returns becomes preview_url; when the list is null or
        // empty the key is left out entirely.
        List<String> links = HyperLinkTextHelper.getInstance().pullLinks(text);
        if (links != null && !links.isEmpty()) {
            postData.addProperty("preview_url", links.get(0));
        }
        postData.addProperty("group", (String) null);
        postData.addProperty("posttype", securePrefsManager.getString("postType"));

        // The callback runs after this method has returned, so every outcome reaches the view only
        // through the four post callbacks.
        apiClient.getApi().postFeed(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), postData).enqueue(new Callback<postFeeds>() {
            @Override
            public void onResponse(Call<postFeeds> call, Response<postFeeds> response) {
                if (response.isSuccessful()) {
                    // isTextOnly is captured as a final local, so the reply uses the same callback
                    // pair that matched the request even if the caller posts again.
                    if (isTextOnly) {
                        newPostPreviewView.onPostTextFeedSuccess(response);
                    } else {
                        newPostPreviewView.onPostFeedSuccess(response);
                    }
                } else {
                    if (isTextOnly) {
                        // On a non-2xx reply only the HTTP reason phrase is passed on, and it can
                        // be empty, for example under HTTP/2; the error body is not read.
                        newPostPreviewView.onPostTextFeedFailure(response.message());
                    } else {
                        newPostPreviewView.onPostFeedFailure(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<postFeeds> call, Throwable t) {
                if (isTextOnly) {
                    newPostPreviewView.onPostTextFeedFailure(t.toString());
                } else {
                    newPostPreviewView.onPostFeedFailure(t.toString());
                }
            }
        });
    }

    /**
     * Saves new text for the user's own post (PUT feed/{feeds}/?version=v2).
     */
    public void editPost(FeedsItem feedsItem, String text, boolean isSharedPost) {
        if (feedsItem == null) {
            newPostPreviewView.onFeedManipulationFailure("No post to edit");
            return;
        }
        // The caller's item is changed before the request is sent, so it already holds the new
        // text if the save fails.
        feedsItem.setText(text);
        feedsItem.setShared(isSharedPost);

        // The post id from getFeeds() is turned into a String for the route, and the whole item,
        // including its unchanged fields, is sent as the body.
        apiClient.getApi().editFeed(securePrefsManager.getString("token"), feedsItem,
                securePrefsManager.getString("userId"), String.valueOf(feedsItem.getFeeds())).enqueue(new Callback<FeedsItem>() {
            @Override
            public void onResponse(Call<FeedsItem> call, Response<FeedsItem> response) {
                if (response.isSuccessful()) {
                    newPostPreviewView.onFeedManipulationSuccess(response);
                } else {
                    newPostPreviewView.onFeedManipulationFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<FeedsItem> call, Throwable t) {
                newPostPreviewView.onFeedManipulationFailure(t.toString());
            }
        });
    }

    /**
     * Saves new text for a re-share: the user's comment is the shared text, the original post's
     * text stays as it is.
     */
    public void editSharedPost(FeedsItem feedsItem, String text, boolean isSharedPost) {
        if (feedsItem == null) {
            newPostPreviewView.onSahredFeedManipulationFailure("No post to edit");
            return;
        }
        // Only sharedtext is replaced here, so the item's text field is sent back exactly as the
        // caller's FeedsItem held it.
        feedsItem.setSharedtext(text);
        feedsItem.setShared(isSharedPost);

        apiClient.getApi().editSharedFeed(securePrefsManager.getString("token"), feedsItem,
                securePrefsManager.getString("userId"), String.valueOf(feedsItem.getFeeds())).enqueue(new Callback<FeedsItem>() {
            @Override
            public void onResponse(Call<FeedsItem> call, Response<FeedsItem> response) {
                if (response.isSuccessful()) {
                    newPostPreviewView.onSharedFeedManipulationSuccess(response);
                } else {
                    newPostPreviewView.onSahredFeedManipulationFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<FeedsItem> call, Throwable t) {
                newPostPreviewView.onSahredFeedManipulationFailure(t.toString());
            }
        });
    }

    /**
     * Matching ignores case and checks only the suffix; any name that ends with none of these
     * extensions counts as an image.
     */
    private static boolean isVideo(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".3gpp")
                || lower.endsWith(".mpeg") || lower.endsWith(".mkv") || lower.endsWith(".webm")
                || lower.endsWith(".mov");
    }
}
