/*
 * Shares an existing feed post, with optional text, as a background WorkManager job. The
 * companion's run enqueues a one-time request that needs a network connection and carries the text
 * and the feed id. doWork reads those inputs, runs as a foreground notification, and calls
 * sharePost on the IO dispatcher. It then passes the result to FeedsCache. The app learns the
 * outcome only through FeedsCache, because the worker reports success on every path.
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
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.google.gson.JsonObject

import go.socialchains.app.R
import go.socialchains.app.SocialChainApp
import go.socialchains.app.cache.FeedsCache
import go.socialchains.app.chat.server.NetworkManager
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.services.ApiClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class SharePostWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {
    companion object {
        /**
         * Prefix of the unique work name, also used as the log tag.
         */
        const val NAME = "SHARE_POST_"


        fun run(textContent: String,feed: FeedsItem) {
            val data = workDataOf("data" to textContent, "feedId" to feed.feeds)
            val workRequest = OneTimeWorkRequestBuilder<SharePostWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setInputData(data)
                .build()

            // The unique name includes the feed id, and ExistingWorkPolicy.KEEP ignores a new
            // request for a feed whose share is still pending or running. Different feeds can
            // therefore be shared in parallel.
            WorkManager.getInstance(SocialChainApp.getContext()).beginUniqueWork(NAME + feed.feeds, ExistingWorkPolicy.KEEP, workRequest)
                .enqueue()
        }
    }
    /**
     * Supplies the token and userId headers that sharePost sends.
     */
    private var securePrefsManager: SecurePrefsManager =
        SecurePrefsManager.getInstance(SocialChainApp.getContext())

    /**
     * Always returns Result.success, so WorkManager never retries, even after a failed request or
     * an exception.
     */
    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            Log.e(NAME, "::-->Sharing post started")
            FeedsCache.getInstance().setProgress(0)

            try {
                // With no connection the share is skipped, and control goes straight to the
                // completion step below.
                if (NetworkManager.getInstance().isInternetAvailable(applicationContext)) {
                    setForeground(createForegroundInfo())
                    val innerText = inputData.getString("data")
                    // If the feed id is missing or was not stored as an int, getInt returns the
                    // default 0, and the id check below stops the share.
                    val feedId = inputData.getInt("feedId", 0)
                    if (feedId <= 0) {
                        Log.e(NAME, "::-->Sharing stopped bcz invalid feed id is sent")
                    } else {
                        val post = JsonObject()
                        post.addProperty("sharedtext", innerText)
                        post.addProperty("feeds", feedId.toString())

                        val response = async { sharePost(post) }.await()
                        if (response != null) {
                            Log.e(NAME, "::-->Sharing new post completed $response")
                            // On success the new item is published first, then setNewFeed(null)
                            // below still runs.
                            FeedsCache.getInstance().setNewFeedItem(response)
                        } else {
                            FeedsCache.getInstance().setNewFeed(null)
                        }
                    }
                }

                Log.e(NAME, "::-->Sharing new post task completed")
                // This runs after every path inside the try, including success, a skipped share
                // and an invalid id.
                FeedsCache.getInstance().setNewFeed(null)

            } catch (e: Exception) {
                e.printStackTrace()
                FeedsCache.getInstance().setNewFeed(null)

            }
            Result.success()
        }
    }

    /**
     * The call is synchronous through execute(), so it blocks the caller; doWork runs it on
     * Dispatchers.IO for that reason. It returns the body only for a successful HTTP response. Any
     * other response, or an exception, returns null.
     */
    fun sharePost(feed: JsonObject): FeedsItem? {
        try {
            val response = ApiClient().api
                .sharePost(
                    securePrefsManager.getString("token"),
                    feed,
                    securePrefsManager.getString("userId")
                )
                .execute()

            return if (response.isSuccessful) {
                response.body()
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }


    fun createForegroundInfo(): ForegroundInfo {
        // On API 26 and later the channel must exist before the notification is shown. The channel
        // id here must match the one created below.
        createNotificationChannel()
        val channelId = "aapoon_new_post"
        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle("Sharing post")
            .setTicker("Aapoon")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .build()

        return ForegroundInfo(12, notification)
    }

    private fun createNotificationChannel() {
        // Channels exist only from Android O. Creating a channel whose id already exists does not
        // add a second one, so calling this on every run is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val NOT_CHANNEL_ID = "aapoon_new_post"
            val channel = NotificationChannel(
                NOT_CHANNEL_ID, NOT_CHANNEL_ID,
                NotificationManager.IMPORTANCE_LOW
            ).apply { description = NOT_CHANNEL_ID }

            val notificationManager =
                SocialChainApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

}
