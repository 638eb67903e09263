/*
 * Binds the fields of a FeedsItem onto the views of a feed row and starts the actions a row
 * offers: comments, profiles, link previews, full-text screens and native ads. The object keeps
 * only two shared values, the lazily built DATE_FORMAT and the feedText string used as the Intent
 * extra key that PostTextDetailScreen is given. Images go through Glide with placeholders,
 * navigation goes through ApplicationNavigation or plain Intents, and many helpers catch and print
 * exceptions so a bad field leaves that view unchanged or hidden instead of throwing. The
 * read-more pair works together: handleReadMore decides whether the toggle appears, then
 * handleReadMoreLess flips the text between three lines and unlimited.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import go.socialchains.app.R
import go.socialchains.app.SocialChainApp
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.PostTextDetailScreen
import go.socialchains.app.views.dialogue.AccessDeniedDialogue
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object FeedUtil {
    /**
     * Used as the extra key by showMoreText and showMoreChildText; the parameter of the same name
     * in handleReadMore shadows it there.
     */
    var feedText = "feedText"
    /**
     * Built once on first use with the device's default locale and time zone, then shared by every
     * bindFeedDate call.
     */
    val DATE_FORMAT: SimpleDateFormat by lazy {
        val sdf = SimpleDateFormat("MMM dd,yyyy")
        sdf.setTimeZone(TimeZone.getDefault()) // Set to Device Timezone
        sdf
    }

    /**
     * The match is case-sensitive: only "basic" and "completed" show a badge, and any other value,
     * including "Basic" or an empty string, hides the view.
     */
    fun setProfileTickMark(profileTickMark: ImageView?, personType: String) {
        if (profileTickMark != null) {
            try {
                if (personType.equals("basic")) {
                    profileTickMark.setImageResource(R.drawable.ic_basic_user_badge_new_latest)
                    profileTickMark.visibility = View.VISIBLE
                } else if (personType.equals("completed")) {
                    profileTickMark.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest)
                    profileTickMark.visibility = View.VISIBLE
                } else {
                    profileTickMark.visibility = View.GONE
                }
            } catch (e: Exception) {
                profileTickMark.visibility = View.GONE
                e.printStackTrace()
            }
        }

    }

    /**
     * The input is read as year-month-day and shown as abbreviated month, two-digit day, comma,
     * year. Because DateFormat.parse(String) need not consume the whole text, a value with a
     * trailing time still parses from its date prefix. A null or unparsable value throws, and the
     * catch shows the raw string instead.
     */
    fun bindFeedDate(date: String?, feedTime: TextView) {
        try {
            val feedDate = SimpleDateFormat("yyyy-MM-dd").parse(date)
            val calendar = Calendar.getInstance()
            calendar.time = feedDate
            feedTime.text = DATE_FORMAT.format(feedDate)
        } catch (e: Exception) {
            feedTime.text = date
        }
    }

    /**
     * Users without full access only see the access-denied dialogue. Otherwise the row position is
     * saved as a string under "Feed_Position" before the comments screen opens, so that screen or
     * its caller can read which row was used.
     */
    fun commentPost(context: Context, feedPos: Int, item: FeedsItem) {
        //finally open comment post
        if (Utilities.isUserHasFullAcess(context)) {
            val securePrefsManager = SecurePrefsManager.getInstance(SocialChainApp.getContext())
            securePrefsManager.saveString("Feed_Position", "" + feedPos.toString())
            ApplicationNavigation.getInstance().showPostComments(context, item)
        } else {
            showAccessDialogue(context)
        }
    }

    private fun showAccessDialogue(context: Context) {
        AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(
            context, context.getString(R.string.limitedUserAccessMsg)
        )
    }

    fun showUserProfile(context: Context, userId: String) {
        ApplicationNavigation.getInstance().showProfileByUserId(context, userId)

    }

    private fun sharePost(context: Context, item: FeedsItem) {
        ApplicationNavigation.getInstance().sharePost(context, item)
    }

    /**
     * Trimming with it <= ' ' drops spaces and control characters, so null, empty or
     * whitespace-only text hides the view. Both branches set visibility, so the view's state
     * depends only on this call. The tag keeps the untrimmed paragraph.
     */
    fun setFeedsText(paragraph: String?, textParagraph: TextView) {
        try {
            var isEmptyText = true
            if (paragraph != null) {
                val tempString = paragraph.trim { it <= ' ' }
                if (tempString.length != 0) {
                    isEmptyText = false
                }
            }
            if (!isEmptyText) {
                textParagraph.visibility = View.VISIBLE
                textParagraph.text = paragraph
                textParagraph.tag = paragraph
            } else textParagraph.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The URL is built from the given id alone. Loading through the application context means the
     * request is not tied to a screen's lifecycle. thumbnail(0.25f) shows a quarter-size version
     * first, and RoundedCorners(20) rounds by 20 pixels.
     */
    fun loadYoutubeThumbnail(imageView: ImageView, YoutubeId: String) {
        try {
            val context = SocialChainApp.getContext()
            val url = "http://img.youtube.com/vi/$YoutubeId/hqdefault.jpg"
            Glide.with(context).load(url).placeholder(R.drawable.ic_video_thumbnail)
                    .thumbnail(0.25f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions().transforms(RoundedCorners(20)))
                    .into(imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null view does nothing. DiskCacheStrategy.DATA caches the original downloaded bytes. The
     * nested request, loaded at 10% size, shows first while the full image loads.
     */
    fun loadImageThumbnail(postImage: ImageView?, imageUrl: String?) {
        try {
            if (postImage != null) {
                Log.d("TAG", "url >>>>> $imageUrl")
                Glide.with(postImage).load(imageUrl).placeholder(R.drawable.ic_image_thumbnail)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .thumbnail(Glide.with(postImage).load(imageUrl).thumbnail(0.1f))
                        .apply(RequestOptions().transforms(RoundedCorners(20)))
                        .into(postImage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The placeholder depends on isVideo, and no rounding is applied, unlike the other thumbnail
     * loaders.
     */
    fun loadBuzzGalleryImageThumbnail(postImage: ImageView?, imageUrl: String?, isVideo: Boolean) {
        try {
            if (postImage != null) {
                Glide.with(postImage).load(imageUrl).placeholder(if (isVideo) R.drawable.ic_video_thumbnail else R.drawable.ic_image_thumbnail)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(postImage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * bgImage is made visible only when the image loads successfully. Both callbacks return false,
     * so Glide still sets the result or the error on imageView itself.
     */
    fun loadVideoThumbnail(imageView: ImageView, imageUrl: String?, bgImage: ImageView?) {
        try {
            val context = SocialChainApp.getContext()
            Glide.with(context).load(imageUrl).placeholder(R.drawable.ic_video_thumbnail)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions().transforms(RoundedCorners(20)))
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                        ): Boolean {
                            bgImage?.isVisible = true
                            return false
                        }

                    })
                    .into(imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A non-blank URL is trimmed and loaded circle-cropped. A null or blank value loads the
     * default avatar through Glide rather than setting it directly, so the new load replaces any
     * earlier request on the same view.
     */
    fun loadUserPic(imageHolder: ImageView, userImage: String?) {
        try {
            var isEmptyText = false
            val context = SocialChainApp.getContext()
            if (userImage != null) {
                val tempString = userImage.trim { it <= ' ' }
                if (tempString.length > 0) {
                    isEmptyText = false
                    Glide.with(context).load(userImage.trim { it <= ' ' }).apply(RequestOptions.circleCropTransform())
                            .apply(RequestOptions.placeholderOf(R.drawable.ic_user_pic_new))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail(0.3f)
                            .into(imageHolder)
                } else {
                    isEmptyText = true
                }
            } else {
                isEmptyText = true
            }
            if (isEmptyText) {
                Glide.with(context).load(R.drawable.ic_user_pic_new).into(imageHolder)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both views must be non-null or nothing changes. isLike is checked first, so if both flags
     * are true only the like icon is shown active.
     */
    fun setLikeAndDislikeStatus(
            like: ImageView?,
            dislike: ImageView?,
            isLike: Boolean,
            isDislike: Boolean
    ) {
        try {
            val context = SocialChainApp.getContext()
            if (like != null && dislike != null) {
                if (isLike) {
                    like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_active))
                    dislike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dislike))
                } else if (isDislike) {
                    like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like))
                    dislike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dislike_active))
                } else {
                    like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like))
                    dislike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dislike))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The toggle shows when the trimmed text exceeds 175 characters, or else when it has more than
     * three lines. For example, "a\nb\nc\n" counts as four lines because lines() keeps the
     * trailing empty line, so the toggle shows. Null text counts as zero lines and hides it.
     */
    fun handleReadMore(readMore: TextView?, feedText: String?) {

        if (feedText != null) {
            if (feedText.trim { it <= ' ' }.length > 175) {
                readMore?.visibility = View.VISIBLE
                return
            }
        }
        val lineCount = feedText?.lines()?.size ?: 0
        if (lineCount > 3) {
            readMore?.visibility = View.VISIBLE
        } else {
            readMore?.visibility = View.GONE
        }
    }

    fun setCommentsCount(commentsCountTextView: TextView, commentsCount: Int) {
        try {
            commentsCountTextView.text = commentsCount.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The occupation argument is ignored, and the view is always hidden.
     */
    fun setProfesion(textView: TextView, occupation: String?) {
        try {
            textView.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setLinkMetaData(item: FeedsItem, linkPreviewHolder: CardView, previewThumbnail: ImageView?, previewPlayIcon: ImageView?,
                        previewTitle: TextView?, previewDescription: TextView?) {
        try {
            // A preview is shown only when the URL, image, title and description are all non-null.
            // If any one is missing, the whole card is hidden.
            if (item.previewUrl != null && item.previewImage != null && item.previewTitle != null && item.previewDescription != null) {
                linkPreviewHolder.visibility = View.VISIBLE
                loadImageThumbnail(previewThumbnail, item.previewImage)
                if (previewTitle != null) {
                    previewTitle.text = item.previewTitle
                }
                if (previewDescription != null) {
                    previewDescription.text = item.previewDescription
                }
                // The play icon shows when previewType is exactly "Video" or previewVideo is
                // non-empty, and is hidden otherwise.
                if (item.previewType != null && item.previewType == "Video") {
                    //Video view set
                    if (previewPlayIcon != null) {
                        previewPlayIcon.visibility = View.VISIBLE
                    }
                } else if (item.previewVideo != null && item.previewVideo!!.length > 0) {
                    //Video view set
                    if (previewPlayIcon != null) {
                        previewPlayIcon.visibility = View.VISIBLE
                    }
                } else {
                    //Video view not set
                    if (previewPlayIcon != null) {
                        previewPlayIcon.visibility = View.GONE
                    }
                }
                // Each bind replaces the listener, so the click always opens the URL of the item
                // bound last. A failed startActivity, such as when no app can handle the URL, is
                // caught.
                linkPreviewHolder.setOnClickListener { v -> // Set Click for redirecting to exact Url with ACTION_VIEW
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(item.previewUrl))
                    try { v.context.startActivity(i) } catch (e: Exception) { e.printStackTrace() }
                }
            } else {
                linkPreviewHolder.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Always passes the item's own text, unlike showMoreText, which prefers the shared text.
     */
    fun showMoreChildText(context: Context, item: FeedsItem) {
        val i = Intent(context, PostTextDetailScreen::class.java)
        i.putExtra(feedText, item.text)
        context.startActivity(i)
    }

    /**
     * For shared posts, the shared text is shown when present, and the item text otherwise.
     */
    fun showMoreText(context: Context, item: FeedsItem) {
        val i = Intent(context, PostTextDetailScreen::class.java)
        if (item.sharedtext != null)
            i.putExtra(feedText, item.sharedtext)
        else
            i.putExtra(feedText, item.text)
        context.startActivity(i)
    }

    // Load Add for every 10th item
    fun loadAdd(item: FeedsItem, pos: Int, template: TemplateView, closeAdButton: ImageButton) {

        CoroutineScope(Dispatchers.Main).launch {
            // Positions are zero-based, so ads load at 9, 19, 29 and so on. For pos = 9, (9 + 1) %
            // 10 == 0. Once item.isAddRemoved is set, that row takes the hide branch.
            if (!item.isAddRemoved && (pos + 1) % 10 == 0) {
                // The request is asynchronous. The template and close button become visible only
                // when a native ad arrives, so if the load fails they keep whatever visibility
                // they had.
                val adLoader =
                        AdLoader.Builder(SocialChainApp.getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                                .forUnifiedNativeAd {
                                    val styles =
                                            NativeTemplateStyle.Builder().build()
                                    template.setStyles(styles)
                                    template.setNativeAd(it)
                                    template.visibility = View.VISIBLE
                                    closeAdButton.visibility = View.VISIBLE
                                }
                                .build()
                adLoader.loadAd(AdRequest.Builder().build())
            } else {
                // The visibility changes are posted to the view's own queue.
                closeAdButton.post {
                    closeAdButton.visibility = View.GONE
                    template.visibility = View.GONE
                }
            }
        }
    }

    /**
     * readMore must be non-null because of the !! on its text. The state is read back from the
     * label itself, so any text other than exactly "Read More" is treated as expanded and
     * collapses. Collapsing to three lines matches the more-than-three-lines rule in
     * handleReadMore.
     */
    fun handleReadMoreLess(readMore: TextView?, feedText: TextView?) {
        if (readMore?.text!!.toString() == "Read More") {
            readMore?.text = "Read Less"
            feedText?.maxLines = Int.MAX_VALUE
        } else {
            readMore?.text = "Read More"
            feedText?.maxLines = 3
            feedText?.ellipsize = TextUtils.TruncateAt.END

        }
    }
}
