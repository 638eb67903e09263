/*
 * Sends a vaccination form to the app's API and uploads a file to S3 using presigned POST
 * credentials, reporting every outcome to an ICovidFormListener. The upload turns each credential
 * field into a multipart form part and builds its own XML-reading Retrofit client. It then
 * enqueues the request, while the form post goes through ApiClient with the stored token. Both
 * calls are asynchronous, and their results come back only through the listener's success and
 * failure callbacks. The only state is the listener and the client, both set at construction.
 */
package go.socialchains.app.views.covid

import com.google.gson.JsonObject

import go.socialchains.app.SocialChainApp
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response
import go.socialchains.app.services.Api
import go.socialchains.app.services.ApiClient

import java.io.File
import java.io.IOException
import java.util.UUID

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject
import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

class CovidFormPresenter(iCovidFormListener: ICovidFormListener) {

    private var iCovidFormListener: ICovidFormListener? = null

    private var apiClient: ApiClient? = null

    init {
        this.iCovidFormListener = iCovidFormListener
        // The field starts out null, so this branch always runs and every presenter builds its own
        // ApiClient.
        if (apiClient == null) {
            apiClient = ApiClient()
        }
    }

    /**
     * uri must be a local file path; java.io.File throws NullPointerException when it is given
     * null.
     */
    fun uploadMediaToS3(creadentials: S3MediaParamsResponse, uri: String?){
        val AWSAccessKeyId = creadentials.getAWSAccessKeyId()
        val postAction = creadentials.postAction
        val acl = creadentials.acl
        val key = creadentials.key
        val signature = creadentials.signature
        val policy = creadentials.policy
        val AWS_AccessKeyId = RequestBody.create(MultipartBody.FORM, AWSAccessKeyId)
        // Acl carries acl and Key carries key; the parts are passed by position below, so the
        // order must match Api.uploadMediaToS3.
        val Acl = RequestBody.create(MultipartBody.FORM, acl)
        val Key = RequestBody.create(MultipartBody.FORM, key)
        val Signature = RequestBody.create(MultipartBody.FORM, signature)
        val Policy = RequestBody.create(MultipartBody.FORM, policy)
        // With success_action_status set to 201, S3 answers a successful POST with status 201 and
        // an XML body, which the XML converter below reads.
        val SuccessActionStatus = RequestBody.create(MultipartBody.FORM, "201")
        val ContentType = RequestBody.create(MultipartBody.FORM, "image/*")
        val file = File(uri)
        val requestFile = RequestBody.create("images/*".toMediaType(), file)
        // Prefixing a random UUID keeps repeated uploads of the same file apart, so photo.jpg is
        // sent as <uuid>_photo.jpg.
        var random = UUID.randomUUID().toString() +"_" + file.name
        val fileToUpload =  MultipartBody.Part.createFormData("file", random, requestFile)

        // The S3 upload answers in XML, so it uses its own Retrofit instance
        val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(
                        Persister(AnnotationStrategy())))
                .build()

        val api: Api = retrofit.create(Api::class.java)

        // The file part goes last because S3 POST ignores form fields that come after the file
        // field; postAction is passed first, alongside the parts.
        val post: Call<uploadMediaToS3Response> = api.uploadMediaToS3(postAction,Key,AWS_AccessKeyId, Acl, SuccessActionStatus, Policy,Signature,ContentType,fileToUpload)

        post.enqueue(object : Callback<uploadMediaToS3Response> {
            override fun onResponse(call: Call<uploadMediaToS3Response>, response: Response<uploadMediaToS3Response>) {
                if(response.isSuccessful){
                    // Any 2xx status counts as success and hands the whole Response to the
                    // listener; other statuses get a fixed message.
                    iCovidFormListener?.onFileUploadSuccess(response)
                }
                else{
                    iCovidFormListener?.onFileUploadError("Fail to upload file")
                }
            }

            override fun onFailure(call: Call<uploadMediaToS3Response>, t: Throwable) {
                // Network or conversion failures reach the listener as the throwable's toString
                // text.
                iCovidFormListener?.onFileUploadError(t.toString())
            }

        })
    }

    fun postVaccineForm(vaccinationForm: VaccinationForm) {

        // The token is read from secure prefs under the key "token" on each call. If the client or
        // its api is null, nothing is sent and the listener is never called.
        val post: Call<JsonObject> = apiClient?.api?.requestVaccinationForm(vaccinationForm, SecurePrefsManager.getInstance(SocialChainApp.getContext()).getString("token")) ?: return

        post.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful) {
                    // A successful response with an empty body calls neither listener callback.
                    if (response.body() != null) {
                        iCovidFormListener?.onSuccess(response.body())
                    }
                } else {
                    try {
                        // A JSON error body with "detail" passes that text to the listener; other
                        // error bodies or parse failures pass a general message.
                        val jsonObject = JSONObject(response.errorBody()!!.string())
                        if (jsonObject.has("detail")) {
                            iCovidFormListener?.onFailure(jsonObject.getString("detail"))
                        } else {
                            iCovidFormListener?.onFailure("Fail to submit form")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        iCovidFormListener?.onFailure("Fail to submit form")
                    } catch (e: IOException) {
                        e.printStackTrace()
                        iCovidFormListener?.onFailure("Fail to submit form")
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                // Transport failures log the stack trace and pass the throwable's text, not the
                // server's detail message.
                t.printStackTrace()
                iCovidFormListener?.onFailure(t.toString())
            }
        })

    }
}
