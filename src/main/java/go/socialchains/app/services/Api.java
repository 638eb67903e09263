/*
 * Declares the Retrofit interface through which the app reaches its backend over HTTP. Each method
 * binds one endpoint to a verb, a path, fixed headers and typed parameters. Retrofit builds and
 * sends the request when a returned Call is executed or enqueued, or when a returned Flowable or
 * Observable is subscribed. Most calls take the user's token as a per-call Authorization header
 * and a tenant segment as an encoded "domain" path parameter, so callers need both first. Bodies
 * and results are Gson trees or model classes, converted by whichever converter the Retrofit
 * instance is built with.
 */
package go.socialchains.app.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.chat.model.LinkCrawlerModel;
import go.socialchains.app.modal.CalendarSettings.CalendarSettingsRequest;
import go.socialchains.app.modal.CalendarSettings.GetCaldavSettingsResponse;
import go.socialchains.app.modal.CalendarSettings.GetSelectedCalendarResponse;
import go.socialchains.app.modal.DeviceInfoRequest;
import go.socialchains.app.modal.DeviceInfoResponse;
import go.socialchains.app.modal.EmailSettings.EmailSettingsRequest;
import go.socialchains.app.modal.EmailSettings.GetEmailSettingsResponse;
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.postFeeds;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;
import go.socialchains.app.modal.ScanAttemptsResult;
import go.socialchains.app.modal.TermsVideoResponse;
import go.socialchains.app.modal.commentFeeds.Comment;
import go.socialchains.app.modal.commentFeeds.FeedCommentsResponse;
import go.socialchains.app.modal.connections.ConnectionsItem;
import go.socialchains.app.modal.contacts.ContactDeleteItem;
import go.socialchains.app.modal.contacts.ContactDeleteResponse;
import go.socialchains.app.modal.contacts.ContactItem;
import go.socialchains.app.modal.contacts.ContactResposneItem;
import go.socialchains.app.modal.inviteFriends.GetInviteFriendsLinkResponse;
import go.socialchains.app.modal.inviteFriends.InviteFriendsViaEmailRequest;
import go.socialchains.app.modal.inviteFriends.InvitedFriendsListResponse;
import go.socialchains.app.modal.loggedInUserData.LoggedInUserResponse;
import go.socialchains.app.modal.messages.conversationDetail.Message;
import go.socialchains.app.modal.messages.conversationDetail.PostMessageRequest;
import go.socialchains.app.modal.messages.conversations.Conversations;
import go.socialchains.app.modal.notifications.NotificationItem;
import go.socialchains.app.modal.notifications.ViewNotificationResponse;
import go.socialchains.app.modal.privacySettings.PrivacySettingsResponse;
import go.socialchains.app.modal.searchUsers.ResultsItem;
import go.socialchains.app.modal.searchUsers.SearchUsersResponse;
import go.socialchains.app.modal.searchUsers.UserProfile;
import go.socialchains.app.modal.viewFeeds.FeedsItem;
import go.socialchains.app.modal.viewFeeds.ViewFeedsResponse;
import go.socialchains.app.views.barcodescanner.BasicRegistrationApiPayLoad;
import go.socialchains.app.views.connections.repository.pojo.RequestObject;
import go.socialchains.app.views.covid.VaccinationForm;
import go.socialchains.app.views.notificationScreen.newUI.AppNotification;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Paths with no leading slash are resolved under the base URL's own path, while paths starting
 * with "/" replace that path, so the two styles reach the same server path only when the base URL
 * has no path beyond the host. Every "domain" value is marked encoded, so it is inserted without
 * percent-escaping and must already be a valid path segment.
 */
public interface Api {

    /*********** Login SignUp***********/
    @Headers("Content-type: application/json")
    @POST("api/v1/register/")
    Call<JsonElement> signUpWithMobile(@Body JsonObject payLoadObj);

    /**
     * Posts to the same register endpoint, with the same argument type, as signUpWithMobile, so
     * the route alone does not tell the two apart; only the JSON the caller builds differs.
     */
    @Headers("Content-type: application/json")
    @POST("api/v1/register/")
    Call<JsonElement> signUpWithEmail(@Body JsonObject payLoadObj);

    /**
     * Takes no token parameter, unlike domainRegister below, so the request carries only the fixed
     * Content-type header and the caller's JSON.
     */
    @Headers("Content-type: application/json")
    @POST("api/v1/googleregister/")
    Call<JsonElement> signUpWithGoogle(@Body JsonObject payLoadObj);

    /**
     * The result is an untyped JsonElement, so callers read fields by name with no compile-time
     * check of the shape. A non-2xx status still completes the Call normally, with body() null and
     * the server's reply in errorBody().
     */
    @Headers("Content-type: application/json")
    @POST("api/v1/login/")
    Call<JsonElement> signIn(@Body JsonObject payLoadObj);

    /**
     * The body comes before the token here. Retrofit binds each argument by its annotation, so the
     * order only matters to callers, who must pass the payload first.
     */
    @Headers("Content-type: application/json")
    @POST("api/v1/domain_register/")
    Call<JsonElement> domainRegister(@Body JsonObject payLoadObj, @Header("Authorization") String accessToken);

    /**
     * Sends the whole LoggedInUserResponse model as the PUT body, so every field the converter
     * writes out goes to the server, not just the ones the caller changed.
     */
    @Headers("Content-type: application/json")
    @PUT("a/{domain}/api/v1/users/me/")
    Call<JsonElement> UpdateProfile(@Header("Authorization") String accessToken,
                                    @Path(value = "domain", encoded = true) String domain,
                                    @Body LoggedInUserResponse loggedInUserResponse);

    /**
     * Same PUT path as UpdateProfile, but with a smaller payload type and a Flowable result.
     * Nothing is sent until subscription, and each new subscription sends the request again.
     */
    @Headers("Content-type: application/json")
    @PUT("a/{domain}/api/v1/users/me/")
    Flowable<JsonObject> updateBasicProfile(@Header("Authorization") String accessToken,
                                            @Path(value = "domain", encoded = true) String domain,
                                            @Body BasicRegistrationApiPayLoad payLoad);

    /**
     * Closing an account is a POST with a caller-built JsonObject. Nothing in this signature
     * limits which fields that object holds.
     */
    @Headers("Content-type: application/json")
    @POST("a/{domain}/api/v1/user/close/")
    Call<JsonElement> CloseAccount(@Header("Authorization") String accessToken,
                                   @Path(value = "domain", encoded = true) String domain,
                                   @Body JsonObject payLoadObj);

    /**
     * A GET with no body and no query, so the token is the only per-call input to the request.
     */
    @GET("api/v1/resend_email/")
    @Headers("Content-type: application/json")
    Call<JsonElement> resendEmail(@Header("Authorization") String accessToken);

    /**
     * The new address travels in the caller's JsonObject body; the token is sent alongside it as
     * the Authorization header.
     */
    @POST("api/v1/update_email/")
    @Headers("Content-type: application/json")
    Call<JsonElement> updateEmail(@Header("Authorization") String accessToken,
                                  @Body JsonObject payLoadObj);

    /**
     * Takes the body first and the token second, the reverse of most token-bearing calls in this
     * interface.
     */
    @Headers("Content-type: application/json")
    @POST("api/v1/verify_otp/")
    Call<JsonElement> verifyOTP(@Body JsonObject payLoadObj, @Header("Authorization") String accessToken);

    /**
     * Unlike verifyOTP, this login variant takes no token and sends only the JSON body.
     */
    @Headers("Content-type: application/json")
    @POST("api/v1/login_otp/")
    Call<JsonElement> verifyOtpLogin(@Body JsonObject payLoadObj);

    /**
     * Sends the token together with a JSON body; the keys inside that body are set entirely by the
     * caller.
     */
    @Headers("Content-type: application/json")
    @POST("api/v1/update_password/")
    Call<JsonElement> updatePassword(@Header("Authorization") String authorizationToken, @Body JsonObject payLoadObj);

    /**
     * No token parameter, so whatever identifies the user for verification has to travel in the
     * JSON body.
     */
    @Headers("Content-type: application/json")
    @POST("api/v1/verify_email/")
    Call<JsonElement> emailVerification(@Body JsonObject payLoadObj);

    /**
     * This path has no version segment, unlike most endpoints here, and the call takes no token.
     */
    @Headers("Content-type: application/json")
    @POST("api/forgot_password/")
    Call<JsonElement> forgotPassword(@Body JsonObject payLoadObj);

    /**
     * Shares the versionless path prefix of forgotPassword and, like it, sends only the caller's
     * JSON body.
     */
    @Headers("Content-type: application/json")
    @POST("api/forgot_password_confirm/")
    Call<JsonElement> confirmForgotPassword(@Body JsonObject payLoadObj);


    /*********** messages & connections***********/
    @POST("a/{domain}/api/v1/disconnect_connections/")
    @Headers("Content-type: application/json")
    Call<JsonElement> disconnectWithUser(@Header("Authorization") String oAuth, @Path(value = "domain", encoded = true) String domain, @Body JsonObject jsonObject);

    /**
     * Targets the same endpoint as blockUserNew. This one returns a one-shot Call, while that one
     * returns a Flowable.
     */
    @POST("a/{domain}/api/v1/block_connections/")
    @Headers("Content-type: application/json")
    Call<JsonElement> blockUser(@Header("Authorization") String oAuth, @Path(value = "domain", encoded = true) String domain, @Body JsonObject jsonObject);


    /**
     * The JSON array is converted straight into a list of Conversations, so an empty array yields
     * an empty list. A body that is not an array makes conversion throw, and the caller sees that
     * as a failure rather than a response.
     */
    @GET("a/{domain}/api/v1/inbox/")
    @Headers("Content-type: application/json")
    Call<List<Conversations>> getAllConversations(@Header("Authorization") String authorization, @Path(value = "domain", encoded = true) String domain);

    /**
     * recipientId is also marked encoded, so the caller must escape any reserved characters in it
     * before passing it in.
     */
    @GET("a/{domain}/api/v1/dm/recipient/{recipientId}/")
    @Headers("Content-type: application/json")
    Call<List<Message>> getAllMessages(@Header("Authorization") String authorization, @Path(value = "domain", encoded = true) String domain, @Path(value = "recipientId", encoded = true) String recipientId);

    /**
     * Both the request and the result are typed models, so a field renamed on either side only
     * shows up at conversion time.
     */
    @POST("a/{domain}/api/v1/create_dm/")
    @Headers("Content-type: application/json")
    Call<Message> postMessage(@Header("Authorization") String authorization, @Path(value = "domain", encoded = true) String domain, @Body PostMessageRequest postMessageRequest);

    /**
     * Fetches messages with a POST, so the filters travel in the JSON body rather than the query.
     * This call also sends the fixed User-Agent header.
     */
    @POST("a/{domain}/api/v1/get_messages/")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getMessages(@Header("Authorization") String authorization, @Path(value = "domain", encoded = true) String domain, @Body JsonObject jsonObject);

    /**
     * A v2 path with no trailing slash, unlike its siblings; Retrofit sends the path exactly as
     * written.
     */
    @POST("a/{domain}/api/v2/msg/abuse")
    @Headers("Content-type: application/json")
    Call<JsonElement> reportMessageActionsToServer(@Header("Authorization") String oAuth, @Path(value = "domain", encoded = true) String domain, @Body JsonObject jsonObject);

    /**
     * POSTs a caller-built action object to the v1 messages path and hands back the raw JSON
     * reply.
     */
    @POST("a/{domain}/api/v1/messages/")
    @Headers("Content-type: application/json")
    Call<JsonElement> postingMessageActionsToServer(@Header("Authorization") String oAuth, @Path(value = "domain", encoded = true) String domain, @Body JsonObject jsonObject);

    /**
     * Same calling shape as the other message actions: token, encoded domain and a free-form
     * JsonObject body.
     */
    @POST("a/{domain}/api/v1/mute_messages/")
    @Headers("Content-type: application/json")
    Call<JsonElement> muteNormalConversation(@Header("Authorization") String oAuth, @Path(value = "domain", encoded = true) String domain, @Body JsonObject jsonObject);

    /**
     * POST overload of readNotifications. Another method with the same name issues a GET on the
     * same path with no body, and Java picks between them by argument count.
     */
    @POST("a/{domain}/api/v1/read_notifications/")
    @Headers("Content-type: application/json")
    Call<JsonElement> readNotifications(@Header("Authorization") String oAuth, @Path(value = "domain", encoded = true) String domain, @Body JsonObject jsonObject);

    /**
     * Takes neither token nor domain. The path is relative to the base URL, and the typed request
     * is serialised as the JSON body.
     */
    @POST("api/v1/deviceinfo/")
    @Headers("Content-type: application/json")
    Call<List<DeviceInfoResponse>> getDeviceInfo(@Body DeviceInfoRequest byteArray);

    /**
     * The ArrayList is serialised as a JSON array, so an empty list still sends "[]" and returns
     * whatever list the server replies with.
     */
    @POST("a/{domain}/api/v1/contactsync/")
    @Headers("Content-type: application/json")
    Call<List<ContactResposneItem>> contactsync(@Header("Authorization") String accessToken,
                                                @Path(value = "domain", encoded = true) String domain,
                                                @Body ArrayList<ContactItem> contactItem);

    /**
     * Deletion is done with a POST to a batch path; the items to remove travel in the
     * ContactDeleteItem body.
     */
    @POST("a/{domain}/api/v1/contacts/batch/delete/")
    @Headers("Content-type: application/json")
    Call<ContactDeleteResponse> contactdelete(@Header("Authorization") String accessToken,
                                              @Path(value = "domain", encoded = true) String domain,
                                              @Body ContactDeleteItem contactDeleteItem);

    @GET
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> apiPagination(@Header("Authorization") String accessToken,
                                    @Url String url);

    /**
     * The trailing "?" leaves an empty query to which "name" is appended. The value is marked
     * encoded, so percent sequences pass through unchanged and the caller must encode it
     * beforehand.
     */
    @GET("a/{domain}/api/v1/get_group_name/?")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> changeCircleLink(@Header("Authorization") String accessToken,
                                       @Path(value = "domain", encoded = true) String domain,
                                       @Query(value = "name", encoded = true) String searchString);

    @GET
    @Headers("Content-type: application/json")
    Call<SearchUsersResponse> searchUsers(@Header("Authorization") String accessToken,
                                          @Url String url);


    /**
     * Same request as searchUsers with a Flowable result. The request is sent per subscription,
     * not when the method is called.
     */
    @GET
    @Headers("Content-type: application/json")
    Flowable<SearchUsersResponse> searchUsersNew(@Header("Authorization") String accessToken,
                                                 @Url String url);

    @GET
    @Headers("Content-type: application/json")
    Call<ViewNotificationResponse> viewNotifications(@Header("Authorization") String accessToken,
                                                     @Url String url);


    /**
     * The caller passes the full feed URL, and the reply is converted into a ViewFeedsResponse.
     */
    @GET
    @Headers("Content-type: application/json")
    Call<ViewFeedsResponse> viewFeeds(@Header("Authorization") String accessToken,
                                      @Url String url);

    /**
     * The int page is turned into text, so page 2 gives "/a/{domain}/api/v1/feed?page=2". The
     * leading slash makes the path absolute from the host root.
     */
    @GET("/a/{domain}/api/v1/feed")
    @Headers("Content-type: application/json")
    Flowable<ViewFeedsResponse> getFeeds(@Header("Authorization") String accessToken,
                                         @Path(value = "domain", encoded = true) String domain,
                                         @Query(value = "page", encoded = true) int page);

    /**
     * The fixed feed_type query stays and the two parameters follow it, so page 1 with size 20
     * yields "?feed_type=Self&page=1&page_size=20".
     */
    @GET("/a/{domain}/api/v2/feed/?feed_type=Self")
    @Headers("Content-type: application/json")
    Flowable<ViewFeedsResponse> getSelfPosts(@Header("Authorization") String accessToken,
                                             @Path(value = "domain", encoded = true) String domain,
                                             @Query(value = "page", encoded = true) int page,
                                             @Query(value = "page_size", encoded = true) int page_size);

    /**
     * Creates a post from a free-form JsonObject and converts the reply into the postFeeds model.
     */
    @POST("a/{domain}/api/v2/feed/")
    @Headers("Content-type: application/json")
    Call<postFeeds> postFeed(@Header("Authorization") String accessToken,
                             @Path(value = "domain", encoded = true) String domain,
                             @Body JsonObject obj);

    @GET
    @Headers("Content-type: application/json")
    Flowable<ViewFeedsResponse> getFeeds(@Header("Authorization") String accessToken,
                                         @Url String url);

    /**
     * Absolute path from the host root. The reply is converted into a single Comment.
     */
    @POST("/a/{domain}/api/v1/comments/")
    @Headers("Content-type: application/json")
    Call<Comment> postComment(@Header("Authorization") String accessToken,
                              @Path(value = "domain", encoded = true) String domain,
                              @Body JsonObject obj);

    /**
     * GET form of readNotifications, with no body; only the token and domain vary per call.
     */
    @GET("a/{domain}/api/v1/read_notifications/")
    @Headers("Content-type: application/json")
    Call<JsonElement> readNotifications(@Header("Authorization") String accessToken,
                                        @Path(value = "domain", encoded = true) String domain);

    /**
     * The chat media parameter endpoints for image, docs, audio and video differ only in their
     * last path segment, and all return S3MediaParamsResponse.
     */
    @GET("a/{domain}/api/v1/s3chatimageparams/")
    @Headers("Content-type: application/json")
    Call<S3MediaParamsResponse> getChatImageParams(@Header("Authorization") String accessToken,
                                                   @Path(value = "domain", encoded = true) String domain);

    @GET("a/{domain}/api/v1/s3chatdocsparams/")
    @Headers("Content-type: application/json")
    Call<S3MediaParamsResponse> getChatDocsParams(@Header("Authorization") String accessToken,
                                                  @Path(value = "domain", encoded = true) String domain);

    @GET("a/{domain}/api/v1/s3chataudioparams/")
    @Headers("Content-type: application/json")
    Call<S3MediaParamsResponse> getChatAudioParams(@Header("Authorization") String accessToken,
                                                   @Path(value = "domain", encoded = true) String domain);

    @GET("a/{domain}/api/v1/s3chatvideoparams/")
    @Headers("Content-type: application/json")
    Call<S3MediaParamsResponse> getChatVideoParams(@Header("Authorization") String accessToken,
                                                   @Path(value = "domain", encoded = true) String domain);

    /**
     * No domain segment here. The same path is also reached through getS3ImageParamsForKycLogs,
     * which returns an Observable instead of a Call.
     */
    @GET("api/v1/log_upload/")
    @Headers("Content-type: application/json")
    Call<S3MediaParamsResponse> getChatLogParams(@Header("Authorization") String accessToken);

    /**
     * Another media parameter endpoint with the same token-plus-domain shape, returning
     * S3MediaParamsResponse.
     */
    @GET("a/{domain}/api/v1/s3groupimageparams/")
    @Headers("Content-type: application/json")
    Call<S3MediaParamsResponse> getChatProfileUpdateParams(@Header("Authorization") String accessToken,
                                                           @Path(value = "domain", encoded = true) String domain);

    /**
     * Observable result, so the GET runs once per subscription, and an unsubscribed Observable
     * sends nothing.
     */
    @GET("a/{domain}/api/v1/s3buzzimageparams/")
    @Headers("Content-type: application/json")
    Observable<S3MediaParamsResponse> getS3ImageParams(@Header("Authorization") String accessToken,
                                                       @Path(value = "domain", encoded = true) String domain);

    /**
     * Video twin of getS3ImageParams, with the same Observable behaviour.
     */
    @GET("a/{domain}/api/v1/s3buzzvideoparams/")
    @Headers("Content-type: application/json")
    Observable<S3MediaParamsResponse> getS3VideoParams(@Header("Authorization") String accessToken,
                                                       @Path(value = "domain", encoded = true) String domain);

    /**
     * The last segment is a parameter, so passing "s3chatimageparams" builds the same URL as
     * getChatImageParams. Because it is encoded, a value holding "/" adds extra path segments.
     */
    @GET("a/{domain}/api/v1/{pathExtention}/")
    @Headers("Content-type: application/json")
    Call<S3MediaParamsResponse> getMediaUploadUrlFromS3(@Header("Authorization") String accessToken,
                                                        @Path(value = "domain", encoded = true) String domain,
                                                        @Path(value = "pathExtention", encoded = true) String pathExtention);

    /**
     * Builds a multipart form in parameter order: each named RequestBody becomes a form field and
     * the file part goes last, which S3 POST uploads need because fields after the file are
     * ignored. No Authorization header is sent; the policy and signature fields carry the
     * authorisation.
     */
    @Multipart
    @POST
    Call<uploadMediaToS3Response> uploadMediaToS3(@Url String url,
                                                  @Part("key") okhttp3.RequestBody key,
                                                  @Part("AWSAccessKeyId") okhttp3.RequestBody AWSAccessKeyId,
                                                  @Part("acl") RequestBody acl,
                                                  @Part("success_action_status") RequestBody success_action_status,
                                                  @Part("policy") RequestBody policy,
                                                  @Part("signature") RequestBody signature,
                                                  @Part("Content-Type") RequestBody Content_Type,
                                                  @Part MultipartBody.Part file);

    /**
     * Absolute path. If the server answers 204 with no content, Retrofit returns a successful
     * Response whose body is null.
     */
    @DELETE("/a/{domain}/api/v2/feed/{feedId}/")
    @Headers("Content-type: application/json")
    Call<FeedsItem> deleteFeed(@Header("Authorization") String accessToken,
                               @Path(value = "domain", encoded = true) String domain,
                               @Path(value = "feedId", encoded = true) String feedId);

    /**
     * PUT to the v1 viewfeeds path with the full FeedsItem as the body; the feedId goes into the
     * path unescaped.
     */
    @PUT("/a/{domain}/api/v1/viewfeeds/{feedId}/")
    @Headers("Content-type: application/json")
    Call<FeedsItem> manipulateFeed(@Header("Authorization") String accessToken,
                                   @Body FeedsItem feeds, @Path(value = "domain", encoded = true) String domain,
                                   @Path(value = "feedId", encoded = true) String feedId);

    /**
     * The fixed "version=v2" query is part of the path string. The full FeedsItem is sent as the
     * body.
     */
    @PUT("/a/{domain}/api/v2/feed/{feedId}/?version=v2")
    @Headers("Content-type: application/json")
    Call<FeedsItem> editFeed(@Header("Authorization") String accessToken,
                             @Body FeedsItem feeds, @Path(value = "domain", encoded = true) String domain,
                             @Path(value = "feedId", encoded = true) String feedId);

    /**
     * Same verb, path, parameters and result type as editFeed, so both produce identical requests
     * for the same arguments.
     */
    @PUT("/a/{domain}/api/v2/feed/{feedId}/?version=v2")
    @Headers("Content-type: application/json")
    Call<FeedsItem> editSharedFeed(@Header("Authorization") String accessToken,
                                   @Body FeedsItem feeds, @Path(value = "domain", encoded = true) String domain,
                                   @Path(value = "feedId", encoded = true) String feedId);

    /**
     * The trailing "?" adds an empty query and nothing is appended, so the request carries only
     * the token.
     */
    @GET("api/v1/logout/?")
    @Headers("Content-type: application/json")
    Call<JsonElement> logout(@Header("Authorization") String accessToken);

    /**
     * Creates a group from the caller's JsonObject and sends the fixed User-Agent header with it.
     */
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    @POST("a/{domain}/api/v1/groups/")
    Call<JsonElement> createNewCircle(@Header("Authorization") String accessToken,
                                      @Path(value = "domain", encoded = true) String domain,
                                      @Body JsonObject jsonObject);

    /**
     * Same verb, path and parameter types as updateGroupDetails; only the body the caller builds
     * differs.
     */
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    @PUT("a/{domain}/api/v1/groups/{id}/")
    Call<JsonElement> removeGroupUser(@Header("Authorization") String accessToken,
                                      @Path(value = "domain", encoded = true) String domain,
                                      @Path(value = "id", encoded = true) String id,
                                      @Body JsonObject jsonObject);

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null for end sends
     * only start.
     */
    @GET("a/{domain}/api/v1/groups/deleted/")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<ArrayList<String>> getDeletedCircleIDs(@Header("Authorization") String accessToken,
                                                @Path(value = "domain", encoded = true) String domain,
                                                @Query(value = "start", encoded = true) String start,
                                                @Query(value = "end", encoded = true) String end);

    /**
     * Group detail GET with the fixed "version=v2" query; id goes into the path unescaped.
     */
    @GET("a/{domain}/api/v1/groups/{id}/info/?version=v2")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getGroupDetails(@Header("Authorization") String accessToken,
                                      @Path(value = "domain", encoded = true) String domain,
                                      @Path(value = "id", encoded = true) String id);

    /**
     * The body is a JsonArray rather than an object, so several invitations can travel in one
     * request.
     */
    @POST("a/{domain}/api/v1/group_invite/")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> circleInviteJoinApi(@Header("Authorization") String accessToken,
                                          @Path(value = "domain", encoded = true) String domain,
                                          @Body JsonArray jsonArray);

    /**
     * The invitation type is fixed in the path's query string, and no further query parameters are
     * added.
     */
    @GET("a/{domain}/api/v1/group_invite/?type=received")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getInvitationCircle(@Header("Authorization") String accessToken,
                                          @Path(value = "domain", encoded = true) String domain);

    /**
     * group and joined are appended after the fixed type=sent, and each is dropped when its value
     * is null.
     */
    @GET("a/{domain}/api/v1/group_invite/?type=sent")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getJoinedMembers(@Header("Authorization") String accessToken,
                                       @Path(value = "domain", encoded = true) String domain,
                                       @Query(value = "group", encoded = true) String group,
                                       @Query(value = "joined", encoded = true) String joined);

    /**
     * No domain segment, and the log content travels inside the JSON body rather than as a file
     * part.
     */
    @POST("api/v1/update_logs/")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> uploadLogFileToServer(@Header("Authorization") String accessToken,
                                            @Body JsonObject jsonObject);

    /**
     * DELETE on the group resource, with the id placed into the path without escaping.
     */
    @DELETE("a/{domain}/api/v1/groups/{id}/")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> deleteGroup(@Header("Authorization") String accessToken,
                                  @Path(value = "domain", encoded = true) String domain,
                                  @Path(value = "id", encoded = true) String id);

    /**
     * Takes no parameters at all, so this request carries no token and no domain.
     */
    @DELETE("api/v1/groups/")
    @Headers("Content-type: application/json")
    Call<JsonElement> deleteCircle();

    /**
     * Lists groups with the fixed v2 query. searchGroupsByPrivacy and searchGroupsByName reuse
     * this path and add queries to it.
     */
    @GET("a/{domain}/api/v1/groups/?version=v2")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getAllGroups(@Header("Authorization") String accessToken,
                                   @Path(value = "domain", encoded = true) String domain);

    /**
     * Like deleteCircle, it takes no token; the request sends only the JsonObject body.
     */
    @POST("api/v1/groups/")
    @Headers("Content-type: application/json")
    Call<JsonElement> updateCircle(@Body JsonObject jsonObject);

    /**
     * Every query value is a String marked encoded. A null timestamp is omitted, leaving only
     * conference_id and length.
     */
    @GET("api/v1/xmpp_chat/?")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getMsgApi(@Header("Authorization") String accessToken, @Query(value = "conference_id", encoded = true) String id, @Query(value = "timestamp", encoded = true) String timeStamp, @Query(value = "length", encoded = true) String length);

    /**
     * Five encoded queries. Any that is null is dropped from the URL rather than sent empty.
     */
    @GET("api/v1/xmpp_chat/?")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getMsgApiDM(@Header("Authorization") String accessToken, @Query(value = "username", encoded = true) String id, @Query(value = "peer", encoded = true) String peer, @Query(value = "timestamp", encoded = true) String timeStamp, @Query(value = "length", encoded = true) String length, @Query(value = "type", encoded = true) String type);

    /**
     * length and offset are strings, so the caller formats numbers such as "20" and "40" itself.
     */
    @GET("api/v1/xmpp_monthly_chat/?")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getAllDmList(@Header("Authorization") String accessToken, @Query(value = "username", encoded = true) String id, @Query(value = "length", encoded = true) String length, @Query(value = "offset", encoded = true) String offset);

    /**
     * Posts the caller's JsonObject and converts the reply into a typed ScanAttemptsResult.
     */
    @POST("a/{domain}/api/v1/scan_attempts/")
    @Headers("Content-type: application/json")
    Call<ScanAttemptsResult> updateScanAttemptsCount(@Header("Authorization") String accessToken,
                                                     @Path(value = "domain", encoded = true) String domain, @Body JsonObject jsonObject);

    /**
     * POST to the connections path. connectWithUserNew, resendRequest and resendRequestNew hit the
     * same path with different body or result types.
     */
    @POST("a/{domain}/api/v1/connections/")
    @Headers("Content-type: application/json")
    Call<JsonElement> connectWithUser(@Header("Authorization") String accessToken,
                                      @Path(value = "domain", encoded = true) String domain,
                                      @Body JsonObject jsonObject);

    /**
     * POSTs to get_connections. acceptOrRejectConnectionRequest sends the same request and returns
     * a Flowable.
     */
    @POST("a/{domain}/api/v1/get_connections/")
    @Headers("Content-type: application/json")
    Call<JsonElement> connectionRequestOperation(@Header("Authorization") String accessToken,
                                                 @Path(value = "domain", encoded = true) String domain,
                                                 @Body JsonObject jsonObject);

    /**
     * GET on the same connections path the POST calls use. The reply is converted into a list of
     * ConnectionsItem.
     */
    @GET("a/{domain}/api/v1/connections/")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<List<ConnectionsItem>> getConnections(@Header("Authorization") String accessToken,
                                               @Path(value = "domain", encoded = true) String domain);

    /**
     * The search text goes into "q" marked encoded, so the caller passes it already
     * percent-encoded.
     */
    @GET("a/{domain}/api/v1/search_connections/")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> searchConnections(@Header("Authorization") String accessToken,
                                        @Path(value = "domain", encoded = true) String domain,
                                        @Query(value = "q", encoded = true) String name);

    /**
     * A form-urlencoded content type is declared, though this GET carries no body to describe.
     */
    @GET("a/{domain}/api/v1/users/me/")
    @Headers("Content-type: application/x-www-form-urlencoded")
    Call<LoggedInUserResponse> getLoggedInUserDetail(@Header("Authorization") String accessToken,
                                                     @Path(value = "domain", encoded = true) String domain);

    /**
     * Sends no headers and no token, so it can be called before any login.
     */
    @GET("maintenance/")
    Call<JsonElement> getApiStatus();

    /**
     * Returns the activity list as untyped JSON, which callers read field by field.
     */
    @GET("a/{domain}/api/v1/activity/")
    @Headers("Content-type: application/json")
    Call<JsonElement> getActivities(@Header("Authorization") String accessToken,
                                    @Path(value = "domain", encoded = true) String domain);

    /**
     * Adds privacy after the fixed version query, for example "?version=v2&privacy=public".
     */
    @GET("a/{domain}/api/v1/groups/?version=v2")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> searchGroupsByPrivacy(@Header("Authorization") String accessToken,
                                            @Path(value = "domain", encoded = true) String domain,
                                            @Query(value = "privacy", encoded = true) String privacy);

    /**
     * Like searchGroupsByPrivacy plus a name filter. Either value is dropped when null.
     */
    @GET("a/{domain}/api/v1/groups/?version=v2")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> searchGroupsByName(@Header("Authorization") String accessToken,
                                         @Path(value = "domain", encoded = true) String domain,
                                         @Query(value = "privacy", encoded = true) String privacy,
                                         @Query(value = "name", encoded = true) String name);

    /**
     * Same groups path but without the version query, so only privacy is sent.
     */
    @GET("a/{domain}/api/v1/groups/?")
    @Headers("Content-type: application/json")
    Call<JsonElement> getDiscoverListOfGroups(@Header("Authorization") String accessToken,
                                              @Path(value = "domain", encoded = true) String domain,
                                              @Query(value = "privacy", encoded = true) String privacy);

    /**
     * Absolute path. The OTP request needs only the token and domain.
     */
    @GET("/a/{domain}/api/v1/request_otp/")
    @Headers("Content-type: application/json")
    Call<JsonElement> requestWebOtp(@Header("Authorization") String accessToken,
                                    @Path(value = "domain", encoded = true) String domain);

    /**
     * feed is not marked encoded, so Retrofit percent-escapes it. page and pageSize are ints
     * turned into text.
     */
    @GET("/a/{domain}/api/v2/comments/")
    @Headers("Content-type: application/json")
    Call<FeedCommentsResponse> getAllCommentFromPost(@Header("Authorization") String accessToken,
                                                     @Path(value = "domain", encoded = true) String domain,
                                                     @Query(value = "feed") String feed,
                                                     @Query(value = "page", encoded = true) int page,
                                                     @Query(value = "page_size", encoded = true) int pageSize);

    /**
     * The topic type is appended to the empty query left by the trailing "?".
     */
    @GET("a/{domain}/api/v1/topics/?")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getTopic(@Header("Authorization") String accessToken,
                               @Path(value = "domain", encoded = true) String domain,
                               @Query(value = "type", encoded = true) String type);

    /**
     * Here the body comes before the domain. The reply is converted into the FeedsItem of the new
     * share.
     */
    @POST("/a/{domain}/api/v2/share/")
    @Headers("Content-type: application/json")
    Call<FeedsItem> sharePost(@Header("Authorization") String accessToken, @Body JsonObject jsonObject,
                              @Path(value = "domain", encoded = true) String domain);

    /**
     * Same shape as getGroupDetails, but on the link sub-path.
     */
    @GET("a/{domain}/api/v1/groups/{id}/link/?version=v2")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getGroupDetailsByLink(@Header("Authorization") String accessToken,
                                            @Path(value = "domain", encoded = true) String domain,
                                            @Path(value = "id", encoded = true) String id);

    /**
     * role and name both follow the fixed version query, and either is omitted when null.
     */
    @GET("a/{domain}/api/v1/groups/{id}/users/?version=v2")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getCircleMembers(@Header("Authorization") String accessToken,
                                       @Path(value = "domain", encoded = true) String domain,
                                       @Path(value = "id", encoded = true) String id,
                                       @Query(value = "role", encoded = true) String role,
                                       @Query(value = "name", encoded = true) String name);

    /**
     * Identical in verb, path and queries to getCircleMembersAll. Neither sends a role filter.
     */
    @GET("a/{domain}/api/v1/groups/{id}/users/?version=v2")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getPublicCircleMembers(@Header("Authorization") String accessToken,
                                             @Path(value = "domain", encoded = true) String domain,
                                             @Path(value = "id", encoded = true) String id,
                                             @Query(value = "name", encoded = true) String name);

    /**
     * level and parentId become queries. getSubCircleNoParent sends the same request without
     * parentId.
     */
    @GET("a/{domain}/api/v1/groups/{id}/hierarchy/")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getSubCircle(@Header("Authorization") String accessToken,
                                   @Path(value = "domain", encoded = true) String domain,
                                   @Path(value = "id", encoded = true) String id,
                                   @Query(value = "level", encoded = true) String level,
                                   @Query(value = "parentId", encoded = true) String parentId);

    /**
     * Omits parentId, which matches calling getSubCircle with a null parentId.
     */
    @GET("a/{domain}/api/v1/groups/{id}/hierarchy/")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getSubCircleNoParent(@Header("Authorization") String accessToken,
                                           @Path(value = "domain", encoded = true) String domain,
                                           @Path(value = "id", encoded = true) String id,
                                           @Query(value = "level", encoded = true) String level);

    /**
     * A name filter instead of parentId; the trailing "?" adds nothing of its own.
     */
    @GET("a/{domain}/api/v1/groups/{id}/hierarchy/?")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getSubCircleSearch(@Header("Authorization") String accessToken,
                                         @Path(value = "domain", encoded = true) String domain,
                                         @Path(value = "id", encoded = true) String id,
                                         @Query(value = "level", encoded = true) String level,
                                         @Query(value = "name", encoded = true) String name);

    /**
     * Same users path as getCircleMembers, but without the version=v2 query.
     */
    @GET("a/{domain}/api/v1/groups/{id}/users/")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getCircleAdmins(@Header("Authorization") String accessToken,
                                      @Path(value = "domain", encoded = true) String domain,
                                      @Path(value = "id", encoded = true) String id,
                                      @Query(value = "role", encoded = true) String role,
                                      @Query(value = "name", encoded = true) String name);

    /**
     * Fetches members with only the optional name filter after the fixed version query.
     */
    @GET("a/{domain}/api/v1/groups/{id}/users/?version=v2")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getCircleMembersAll(@Header("Authorization") String accessToken,
                                          @Path(value = "domain", encoded = true) String domain,
                                          @Path(value = "id", encoded = true) String id,
                                          @Query(value = "name", encoded = true) String name);

    /**
     * Deletion in the hierarchy is a POST, with the target named inside the JSON body.
     */
    @POST("a/{domain}/api/v1/hierarchy_delete/")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> deleteHierarchyGroup(@Header("Authorization") String accessToken,
                                           @Path(value = "domain", encoded = true) String domain,
                                           @Body JsonObject jsonObject);

    @GET("api/")
    Call<LinkCrawlerModel> getAddressFromLinkPreview(@Query("url") String url);

    /**
     * Sends the transfer details in the JSON body, along with the token and the fixed User-Agent.
     */
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    @POST("a/{domain}/api/v1/hierarchy_transfer/")
    Call<JsonElement> updateHierarchyCircleChiefAdmin(@Header("Authorization") String accessToken,
                                                      @Path(value = "domain", encoded = true) String domain, @Body JsonObject jsonObject);

    @GET
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> getAllGroupsPagination(@Header("Authorization") String accessToken,
                                             @Url String url);

    /**
     * The room calls take only a JSON body, with no token, no domain and no per-call headers.
     */
    @POST("api/create_room_with_opts")
    @Headers("Content-type: application/json")
    Call<JsonElement> creatNewRoom(@Body JsonObject obj);

    @POST("api/change_room_option")
    @Headers("Content-type: application/json")
    Call<JsonElement> changeRoomOption(@Body JsonObject obj);

    @POST("api/get_room_options")
    @Headers("Content-type: application/json")
    Call<JsonElement> getRoomOptions(@Body JsonObject obj);

    @POST("api/destroy_room")
    @Headers("Content-type: application/json")
    Call<JsonElement> destroyRoom(@Body JsonObject obj);

    @POST("api/get_room_occupants")
    @Headers("Content-type: application/json")
    Call<JsonElement> getRoomOccupants(@Body JsonObject obj);

    /**
     * The same path is also read by getUserReferalDetails, which returns an Observable of
     * JsonObject instead of a typed response.
     */
    @GET("a/{domain}/api/v1/user/invite/")
    @Headers("Content-type: application/json")
    Call<GetInviteFriendsLinkResponse> GetInvitedFriendsLink(@Header("Authorization") String accessToken,
                                                             @Path(value = "domain", encoded = true) String domain);

    /**
     * Declares a form-urlencoded content type on a bodyless GET. A reply whose top level is not a
     * JSON object cannot be converted to JsonObject.
     */
    @GET("a/{domain}/api/v1/user/invite/")
    @Headers("Content-type: application/x-www-form-urlencoded")
    Observable<JsonObject> getUserReferalDetails(@Header("Authorization") String accessToken,
                                                 @Path(value = "domain", encoded = true) String domain);


    /**
     * A JSON array reply becomes a list of InvitedFriendsListResponse, which is empty when the
     * array is empty.
     */
    @GET("a/{domain}/api/v1/user/subscribe/")
    @Headers("Content-type: application/json")
    Call<List<InvitedFriendsListResponse>> GetInvitedFriendsList(@Header("Authorization") String accessToken,
                                                                 @Path(value = "domain", encoded = true) String domain);

    /**
     * The list is serialised as a JSON array of request objects, one per invited address.
     */
    @POST("a/{domain}/api/v1/user/invite/")
    @Headers("Content-type: application/json")
    Call<JsonElement> InviteFriendsViaEmail(@Header("Authorization") String accessToken,
                                            @Path(value = "domain", encoded = true) String domain,
                                            @Body List<InviteFriendsViaEmailRequest> userEmails);

    @GET("a/{domain}/api/v1/invite_csv")
    Call<ResponseBody> downloadInviteReport(@Header("Authorization") String accessToken,
                                            @Path(value = "domain", encoded = true) String domain);


    /**
     * Same path as getS3ImageParamsForKyc, but with an Observable result.
     */
    @GET("api/v1/kyc_upload/")
    @Headers("Content-type: application/json")
    Observable<S3MediaParamsResponse> getS3ImageParamsForKycNew(@Header("Authorization") String accessToken);

    /**
     * Same path as getChatLogParams, with an Observable result.
     */
    @GET("api/v1/log_upload/")
    @Headers("Content-type: application/json")
    Observable<S3MediaParamsResponse> getS3ImageParamsForKycLogs(@Header("Authorization") String accessToken);

    /**
     * Returns upload parameters for feedback as an Observable; postFeedBack then sends the
     * feedback JSON.
     */
    @GET("api/v1/feedback_upload/")
    @Headers("Content-type: application/json")
    Observable<S3MediaParamsResponse> getS3ImageParamsForFeedback(@Header("Authorization") String accessToken);

    /**
     * No domain segment; the feedback content travels in the JsonObject body.
     */
    @POST("api/v1/feedback/")
    @Headers("Content-type: application/json")
    Call<JsonElement> postFeedBack(@Header("Authorization") String accessToken,
                                   @Body JsonObject obj);


    /**
     * photoIdVerification and kycVerification share a parameter shape and differ only in their v2
     * path.
     */
    @POST("api/v2/photo_id_verification/")
    @Headers("Content-type: application/json")
    Call<JsonElement> photoIdVerification(@Header("Authorization") String accessToken,
                                          @Body JsonObject uploadIdPhotoFormat);

    @POST("api/v2/kyc_verification/")
    @Headers("Content-type: application/json")
    Call<JsonElement> kycVerification(@Header("Authorization") String accessToken,
                                      @Body JsonObject uploadIdPhotoFormat);

    /**
     * Posts a JSON body to the selfie path; only the path separates it from profileUpdate.
     */
    @POST("api/v2/selfie/")
    @Headers("Content-type: application/json")
    Call<JsonElement> selfiePicUpload(@Header("Authorization") String accessToken,
                                      @Body JsonObject id);

    /**
     * Versioned, domainless profile POST, distinct from the domain-scoped PUT on users/me.
     */
    @POST("api/v2/profile/")
    @Headers("Content-type: application/json")
    Call<JsonElement> profileUpdate(@Header("Authorization") String accessToken,
                                    @Body JsonObject obj);

    /**
     * The body comes before the token, as in verifyOTP.
     */
    @POST("api/v1/send_otp/")
    @Headers("Content-type: application/json")
    Call<JsonElement> sentOTP(@Body JsonObject obj,
                              @Header("Authorization") String accessToken);

    @POST("a/{domain}/api/v1/connections/")
    @Headers("Content-type: application/json")
    Flowable<JsonElement> connectWithUserNew(@Header("Authorization") String accessToken,
                                             @Path(value = "domain", encoded = true) String domain, @Body JsonObject jsonObject);

    /**
     * PUT on the group resource with a caller-built body. removeGroupUser builds the same request.
     */
    @PUT("a/{domain}/api/v1/groups/{id}/")
    @Headers({"Content-type: application/json", "User-Agent: aapoon"})
    Call<JsonElement> updateGroupDetails(@Header("Authorization") String accessToken,
                                         @Path(value = "domain", encoded = true) String domain,
                                         @Path(value = "id", encoded = true) String id,
                                         @Body JsonObject jsonObject);

    /**
     * Flowable version of blockUser: each subscription sends the block request again.
     */
    @POST("a/{domain}/api/v1/block_connections/")
    @Headers("Content-type: application/json")
    Flowable<JsonElement> blockUserNew(@Header("Authorization") String accessToken,
                                       @Path(value = "domain", encoded = true) String domain,
                                       @Body JsonObject jsonObject);

    /**
     * disconnectWithUserNew and disconnectWithUser_New send the same request; one converts the
     * reply to JsonElement, the other to JsonObject.
     */
    @POST("a/{domain}/api/v1/disconnect_connections/")
    @Headers("Content-type: application/json")
    Flowable<JsonElement> disconnectWithUserNew(@Header("Authorization") String accessToken,
                                                @Path(value = "domain", encoded = true) String domain,
                                                @Body JsonObject jsonObject);

    /**
     * With a JsonObject result, a reply whose top level is an array or primitive fails conversion,
     * while the JsonElement variant accepts it.
     */
    @POST("a/{domain}/api/v1/disconnect_connections/")
    @Headers("Content-type: application/json")
    Flowable<JsonObject> disconnectWithUser_New(@Header("Authorization") String accessToken,
                                                @Path(value = "domain", encoded = true) String domain,
                                                @Body JsonObject jsonObject);

    /**
     * updateSettings and postPrivacySettingsForPost are identical PUTs that send the whole
     * PrivacySettingsResponse as the body.
     */
    @PUT("a/{domain}/api/v1/user/settings/me/")
    @Headers("Content-type: application/json")
    Call<PrivacySettingsResponse> updateSettings(@Header("Authorization") String accessToken,
                                                 @Path(value = "domain", encoded = true) String domain,
                                                 @Body PrivacySettingsResponse jsonObject);

    @PUT("a/{domain}/api/v1/user/settings/me/")
    @Headers("Content-type: application/json")
    Call<PrivacySettingsResponse> postPrivacySettingsForPost(@Header("Authorization") String accessToken,
                                                             @Path(value = "domain", encoded = true) String domain,
                                                             @Body PrivacySettingsResponse jsonObject);

    /**
     * POSTs a caller-built list or query object and returns the raw status JSON.
     */
    @POST("a/{domain}/api/v1/check_users_status/")
    @Headers("Content-type: application/json")
    Call<JsonElement> checkUsersStatus(@Header("Authorization") String accessToken,
                                       @Path(value = "domain", encoded = true) String domain,
                                       @Body JsonObject jsonObject);

    /**
     * Sends a ResultsItem model as the body to the connections path, where connectWithUser sends a
     * JsonObject.
     */
    @POST("a/{domain}/api/v1/connections/")
    @Headers("Content-type: application/json")
    Call<JsonElement> resendRequest(@Header("Authorization") String accessToken,
                                    @Path(value = "domain", encoded = true) String domain,
                                    @Body ResultsItem jsonObject);

    /**
     * No domain; the Firebase token and related settings travel in the JSON body.
     */
    @POST("api/v1/notify_settings/")
    @Headers("Content-type: application/json")
    Call<JsonElement> updateFcmId(@Header("Authorization") String accessToken,
                                  @Body JsonObject jsonObject);

    /**
     * Transfers are requested with a caller-built JsonObject; the reply comes back as raw JSON.
     */
    @POST("a/{domain}/api/v1/transfer_tokens/")
    @Headers("Content-type: application/json")
    Call<JsonElement> transferTokens(@Header("Authorization") String accessToken,
                                     @Path(value = "domain", encoded = true) String domain,
                                     @Body JsonObject jsonObject);


    /**
     * GET counterpart of updateSettings on the same path, typed with the same model.
     */
    @GET("a/{domain}/api/v1/user/settings/me/")
    @Headers("Content-type: application/json")
    Call<PrivacySettingsResponse> getPrivacySettings(@Header("Authorization") String accessToken,
                                                     @Path(value = "domain", encoded = true) String domain);

    /**
     * Absolute path. The feedId goes into the path unescaped.
     */
    @GET("/a/{domain}/api/v2/feed/{feedId}/")
    @Headers("Content-type: application/json")
    Call<FeedsItem> getFeedById(@Header("Authorization") String accessToken,
                                @Path(value = "domain", encoded = true) String domain,
                                @Path(value = "feedId", encoded = true) String feedId);

    /**
     * The user name is sent as the "user" query. getUserProfileNew puts it in the path instead,
     * for example "/a/d/api/v1/profile/alice".
     */
    @GET("/a/{domain}/api/v1/profile/?")
    @Headers("Content-type: application/json")
    Call<List<UserProfile>> getUserProfile(@Header("Authorization") String accessToken,
                                           @Path(value = "domain", encoded = true) String domain,
                                           @Query(value = "user", encoded = true) String userName);

    @GET("/a/{domain}/api/v1/profile/{user}")
    @Headers("Content-type: application/json")
    Flowable<List<UserProfile>> getUserProfileNew(@Header("Authorization") String accessToken,
                                                  @Path(value = "domain", encoded = true) String domain,
                                                  @Path(value = "user", encoded = true) String userName);

    /**
     * getVideoTermsPrivacy and getTermsAndPolicyLinks GET the same path; one converts the reply to
     * a typed list, the other keeps the raw JSON and sends no headers.
     */
    @GET("api/v1/lang/")
    @Headers("Content-type: application/json")
    Call<List<TermsVideoResponse>> getVideoTermsPrivacy();

    @GET("api/v1/lang/")
    Call<JsonElement> getTermsAndPolicyLinks();

    /**
     * A Flowable POST to get_connections, matching connectionRequestOperation but run once per
     * subscription.
     */
    @POST("a/{domain}/api/v1/get_connections/")
    @Headers("Content-type: application/json")
    Flowable<JsonElement> acceptOrRejectConnectionRequest(@Header("Authorization") String accessToken,
                                                          @Path(value = "domain", encoded = true) String domain,
                                                          @Body JsonObject jsonObject);

    /**
     * This GET on get_connections is also issued by getConnectionRequestNotifications and
     * getConnectionsInbox, each converting the reply to a different element type.
     */
    @GET("/a/{domain}/api/v1/get_connections/")
    @Headers("Content-type: application/json")
    Flowable<List<AppNotification>> getNotifications(@Header("Authorization") String accessToken,
                                                     @Path(value = "domain", encoded = true) String domain);

    /**
     * Observable twin of getLoggedInUserDetail, with the same headers and path.
     */
    @GET("a/{domain}/api/v1/users/me/")
    @Headers("Content-type: application/x-www-form-urlencoded")
    Observable<LoggedInUserResponse> getLoggedInUserDetailNew(@Header("Authorization") String accessToken,
                                                              @Path(value = "domain", encoded = true) String domain);

    @GET("a/{domain}/api/v1/connections/")
    @Headers("Content-type: application/json")
    Flowable<ArrayList<ConnectionsItem>> getConnectionsNew(@Header("Authorization") String accessToken,
                                                           @Path(value = "domain", encoded = true) String domain);


    /**
     * A JSON array reply becomes an ArrayList of RequestObject.
     */
    @GET("a/{domain}/api/v1/connections/sent/requests/")
    @Headers("Content-type: application/json")
    Flowable<ArrayList<RequestObject>> getConnectionsRequests(@Header("Authorization") String accessToken,
                                                              @Path(value = "domain", encoded = true) String domain);

    /**
     * The int id is written into the path, so 42 yields ".../connections/42/unblock/".
     */
    @POST("a/{domain}/api/v1/connections/{connectionID}/unblock/")
    @Headers("Content-type: application/json")
    Flowable<JsonElement> unblock(@Header("Authorization") String accessToken,
                                  @Path(value = "domain", encoded = true) String domain,
                                  @Path(value = "connectionID", encoded = true) int connectionID,
                                  @Body JsonObject jsonObject);


    /**
     * Reads the calendar settings list; the single-entry calls below address one entry by its int
     * Id in the path.
     */
    @GET("a/{domain}/api/v1/caldav_settings/")
    @Headers("Content-type: application/json")
    Call<GetCaldavSettingsResponse> GetCaldavSettings(
            @Header("Authorization") String accessToken,
            @Path(value = "domain", encoded = true) String domain);

    @GET("a/{domain}/api/v1/caldav_settings/{Id}/")
    @Headers("Content-type: application/json")
    Call<GetSelectedCalendarResponse> GetSelectedCalendarUrl(
            @Header("Authorization") String accessToken,
            @Path(value = "domain", encoded = true) String domain,
            @Path(value = "Id", encoded = true) int Id);

    /**
     * POST on the collection path; the typed request carries the account details to check.
     */
    @POST("a/{domain}/api/v1/caldav_settings/")
    @Headers("Content-type: application/json")
    Call<JsonElement> VerifyEmailForCalDavSettings(
            @Header("Authorization") String accessToken,
            @Path(value = "domain", encoded = true) String domain,
            @Body CalendarSettingsRequest calendarSettingsRequest);

    /**
     * PUT on one entry; the reply is converted into the same model as GetSelectedCalendarUrl.
     */
    @PUT("a/{domain}/api/v1/caldav_settings/{Id}/")
    @Headers("Content-type: application/json")
    Call<GetSelectedCalendarResponse> UpdateSelectedCalendarUrl(
            @Header("Authorization") String accessToken,
            @Path(value = "domain", encoded = true) String domain,
            @Path(value = "Id", encoded = true) int Id,
            @Body CalendarSettingsRequest calendarSettingsRequest);

    @HTTP(method = "DELETE", path = "a/{domain}/api/v1/caldav_settings/{Id}/", hasBody = true)
    @Headers("Content-type: application/json")
    Call<JsonElement> DeleteCalendarSettings(
            @Header("Authorization") String accessToken,
            @Path(value = "domain", encoded = true) String domain,
            @Path(value = "Id", encoded = true) int Id,
            @Body CalendarSettingsRequest calendarSettingsRequest);


    /**
     * Typed GET of email settings, scoped by token and domain.
     */
    @GET("a/{domain}/api/v1/email_settings/")
    @Headers("Content-type: application/json")
    Call<GetEmailSettingsResponse> GetEmailSettings(
            @Header("Authorization") String accessToken,
            @Path(value = "domain", encoded = true) String domain);

    /**
     * The POST on the collection path sends a typed EmailSettingsRequest body.
     */
    @POST("a/{domain}/api/v1/email_settings/")
    @Headers("Content-type: application/json")
    Call<JsonElement> VerifyEmailAccount(
            @Header("Authorization") String accessToken,
            @Path(value = "domain", encoded = true) String domain,
            @Body EmailSettingsRequest emailSettingsRequest);


    /**
     * A plain DELETE with no body, unlike DeleteCalendarSettings; the int id becomes the last path
     * segment.
     */
    @DELETE("a/{domain}/api/v1/email_settings/{Id}/")
    @Headers("Content-type: application/json")
    Call<JsonElement> deleteEmailSettings(@Header("Authorization") String accessToken,
                                          @Path(value = "domain", encoded = true) String domain,
                                          @Path(value = "Id", encoded = true) int id);

    /**
     * Same request as getNotifications, but the reply elements are converted into
     * NotificationItem.
     */
    @GET("/a/{domain}/api/v1/get_connections/")
    @Headers("Content-type: application/json")
    Flowable<List<NotificationItem>> getConnectionRequestNotifications(@Header("Authorization") String accessToken,
                                                                       @Path(value = "domain", encoded = true) String domain);

    /**
     * The path has no leading slash, unlike getNotifications, so it differs only when the base URL
     * carries a path.
     */
    @GET("a/{domain}/api/v1/get_connections/")
    @Headers("Content-type: application/json")
    Flowable<ArrayList<RequestObject>> getConnectionsInbox(@Header("Authorization") String accessToken,
                                                           @Path(value = "domain", encoded = true) String domain);

    /**
     * Flowable version of resendRequest with the same ResultsItem body.
     */
    @POST("a/{domain}/api/v1/connections/")
    @Headers("Content-type: application/json")
    Flowable<JsonElement> resendRequestNew(@Header("Authorization") String accessToken,
                                           @Path(value = "domain", encoded = true) String domain,
                                           @Body ResultsItem jsonObject);

    /**
     * Call version of getS3ImageParamsForKycNew, on the same path.
     */
    @GET("api/v1/kyc_upload/")
    @Headers("Content-type: application/json")
    Call<S3MediaParamsResponse> getS3ImageParamsForKyc(@Header("Authorization") String accessToken);

    /**
     * Typed VaccinationForm body; the reply is kept as a raw JsonObject.
     */
    @POST("api/v1/user_vaccine_info/")
    @Headers("Content-type: application/json")
    Call<JsonObject> requestVaccinationForm(@Body VaccinationForm vaccinationForm,
                                            @Header("Authorization") String accessToken);
}
