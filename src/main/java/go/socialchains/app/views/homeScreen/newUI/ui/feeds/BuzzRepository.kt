/*
 * Wraps the feed and connection endpoints in methods that each return a new LiveData for the
 * caller to observe. Each method first posts an in-progress or loading state, then starts the
 * request, and later posts success, failure or error. The older methods use Retrofit enqueue
 * callbacks. The newer ones call feedApi directly inside a coroutine on Dispatchers.IO and wrap
 * the result in NetworkResponse. Every request reads the token and user id from SecurePrefsManager
 * when it is sent, and the companion object holds state shared by all instances.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import go.socialchains.app.SocialChainApp
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.modal.viewFeeds.LikeDislikeResponse
import go.socialchains.app.services.ApiClient
import go.socialchains.app.services.ApiStatus
import go.socialchains.app.services.FeedApi
import go.socialchains.app.services.NetworkResponse
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.ProfileAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuzzRepository {
    /**
     * Each repository builds its own ApiClient, and both feedApi and apiClient.api, the two
     * endpoint groups used below, come from it.
     */
    val apiClient: ApiClient = ApiClient()
    val feedApi: FeedApi = apiClient.feedApi
    /**
     * Resolved through SocialChainApp.getContext() when the repository is constructed, so that
     * context must already exist at that point.
     */
    val securePrefsManager: SecurePrefsManager = SecurePrefsManager.getInstance(SocialChainApp.getContext())

    /**
     * These strings go as the last argument of likeOrDislikeFeed and manipulateFeed, and select
     * which action the server applies to the post.
     */
    val FEED_MANIPULATION_LIKE = "like"
    val FEED_MANIPULATION_DISLIKE = "dislike"
    val FEED_MANIPULATION_HIDE = "hide"
    val FEED_MANIPULATION_ABUSE = "abuse"

    /**
     * Toggles the user's like by sending the opposite of isUserLike, so a post that is already
     * liked is sent like=false. On success, likes and isUserLike are replaced from the response
     * body. Because a like replaces a dislike, any existing dislike is cleared locally: for
     * example, 5 dislikes with isUserDislike true becomes 4 dislikes with it false.
     */
    fun likePost(item: FeedsItem): MutableLiveData<Pair<ApiStatus, FeedsItem>> {
        val liveData = MutableLiveData<Pair<ApiStatus, FeedsItem>>()
        // postValue works from any thread, and observers get the value on a later main-thread
        // pass, after this method has returned the LiveData.
        liveData.postValue(Pair(ApiStatus.INPREOGRES, item))

        val body = JsonObject().apply {
            addProperty("like", !item.isUserLike)
        }

        feedApi.likeOrDislikeFeed(
            securePrefsManager.getString("token"),
            body,
            securePrefsManager.getString("userId"),
            item.id.toString(),
            FEED_MANIPULATION_LIKE
        ).enqueue(object : Callback<LikeDislikeResponse> {
            override fun onResponse(call: Call<LikeDislikeResponse>, response: Response<LikeDislikeResponse>) {
                if (response.isSuccessful) {
                    liveData.postValue(Pair(ApiStatus.SUCCESS, item))
                    // When the body is empty, SUCCESS is still posted, but the item's counts and
                    // flags stay as they were.
                    response.body()?.let { res ->
                        item.likes = res.likes
                        item.isUserLike = res.userLike
                        if (item.isUserDislike) {
                            item.isUserDislike = false
                            item.dislikes -= 1
                        }
                    }
                } else {
                    // A non-2xx HTTP response maps to FAIL, while a transport error maps to ERROR
                    // in onFailure. In both cases the item is posted unchanged.
                    liveData.postValue(Pair(ApiStatus.FAIL, item))
                }
            }

            override fun onFailure(call: Call<LikeDislikeResponse>, t: Throwable) {
                liveData.postValue(Pair(ApiStatus.ERROR, item))
            }
        })

        return liveData
    }

    /**
     * Mirrors likePost. It sends the opposite of isUserDislike and, on success, drops any existing
     * like, so 10 likes with isUserLike true becomes 9 likes with it false.
     */
    fun dislikePost(item: FeedsItem): MutableLiveData<Pair<ApiStatus, FeedsItem>> {
        val liveData = MutableLiveData<Pair<ApiStatus, FeedsItem>>()
        liveData.postValue(Pair(ApiStatus.INPREOGRES, item))

        val body = JsonObject().apply {
            addProperty("dislike", !item.isUserDislike)
        }

        feedApi.likeOrDislikeFeed(
            securePrefsManager.getString("token"),
            body,
            securePrefsManager.getString("userId"),
            item.id.toString(),
            FEED_MANIPULATION_DISLIKE
        ).enqueue(object : Callback<LikeDislikeResponse> {
            override fun onResponse(call: Call<LikeDislikeResponse>, response: Response<LikeDislikeResponse>) {
                if (response.isSuccessful) {
                    liveData.postValue(Pair(ApiStatus.SUCCESS, item))
                    response.body()?.let { res ->
                        item.dislikes = res.dislikes
                        item.isUserDislike = res.userDislike
                        if (item.isUserLike) {
                            item.isUserLike = false
                            item.likes -= 1
                        }
                    }
                } else {
                    liveData.postValue(Pair(ApiStatus.FAIL, item))
                }
            }

            override fun onFailure(call: Call<LikeDislikeResponse>, t: Throwable) {
                liveData.postValue(Pair(ApiStatus.ERROR, item))
            }
        })

        return liveData
    }

    /**
     * Sends the delete through apiClient.api instead of feedApi, and identifies the post by
     * feedsItem.feeds rather than id. On success it also sets the shared companion flag isDelete.
     */
    fun deletePost(feedsItem: FeedsItem): MutableLiveData<Pair<ApiStatus, String?>> {
        val liveData = MutableLiveData<Pair<ApiStatus, String?>>()
        // The in-progress state carries the message shown while the request runs.
        liveData.postValue(Pair(ApiStatus.INPREOGRES, "Deleting.."))

        apiClient.api.deleteFeed(
            securePrefsManager.getString("token"),
            securePrefsManager.getString("userId"),
            feedsItem.feeds.toString()
        ).enqueue(object : Callback<FeedsItem?> {
            override fun onResponse(call: Call<FeedsItem?>, response: Response<FeedsItem?>) {
                if (response.isSuccessful) {
                    // Writes the companion-level isDelete, so every repository instance, and any
                    // code that reads BuzzRepository.isDelete, sees the change.
                    isDelete = true
                    liveData.postValue(Pair(ApiStatus.SUCCESS, "Deleted"))
                } else {
                    liveData.postValue(Pair(ApiStatus.FAIL, "fail to delete"))
                }
            }

            override fun onFailure(call: Call<FeedsItem?>, t: Throwable) {
                // The message is the throwable's toString, which for most exceptions is the class
                // name followed by its message.
                liveData.postValue(Pair(ApiStatus.ERROR, "$t"))
            }
        })

        return liveData
    }

    /**
     * Sends the opposite of isUserHide to toggle hiding. Unlike likePost and dislikePost, it
     * leaves every field of the item as it was, whatever the outcome.
     */
    fun hidePost(feedsItem: FeedsItem): MutableLiveData<Pair<ApiStatus, String?>> {
        val liveData = MutableLiveData<Pair<ApiStatus, String?>>()
        liveData.postValue(Pair(ApiStatus.INPREOGRES, ""))

        val body = JsonObject().apply {
            addProperty("hide", !feedsItem.isUserHide)
        }

        feedApi.manipulateFeed(
            securePrefsManager.getString("token"),
            body,
            securePrefsManager.getString("userId"),
            feedsItem.id.toString(),
            FEED_MANIPULATION_HIDE
        ).enqueue(object : Callback<FeedsItem> {
            override fun onResponse(call: Call<FeedsItem>, response: Response<FeedsItem>) {
                if (response.isSuccessful) {
                    liveData.postValue(Pair(ApiStatus.SUCCESS, "Hidden"))
                } else {
                    liveData.postValue(Pair(ApiStatus.FAIL, "fail to hide"))
                }
            }

            override fun onFailure(call: Call<FeedsItem>, t: Throwable) {
                liveData.postValue(Pair(ApiStatus.ERROR, "$t"))
            }
        })

        return liveData
    }

    /**
     * Builds a connection record with status 4 and is_connected false, copying actor, connected
     * and the share fields from the post. connId is used for both id and conn_id. The in-progress
     * value is posted after the body is built, but before the method returns, so observers see it
     * in the same order.
     */
    fun blockUser(feedsItem: FeedsItem): MutableLiveData<Pair<ApiStatus, String?>> {
        val liveData = MutableLiveData<Pair<ApiStatus, String?>>()
        val body = JsonObject().apply {
            addProperty("status", 4)
            addProperty("is_connected", false)
            addProperty("actor", feedsItem.actor)
            addProperty("connected", feedsItem.connected)
            addProperty("id", feedsItem.connId)
            addProperty("conn_id", feedsItem.connId)
            addProperty("is_shared", feedsItem.isShared)
            addProperty("shared_id", feedsItem.sharedId)
        }

        Log.d("blocked", "${body}")

        liveData.postValue(Pair(ApiStatus.INPREOGRES, ""))
        apiClient.api.blockUser(
            securePrefsManager.getString("token"),
            securePrefsManager.getString("userId"),
            body
        ).enqueue(object : Callback<JsonElement?> {
            override fun onResponse(call: Call<JsonElement?>, response: Response<JsonElement?>) {
                if (response.isSuccessful) {
                    liveData.postValue(Pair(ApiStatus.SUCCESS, "Blocked"))
                } else {
                    liveData.postValue(Pair(ApiStatus.FAIL, "fail to block"))
                }
            }

            override fun onFailure(call: Call<JsonElement?>, t: Throwable) {
                liveData.postValue(Pair(ApiStatus.ERROR, "$t"))
            }
        })

        return liveData
    }

    fun reportPost(feedsItem: FeedsItem): MutableLiveData<Pair<ApiStatus, String?>> {
        val liveData = MutableLiveData<Pair<ApiStatus, String?>>()
        liveData.postValue(Pair(ApiStatus.INPREOGRES, ""))

        val body = JsonObject().apply {
            addProperty("abuse", !feedsItem.isUserAbuse)
        }

        feedApi.manipulateFeed(
            securePrefsManager.getString("token"),
            body,
            securePrefsManager.getString("userId"),
            feedsItem.id.toString(),
            FEED_MANIPULATION_ABUSE
        ).enqueue(object : Callback<FeedsItem> {
            override fun onResponse(call: Call<FeedsItem>, response: Response<FeedsItem>) {
                if (response.isSuccessful) {
                    liveData.postValue(Pair(ApiStatus.SUCCESS, "Reported"))
                } else {
                    liveData.postValue(Pair(ApiStatus.FAIL, "fail to report"))
                }
            }

            override fun onFailure(call: Call<FeedsItem>, t: Throwable) {
                liveData.postValue(Pair(ApiStatus.ERROR, "$t"))
            }
        })

        return liveData
    }

    /**
     * Requests a new connection between actor and connected, with status 1 and is_connected false.
     * Unlike disconnectUser and connectionRequestOperation, it sends no id field.
     */
    fun connectUser(actor: Int, connected: Int): MutableLiveData<Pair<ApiStatus, String?>> {
        val liveData = MutableLiveData<Pair<ApiStatus, String?>>()
        liveData.postValue(Pair(ApiStatus.INPREOGRES, ""))

        val body = JsonObject().apply {
            addProperty("status", 1)
            addProperty("is_connected", false)
            addProperty("actor", actor)
            addProperty("connected", connected)
        }
        Log.d("connectObject", body.toString())
        apiClient.api.connectWithUser(
            securePrefsManager.getString("token"),
            securePrefsManager.getString("userId"),
            body
        ).enqueue(object : Callback<JsonElement?> {
            override fun onResponse(call: Call<JsonElement?>, response: Response<JsonElement?>) {
                if (response.isSuccessful) {
                    liveData.postValue(Pair(ApiStatus.SUCCESS, "Blocked"))
                } else {
                    liveData.postValue(Pair(ApiStatus.FAIL, "fail to block"))
                }
            }

            override fun onFailure(call: Call<JsonElement?>, t: Throwable) {
                liveData.postValue(Pair(ApiStatus.ERROR, "$t"))
            }
        })

        return liveData
    }

    /**
     * Targets an existing connection record by id and sends status 0 with is_connected false.
     */
    fun disconnectUser(id: Int, actor: Int, connected: Int): MutableLiveData<Pair<ApiStatus, String?>> {
        val liveData = MutableLiveData<Pair<ApiStatus, String?>>()
        liveData.postValue(Pair(ApiStatus.INPREOGRES, ""))

        val body = JsonObject().apply {
            addProperty("id", id)
            addProperty("status", 0)
            addProperty("is_connected", false)
            addProperty("actor", actor)
            addProperty("connected", connected)
        }

        apiClient.api.disconnectWithUser(
            securePrefsManager.getString("token"),
            securePrefsManager.getString("userId"),
            body
        ).enqueue(object : Callback<JsonElement?> {
            override fun onResponse(call: Call<JsonElement?>, response: Response<JsonElement?>) {
                if (response.isSuccessful) {
                    liveData.postValue(Pair(ApiStatus.SUCCESS, "Disconnected"))
                } else {
                    liveData.postValue(Pair(ApiStatus.FAIL, "fail to report"))
                }
            }

            override fun onFailure(call: Call<JsonElement?>, t: Throwable) {
                liveData.postValue(Pair(ApiStatus.ERROR, "$t"))
            }
        })

        return liveData
    }

    /**
     * The caller chooses status and is_connected here, for example status 1 with is_connected
     * true, on top of the same id, actor and connected fields the other connection methods send.
     * An HTTP failure is reported as ERROR, not FAIL. All three outcomes carry an empty message,
     * so observers can only tell success from error.
     */
    fun connectionRequestOperation(id: Int, status: Int, isConnected: Boolean, actor: Int, connected: Int): MutableLiveData<Pair<ApiStatus, String?>> {
        val liveData = MutableLiveData<Pair<ApiStatus, String?>>()
        liveData.postValue(Pair(ApiStatus.INPREOGRES, ""))

        val body = JsonObject().apply {
            addProperty("id", id)
            addProperty("status", status)
            addProperty("is_connected", isConnected)
            addProperty("actor", actor)
            addProperty("connected", connected)
        }

        apiClient.api.connectionRequestOperation(
            securePrefsManager.getString("token"),
            securePrefsManager.getString("userId"),
            body
        ).enqueue(object : Callback<JsonElement?> {
            override fun onResponse(call: Call<JsonElement?>, response: Response<JsonElement?>) {
                if (response.isSuccessful) {
                    liveData.postValue(Pair(ApiStatus.SUCCESS, ""))
                } else {
                    liveData.postValue(Pair(ApiStatus.ERROR, ""))
                }
            }

            override fun onFailure(call: Call<JsonElement?>, t: Throwable) {
                liveData.postValue(Pair(ApiStatus.ERROR, ""))
            }
        })

        return liveData
    }

    /**
     * Loading is passed to the constructor, so it is already the current value when the caller
     * first observes. The whole item is sent as the body, with feeds as the path id. A null result
     * posts Error with no cause, and an exception posts Error carrying it.
     */
    fun updateFeedWithNewData(item: FeedsItem): LiveData<NetworkResponse<FeedsItem>> {
        val liveData = MutableLiveData<NetworkResponse<FeedsItem>>(NetworkResponse.Loading())

        // A new scope is created for each call and is not tied to any lifecycle, so the request
        // runs to completion even if nobody observes the result.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val updatedFeed = feedApi.editFeed(
                    securePrefsManager.getString("token"),
                    item,
                    securePrefsManager.getString("userId"),
                    item.feeds.toString()
                )
                updatedFeed?.let { liveData.postValue(NetworkResponse.Success(it)) }
                    ?: liveData.postValue(NetworkResponse.Error())
            } catch (e: Exception) {
                e.printStackTrace()
                liveData.postValue(NetworkResponse.Error(e))
            }
        }

        return liveData
    }

    /**
     * Follows the same pattern as updateFeedWithNewData, but sends a JsonObject built by the
     * caller through sharePost, with no feed id in the path.
     */
    fun shareFeedEdit(item: JsonObject): LiveData<NetworkResponse<FeedsItem>> {
        val liveData = MutableLiveData<NetworkResponse<FeedsItem>>(NetworkResponse.Loading())

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = feedApi.sharePost(
                    securePrefsManager.getString("token"),
                    item,
                    securePrefsManager.getString("userId")
                )
                response?.let { liveData.postValue(NetworkResponse.Success(it)) }
                    ?: liveData.postValue(NetworkResponse.Error())
            } catch (e: Exception) {
                e.printStackTrace()
                liveData.postValue(NetworkResponse.Error(e))
            }
        }

        return liveData
    }

    /**
     * Unlike every other request in this class, this one sends no token or user id.
     */
    fun getProfileAnalytics(): LiveData<NetworkResponse<ProfileAnalytics>> {
        val liveData = MutableLiveData<NetworkResponse<ProfileAnalytics>>(NetworkResponse.Loading())

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = feedApi.getProfileAnalytics()
                liveData.postValue(NetworkResponse.Success(response))
            } catch (e: Exception) {
                e.printStackTrace()
                // The exception is not passed to Error, so observers learn only that the call
                // failed, not why.
                liveData.postValue(NetworkResponse.Error())
            }
        }

        return liveData
    }

    /**
     * Asks the server how many posts are newer than the last stored sync time, and maps that count
     * to a RefreshStatus. When no time is stored (0 or less), the current time is sent instead, so
     * a first check only counts posts that arrive from then on. As an example of the conversion, a
     * stored 90500 ms is sent as 90 s.
     */
    fun checkForLatestFeeds(): MutableLiveData<RefreshStatus> {
        val liveData = MutableLiveData<RefreshStatus>()
        var lastSyncTime: Long
        try {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    lastSyncTime = securePrefsManager.getLong("last_feed_sync_time")
                    // The stored time is in milliseconds; the API expects seconds
                    lastSyncTime = if (lastSyncTime > 0) (lastSyncTime / 1000) else (System.currentTimeMillis() / 1000)
                    // Posted from the IO coroutine after the prefs read, so the returned LiveData
                    // holds no value until then.
                    liveData.postValue(RefreshStatus.INPROGRESS)
                    // The request runs on Dispatchers.Default, and the code after it resumes on
                    // the IO coroutine.
                    val response = withContext(Dispatchers.Default) {
                        feedApi.checkForNewPosts(
                            securePrefsManager.getString("token"),
                            securePrefsManager.getString("userId"),
                            lastSyncTime
                        )
                    }

                    // The stored time advances only when there are new posts, so a check that
                    // finds zero reuses the same starting point next time. The value is stored in
                    // milliseconds, matching the division by 1000 above.
                    if (response.count > 0) {
                        securePrefsManager.saveLong("last_feed_sync_time", System.currentTimeMillis())
                    }
                    // Any non-zero count, negative included, posts REQUERIED_REFRESH. A negative
                    // count does not update the stored sync time, because the check above requires
                    // more than zero.
                    if (response.count != 0) {
                        liveData.postValue(RefreshStatus.REQUERIED_REFRESH)
                    } else {
                        liveData.postValue(RefreshStatus.NO_UPDATES_FOUND)
                    }

                } catch (e: Exception) {
                    // Any exception, from the prefs read or from the request, posts API_ERROR and
                    // leaves the stored sync time untouched.
                    liveData.postValue(RefreshStatus.API_ERROR)
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return liveData
    }

    /**
     * Progress and outcome values observed from checkForLatestFeeds.
     */
    enum class RefreshStatus {
        INPROGRESS,
        REQUERIED_REFRESH,
        DATA_UPDATED,
        NO_UPDATES_FOUND,
        API_ERROR
    }

    companion object {
        /**
         * Shared across the whole process rather than per instance. Anything that calls
         * updateModifiedFeed reaches every observer of modifiedFeeds.
         */
        private val feedModifyListner = MutableLiveData<FeedsItem>()

        /**
         * Exposed as read-only LiveData, so the only way to write to it is through
         * updateModifiedFeed.
         */
        val modifiedFeeds: LiveData<FeedsItem>
            get() = feedModifyListner

        fun updateModifiedFeed(item: FeedsItem) {
            // If several items are posted before the main thread runs, postValue keeps only the
            // latest one, so observers can miss the earlier items.
            feedModifyListner.postValue(item)
        }

        /**
         * Set to true by deletePost on a successful delete, and never reset anywhere in this
         * class.
         */
        var isDelete = false
    }
}
