/*
 * A rich link preview callback that does nothing on success and prints the stack trace on failure.
 */
package go.socialchains.app.views.buzz

import io.github.ponnamkarthik.richlinkpreview.ViewListener

class RichLinkViewListener : ViewListener {
    override fun onSuccess(status: Boolean) {

    }

    override fun onError(e: Exception) {
        e.printStackTrace()
    }

}
