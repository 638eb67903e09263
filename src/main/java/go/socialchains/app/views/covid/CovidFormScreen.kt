/*
 * Collects a vaccination form with one or more proof images, uploads each image to S3, then posts
 * the form with the returned file locations. Picked images come back through onActivityResult, and
 * their resolved file paths are added to VaccineProofAdapter. On submit, uploads run one at a time
 * through CovidFormPresenter, and each onFileUploadSuccess callback starts the next one until all
 * are done. imgPosition and imagesArray carry state between these callbacks. s3MediaParamsResponse
 * comes from AmazonS3Cache LiveData and must arrive before an upload starts.
 */
package go.socialchains.app.views.covid

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject

import go.socialchains.app.R
import go.socialchains.app.cache.AmazonS3Cache
import go.socialchains.app.helper.GlobalFilePathLocator
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response
import go.socialchains.app.views.dialogue.bottomSheet.DialogUtils

import java.io.File

import retrofit2.Response

class CovidFormScreen : AppCompatActivity() , View.OnClickListener, ICovidFormListener {

    /**
     * Holds the picked proof file paths; item order here is the upload order.
     */
    var vaccineProofAdapter: VaccineProofAdapter? = null
    val REQUEST_GALLERY = 111
    val REQUEST_STORAGE_PERMISSIONS = 111
    /**
     * Set by the observer in observerS3Details; uploadImageToS3 dereferences it with !!.
     */
    var s3MediaParamsResponse: S3MediaParamsResponse? = null
    /**
     * Adapter index of the proof being uploaded, advanced by onFileUploadSuccess and reset to 0
     * after the last one.
     */
    var imgPosition = 0
    /**
     * S3 locations gathered in upload order, then joined into the form's attachments string.
     */
    var imagesArray = ArrayList<String>()

    var covidFormPresenter: CovidFormPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.covid_form_layout)
        initViews()
        initVaccineProofList()
        findViewById<View>(R.id.add_proof_view).setOnClickListener(this)
        observerS3Details()
        covidFormPresenter = CovidFormPresenter(this)
    }

    private fun initVaccineProofList() {
        findViewById<RecyclerView>(R.id.attachments_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        vaccineProofAdapter = VaccineProofAdapter()
        findViewById<RecyclerView>(R.id.attachments_list).adapter = vaccineProofAdapter
    }

    private fun initViews() {
        findViewById<View>(R.id.toolbar).findViewById<TextView>(com.hbb20.R.id.title).setText(getString(R.string.covid_free_title))
    }

    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.backButton -> {
                onBackPressed()
            }

            R.id.submit_cta -> {
                if (validateFields()) {
                    if(vaccineProofAdapter!!.itemCount>0) {
                        showProgress()
                        // After onFileUploadError, imgPosition and imagesArray are not reset, so a
                        // later submit resumes from the proof that failed and keeps the locations
                        // already gathered.
                        uploadImageToS3(imgPosition)
                    }
                }
            }

            R.id.add_proof_view -> {
                handleAddProof()
            }
        }
    }

    /**
     * If the S3 params have not been delivered yet, the !! throws, and the catch ends the progress
     * dialog and shows the retry toast.
     */
    private fun uploadImageToS3(imgPosition: Int) {
        try {
            if (covidFormPresenter != null) {
                covidFormPresenter!!.uploadMediaToS3(s3MediaParamsResponse!!, vaccineProofAdapter?.getItem(imgPosition))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            closeProgress()
            Toast.makeText(this, "Unable to upload proof, please try again", Toast.LENGTH_LONG).show()
        }
    }

    private fun handleAddProof() {
        // The picker opens only when both WRITE_EXTERNAL_STORAGE and CAMERA are granted.
        if (checkStoragePermissions()) {
            Utilities.intentForPhotos(this, REQUEST_GALLERY, null)
        } else {
            requestStoragePermission()
        }
    }

    /**
     * Checks run in order and stop at the first failure with its own toast; a spinner position of
     * 0 counts as nothing selected.
     */
    private fun validateFields(): Boolean {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.userEmail).text)) {
            Toast.makeText(this, "Please Enter Email ID", Toast.LENGTH_LONG).show()
            return false
        } else if (!TextUtils.isEmpty(findViewById<EditText>(R.id.userEmail).text) &&
                !Utilities.isValidEmail(findViewById<EditText>(R.id.userEmail).text.toString().trim())) {
            Toast.makeText(this, "Please Enter Valid Email ID", Toast.LENGTH_LONG).show()
            return false
        } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.userFull).text)) {
            Toast.makeText(this, "Please Enter Full Name", Toast.LENGTH_LONG).show()
            return false
        } else if (findViewById<AppCompatSpinner>(R.id.vaccine_name_spinner).selectedItemPosition == 0) {
            Toast.makeText(this, "Please Select a Vaccine", Toast.LENGTH_LONG).show()
            return false
        } else if (findViewById<AppCompatSpinner>(R.id.vaccine_dose_spinner).selectedItemPosition == 0) {
            Toast.makeText(this, "Please Select a Vaccine Dose", Toast.LENGTH_LONG).show()
            return false
        } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.address_edit).text)) {
            Toast.makeText(this, "Please Enter Address", Toast.LENGTH_LONG).show()
            return false
        } else if (vaccineProofAdapter == null || vaccineProofAdapter!!.itemCount == 0) {
            Toast.makeText(this, "Please add atleast one address proof", Toast.LENGTH_LONG).show()
            return false
        } else {
            return true
        }
    }

    private fun checkStoragePermissions(): Boolean {
        return (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
    }

    private fun requestStoragePermission() {
        if (!checkStoragePermissions()) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA), REQUEST_STORAGE_PERMISSIONS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the order
        // requested below.
        if (requestCode == REQUEST_STORAGE_PERMISSIONS && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Utilities.intentForPhotos(this, REQUEST_GALLERY, null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_GALLERY)) {
            handleSelectedImage(data)
        }
    }

    /**
     * Resolves the picked URI to a file path. When the path is missing or names no file on disk,
     * it falls back to GlobalFilePathLocator.getSharedFileData. The existence check applies only
     * in the null-path branch.
     */
    private fun handleSelectedImage(data: Intent?) {
        try {
            val fileUri: Uri? = data!!.data
            if (fileUri != null) {
                val filePath = GlobalFilePathLocator.getPath(this, fileUri)
                if (filePath != null) {
                    if (!File(filePath).exists()) {
                        val tempFilePath = GlobalFilePathLocator.getSharedFileData(fileUri, this)
                        vaccineProofAdapter?.addImage(tempFilePath)
                    } else {
                        vaccineProofAdapter?.addImage(filePath)
                    }
                } else {
                    val tempFilePath = GlobalFilePathLocator.getSharedFileData(fileUri, this)
                    if (File(tempFilePath).exists()) {
                        vaccineProofAdapter?.addImage(tempFilePath)
                    } else {
                        Toast.makeText(this, "Invalid stream", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(this, "Invalid file", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, "Invalid file", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        } finally {
            // Runs on every outcome, including failures, so list visibility always matches the
            // adapter count.
            handleAttachmentControlls()
        }
    }

    private fun handleAttachmentControlls() {
        try {
            if (vaccineProofAdapter!!.itemCount > 0) {
                findViewById<RecyclerView>(R.id.attachments_list).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.attachments_list).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun observerS3Details() {
        val cache = AmazonS3Cache.getInstance()
        // The observer is bound to this activity's lifecycle, and each new value replaces the
        // stored params.
        cache.getS3FeedbackParamsLiveData().observe(this, Observer { s3Details -> s3MediaParamsResponse = s3Details })
    }

    override fun onSuccess(response: JsonObject?) {
        closeProgress()
        try {
            // The flag is saved only when the response carries true; the success screen opens
            // either way.
            if (response != null && response.has("vaccine_registration")) {
                if (response.get("vaccine_registration").asBoolean) {
                    SecurePrefsManager.getInstance(this).saveBoolean("isCovidReg", response.get("vaccine_registration").asBoolean)
                }
            }
            startActivity(Intent(this, CovidFormSuccessActivity::class.java))
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(msg: String?) {
        closeProgress()
        try {
            Toast.makeText(this, " ${msg}", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFileUploadSuccess(attachmentResponse: Response<uploadMediaToS3Response?>?) {
        try {
            // A null location adds nothing, but the index still advances, so that proof is left
            // out of the attachments.
            if (attachmentResponse?.body()!!.location != null) {
                imagesArray.add(attachmentResponse.body()!!.location.toString())
            }
            // Proofs are uploaded one after another; the form is posted after the last one
            imgPosition++
            if (vaccineProofAdapter!!.itemCount > imgPosition) {
                uploadImageToS3(imgPosition)
            } else {
                // Reset so the next submit starts again from the first proof.
                imgPosition = 0
                val vaccinationForm = VaccinationForm();
                vaccinationForm.email = findViewById<EditText>(R.id.userEmail).text.toString()
                vaccinationForm.full_name = findViewById<EditText>(R.id.userFull).text.toString()
                vaccinationForm.vaccine_name = findViewById<AppCompatSpinner>(R.id.vaccine_name_spinner).selectedItem.toString()
                vaccinationForm.vaccine_dose = findViewById<AppCompatSpinner>(R.id.vaccine_dose_spinner).selectedItem.toString()
                vaccinationForm.vaccine_registration = true;
                vaccinationForm.address = findViewById<EditText>(R.id.address_edit).text.toString()

                // Locations x and y become the string ['x', 'y']; one location gives ['x'].
                val commaSeperatedString = "[" + imagesArray.joinToString(separator = ", ",
                        transform = { "'$it'" }) + "]"
                // Cleared after joining so a later form does not repeat these locations.
                imagesArray.clear()

                Log.d(">>>>>>>>>> ", "commaSeperatedString >>>>>>> " + commaSeperatedString)
                vaccinationForm.attachments = commaSeperatedString
                if (covidFormPresenter != null) {
                    // The progress dialog stays open until onSuccess or onFailure closes it.
                    covidFormPresenter!!.postVaccineForm(vaccinationForm)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFileUploadError(errorMsg: String?) {
        closeProgress()
        Toast.makeText(this, " ${errorMsg}", Toast.LENGTH_LONG).show()
    }

    private fun closeProgress() {
        try {
            DialogUtils.dismissProgress()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showProgress() {
        try {
            DialogUtils.showProgress(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
