/*
 * Binds a social feed list to a RecyclerView, with a header row for creating posts at position 0
 * and ten post layouts chosen by findViewType from whether an item is deleted or shared, whether
 * it is image, video or text, and whether it links to youtube. onCreateViewHolder inflates the
 * layout for each view type, and onBindViewHolder fills it. Binding loads pictures through Glide,
 * formats dates and counts, and asks the host for the next page when one of the last two rows is
 * bound. Taps reach ViewHolder.onClick, which debounces them with one adapter-wide timestamp and
 * checks access for likes, dislikes and comments. It then hands work to the host's
 * ApiCallInterface or opens screens through ApplicationNavigation, while updateCommentCount edits
 * an item of the caller's list in place and redraws its row.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import go.socialchains.app.R;
import go.socialchains.app.helper.HyperLinkTextHelper;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.viewFeeds.FeedsItem;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.PostTextDetailScreen;
import go.socialchains.app.views.dialogue.AccessDeniedDialogue;
import go.socialchains.app.views.newPostScreen.newPostScreen;
import go.socialchains.app.views.viewMediaFullScreen.viewMediaFullScreen;

import io.github.ponnamkarthik.richlinkpreview.RichLinkViewTwitter;
import io.github.ponnamkarthik.richlinkpreview.ViewListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FeedsItem> feedsItems;
    private Context context;
    /**
     * Time, in SystemClock.elapsedRealtime milliseconds, of the last accepted tap. It is one value
     * for the whole adapter, so a tap on any row blocks taps on every row for the next second.
     */
    private long BUTTON_LAST_CLICK_TIME = 0;
    /**
     * Sent as the "flag" extra when opening full-screen video, and compared with a link preview's
     * type to decide whether the play icon shows.
     */
    private String media_video = "Video";
    /**
     * Extra key under which the full post text goes to PostTextDetailScreen.
     */
    String feedText = "feedText";
    Lifecycle lifecycle;
    /**
     * Static, so each new adapter replaces the formatter that every instance uses. It turns parsed
     * dates into the month, day and year label.
     */
    public static SimpleDateFormat DATE_FORMAT;
    private ApiCallInterface apiCallInterface;
    SecurePrefsManager securePrefsManager;

    /**
     * Keeps the caller's list object itself, not a copy, so later changes to that list show in the
     * feed only after the matching notify call.
     */
    public FeedAdapter(Context context, List<FeedsItem> feedsItems, ApiCallInterface apiCallInterface, Lifecycle lifecycle) {
        DATE_FORMAT = new SimpleDateFormat("MMM dd,yyyy");
        DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        this.feedsItems = feedsItems;
        this.context = context;
        this.apiCallInterface = apiCallInterface;
        this.lifecycle=lifecycle;
        // Preferences hold the pagination URL, the header's profile picture and the position of
        // the post whose comments were last opened.
        securePrefsManager=SecurePrefsManager.Companion.getInstance(context);
    }

    /**
     * Finds the first item whose getFeeds value, as a string, equals pPostID, stores the parsed
     * count and redraws that row. For example, ("42", "7") sets the item with feeds id 42 to 7
     * comments. A count that is not an integer throws before anything is set, and the catch leaves
     * the list unchanged. An empty id does nothing.
     */
    public void updateCommentCount(String pPostID, String pCommentsCount) {
        try {
            if (!pPostID.isEmpty()) {
                for (FeedsItem item : feedsItems) {
                    if (pPostID.equals(String.valueOf(item.getFeeds()))) {
                        int count = Integer.parseInt(pCommentsCount);
                        item.setCommentsCount(count);
                        // The item goes in as a payload, but with no payload-aware bind override
                        // RecyclerView runs the full onBindViewHolder for that position.
                        notifyItemChanged(feedsItems.indexOf(item), item);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the full text of the top post: the sharer's text for a shared item, otherwise the
     * post's own text.
     */
    private void showMoreText(FeedsItem item) {
        Intent intent = new Intent(context, PostTextDetailScreen.class);
        if (item.getSharedtext() != null)
            intent.putExtra(feedText, item.getSharedtext());
        else
            intent.putExtra(feedText, item.getText());

        context.startActivity(intent);
    }

    /**
     * Opens the original post's text of a shared item; reached from the child read-more link.
     */
    private void showMoreChildText(FeedsItem item) {
        Intent intent = new Intent(context, PostTextDetailScreen.class);
        intent.putExtra(feedText, item.getText());
        context.startActivity(intent);
    }

    /**
     * Hands the item at this position, with the position, to the host's callLikeFeedApi. Users
     * without enough access get the access-denied dialogue instead.
     */
    void likePost(int pAdapterPosition) {

        if (Utilities.isUserHasFullAcess(context) || Utilities.isPhoneNumberVerified(context)) { //  a verified phone number is enough to like, even with limited access
            apiCallInterface.callLikeFeedApi(getItem(pAdapterPosition), pAdapterPosition);

        } else {
            showAccessDialogue();
        }


    }

    /**
     * Same gate as likePost, but the item goes to callDisLikeFeedApi.
     */
    void dislikePost(int pAdapterPosition) {

        if (Utilities.isUserHasFullAcess(context) || Utilities.isPhoneNumberVerified(context)) { //  a verified phone number is enough to dislike, even with limited access

            apiCallInterface.callDisLikeFeedApi(getItem(pAdapterPosition), pAdapterPosition);
        } else {

            showAccessDialogue();

        }
    }

    /**
     * Comments need full access, and a verified phone number alone is not enough here, unlike
     * likes. The row position is saved as a string under Feed_Position before the comments screen
     * opens.
     */
    void commentPost(int pAdapterPosition) {

       if (Utilities.isUserHasFullAcess(context)) {
            securePrefsManager.saveString("Feed_Position",String.valueOf(pAdapterPosition));
            postComment(getItem(pAdapterPosition));
        } else {
            showAccessDialogue();

        }


    }

    /**
     * Plays the youtube video of a row from its play button. The id comes from the first link in
     * the post text, and a null or empty id there falls back on the item's url. The toast shows
     * only when the fallback also returns null. Any exception, such as text with no links making
     * get(0) throw, is printed and nothing opens.
     */
    private void playYoutubeVideo(int adapterPosition) {
        try {
            String url = Utilities.extractUrls(getItem(adapterPosition).getText()).get(0);
            String videoId = Utilities.getYoutubeVideoIdFromUrl(url);

            if (videoId == null || videoId.length() == 0) {
                videoId = Utilities.getYoutubeVideoIdFromUrl(getItem(adapterPosition).getUrl());
            }
            if (videoId != null) {
                ApplicationNavigation.getInstance().playYoutubeVideo(context, videoId);
            } else {
                Toast.makeText(context, "Link crashed!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type number picks the layout. Type 0 gets HeaderHolder, and an unmatched type
        // gets an empty holder. All other types share ViewHolder, whose fields stay null where a
        // layout lacks the id.
        View view = new View(context);
        switch (i) {
            case 0:
                View headerView = LayoutInflater.from(context).inflate(R.layout.item_post_header, viewGroup, false);

                return new HeaderHolder(headerView);
            // Types 1 to 3 are unshared image, video and text posts, and 4 to 6 their shared
            // forms. Types 7 and 8 are unshared youtube video and youtube link posts, and 9 and 10
            // the shared youtube forms, matching findViewType.
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.post_list_item_image_text, viewGroup, false);

                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.post_list_item_video_text, viewGroup, false);

                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.post_list_item_text, viewGroup, false);

                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.post_shared_list_item_text, viewGroup, false);

                break;
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.post_shared_list_item_image, viewGroup, false);

                break;
            case 6:
                view = LayoutInflater.from(context).inflate(R.layout.post_shared_list_item_video, viewGroup, false);

                break;
            case 7:
                view = LayoutInflater.from(context).inflate(R.layout.post_list_item_youtube_video_text, viewGroup, false);

                break;
            case 8:
                view = LayoutInflater.from(context).inflate(R.layout.post_list_item_youtube_preview, viewGroup, false);

                break;
            case 9:
                view = LayoutInflater.from(context).inflate(R.layout.post_shared_list_item_text_youtube_preview, viewGroup, false);

                break;
            case 10:
                view = LayoutInflater.from(context).inflate(R.layout.post_shared_list_item_video_youtube, viewGroup, false);

                break;
            default:
                // Type -1, used for deleted and unmatched items, lands here. This bare holder is
                // neither a ViewHolder nor a HeaderHolder, so onBindViewHolder binds nothing to it
                // and the row is an empty View.
                return new RecyclerView.ViewHolder(view) {
                };
        }
        return new ViewHolder(view);
    }

    /**
     * Binds in two stages: first the fields every post layout shares, then the branch for the view
     * type. The whole body sits in one try, so an exception part way through prints its trace and
     * leaves the row partly bound. Later steps, such as the pagination check, are then skipped for
     * that bind.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder pHolder, final int position) {
        try {
            final int itemViewType = getItemViewType(position);
            if (pHolder instanceof ViewHolder) {
                final ViewHolder holder = (ViewHolder) pHolder;
                final FeedsItem item = getItem(position);
                if (item.getCreatedbyId() == 103) {
                    setProfileTickMark(holder.profile_tickmark, ""); // this account gets no badge
                } else {
                    setProfileTickMark(holder.profile_tickmark, item.getUser_profile());

                }

                // Steps up to the counts run for every post type. Shared types later overwrite
                // profilePic with the sharer's picture, while profession keeps the original
                // author's value.
                setProfesion(holder.profession, item.getProfession());
                setLikeAndDislikeStatus(holder.likeButton, holder.disLikeButton, item.isUserLike(), item.isUserDislike());
                bindFeedDate(item.getCreated(), holder.dateTime);
                setCommentsCount(holder.commentText, item.getCommentsCount());

                loadUserPic(holder.profilePic, item.getProfilepic().trim());
                // Each count is appended to an empty string so setText gets text, not an int that
                // it would read as a resource id.
                holder.likeCount.setText(item.getLikes() + "");
                holder.dislikeCount.setText(item.getDislikes() + "");


                // Type 1: the list shows the thumbnail, and a tap anywhere on the row opens the
                // full-size url in the full-screen viewer with the Image flag.
                if (itemViewType == 1) {

                    handleReadMore(holder.readMore, item.getText());
                    holder.name.setText(item.getCreatedby());
                    holder.name.setOnClickListener(Utilities.userNameClickListener(context, item.getCreatedbyId()));

                    setFeedsText(item.getText(), holder.textContent);
                    loadImageThumbnail(holder.image, item.getThumbnail());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, viewMediaFullScreen.class);
                            intent.putExtra("flag", "Image");
                            intent.putExtra("mediaUrl", item.getUrl());
                            context.startActivity(intent);
                        }
                    });
                } else if (itemViewType == 2) {

                    // Type 2 mirrors type 1 for videos, sending media_video as the flag.
                    handleReadMore(holder.readMore, item.getText());
                    setFeedsText(item.getText(), holder.textContent);
                    holder.name.setText(item.getCreatedby());
                    holder.name.setOnClickListener(Utilities.userNameClickListener(context, item.getCreatedbyId()));
                    loadVideoThumbnail(holder.image, item.getThumbnail());


                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, viewMediaFullScreen.class);
                            intent.putExtra("flag", media_video);
                            intent.putExtra("mediaUrl", item.getUrl());
                            context.startActivity(intent);
                        }
                    });
                } else if (itemViewType == 3) {

                    // Type 3, a text post, shows either a stored link preview card or, when the
                    // text itself passes as a URL, a RichLinkView for its first link.
                    handleReadMore(holder.readMore, item.getText());
                    holder.name.setText(item.getCreatedby());
                    holder.name.setOnClickListener(Utilities.userNameClickListener(context, item.getCreatedbyId()));
                    String feedUrl = item.getText();
                    setFeedsText(item.getText(), holder.textContent);
                    // The preview card shows only when all four stored preview fields are present;
                    // any one null falls through to the else branch.
                    if (item.getPreviewUrl() != null && item.getPreviewImage() != null && item.getPreviewTitle() != null && item.getPreviewDescription() != null) {

                        holder.linkPreviewHolder.setVisibility(View.VISIBLE);
                        loadImageThumbnail(holder.previewThumbnail, item.getPreviewImage());
                        holder.previewTitle.setText(item.getPreviewTitle());
                        holder.previewDescription.setText(item.getPreviewDescription());

                        // The play icon shows when the preview type equals media_video or a
                        // non-empty preview video is stored; either alone is enough.
                        if ((item.getPreviewType() != null && item.getPreviewType().equals(media_video)) || (item.getPreviewVideo() != null && item.getPreviewVideo().length() > 0)) {
                            holder.previewPlayIcon.setVisibility(View.VISIBLE);
                        } else {

                            holder.previewPlayIcon.setVisibility(View.GONE);
                        }

                        // Both the card and the text open the preview URL in whatever app handles
                        // ACTION_VIEW for it.
                        holder.linkPreviewHolder.setOnClickListener((v) -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getPreviewUrl()))));
                        holder.textContent.setOnClickListener((v) -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getPreviewUrl()))));
                    } else {
                        holder.linkPreviewHolder.setVisibility(View.GONE);
                        // Clears any text tap set by the preview branch, since this holder may be
                        // reused from a row that had one.
                        holder.textContent.setOnClickListener(null);
                        if (URLUtil.isValidUrl(feedUrl)) {
                            holder.textContent.setVisibility(View.VISIBLE);
                            setFeedsText(feedUrl, holder.textContent);
                            try {
                                HyperLinkTextHelper helper = HyperLinkTextHelper.getInstance();
                                // pullLinks extracts the links from the text, and only the first
                                // one gets a rich preview.
                                List<String> urls = helper.pullLinks(feedUrl);
                                if (urls.size() > 0) {
                                    holder.richLinkView.setVisibility(View.VISIBLE);
                                    // setLink loads the link's preview into the view. onSuccess
                                    // keeps it visible, and onError only prints the exception.
                                    holder.richLinkView.setLink(urls.get(0), new ViewListener() {
                                        @Override
                                        public void onSuccess(boolean status) {
                                            holder.richLinkView.setVisibility(View.VISIBLE);

                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            e.printStackTrace();
                                        }
                                    });
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            holder.richLinkView.setVisibility(View.GONE);
                            holder.textContent.setVisibility(View.VISIBLE);
                            setFeedsText(feedUrl, holder.textContent);

                        }

                    }
                } else if (itemViewType == 4) {
                    // Type 4, shared text: the outer part shows the sharer's name, picture and
                    // text, and the child part shows the original post's author, profession and
                    // text. Each read-more link is set from its own text.
                    String text = item.getSharedtext();
                    String text2 = item.getText();
                    handleReadMore(holder.readMore, text);

                    handleReadMore(holder.childReadMore, text2);

                    // Either text may be null, and a null text leaves its view untouched.
                    if (text != null) {
                        setFeedsText(text, holder.textContent);
                    }
                    if (text2 != null) {

                        holder.childText.setText(text2);
                    }
                    holder.name.setText(item.getSharedby());
                    holder.name.setOnClickListener(Utilities.userNameClickListener(context, item.getCreatedbyId()));
                    loadUserPic(holder.profilePic, item.getSharedprofilepic());

                    // The child author block is filled only when the item has a profile picture.
                    if (item.getProfilepic() != null) {

                        loadUserPic(holder.childProfilePic, item.getProfilepic());
                        holder.childProfession.setText(item.getProfession());
                        holder.childName.setText(item.getCreatedby());
                        holder.childName.setOnClickListener(Utilities.userNameClickListener(context, item.getSharedcreatedbyId()));
                    }

                } else if (itemViewType == 5) {
                    // Type 5, shared image: both texts go straight to setText, so unlike
                    // setFeedsText their visibility is not changed.
                    String text = item.getSharedtext();
                    String text2 = item.getText();

                    handleReadMore(holder.readMore, text);

                    handleReadMore(holder.childReadMore, text2);


                    if (text != null) {

                        holder.textContent.setText(text);
                    }
                    if (text2 != null) {

                        holder.childText.setText(text2);
                    }

                    holder.name.setText(item.getSharedby());
                    holder.name.setOnClickListener(Utilities.userNameClickListener(context, item.getCreatedbyId()));


                    // Without a sharer picture, the outer avatar keeps the item's own picture
                    // loaded in the common steps above.
                    String sharedprofilepic = item.getSharedprofilepic();
                    if (sharedprofilepic != null)
                        loadUserPic(holder.profilePic, sharedprofilepic.trim());
                    loadUserPic(holder.childProfilePic, item.getProfilepic().trim());


                    holder.childProfession.setText(item.getProfession());
                    holder.childName.setText(item.getCreatedby());
                    holder.childName.setOnClickListener(Utilities.userNameClickListener(context, item.getSharedcreatedbyId()));
                    // Tapping the child image opens the item's full url with the Image flag.
                    loadImageThumbnail(holder.childImageView, item.getThumbnail());
                    holder.childImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, viewMediaFullScreen.class);
                            intent.putExtra("flag", "Image");
                            intent.putExtra("mediaUrl", item.getUrl());
                            context.startActivity(intent);
                        }
                    });

                } else if (itemViewType == 6) {
                    // Type 6 follows type 5, but shows the thumbnail in childVideoImageView and
                    // opens the viewer with the media_video flag.
                    String text = item.getSharedtext();
                    String text2 = item.getText();

                    handleReadMore(holder.readMore, text);

                    handleReadMore(holder.childReadMore, text2);
                    if (text != null) {

                        setFeedsText(item.getSharedtext(), holder.textContent);
                    }
                    if (text2 != null) {

                        holder.childText.setText(text2);
                    }
                    holder.name.setText(item.getSharedby());
                    holder.name.setOnClickListener(Utilities.userNameClickListener(context, item.getCreatedbyId()));

                    String sharedprofilepic = item.getSharedprofilepic();
                    if (sharedprofilepic != null)
                        loadUserPic(holder.profilePic, sharedprofilepic.trim());
                    loadUserPic(holder.childProfilePic, item.getProfilepic().trim());
                    holder.childProfession.setText(item.getProfession());
                    holder.childName.setText(item.getCreatedby());
                    holder.childName.setOnClickListener(Utilities.userNameClickListener(context, item.getSharedcreatedbyId()));
                    loadImageThumbnail(holder.childVideoImageView, item.getThumbnail());

                    holder.childVideoImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, viewMediaFullScreen.class);
                            intent.putExtra("flag", media_video);
                            intent.putExtra("mediaUrl", item.getUrl());
                            context.startActivity(intent);
                        }
                    });
                } else if (itemViewType == 7) {

                    // Type 7, an unshared video whose url holds the youtube link: only a thumbnail
                    // shows in the row, and the playYoutubeLink button starts playback through
                    // playYoutubeVideo.
                    handleReadMore(holder.readMore, item.getText());
                    setFeedsText(item.getText(), holder.textContent);
                    // Here the id comes from the item's url, while playYoutubeVideo looks first at
                    // the links in the text.
                    String videoId = Utilities.getYoutubeVideoIdFromUrl(item.getUrl());

                    if (videoId != null) {
                        loadYoutubeThumbnail(holder.videoPreview, videoId);
                        holder.videoThumnailHolder.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoThumnailHolder.setVisibility(View.GONE);
                        holder.youTubePlayerView.setVisibility(View.GONE);
                    }


                    holder.name.setText(item.getCreatedby());
                    holder.name.setOnClickListener(Utilities.userNameClickListener(context, item.getCreatedbyId()));
                    loadUserPic(holder.profilePic, item.getProfilepic().trim());

                } else if (itemViewType == 8) {

                    // Type 8, a text post mentioning youtube: the id comes from the first link
                    // extracted from the text. The thumbnail loads when an id is found, and the
                    // player view is hidden otherwise.
                    handleReadMore(holder.readMore, item.getText());
                    List<String> urls = Utilities.extractUrls(item.getText());
                    String videoId = Utilities.getYoutubeVideoIdFromUrl(urls.get(0));

                    if (videoId != null) {
                        loadYoutubeThumbnail(holder.videoPreview, videoId);
                    } else {
                        holder.youTubePlayerView.setVisibility(View.GONE);
                    }
                    String feedUrl = item.getText();
                    // textContent is made visible first, and setFeedsText then hides it again for
                    // null or blank text.
                    holder.textContent.setVisibility(View.VISIBLE);

                    setFeedsText(feedUrl, holder.textContent);

                    holder.name.setText(item.getCreatedby());
                    holder.name.setOnClickListener(Utilities.userNameClickListener(context, item.getCreatedbyId()));
                    loadUserPic(holder.profilePic, item.getProfilepic().trim());
                } else if (itemViewType == 9) {

                    // Type 9, shared text whose original post links to youtube: the video is cued
                    // into the row's own player, so it can play in place.
                    String text = item.getSharedtext();
                    String text2 = item.getText();

                    handleReadMore(holder.readMore, text);

                    handleReadMore(holder.childReadMore, text2);


                    if (text != null) {

                        holder.textContent.setText(text);
                    }

                    if (text2 != null) {

                        holder.childText.setText(text2);

                        // The id comes from the first link in the original text. The player is
                        // shown and cued when an id is found, and hidden otherwise, including when
                        // that text is null.
                        List<String> urls = Utilities.extractUrls(text2);
                        String videoId = Utilities.getYoutubeVideoIdFromUrl(urls.get(0));

                        if (videoId != null) {
                            holder.youTubePlayerView.setVisibility(View.VISIBLE);
                            cueYouTubeVideo(holder, videoId);

                        } else {
                            holder.youTubePlayerView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.youTubePlayerView.setVisibility(View.GONE);
                    }

                    holder.name.setText(item.getSharedby());
                    holder.name.setOnClickListener(Utilities.userNameClickListener(context, item.getCreatedbyId()));

                    String sharedprofilepic = item.getSharedprofilepic();
                    if (sharedprofilepic != null)
                        loadUserPic(holder.profilePic, sharedprofilepic.trim());
                    loadUserPic(holder.childProfilePic, item.getProfilepic().trim());
                    holder.childProfession.setText(item.getProfession());
                    holder.childName.setText(item.getCreatedby());
                    holder.childName.setOnClickListener(Utilities.userNameClickListener(context, item.getSharedcreatedbyId()));


                } else if (itemViewType == 10) {

                    // Type 10, a shared youtube video: the id comes from the first link found in
                    // the item's url, and the in-row player is cued with it.
                    String text = item.getSharedtext();
                    String text2 = item.getText();
                    handleReadMore(holder.readMore, text);

                    handleReadMore(holder.childReadMore, text2);

                    if (text != null) {
                        holder.textContent.setText(text);
                    }
                    if (text2 != null) {

                        holder.childText.setText(text2);
                    }

                    List<String> urls = Utilities.extractUrls(item.getUrl());
                    String videoId = Utilities.getYoutubeVideoIdFromUrl(urls.get(0));

                    if (videoId != null) {
                        holder.youTubePlayerView.setVisibility(View.VISIBLE);
                        cueYouTubeVideo(holder, videoId);

                    } else {
                        holder.youTubePlayerView.setVisibility(View.GONE);
                    }

                    holder.name.setText(item.getSharedby());
                    holder.name.setOnClickListener(Utilities.userNameClickListener(context, item.getCreatedbyId()));

                    // Unlike types 5, 6 and 9, neither picture is trimmed or null-checked here,
                    // and loadUserPic itself trims and falls back to the placeholder for null or
                    // blank values.
                    loadUserPic(holder.profilePic, item.getSharedprofilepic());
                    loadUserPic(holder.childProfilePic, item.getProfilepic());
                    holder.childProfession.setText(item.getProfession());
                    holder.childName.setText(item.getCreatedby());
                    holder.childName.setOnClickListener(Utilities.userNameClickListener(context, item.getSharedcreatedbyId()));

                }

                // Asks the host for the next page when one of the last two rows binds. With 20
                // items, binding position 18 or 19 calls callFeedPaginationApi with the URL stored
                // under feedPaginationUrl. The call happens on every bind of those rows, not once
                // per page.
                if (position >= feedsItems.size() - 2 && feedsItems.size() > 0) {
                    apiCallInterface.callFeedPaginationApi(securePrefsManager.getString("feedPaginationUrl"));
                }

                // Registers textContent for the activity's context menu again on each bind, as the
                // constructor also does.
                holder.enableLinkActions();

            } else if (pHolder instanceof HeaderHolder) {
                // The header avatar comes from preferences under profilePic, not from any list
                // item.
                loadUserPic(((HeaderHolder) pHolder).selfProfile, securePrefsManager.getString("profilePic"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cues videoId on the row's player. The listener is added once per view: a player that is
     * already ready cues the new id at once, and one that is not yet ready cues the latest id
     * when it becomes ready.
     */
    private void cueYouTubeVideo(ViewHolder holder, String videoId) {
        holder.cuedVideoId = videoId;
        if (holder.readyYouTubePlayer != null) {
            holder.readyYouTubePlayer.cueVideo(videoId, 0);
        } else if (!holder.youTubeListenerAdded) {
            // Set before the listener is added, so later binds of this holder do not add more
            // listeners while the player is still starting.
            holder.youTubeListenerAdded = true;
            holder.youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    holder.readyYouTubePlayer = youTubePlayer;
                    youTubePlayer.cueVideo(holder.cuedVideoId, 0);
                }
            });
        }
    }

    /**
     * Read-more shows only when the trimmed text is longer than 175 characters. A text of 176
     * characters shows it, while 175 characters or a null text hide it.
     */
    private void handleReadMore(TextView readMore, String text) {
        if (text != null && text.trim().length() > 175) {
            readMore.setVisibility(View.VISIBLE);
        } else {
            readMore.setVisibility(View.GONE);
        }
    }

    /**
     * The singular form applies only to counts of 1 or below other than 0. A count of 1 gives "1
     * Comment", 0 gives "0 Comments" and 5 gives "5 Comments".
     */
    private void setCommentsCount(TextView commentView, int commentsCount) {
        try {
            if (commentsCount <= 1 && commentsCount != 0) {
                commentView.setText(commentsCount + " Comment");
            } else {
                commentView.setText(commentsCount + " Comments");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the profession before display and hides the view for null or blank values.
     */
    private void setProfesion(TextView professionView, String profession) {
        try {
            if (profession != null && profession.trim().length() > 0) {
                professionView.setText(profession.trim());
                professionView.setVisibility(View.VISIBLE);
            } else {
                professionView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts every list item, including index 0, whose slot is taken by the header.
     */
    @Override
    public int getItemCount() {
        return feedsItems.size();
    }

    /**
     * Returns null instead of throwing for an index outside the list, such as the -1 that
     * getAdapterPosition gives for a row being removed.
     */
    public FeedsItem getItem(int position) {
        try {

            return feedsItems.get(position);

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Position 0 is always the header, whatever the list holds there, so the first list item is
     * never bound as a post.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        else
            return findViewType(getItem(position));
    }

    /**
     * Picks the post layout. A deleted item wins over everything and gives -1. Otherwise the
     * shared flag and feed type pick a group, and a url or text containing the youtubeLink string
     * moves a video or text post to its youtube variant. For example, an unshared video with that
     * string in its url gives 7, and a feed type other than image, video or text gives -1.
     */
    int findViewType(FeedsItem item) {
        if (item.getIsDeleted()) {

            return -1; // Delete Post
        } else if (!item.isShared() && item.getFeedtype().equals("image")) {

            return 1;  // Feeds Image
        } else if (!item.isShared() && item.getFeedtype().equals("video")) {
            // Both video branches guard against a null url before looking for the youtube
            // link.
            if (item.getUrl() != null && item.getUrl().contains(context.getString(R.string.youtubeLink))) {
                return 7;
            }
            return 2; //Feeds video
        } else if (!item.isShared() && item.getFeedtype().equals("text")) {

            // Text posts also match the short "youtu.be" form, while video urls are checked only
            // against the youtubeLink string.
            if (item.getText().contains(context.getString(R.string.youtubeLink)) || item.getText().contains("youtu.be")) {
                return 8; // feeds youtube preview
            } else {
                return 3; // feeds text
            }
        } else if (item.isShared() && item.getFeedtype().equals("text")) {

            if (item.getText().contains(context.getString(R.string.youtubeLink)) || item.getText().contains("youtu.be")) {
                return 9; // shared youtube preview
            } else {
                return 4; // shared text
            }
        } else if (item.isShared() && item.getFeedtype().equals("image")) {

            return 5; // shared Image
        } else if (item.isShared() && item.getFeedtype().equals("video")) {
            if (item.getUrl() != null && item.getUrl().contains(context.getString(R.string.youtubeLink))) {
                return 10;
            }
            return 6; // shared video
        } else {
            return -1;
        }


    }

    /**
     * Explains limited access with the limitedUserAccessMsg string; every gated action in this
     * adapter uses it.
     */
    private void showAccessDialogue() {
        AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(context, context.getString(R.string.limitedUserAccessMsg));
    }

    private void showUserProfile(String userId) {

        ApplicationNavigation.getInstance().showProfileByUserId(context, userId);
    }

    private void sharePost(FeedsItem item) {

        ApplicationNavigation.getInstance().sharePost(context, item);
    }


    private void postComment(FeedsItem item) {
        ApplicationNavigation.getInstance().showPostComments(context, item);

    }

    /**
     * Shows the basic badge for "basic" and the full badge for "completed", and hides the view for
     * any other value, including the empty string passed for the excluded account. A null type
     * throws inside the try, and the catch hides the view too.
     */
    public void setProfileTickMark(final ImageView profilePicTickMark, final String userType) {
        if (profilePicTickMark != null) {
            try {

                if (userType.equals("basic")) {

                    profilePicTickMark.setImageResource(R.drawable.ic_basic_user_badge_new_latest);
                    profilePicTickMark.setVisibility(View.VISIBLE);
                } else if (userType.equals("completed")) {

                    profilePicTickMark.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest);
                    profilePicTickMark.setVisibility(View.VISIBLE);
                } else {
                    profilePicTickMark.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                profilePicTickMark.setVisibility(View.GONE);
                e.printStackTrace();
            }

        }
    }

    /**
     * Parses the leading yyyy-MM-dd part with the default time zone and shows it in DATE_FORMAT's
     * month, day and year form. DateFormat.parse ignores text after the date, so a time suffix is
     * tolerated. Text that does not start with such a date is shown as it came.
     */
    void bindFeedDate(String newDate, TextView dateText) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(newDate);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            dateText.setText(DATE_FORMAT.format(date));
        } catch (Exception e) {
            dateText.setText(newDate);
        }
    }

    /**
     * Hides the view for null or blank text. Otherwise it shows the text and also stores it as the
     * view's tag.
     */
    public void setFeedsText(String pText, TextView view) {
        try {
            if (pText != null && pText.trim().length() != 0) {
                view.setVisibility(View.VISIBLE);

                view.setText(pText);
                view.setTag(pText);
            } else {
                view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the youtube thumbnail image URL from the video id, then loads it like the other
     * thumbnails.
     */
    public void loadYoutubeThumbnail(ImageView imageView, String videoId) {
        try {

            String thumbnailUrl = "http://img.youtube.com/vi/" + videoId + "/hqdefault.jpg";

            Glide.with(context).load(thumbnailUrl).placeholder(R.drawable.ic_user_pic_new).diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().transforms(new RoundedCorners(20))).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Thumbnail loads share one Glide pipeline: the user-pic placeholder while loading, disk
     * caching of both the original and the transformed image, and corners rounded by 20 pixels.
     */
    public void loadImageThumbnail(ImageView imageView, String url) {
        try {
            Glide.with(context).load(url).placeholder(R.drawable.ic_user_pic_new).diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().transforms(new RoundedCorners(20))).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Identical to loadImageThumbnail: the given thumbnail url is loaded as an image.
     */
    public void loadVideoThumbnail(ImageView imageView, String url) {
        try {
            Glide.with(context).load(url).placeholder(R.drawable.ic_user_pic_new).diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().transforms(new RoundedCorners(20))).into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a trimmed picture URL cropped to a circle. Null or blank URLs show the placeholder
     * drawable directly, without the circle crop.
     */
    public void loadUserPic(ImageView imageView, String url) {
        try {
            if (url != null && url.trim().length() > 0) {
                Glide.with(context).load(url.trim()).apply(RequestOptions.circleCropTransform()).apply(RequestOptions.placeholderOf(R.drawable.ic_user_pic_new)).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            } else {
                Glide.with(context).load(R.drawable.ic_user_pic_new).into(imageView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Liked takes precedence, so when both flags are true only the like icon is active. If either
     * button is missing from the layout, the update is skipped.
     */
    private void setLikeAndDislikeStatus(final ImageView likeButton, final ImageView disLikeButton, boolean pIsFeedLiked, boolean pIsFeedDisLiked) {
        if (likeButton != null && disLikeButton != null) {
            try {
                if (pIsFeedLiked) {

                    likeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_active));
                    disLikeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dislike));
                } else if (pIsFeedDisLiked) {

                    likeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like));
                    disLikeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dislike_active));
                } else {
                    likeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like));
                    disLikeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dislike));


                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Header row with shortcuts to post a video, photo or text and to view the avatar picture.
     * Every tap is gated on the user being fully or basically verified.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView selfProfile;

        HeaderHolder(View itemView) {
            super(itemView);

            selfProfile = itemView.findViewById(R.id.selfProfileAvatar);

            // The three post shortcuts and the avatar must exist in item_post_header, since these
            // calls do not check for null.
            itemView.findViewById(R.id.postVideo).setOnClickListener(this);
            itemView.findViewById(R.id.postPhoto).setOnClickListener(this);
            itemView.findViewById(R.id.postText).setOnClickListener(this);
            selfProfile.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (Utilities.isUserFullyVerified(context) || Utilities.isUserBasicyVerified(context)) {
                switch (v.getId()) {
                    case R.id.selfProfileAvatar:

                        ApplicationNavigation.getInstance().showSelfProfileImage(context);

                        break;
                    case R.id.postVideo:

                        createPost(newPostScreen.TYPE.VIDEO);

                        break;
                    case R.id.postPhoto:

                        createPost(newPostScreen.TYPE.PHOTO);

                        break;
                    case R.id.postText:

                        createPost(newPostScreen.TYPE.TEXT);

                        break;
                    default:
                        break;
                }
            } else {
                showAccessDialogue();
            }
        }

        /**
         * Repeats the check made in onClick, so a direct call to createPost is gated too.
         */
        void createPost(newPostScreen.TYPE type) {

            if (Utilities.isUserBasicyVerified(context) || Utilities.isUserFullyVerified(context)) {

                ApplicationNavigation.getInstance().createNewPost(context, type);
            } else {
                showAccessDialogue();
            }

        }
    }

    /**
     * Holder shared by all post layouts, types 1 to 10. It keeps every view the layouts may
     * contain, and fields for ids a layout lacks stay null.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView profilePic, profile_tickmark, image;
        private TextView textContent;
        private RichLinkViewTwitter richLinkView;
        private CardView linkPreviewHolder;
        private ImageView previewThumbnail;
        private ImageView previewPlayIcon;
        private TextView previewTitle, previewDescription, profession, dateTime, name;
        private LinearLayout likeHolder;
        private LinearLayout disLikeHolder;
        private LinearLayout commentHolder;
        private LinearLayout shareHolder;
        private ImageView likeButton, disLikeButton, commentView;
        private TextView commentText, readMore, childReadMore, likeCount, dislikeCount;
        private ImageView optionMenu;
        private ImageView childProfilePic;
        private TextView childName, childText, childProfession;
        private ImageView childImageView, childVideoImageView;
        private YouTubePlayerView youTubePlayerView;
        /**
         * readyYouTubePlayer, cuedVideoId and youTubeListenerAdded carry player state across
         * rebinds, since RecyclerView reuses holders.
         */
        private YouTubePlayer readyYouTubePlayer;
        private String cuedVideoId;
        private boolean youTubeListenerAdded;
        RelativeLayout videoThumnailHolder;
        private ImageView videoPreview, playYoutubeLink;

        public ViewHolder(final View view) {
            super(view);
            profilePic = view.findViewById(R.id.profilePic);
            profile_tickmark = view.findViewById(R.id.profile_tickmark);
            image = view.findViewById(R.id.imageView);
            textContent = view.findViewById(R.id.text);
            richLinkView = view.findViewById(R.id.richLinkView);
            linkPreviewHolder = view.findViewById(R.id.linkPreviewHolder);
            previewThumbnail = view.findViewById(R.id.previewThumbnail);
            previewPlayIcon = view.findViewById(R.id.previewPlayIcon);
            previewTitle = view.findViewById(R.id.previewTitle);
            previewDescription = view.findViewById(R.id.previewDescription);
            profession = view.findViewById(R.id.profession);
            dateTime = view.findViewById(R.id.dateTime);
            name = view.findViewById(R.id.name);
            likeHolder = view.findViewById(R.id.likeViewHolder);
            disLikeHolder = view.findViewById(R.id.dislikeHolder);
            commentHolder = view.findViewById(R.id.commentHolder);
            shareHolder = view.findViewById(R.id.shareHolder);
            // Unlike the guarded views below, the four action bars, optionMenu and Readmore are
            // used without null checks, so every layout inflated for this holder needs those ids.
            likeHolder.setOnClickListener(this);
            disLikeHolder.setOnClickListener(this);
            commentHolder.setOnClickListener(this);
            shareHolder.setOnClickListener(this);
            likeButton = view.findViewById(R.id.likeView);
            disLikeButton = view.findViewById(R.id.dislikeView);
            commentView = view.findViewById(R.id.commentView);
            commentText = view.findViewById(R.id.commentText);
            readMore = view.findViewById(R.id.Readmore);
            childReadMore = view.findViewById(R.id.child_Readmore);
            likeCount = view.findViewById(R.id.likeCount);
            dislikeCount = view.findViewById(R.id.dislikeCount);
            optionMenu = view.findViewById(R.id.optionMenu);
            childProfilePic = view.findViewById(R.id.childProfilePic);
            childName = view.findViewById(R.id.childName);
            childText = view.findViewById(R.id.childText);
            childProfession = view.findViewById(R.id.childProfession);
            childImageView = view.findViewById(R.id.childImageView);
            childVideoImageView = view.findViewById(R.id.childVideoImageView);
            youTubePlayerView = view.findViewById(R.id.youtubePlayer);
            videoThumnailHolder = view.findViewById(R.id.videoThumnailHolder);
            videoPreview = view.findViewById(R.id.videoPreview);
            playYoutubeLink = view.findViewById(R.id.playYoutubeLink);

            if (profilePic != null)
                profilePic.setOnClickListener(this);

            if (childProfilePic != null)
                childProfilePic.setOnClickListener(this);

            if (playYoutubeLink != null)
                playYoutubeLink.setOnClickListener(this);


            optionMenu.setOnClickListener(this);
            readMore.setOnClickListener(this);
            if (childReadMore != null)
                childReadMore.setOnClickListener(this);

            enableLinkActions();
        }

        /**
         * Needs the adapter's context to be an Activity. Any other context makes the cast throw,
         * the catch prints it, and no context menu is registered.
         */
        void enableLinkActions() {
            try {
                if (textContent != null)
                    ((Activity) context).registerForContextMenu(textContent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - BUTTON_LAST_CLICK_TIME < 1000) {
                return;
            }
            // The time is recorded before the item check, so even a tap that finds no item starts
            // a new one-second window. With taps at 5000 and 5800 ms, the second is ignored; a tap
            // at 6000 ms passes, since the difference is not below 1000.
            BUTTON_LAST_CLICK_TIME = SystemClock.elapsedRealtime();
            // getAdapterPosition gives -1 while a row is being removed, getItem turns that into
            // null, and the tap is dropped.
            final FeedsItem item = getItem(getAdapterPosition());

            if (item == null) return;
            switch (v.getId()) {
                case R.id.likeViewHolder:

                    likePost(getAdapterPosition());

                    break;
                case R.id.dislikeHolder:

                    dislikePost(getAdapterPosition());

                    break;
                case R.id.commentHolder:

                    commentPost(getAdapterPosition());

                    break;
                case R.id.shareHolder:

                    sharePost(item);

                    break;
                case R.id.Readmore:

                    // Read-more opens the shared text when present, while child read-more always
                    // opens the original text.
                    showMoreText(item);

                    break;
                case R.id.child_Readmore:
                    showMoreChildText(item);
                    break;

                case R.id.optionMenu:


                    // Passes false as the last argument, marking that the menu was opened from a
                    // row's option icon.
                    apiCallInterface.openOptionsMenu(v, item.getCreatedbyId(), item.getUrl(), item.getText(), item, getAdapterPosition(), false);
                    break;
                case R.id.profilePic:
                    // Only positive author ids open a profile.
                    if (item.getCreatedbyId() > 0) {
                        showUserProfile(String.valueOf(item.getCreatedbyId()));
                    }

                    break;

                case R.id.playYoutubeLink:


                    playYoutubeVideo(getAdapterPosition());


                    break;

                case R.id.childProfilePic:

                    // The shared author id is a string here, unlike the numeric getCreatedbyId,
                    // and an empty one opens nothing.
                    if (!item.getSharedcreatedbyId().isEmpty())
                        showUserProfile(item.getSharedcreatedbyId());

                    break;
                default:
                    break;

            }
        }
    }

    /* callbacks implemented by the screen hosting the feed */
    public interface ApiCallInterface {
        /**
         * Receives the URL stored under feedPaginationUrl, read from preferences on each call from
         * onBindViewHolder.
         */
        void callFeedPaginationApi(String paginationUrl);

        /**
         * Called only after likePost's access check passes, with the item and its adapter
         * position.
         */
        void callLikeFeedApi(FeedsItem item, int adapterPosition);

        void callDisLikeFeedApi(FeedsItem item, int adapterPosition);

        void callNeutralApi(FeedsItem item, int adapterPosition);

        void openPostSettingsOptionMenu(View view);

        void openUploadPicturePopup();

        void openUploadVideoPopup();

        /**
         * Called from a row's option icon with that row's author id, url, text, item and position.
         */
        void openOptionsMenu(View view, int postErId, String pPostUrl, String pPostText, FeedsItem item, int pAdapterPosition, boolean pIsOpenedFromSettingsIcon);

        void callHidePostApi(FeedsItem item, int adapterPosition);

        void callPostFeedApi(String link);
    }


}
