/*
 * Creates a new feed post in a background WorkManager job. run() queues a one-time request that
 * needs a network connection and is unique per post id. doWork() then reads the text, optional
 * local file path and file type from the input data. With a file, it gets S3 upload form fields
 * from AmazonS3Cache or the API, posts the file as multipart form data, and creates the post with
 * the returned location. Without a file, it creates a text post with an empty url. The result, or
 * null on any failure, goes to FeedsCache.setNewFeed, and the job always reports success.
 */
package go.socialchains.app.appWorker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.google.gson.JsonObject

import go.socialchains.app.R
import go.socialchains.app.SocialChainApp
import go.socialchains.app.cache.AmazonS3Cache
import go.socialchains.app.cache.FeedsCache
import go.socialchains.app.chat.server.NetworkManager
import go.socialchains.app.helper.HyperLinkTextHelper
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse
import go.socialchains.app.modal.PostFeeds.postFeeds
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response
import go.socialchains.app.services.Api
import go.socialchains.app.services.ApiClient

import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister

import retrofit2.Retrofit
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

/**
 * appContext is kept so the helpers can open SecurePrefsManager. The inherited applicationContext
 * is used for the notification and the network check.
 */
class CreatePostWorker(val appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {
    companion object {
        const val NAME = "CREATE_POST_"
        /**
         * The id is used only to build the unique work name and is not put into the input data. A
         * null fileContent is stored as null and later means a text-only post. fileType 1 selects
         * the image path, and any other value selects video.
         */
        fun run(id: Long, textContent: String, fileContent: String?, fileType: Int) {
            val data = Data.Builder()
            data.putString("textContent", textContent)
            data.putString("fileContent", fileContent)
            data.putInt("fileType", fileType)
            val workRequest = OneTimeWorkRequest.Builder(CreatePostWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(data.build())
                .build()
            // One unique work per post id; an already queued post with the same id is kept
            WorkManager.getInstance(SocialChainApp.getContext()).beginUniqueWork("$NAME$id", ExistingWorkPolicy.KEEP, workRequest).enqueue()
        }
    }

    /**
     * Progress is reset to 0 before anything else. When offline, the job publishes a null feed and
     * returns success without going to the foreground, so the post is not retried.
     */
    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            Log.e(NAME, "::-->Creating new post")
            FeedsCache.getInstance().setProgress(0)
            try {
                if(NetworkManager.getInstance().isInternetAvailable(applicationContext)) {
                    // Foreground status is requested before the upload begins, so a long upload
                    // runs under the ongoing notification.
                    setForeground(createForegroundInfo())
                } else {
                    FeedsCache.getInstance().setNewFeed(null)
                    Log.e(NAME, "::-->No Internet")
                    return@withContext Result.success()
                }
                val textContent = inputData.getString("textContent")
                val fileContent = inputData.getString("fileContent")
                // An empty path is treated like a missing one and takes the text-only branch.
                if (fileContent != null && fileContent.isNotEmpty()) {
                    // If the key is missing, the default of 1 sends the file through the image
                    // path.
                    val fileType = inputData.getInt("fileType", 1)
                    // Each async block is awaited at once, so credentials, upload and post
                    // creation run strictly one after another. Each step needs the previous
                    // result.
                    val s3Credentials = async { getS3Credentials(fileType) }.await()
                    if (s3Credentials != null) {
                        val mediaUrl = async { uploadMediaToS3(fileContent, s3Credentials, fileType) }.await()
                        if (mediaUrl != null) {
                            // The upload response's location becomes the post's url field.
                            val location: String = mediaUrl.location
                            val postFeeds = async { createdPost(location, textContent) }.await()
                            if (postFeeds != null) {
                                FeedsCache.getInstance().setNewFeed(postFeeds)
                                // The short pause after a successful media post happens only on
                                // this branch, not for text-only posts.
                                delay(500)
                            } else {
                                FeedsCache.getInstance().setNewFeed(null)
                            }
                        } else {
                            FeedsCache.getInstance().setNewFeed(null)
                        }
                    } else {
                        FeedsCache.getInstance().setNewFeed(null)
                    }
                } else {
                    // Passing an empty string, rather than null, still makes createdPost send an
                    // empty url.
                    val postFeeds = async { createdPost("", textContent) }.await()
                    if (postFeeds != null) {
                        FeedsCache.getInstance().setNewFeed(postFeeds)
                    } else {
                        FeedsCache.getInstance().setNewFeed(null)
                    }
                }
                Log.e(NAME, "::-->Creating new post completed")
            } catch (e: Exception){
                e.printStackTrace()
                FeedsCache.getInstance().setNewFeed(null)
            }
            // Success is returned on every path, including failures, so WorkManager never retries
            // this work.
            Result.success()
        }
    }

    /**
     * Cached upload params are looked up by file type first. Only on a cache miss is the API
     * called with the stored token and userId. The parameter name asks for image params when
     * fileType is 1 and video params otherwise. An unsuccessful response or any exception gives
     * null.
     */
    suspend fun getS3Credentials(fileType: Int): S3MediaParamsResponse? {
        try {
            var s3Credentials = AmazonS3Cache.getInstance().getBuzzParams(fileType)
            if (s3Credentials == null) {
                val securePrefsManager = SecurePrefsManager.getInstance(appContext)
                val apiClient = ApiClient()
                val response = apiClient.api.getMediaUploadUrlFromS3(
                    securePrefsManager.getString("token"),
                    securePrefsManager.getString("userId"),
                    if (fileType == 1) {
                        "s3buzzimageparams"
                    } else {
                        "s3buzzvideoparams"
                    }
                ).execute()
                if (response.isSuccessful) {
                    s3Credentials = response.body()
                }
            }
            return s3Credentials
        } catch (e: Exception){
            e.printStackTrace()
            return null
        }
    }

    /**
     * If any credential field used here is null, the !! operator throws. The catch then turns that
     * into null, so the caller treats it as a failed upload.
     */
    suspend fun uploadMediaToS3(uri: String, credentials: S3MediaParamsResponse, fileType: Int): uploadMediaToS3Response? {
        try {
            val awsAccessKeyId = credentials.awsAccessKeyId
            val postAction = credentials.postAction
            val acl = credentials.acl
            val key = credentials.key
            val signature = credentials.signature
            val policy = credentials.policy
            // Form fields of the S3 POST upload policy
            val awsAccessKeyIdBody = RequestBody.create(MultipartBody.FORM, awsAccessKeyId!!)
            val aclBody: RequestBody = RequestBody.create(MultipartBody.FORM, acl!!)
            val keyBody: RequestBody = RequestBody.create(MultipartBody.FORM, key!!)
            val signatureBody: RequestBody = RequestBody.create(MultipartBody.FORM, signature!!)
            val policyBody: RequestBody = RequestBody.create(MultipartBody.FORM, policy!!)
            // With success_action_status set to 201, S3 answers a POST upload with status 201 and
            // an XML body describing the stored object. That is why this client uses an XML
            // converter.
            val successActionStatusBody: RequestBody = RequestBody.create(MultipartBody.FORM, "201")
            val contentTypeBody: RequestBody = RequestBody.create(MultipartBody.FORM, if (fileType == 1) "image/*" else "video/*")
            val file = File(uri)
            // The stored string is opened as a filesystem path, so it must be a local file path
            // and not a content URI.
            val fileRequestBody: RequestBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            // The random prefix keeps uploads of files with the same name apart, for example
            // "<uuid>_photo.jpg".
            val filename = "${UUID.randomUUID()}_${file.name}"
            val fileBody = MultipartBody.Part.createFormData("file", filename, fileRequestBody)
            // A fresh client with five-minute timeouts is built for each upload, which leaves room
            // for large video files.
            val httpClient = OkHttpClient().newBuilder()
            httpClient.readTimeout(5, TimeUnit.MINUTES)
            httpClient.writeTimeout(5, TimeUnit.MINUTES)
            httpClient.connectTimeout(5, TimeUnit.MINUTES)
            val client: OkHttpClient = httpClient.build()
            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl("https://social.example/")
                .client(client)
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(Persister(AnnotationStrategy())))
                .build()
            val service: Api = retrofit.create<Api>(Api::class.java)
            val response = service.uploadMediaToS3(
                postAction!!,
                keyBody,
                awsAccessKeyIdBody,
                aclBody,
                successActionStatusBody,
                policyBody,
                signatureBody,
                contentTypeBody,
                fileBody
            ).execute()
            return if (response.isSuccessful) response.body() else null
        } catch (e: Exception){
            e.printStackTrace()
            return null
        }
    }

    /**
     * The JSON body sends created_by and group as JSON null. The url is the media location, or an
     * empty string when mediaUrl is null. The posttype is read from secure prefs. The post is
     * returned only on a successful response, otherwise null.
     */
    fun createdPost(mediaUrl: String?, text: String?): postFeeds? {
        try {
            var postFeeds: postFeeds? = null
            val postData = JsonObject()
            postData.addProperty("created_by", null as String?)
            if (mediaUrl != null) {
                postData.addProperty("url", mediaUrl)
            } else {
                postData.addProperty("url", "")
            }
            postData.addProperty("text", text)
            val links = HyperLinkTextHelper.getInstance().pullLinks(text)
            // Only the first link found in the text is sent as preview_url. A text without links
            // sends no preview_url at all.
            if (links.isNotEmpty()) {
                postData.addProperty("preview_url", links[0])
            }
            val securePrefsManager = SecurePrefsManager.getInstance(appContext)
            postData.addProperty("group", null as String?)
            postData.addProperty("posttype", securePrefsManager.getString("postType"))
            val response = ApiClient().api.postFeed(
                securePrefsManager.getString("token"),
                securePrefsManager.getString("userId"),
                postData).execute()
            if (response.isSuccessful) {
                postFeeds = response.body()
            }
            return postFeeds
        } catch (e: Exception){
            e.printStackTrace()
            return null
        }
    }

    /**
     * The channel is created first because, from Android O on, a notification must be posted to an
     * existing channel. The notification is ongoing, so the user cannot swipe it away while the
     * work runs, and 12 is its notification id.
     */
    fun createForegroundInfo(): ForegroundInfo {
        createNotificationChannel()
        val notification = NotificationCompat.Builder(applicationContext, "aapoon_new_post")
            .setContentTitle("Sharing post")
            .setTicker("PostApp")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .build()
        return ForegroundInfo(12, notification)
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26. Calling createNotificationChannel again with the same
        // id does not create a duplicate, so this runs on every job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "aapoon_new_post"
            val description = "aapoon_new_post"
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel("aapoon_new_post", name, importance)
            channel.description = description
            val notificationManager = SocialChainApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
