/*
 * A shared, stateless handler that closes whichever dialog its button belongs to, whatever button
 * was pressed.
 */
package go.socialchains.app.views.buzz

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
