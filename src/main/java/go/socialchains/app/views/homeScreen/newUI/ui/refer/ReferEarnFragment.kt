/*
 * Shows the user's referral code and offers three actions: copy the code to the clipboard, open
 * ReferContactsScreen to refer contacts, and open CSVViewerActivity with an invite-report path.
 * The secure preferences instance is fetched in onCreate. That runs before onViewCreated registers
 * this fragment as click listener for four views and fills in the code, so every later reader
 * finds it set. A single onClick dispatches each tap by view id.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.refer

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton

import go.socialchains.app.R
import go.socialchains.app.manager.PreferenceManager
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.views.inviteCSVViewer.CSVViewerActivity

class ReferEarnFragment : Fragment(), View.OnClickListener {
    private lateinit var securePrefsManager: SecurePrefsManager
    private var contextInstance: Context? = null
    /**
     * Set in onAttach only when the host implements this file's listener interface; otherwise it
     * stays null.
     */
    private var intractionListner: InviteContactsFragmentListner? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        securePrefsManager = SecurePrefsManager.getInstance(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_refer_earn_layout, container, false)
    }

    /**
     * Both the copy icon and the code text lead to a copy; a null view or an id with no branch is
     * ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.copy_img ->{
                copyCode()
            }
            R.id.refer_code_txt ->{
                copyCode()
            }
            R.id.refer_nw_txt ->{
                showReferNowScreen()
            }
            R.id.next ->{
                showReport()
            }

        }
    }

    private fun showReferNowScreen() {
        val intent = Intent(requireActivity(), ReferContactsScreen::class.java)
        startActivity(intent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        contextInstance = context
        if (context is InviteContactsFragmentListner) {
            intractionListner = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.copy_img).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.refer_code_txt).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.next).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.refer_nw_txt).setOnClickListener(this)
        setReferalLinkData()
    }

    /**
     * Any exception while reading preferences or setting the text is printed, and the TextView
     * then keeps whatever text the layout gave it.
     */
    private fun setReferalLinkData() {
        try {
            // Prefer the securely stored code, fall back to the plain preferences
            if (!securePrefsManager.getString("REFERAL_CODE").equals("")){
                requireView().findViewById<TextView>(R.id.refer_code_txt).text = securePrefsManager.getString("REFERAL_CODE")
            }else{
                requireView().findViewById<TextView>(R.id.refer_code_txt).text = PreferenceManager.getString("REFERAL_CODE")
            }
        }catch (err:Exception){
            err.printStackTrace()
        }

    }

    /**
     * Copies the text currently shown in refer_code_txt, so it copies whatever setReferalLinkData
     * placed there, including an empty value. Failures are printed, and no toast appears.
     */
    private fun copyCode() {
        try {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip =
                ClipData.newPlainText("text", requireView().findViewById<TextView>(R.id.refer_code_txt).text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireContext(), "Code Copied", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface InviteContactsFragmentListner {
        fun onContactsSelected(selectedCount: Int)
    }


    /**
     * Builds the report address by appending the stored userId and the invite_csv endpoint to a
     * fixed base. It hands that address to CSVViewerActivity under its PATH key. Errors are
     * printed, and nothing opens.
     */
    fun showReport() {
        try {
            val path = "https://dev.invites.example/a/"+securePrefsManager.getString("userId")+"/api/v1/invite_csv"
            val intent = Intent(requireContext(), CSVViewerActivity::class.java)
            intent.putExtra(CSVViewerActivity.PATH, path)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
