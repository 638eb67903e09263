/*
 * Hosts the screen that composes a new buzz post, edits an existing one, or re-shares another
 * user's feed item, choosing the mode from the INTENT_TYPE extra read in handleIntent. onCreate
 * first checks the stored login flag. handleIntent then sets up the views for the mode and routes
 * any content another app sent through ACTION_SEND, and afterwards the user's profile and default
 * privacy are bound. Camera, gallery, image-editor and privacy screens are started for a result,
 * and onActivityResult passes their output into setAttachmentPreview, which records
 * attachmentLocation while MEDIA_TYPE is tracked beside it. onPostButtonClicked reads those two
 * fields and the text box, then queues a CreatePostWorker job, calls the view model's update, or
 * calls its share-edit.
 */
package go.socialchains.app.views.buzz

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import go.socialchains.app.R
import go.socialchains.app.appWorker.CreatePostWorker
import go.socialchains.app.gallery.GalleryActivity
import go.socialchains.app.gallery.GalleryItem
import go.socialchains.app.helper.FileUtils
import go.socialchains.app.helper.GlobalFilePathLocator
import go.socialchains.app.helper.NetwotkUtil
import go.socialchains.app.helper.Utilities
import go.socialchains.app.imageCroper.ImageEditorActivity
import go.socialchains.app.manager.PreferenceManager
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.services.NetworkResponse
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.dialogue.bottomSheet.BuzzMediaOptionsFragment
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzRepository
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.FeedUtil
import go.socialchains.app.views.postPrivacy.PostPrivacyActivity
import go.socialchains.app.views.signInScreen.SignInWithPhoneNumber

import io.github.ponnamkarthik.richlinkpreview.RichLinkViewTwitter
import io.github.ponnamkarthik.richlinkpreview.ViewListener

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Also acts as the selector callback for BuzzMediaOptionsFragment, whose choices arrive in the
 * four overrides near the end. The class is open, and setupFeedUI, bindFeedData, getFeedType and
 * setProfileTickMark are open as well, so a subclass can change how the shared item is rendered.
 */
open class NewBuzzCreationActivity : AppCompatActivity(), View.OnClickListener,
    BuzzMediaOptionsFragment.BuzzMediaOptionsSelector {
    /**
     * This field and the views declared up to youTubePlayerView are looked up inside the inflated
     * share card by bindFeedUI. Any of them stays null when the chosen layout lacks that id, which
     * is why every use goes through a safe call.
     */
    private var textContent: TextView? = null
    private var profile_tickmark: ImageView? = null
    /**
     * The share card inflated by setupFeedUI. It stays null when getFeedType returns a code with
     * no layout, such as -1, and in that case no card is added.
     */
    var postView: View? = null
    private var richLinkView: RichLinkViewTwitter? = null
    private var postUIHolder: FrameLayout? = null
    private var image: ImageView? = null
    private var sharedProfilePic: ImageView? = null
    private var sharedName: TextView? = null
    private var profession: TextView? = null
    private var commentText: TextView? = null
    private var dateTime: TextView? = null
    private var shareThoughts: TextView? = null
    private var readMore: TextView? = null
    private var likeButton: ImageView? = null
    private var disLikeButton: ImageView? = null
    private var commentView: ImageView? = null
    private var shareView: ImageView? = null
    private var likeCount: TextView? = null
    private var dislikeCount: TextView? = null
    private var optionMenu: ImageView? = null
    private var postSettings: ImageView? = null
    private var childProfilePic: ImageView? = null
    private var child_profile_tickmark: ImageView? = null
    private var childName: TextView? = null
    private var childText: TextView? = null
    private var childReadMore: TextView? = null
    private var childProfession: TextView? = null
    private var childImageView: ImageView? = null
    private var childVideoImageView: ImageView? = null
    /**
     * Assigned only from the INTENT_DATA extra in edit or share mode. In new-post mode it is never
     * set, so reading it there would throw UninitializedPropertyAccessException.
     */
    lateinit var feedsItem: FeedsItem
    /**
     * Empty unless the launching intent carries INTENT_TYPE. Any value other than INTENT_TYPE_EDIT
     * or INTENT_TYPE_SHARE, including the empty string and INTENT_TYPE_NEW, gives new-post mode.
     */
    var intentType = ""
    private var youTubePlayerView: YouTubePlayerView? = null
    lateinit var viewModel: NewBuzzCreationViewModel
    /**
     * FileProvider uri handed to the camera as EXTRA_OUTPUT. Both camera branches of
     * onActivityResult accept a capture only when this is non-null, and deleteAttachments clears
     * it.
     */
    private var actualFileUri: Uri? = null
    /**
     * Local path or url of the current attachment. createImageFile and createVideoFile set it
     * before the camera runs, and setAttachmentPreview sets it whenever a preview is shown.
     * onPostButtonClicked treats null or empty as "no attachment".
     */
    private var attachmentLocation: String? = null
    /**
     * 0 means no media; otherwise it holds MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO. The value is
     * passed to CreatePostWorker and also picks the toast text and the preview placeholder.
     */
    private var MEDIA_TYPE = 0
    private lateinit var securePrefsManager: SecurePrefsManager
    /**
     * Set once in handleIntent from the isSelfieCompleted preference. While it is false, the
     * picture, video and privacy taps in onClick do nothing and show no message.
     */
    private var isFacialRecognitionComplete = false
    /**
     * Marks a pending shared-content intent that is waiting for permissions.
     * onRequestPermissionsResult re-runs handleSharedContent only while this is true, and it
     * clears the flag before doing so.
     */
    private var sharedContent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_buzz_creation)
        securePrefsManager = SecurePrefsManager.getInstance(this)
        viewModel = ViewModelProvider(this).get(NewBuzzCreationViewModel::class.java)
        // When the user is not logged in, checkIsUserLogin has already started sign-in and called
        // finish, so none of the binding below runs.
        if (checkIsUserLogin()) {
            handleIntent()
            bindUserProfile()
            // Share mode has already forced the my-network privacy in
            // setUpActivityBasedOnIntentType. Calling updatePostSettings afterwards would
            // overwrite that with the saved default.
            if (intentType != INTENT_TYPE_SHARE)
                updatePostSettings()
        }
    }

    /**
     * Applies the user's saved default privacy to the selector icon, the label and the postType
     * preference. feedsTypeDisplay 2 maps to friends of network, 1 maps to my network, and any
     * other value maps to public. When no settings are stored nothing changes, and the value
     * written by handleIntent stays in place.
     */
    private fun updatePostSettings() {
        val privacySettings = PreferenceManager.getPrivacySettings("Privacy_Settings")

        privacySettings?.let {
            when (privacySettings.feedsTypeDisplay) {
                2 -> {
                    findViewById<ImageView>(R.id.privacySlecterStatus).setImageResource(R.drawable.ic_privacy_friends_of_network)
                    findViewById<TextView>(R.id.selectedPrivacy).text =
                        PostPrivacyActivity.PRIVACY_FRIENDS_OF_NETWORK
                    securePrefsManager.saveString(
                        "postType",
                        PostPrivacyActivity.FRIENDS_OF_MY_NETWORK
                    )
                }
                1 -> {
                    findViewById<ImageView>(R.id.privacySlecterStatus).setImageResource(R.drawable.ic_privacy_mynetwork)
                    findViewById<TextView>(R.id.selectedPrivacy).text =
                        PostPrivacyActivity.PRIVACY_NETWORK
                    securePrefsManager.saveString(
                        "postType",
                        PostPrivacyActivity.MY_NETWORK
                    )
                }
                else -> {
                    findViewById<ImageView>(R.id.privacySlecterStatus).setImageResource(R.drawable.ic_privacy_public)
                    findViewById<TextView>(R.id.selectedPrivacy).text =
                        PostPrivacyActivity.PRIVACY_PUBLIC
                    // In this branch the literal "public" is stored, whereas handleIntent stores
                    // PostPrivacyActivity.PRIVACY_PUBLIC as the starting value.
                    securePrefsManager.saveString("postType", "public")
                }
            }
        }

    }

    /**
     * Inflates one of ten card layouts chosen by getFeedType and hands it to bindFeedUI. For
     * example, a shared text item whose text holds a YouTube link gets code 9 and the shared
     * text-with-preview layout. Each layout is inflated without a parent, so the root's own
     * layout_ attributes are ignored and postUIHolder supplies default parameters. Any exception
     * is printed and leaves the card unbuilt.
     */
    open fun setupFeedUI() {
        try {
            when (getFeedType()) {
                1 -> {
                    postView = LayoutInflater.from(this)
                        .inflate(R.layout.post_list_item_image_text, null, false)
                }
                2 -> {
                    postView = LayoutInflater.from(this)
                        .inflate(R.layout.post_list_item_video_text, null, false)
                }
                3 -> {
                    postView = LayoutInflater.from(this)
                        .inflate(R.layout.post_list_item_text, null, false)
                }
                4 -> {
                    postView = LayoutInflater.from(this)
                        .inflate(R.layout.post_shared_list_item_text, null, false)
                }
                5 -> {
                    postView = LayoutInflater.from(this)
                        .inflate(R.layout.post_shared_list_item_image, null, false)
                }
                6 -> {
                    postView = LayoutInflater.from(this)
                        .inflate(R.layout.post_shared_list_item_video, null, false)
                }
                7 -> {
                    postView = LayoutInflater.from(this)
                        .inflate(R.layout.post_list_item_youtube_video_text, null, false)
                }
                8 -> {
                    postView = LayoutInflater.from(this)
                        .inflate(R.layout.post_list_item_youtube_preview, null, false)
                }
                9 -> {
                    postView = LayoutInflater.from(this)
                        .inflate(R.layout.post_shared_list_item_text_youtube_preview, null, false)
                }
                10 -> {
                    postView = LayoutInflater.from(this)
                        .inflate(R.layout.post_shared_list_item_video_youtube, null, false)
                }
            }
            // Runs only when a code matched. For an unmatched code such as -1, postView keeps its
            // earlier value, which is null on the first call, so nothing is bound.
            postView?.let { itemView ->
                bindFeedUI(itemView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows the shared-post container, attaches the card and relabels the post button and title
     * for sharing. It then caches every child view the card may contain, and these lookups must
     * happen before bindFeedData, which touches only the cached fields. addView does not remove
     * earlier children, so calling this a second time adds a second card.
     */
    fun bindFeedUI(itemView: View) {
        try {
            findViewById<CardView>(R.id.postSharedContainer).visibility = View.VISIBLE
            postUIHolder = findViewById<FrameLayout>(R.id.postUIHolder)
            postUIHolder?.addView(itemView)
            findViewById<TextView>(R.id.post).text = "Share"
            findViewById<TextView>(R.id._tvPageTitle).text = "Share Post"
            // Every card layout is expected to contain bottomActionsHolder. If one lacks it, the
            // resulting exception is caught below, and the remaining lookups and bindFeedData are
            // skipped.
            itemView.findViewById<RelativeLayout>(R.id.bottomActionsHolder).visibility = View.GONE
            sharedProfilePic = itemView.findViewById(R.id.sharedProfilePic)
            profile_tickmark = itemView.findViewById(R.id.profile_tickmark)
            image = itemView.findViewById(R.id.imageView)
            textContent = itemView.findViewById(R.id.text)
            richLinkView = itemView.findViewById(R.id.richLinkView)
            profession = itemView.findViewById(R.id.profession)
            dateTime = itemView.findViewById(R.id.dateTime)
            sharedName = itemView.findViewById(R.id.sharedName)
            shareThoughts = itemView.findViewById(R.id.shareThoughts)
            likeButton = itemView.findViewById(R.id.likeView)
            disLikeButton = itemView.findViewById(R.id.dislikeView)
            commentView = itemView.findViewById(R.id.commentView)
            commentText = itemView.findViewById(R.id.commentText)
            shareView = itemView.findViewById(R.id.shareView)
            readMore = itemView.findViewById(R.id.Readmore)
            childReadMore = itemView.findViewById(R.id.child_Readmore)
            likeCount = itemView.findViewById(R.id.likeCount)
            dislikeCount = itemView.findViewById(R.id.dislikeCount)
            optionMenu = itemView.findViewById(R.id.optionMenu)
            childProfilePic = itemView.findViewById(R.id.childProfilePic)
            child_profile_tickmark = itemView.findViewById(R.id.child_profile_tickmark)
            childName = itemView.findViewById(R.id.childName)
            childText = itemView.findViewById(R.id.childText)
            childProfession = itemView.findViewById(R.id.childProfession)
            childImageView = itemView.findViewById(R.id.childImageView)
            childVideoImageView = itemView.findViewById(R.id.childVideoImageView)
            postSettings = itemView.findViewById(R.id.postSettings)
            youTubePlayerView = itemView.findViewById(R.id.youtube_player_view)
            // INVISIBLE rather than GONE hides the options menu while keeping its space in the
            // card header.
            optionMenu?.let {
                it.visibility = View.INVISIBLE
            }
            // Both read-more views send their taps to this activity's onClick handler.
            readMore?.setOnClickListener(this)
            childReadMore?.setOnClickListener(this)
            bindFeedData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the cached card views from feedsItem. It first sets the header fields shared by all
     * layouts, then runs a per-type branch keyed by the same getFeedType code that setupFeedUI
     * used, so the branch always matches the inflated layout. In the shared types 4, 5, 6, 9 and
     * 10, the outer header shows sharedprofilepic through loadUserPic. The child block shows the
     * original author's profilepic, createdby and profession. One outer catch covers everything,
     * so any exception stops all binding after the point where it occurs.
     */
    open fun bindFeedData() {
        try {
            sharedProfilePic?.let {
                FeedUtil.loadUserPic(it, feedsItem.profilepic)
            }
            FeedUtil.setProfileTickMark(
                profile_tickmark,
                if (feedsItem.createdbyId == 103) "" else feedsItem.user_profile
            )
            readMore?.let {
                // 175 characters is the cut-off for the read-more link. A 176-character text shows
                // it, while a text of exactly 175 hides it.
                if (feedsItem.text.length > 175) {
                    it
                        .visibility = View.VISIBLE
                } else {
                    it
                        .visibility = View.GONE
                }
            }

            dateTime?.let {
                it.text = feedsItem.created
            }
            profession?.let {
                it.text = feedsItem.profession
            }
            sharedName?.let {
                it.text = feedsItem.createdby
            }
            textContent?.let {
                FeedUtil.setFeedsText(feedsItem.text, it)
            }
            when (getFeedType()) {

                // Image post: the card loads the item's thumbnail, not its url.
                1 -> {
                    image?.let {
                        Glide.with(this).load(feedsItem.thumbnail).into(it)
                    }
                }
                // Plain video post: the url is handed to Glide, and the video placeholder is shown
                // until an image loads.
                2 -> {
                    image?.let {
                        Glide.with(this).load(feedsItem.url)
                            .placeholder(R.drawable.ic_video_placeholder_new)
                            .into(it)
                    }
                }
                3 -> {
                    val text = feedsItem.text
                    if (URLUtil.isValidUrl(text)) {
                        richLinkView?.let {
                            it.visibility = View.VISIBLE
                        }
                        textContent?.let {
                            it.visibility = View.GONE
                        }
                        richLinkView?.setLink(text, richLinkListenerForFeed())
                    } else {
                        richLinkView?.let {
                            it.visibility = View.GONE
                        }
                        textContent?.let {
                            it.visibility = View.VISIBLE
                        }
                        textContent?.text = text
                    }
                }
                // Shared text post: the child block holds the original author and text, using the
                // same 175-character read-more cut-off.
                4 -> {
                    if (feedsItem.text != null && feedsItem.text.length > 175) {
                        childReadMore?.visibility = View.VISIBLE
                    } else {
                        childReadMore?.visibility = View.GONE
                    }
                    feedsItem.text?.let {
                        childText?.let { childText ->
                            childText.text = it
                        }
                    }
                    feedsItem.sharedprofilepic?.let {
                        loadUserPic(it)
                    }
                    // The whole child author block is bound only when profilepic is non-null. If
                    // it is null, the child name, profession, name click and tick mark stay unset.
                    feedsItem.profilepic?.let {

                        // Unlike the other shared types, this branch loads the trimmed profilepic
                        // with Glide directly, circle-cropped and with the user placeholder.
                        childProfilePic
                            ?.let { childProfilePic ->
                                Glide.with(this@NewBuzzCreationActivity)
                                    .load(feedsItem.profilepic?.trim())
                                    .placeholder(R.drawable.ic_user_pic_new)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(childProfilePic)
                            }

                        childProfession?.text = feedsItem.profession
                        childName?.let { childName ->
                            childName.text = feedsItem.createdby
                            childName.setOnClickListener(
                                Utilities.userNameClickListener(
                                    this@NewBuzzCreationActivity,
                                    feedsItem.sharedcreatedbyId
                                )
                            )
                        }
                        setProfileTickMark(child_profile_tickmark, feedsItem.user_profile)
                    }
                }
                5 -> {
                    if (feedsItem.text != null && feedsItem.text.length > 175) {
                        childReadMore?.visibility = View.VISIBLE
                    } else {
                        // Type 5 uses INVISIBLE here where the other shared types use GONE, so in
                        // this layout the read-more slot keeps its space.
                        childReadMore?.visibility = View.INVISIBLE
                    }
                    feedsItem.text?.let {
                        childText?.let { childText ->
                            childText.text = it
                        }
                    }
                    feedsItem.sharedprofilepic?.let {
                        loadUserPic(it)
                    }
                    childProfilePic?.let {
                        FeedUtil.loadUserPic(it, feedsItem.profilepic)
                    }
                    childProfession?.text = feedsItem.profession
                    // Tapping the child name opens the profile for sharedcreatedbyId through
                    // Utilities.userNameClickListener.
                    childName?.let { childName ->
                        childName.text = feedsItem.createdby
                        childName.setOnClickListener(
                            Utilities.userNameClickListener(
                                this@NewBuzzCreationActivity,
                                feedsItem.sharedcreatedbyId
                            )
                        )
                    }

                    childImageView?.let { childImageView ->
                        Glide.with(this)
                            .load(feedsItem.url)
                            .into(childImageView)
                    }
                    setProfileTickMark(child_profile_tickmark, feedsItem.user_profile)
                }
                6 -> {
                    if (feedsItem.text != null && feedsItem.text.length > 175) {
                        childReadMore?.visibility = View.VISIBLE
                    } else {
                        childReadMore?.visibility = View.GONE
                    }
                    feedsItem.text?.let {
                        childText?.let { childText ->
                            childText.text = it
                        }
                    }
                    feedsItem.sharedprofilepic?.let {
                        loadUserPic(it)
                    }
                    childProfilePic?.let {
                        FeedUtil.loadUserPic(it, feedsItem.profilepic)
                    }
                    childProfession?.text = feedsItem.profession
                    // Type 6 sets the child name without a profile click listener, unlike types 4,
                    // 5, 9 and 10.
                    childName?.let { childName ->
                        childName.text = feedsItem.createdby
                    }

                    childVideoImageView?.let { childImageView ->
                        Glide.with(this)
                            .load(feedsItem.url)
                            .into(childImageView)
                    }
                    setProfileTickMark(child_profile_tickmark, feedsItem.user_profile)
                }
                // YouTube video post. Each call adds another listener to the player, and each
                // listener cues the video at 0 seconds when the player is ready, which prepares it
                // without starting playback. A url that yields no id hides the player.
                7 -> {
                    val id = Utilities.getYoutubeVideoIdFromUrl(feedsItem.url)
                    if (id != null) {
                        youTubePlayerView?.visibility = View.VISIBLE
                        youTubePlayerView?.addYouTubePlayerListener(
                            youTubeListenerForFeed(id)
                        )
                    } else {
                        youTubePlayerView?.visibility = View.GONE
                    }
                }
                // YouTube link inside a text post: only the first URL returned by extractUrls is
                // used. If that list is empty, indexing [0] throws and the outer catch ends the
                // binding.
                8 -> {
                    val id = Utilities.getYoutubeVideoIdFromUrl(
                        Utilities.extractUrls(feedsItem.text)[0]
                    )
                    if (id != null) {
                        youTubePlayerView?.visibility = View.VISIBLE
                        youTubePlayerView?.addYouTubePlayerListener(
                            youTubeListenerForFeed(
                                id
                            )
                        )
                    } else {
                        youTubePlayerView?.visibility = View.GONE
                    }
                }
                // Shared text containing a YouTube link. The child text and player are driven from
                // the same text, and a null text hides the player. The author fields are then
                // bound as in the other shared types.
                9 -> {
                    val text = feedsItem.text
                    if (text != null && feedsItem.text.length > 175) {
                        childReadMore?.visibility = View.VISIBLE
                    } else {
                        childReadMore?.visibility = View.GONE
                    }
                    if (text != null) {
                        childText?.let { childText ->
                            childText.text = text
                        }
                        val id = Utilities.getYoutubeVideoIdFromUrl(
                            Utilities.extractUrls(text)[0]
                        )
                        if (id != null) {
                            youTubePlayerView?.visibility = View.VISIBLE
                            youTubePlayerView?.addYouTubePlayerListener(
                                youTubeListenerForFeed(
                                    id
                                )
                            )
                        } else {
                            youTubePlayerView?.visibility = View.GONE
                        }
                    } else {
                        youTubePlayerView?.visibility = View.GONE
                    }

                    feedsItem.sharedprofilepic?.let {
                        loadUserPic(it)
                    }
                    childProfilePic?.let {
                        FeedUtil.loadUserPic(it, feedsItem.profilepic)
                    }
                    childProfession?.text = feedsItem.profession
                    childName?.let { childName ->
                        childName.text = feedsItem.createdby
                        childName.setOnClickListener(
                            Utilities.userNameClickListener(
                                this@NewBuzzCreationActivity,
                                feedsItem.sharedcreatedbyId
                            )
                        )
                    }

                    setProfileTickMark(child_profile_tickmark, feedsItem.user_profile)
                }
                // Shared YouTube video: the id comes from the first URL extracted from
                // feedsItem.url, not from the text.
                10 -> {
                    if (feedsItem.text != null && feedsItem.text.length > 175) {
                        childReadMore?.visibility = View.VISIBLE
                    } else {
                        childReadMore?.visibility = View.GONE
                    }
                    feedsItem.text?.let {
                        childText?.let { childText ->
                            childText.text = it
                        }
                    }
                    val id = Utilities.getYoutubeVideoIdFromUrl(
                        Utilities.extractUrls(feedsItem.url)[0]
                    )
                    if (id != null) {
                        youTubePlayerView?.visibility = View.VISIBLE
                        youTubePlayerView?.addYouTubePlayerListener(
                            youTubeListenerForFeed(
                                id
                            )
                        )
                    } else {
                        youTubePlayerView?.visibility = View.GONE
                    }
                    feedsItem.sharedprofilepic?.let {
                        loadUserPic(it)
                    }
                    childProfilePic?.let {
                        FeedUtil.loadUserPic(it, feedsItem.profilepic.trim())
                    }
                    childProfession?.text = feedsItem.profession
                    childName?.let { childName ->
                        childName.text = feedsItem.createdby
                        childName.setOnClickListener(
                            Utilities.userNameClickListener(
                                this@NewBuzzCreationActivity,
                                feedsItem.sharedcreatedbyId
                            )
                        )
                    }
                    setProfileTickMark(child_profile_tickmark, feedsItem.user_profile)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both callbacks are empty. bindFeedData has already made the card visible, and neither
     * success nor failure of the preview fetch changes anything here.
     */
    private fun richLinkListenerForFeed(): ViewListener = object : ViewListener {
        override fun onSuccess(status: Boolean) {
        }

        override fun onError(e: Exception) {
        }
    }

    // Cues the given video once the embedded player is ready
    private fun youTubeListenerForFeed(videoId: String): YouTubePlayerListener =
        object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                youTubePlayer.cueVideo(videoId, 0f)
            }
        }

    /**
     * Loads into the outer header picture, which in the shared layouts shows the sharer rather
     * than the original author.
     */
    private fun loadUserPic(pic: String) {
        sharedProfilePic?.let {
            FeedUtil.loadUserPic(it, pic)
        }
    }

    /**
     * Maps isShared plus feedtype (image, video or text) to the ten layout codes used by
     * setupFeedUI and bindFeedData. YouTube detection is a substring test against the youtubeLink
     * string resource, and text posts also test for youtu.be. For example, isShared false,
     * feedtype "video" and a url containing the resource string gives 7, while the same case with
     * no match gives 2. Any other feedtype, or an exception during the tests, returns -1, which
     * matches no branch in either caller.
     */
    open fun getFeedType(): Int {
        try {
            if (!feedsItem.isShared && feedsItem.feedtype == "image") {
                return 1
            } else if (!feedsItem.isShared && feedsItem.feedtype == "video") {
                // A null url on an unshared video falls through to plain video code 2.
                feedsItem.url?.let {
                    return if (it.contains(getString(R.string.youtubeLink))) {
                        7
                    } else {
                        2
                    }
                }
                return 2
            } else if (!feedsItem.isShared && feedsItem.feedtype == "text") {
                return if (feedsItem.text.contains(getString(R.string.youtubeLink)) || feedsItem.text.contains(
                        "youtu.be"
                    )
                ) {
                    8
                } else {
                    3
                }
            } else if (feedsItem.isShared && feedsItem.feedtype == "text") {
                // Same YouTube test as for unshared text, but shared text maps to 9 or 4. The
                // shared-video branch below tests only the resource link, not youtu.be.
                return if (feedsItem.text.contains(getString(R.string.youtubeLink)) || feedsItem.text.contains(
                        "youtu.be"
                    )
                ) {
                    9
                } else {
                    4
                }
            } else if (feedsItem.isShared && feedsItem.feedtype == "image") {
                return 5
            } else if (feedsItem.isShared && feedsItem.feedtype == "video") {
                return if (feedsItem.url.contains(getString(R.string.youtubeLink))) {
                    10
                } else {
                    6
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * Shows the basic badge for "basic" and the fully verified badge for "completed". Any other
     * value, including the empty string, hides the tick, and a null view is ignored. If setting
     * the image throws, the tick is hidden as well.
     */
    open fun setProfileTickMark(profilePicTickMark: ImageView?, userType: String) {
        profilePicTickMark?.let {
            try {
                if (userType == "basic") {
                    it.setImageResource(R.drawable.ic_basic_user_badge_new_latest)
                    it.visibility = View.VISIBLE
                } else if (userType == "completed") {
                    it.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest)
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            } catch (e: Exception) {
                it.visibility = View.GONE
                e.printStackTrace()
            }
        }
    }


    /**
     * Treats only the exact string "true" under isUserLoggedIn as logged in. Anything else,
     * including a missing value, shows a toast, starts phone sign-in and finishes this screen, so
     * callers must stop when this returns false.
     */
    private fun checkIsUserLogin(): Boolean {
        val isUserLoggedIn = securePrefsManager.getString("isUserLoggedIn")
        if (isUserLoggedIn != "true") {
            Toast.makeText(this, "You can't share files with out login", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, SignInWithPhoneNumber::class.java))
            finish()
            return false
        }
        return true
    }

    private fun handleSharedContent() {
        // Route content that another app shared into this screen
        try {
            val intent = intent
            val action = intent.action
            val type = intent.type
            if (Intent.ACTION_SEND == action && type != null) {

                // The permission test comes first but is combined with the type test, so missing
                // permission never blocks plain text. For example, image/png with no camera grant
                // takes the request branch.
                if (!checkStoragePermissions() && type != "text/plain") {
                    sharedContent = true
                    ActivityCompat.requestPermissions(
                        this, arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ), REQUEST_PERMISSIONS_AT_RUNTIME
                    )
                    Toast.makeText(
                        this,
                        "Please allow storage and camera permissions to share files",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if ("text/plain" == type) {
                    handleSendText(intent) // Handle text being sent
                    sharedContent = true
                } else if (type.startsWith("image/")) {
                    handleSendImage(intent) // Handle single image being sent
                    sharedContent = true
                } else if (type.startsWith("video/")) {
                    handleSendVideo(intent)
                    sharedContent = true
                }
            } else if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                handleSendText(intent)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Only the request issued by handleSharedContent triggers a retry here. Results for
     * REQUEST_WRITE_STORAGE_PERMISSION from the media pickers are not acted on, so the user has to
     * tap the picker again. A denial leaves sharedContent true and attaches nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSIONS_AT_RUNTIME && sharedContent && checkStoragePermissions()) {
            // The flag is cleared before the retry; the retry sets it again when it handles or
            // re-requests the content.
            sharedContent = false
            handleSharedContent()
        }
    }

    /**
     * The order of steps matters. The selfie flag and a public postType are recorded first. The
     * mode setup then runs, which in share mode overrides postType with my network. Shared content
     * is routed last, so its text or attachment lands in views already configured for the mode.
     */
    private fun handleIntent() {
        if (securePrefsManager.getString("isSelfieCompleted") == "true") {
            isFacialRecognitionComplete = true
        }
        securePrefsManager.saveString("postType", PostPrivacyActivity.PRIVACY_PUBLIC)

        if (intent.hasExtra(INTENT_TYPE)) {
            // The !! throws if the extra is present but getStringExtra returns null, for example
            // when it holds a value that is not a string.
            intentType = intent.getStringExtra(INTENT_TYPE)!!
        }

        setUpActivityBasedOnIntentType()

        handleSharedContent()
    }

    /**
     * Edit mode fills the editor with the item's sharedtext when present, otherwise with its text.
     * It locks the privacy row and previews the existing url; with no INTENT_DATA it leaves
     * through onBackPressed. Share mode forces my-network privacy, swaps the editor for
     * shareContentHolder and builds the card preview. Every other value shows the delete button
     * and the new-post title.
     */
    private fun setUpActivityBasedOnIntentType() {
        if (intentType == INTENT_TYPE_EDIT) {
            findViewById<ImageButton>(R.id.deleteAttachment).visibility = View.GONE
            findViewById<TextView>(R.id._tvPageTitle).text = getString(R.string.editPostTitle)
            if (intent.hasExtra(INTENT_DATA)) {
                // The extra must deserialize to a FeedsItem; any other type makes this cast throw.
                feedsItem = intent.getSerializableExtra(INTENT_DATA) as FeedsItem
                findViewById<LinearLayout>(R.id.selectPrivacy).isClickable = false
                if (feedsItem.sharedtext != null) {
                    findViewById<AppCompatEditText>(R.id.postContent).setText(feedsItem.sharedtext)
                } else {
                    findViewById<AppCompatEditText>(R.id.postContent).setText(feedsItem.text)
                }
                findViewById<RelativeLayout>(R.id.attachmentActions).visibility = View.GONE
                // Previewing the existing url also stores it in attachmentLocation, which
                // onPostButtonClicked later counts as an attachment when deciding whether the edit
                // is empty.
                feedsItem.url?.let {
                    setAttachmentPreview(it)
                }
            } else {
                // onBackPressed is called from within onCreate; the rest of onCreate still runs
                // after this returns.
                onBackPressed()
            }

        } else if (intentType == INTENT_TYPE_SHARE) {
            findViewById<TextView>(R.id.selectedPrivacy).text = PostPrivacyActivity.PRIVACY_NETWORK
            findViewById<ImageView>(R.id.privacySlecterStatus).setImageResource(R.drawable.ic_privacy_mynetwork)
            securePrefsManager.saveString("postType", PostPrivacyActivity.MY_NETWORK)
            findViewById<ImageButton>(R.id.deleteAttachment).visibility = View.GONE
            findViewById<ScrollView>(R.id.shareContentHolder).visibility = View.VISIBLE
            findViewById<AppCompatEditText>(R.id.postContent).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.attachmentActions).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.attachmentActions).visibility = View.GONE
            // Must be assigned before setupFeedUI, which reads it through getFeedType and
            // bindFeedData.
            feedsItem = intent.getSerializableExtra(INTENT_DATA) as FeedsItem
            setupFeedUI()

        } else {
            findViewById<ImageButton>(R.id.deleteAttachment).visibility = View.VISIBLE

            findViewById<TextView>(R.id._tvPageTitle).text = getString(R.string.buzz_post)
        }
    }

    /**
     * Shows the signed-in user's picture, name and badge from secure preferences, using a circle
     * crop and the default user placeholder. The !! on user_profile throws when that value is
     * missing.
     */
    private fun bindUserProfile() {
        Glide.with(this)
            .load(securePrefsManager.getString("profilePic"))
            .apply(RequestOptions.circleCropTransform())
            .apply(RequestOptions.placeholderOf(R.drawable.ic_user_pic_new))
            .into(
                findViewById<ImageView>(R.id.profilePic)
            )
        findViewById<TextView>(R.id.name).text = securePrefsManager.getString("name")
        setProfileTickMark(
            findViewById(R.id.profile_tickmark),
            securePrefsManager.getString("user_profile")!!
        )
    }

    /**
     * Handles taps on views wired to this listener. The picture, video and privacy actions require
     * the selfie check recorded in handleIntent and are ignored without it. In share mode, privacy
     * opens the sharing-specific selector. Both selectors report back through PRIVACY_SELECTION,
     * and every exception is printed.
     */
    override fun onClick(view: View?) {
        try {
            when (view?.id) {
                R.id.post -> {
                    onPostButtonClicked()
                }
                R.id.picture -> {
                    if (isFacialRecognitionComplete)
                        openGalleryPopup(BuzzMediaOptionsFragment.BuzzMediaType.IMAGE)
                }
                R.id.video -> {
                    if (isFacialRecognitionComplete)
                        openGalleryPopup(BuzzMediaOptionsFragment.BuzzMediaType.VIDEO)
                }
                R.id.actionBack -> {
                    onBackPressed()
                }
                R.id.privacySlecterStatus -> {
                    if (isFacialRecognitionComplete) {
                        if (intentType == INTENT_TYPE_SHARE) {
                            ApplicationNavigation.getInstance().selectPrivacyForSharingPost(
                                this@NewBuzzCreationActivity,
                                PRIVACY_SELECTION
                            )
                        } else
                            ApplicationNavigation.getInstance().selectPrivacy(
                                this@NewBuzzCreationActivity,
                                PRIVACY_SELECTION
                            )
                    }

                }
                R.id.deleteAttachment -> {
                    deleteAttachments()
                }
                R.id.sharedProfilePic -> {
                    ApplicationNavigation.getInstance().showSelfProfileImage(this@NewBuzzCreationActivity)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restores the no-attachment state. It hides the preview, shows the picker row again, and
     * clears the uri, path and media type, so onPostButtonClicked sees no attachment.
     */
    private fun deleteAttachments() {
        findViewById<RelativeLayout>(R.id.previewHolder).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.attachmentActions).visibility = View.VISIBLE
        actualFileUri = null
        attachmentLocation = null
        MEDIA_TYPE = 0
    }

    /**
     * True only when both WRITE_EXTERNAL_STORAGE and CAMERA are granted. Every media path, and
     * every non-text shared intent, depends on this single combined check.
     */
    private fun checkStoragePermissions(): Boolean {
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Requests both permissions under REQUEST_WRITE_STORAGE_PERMISSION. onRequestPermissionsResult
     * ignores this code, so the action that needed the permission has to be repeated after the
     * grant.
     */
    private fun requestStoragePermission() {
        if (!checkStoragePermissions()) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                ), REQUEST_WRITE_STORAGE_PERMISSION
            )
        }
    }

    /**
     * The fragment reports the user's choice back through the four BuzzMediaOptionsSelector
     * overrides below; without permission only the request is made.
     */
    private fun openGalleryPopup(mediaType: BuzzMediaOptionsFragment.BuzzMediaType) {
        if (checkStoragePermissions()) {
            BuzzMediaOptionsFragment(
                mediaType,
                this@NewBuzzCreationActivity
            ).show(supportFragmentManager, "select image")
        } else {
            requestStoragePermission()
        }
    }

    /**
     * Reads the share box in share mode and the main editor otherwise, and trims the text. Edit
     * mode then calls updateFeed, share mode calls sharePostEdit, and new mode queues
     * CreatePostWorker and closes at once. When the connectivity check fails, it only toasts. In
     * new mode, blank text with no attachment returns silently, while blank text with a previewed
     * image is still posted.
     */
    private fun onPostButtonClicked() {
        if (NetwotkUtil.getInstnace().isNetworkConnected) {
            val postData =
                if (intentType == INTENT_TYPE_SHARE) findViewById<AppCompatEditText>(R.id.shareContent).text.toString() else findViewById<AppCompatEditText>(
                    R.id.postContent
                ).text.toString()
            val trim = postData.trim()
            if (intentType == INTENT_TYPE_EDIT) {
                // In edit mode, attachmentLocation holds the original url set by the preview. When
                // only one of text or attachment is present, control falls past both branches to
                // the same updateFeed call; only when both are empty does the dialog appear.
                if (trim.isNotEmpty() && attachmentLocation != null && attachmentLocation!!.isNotEmpty()) {
                    updateFeed(feedsItem, trim)
                    return
                } else if (trim.isEmpty() && (attachmentLocation == null || attachmentLocation!!.isEmpty())) {
                    // A note dialog that cannot be cancelled by tapping outside; its single button
                    // only dismisses it, and nothing is sent.
                    AlertDialog.Builder(
                        this,
                        R.style.AlertDialogTheme
                    ).setPositiveButton(resources.getString(R.string.txt_continue),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).
                            run {
                            create().apply {
                                setTitle(resources.getString(R.string.txt_note_header))
                                this.setCancelable(false)
                                setMessage(resources.getString(R.string.empty_post_alert))
                                show()
                            }
                        }
                    return
                }
                updateFeed(feedsItem, trim)
            } else if (intentType == INTENT_TYPE_SHARE) {
                // Share mode has no emptiness check, so an empty comment is sent as well.
                sharePostEdit(trim, feedsItem)
            } else {
                if (trim.isEmpty() && (attachmentLocation == null || attachmentLocation!!.isEmpty())) {
                    return
                }
                // The current time in milliseconds is the first argument. This screen hands the
                // work to CreatePostWorker.run and finishes with RESULT_OK without waiting for any
                // outcome.
                CreatePostWorker.run(
                    System.currentTimeMillis(),
                    trim,
                    attachmentLocation,
                    MEDIA_TYPE
                )
                // Image or video gives "Uploading to Buzz"; MEDIA_TYPE 0, meaning text only, gives
                // "Sharing post".
                Toast.makeText(
                    this,
                    if (MEDIA_TYPE == MEDIA_TYPE_IMAGE || MEDIA_TYPE == MEDIA_TYPE_VIDEO) "Uploading to Buzz" else "Sharing post",
                    Toast.LENGTH_SHORT
                ).show()
                setResult(RESULT_OK)
                finish()
            }
        } else {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Sends the sharer's text and the feed id as JSON to shareEditFeed, after also writing the
     * text into the passed item's text field. The LiveData is observed with this activity as
     * owner. Success returns RESULT_OK and finishes. An error toasts either a retry message or the
     * no-internet message, depending on connectivity at that moment. INPROGRESS is ignored, and no
     * progress dialog is shown here.
     */
    private fun sharePostEdit(mes: String, feedsItem: FeedsItem) {
        feedsItem.text = mes
        val jsonObject = JsonObject()
        jsonObject.addProperty("sharedtext", mes)
        jsonObject.addProperty("feeds", feedsItem.feeds.toString())
        viewModel.shareEditFeed(jsonObject).observe(this, Observer<NetworkResponse<FeedsItem>> {
            it?.let { nwr ->
                when (nwr.status) {
                    NetworkResponse.STATUS.INPROGRESS -> {}
                    NetworkResponse.STATUS.SUCCESS -> {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    NetworkResponse.STATUS.ERROR -> {
                        if (NetwotkUtil.getInstnace().isNetworkConnected) {
                            Toast.makeText(
                                this,
                                "Fail to update. Please try again.",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this,
                                this.getString(R.string.internetConnectionNotAvailable),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        })
    }


    /**
     * Writes the edited text into sharedtext for a re-shared post, otherwise into text, matching
     * how setUpActivityBasedOnIntentType filled the editor. It then shows a progress dialog and
     * observes the update. Both success and error dismiss the dialog. On success, the isPostEdited
     * preference is set to "true" and the returned item is passed to
     * BuzzRepository.updateModifiedFeed before the screen closes with RESULT_OK.
     */
    private fun updateFeed(feedsItem: FeedsItem, mes: String) {

        if (feedsItem.sharedtext != null)
            feedsItem.sharedtext = mes
        else
            feedsItem.text = mes
        Utilities.showProgress(this)

        viewModel.updateFeed(feedsItem).observe(this, Observer<NetworkResponse<FeedsItem>> { it ->
            it?.let { nwr ->
                when (nwr.status) {
                    NetworkResponse.STATUS.INPROGRESS -> {}
                    NetworkResponse.STATUS.SUCCESS -> {
                        Utilities.dismissProgress()
                        securePrefsManager.saveString("isPostEdited", "true")
                        nwr.data?.let {
                            BuzzRepository.updateModifiedFeed(it)
                        }
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    NetworkResponse.STATUS.ERROR -> {
                        Utilities.dismissProgress()
                        if (NetwotkUtil.getInstnace().isNetworkConnected) {
                            Toast.makeText(
                                this,
                                "Fail to update. Please try again.",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this,
                                this.getString(R.string.internetConnectionNotAvailable),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        })
    }

    /**
     * Only RESULT_OK results are handled, and each request code maps to one source. A camera photo
     * goes through the editor, and a gallery image goes through handleSendImage with a Uri. Camera
     * and gallery videos go straight to the preview, an edited image goes to the preview, and a
     * privacy pick goes to handlePrivacySelection. Exceptions are printed and the result is
     * dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            try {
                // The camera wrote into the file whose path createImageFile stored in
                // attachmentLocation, so that path is what the editor receives. MEDIA_TYPE becomes
                // image now, before the editor returns.
                if (requestCode == PICTURE_FROM_CAMERA_INTENT_REQUEST_CODE) {
                    if (actualFileUri != null) {
                        openImageEditor(attachmentLocation)
                        MEDIA_TYPE = MEDIA_TYPE_IMAGE
                    }
                } else if (requestCode == PICTURE_FROM_GALLERY_INTENT_REQUEST_CODE) {
                    data?.let {
                        val galleryItem =
                            data.getParcelableExtra<GalleryItem>(GalleryActivity.RESULT_DATA)
                        galleryItem?.let {
                            // handleSendImage resolves the uri and opens the editor; the edited
                            // file then comes back through REQUEST_EDIT_IMAGE.
                            handleSendImage(galleryItem.uri)
                        }
                    }
                } else if (requestCode == VIDEO_FROM_CAMERA_INTENT_REQUEST_CODE) {
                    if (actualFileUri != null) {
                        MEDIA_TYPE = MEDIA_TYPE_VIDEO
                        // attachmentLocation was set by createVideoFile, so the preview reuses
                        // that path. MEDIA_TYPE is set first so the video placeholder is chosen.
                        setAttachmentPreview(attachmentLocation!!)
                    }
                } else if (requestCode == VIDEO_FROM_GALLERY_INTENT_REQUEST_CODE) {
                    val galleryItem =
                        data?.getParcelableExtra<GalleryItem>(GalleryActivity.RESULT_DATA)
                    galleryItem?.let {
                        // Utilities.generatePath turns the gallery uri into the string that
                        // setAttachmentPreview stores as attachmentLocation.
                        val path = Utilities.generatePath(galleryItem.uri, this)
                        MEDIA_TYPE = MEDIA_TYPE_VIDEO
                        setAttachmentPreview(path)
                    }
                } else if (requestCode == REQUEST_EDIT_IMAGE) {
                    // The editor returns the edited path under the "image" extra. When that extra
                    // is missing a toast is shown, but MEDIA_TYPE is still set to image.
                    data.let {
                        if (it!!.hasExtra("image")) {
                            val imageUrl = it.getStringExtra("image")
                            imageUrl?.let {
                                setAttachmentPreview(it)
                            }
                        } else {
                            Toast.makeText(this, "Unable to send image", Toast.LENGTH_SHORT).show()
                        }
                        MEDIA_TYPE = MEDIA_TYPE_IMAGE
                    }
                } else if (requestCode == PRIVACY_SELECTION) {
                    handlePrivacySelection(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Resolves a gallery uri to a file for the image editor. The path from
     * GlobalFilePathLocator.getPath is used if that file exists. Otherwise the result of
     * getSharedFileData is used instead. When getPath returns null and the getSharedFileData file
     * does not exist, a toast ends the attempt; a null uri gives a different toast.
     */
    private fun handleSendImage(imageUri: Uri?) {
        try {
            if (imageUri != null) {
                val path = GlobalFilePathLocator.getPath(this, imageUri)
                if (path != null) {
                    val imageFile = File(path)
                    if (!imageFile.exists()) {
                        val filePathFromInputStreamURI =
                            GlobalFilePathLocator.getSharedFileData(
                                imageUri,
                                this@NewBuzzCreationActivity
                            )
                        openImageEditor(filePathFromInputStreamURI)
                    } else
                        openImageEditor(path)
                } else {
                    val sharedFileData =
                        GlobalFilePathLocator.getSharedFileData(imageUri, this)
                    val file = File(sharedFileData)
                    if (file.exists()) {
                        openImageEditor(sharedFileData)
                    } else {
                        Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(this, "Oops! fail to send file", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves the chosen privacy key under postType and updates the label and icon. MY_NETWORK and
     * FRIENDS_OF_MY_NETWORK each get their own label and icon, and any other value gets the public
     * ones. A result without the PRIVACY extra stores "public" but leaves the UI unchanged, and a
     * null intent changes nothing.
     */
    private fun handlePrivacySelection(intent: Intent?) {
        intent?.let {
            try {
                val privacy = intent.getStringExtra(PostPrivacyActivity.PRIVACY)
                if (privacy != null) {
                    securePrefsManager.saveString("postType", privacy)
                    // The lambda is invoked at once with (). Its last expression supplies the
                    // label text, while each branch sets the matching icon as a side effect.
                    findViewById<TextView>(R.id.selectedPrivacy).text = {
                        if (privacy == PostPrivacyActivity.MY_NETWORK) {
                            findViewById<ImageView>(R.id.privacySlecterStatus).setImageResource(
                                R.drawable.ic_privacy_mynetwork
                            )
                            PostPrivacyActivity.PRIVACY_NETWORK
                        } else if (privacy == PostPrivacyActivity.FRIENDS_OF_MY_NETWORK) {
                            findViewById<ImageView>(R.id.privacySlecterStatus).setImageResource(
                                R.drawable.ic_privacy_friends_of_network
                            )
                            PostPrivacyActivity.PRIVACY_FRIENDS_OF_NETWORK
                        } else {
                            findViewById<ImageView>(R.id.privacySlecterStatus).setImageResource(
                                R.drawable.ic_privacy_public
                            )
                            PostPrivacyActivity.PRIVACY_PUBLIC
                        }
                    }()
                } else {
                    securePrefsManager.saveString("postType", "public")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Pre-fills the main editor with EXTRA_TEXT and places the cursor at its end; a null extra
     * leaves the editor untouched.
     */
    private fun handleSendText(intent: Intent) {
        try {
            val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
            if (sharedText != null) {
                findViewById<AppCompatEditText>(R.id.postContent).setText(sharedText)
                findViewById<AppCompatEditText>(R.id.postContent).setSelection(sharedText.length)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleSendImage(intent: Intent) {
        try {
            val type = getIntent().type
            val imageUri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as Uri?
            if (imageUri != null) {
                if (isPrivateFileUri(imageUri)) {
                    Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show()
                    return
                }
                var path: String? = null
                // For this manufacturer, compared without regard to case, the path always comes
                // from getSharedFileData and the private-storage filter on getPath is not applied.
                path = if (Build.MANUFACTURER.equals("xiaomi", ignoreCase = true)) {
                    GlobalFilePathLocator.getSharedFileData(imageUri, this)
                } else {
                    GlobalFilePathLocator.getPath(this, imageUri)
                        ?.takeUnless { isInsidePrivateStorage(it) }
                }
                if (path != null) {
                    val imageFile = File(path)
                    if (!imageFile.exists()) {
                        val to = GlobalFilePathLocator.getSharedFileData(
                            imageUri,
                            this@NewBuzzCreationActivity
                        )
                        // For GIFs, the !! throws when getSharedFileData returned null. For other
                        // types, a null path reaches openImageEditor, which only toasts.
                        if (type == GIF) {
                            setAttachmentPreview(to!!)
                            MEDIA_TYPE = MEDIA_TYPE_IMAGE
                        } else
                            openImageEditor(to)
                    } else {
                        if (type == GIF) {
                            setAttachmentPreview(path)
                            MEDIA_TYPE = MEDIA_TYPE_IMAGE
                        } else
                            openImageEditor(path)
                    }
                } else {
                    val sharedFileData =
                        GlobalFilePathLocator.getSharedFileData(imageUri, this)
                    val file = File(sharedFileData)
                    if (file.exists()) {
                        if (type == GIF) {
                            setAttachmentPreview(sharedFileData)
                            MEDIA_TYPE = MEDIA_TYPE_IMAGE
                        } else
                            openImageEditor(sharedFileData)
                    } else {
                        Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(this, "Oops! fail to send file", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resolves a shared video in up to three steps. First it tries getPath, discarding a path
     * inside private storage and switching to getSharedFileData when the file is missing. Next it
     * tries getSharedFileData, and finally getFilePathFromInputStreamURI, which is accepted only
     * if the file is non-empty. Each accepted path sets MEDIA_TYPE to video before the preview,
     * and videos never pass through the image editor.
     */
    private fun handleSendVideo(intent: Intent) {
        try {
            val videoUri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as Uri?
            if (isPrivateFileUri(videoUri)) {
                Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show()
                return
            }
            var path = GlobalFilePathLocator.getPath(this, videoUri)
                ?.takeUnless { isInsidePrivateStorage(it) }
            if (path != null && path.isNotEmpty()) {
                val videoFile = File(path)
                if (!videoFile.exists()) path =
                    GlobalFilePathLocator.getSharedFileData(videoUri, this)
                MEDIA_TYPE = MEDIA_TYPE_VIDEO
                setAttachmentPreview(path!!)
            } else {
                val sharedFileData = GlobalFilePathLocator.getSharedFileData(videoUri, this)
                if (sharedFileData != null) {
                    MEDIA_TYPE = MEDIA_TYPE_VIDEO
                    setAttachmentPreview(sharedFileData)
                } else {
                    val filePathFromInputStreamURI =
                        GlobalFilePathLocator.getFilePathFromInputStreamURI(
                            this,
                            videoUri
                        )
                    // length() returns 0 for a missing file as well as an empty one, so both cases
                    // end in the invalid-stream toast.
                    if (File(filePathFromInputStreamURI!!).length() > 0) {
                        MEDIA_TYPE = MEDIA_TYPE_VIDEO
                        setAttachmentPreview(filePathFromInputStreamURI)
                    } else {
                        Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isPrivateFileUri(uri: Uri?): Boolean =
        uri != null && ContentResolver.SCHEME_FILE == uri.scheme && isInsidePrivateStorage(uri.path)

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
     * The separator suffix stops a sibling directory whose name merely begins with the data
     * directory's name from matching. For example, with data directory /data/user/0/pkg, the path
     * /data/user/0/pkg/../pkg/files/a.jpg returns true and /data/user/0/pkgx/a returns false. An
     * IOException while resolving treats the path as private.
     */
    private fun isInsidePrivateStorage(path: String?): Boolean {
        if (path == null) return false
        return try {
            val dataDir = File(applicationInfo.dataDir).canonicalPath
            val canonical = File(path).canonicalPath
            canonical == dataDir || canonical.startsWith(dataDir + File.separator)
        } catch (e: IOException) {
            true
        }
    }

    /**
     * Shows a 100x100 preview with rounded corners for a file path or url, and records it as
     * attachmentLocation, which is what onPostButtonClicked sends. An empty string is ignored and
     * leaves the previous attachment in place.
     */
    private fun setAttachmentPreview(imageUrl: String) {
        if (imageUrl.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.previewHolder).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.attachmentActions).visibility = View.GONE
            attachmentLocation = imageUrl

            // The placeholder is chosen from MEDIA_TYPE at the moment of this call. Image
            // callers set MEDIA_TYPE only after this call returns; video callers set it before.
            Glide.with(this).load(attachmentLocation)
                .placeholder(if (MEDIA_TYPE == MEDIA_TYPE_VIDEO) R.drawable.ic_video else R.drawable.ic_photo_gallery)
                .override(100, 100).apply(RequestOptions().transforms(RoundedCorners(20)))
                .into(findViewById<ImageView>(R.id.imageDisplay))

        }
    }


    /**
     * Starts the editor with the path under "data"; its result comes back through
     * REQUEST_EDIT_IMAGE, and onActivityResult previews the edited image. A null path from a
     * failed resolution only shows a toast.
     */
    private fun openImageEditor(data: String?) {
        if (data != null) {
            val intent = Intent(this@NewBuzzCreationActivity, ImageEditorActivity::class.java)
            intent.putExtra("data", data)
            startActivityForResult(intent, REQUEST_EDIT_IMAGE)
        } else {
            Toast.makeText(this, "Unable to proccess shared file", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The chosen item comes back to onActivityResult as a GalleryItem under
     * GalleryActivity.RESULT_DATA.
     */
    override fun selectImageFromGallery() {
        if (checkStoragePermissions()) {
            GalleryActivity.showImages(this@NewBuzzCreationActivity, PICTURE_FROM_GALLERY_INTENT_REQUEST_CODE)
        } else {
            requestStoragePermission()
        }
    }

    /**
     * Creates the output file first, which also sets attachmentLocation. It then wraps the file in
     * a FileProvider uri under this package's ".helper.AppFileProvider" authority and hands that
     * to the camera as EXTRA_OUTPUT. If no camera app resolves the intent, or the file cannot be
     * created, nothing happens and no message is shown.
     */
    override fun captureImageFromCamera() {
        if (checkStoragePermissions()) {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (cameraIntent.resolveActivity(packageManager) != null) {
                var photoFile: File? = null
                try {
                    photoFile = createImageFile()
                } catch (ignored: IOException) {
                }
                if (photoFile != null) {
                    actualFileUri =
                        FileProvider.getUriForFile(
                            this@NewBuzzCreationActivity,
                            applicationContext.packageName + ".helper.AppFileProvider",
                            photoFile
                        )
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, actualFileUri)
                    startActivityForResult(cameraIntent, PICTURE_FROM_CAMERA_INTENT_REQUEST_CODE)
                }
            }
        } else {
            requestStoragePermission()
        }
    }

    /**
     * Video gallery results come back under VIDEO_FROM_GALLERY_INTENT_REQUEST_CODE, and
     * onActivityResult previews them directly.
     */
    override fun selectVideoFromGallery() {
        if (checkStoragePermissions()) {
            GalleryActivity.showVideos(this@NewBuzzCreationActivity, VIDEO_FROM_GALLERY_INTENT_REQUEST_CODE)
        } else {
            requestStoragePermission()
        }
    }

    /**
     * Same flow as the image capture, but it uses createVideoFile and
     * VIDEO_FROM_CAMERA_INTENT_REQUEST_CODE. The whole body sits in a try, so an exception such as
     * one from FileProvider is printed instead of propagating.
     */
    override fun captureVideoFromCamera() {
        try {
            if (checkStoragePermissions()) {
                val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                if (videoIntent.resolveActivity(packageManager) != null) {
                    var videoFile: File? = null
                    try {
                        videoFile = createVideoFile()
                    } catch (ignored: IOException) {
                    }
                    if (videoFile != null) {
                        actualFileUri = FileProvider.getUriForFile(
                            this@NewBuzzCreationActivity,
                            applicationContext.packageName + ".helper.AppFileProvider",
                            videoFile
                        )
                        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, actualFileUri)
                        startActivityForResult(
                            videoIntent,
                            VIDEO_FROM_CAMERA_INTENT_REQUEST_CODE
                        )
                    }
                }
            } else {
                requestStoragePermission()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The file comes from FileUtils.copyBuzzProfileFromGallery, given the app's external pictures
     * directory. Its path is stored in attachmentLocation before the camera runs, so the camera
     * branch of onActivityResult can find it.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val file = FileUtils.copyBuzzProfileFromGallery(storageDirectory?.absolutePath)
        attachmentLocation = file.absolutePath
        return file
    }

    /**
     * Creates an empty Video_ temp file with a .mp4 suffix in the app's external pictures
     * directory and stores its path for the camera result. If getExternalFilesDir returns null,
     * createTempFile falls back to the default temporary directory.
     */
    @Throws(IOException::class)
    private fun createVideoFile(): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "Video_${timeStamp}_"
        val storageDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val file = File.createTempFile(
            imageFileName,
            ".mp4",
            storageDirectory
        )
        attachmentLocation = file.absolutePath
        return file
    }

    /**
     * INTENT_TYPE carries the mode and INTENT_DATA carries the serialized FeedsItem. The request
     * codes 1 to 8 are all distinct, so onActivityResult and onRequestPermissionsResult can tell
     * their sources apart.
     */
    companion object {
        const val INTENT_TYPE = "_type"
        const val INTENT_TYPE_EDIT = "_edit"
        const val INTENT_TYPE_NEW = "_new"
        const val INTENT_DATA = "_data"
        const val INTENT_TYPE_SHARE = "_share"
        const val MEDIA_TYPE_IMAGE = 1
        const val MEDIA_TYPE_VIDEO = 2
        const val MEDIA_TYPE_TEXT = 3
        private const val VIDEO_FROM_CAMERA_INTENT_REQUEST_CODE = 1
        private const val VIDEO_FROM_GALLERY_INTENT_REQUEST_CODE = 2
        private const val PICTURE_FROM_CAMERA_INTENT_REQUEST_CODE = 3
        private const val PICTURE_FROM_GALLERY_INTENT_REQUEST_CODE = 4
        private const val REQUEST_WRITE_STORAGE_PERMISSION = 5
        private const val REQUEST_EDIT_IMAGE = 6
        private const val REQUEST_PERMISSIONS_AT_RUNTIME = 7
        private const val PRIVACY_SELECTION = 8
    }

    /**
     * GIF is compared with the launch intent's MIME type in handleSendImage. INVALID_STREAM is the
     * toast text shown when a shared uri is rejected or cannot be resolved.
     */
    var GIF = "image/gif"
    var INVALID_STREAM = "Invalid stream"

}
