/*
 * Shows a bottom sheet with a progress message that the user cannot dismiss. The message lives in
 * progressMessage, so it can be set before or after the view exists. onViewCreated copies the
 * stored message into the TextView, and setProgressTitle updates both.
 */
package go.socialchains.app.views.dialogue.bottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import go.socialchains.app.R

class ProgressbarFragment : BottomSheetDialogFragment() {

    /**
     * Bound in onViewCreated. Until then, reading it throws.
     */
    lateinit var _tvProgressMessage: TextView
    var progressMessage = "Please wait..."

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.bottomSheetStyle)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Blocks back-press and outside taps, so only code can close the sheet.
        setCancelable(false)
        return inflater.inflate(R.layout.custom_progress_bar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _tvProgressMessage = view.findViewById(R.id._tvProgressMessage)
        _tvProgressMessage.text = progressMessage
    }

    /**
     * The message is stored before the view is touched. If the view isn't created yet, the
     * lateinit access throws and is caught, and onViewCreated later shows the stored text.
     */
    fun setProgressTitle(message: String) {
        try {
            progressMessage = message
            _tvProgressMessage.text = progressMessage
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
