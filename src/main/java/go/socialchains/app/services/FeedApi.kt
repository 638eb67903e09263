/*
 * Declares the Retrofit endpoints for feed posts: sharing, liking or disliking, editing, deleting
 * and manipulating them, and paging through feeds, a user's posts, posts newer than a sync time,
 * and album data. Every path starts with /a/{domain}/ and every call sends an Authorization
 * header, so callers supply token and domain except where defaults read them from
 * SecurePrefsManager. Suspend methods return the parsed body directly. Call methods must be
 * executed or enqueued by the caller. getSelfPosts yields an RxJava Flowable, which needs an Rx
 * call adapter on the Retrofit instance.
 */
package go.socialchains.app.services

import com.google.gson.JsonObject

import go.socialchains.app.SocialChainApp
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.modal.viewFeeds.LikeDislikeResponse
import go.socialchains.app.modal.viewFeeds.ViewFeedsResponse
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzAlbumResponse
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.ProfileAnalytics

import io.reactivex.Flowable

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface FeedApi {
    /**
     * encoded = true makes Retrofit insert domain exactly as given, without percent-encoding, so a
     * slash in it would add a path segment.
     */
    @Headers("Content-type: application/json")
    @POST("/a/{domain}/api/v2/share/")
    suspend fun sharePost(
            @Header("Authorization")token:String,
            @Body feedsItem: JsonObject,
            @Path("domain",encoded = true) domain: String
    ):FeedsItem

    /**
     * type is spliced into the path unencoded, so this one method serves several feed actions,
     * chosen by the caller's string.
     */
    @Headers("Content-type: application/json")
    @POST("/a/{domain}/api/v3/feed/{feedId}/{type}/")
    fun likeOrDislikeFeed(
            @Header("Authorization")token: String,
            @Body data: JsonObject,
            @Path("domain",encoded = true) domain:String,
            @Path("feedId",encoded = true) feedId:String,
            @Path("type",encoded = true) type:String
    ):Call<LikeDislikeResponse>

    @Headers("Content-type: application/json")
    @DELETE("/a/{domain}/api/v1/feed/{feedId}/")
    suspend fun deleteFeed(
        @Header("Authorization") token: String,
        @Path("domain", encoded = true) domain: String,
        @Path("feedId", encoded = true) feedId: String
    ): FeedsItem

    /**
     * The version=v2 query is fixed in the relative URL, and Retrofit keeps it alongside the path
     * substitutions.
     */
    @Headers("Content-type: application/json")
    @PUT("/a/{domain}/api/v2/feed/{feedId}/?version=v2")
    suspend fun editFeed(
        @Header("Authorization") token: String,
        @Body feedsItem: FeedsItem,
        @Path("domain", encoded = true) domain: String,
        @Path("feedId", encoded = true) feedId: String
    ): FeedsItem

    @Headers("Content-type: application/json")
    @POST("/a/{domain}/api/v2/feed/{feedId}/{type}")
    fun manipulateFeed(
            @Header("Authorization")token: String,
            @Body data:JsonObject,
            @Path("domain",encoded = true)domain: String,
            @Path("feedId",encoded = true)feedId: String,
            @Path("type",encoded = true)type:String
    ):Call<FeedsItem>

    @Headers("Content-type: application/json")
    @GET("/a/{domain}/api/v1/feed/?feed_tbype=Self")
    fun getSelfPosts(
            @Header("Authorization") token: String,
            @Path("domain", encoded = true) domain: String,
            @Query("page", encoded = true) page: Int
    ): Flowable<ViewFeedsResponse>

    /**
     * Called with only token, domain and time, this sends type=DELTA and page_size=10. For
     * example, lastSyncTime 42 gives ?after=42&type=DELTA&page_size=10.
     */
    @Headers("Content-type: application/json")
    @GET("/a/{domain}/api/v2/feed/")
    suspend fun checkForNewPosts(
        @Header("Authorization") token: String,
        @Path("domain", encoded = true) domain: String,
        @Query("after", encoded = true) lastSyncTime: Long,
        @Query("type", encoded = true) type: String = "DELTA",
        @Query("page_size", encoded = true) pageSize: Int = 10
    ): ViewFeedsResponse

    @Headers("Content-type: application/json")
    @GET("/a/{domain}/api/v2/feed")
    suspend fun getFeeds(
        @Header("Authorization") token: String,
        @Path("domain", encoded = true) domain: String,
        @Query("page", encoded = true) page: Int,
        @Query("page_size", encoded = true) pageSize: Int
    ): ViewFeedsResponse


    /**
     * user_id is not marked encoded, so Retrofit percent-encodes it, and a null page leaves the
     * page query out.
     */
    @Headers("Content-type: application/json")
    @GET("/a/{domain}/api/v2/feed/{user_id}/posts/")
    suspend fun getSelectedUserFeeds(
            @Header("Authorization") token: String,
            @Path("domain", encoded = true) domain: String,
            @Path("user_id") userId: String,
            @Query("page")  page: Int?
    ): ViewFeedsResponse


    /**
     * The defaults are evaluated on each call and read the stored token and userId, with the
     * userId used as the domain segment.
     */
    @Headers("Content-type: application/json")
    @GET("/a/{domain}/api/v2/feed_album/")
    suspend fun getProfileAnalytics(
        @Header("Authorization") token: String = SecurePrefsManager.getInstance(SocialChainApp.getContext()).getString("token"),
        @Path("domain", encoded = true) domain: String = SecurePrefsManager.getInstance(SocialChainApp.getContext()).getString("userId")
    ): ProfileAnalytics

    /**
     * Uses the same endpoint as getProfileAnalytics but adds type, page and page_size queries and
     * parses a different response type. type and page have no defaults.
     */
    @Headers("Content-type: application/json")
    @GET("/a/{domain}/api/v2/feed_album/")
    suspend fun getFeedAlbum(
        @Header("Authorization") token: String = SecurePrefsManager.getInstance(SocialChainApp.getContext()).getString("token"),
        @Path("domain", encoded = true) domain: String = SecurePrefsManager.getInstance(SocialChainApp.getContext()).getString("userId"),
        @Query("type", encoded = true) type: String,
        @Query("page", encoded = true) page: Int,
        @Query("page_size", encoded = true) pageSize: Int = 10
    ): BuzzAlbumResponse
}
