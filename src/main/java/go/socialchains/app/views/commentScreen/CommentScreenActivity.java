/*
 * Shows one feed post above a paged list of its comments, sorted by id, and lets the user post new
 * comments. The feed comes either serialized in the launching intent or, given only an id, through
 * the presenter, and onFeedDataReceived then builds the comment list first and the post header
 * second. The presenter reports back through onSuccess and onFailure for comment pages,
 * onPostSuccess for a new comment, and the onPost callbacks after like, dislike or share. Paging
 * state and commentCount are shared by the scroll listener and these callbacks, and onBackPressed
 * hands the result to other screens through stored preferences.
 */
package go.socialchains.app.views.commentScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import go.socialchains.app.R;
import go.socialchains.app.helper.RecyclerViewPaginationListener;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.commentFeeds.Comment;
import go.socialchains.app.modal.commentFeeds.FeedCommentsResponse;
import go.socialchains.app.modal.viewFeeds.FeedsItem;
import go.socialchains.app.presenter.commentPresenter;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.PostTextDetailScreen;
import go.socialchains.app.views.adapter.CommentsListAdapter;
import go.socialchains.app.views.dialogue.AccessDeniedDialogue;
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzRepository;
import go.socialchains.app.views.listner.PostActionListner;
import go.socialchains.app.views.viewMediaFullScreen.viewMediaFullScreen;

import io.github.ponnamkarthik.richlinkpreview.RichLinkViewTwitter;
import io.github.ponnamkarthik.richlinkpreview.ViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Response;

/**
 * Serves as its own click listener for the header controls, as the presenter's view and as the
 * post-action listener, so every callback runs on this instance and updates the same fields.
 */
public class CommentScreenActivity extends AppCompatActivity implements View.OnClickListener, commentView, PostActionListner {

    /**
     * These view fields are filled by bindFeedUI from whichever post layout was inflated; views
     * that layout lacks stay null, so the optional ones are null-checked before use.
     */
    private ImageView image, profilePic;
    private TextView textContent;
    private RichLinkViewTwitter richLinkView;
    private TextView profession;
    private TextView dateTime;
    private FrameLayout postUIHolder;
    private TextView name;
    private YouTubePlayerView youTubePlayerView;
    private TextView shareThoughts;
    private ImageView likeButton, disLikeButton, commentView, shareView;
    private TextView commentText;
    private TextView readMore;
    private TextView childReadMore;
    private ImageView profile_tickmark;
    private TextView likeCount;
    private TextView dislikeCount;
    private ImageView optionMenu;
    private ImageView postSettings;
    private ImageView childProfilePic;
    private TextView childName;
    private TextView childText;
    private ImageView child_profile_tickmark;
    private TextView childProfession;
    private ImageView childImageView, childVideoImageView;
    private EditText enterComment;
    private ImageButton postCommentButton;

    private RecyclerView commentRecyclerView;

    private commentPresenter commentPresenter;
    /**
     * The adapter is given this same list instance, so changes made here appear after a notify
     * call. The list is re-sorted by descending id after every page.
     */
    private List<Comment> commentList = new ArrayList<>();
    private TextView emptyView;
    /**
     * The next page to request. It starts at 1 and advances only after a page that has results, so
     * a value of 2 means the first page has just been added.
     */
    private int currentPage = 1;
    /**
     * isLoading is set by the scroll listener before a request and cleared in onSuccess and
     * onFailure. isLastPage stops further requests once the server reports zero comments, returns
     * no body, or every comment it reports has been loaded.
     */
    private boolean isLastPage = false, isLoading = false;
    /**
     * Both come from intent extras. feedId drives every request, and commentID picks the comment
     * to scroll to and highlight after the first page.
     */
    private String feedId, commentID;
    FeedsItem feedsItem;
    /**
     * Replaced by the server's count on each page and raised by one for each comment posted here.
     * This is the number setLikeAndCommentCount shows beside the comment icon.
     */
    int commentCount = 0;
    SecurePrefsManager securePrefsManager;
    private CommentsListAdapter adapter;
    Comparator<Comment> commentsComparator = new Comparator<Comment>() { // Used for sorting in descending order
        @Override
        public int compare(Comment comment, Comment t1) {
            // A positive result puts t1 first. For ids 5 and 9, compare(5, 9) returns 4, so 9
            // sorts ahead of 5.
            return t1.getId() - comment.getId();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        // The presenter is created before handleIntent because every branch of that method except
        // the serialized-feed one calls it.
        commentPresenter = new commentPresenter(this, this);
        handleIntent();
    }

    /**
     * Reads the ids, sets the title and gets the feed, either straight from the intent or by
     * asking the presenter by feedId. No views are built until onFeedDataReceived runs.
     */
    private void handleIntent() {
        try {
            // The ids are read before the branches run, because the notification branch tests
            // commentID and later requests all use feedId.
            if (getIntent().hasExtra("feedId")) {
                feedId = getIntent().getStringExtra("feedId");
            }
            if (getIntent().hasExtra("comment_id")) {
                commentID = getIntent().getStringExtra("comment_id");
            }
            TextView titleTextView = findViewById(R.id.title);
            // A serialized feed takes priority over every other extra and builds the screen at
            // once, with no network fetch for the post.
            if (getIntent().hasExtra("feed")) {
                titleTextView.setText(getString(R.string.commentTitle));
                feedsItem = (FeedsItem) getIntent().getSerializableExtra("feed");
                onFeedDataReceived(feedsItem);
            } else if (getIntent().hasExtra("notificationType") && commentID != null) {
                titleTextView.setText("Comments");
                commentPresenter.getFeedDetails(feedId);
            } else if (getIntent().hasExtra("notificationType")) {
                titleTextView.setText("Buzz");
                commentPresenter.getFeedDetails(feedId);
            } else {
                titleTextView.setText("Back");
                commentPresenter.getFeedDetails(feedId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the comment list, its paging and the comment input box, then requests the first page.
     * It reads only feedId, not feedsItem.
     */
    private void initViews() {
        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        postUIHolder = findViewById(R.id.postUIHolder);
        emptyView = findViewById(R.id.emptyView);
        emptyView.setVisibility(View.INVISIBLE);
        enterComment = findViewById(R.id.enterComment);
        postCommentButton = findViewById(R.id.postCommentButton);
        commentRecyclerView = findViewById(R.id.commentsRecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentRecyclerView.setLayoutManager(layoutManager);
        // The listener decides when to call loadMoreItems by reading the two flags overridden
        // below, so they must reflect the request currently in flight.
        commentRecyclerView.addOnScrollListener(new RecyclerViewPaginationListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the request so that further scroll events do not queue a second
                // request for the same page while this one is pending.
                isLoading = true;
                commentPresenter.getAllComments(feedId, currentPage);
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // Requests page 1 directly. Later pages come only from the scroll listener above.
        commentPresenter.getAllComments(feedId, currentPage);
        postCommentButton.setOnClickListener(view -> {
            // The trimmed text is sent, and the field is cleared once the post succeeds.
            String commentString = enterComment.getText().toString().trim();
            // The result comes back through onPostSuccess or onPostFailure. The button is only
            // visible when the trimmed text is not empty.
            commentPresenter.postComment(commentString, feedId);
            // Hide soft keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(postCommentButton.getWindowToken(), 0);
        });

        enterComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input hides the button, so blank comments cannot be posted.
                // Clearing the field in onPostSuccess hides it again.
                if (enterComment.getText().toString().trim().length() > 0) {
                    postCommentButton.setVisibility(View.VISIBLE);
                } else {
                    postCommentButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Routes clicks from the back button and the post header. Any exception, for example from a
     * feed that never loaded, is printed, not thrown.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.backButton:
                    // Screens opened from a notification call finish, which skips the preference
                    // updates done in onBackPressed.
                    if (getIntent().hasExtra("notificationType")) {
                        finish();
                    } else {
                        onBackPressed();
                    }
                    break;
                case R.id.imageView:
                case R.id.childVideoImageView:
                case R.id.childImageView:
                    showMediaFullview();
                    break;
                case R.id.profilePic:
                case R.id.userName:
                    // Only profilePic reaches this case in practice, because bindFeedData later
                    // replaces the click listener on the name view.
                    ApplicationNavigation.getInstance().showProfileByUserId(this, String.valueOf(feedsItem.getCreatedbyId()));
                    break;
                case R.id.likeView:
                    likePost();
                    break;
                case R.id.dislikeView:
                    dislikePost();
                    break;
                case R.id.shareView:
                    sharePost();
                    break;
                case R.id.Readmore:
                case R.id.child_Readmore:
                    showFullText();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls super first, then stores the comment state for other screens to read once this one
     * closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set only by onPostSuccess. If comments are loaded and one was posted, the
        // feed id and count are saved and the shared feed item is pushed to BuzzRepository.
        // Otherwise the flag is reset.
        if (!commentList.isEmpty() && securePrefsManager.getBoolean("isPostCommented")) {
            securePrefsManager.saveString("posted_commented_id", feedId);
            // The saved count is the number of comments loaded on this screen, not commentCount.
            // With 10 of 25 comments loaded, it saves "10".
            securePrefsManager.saveString("Comment_Count", String.valueOf(commentList.size()));
            BuzzRepository.Companion.updateModifiedFeed(feedsItem);
        } else {
            securePrefsManager.saveBoolean("isPostCommented", false);
        }
    }

    /**
     * Handles one page of comments: it appends and re-sorts them, attaches or refreshes the
     * adapter, updates the counters and decides whether paging should stop.
     */
    @Override
    public void onSuccess(Response<FeedCommentsResponse> response) {
        try {
            isLoading = false;
            if (response.body() != null) {
                commentCount = response.body().getCount();
                // A zero count ends paging at once and leaves the list and the empty view as they
                // are.
                if (commentCount == 0) {
                    isLastPage = true;
                } else if (response.body().getResults() != null && response.body().getResults().size() > 0) {
                    // The page number advances only here, so a response with a non-zero count but
                    // no results neither adds items nor moves to the next page.
                    commentList.addAll(response.body().getResults());
                    currentPage++;
                    Collections.sort(commentList, commentsComparator);
                    // The adapter is created on the first page that has results. After that the
                    // shared list is changed in place and the adapter is notified.
                    if (adapter == null) {
                        adapter = new CommentsListAdapter(this, commentList);
                        commentRecyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // currentPage is 2 only right after the first page, so the scroll happens once
                    // per screen.
                    if (commentID != null && !commentID.equals("") && currentPage == 2) {
                        // This runs 100 ms later, outside this call, against the updated list. It
                        // runs only after the first page load, so later pages do not scroll back.
                        new Handler().postDelayed(() -> {
                            commentRecyclerView.smoothScrollToPosition(getCommentPosition(commentID));
                            adapter.setSelectedCommentID(commentID);
                        }, 100);
                    }
                    // The feed item's count is commentCount, the server count plus local posts.
                    feedsItem.setCommentsCount(commentCount);
                    setLikeAndCommentCount();
                    // Compares the loaded total with the server's count. With a count of 25 and
                    // pages of 10, the third page brings the list to 25 and stops paging.
                    if (commentList.size() >= response.body().getCount()) {
                        isLastPage = true;
                    }
                }
            } else {
                // A missing body stops paging and shows the empty view in place of the list.
                isLastPage = true;
                emptyView.setVisibility(View.VISIBLE);
                commentRecyclerView.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the index of the comment whose id equals the parsed string by a linear search of the
     * sorted list.
     */
    private int getCommentPosition(String id) {
        try {
            for (int i = 0; i < commentList.size(); i++) {
                if (commentList.get(i).getId() == Integer.parseInt(id)) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both a missing id and a string that fails to parse return 0, so the list scrolls to the
        // top.
        return 0;
    }

    /**
     * Clears the loading flag so that scrolling can retry the same page. The toast appears only
     * when the connection check with a value of 2000 fails.
     */
    @Override
    public void onFailure(String message) {
        isLoading = false;
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the posted comment to the top of the list, updates the counters and marks that this
     * feed was commented on, for onBackPressed.
     */
    @Override
    public void onPostSuccess(Response<Comment> response) {
        try {
            commentCount++;
            // Index 0 matches the descending id order for the new item. The list is not re-sorted
            // here.
            commentList.add(0, response.body());
            if (adapter != null) {
                adapter.notifyItemInserted(0);
            } else {
                adapter = new CommentsListAdapter(this, commentList);
                commentRecyclerView.setAdapter(adapter);
                emptyView.setVisibility(View.INVISIBLE);
                commentRecyclerView.setVisibility(View.VISIBLE);

            }
            feedsItem.setCommentsCount(commentCount);
            setLikeAndCommentCount();
            securePrefsManager.saveBoolean("isPostCommented", true);
            // A creator id of 103 passes an empty status, which matches neither badge, so the
            // badge is hidden.
            setProfileTickMark(profile_tickmark, feedsItem.getCreatedbyId() == 103 ? "" : feedsItem.getUser_profile());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try block, so the input is cleared even when updating the list fails.
        enterComment.setText("");
    }

    @Override
    public void onPostFailure(String message) {
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the inflated post layout. It stays null when getFeedType returns -1, and then no
     * header is added.
     */
    View postView = null;

    /**
     * Inflates the layout for the current feed type into postUIHolder, then binds it. This must
     * run after feedsItem is set, because both the layout choice and the binding read it.
     */
    void setupFeedUI() {
        try {
            switch (getFeedType()) {
                case 1:
                    // With a null root, this two-argument inflate behaves the same as the
                    // three-argument calls below.
                    postView = LayoutInflater.from(this).inflate(R.layout.post_list_item_image_text, null);
                    break;
                case 2:
                    postView = LayoutInflater.from(this).inflate(R.layout.post_list_item_video_text, null, false);
                    break;
                case 3:
                    postView = LayoutInflater.from(this).inflate(R.layout.post_list_item_text, null, false);
                    break;
                case 4:
                    postView = LayoutInflater.from(this).inflate(R.layout.post_shared_list_item_text, null, false);
                    break;
                case 5:
                    postView = LayoutInflater.from(this).inflate(R.layout.post_shared_list_item_image, null, false);
                    break;
                case 6:
                    postView = LayoutInflater.from(this).inflate(R.layout.post_shared_list_item_video, null, false);
                    break;
                case 7:
                    postView = LayoutInflater.from(this).inflate(R.layout.post_list_item_youtube_video_text, null, false);
                    break;
                case 8:
                    postView = LayoutInflater.from(this).inflate(R.layout.post_list_item_youtube_preview, null, false);
                    break;
                case 9:
                    postView = LayoutInflater.from(this).inflate(R.layout.post_shared_list_item_text_youtube_preview, null, false);
                    break;
                case 10:
                    postView = LayoutInflater.from(this).inflate(R.layout.post_shared_list_item_video_youtube, null, false);
                    break;
            }
            if (postView != null) {
                postUIHolder.addView(postView);
                bindFeedUI(postView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up every header view, attaches this activity as click listener and then fills in the
     * data. Views that a layout lacks come back null.
     */
    void bindFeedUI(View postView) {
        try {
            profilePic = postView.findViewById(R.id.profilePic);
            profilePic.setOnClickListener(this);
            profile_tickmark = postView.findViewById(R.id.profile_tickmark);
            image = postView.findViewById(R.id.imageView);
            textContent = postView.findViewById(R.id.text);
            richLinkView = postView.findViewById(R.id.richLinkView);
            profession = postView.findViewById(R.id.profession);
            dateTime = postView.findViewById(R.id.dateTime);
            name = postView.findViewById(R.id.userName);
            name.setOnClickListener(this);
            shareThoughts = postView.findViewById(R.id.shareThoughts);
            likeButton = postView.findViewById(R.id.likeView);
            disLikeButton = postView.findViewById(R.id.dislikeView);
            commentView = postView.findViewById(R.id.commentView);
            commentText = postView.findViewById(R.id.commentText);
            shareView = postView.findViewById(R.id.shareView);
            readMore = postView.findViewById(R.id.Readmore);
            childReadMore = postView.findViewById(R.id.child_Readmore);
            likeCount = postView.findViewById(R.id.likeCount);
            dislikeCount = postView.findViewById(R.id.dislikeCount);
            optionMenu = postView.findViewById(R.id.optionMenu);
            childProfilePic = postView.findViewById(R.id.childProfilePic);
            childName = postView.findViewById(R.id.childName);
            childText = postView.findViewById(R.id.childText);
            child_profile_tickmark = postView.findViewById(R.id.child_profile_tickmark);
            childProfession = postView.findViewById(R.id.childProfession);
            childImageView = postView.findViewById(R.id.childImageView);
            childVideoImageView = postView.findViewById(R.id.childVideoImageView);
            postSettings = postView.findViewById(R.id.postSettings);
            youTubePlayerView = postView.findViewById(R.id.youTubePlayerView);
            // optionMenu, likeButton, disLikeButton and shareView are used without null checks. A
            // layout without them throws here, and bindFeedData is skipped.
            optionMenu.setVisibility(View.INVISIBLE);

            if (profilePic != null)
                profilePic.setOnClickListener(this);
            if (childProfilePic != null)
                childProfilePic.setOnClickListener(this);
            if (child_profile_tickmark != null)
                child_profile_tickmark.setOnClickListener(this);
            if (readMore != null)
                readMore.setOnClickListener(this);
            if (childReadMore != null)
                childReadMore.setOnClickListener(this);
            if (childVideoImageView != null)
                childVideoImageView.setOnClickListener(this);
            if (childImageView != null)
                childImageView.setOnClickListener(this);
            if (image != null)
                image.setOnClickListener(this);
            likeButton.setOnClickListener(this);
            disLikeButton.setOnClickListener(this);
            shareView.setOnClickListener(this);
            bindFeedData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from feedsItem, branching on the feed type. For shared types, the outer
     * name and picture show the sharer and the child views show the original creator.
     */
    void bindFeedData() {
        try {
            setProfileTickMark(profile_tickmark, feedsItem.getCreatedbyId() == 103 ? "" : feedsItem.getUser_profile());
            // Text longer than 175 characters shows the Read more link, which opens the full text
            // through showFullText.
            if (feedsItem.getText() != null && feedsItem.getText().length() > 175) {
                readMore.setVisibility(View.VISIBLE);
            } else {
                readMore.setVisibility(View.GONE);
            }
            setLikeAndCommentCount();
            dateTime.setText(feedsItem.getCreated());
            profession.setText(feedsItem.getProfession());
            loadUserPic(feedsItem.getProfilepic());
            name.setText(feedsItem.getCreatedby());
            name.setOnClickListener(Utilities.userNameClickListener(this, feedsItem.getCreatedbyId()));
            textContent.setText(feedsItem.getText());


            // Types 1 and 2 load the feed URL into the main image. For video posts this is the
            // preview, with a placeholder until it loads.
            if (getFeedType() == 1)
                Glide.with(this).load(feedsItem.getUrl()).into(image);
            else if (getFeedType() == 2) {
                Glide.with(this).load(feedsItem.getUrl()).placeholder(R.drawable.ic_video_placeholder_new).into(image);
            } else if (getFeedType() == 3) {
                String feedText = feedsItem.getText();
                // When the whole text is one valid URL, a link preview replaces the plain text.
                // Otherwise the text is shown as it is.
                if (URLUtil.isValidUrl(feedText)) {
                    richLinkView.setVisibility(View.VISIBLE);
                    textContent.setVisibility(View.GONE);
                    richLinkView.setLink(feedText, new ViewListener() {
                        @Override
                        public void onSuccess(boolean status) {
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });

                } else {
                    richLinkView.setVisibility(View.GONE);
                    textContent.setVisibility(View.VISIBLE);
                    textContent.setText(feedText);
                }
            } else if (getFeedType() == 4) {
                String feedText = feedsItem.getText();
                if (feedText != null && feedsItem.getText().length() > 175) {
                    childReadMore.setVisibility(View.VISIBLE);
                } else {
                    childReadMore.setVisibility(View.GONE);
                }
                if (feedText != null) {
                    childText.setText(feedText);
                }
                // The sharer's picture goes into the outer profilePic through loadUserPic, and the
                // creator's picture into childProfilePic.
                String childUserProfilePic = feedsItem.getSharedprofilepic();
                if (childUserProfilePic != null) {
                    loadUserPic(childUserProfilePic);
                }
                if (feedsItem.getProfilepic() != null) {
                    Glide.with(this).load(feedsItem.getProfilepic().trim())
                            .placeholder(R.drawable.ic_user_pic_new)
                            .apply(RequestOptions.circleCropTransform())
                            .into(childProfilePic);
                    childProfession.setText(feedsItem.getProfession());
                    childName.setText(feedsItem.getCreatedby());
                    loadUserPic(feedsItem.getSharedprofilepic());
                    // The outer name now shows the sharer and replaces the creator name set
                    // earlier in this method. The child name shows the creator.
                    name.setText(feedsItem.getSharedby());
                    childName.setOnClickListener(Utilities.userNameClickListener(this, feedsItem.getSharedcreatedbyId()));
                    setProfileTickMark(child_profile_tickmark, feedsItem.getUser_profile());
                }
            } else if (getFeedType() == 5) {
                String feedText = feedsItem.getText();
                if (feedText != null && feedsItem.getText().length() > 175) {
                    childReadMore.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the link's space in the image layout, while the other shared
                    // types use GONE.
                    childReadMore.setVisibility(View.INVISIBLE);
                }
                if (feedText != null) {
                    childText.setText(feedText);
                }
                String childUserProfilePic = feedsItem.getSharedprofilepic();
                if (childUserProfilePic != null) {
                    loadUserPic(childUserProfilePic);
                }
                if (feedsItem != null && feedsItem.getProfilepic() != null) {
                    Glide.with(this).load(feedsItem.getProfilepic().trim())
                            .placeholder(R.drawable.ic_user_pic_new)
                            .apply(RequestOptions.circleCropTransform())
                            .into(childProfilePic);
                }
                childProfession.setText(feedsItem.getProfession());
                childName.setText(feedsItem.getCreatedby());
                loadUserPic(feedsItem.getSharedprofilepic());
                name.setText(feedsItem.getSharedby());
                childName.setOnClickListener(Utilities.userNameClickListener(this, feedsItem.getSharedcreatedbyId()));
                setProfileTickMark(child_profile_tickmark, feedsItem.getUser_profile());
                Glide.with(this).load(feedsItem.getUrl()).into(childImageView);
            } else if (getFeedType() == 6) {
                String feedText = feedsItem.getText();
                if (feedText != null && feedsItem.getText().length() > 175) {
                    childReadMore.setVisibility(View.VISIBLE);
                } else {
                    childReadMore.setVisibility(View.GONE);
                }
                if (feedText != null) {
                    childText.setText(feedText);
                }
                String childUserProfilePic = feedsItem.getSharedprofilepic();
                if (childUserProfilePic != null) {
                    loadUserPic(childUserProfilePic);
                }
                Glide.with(this).load(feedsItem.getProfilepic().trim())
                        .placeholder(R.drawable.ic_user_pic_new)
                        .apply(RequestOptions.circleCropTransform())
                        .into(childProfilePic);
                childProfession.setText(feedsItem.getProfession());
                childName.setText(feedsItem.getCreatedby());
                loadUserPic(feedsItem.getSharedprofilepic());
                name.setText(feedsItem.getSharedby());
                childName.setOnClickListener(Utilities.userNameClickListener(this, feedsItem.getSharedcreatedbyId()));
                setProfileTickMark(child_profile_tickmark, feedsItem.getUser_profile());
                Glide.with(this).load(feedsItem.getUrl()).into(childVideoImageView);
            } else if (getFeedType() == 7) {
                // A YouTube video post takes its video id from the feed URL. A null id hides the
                // player.
                String videoId = Utilities.getYoutubeVideoIdFromUrl(feedsItem.getUrl());
                if (videoId != null) {
                    youTubePlayerView.setVisibility(View.VISIBLE);
                    youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                        @Override
                        public void onReady(YouTubePlayer youTubePlayer) {
                            // cueVideo loads the video at 0 seconds without starting playback.
                            youTubePlayer.cueVideo(videoId, 0);
                        }
                    });
                } else {
                    youTubePlayerView.setVisibility(View.GONE);
                }
            } else if (getFeedType() == 8) {
                // Text posts take the id from the first URL found in the text. getFeedType chose
                // this type only because the text contains a YouTube link.
                String videoId = Utilities.getYoutubeVideoIdFromUrl(Utilities.extractUrls(feedsItem.getText()).get(0));
                if (videoId != null) {
                    youTubePlayerView.setVisibility(View.VISIBLE);
                    youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                        @Override
                        public void onReady(YouTubePlayer youTubePlayer) {
                            youTubePlayer.cueVideo(videoId, 0);
                        }
                    });
                } else {
                    youTubePlayerView.setVisibility(View.GONE);
                }
            } else if (getFeedType() == 9) {
                String feedText = feedsItem.getText();
                if (feedText != null && feedsItem.getText().length() > 175) {
                    childReadMore.setVisibility(View.VISIBLE);
                } else {
                    childReadMore.setVisibility(View.GONE);
                }
                if (feedText != null) {
                    childText.setText(feedText);
                    // The shared text post takes its player id from the first URL in its text, and
                    // has no player when the text is null.
                    String videoId = Utilities.getYoutubeVideoIdFromUrl(Utilities.extractUrls(feedText).get(0));
                    if (videoId != null) {
                        youTubePlayerView.setVisibility(View.VISIBLE);
                        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                            @Override
                            public void onReady(YouTubePlayer youTubePlayer) {
                                youTubePlayer.cueVideo(videoId, 0);
                            }
                        });
                    } else {
                        youTubePlayerView.setVisibility(View.GONE);
                    }
                } else {
                    youTubePlayerView.setVisibility(View.GONE);
                }
                String childUserProfilePic = feedsItem.getSharedprofilepic();
                if (childUserProfilePic != null) {
                    loadUserPic(childUserProfilePic);
                }
                Glide.with(this).load(feedsItem.getProfilepic().trim())
                        .placeholder(R.drawable.ic_user_pic_new)
                        .apply(RequestOptions.circleCropTransform())
                        .into(childProfilePic);
                childProfession.setText(feedsItem.getProfession());
                childName.setText(feedsItem.getCreatedby());
                loadUserPic(feedsItem.getSharedprofilepic());
                name.setText(feedsItem.getSharedby());
                childName.setOnClickListener(Utilities.userNameClickListener(this, feedsItem.getSharedcreatedbyId()));
                setProfileTickMark(child_profile_tickmark, feedsItem.getUser_profile());
            } else if (getFeedType() == 10) {
                String feedText = feedsItem.getText();
                if (feedText != null && feedsItem.getText().length() > 175) {
                    childReadMore.setVisibility(View.VISIBLE);
                } else {
                    childReadMore.setVisibility(View.GONE);
                }
                if (feedText != null) {
                    childText.setText(feedText);
                }
                // The shared video takes its id from the first URL found in the feed URL itself.
                String videoId = Utilities.getYoutubeVideoIdFromUrl(Utilities.extractUrls(feedsItem.getUrl()).get(0));
                if (videoId != null) {
                    youTubePlayerView.setVisibility(View.VISIBLE);
                    youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                        @Override
                        public void onReady(YouTubePlayer youTubePlayer) {
                            youTubePlayer.cueVideo(videoId, 0);
                        }
                    });
                } else {
                    youTubePlayerView.setVisibility(View.GONE);
                }
                String childUserProfilePic = feedsItem.getSharedprofilepic();
                if (childUserProfilePic != null) {
                    loadUserPic(childUserProfilePic);
                }
                Glide.with(this).load(feedsItem.getProfilepic().trim())
                        .placeholder(R.drawable.ic_user_pic_new)
                        .apply(RequestOptions.circleCropTransform())
                        .into(childProfilePic);
                childProfession.setText(feedsItem.getProfession());
                childName.setText(feedsItem.getCreatedby());
                loadUserPic(feedsItem.getSharedprofilepic());
                name.setText(feedsItem.getSharedby());
                childName.setOnClickListener(Utilities.userNameClickListener(this, feedsItem.getSharedcreatedbyId()));
                setProfileTickMark(child_profile_tickmark, feedsItem.getUser_profile());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refreshes the like and dislike icons and all three counters from feedsItem and commentCount.
     * It needs the views bound by bindFeedUI.
     */
    private void setLikeAndCommentCount() {
        if (feedsItem.isUserLike()) {
            likeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_like_active));
        } else {
            likeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_like));
        }
        if (feedsItem.isUserDislike()) {
            disLikeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_dislike_active));
        } else {
            disLikeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_dislike));
        }
        // Shows commentCount, not the feed's own count, so it reads 0 until the first page of
        // comments arrives.
        commentText.setText("" + commentCount);
        likeCount.setText("" + feedsItem.getLikes());
        dislikeCount.setText("" + feedsItem.getDislikes());
    }

    /**
     * Always loads into the outer profilePic, with a circle crop. A null URL shows the default
     * user drawable.
     */
    void loadUserPic(String profilePicUrl) {
        try {
            if (profilePicUrl != null) {
                Glide.with(this).load(profilePicUrl.trim())
                        .placeholder(R.drawable.ic_user_pic_new)
                        .apply(RequestOptions.circleCropTransform())
                        .into(profilePic);
            } else {
                Glide.with(this).load(R.drawable.ic_user_pic_new).into(profilePic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "basic" and "completed" each show their own badge. Any other status hides the badge, and a
     * null status throws inside the try block and also hides it.
     */
    public void setProfileTickMark(ImageView profilePictickmark, String profile_status) {
        if (profilePictickmark != null) {
            try {
                if (profile_status.equals("basic")) {
                    profilePictickmark.setImageResource(R.drawable.ic_basic_user_badge_new_latest);
                    profilePictickmark.setVisibility(View.VISIBLE);
                } else if (profile_status.equals("completed")) {
                    profilePictickmark.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest);
                    profilePictickmark.setVisibility(View.VISIBLE);
                } else {
                    profilePictickmark.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                profilePictickmark.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps shared state, feed type and URL or text content to a layout code. 1 to 3 and 7 to 8 are
     * own posts, 4 to 6 and 9 to 10 are shared posts, and -1 means no match or an exception.
     */
    int getFeedType() {
        try {
            if (!feedsItem.isShared() && feedsItem.getFeedtype().equals("image")) {
                return 1;
            } else if (!feedsItem.isShared() && feedsItem.getFeedtype().equals("video")) {
                // An own video whose URL contains the YouTube link string becomes type 7. Other
                // videos are type 2.
                if (feedsItem.getUrl() != null && feedsItem.getUrl().contains(getString(R.string.youtubeLink))) {
                    return 7;
                }
                return 2;
            } else if (!feedsItem.isShared() && feedsItem.getFeedtype().equals("text")) {
                // Text posts also match the short youtu.be form, while the video checks match only
                // the string resource.
                if (feedsItem.getText().contains(getString(R.string.youtubeLink)) || feedsItem.getText().contains("youtu.be")) {
                    return 8;
                }
                return 3;
            } else if (feedsItem.isShared() && feedsItem.getFeedtype().equals("text")) {
                if (feedsItem.getText().contains(getString(R.string.youtubeLink)) || feedsItem.getText().contains("youtu.be")) {
                    return 9;
                }
                return 4;
            } else if (feedsItem.isShared() && feedsItem.getFeedtype().equals("image")) {
                return 5;
            } else if (feedsItem.isShared() && feedsItem.getFeedtype().equals("video")) {
                // A shared video with a null URL throws here and falls through to -1.
                if (feedsItem.getUrl().contains(getString(R.string.youtubeLink))) {
                    return 10;
                }
                return 6;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 matches no case in setupFeedUI or showMediaFullview's video test, so the screen shows
        // no post header.
        return -1;
    }

    /**
     * Liking needs full access or a verified phone number. Otherwise the access-denied dialogue is
     * shown.
     */
    void likePost() {
        if (Utilities.isUserHasFullAcess(this) || Utilities.isPhoneNumberVerified(this)) {
            commentPresenter.likesCallApi(feedsItem);
        } else {
            showAccessDialogue();
        }
    }

    void dislikePost() {
        if (Utilities.isUserHasFullAcess(this) || Utilities.isPhoneNumberVerified(this)) {
            commentPresenter.disLikesCallApi(feedsItem);
        } else {
            showAccessDialogue();
        }
    }

    /**
     * Sharing needs full access. A verified phone number alone is not enough, unlike liking.
     */
    void sharePost() {
        if (Utilities.isUserHasFullAcess(this)) {
            ApplicationNavigation.getInstance().sharePost(this, feedsItem);
        } else {
            showAccessDialogue();
        }
    }

    private void showAccessDialogue() {
        AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(this, getString(R.string.limitedUserAccessMsg));
    }

    /**
     * Both Read more links open the same full feed text, including the child link on shared posts.
     */
    void showFullText() {
        Intent intent = new Intent(this, PostTextDetailScreen.class);
        intent.putExtra("feedText", feedsItem.getText());
        startActivity(intent);
    }

    void showMediaFullview() {
        // Only uploaded videos, types 2 and 6, open the video player. Every other type opens the
        // image viewer with the feed URL.
        if (getFeedType() == 2 || getFeedType() == 6) {
            ApplicationNavigation.getInstance().showFeedFullVideo(this, feedsItem.getUrl());
        } else {
            Intent intent = new Intent(this, viewMediaFullScreen.class);
            intent.putExtra("flag", "Image");
            intent.putExtra("mediaUrl", feedsItem.getUrl());
            startActivity(intent);
        }

    }

    /**
     * These callbacks only redraw the counters from feedsItem. Whatever changed the item is not
     * shown in this class.
     */
    @Override
    public void onPostLike(FeedsItem feed) {
        setLikeAndCommentCount();
    }

    @Override
    public void onPostDislike(FeedsItem feed) {
        setLikeAndCommentCount();
    }

    @Override
    public void onPostShare(FeedsItem feed) {
        setLikeAndCommentCount();
    }

    @Override
    public void onPostComment(FeedsItem feed) {
        setLikeAndCommentCount();
    }

    /**
     * Called directly by handleIntent or once the feed is fetched. initViews runs before
     * setupFeedUI, so the first page request goes out before the header is built.
     */
    @Override
    public void onFeedDataReceived(FeedsItem feedsItem) {
        this.feedsItem = feedsItem;
        initViews();
        setupFeedUI();
    }

    /**
     * Going back through onBackPressed, with no comments loaded, clears the commented flag as
     * well.
     */
    @Override
    public void onNoFeedData() {
        Toast.makeText(this, "Looks no data found", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The player view exists only in YouTube layouts, so other feed types skip the release.
        if (youTubePlayerView != null) {
            youTubePlayerView.release();
        }
        super.onDestroy();
    }
}
