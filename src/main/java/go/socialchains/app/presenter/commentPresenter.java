/*
 * Drives a post's comment screen: it loads comments in pages of 10, posts new comments, toggles
 * like or dislike on a FeedsItem and fetches a single feed by id. The constructor casts the
 * Context to PostActionListner, so the context passed in must implement that interface or a
 * ClassCastException is thrown. Like, dislike and feed-detail results go to that listener, while
 * comment results and all transport failures go to the commentView. Like and dislike change the
 * item's flags before the request and put them back if the call does not succeed.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import com.google.gson.JsonObject;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.commentFeeds.Comment;
import go.socialchains.app.modal.commentFeeds.FeedCommentsResponse;
import go.socialchains.app.modal.viewFeeds.FeedsItem;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.commentScreen.commentView;
import go.socialchains.app.views.listner.PostActionListner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class commentPresenter {
    private commentView commentView;
    SecurePrefsManager securePrefsManager;
    private ApiClient apiClient;
    private PostActionListner postActionListner;

    public commentPresenter(Context context, commentView commentView) {
        this.commentView = commentView;
        postActionListner=(PostActionListner)context;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }

    }
    /*Get all comments*/
    public void getAllComments(String feedId,int offset) {

        // The caller supplies the offset, and the page size is fixed at 10. A non-success status
        // gives no callback, so only successes with a body or transport failures reach the view.
        apiClient.getApi().getAllCommentFromPost(securePrefsManager.getString("token"),
                securePrefsManager.getString("userId"), feedId,offset,10).enqueue(new Callback<FeedCommentsResponse>() {
            @Override
            public void onResponse(Call<FeedCommentsResponse> call, Response<FeedCommentsResponse> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        commentView.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailure(Call<FeedCommentsResponse> call, Throwable t) {
                commentView.onFailure(t.toString());
            }
        });
    }
    /*PostCommnet*/
    public void postComment( String comment,String feedId) {

        // Sends {"text": comment, "feed": feedId}, with the feed id as a string. The created
        // Comment in the response goes to the view wrapped in its Response.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("text",comment);
        jsonObject.addProperty("feed",feedId);
        apiClient.getApi().postComment(securePrefsManager.getString("token"),
                securePrefsManager.getString("userId"),jsonObject).enqueue(new Callback<Comment>() {

            @Override
            public void onResponse(Call<Comment> call, Response<Comment> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        commentView.onPostSuccess(response);

                    }
                }
            }

            @Override
            public void onFailure(Call<Comment> call, Throwable t) {
                commentView.onPostFailure(t.toString());
            }
        });
    }
    /**
     * The like flags are flipped before the request and the item is sent with its new flags.
     * Counts change only on success, and a failed call restores the previous flags.
     */
    public void likesCallApi(final FeedsItem feedsItem) {

        boolean finalIsUserDisliked=feedsItem.isUserDislike();
        boolean tempUserLike=feedsItem.isUserLike();
        // true when the like is being withdrawn
        final boolean finalIsUserLiked;
        // Liking also clears any dislike, so after this branch the item never carries both flags;
        // withdrawing a like leaves the dislike flag as it was.
        if(tempUserLike)
        {
            feedsItem.setUserLike(false);
            finalIsUserLiked=true;


        }
        else
        {
            feedsItem.setUserLike(true);
            feedsItem.setUserDislike(false);
            finalIsUserLiked=false;

        }

        // The item, already holding its new flags, is the request body. The response body is
        // ignored, and the counts are adjusted locally instead.
        apiClient.getApi().manipulateFeed(securePrefsManager.getString("token"), feedsItem,securePrefsManager.getString("userId"), feedsItem.getId() + "").enqueue(new Callback<FeedsItem>() {
            @Override
            public void onResponse(Call<FeedsItem> call, Response<FeedsItem> response) {
                if (response.isSuccessful()) {

                    // Example: likes 5 and already liked gives likes 4. Not liked, disliked, likes
                    // 5 and dislikes 3 gives likes 6 and dislikes 2.
                    if(finalIsUserLiked)
                    {
                        feedsItem.setLikes(feedsItem.getLikes()-1);;
                    }
                    else
                    {
                        feedsItem.setLikes(feedsItem.getLikes()+1);
                    }

                    // The dislike count drops whenever the dislike flag was set before the call,
                    // whichever branch ran.
                    if(finalIsUserDisliked)
                    {
                        feedsItem.setDislikes(feedsItem.getDislikes()-1);;
                    }

                        postActionListner.onPostLike(feedsItem);

                } else {
                    // A non-success status restores both flags but notifies no listener, so the
                    // view is not told that the call failed.
                    feedsItem.setUserLike(tempUserLike);
                    feedsItem.setUserDislike(finalIsUserDisliked);
                }
            }

            @Override
            public void onFailure(Call<FeedsItem> call, Throwable t) {
                feedsItem.setUserLike(tempUserLike);
                feedsItem.setUserDislike(finalIsUserDisliked);
                // Transport failures restore the flags and report through onPostFailure, the same
                // callback used when posting a comment fails.
                commentView.onPostFailure(t.toString());


            }
        });
    }
    /**
     * Mirrors likesCallApi with the roles swapped: disliking clears any like. Example: dislikes 2
     * and likes 7 with a like set gives dislikes 3 and likes 6 on success, while withdrawing a
     * dislike gives dislikes 1.
     */
    public void disLikesCallApi( final FeedsItem feedsItem) {

        boolean finalIsUserLiked=feedsItem.isUserLike();
        boolean tempUserDisLike=feedsItem.isUserDislike();
        // true when the dislike is being withdrawn
        final boolean finalIsUserDisliked;
        if(tempUserDisLike)
        {
            feedsItem.setUserDislike(false);
            finalIsUserDisliked=true;


        }
        else
        {
            feedsItem.setUserDislike(true);
            feedsItem.setUserLike(false);

            finalIsUserDisliked=false;


        }

        apiClient.getApi().manipulateFeed(securePrefsManager.getString("token"), feedsItem,securePrefsManager.getString("userId"), feedsItem.getId() + "").enqueue(new Callback<FeedsItem>() {
            @Override
            public void onResponse(Call<FeedsItem> call, Response<FeedsItem> response) {
                if (response.isSuccessful()) {

                    if(finalIsUserDisliked)
                    {
                        feedsItem.setDislikes(feedsItem.getDislikes()-1);;
                    }
                    else
                    {
                        feedsItem.setDislikes(feedsItem.getDislikes()+1);
                    }


                    if(finalIsUserLiked)
                    {
                        feedsItem.setLikes(feedsItem.getLikes()-1);;
                    }

                        postActionListner.onPostDislike(feedsItem);

                } else {
                    feedsItem.setUserDislike(tempUserDisLike);
                    feedsItem.setUserLike(finalIsUserLiked);
                }
            }

            @Override
            public void onFailure(Call<FeedsItem> call, Throwable t) {
                feedsItem.setUserDislike(tempUserDisLike);
                feedsItem.setUserLike(finalIsUserLiked);
                commentView.onPostFailure(t.toString());


            }
        });
    }

    public void getFeedDetails(String feedID) {
        apiClient.getApi().getFeedById(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), feedID).enqueue(new Callback<FeedsItem>() {
            @Override
            public void onResponse(Call<FeedsItem> call, Response<FeedsItem> response) {
                // Any exception thrown by the listener while handling the result is caught and
                // printed here, so it does not propagate out of the callback.
                try {
                    if (response.isSuccessful()) {
                        // A successful response is passed on even when its body is null, so the
                        // listener must accept null.
                        postActionListner.onFeedDataReceived(response.body());
                    } else {
                        // Any non-success status, like a transport failure, is reported only as
                        // onNoFeedData, with no code or message.
                        postActionListner.onNoFeedData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<FeedsItem> call, Throwable t) {
                postActionListner.onNoFeedData();
            }
        });
    }
}
