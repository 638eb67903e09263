/*
 * Shows one comment on a full screen. The comment arrives as a Parcelable extra under the COMMENT
 * key and is kept in a lateinit field. Its author name, avatar, date and text are then copied into
 * the layout's views. onCreate sets the content view before reading the intent because binding
 * looks views up by id. Errors while reading or binding are only printed.
 */
package go.socialchains.app.views.commentScreen

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import go.socialchains.app.R
import go.socialchains.app.modal.commentFeeds.Comment

class CommentFullViewActivity : AppCompatActivity(), View.OnClickListener {
	lateinit var comment: Comment

	companion object {
		val COMMENT = "COMMENT"
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_comment_full_view)
		handleIntent()
	}

	fun handleIntent() {
		try {
			// If the extra is missing, !! throws and the catch below swallows it, so nothing is
			// bound.
			comment = intent.getParcelableExtra<Comment>(COMMENT)!!
			if (this::comment.isInitialized) {
				bindData()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	fun bindData() {
		try {
			findViewById<TextView>(R.id.comment_userName).text = comment.name
			// A null or empty picture URL falls back to the default avatar, which is also
			// circle-cropped.
			if (comment.profilepic != null) {
				if (comment.profilepic!!.isNotEmpty()) {
					Glide
						.with(this@CommentFullViewActivity)
						.load(comment.profilepic!!.trim { it <= ' ' })
						.apply(RequestOptions.circleCropTransform())
						.apply(RequestOptions.placeholderOf(R.drawable.ic_user_pic_new))
						.into(findViewById<ImageView>(R.id.comment_userImage))
				} else {
					Glide
						.with(this@CommentFullViewActivity)
						.load(R.drawable.ic_user_pic_new)
						.apply(RequestOptions.circleCropTransform())
						.into(findViewById<ImageView>(R.id.comment_userImage))
				}
			} else {
				Glide
					.with(this@CommentFullViewActivity)
					.load(R.drawable.ic_user_pic_new)
					.apply(RequestOptions.circleCropTransform())
					.into(findViewById<ImageView>(R.id.comment_userImage))
			}
			findViewById<TextView>(R.id.createdDate).text = comment.created
			// If the comment text is null or empty, the view keeps its layout text.
			if (comment.text != null) {
				if (comment.text!!.isNotEmpty()) {
					findViewById<TextView>(R.id._tvComment).text = comment.text
				}
			}

		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.actionBack -> {
				onBackPressed()
			}

		}
	}

}
