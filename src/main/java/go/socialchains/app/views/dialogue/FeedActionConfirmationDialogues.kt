/*
 * Shows a non-cancelable confirmation dialog for one action on a feed post (delete, hide, report
 * or block), taking its title, message and button labels from the chosen TYPE. Confirming calls
 * the matching listener method with the post and its position, then dismisses. Cancel only
 * dismisses. showDialog builds and shows the dialog in one call.
 */
package go.socialchains.app.views.dialogue

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import go.socialchains.app.R
import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzAdapter

class FeedActionConfirmationDialogues(
    val type:TYPE,val feedItem: FeedsItem,val feedPosition:Int, val listner: BuzzAdapter.BuzzAdapterClickInterface,
    context: Context,
)  : Dialog(context) {
    /**
     * Each constant carries its own dialog text, so a new action needs a new constant plus a
     * branch in the ok handler's when.
     */
    enum class TYPE(val data: DialogMetaData){
        DELETE(data = DialogMetaData("Delete Post","Are you sure you want to delete your post from timeline?","Cancel","Delete")),
        HIDE(data = DialogMetaData("Hide Post","Are you sure you want to Hide post from timeline?","Cancel","Hide")),
        REPORT(data = DialogMetaData("Report Abuse","Are you sure you want to report this post?","Cancel","Report")),
        BLOCK(data = DialogMetaData("Block User","Are you sure you want to block user?","Cancel","Block"))
    }
    data class DialogMetaData(
        val title:String,
        val description:String,
        val cancelButtonLable:String,
        val okButtonLable:String
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.feed_action_confirmation_dialog_layout)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        /**
         * Back presses and outside taps do not close the dialog, so only the two buttons end it.
         */
        setCancelable(false)
        initView()
    }

    /**
     * This must run after setContentView in onCreate, since the findViewById lookups read that
     * layout.
     */
    fun initView() {
        findViewById<TextView>(R.id.dialogTitle).setText(type.data.title)
        findViewById<TextView>(R.id.dialogDescription).setText(type.data.description)
        findViewById<Button>(R.id.cancel).apply {
            setText(type.data.cancelButtonLable)
            setOnClickListener {
                dismiss()
            }
        }
        findViewById<Button>(R.id.ok).apply {
            setText(type.data.okButtonLable)
            setOnClickListener {
                // The listener runs before dismiss, and it receives the position given when the
                // dialog was built.
                when(type){
                    TYPE.DELETE -> listner.deletePost(feedItem,feedPosition)
                    TYPE.REPORT ->listner.reportPost(feedItem,feedPosition)
                    TYPE.BLOCK ->listner.blockUser(feedItem,feedPosition)
                    TYPE.HIDE -> listner.hidePost(feedItem,feedPosition)
                }
                dismiss()
            }
        }
    }

    companion object{
        fun showDialog(
            type:TYPE,
            feedItem: FeedsItem,feedPosition:Int,
            clickInterface: BuzzAdapter.BuzzAdapterClickInterface,
            context: Context
        ){
            FeedActionConfirmationDialogues(type,feedItem,feedPosition,clickInterface,context).show()
        }
    }
}
