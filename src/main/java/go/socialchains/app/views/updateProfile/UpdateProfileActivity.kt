/*
 * Lets the user edit their name: the field is prefilled with the stored username, checked on
 * submit, and sent through UpdateProfileViewModel. The returned LiveData is observed to show
 * progress, success or failure toasts. On success the screen returns RESULT_OK to its caller and
 * closes.
 */
package go.socialchains.app.views.updateProfile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import go.socialchains.app.R
import go.socialchains.app.manager.PreferenceManager
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.services.NetworkResponse

class UpdateProfileActivity : AppCompatActivity() {
    lateinit var viewModel: UpdateProfileViewModel
    lateinit var securePrefsManager: SecurePrefsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_profile)
        securePrefsManager = SecurePrefsManager.getInstance(this)
        viewModel = ViewModelProvider(this).get(UpdateProfileViewModel::class.java)

        bindData()
    }

    private fun bindData() {
        val titleTv = findViewById<TextView>(com.hbb20.R.id.title)
        titleTv.text = "Update Name"
        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
        val etName = findViewById<AppCompatEditText>(R.id._etName)
        etName.setText(PreferenceManager.getString("username"))
        // Focuses the field and puts the cursor after the prefilled text; the let runs only when
        // the editable text is non-null.
        etName.text?.length?.let { etName.requestFocus(); etName.setSelection(it) }

        val name = findViewById<AppCompatEditText>(R.id._etName)

    }


    /**
     * Rejects an empty name and a name equal to the stored username, showing a toast for each. The
     * text is not trimmed, so only a completely empty field counts as empty.
     */
    fun validateName(name: String): Boolean {
        if (name.isEmpty()) {
            Toast.makeText(this, "Name is required", Toast.LENGTH_SHORT).show()
            return false
        } else if (name == PreferenceManager.getString("username")) {
            Toast.makeText(this, "No data changes found", Toast.LENGTH_SHORT).show()
            return false
        } else return true
    }

    /**
     * Takes a View so it can serve as an XML onClick handler. Every valid submit starts a new
     * request and adds a new observer bound to this activity's lifecycle.
     */
    fun updateForm(view: View) {
        val etName = findViewById<AppCompatEditText>(R.id._etName)
        val name = etName.text.toString()
        if (validateName(name)) {
            viewModel.updateForm(name).observe(this, object : Observer<NetworkResponse<String>> {
                override fun onChanged(it: NetworkResponse<String>) {
                    when (it.status) {
                        NetworkResponse.STATUS.INPROGRESS -> {
                            Toast.makeText(  this@UpdateProfileActivity, "Updating...", Toast.LENGTH_SHORT).show()
                        }
                        NetworkResponse.STATUS.SUCCESS -> {
                            Toast.makeText( this@UpdateProfileActivity, "Updated", Toast.LENGTH_SHORT).show()
                            val intent = Intent()
                            // The Intent is empty, so the caller gets only RESULT_OK and no data.
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                        NetworkResponse.STATUS.ERROR -> {
                            // The screen stays open here so the user can edit and submit again.
                            Toast.makeText( this@UpdateProfileActivity, "Fail to update name", Toast.LENGTH_SHORT).show()

                        }
                        else -> {}
                    }
                }
            })
        }
    }

}
