/*
 * Shows a paged list of feed posts in a RecyclerView, choosing one of ten post layouts (or an
 * empty one) per item from whether it is shared, its feedtype, and whether its text or url holds a
 * YouTube link. findViewType sets the type, onCreateViewHolder inflates the matching layout, and
 * ViewHolder.bindData fills that layout's views. The holder's click listeners are registered once
 * per holder and act on whichever item was bound last. Taps on like, dislike and options go to the
 * host through BuzzAdapterClickInterface; other taps go to FeedUtil or ApplicationNavigation.
 * deletePost, updatePost and removedAdd change an item inside currentList in place and then call
 * notifyItemChanged, so that row is bound again.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.android.ads.nativetemplates.TemplateView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import go.socialchains.app.R
import go.socialchains.app.SocialChainApp
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.dialogue.AccessDeniedDialogue

/**
 * TYPE is copied into ADAPTER_TYPE. The holder's init reads it to decide whether like and dislike
 * taps are wired.
 */
class BuzzAdapter(private val itemClickListener: BuzzAdapterClickInterface,val TYPE: Type) :
    PagedListAdapter<FeedsItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    /**
     * ALL wires the like and dislike holders. With SELF, rows still show the counts, but tapping
     * them does nothing.
     */
    enum class Type {
        SELF,ALL
    }
    /**
     * Stays null until setUserID is called. Once it is non-null, every row bound from then on
     * hides its options menu, and nothing here sets it back to null.
     */
    private var userID: Int? = null
    private val ADAPTER_TYPE :Type = TYPE
    /**
     * Has no initializer; the init block at the end of the class assigns it. commentPost uses it
     * to store the tapped row's position.
     */
    private var securePrefsManager: SecurePrefsManager
    /**
     * Maps the number from getItemViewType to a layout. Any number not listed falls back to the
     * plain image layout. For example, a shared video whose url holds the YouTube link gets 10 and
     * so post_shared_list_item_video_youtube; a deleted post gets -1 and the empty-feed layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        var layoutId = R.layout.post_list_item_image_text
        when (viewType) {
            1 -> layoutId = R.layout.post_list_item_image_text
            2 -> layoutId = R.layout.post_list_item_video_text
            3 -> layoutId = R.layout.post_list_item_text
            4 -> layoutId = R.layout.post_shared_list_item_text
            5 -> layoutId = R.layout.post_shared_list_item_image
            6 -> layoutId = R.layout.post_shared_list_item_video
            7 -> layoutId = R.layout.post_list_item_youtube_video_text
            8 -> layoutId = R.layout.post_list_item_youtube_preview
            9 -> layoutId = R.layout.post_shared_list_item_text_youtube_preview
            10 -> layoutId = R.layout.post_shared_list_item_video_youtube
            -1 -> layoutId = R.layout.item_empty_feed
        }
        val view = inflater.inflate(layoutId, parent, false)
        // Only type -1 gets the EmptyViewHolder. onBindViewHolder binds nothing into that holder.
        return if (viewType == -1)EmptyViewHolder(view) else ViewHolder(view)

    }

    /**
     * Has no fields of its own; it just carries the empty-feed layout.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    )

    /**
     * Serves all ten post layouts. Views that exist in only some layouts are typed nullable. Views
     * typed non-null must be present in every post layout: findViewById's result is null-checked
     * when it is assigned to a non-null Kotlin property, so a layout without one of them would
     * throw while the holder is being built.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ), View.OnClickListener {
        /**
         * Taken from the row view. It is used to start activities, show dialogs and toasts, and
         * read resources.
         */
        val context = itemView.context
        private var profileBadge: ImageView = itemView.findViewById(R.id.profile_tickmark)
        var likeView: ImageView = itemView.findViewById(R.id.likeView)
        var dislikeView: ImageView = itemView.findViewById(R.id.dislikeView)
        var profilePic: ImageView = itemView.findViewById(R.id.profilePic)
        /**
         * The child views belong to the embedded original post inside a shared row. The unshared
         * layouts leave them null.
         */
        var childProfilePic: ImageView? = itemView.findViewById(R.id.childProfilePic)
        var childProfileBadge: ImageView? = itemView.findViewById(R.id.child_profile_tickmark)
        var image: ImageView? = itemView.findViewById(R.id.imageView)
        var childImageView: ImageView? = itemView.findViewById(R.id.childImageView)
        var childVideoImageView: ImageView? = itemView.findViewById(R.id.childVideoImageView)
        var name: TextView = itemView.findViewById(R.id.name)
        var childName: TextView? = itemView.findViewById(R.id.childName)
        var childProfession: TextView? = itemView.findViewById(R.id.childProfession)
        var profession: TextView = itemView.findViewById(R.id.profession)
        private var likeCount: TextView = itemView.findViewById(R.id.likeCount)
        private var dislikeCount: TextView = itemView.findViewById(R.id.dislikeCount)
        private var dateTime: TextView = itemView.findViewById(R.id.dateTime)
        var commentText: TextView = itemView.findViewById(R.id.commentText)
        var textContent: TextView = itemView.findViewById(R.id.text)
        var readMore: TextView? = itemView.findViewById(R.id.Readmore)
        var childText: TextView? = itemView.findViewById(R.id.childText)
        var childReadMore: TextView? = itemView.findViewById(R.id.child_Readmore)
        private val videoPreview: ImageView? = itemView.findViewById(R.id.videoPreview)
        private var videoThumnailHolder: RelativeLayout? = itemView.findViewById(R.id.videoThumnailHolder)
        private var youTubePlayerView: YouTubePlayerView? =
            itemView.findViewById(R.id.youtube_player_view)
        val previewThumbnail: ImageView? = itemView.findViewById(R.id.previewThumbnail)
        val previewPlayIcon: ImageView? = itemView.findViewById(R.id.previewPlayIcon)
        val linkPreviewHolder: CardView? = itemView.findViewById(R.id.linkPreviewHolder)
        private val previewTitle: TextView? = itemView.findViewById(R.id.previewTitle)
        private val previewDescription: TextView? = itemView.findViewById(R.id.previewDescription)
        private val likeHolder: LinearLayout = itemView.findViewById(R.id.likeViewHolder)
        private val disLikeHolder: LinearLayout = itemView.findViewById(R.id.dislikeHolder)
        private val commentHolder: LinearLayout = itemView.findViewById(R.id.commentHolder)
        private val shareHolder: LinearLayout = itemView.findViewById(R.id.shareHolder)
        private val optionMenu: ImageView = itemView.findViewById(R.id.optionMenu)
        private val playYoutubeLink: ImageView? = itemView.findViewById(R.id.playYoutubeLink)
        /**
         * Handed to FeedUtil.loadAdd in bindData for every row except position 0. closeAdd's tap
         * marks the ad removed through removedAdd.
         */
        private val nativeAddTemplate: TemplateView = itemView.findViewById(R.id.nativeAddTemplate)
        private val closeAdd: ImageButton = itemView.findViewById(R.id.closeAdd)
        val playIcon: ImageView? = itemView.findViewById(R.id.playButton)

        /**
         * Set by bindData before any other step of the bind reads it. onClick and playYoutubeVideo
         * depend on it, so the holder must be bound before those run.
         */
        lateinit var feedItem: FeedsItem

        /**
         * Sends each tap to its handler by view id. adapterPosition is read at the moment of the
         * tap, so the host callbacks get the row's current position rather than the position at
         * bind time.
         */
        override fun onClick(view: View?) {
            when (view?.id) {
                // Opens a profile only when the id is usable: a positive number for createdbyId,
                // or a non-empty string for sharedcreatedbyId.
                R.id.profilePic -> if (feedItem.createdbyId > 0)FeedUtil.showUserProfile(context,feedItem.createdbyId.toString())
                R.id.childProfilePic ->
                    if (feedItem.sharedcreatedbyId.isNotEmpty())FeedUtil.showUserProfile(context,feedItem.sharedcreatedbyId)
                R.id.likeViewHolder -> likePost(adapterPosition)
                R.id.dislikeHolder -> dislikePost(adapterPosition)
                R.id.commentHolder -> commentPost(adapterPosition)
                R.id.shareHolder -> sharePost(feedItem)
                R.id.optionMenu -> itemClickListener.openOptionsMenu(view, feedItem, adapterPosition)
                R.id.playYoutubeLink -> playYoutubeVideo()
                // Readmore expands or collapses the main textContent. The child text instead opens
                // its full text through showMoreChildText.
                R.id.Readmore -> FeedUtil.handleReadMoreLess(readMore,textContent)
                R.id.child_Readmore -> FeedUtil.showMoreChildText(context,feedItem)
            }
        }

        /**
         * Runs once per holder, not once per bind, so these listeners outlive recycling. Like and
         * dislike are wired only for Type.ALL. Any exception is only logged, which leaves the
         * listeners after the failing step unset.
         */
        init {
            try {
                if (ADAPTER_TYPE ==Type.ALL)
                {
                    likeHolder.setOnClickListener(this)
                    disLikeHolder.setOnClickListener(this)
                }
                commentHolder.setOnClickListener(this)
                shareHolder.setOnClickListener(this)
                optionMenu.setOnClickListener(this)
                readMore?.setOnClickListener(this)
                playYoutubeLink?.setOnClickListener(this)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun sharePost(feedsItem: FeedsItem) {
            ApplicationNavigation.getInstance().sharePost(context,feedsItem)
        }

        /**
         * A null item returns at once and leaves the row as it was. Fields shared by every layout
         * are set first, and then the per-type branch overwrites what differs. In shared types (4,
         * 5, 6, 9, 10), the top header shows the sharer's fields and textContent gets sharedtext.
         * The child block shows createdby, profilepic and text. Any exception ends the bind at
         * that step and is only logged.
         */
        fun bindData(getFeed: FeedsItem?) {
            if (getFeed == null) return
            try {
               // Row 0 never gets an ad, because the position must be above 0.
               if (adapterPosition > 0)FeedUtil.loadAdd(getFeed,adapterPosition,nativeAddTemplate,closeAdd)
                this.feedItem = getFeed
                // Recomputed through findViewType on the current item, so it agrees with the
                // layout this holder was inflated for.
                val itemViewType: Int = getItemViewType(adapterPosition)
                // When createdbyId is 103, an empty string goes to setProfileTickMark instead of
                // user_profile.
                val userProfileTickMark = if (feedItem.createdbyId == 103) "" else getFeed.user_profile
                FeedUtil.setProfileTickMark(profileBadge,userProfileTickMark)
                FeedUtil.setProfesion(profession, getFeed.profession)
                FeedUtil.setLikeAndDislikeStatus(likeView, dislikeView, getFeed.isUserLike, getFeed.isUserDislike)
                FeedUtil.bindFeedDate(getFeed.created, dateTime)
                FeedUtil.setCommentsCount(commentText, getFeed.commentsCount)
                // trim with it <= ' ' strips leading and trailing spaces and control characters,
                // so " a.jpg\n" becomes "a.jpg".
                FeedUtil.loadUserPic(profilePic, getFeed.profilepic.trim { it <= ' ' })
                FeedUtil.setFeedsText(getFeed.text, textContent)
                FeedUtil.handleReadMore(readMore,getFeed.text)
                // Listeners that capture getFeed are set again on every bind, since a recycled
                // holder would otherwise act on its previous item. The shared branches replace
                // this one.
                name.setOnClickListener(Utilities.userNameClickListener(context,getFeed.createdbyId))
                childReadMore?.setOnClickListener{
                    FeedUtil.showMoreChildText(context,getFeed)
                }
                // getFeed is fixed when the row is bound, but adapterPosition is read only when
                // the button is tapped.
                closeAdd.setOnClickListener{
                    removedAdd(getFeed,adapterPosition)
                }

                name.text = getFeed.createdby
                dateTime.text = getFeed.created
                likeCount.text = getFeed.likes.toString()
                dislikeCount.text = getFeed.dislikes.toString()
                // The cases are exactly the numbers findViewType returns. Type 3 has no branch; it
                // keeps only the common fields set above.
                when (itemViewType) {
                    1 -> {
                        if (image != null) {
                            // The !! is needed because image is a mutable property, so the null
                            // check cannot smart-cast it. The thumbnail is shown in the row, and a
                            // tap opens the full image from url.
                            FeedUtil.loadImageThumbnail(image!!, getFeed.thumbnail)
                            image!!.setOnClickListener {
                                ApplicationNavigation.getInstance().showFeedFullImage(context, getFeed.url)
                            }
                        }
                    }
                    2 -> {
                        // The play icon is hidden before loadVideoThumbnail runs, and that call is
                        // handed the icon.
                        playIcon?.let { it.isVisible = false }
                        image?.let {
                            FeedUtil.loadVideoThumbnail(it, getFeed.thumbnail, playIcon)
                            image!!.setOnClickListener {
                                ApplicationNavigation.getInstance().showFeedFullVideo(context, getFeed.url)
                            }
                        }
                    }
                    // In this branch, linkPreviewHolder!! throws if the layout lacks it, and the
                    // outer catch ends the bind. Tapping the text opens previewUrl with
                    // ACTION_VIEW; a null previewUrl makes the tap do nothing.
                    3 -> {
                        FeedUtil.setLinkMetaData(getFeed, linkPreviewHolder!!, previewThumbnail,previewPlayIcon,previewTitle,previewDescription)
                        textContent.setOnClickListener { view ->
                            getFeed.previewUrl?.let { url ->
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            }
                        }
                    }
                    4 -> {
                        val originalPost = getFeed.sharedtext
                        val sharedPost = getFeed.text
                        // Each read-more control is set up from the same text its view displays:
                        // readMore from sharedtext, childReadMore from text.
                        FeedUtil.handleReadMore(readMore,getFeed.sharedtext)
                        // The shared layouts must contain childReadMore, childProfilePic and
                        // childProfileBadge. Otherwise the !! throws here and the rest of the bind
                        // is skipped.
                        FeedUtil.handleReadMore(childReadMore!!,sharedPost)
                        FeedUtil.setProfesion(profession, getFeed.sharedprofession)
                        originalPost?.let {  FeedUtil.setFeedsText(it,textContent)}
                        sharedPost?.let { childText?.setText(it) }
                        name.text = getFeed.sharedby
                        // The header shows sharedby, but tapping the name still passes
                        // createdbyId. The child name passes sharedcreatedbyId.
                        name.setOnClickListener(Utilities.userNameClickListener(context, getFeed.createdbyId))
                        FeedUtil.loadUserPic(profilePic,getFeed.sharedprofilepic)
                        FeedUtil.loadUserPic(childProfilePic!!, getFeed.profilepic)
                        FeedUtil.setProfileTickMark(childProfileBadge!!,getFeed.user_profile)
                        childProfession?.text = getFeed.profession
                        childName?.text = getFeed.createdby
                        childName?.setOnClickListener(Utilities.userNameClickListener(context, getFeed.sharedcreatedbyId))
                    }
                    5 -> {
                        val originalPost = getFeed.sharedtext
                        val sharedPost = getFeed.text
                        FeedUtil.handleReadMore(readMore,getFeed.sharedtext)
                        FeedUtil.handleReadMore(childReadMore!!,sharedPost)
                        originalPost?.let { FeedUtil.setFeedsText(it, textContent) }
                        sharedPost?.let { childText?.setText(it) }
                        FeedUtil.setProfesion(profession, getFeed.sharedprofession)
                        name.text = getFeed.sharedby
                        name.setOnClickListener(Utilities.userNameClickListener(context, getFeed.createdbyId))
                        // A null sharedprofilepic skips the load, so profilePic keeps whatever it
                        // showed before.
                        getFeed.sharedprofilepic?.let {
                            FeedUtil.loadUserPic(profilePic, it.trim { c -> c <= ' ' })
                        }
                        FeedUtil.loadUserPic(childProfilePic!!, getFeed.profilepic.trim { it <= ' ' })
                        childProfession?.text = getFeed.profession
                        childName?.text = getFeed.createdby
                        childName?.setOnClickListener(Utilities.userNameClickListener(context, getFeed.sharedcreatedbyId))
                        // The child image is loaded from url, not from thumbnail, and tapping it
                        // opens the same url full screen.
                        FeedUtil.loadImageThumbnail(childImageView, getFeed.url)
                        FeedUtil.setProfileTickMark(childProfileBadge!!,getFeed.user_profile)
                        childImageView?.setOnClickListener {
                            ApplicationNavigation.getInstance().showFeedFullImage(context, getFeed.url)
                        }
                    }
                    6 -> {
                        val originalPost = getFeed.sharedtext
                        val sharedPost = getFeed.text
                        FeedUtil.handleReadMore(readMore,getFeed.sharedtext)
                        FeedUtil.handleReadMore(childReadMore!!,sharedPost)
                        originalPost?.let { FeedUtil.setFeedsText(it, textContent) }
                        sharedPost?.let { childText?.setText(it) }
                        FeedUtil.setProfesion(profession, getFeed.sharedprofession)
                        name.text = getFeed.sharedby
                        name.setOnClickListener(Utilities.userNameClickListener(context, getFeed.createdbyId))
                        getFeed.sharedprofilepic?.let {
                            FeedUtil.loadUserPic(profilePic, it.trim { c -> c <= ' ' })
                        }
                        FeedUtil.loadUserPic(childProfilePic!!, getFeed.profilepic.trim { it <= ' ' })
                        childProfession?.text = getFeed.profession
                        childName?.text = getFeed.createdby
                        childName?.setOnClickListener(Utilities.userNameClickListener(context, getFeed.sharedcreatedbyId))
                        // Like type 5, but a tap on the child image opens the full-screen video
                        // player for url.
                        FeedUtil.loadImageThumbnail(childVideoImageView, getFeed.url)
                        FeedUtil.setProfileTickMark(childProfileBadge!!,getFeed.user_profile)
                        childVideoImageView?.setOnClickListener {
                            ApplicationNavigation.getInstance().showFeedFullVideo(context, getFeed.url)
                        }
                    }
                    7 -> {
                        // When url yields a video id, the YouTube thumbnail is shown and its
                        // holder made visible. The lambda ends in an assignment and so returns
                        // Unit, which means the elvis branch runs only when no id is found; it
                        // then hides both the thumbnail holder and the player view.
                        Utilities.getYoutubeVideoIdFromUrl(getFeed.url)?.let { videoId ->
                            FeedUtil.loadYoutubeThumbnail(videoPreview!!, videoId)
                            videoThumnailHolder?.visibility = View.VISIBLE
                        }?:run{
                            videoThumnailHolder?.let {
                                it.visibility = View.GONE
                            }
                            youTubePlayerView?.let {
                                it.visibility = View.GONE
                            }
                        }
                    }
                    8 ->{
                        // findViewType chose 8 because the text names YouTube, so a URL is
                        // expected here. If extractUrls returns an empty list, indexing [0] throws
                        // and the outer catch ends the bind.
                        Utilities.getYoutubeVideoIdFromUrl(Utilities.extractUrls(getFeed.text)[0])?.let {
                                videoId ->
                            FeedUtil.loadYoutubeThumbnail(videoPreview!!, videoId)
                        }?:run {
                            youTubePlayerView?.let {
                                it.visibility = View.GONE
                            }
                        }
                    }
                    // Types 9 and 10 share this branch, which only cues the video in the inline
                    // player. Type 10 takes the id from the first URL found in url; type 9 takes
                    // it from the first URL in text. A missing text or id hides the player view.
                    9, 10 -> {

                        val originalPost = getFeed.sharedtext
                        val sharedPost = getFeed.text
                        FeedUtil.handleReadMore(readMore,getFeed.sharedtext)
                        FeedUtil.handleReadMore(childReadMore!!,sharedPost)
                        // Unlike types 4 to 6, sharedtext is assigned to the view directly here
                        // rather than through setFeedsText.
                        originalPost?.let { textContent.text = it }
                        sharedPost?.let {
                            childText?.setText(it)
                            val videoId = if (itemViewType ==10)
                                Utilities.getYoutubeVideoIdFromUrl(Utilities.extractUrls(getFeed.url)[0])
                            else
                                Utilities.getYoutubeVideoIdFromUrl(Utilities.extractUrls(it)[0])
                            videoId?.let {
                                youTubePlayerView?.let {
                                    it.visibility = View.VISIBLE
                                }
                                // Runs at once on a ready player (a recycled row), else once it is
                                // ready; nothing stays registered after that.
                                youTubePlayerView?.getYouTubePlayerWhenReady(object : YouTubePlayerCallback {
                                    override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
                                        // cueVideo loads the video at 0 seconds without starting
                                        // playback; the user starts it from the player.
                                        youTubePlayer.cueVideo(it, 0f)
                                    }
                                })
                            }?:run {
                                youTubePlayerView?.let {
                                    it.visibility = View.GONE
                                }
                            }
                        }?:run {
                            youTubePlayerView?.let {
                                it.visibility = View.GONE
                            }
                        }
                        name.setText(getFeed.sharedby)
                        name.setOnClickListener(Utilities.userNameClickListener(context, getFeed.createdbyId))
                        FeedUtil.loadUserPic(profilePic,getFeed.sharedprofilepic.trim { it <= ' ' })
                        FeedUtil.loadUserPic(childProfilePic!!, getFeed.profilepic.trim { it <= ' ' })
                        FeedUtil.setProfileTickMark(childProfileBadge!!,getFeed.user_profile)
                        childProfession?.text = getFeed.profession
                        FeedUtil.setProfesion(profession, getFeed.sharedprofession)
                        childName?.text = getFeed.createdby
                        childName?.setOnClickListener(Utilities.userNameClickListener(context, getFeed.sharedcreatedbyId))
                    }
                }
                // The menu is made INVISIBLE, so it keeps its space. No bind path shows it again
                // while userID is set.
                if (userID != null)
                {
                    optionMenu.visibility =View.INVISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Uses the first URL in the post text and, when that gives no id, falls back to the item's
         * url. If the text holds no URL at all, indexing [0] throws, and the catch ends the method
         * before the fallback is tried.
         */
        private fun playYoutubeVideo() {
            try {
                var videoId = Utilities.getYoutubeVideoIdFromUrl(Utilities.extractUrls(feedItem.text)[0])
                // isNullOrEmpty sends both a null id and an empty id to the fallback.
                if (videoId.isNullOrEmpty())videoId = Utilities.getYoutubeVideoIdFromUrl(getItem(adapterPosition)!!.url)
                if (videoId != null) {
                        ApplicationNavigation.getInstance().playYoutubeVideo(context, videoId)
                    } else Toast.makeText(context, "Link crashed!", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The access dialog appears only when the user has neither full access nor a verified
         * phone number; either one is enough to like.
         */
        private fun likePost(adapterPosition: Int) {
            if (!(Utilities.isUserHasFullAcess(context)) && !(Utilities.isPhoneNumberVerified(context))) {
                showAccessDialogue()
            } else {
                itemClickListener.onFeedLike(feedItem, adapterPosition)
            }
        }

        private fun dislikePost(adapterPosition: Int) {
            if (!(Utilities.isUserHasFullAcess(context)) && !(Utilities.isPhoneNumberVerified(context))) {
                showAccessDialogue()
            } else {
                itemClickListener.onFeedDislike(feedItem, adapterPosition)
            }
        }

        /**
         * Commenting is stricter than liking: full access is required, and a verified phone number
         * alone gets the access dialog.
         */
        private fun commentPost(adapterPosition: Int) {
            if (Utilities.isUserHasFullAcess(context)) {
                // The position is stored as a string under "Feed_Position" before the comment
                // screen opens; position 4 is stored as "4".
                securePrefsManager.saveString("Feed_Position", "" + adapterPosition.toString())
                FeedUtil.commentPost(context,adapterPosition,feedItem)
            } else showAccessDialogue()
        }

        private fun showAccessDialogue() {
            AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(context, context.getString(R.string.limitedUserAccessMsg))
        }


    }


    /**
     * Of these eight methods, the adapter itself calls only onFeedLike, onFeedDislike and
     * openOptionsMenu.
     */
    interface BuzzAdapterClickInterface  {
        fun deletePost(feedsItem: FeedsItem, position: Int)
        fun onFeedLike(feedsItem: FeedsItem, position: Int)
        fun onFeedDislike(feedsItem: FeedsItem, position: Int)
        fun openOptionsMenu(view: View?, feedItem: FeedsItem, feedPosition: Int)
        fun reportPost(feedsItem: FeedsItem, position: Int)
        fun shareMediaInChitChat(context: Context, feedsItem: FeedsItem)
        fun hidePost(feedsItem: FeedsItem, position: Int)
        fun blockUser(feedsItem: FeedsItem, position: Int)
        }

    /**
     * The application context is used because the adapter holds no context of its own. A position
     * with no loaded item leaves viewType null, and the !! then throws NullPointerException.
     */
    override fun getItemViewType(position: Int): Int {
        var viewType: Int? = null
        val item = getItem(position)
        if (item != null) {
           viewType = findViewType(item,SocialChainApp.getContext())
        }
        return viewType!!
    }


    /**
     * EmptyViewHolder rows are skipped. Text selection is reset after every bind, including binds
     * into recycled holders.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.bindData(getItem(position))
            fixTextSelection(holder.textContent)
        }
    }


    // Turns text selection off and back on once the view has been laid out
    private fun fixTextSelection(textView: TextView) {
        textView.apply {
            setTextIsSelectable(false)
            post { setTextIsSelectable(true) }
        }
    }

    /**
     * Starts at -1, which is kept for deleted posts, for feedtype values other than image, video
     * or text, and when an exception is caught. Text types match either the youtubeLink string
     * resource or the literal "youtu.be", while video types match only the resource, and only the
     * unshared video branch checks url for null. Example: an unshared text post whose text
     * contains "youtu.be/x" returns 8.
     */
    private fun findViewType(model: FeedsItem, context: Context): Int {
        var viewType = -1
        try {
            if (model.isDeleted) return viewType
            if (!model.isShared && model.feedtype == "image") {
                viewType = 1
            } else if (!model.isShared && model.feedtype == "video") {
                if (model.url!=null && model.url.contains(context.getString(R.string.youtubeLink))) {
                    viewType = 7
                } else {
                    viewType = 2
                }
            } else if (!model.isShared && model.feedtype == "text") {
                if (model.text.contains(context.getString(R.string.youtubeLink)) || model.text.contains("youtu.be")) {
                    viewType = 8
                } else {
                    viewType = 3
                }
            } else if (model.isShared && model.feedtype == "text") {
                viewType = if (model.text.contains(context.getString(R.string.youtubeLink)) || model.text.contains("youtu.be")) {
                    9
                } else {
                    4
                }
            } else if (model.isShared && model.feedtype == "image") {
                viewType = 5
            } else if (model.isShared && model.feedtype == "video") {
                viewType = if (model.url.contains(context.getString(R.string.youtubeLink))) {
                    10
                } else {
                    6
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return viewType
    }

    /**
     * The id check guards against the position having shifted since the caller read it. Once
     * isDeleted is set, the rebind gets -1 from findViewType, so the row is rebuilt with the empty
     * layout. notifyItemChanged runs even when the ids differ, and an out-of-range position throws
     * and is caught.
     */
    fun deletePost(feedsItem: FeedsItem, position: Int) {
        try {
            if (currentList!=null) {
                val oldFeeds = currentList!![position]
                if (oldFeeds != null && oldFeeds.id == feedsItem.id) {
                    oldFeeds.isDeleted = true
                }
            }
            notifyItemChanged(position,currentList?.get(position))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies the reaction counts, the link-preview fields, both texts and url into the item
     * already in the list; author, feedtype and isShared stay as they were. Because text and url
     * can change, the rebind may pick a different view type, such as 8 once the text gains a
     * YouTube link.
     */
    fun updatePost(feedsItem: FeedsItem, position: Int) {
        try {
            if (currentList!=null) {
                val oldFeeds = currentList!![position]
                if (oldFeeds != null && oldFeeds.id == feedsItem.id) {
                    oldFeeds.likes = feedsItem.likes
                    oldFeeds.isUserLike = feedsItem.isUserLike
                    oldFeeds.isUserDislike = feedsItem.isUserDislike
                    oldFeeds.dislikes = feedsItem.dislikes
                    oldFeeds.commentsCount = feedsItem.commentsCount
                    oldFeeds.actor=feedsItem.actor
                    oldFeeds.previewDescription=feedsItem.previewDescription
                    oldFeeds.previewImage=feedsItem.previewImage
                    oldFeeds.previewUrl=feedsItem.previewUrl
                    oldFeeds.previewType=feedsItem.previewType
                    oldFeeds.previewVideo= feedsItem.previewVideo
                    oldFeeds.previewTitle= feedsItem.previewTitle
                    oldFeeds.text=feedsItem.text
                    oldFeeds.sharedtext=feedsItem.sharedtext
                    oldFeeds.url=feedsItem.url
                }
            }
            notifyItemChanged(position,currentList?.get(position))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets isAddRemoved on the item in place and rebinds the row. That rebind passes the updated
     * item to FeedUtil.loadAdd again.
     */
    fun removedAdd(feedsItem: FeedsItem, position: Int) {
        try {
            if (currentList!=null) {
                val oldFeeds = currentList!![position]
                if (oldFeeds != null && oldFeeds.id == feedsItem.id) {
                    oldFeeds.isAddRemoved = true
                }
            }
            notifyItemChanged(position,currentList?.get(position))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Finds the position by id and then delegates to the two-argument updatePost. When no item
     * matches, indexOfFirst returns -1, which still passes the let, and the list lookup in the
     * other overload throws and is caught there.
     */
    fun updatePost(feedsItem: FeedsItem) {
        try {
            val position = currentList?.indexOfFirst {
                it.id == feedsItem.id
            }
            position?.let {
                updatePost(feedsItem,it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Items are matched with FeedsItem's equals, and contents are compared only by id. The
         * in-place edits above do not go through this callback; they rely on notifyItemChanged
         * instead.
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<FeedsItem> =
            object : DiffUtil.ItemCallback<FeedsItem>() {
                override fun areItemsTheSame(
                    oldItem: FeedsItem,
                    newItem: FeedsItem,
                ): Boolean {
                    return oldItem == newItem
                }
                override fun areContentsTheSame(
                    oldItem: FeedsItem,
                    newItem: FeedsItem,
                ): Boolean {
                    return oldItem.id == newItem.id
                }
            }
    }
    /**
     * Only sets the field; rows already on screen keep their options menu until they are bound
     * again.
     */
    fun setUserID(userID: Int) {
        this.userID = userID
    }

    /**
     * Runs after the property initializers and assigns securePrefsManager from the application
     * context, which commentPost needs.
     */
    init {
        securePrefsManager =
            SecurePrefsManager.getInstance(SocialChainApp.getContext())
    }

}
