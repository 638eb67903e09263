/*
 * Posts a feedback form to the backend and uploads an attached file to S3 using upload parameters
 * the server issued. postFeedBack builds a JSON body from the form fields, adds name and url only
 * when they have content, and sends it with the stored token alone. uploadMediaToS3 wraps each
 * field of an S3MediaParamsResponse as a text part next to the file part. It posts them through a
 * separate Retrofit instance whose converter parses the XML reply. Both methods report to a
 * FeedBackView asynchronously.
 */
package go.socialchains.app.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;
import go.socialchains.app.services.Api;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.homeScreen.newUI.ui.feedback.FeedBackView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class FeedbackPresenter {

    private ApiClient apiClient;
    private FeedBackView feedBackView;
    SecurePrefsManager securePrefsManager;


    public FeedbackPresenter(Context context, FeedBackView feedBackView) {
        this.feedBackView = feedBackView;

        if (apiClient == null) {
            apiClient = new ApiClient();
        }
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
    }

    public void postFeedBack(String name, String phone, String email, String Topic, String message, String URL) {
        JsonObject jsonObject = new JsonObject();
        // name is left out when it is null or only whitespace, so "  " is skipped. url is left out
        // when it is null or empty. Phone, email, topic and message are always added, and Gson
        // stores a null value as JSON null.
        if (name != null && !name.trim().isEmpty()) {
            jsonObject.addProperty("name", name);
        }
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("topic", Topic);
        jsonObject.addProperty("message", message);
        if (URL != null && URL.length() > 0) {
            jsonObject.addProperty("url", URL);
        }


        // Only the token is sent with this request; no user id is passed.
        apiClient.getApi().postFeedBack(securePrefsManager.getString("token"), jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    // The success text comes from the body's "data" field, read as a string. A
                    // body without "data" gives no callback.
                    if (response.body() != null && response.body().getAsJsonObject().has("data")) {
                        String msg = response.body().getAsJsonObject().get("data").getAsString();
                        feedBackView.OnSuccess(msg);
                    }

                } else {
                    // Every non-2xx status ends up here, not just 400. A "data" field in the error
                    // JSON becomes the failure message, and error bodies without it give no
                    // callback.
                    JSONObject jObjError = null;
                    try {
                        jObjError = new JSONObject(response.errorBody().string());
                        Log.d("Devon", ">>>>>>>>>>>" + jObjError);

                        if (jObjError.has("data")) {
                            feedBackView.onFailure(jObjError.getString("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error reaches the view with the exception's toString text.
                        feedBackView.onFailure(e.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                feedBackView.onFailure(t.toString());
            }
        });
    }


    /**
     * uri is passed to java.io.File, so it must be a filesystem path, not a content URI string.
     */
    public void uploadMediaToS3(S3MediaParamsResponse response, String uri) {
        String AWSAccessKeyId = response.getAWSAccessKeyId();
        String key = response.getKey();
        String signature = response.getSignature();
        String acl = response.getAcl();
        String policy = response.getPolicy();
        String postAction = response.getPostAction();


        RequestBody AccessKeyBody = RequestBody.create(MediaType.parse("multipart/form-data"), AWSAccessKeyId);
        RequestBody Acl = RequestBody.create(MediaType.parse("multipart/form-data"), acl);
        RequestBody Key = RequestBody.create(MediaType.parse("multipart/form-data"), key);
        RequestBody Signature = RequestBody.create(MediaType.parse("multipart/form-data"), signature);
        RequestBody Policy = RequestBody.create(MediaType.parse("multipart/form-data"), policy);
        RequestBody staus_201 = RequestBody.create(MediaType.parse("multipart/form-data"), "201");
        RequestBody content_type = RequestBody.create(MediaType.parse("multipart/form-data"), "image/*");


        File file = new File(uri);

        // A random UUID is put in front of the file's own name, as in "<uuid>_photo.jpg", so
        // repeated uploads of the same file send different names.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file",
                UUID.randomUUID() + "_" + file.getName(),
                RequestBody.create(MediaType.parse("images/*"), file));
        // A new Retrofit instance is built for each upload, using the Simple XML converter in
        // non-strict mode. The XML reply maps onto uploadMediaToS3Response, and unknown elements
        // are ignored.
        final Retrofit retrofit = new Retrofit.Builder().baseUrl("https://uploads.example/")
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy()))).build();

        Api service = retrofit.create(Api.class);
        service.uploadMediaToS3(postAction, Key, AccessKeyBody, Acl, staus_201, Policy, Signature, content_type, filePart).enqueue(new Callback<uploadMediaToS3Response>() {
            @Override
            public void onResponse(Call<uploadMediaToS3Response> call, Response<uploadMediaToS3Response> response) {
                if (response.isSuccessful()) {
                    // The whole Response is handed to the view, so it can read the status, headers
                    // or parsed body.
                    feedBackView.onFileUploadSuccess(response);
                } else {
                    // Any non-2xx status gives a fixed message, and the error body is not read.
                    feedBackView.onFileUploadError("Fail to upload file");
                }
            }

            @Override
            public void onFailure(Call<uploadMediaToS3Response> call, Throwable t) {
                feedBackView.onFileUploadError(t.toString());
            }
        });
    }
}
