/*
 * Drives photo-ID verification against the backend. One call fetches upload parameters for an ID
 * image, one posts the image as a multipart form built from the fields it is handed, and two calls
 * submit stored image keys for verification. Every call is asynchronous and reports only through
 * the verifyPhotoIdView callbacks, passing isFirstIDSession back where given so the view can tell
 * replies apart. Both verification replies store the is_verified and manual_verify values in
 * SecurePrefsManager as KYC_DONE and MANUAL_VERIFICATION. kycVerification reads its token and
 * source key from PrefManager, while doKycForBasicUser reads them from SecurePrefsManager.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;
import go.socialchains.app.services.Api;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.verifyPhotoIDScreen.verifyPhotoIdView;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class verifyPhotoIdPresenter {

    private verifyPhotoIdView verifyPhotoIdView;
    SecurePrefsManager securePrefsManager;
    /**
     * JSON property names shared by the request bodies and the verification replies; attempts and
     * exception are only read from replies, never sent.
     */
    String source_key="source_key";
    String target_key="target_key";
    String is_verified="is_verified";
    String attempts="attempts";
    String exception="exception";
    String manual_verify="manual_verify";
    /**
     * Generic text handed to the view whenever a reply carries no usable message of its own.
     */
    String unknowError="Something went Wrong, Please try after sometime.";
    private ApiClient apiClient;
    PrefManager prefManager;
    /**
     * Both preference stores come from the given context; apiClient is still null when this runs,
     * so every presenter builds its own ApiClient.
     */
    public verifyPhotoIdPresenter(Context context,verifyPhotoIdView verifyPhotoIdView){
        this.verifyPhotoIdView=verifyPhotoIdView;
        this.securePrefsManager=SecurePrefsManager.Companion.getInstance(context);
        prefManager=new PrefManager(context);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    /**
     * Sends the saved sourceKey with empty target and back-side keys. A 2xx reply whose body is
     * null or not a JSON object counts as a failure; otherwise the stored flags are updated before
     * the view is told, and an exception property turns an otherwise successful reply into a
     * failure that hands the whole reply object to the view.
     */
    public void kycVerification(){
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty(source_key,prefManager.getString("sourceKey"));
        jsonObject.addProperty(target_key,"");
        jsonObject.addProperty(source_key_back_side,"");

        apiClient.getApi().photoIdVerification(prefManager.getString("token"),jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if(response.isSuccessful()){
                    if(response.body()==null || !response.body().isJsonObject()){
                        verifyPhotoIdView.onFailureVerification(unknowError);
                        return;
                    }
                    if(response.body().getAsJsonObject().has(is_verified)) {
                        securePrefsManager.saveBoolean("KYC_DONE", response.body().getAsJsonObject().get(is_verified).getAsBoolean());
                    }
                    if(response.body().getAsJsonObject().has(manual_verify)){
                        securePrefsManager.saveBoolean("MANUAL_VERIFICATION",response.body().getAsJsonObject().get(manual_verify).getAsBoolean());
                    }

                    if(response.body().getAsJsonObject().has(exception)){
                        verifyPhotoIdView.onFailureVerification(response.body().getAsJsonObject());
                    }else {
                        verifyPhotoIdView.onSuccessVerification("");
                    }
                }else if(response.code()==404){
                    if(response.errorBody()!=null)
                        verifyPhotoIdView.onFailureVerification(unknowError);
                }else if(response.code()==500){
                    if(response.errorBody()!=null) {
                        // A server error also blanks the saved frontSideId before the failure is
                        // reported.
                        SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).saveString("frontSideId", "");
                        verifyPhotoIdView.onFailureVerification(unknowError);
                    }
                }else{
                    verifyPhotoIdView.onFailureVerification(unknowError);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                verifyPhotoIdView.onFailureVerification(unknowError);
            }
        });
    }
    /**
     * attachID and isFirstIDSession are passed through unchanged, so the view can match the
     * parameters to the capture that asked for them. A non-2xx reply reports a failure.
     */
    public  void getS3ImageParamsForKyc(String attachID,boolean isFirstIDSession){
        apiClient.getApi().getS3ImageParamsForKyc(prefManager.getString("token")).enqueue(new Callback<S3MediaParamsResponse>() {
            @Override
            public void onResponse(Call<S3MediaParamsResponse> call, Response<S3MediaParamsResponse> response) {
                if(response.isSuccessful()){
                    verifyPhotoIdView.ons3FeedImageParamsSuccess(response.body(),attachID,isFirstIDSession);
                } else {
                    verifyPhotoIdView.ons3FeedImageParamsFailure(unknowError, isFirstIDSession);
                }
            }

            @Override
            public void onFailure(Call<S3MediaParamsResponse> call, Throwable t) {
                // Transport failures such as no network forward the throwable's text instead of
                // the generic message.
                verifyPhotoIdView.ons3FeedImageParamsFailure(t.toString(),isFirstIDSession);

            }
        });
    }



    /**
     * Posts one local image as a multipart form built from the given storage upload fields, with
     * each text value sent as its own form part and the image under the part name file. The
     * outcome reaches the view together with isFirstIDSession so the view can tell the uploads
     * apart.
     */
    public void uploadMediaToS3(String awsAccessKeyId, String postUrl, String acl, String key,
                                String signature, String policy, String path, boolean isFirstIDSession) {
        RequestBody rbAwsAccessKeyId = RequestBody.create(MultipartBody.FORM, awsAccessKeyId);
        RequestBody rbAcl = RequestBody.create(MultipartBody.FORM, acl);
        RequestBody rbKey = RequestBody.create(MultipartBody.FORM, key);
        RequestBody rbSignature = RequestBody.create(MultipartBody.FORM, signature);
        RequestBody rbPolicy = RequestBody.create(MultipartBody.FORM, policy);
        // A success_action_status of 201 asks S3 to answer a successful POST with 201 and an XML
        // document instead of an empty 204, which the XML converter below parses into
        // uploadMediaToS3Response.
        RequestBody rbSuccessActionStatus = RequestBody.create(MultipartBody.FORM, "201");
        RequestBody rbContentType = RequestBody.create(MultipartBody.FORM, "image/*");
        File file = new File(path);
        MultipartBody.Part fileToUpload;
        // A random UUID prefix keeps the stored name unique, so two captures both named photo.jpg
        // become distinct uploads of the form uuid_photo.jpg.
        fileToUpload = MultipartBody.Part.createFormData("file", UUID.randomUUID() + "_" + file.getName(), RequestBody.create(MediaType.parse("images/*"), file));
        // A separate Retrofit is built per upload because the storage reply is XML, not the JSON
        // the shared apiClient returns; the non-strict converter ignores XML elements the response
        // class does not map.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://social.example/")
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                .build();
        Api service = retrofit.create(Api.class);
        service.uploadMediaToS3(postUrl, rbKey, rbAwsAccessKeyId, rbAcl, rbSuccessActionStatus, rbPolicy,
                rbSignature, rbContentType, fileToUpload).enqueue(new Callback<uploadMediaToS3Response>() {
            @Override
            public void onResponse(Call<uploadMediaToS3Response> call, Response<uploadMediaToS3Response> response) {
                if (response.isSuccessful()) {
                    verifyPhotoIdView.uploadMediaToS3Success(response,isFirstIDSession);
                } else {
                    verifyPhotoIdView.uploadMediaToS3Failure(unknowError, isFirstIDSession);
                }
            }
            @Override
            public void onFailure(Call<uploadMediaToS3Response> call, Throwable t) {
            verifyPhotoIdView.uploadMediaToS3Failure(t.toString(),isFirstIDSession);
            }
        });
    }


    /**
     * Request property for the back-side image key; as an instance field it is already set when
     * kycVerification uses it.
     */
    String source_key_back_side="source_key_back_side";


    /**
     * Submits verification for a basic user. The front key is sourceKey_TEMP when that value is
     * non-blank after trimming, otherwise sourceKey. A null backSideKey leaves
     * source_key_back_side out of the body entirely, and target_key is always sent empty.
     */
    public void doKycForBasicUser(String backSideKey){
        JsonObject jsonObject=new JsonObject();
        if(SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).getString("sourceKey_TEMP").trim().length()>0) {
            jsonObject.addProperty(source_key, SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).getString("sourceKey_TEMP"));
        }else {
            jsonObject.addProperty(source_key, SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).getString("sourceKey"));
        }
        if(backSideKey!=null){
            jsonObject.addProperty(source_key_back_side,backSideKey);
        }
        jsonObject.addProperty(target_key,"");


            apiClient.getApi().kycVerification(SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).getString("token"), jsonObject).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    // Every reply-reading step sits inside this try, so a null body or a body that
                    // is not a JSON object throws and is reported as the generic error with
                    // attempts -1.
                    try {
                        if (response.isSuccessful()) {
                            if (response.body().getAsJsonObject().has(is_verified)) {
                                SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).saveBoolean("KYC_DONE", response.body().getAsJsonObject().get(is_verified).getAsBoolean());
                            }
                            if (response.body().getAsJsonObject().has(manual_verify)) {
                                SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).saveBoolean("MANUAL_VERIFICATION", response.body().getAsJsonObject().get(manual_verify).getAsBoolean());
                            }
                            if (response.body().getAsJsonObject().has(exception)) {
                                // -1 stands for an unknown attempt count, both here when the reply
                                // has no attempts property and in every other error path below; a
                                // reply with exception and attempts 2 calls basicUserKycError with
                                // that text and 2.
                                int attemptsVal=-1;
                                if(response.body().getAsJsonObject().has(attempts)){
                                    attemptsVal=response.body().getAsJsonObject().get(attempts).getAsInt();
                                }
                                verifyPhotoIdView.basicUserKycError(response.body().getAsJsonObject().get(exception).getAsString(), attemptsVal);
                            } else if ((response.body().getAsJsonObject().has(is_verified) && response.body().getAsJsonObject().get(is_verified).getAsBoolean()) ||
                                    (response.body().getAsJsonObject().has("selfie") && response.body().getAsJsonObject().get("selfie").getAsBoolean()))

                            {
                                verifyPhotoIdView.basicUserKycCompleted();
                            } else {
                                verifyPhotoIdView.basicUserKycCompleted();
                            }
                        } else if (response.code() == 404) {
                            verifyPhotoIdView.basicUserKycError(unknowError, -1);
                        } else {
                            verifyPhotoIdView.basicUserKycError(unknowError, -1);
                        }
                    }catch (Exception e){
                        verifyPhotoIdView.basicUserKycError(unknowError, -1);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    // Transport failures pass the throwable's text along with -1.
                    verifyPhotoIdView.basicUserKycError(t.toString(), -1);
                }
            });

    }
}
