/*
 * Sends a user's basic registration details, uploads an image file to object storage through a
 * multipart form, and submits an image url for KYC or selfie verification. saveDetails runs on
 * RxJava and reports through the shared _API_LISTNER LiveData. Its subscription is held in
 * compositeDisposable, which onCleared disposes. The other three methods use Retrofit enqueue
 * callbacks and return a new LiveData for each call. Each method posts an in-progress value before
 * its request and a success or error value after it. The auth token and user id come from
 * PrefManager or SecurePrefsManager, and verification responses write flags back into
 * SecurePrefsManager.
 */
package go.socialchains.app.views.basicUserFlow

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import go.socialchains.app.SocialChainApp
import go.socialchains.app.manager.PrefManager
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response
import go.socialchains.app.services.Api
import go.socialchains.app.services.ApiClient
import go.socialchains.app.services.NetworkResponse
import go.socialchains.app.views.barcodescanner.BasicRegistrationApiPayLoad

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject
import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

/**
 * Apart from the listener, the disposable set and the lateinit managers, the class keeps no state
 * between calls, so observers of the upload and verification methods must observe the LiveData
 * each call returns.
 */
class BasicRegistrationViewModel : ViewModel() {

  /**
   * Its api serves saveDetails, kycVerification and selfiePicUpload; uploadMediaToS3 builds its
   * own Retrofit instance instead.
   */
  var apiClient = ApiClient()
  /**
   * Only saveDetails adds to this set, so disposing it in onCleared cancels profile saves but not
   * the enqueued calls of the other methods, whose callbacks can still post after the ViewModel is
   * cleared.
   */
  val compositeDisposable: CompositeDisposable = CompositeDisposable()


  /**
   * The Triple reads as (in progress, succeeded, message): saveDetails posts (true, false, empty
   * text) on start, (false, true, user) on success and (false, false, error text) on failure.
   */
  val _API_LISTNER = MutableLiveData<Triple<Boolean, Boolean, String>>()

  /**
   * Both managers are assigned inside the request methods before they are used; reading one before
   * any such call throws UninitializedPropertyAccessException.
   */
  lateinit  var prefManager: PrefManager
  lateinit  var securePrefsManager: SecurePrefsManager

  /**
   * These are JSON key names for building the KYC request and reading its response. selfie is both
   * the query value sent and a response key, so changing one var changes the request and the
   * parsing together.
   */
  var sourceKey = "source_key"
  var targetKey = "target_key"
  var query = "query"
  var picture = "picture"
  var selfie = "selfie"
  var isVerified = "is_verified"
  var exception = "exception"
  var message = "message"
  var somethingWentWrong = "Something went Wrong, Please try after sometime."


    /**
     * Sends the payload with the stored token and user id. A successful body without a "user" key
     * posts nothing further, so observers keep seeing the in-progress triple.
     */
    fun saveDetails(
        payload: BasicRegistrationApiPayLoad
    ) {
        try {
            prefManager = PrefManager(SocialChainApp.getContext())

            // postValue can be called from any thread; the value reaches observers on the main
            // thread later.
            _API_LISTNER.postValue(Triple(true, false, ""))
            // The request runs on the io scheduler and both consumers run on the main thread.
            compositeDisposable.add(
                apiClient.api.updateBasicProfile(
                    prefManager.getString("token"),
                    prefManager.getString("userId"), payload
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(

                        Consumer { jsonObject ->
                            if (jsonObject.has("user")) {
                                _API_LISTNER.postValue(Triple(false, true, jsonObject["user"].asString))
                            }
                        },
                        Consumer { throwable ->
                            try {
                                // A failure that is not an HttpException, such as a timeout, fails
                                // this cast and ends in the catch below with the generic message.
                                // Only status 400 has its body parsed.
                                if ((throwable as HttpException).code() == 400) {

                                    // A missing error body makes !! throw, which the catch below
                                    // turns into the generic message.
                                    val result = throwable.response()?.errorBody()!!.string()
                                    Log.d("Test1234", " " + throwable.message + " " + result)

                                    // Example: a 400 body {"email": "taken"} posts (false, false,
                                    // "taken"); a 400 body without an email key posts the generic
                                    // message.
                                    var jsonObject = JSONObject(result)
                                    if (jsonObject.has("email")) {
                                        _API_LISTNER.postValue(

                                            Triple(false, false, jsonObject.getString("email"))
                                        )
                                    } else {
                                        _API_LISTNER.postValue(

                                            Triple(false, false, "Fail to update details please try again")
                                        )
                                    }

                                } else {
                                    _API_LISTNER.postValue(
                                        Triple(false, false, "Fail to update details please try again")
                                    )
                                }
                            } catch (e: Exception) {
                                _API_LISTNER.postValue(
                                    Triple(false, false, "Fail to update details please try again")

                                )
                            }
                        }
                    )
            )
        } catch (throwable: Exception) {
            // This outer catch covers only failures while building and subscribing; errors from
            // the request itself reach the second Consumer.
            throwable.printStackTrace()
            _API_LISTNER.postValue(
                Triple(false, false, "Fail to update details please try again")
            )


        }

    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any profile save still in flight, so its consumers no longer post to
        // _API_LISTNER.
        compositeDisposable.dispose()
    }






    /**
     * Uploads the file at uri as a multipart POST form using the signed fields supplied by the
     * caller. The LiveData it returns ends with SUCCESS and the parsed location, or ERROR and a
     * fixed message.
     */
    fun uploadMediaToS3(
        awsAccessKeyId: String?,

        postAction: String?,
        acl: String?,
        key: String?,
        signature: String?,
        policy: String?,
        uri: String
    ): LiveData<Pair<NetworkResponse.STATUS, String?>> {
        // A fresh LiveData per call keeps concurrent uploads from overwriting each other's status.
        var apiStatus = MutableLiveData<Pair<NetworkResponse.STATUS, String?>>()

        apiStatus.postValue(Pair(NetworkResponse.STATUS.INPROGRESS, "Upoading..."))


        // A null argument makes !! throw here, synchronously to the caller, after INPROGRESS has
        // already been posted, so no ERROR value follows.
        var awsAccessKeyId1 = awsAccessKeyId!!.toRequestBody(MultipartBody.FORM)
        var acl1 = acl!!.toRequestBody(MultipartBody.FORM)
        var key1 = key!!.toRequestBody(MultipartBody.FORM)
        var signature1 = signature!!.toRequestBody(MultipartBody.FORM)
        var policy1 = policy!!.toRequestBody(MultipartBody.FORM)
        // In S3-style POST uploads, status 201 makes the service answer with an XML document,
        // which is why the converter below is XML.
        var successactionstatus1 = "201".toRequestBody(MultipartBody.FORM)
        var contenttype = "image/*".toRequestBody(MultipartBody.FORM)


        // uri is used as a plain file system path, not parsed as a content URI.
        var file = File(uri)
        // The uploaded name gets a random prefix: /sdcard/photo.jpg is sent as "<random
        // uuid>_photo.jpg", so repeated uploads of the same file do not share a name.
        val filePart = MultipartBody.Part.createFormData(
            "file",
            UUID.randomUUID().toString() + "_" + file.name,
            file.asRequestBody("images/*".toMediaTypeOrNull())
        )


        // A dedicated client per call allows up to 60 seconds each for connecting, writing and
        // reading, which suits large uploads.
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS) // write timeout
            .readTimeout(60, TimeUnit.SECONDS) // read timeout
            .build()


        // createNonStrict makes the converter ignore XML elements that uploadMediaToS3Response
        // does not map.
        val api =
            Retrofit.Builder()
                .baseUrl("https://media.example/")
                .client(client)
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(Persister(AnnotationStrategy())))
                .build()
                .create(Api::class.java)

        // Arguments are passed positionally, so their order must match the Api declaration, with
        // postAction first.
        api.uploadMediaToS3(
            postAction, key1, awsAccessKeyId1, acl1, successactionstatus1, policy1, signature1,
            contenttype, filePart
        )
            .enqueue(object : Callback<uploadMediaToS3Response> {
                override fun onResponse(
                    call: Call<uploadMediaToS3Response>,
                    response: Response<uploadMediaToS3Response>
                ) {
                    // Any 2xx response counts as success, and the location parsed from the XML
                    // body is posted.
                    if (response.isSuccessful) {
                        apiStatus.postValue(
                            Pair(
                                NetworkResponse.STATUS.SUCCESS,
                                response.body()?.location!!
                            )
                        )
                    } else {
                        // A non-2xx status gives a fixed message; the server's error body is not
                        // read.
                        apiStatus.postValue(
                            Pair(
                                NetworkResponse.STATUS.ERROR,
                                "Fail to upload file"
                            )
                        )

                    }

                }

                override fun onFailure(call: Call<uploadMediaToS3Response>, t: Throwable) {
                    // Network or conversion failures give the same fixed message as an HTTP error.
                    apiStatus.postValue(Pair(NetworkResponse.STATUS.ERROR, "Fail to upload file"))

                }
            })

        return apiStatus
    }


    /**
     * Submits an image url for verification using the PrefManager token. The result is ERROR or
     * SUCCESS with the text described at the decision chain below.
     */
    fun kycVerification(
        url: String,
        picFromGallery: Boolean
    ): LiveData<Pair<NetworkResponse.STATUS, String?>> {
        val apiStatus = MutableLiveData<Pair<NetworkResponse.STATUS, String?>>()

        apiStatus.postValue(Pair(NetworkResponse.STATUS.INPROGRESS, "Upoading..."))

        // Example: kycVerification("u", true) sends target_key "u", query "selfie" and picture
        // true; picture is left out when picFromGallery is false.
        var jsonObject = JsonObject()
        jsonObject.addProperty(sourceKey, "")
        jsonObject.addProperty(targetKey, url)
        jsonObject.addProperty(query, selfie)

        if (picFromGallery) {
            jsonObject.addProperty(picture, true)
        }

        // The token is read from PrefManager, while the flags from the response are written to
        // SecurePrefsManager.
        prefManager = PrefManager(SocialChainApp.getContext())
        securePrefsManager = SocialChainApp.securePrefsManager

        val api = apiClient.api


        api.kycVerification(prefManager.getString("token"), jsonObject)
            .enqueue(object : Callback<JsonElement> {
                override fun onResponse(
                    call: Call<JsonElement>,
                    response: Response<JsonElement>
                ) {
                    try {
                        if (response!!.isSuccessful) {
                            // Both flags are stored before the outcome is decided, so a body that
                            // later posts ERROR can still update KYC_DONE or MANUAL_VERIFICATION.
                            // A non-boolean value throws and ends in the catch.
                            if (response.body()!!.asJsonObject.has(isVerified))
                                securePrefsManager.saveBoolean(
                                    "KYC_DONE", response.body()!!.asJsonObject.get(
                                        isVerified
                                    ).asBoolean
                                )
                            if (response.body()!!.asJsonObject.has("manual_verify"))
                                securePrefsManager.saveBoolean(
                                    "MANUAL_VERIFICATION",
                                    response.body()!!.asJsonObject.get("manual_verify").asBoolean
                                )


                            // The order of these checks decides the outcome. A present "exception"
                            // key always wins as ERROR. Next, a body where is_verified or selfie is
                            // true gives SUCCESS, even if it has a message. For example,
                            // {"is_verified": false, "message": "x"} posts ERROR "x", while
                            // {"is_verified": true, "message": "x"} posts SUCCESS "Updated".
                            if (response.body()!!.asJsonObject.has(exception)) {
                                apiStatus?.postValue(
                                    Pair(
                                        NetworkResponse.STATUS.ERROR,
                                        response.body()!!.asJsonObject.get(exception).asString
                                    )
                                )
                            } else if ((response.body()!!.asJsonObject.has(isVerified) && response.body()!!.asJsonObject.get(
                                    isVerified
                                ).asBoolean) || (response.body()!!.asJsonObject.has(selfie) && response.body()!!.asJsonObject.get(
                                    selfie
                                ).asBoolean)
                            ) {
                                // Verified or selfie flag set: report success without checking the message
                                apiStatus?.postValue(Pair(NetworkResponse.STATUS.SUCCESS, "Updated"))

                            } else if (response.body()!!.asJsonObject.has(message)) {
                                apiStatus?.postValue(
                                    Pair(
                                        NetworkResponse.STATUS.ERROR,
                                        response.body()!!.asJsonObject.get(message).asString
                                    )
                                )

                            } else {
                                apiStatus?.postValue(Pair(NetworkResponse.STATUS.SUCCESS, "Updated"))

                            }


                        } else {
                            // Any non-2xx status posts the fixed fallback text without reading the
                            // error body.
                            apiStatus?.postValue(
                                Pair(
                                    NetworkResponse.STATUS.ERROR,
                                    somethingWentWrong
                                )
                            )

                        }
                    } catch (e: Exception) {
                        // This catches a null body, a body that is not a JSON object, and flag or
                        // message values of the wrong type.
                        e.printStackTrace()
                        apiStatus?.postValue(Pair(NetworkResponse.STATUS.ERROR, somethingWentWrong))

                    }
                }

                override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                    // t.toString() includes the exception class name as well as its message, and
                    // that text is shown to observers.
                    apiStatus?.postValue(Pair(NetworkResponse.STATUS.ERROR, t.toString()))
                }
            })



        return apiStatus
    }


    /**
     * Sends the selfie url as {"url": url}. Unlike kycVerification, it reads the token from
     * SecurePrefsManager, so that key must be stored there.
     */
    fun selfiePicUpload(
        url: String
    ): LiveData<Pair<NetworkResponse.STATUS, String?>> {
        val apiStatus = MutableLiveData<Pair<NetworkResponse.STATUS, String?>>()

        apiStatus.postValue(Pair(NetworkResponse.STATUS.INPROGRESS, "Uploading..."))


        var jsonObject = JsonObject()
        jsonObject.addProperty("url", url)

        securePrefsManager = SocialChainApp.securePrefsManager
        val api = apiClient.api


        api.selfiePicUpload(securePrefsManager.getString("token"), jsonObject)
            .enqueue(object : Callback<JsonElement> {
                override fun onResponse(
                    call: Call<JsonElement>,
                    response: Response<JsonElement>
                ) {
                    try {
                        if (response!!.isSuccessful) {
                            // The flags are written the same way as in kycVerification, before the
                            // outcome is decided.
                            if (response.body()!!.asJsonObject.has(isVerified))
                                securePrefsManager.saveBoolean(
                                    "KYC_DONE", response.body()!!.asJsonObject.get(
                                        isVerified
                                    ).asBoolean
                                )
                            if (response.body()!!.asJsonObject.has("manual_verify"))
                                securePrefsManager.saveBoolean(
                                    "MANUAL_VERIFICATION",
                                    response.body()!!.asJsonObject.get("manual_verify").asBoolean
                                )


                            // This chain has the same precedence as the one in kycVerification but
                            // is a separate copy, so a change to one does not reach the other.
                            if (response.body()!!.asJsonObject.has(exception)) {
                                apiStatus?.postValue(
                                    Pair(
                                        NetworkResponse.STATUS.ERROR,
                                        response.body()!!.asJsonObject.get(exception).asString
                                    )
                                )
                            } else if ((response.body()!!.asJsonObject.has(isVerified) && response.body()!!.asJsonObject.get(
                                    isVerified
                                ).asBoolean) || (response.body()!!.asJsonObject.has(selfie) && response.body()!!.asJsonObject.get(
                                    selfie
                                ).asBoolean)
                            ) {
                                // Verified or selfie flag set: report success without checking the message
                                apiStatus?.postValue(Pair(NetworkResponse.STATUS.SUCCESS, "Updated"))

                            } else if (response.body()!!.asJsonObject.has(message)) {
                                apiStatus?.postValue(
                                    Pair(
                                        NetworkResponse.STATUS.ERROR,
                                        response.body()!!.asJsonObject.get(message).asString
                                    )
                                )

                            } else {
                                apiStatus?.postValue(Pair(NetworkResponse.STATUS.SUCCESS, "Updated"))

                            }


                        } else {
                            // A non-2xx status gives the fixed fallback text.
                            apiStatus?.postValue(
                                Pair(
                                    NetworkResponse.STATUS.ERROR,
                                    somethingWentWrong
                                )
                            )

                        }
                    } catch (e: Exception) {
                        // This catches a null or non-object body and values of the wrong type.
                        e.printStackTrace()
                        apiStatus?.postValue(Pair(NetworkResponse.STATUS.ERROR, somethingWentWrong))

                    }
                }

                override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                    // The failure's class name and message are passed on as the error text.
                    apiStatus?.postValue(Pair(NetworkResponse.STATUS.ERROR, t.toString()))
                }
            })



        return apiStatus
    }



}
