/*
 * Shows a full-screen dialog for editing the user's name, prefilled with the stored avatar,
 * username and profile badge. onCreate must load the secure preferences before setProfile runs,
 * because setProfile and setProfileTickMark read from them. The submit button runs updateForm,
 * which checks the text with validateName. Only a valid name reaches listener.updateUserName, and
 * only then is the dialog dismissed. The dialog does not save the name itself; the listener
 * handles that.
 */
package go.socialchains.app.views.dialogue

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText

import com.google.android.material.button.MaterialButton

import go.socialchains.app.R
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.PreferenceManager
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.FeedUtil
import go.socialchains.app.views.updateProfile.UpdateProfileRepository

class NameUpdatePopUp(context: Context, val listener : NameUpdatePopupListener) : Dialog(context, R.style.WideDialog)   {
    /**
     * Assigned in onCreate. Calling setProfile or setProfileTickMark before then throws, because
     * this lateinit property is not yet set.
     */
    private lateinit var securePrefsManager: SecurePrefsManager

    val repository: UpdateProfileRepository by lazy { UpdateProfileRepository() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setProfile, which reads the avatar, username and profile type from this
        // instance.
        securePrefsManager = SecurePrefsManager.getInstance(context)
        window?.setLayout( WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)
        setContentView(R.layout.dialog_name_update)
        setProfile()
    }

    fun setProfile(){
        FeedUtil.loadUserPic(findViewById(R.id.avatar),securePrefsManager.getString("profilePic"))
        val nameField : AppCompatEditText? = findViewById(R.id.name)
        if (nameField != null) {
            nameField.setText(securePrefsManager.getString("username"))
            // Puts the cursor after the prefilled name. The let skips this step when the text is
            // null.
            nameField.text?.let { nameField.setSelection(it.length) }
        }

        // updateForm dismisses the dialog only when validation passes, so a rejected
        // name shows its toast and the dialog stays open.
        findViewById<MaterialButton>(R.id.submit).setOnClickListener {
            updateForm()
        }
        findViewById<MaterialButton>(R.id.cancel).setOnClickListener { dismiss() }
        setProfileTickMark()
    }


    /**
     * Picks the badge. With full access, type "basic" shows the basic badge and "completed" shows
     * the verified badge. Any other type, or no full access, hides the view. The null-safe calls
     * do nothing if the layout has no ivProfileTickMark.
     */
    fun setProfileTickMark(){
        val userProfileTickImage : ImageView?=findViewById(R.id.ivProfileTickMark)
        if(Utilities.isUserHasFullAcess(context)){
            if (securePrefsManager.getString("userProfileType") == "basic") {
                userProfileTickImage?.setImageResource(R.drawable.ic_basic_user_badge_new_latest)
                userProfileTickImage?.visibility = View.VISIBLE

            } else {
                if (securePrefsManager.getString("userProfileType") == "completed") {
                    userProfileTickImage?.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest)
                    userProfileTickImage?.visibility = View.VISIBLE

                }else{
                    userProfileTickImage?.visibility = View.GONE
                }
            }
        }else{
            userProfileTickImage?.visibility = View.GONE

        }
    }

    private fun updateForm() {
        // An empty field gives "", which validateName rejects.
        val name = findViewById<AppCompatEditText>(R.id.name).text.toString()
        if (validateName(name)) {
            listener.updateUserName(name)
            dismiss()
        }
    }

    /**
     * Returns true only for a non-empty name that differs from the stored username, and each
     * rejection shows its own toast. The comparison is case-sensitive. With "Asha" stored, "Asha"
     * is rejected with "No data changes found", but "asha" passes.
     */
    private fun validateName(s: String): Boolean {
        if (s.isEmpty()){
            Toast.makeText(context,"Name is required",Toast.LENGTH_SHORT).show()
            return false
        }else if (s.equals(PreferenceManager.getString("username"))){
            Toast.makeText(context,"No data changes found",Toast.LENGTH_SHORT).show()
            return false
        }else{
            return true
        }
    }

    // Interface for handling name update callbacks
    interface NameUpdatePopupListener {
        /**
         * Receives the validated name just before the dialog dismisses itself.
         */
        fun updateUserName(name : String)
    }
}
