/*
 * Drives an identity check in three asynchronous steps. It fetches upload parameters for a KYC
 * image, uploads the image file as a multipart form, and then asks the backend to verify using
 * stored image keys. getS3ImageParamsForKyc returns the parameter response and the image path to
 * the view; uploadMediaToS3 takes the access id, URL, ACL, key, signature, policy and local path
 * as separate strings. kycVerification builds its request from keys already held in preferences,
 * so those must be stored before it runs, and its response updates the KYC_DONE and
 * MANUAL_VERIFICATION flags. Each step writes the network state and a message to a file log
 * through printLog.
 */
package go.socialchains.app.presenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.notbytes.barcode_reader.LogUtil;

import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;
import go.socialchains.app.services.Api;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.facialRecognitionScreen.facialRecognitionView;

import java.io.File;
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

public class facialRecognitionPresenter {

    private static final String TAG = "facialRecognitionPresen";
    private ApiClient apiClient;
    private facialRecognitionView facialRecognitionView;
    /**
     * Needed by the file logger and by the connectivity lookup in getNetworkDetails.
     */
    Context context;
    SecurePrefsManager securePrefsManager;



    public facialRecognitionPresenter(Context context, facialRecognitionView facialRecognitionView) {
        this.context = context;
        this.facialRecognitionView = facialRecognitionView;
        if (apiClient == null)
            apiClient = new ApiClient();

        // Logging happens before securePrefsManager is set; printLog needs only context, which is
        // already assigned above.
        printLog("Created", TAG);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);


    }


    /**
     * Api to get parameters for uploading image to s3
     */
    public void getS3ImageParamsForKyc(String imageUri) {
        printLog("requesting kyc params : ", TAG);
        apiClient.getApi().getS3ImageParamsForKyc(securePrefsManager.getString("token")).enqueue(new Callback<S3MediaParamsResponse>() {
            @Override
            public void onResponse(Call<S3MediaParamsResponse> call, Response<S3MediaParamsResponse> response) {
                // On a 2xx the body may still be null. imageUri is passed through unchanged so the
                // callback can pair the parameters with the local file.
                if (response.isSuccessful()) {
                    printLog("requesting kyc params : SUCCESS", TAG);
                    facialRecognitionView.ons3FeedImageParamsSuccess(response.body(), imageUri);
                } else {
                    printLog("requesting kyc params : FAIL", TAG);
                    // Error statuses report the generic somethingWentWrong text, while transport
                    // failures below report the throwable's toString.
                    facialRecognitionView.ons3FeedImageParamsFailure(somethingWentWrong);
                }
            }

            @Override
            public void onFailure(Call<S3MediaParamsResponse> call, Throwable t) {
                facialRecognitionView.ons3FeedImageParamsFailure(t.toString());
                printLog(t.getLocalizedMessage(), TAG);
            }
        });
    }


    /**
     * Each signing field becomes a plain form part, and the image is sent as the "file" part. url
     * goes to Api.uploadMediaToS3 along with the parts. uri must be a filesystem path, because it
     * is opened with new File.
     */
    public void uploadMediaToS3(String accessId, String url, String acl, String key, String signature, String policy, final String uri) {
        printLog("Initating file upload ", TAG);
        RequestBody fileAccessKey = RequestBody.create(MultipartBody.FORM, accessId);
        RequestBody fileAcl = RequestBody.create(MultipartBody.FORM, acl);
        RequestBody fileKey = RequestBody.create(MultipartBody.FORM, key);
        RequestBody fileSignature = RequestBody.create(MultipartBody.FORM, signature);
        RequestBody filePolicy = RequestBody.create(MultipartBody.FORM, policy);
        // These are fixed values for the success-status and content-type parts; the part names
        // themselves are set on the Api method.
        RequestBody fileSuccessActionStatus = RequestBody.create(MultipartBody.FORM, "201");
        RequestBody fileContentType = RequestBody.create(MultipartBody.FORM, "image/*");

        File file = new File(uri);
        // A random UUID prefix keeps repeated uploads of the same name distinct, e.g. photo.jpg is
        // sent as <uuid>_photo.jpg.
        MultipartBody.Part mediaFile = MultipartBody.Part.createFormData("file", UUID.randomUUID() + "_" + file.getName(),
                RequestBody.create(MediaType.parse("images/*"), file));

        // A separate client with 60-second connect, write and read timeouts is built on every
        // call, apart from the one inside ApiClient.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // The upload reply is parsed as XML through SimpleXML in non-strict mode, so elements not
        // mapped in uploadMediaToS3Response are ignored instead of failing the parse.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://app.example/")
                .client(okHttpClient)
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                .build();

        Api api = retrofit.create(Api.class);
        printLog("uploading file ==> " + uri, TAG);

        api.uploadMediaToS3(url, fileKey, fileAccessKey, fileAcl, fileSuccessActionStatus, filePolicy, fileSignature, fileContentType, mediaFile).enqueue(new Callback<uploadMediaToS3Response>() {
            @Override
            public void onResponse(Call<uploadMediaToS3Response> call, Response<uploadMediaToS3Response> response) {
                if (response.isSuccessful()) {
                    printLog("uploading SUCCESS ==> " + uri, TAG);
                    facialRecognitionView.uploadMediaToS3Success(response);
                } else {
                    // Error statuses get a fixed message; the response body is not read.
                    facialRecognitionView.uploadMediaToS3Failure("Fail to upload file");
                    printLog("uploading ERROR ==> " + uri, TAG);

                }
            }

            @Override
            public void onFailure(Call<uploadMediaToS3Response> call, Throwable t) {
                facialRecognitionView.uploadMediaToS3Failure(t.getLocalizedMessage());
                printLog(t.getLocalizedMessage(), TAG);

            }
        });
    }

    /**
     * These JSON property names are shared by the request built in kycVerification and the
     * response it parses. somethingWentWrong is the user-facing text for error statuses and parse
     * exceptions.
     */
    static String sourceKey = "source_key";
    static String source_key_back_side = "source_key_back_side";
    static String targetKey = "target_key";
    static String query = "query";
    static String selfie = "selfie";
    static String picture = "picture";
    static String isVerified = "is_verified";
    static String message = "message";
    static String exception = "exception";
    static String somethingWentWrong = "Something went Wrong, Please try after sometime.";

    /**
     * Picks one of three request shapes from isTempProfileUpdated. "ProfilePicUpdate" calls
     * profileUpdate with query "profile". "photoId" calls kycVerification with the front and back
     * source keys. Any other value is treated as a selfie check. A null argument throws at the
     * first equals call.
     */
    public void kycVerification(String isTempProfileUpdated, final boolean PIC_FROM_GALLERY) {
        JsonObject jsonObject = new JsonObject();
        Call<JsonElement> apiCall = null;
        if (isTempProfileUpdated.equals("ProfilePicUpdate")) {
            printLog("KYC profile pic update api started ==> ", TAG);
            // The source key is sent empty, so a profile update carries only the target image key.
            jsonObject.addProperty(sourceKey, "");

            // A non-blank temporary target key takes priority over the saved one; e.g. a
            // targetKey_TEMP of "  " trims to length 0, so targetKey is used.
            if (securePrefsManager.getString("targetKey_TEMP").trim().length() > 0) {
                jsonObject.addProperty(targetKey, securePrefsManager.getString("targetKey_TEMP"));
            } else {
                jsonObject.addProperty(targetKey, securePrefsManager.getString("targetKey"));
            }
            jsonObject.addProperty(query, "profile");
            apiCall = apiClient.getApi().profileUpdate(securePrefsManager.getString("token"), jsonObject);
        } else {
            if (isTempProfileUpdated.equals("photoId")) {
                printLog("KYC PHOTO ID api started ==> ", TAG);

                if (securePrefsManager.getString("sourceKey_TEMP").trim().length() > 0) {
                    jsonObject.addProperty(sourceKey, securePrefsManager.getString("sourceKey_TEMP"));
                } else {
                    jsonObject.addProperty(sourceKey, securePrefsManager.getString("sourceKey"));
                }
                // The back-side key has no temporary variant, and the target key is read from
                // PreferenceManager rather than from secure preferences.
                jsonObject.addProperty(source_key_back_side, securePrefsManager.getString("sourceKeyBackSide"));
                jsonObject.addProperty(targetKey, PreferenceManager.getString("targetKey"));
                apiCall = apiClient.getApi().kycVerification(securePrefsManager.getString("token"), jsonObject);
            } else {
                // selfie verification
                printLog("KYC SELFIE api started ==> ", TAG);

                jsonObject.addProperty(sourceKey, "");
                // Falls back to PreferenceManager's targetKey when the secure value is null or
                // empty; a whitespace-only value counts as present here, unlike the trim checks
                // above.
                if (securePrefsManager.getString("targetKey") != null && !securePrefsManager.getString("targetKey").isEmpty()) {
                    jsonObject.addProperty(targetKey, securePrefsManager.getString("targetKey"));
                } else {
                    jsonObject.addProperty(targetKey, PreferenceManager.getString("targetKey"));

                }
                jsonObject.addProperty(query, selfie);

                // The picture property is added only when true; for other photos it is left out
                // rather than sent as false.
                if (PIC_FROM_GALLERY) {
                    jsonObject.addProperty(picture, true);
                }

                apiCall = apiClient.getApi().kycVerification(securePrefsManager.getString("token"), jsonObject);
            }
        }

        apiCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                // Every Gson access below can throw, for a null body, a non-object body or a
                // non-boolean flag, and the catch turns all of these into the generic failure with
                // -1 attempts.
                try {
                    if (response.isSuccessful()) {
                        printLog("KYC API RESPONSE  ==> " + response.body().getAsJsonObject().toString(), TAG);


                        // The flags are saved before success or failure is decided, so they are
                        // stored even when the body also carries an exception.
                        if (response.body().getAsJsonObject().has(isVerified)) {
                            securePrefsManager.saveBoolean("KYC_DONE", response.body().getAsJsonObject().get(isVerified).getAsBoolean());
                        }
                        if (response.body().getAsJsonObject().has("manual_verify")) {
                            securePrefsManager.saveBoolean("MANUAL_VERIFICATION", response.body().getAsJsonObject().get("manual_verify").getAsBoolean());
                        }


                        if (response.body().getAsJsonObject().has(exception)) {
                            printLog("KYC EXEPTION  ==> " + response.body().getAsJsonObject().get(exception).getAsString(), TAG);

                            // -1 means the server sent no attempts count; e.g.
                            // {"exception":"x","attempts":2} reports 2 to the view.
                            int remainingAttemptes = -1;
                            if (response.body().getAsJsonObject().has("attempts")) {
                                remainingAttemptes = response.body().getAsJsonObject().get("attempts").getAsInt();
                            }

                            facialRecognitionView.onFailureVerification(response.body().getAsJsonObject().get(exception).getAsString(), remainingAttemptes);
                        } else {

                            // Success needs is_verified or selfie to be true; e.g. {"selfie":true}
                            // with no message yields the default success text.
                            if ((response.body().getAsJsonObject().has(isVerified) && response.body().getAsJsonObject().get(isVerified).getAsBoolean()) || (response.body().getAsJsonObject().has(selfie) && response.body().getAsJsonObject().get(selfie).getAsBoolean())) {
                                // success
                                printLog("KYC SUCCESSFULLY COMPLETED  ==> ", TAG);
                                if (response.body().getAsJsonObject().has(message)) {
                                    printLog("KYC SUCCESSFULLY COMPLETED  ==> " + response.body().getAsJsonObject().get(message), TAG);

                                    facialRecognitionView.onSuccessVerification(response.body().getAsJsonObject().get(message).getAsString());
                                } else {
                                    facialRecognitionView.onSuccessVerification("You have been verified successfully");
                                }
                            } else {
                                // With no exception and neither flag true, the result still goes
                                // to onSuccessVerification, with an empty message.
                                printLog("KYC SUCCESSFULLY COMPLETED  FINAL ELSE CASE==> ", TAG);
                                facialRecognitionView.onSuccessVerification("");
                            }
                        }
                    } else {
                        // Both branches send the same message with -1 attempts; only the log text
                        // differs.
                        if (response.code() == 404) {
                            printLog("KYC api  ==> 404", TAG);
                            facialRecognitionView.onFailureVerification(somethingWentWrong, -1);

                        } else {
                            printLog("KYC api  ==> API ERROR", TAG);
                            facialRecognitionView.onFailureVerification(somethingWentWrong, -1);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    printLog("KYC api  ==> API ERROR " + ex.getLocalizedMessage(), TAG);

                    facialRecognitionView.onFailureVerification(somethingWentWrong, -1);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                facialRecognitionView.onFailureVerification(t.toString(), -1);
                printLog(t.getLocalizedMessage(), TAG);

            }
        });

    }


    /**
     * Writes two entries per call, the network summary and then the message, each prefixed with
     * the tag. Logging exceptions are caught, so they do not reach the API callbacks that call
     * this.
     */
    public void printLog(String message, String tag) {

        try {
            LogUtil.getInstance().captureFileFailureLog(tag + " : " + getNetworkDetails(), context);
            LogUtil.getInstance().captureFileFailureLog(tag + " : " + message, context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Returns the active network's type name, plus downstream/upstream bandwidth only on API
     * levels 23 through 28. Kbps values are divided by 1024 with integer division, e.g. 10000 and
     * 2000 give 9/1. Any exception, including having no active network, yields "Network Error".
     */
    public String getNetworkDetails() {


        String log = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());

                int linkDownSpeed = capabilities.getLinkDownstreamBandwidthKbps() / 1024;
                int linkUpSpeed = capabilities.getLinkUpstreamBandwidthKbps() / 1024;

                log = "NetWork : " + activeNetwork.getTypeName() + "Speed : " + linkDownSpeed + "/" + linkUpSpeed;
            } else
                log = "NetWork : " + activeNetwork.getTypeName();

        } catch (Exception e) {
            e.printStackTrace();
            log = "Network Error";
        }
        return log;
    }


}
