/*
 * Runs a sign-up screen in three steps: a details form for either an individual or a business,
 * chosen by the "typeSelection" extra, then a selfie upload, then a success panel. The current
 * step is kept in isStep, and the moveTo* methods switch which panels are visible and which step
 * indicators are highlighted. Validated details go from saveDetails to the view model, whose
 * _API_LISTNER emissions drive the progress dialog, the move to step 2 and error popups. The
 * selfie travels from a bottom sheet to the camera or gallery, through compression and
 * ImageEditorActivity, then to an S3 upload that uses the params cached by getS3Keys. initKyc
 * registers the uploaded key and then shows the success step.
 */
package go.socialchains.app.views.basicUserFlow

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import android.app.DatePickerDialog

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetDialog

import go.socialchains.app.R
import go.socialchains.app.cache.AmazonS3Cache
import go.socialchains.app.chat.server.NetworkManager
import go.socialchains.app.helper.FileUtils
import go.socialchains.app.helper.GlobalFilePathLocator
import go.socialchains.app.helper.ImageCompressor
import go.socialchains.app.helper.Utilities
import go.socialchains.app.imageCroper.ImageEditorActivity
import go.socialchains.app.manager.PrefManager
import go.socialchains.app.manager.PreferenceManager
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse
import go.socialchains.app.services.NetworkResponse
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.barcodescanner.BasicRegistrationApiPayLoad
import go.socialchains.app.views.dialogue.ViewDialog

import kotlinx.android.synthetic.main.activity_basic_registration_new.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BasicRegistrationActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Progress dialog shared by showProgress and closeProgress; both calls use ?. and swallow
     * exceptions, so an early or repeated call cannot crash the screen.
     */
    var viewDialog: ViewDialog? = null
    lateinit var securePrefsManager: SecurePrefsManager
    private lateinit var viewModel: BasicRegistrationViewModel
    lateinit var prefManager: PrefManager
    val infoMessage:String = "Please provide your first and last name and your selfie. You are on your way to enjoying some of the coolest features that aapoon offers."
    /**
     * Set once in onCreate from the extra. onCreate treats any value other than "business" as
     * individual, but setReferralCode, saveDetails, validateFields and the success button compare
     * against "individual" or "business" exactly.
     */
    var selectedType = ""
    /**
     * Step marker: "" is the details form, "step2" the selfie upload and "step3" the success
     * panel. The back button and checkUserDetails read it to decide where to go.
     */
    var isStep = ""
    /**
     * Request codes 123 to 126 tell the camera, gallery, permission and image-editor results
     * apart; onActivityResult routes on the three activity codes.
     */
    private val TAKE_SELFIE_FROM_CAMERA = 123
    private val TAKE_SELFIE_FROM_GALLERY = 124
    private val REQUEST_CAMERA_AND_WRITE_STORAGE_PERMISSION = 125
    private val REQUEST_EDIT_IMAGE = 126
    private var ActualFileUri: Uri? = null
    /**
     * Extra key that the image editor's result is expected to carry the edited file path under.
     */
    var image_lable = "image"

    /**
     * The content view, prefs, view model and dialog must all exist before the adapters, observers
     * and referral code below touch them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_registration_new)
        prefManager = PrefManager(this)
        securePrefsManager = SecurePrefsManager.getInstance(this)
        viewModel =
            ViewModelProvider(this).get(BasicRegistrationViewModel::class.java)
        viewDialog = ViewDialog(this)
        // Without the extra, neither form's visibility is changed here and no spinner adapter is
        // set.
        if (intent.hasExtra("typeSelection")) {
            selectedType = intent.getStringExtra("typeSelection").toString()
            if (selectedType == "business") {
                individual_user_details.visibility = View.GONE
                business_user_details.visibility = View.VISIBLE
                tv_head.text = "I'm Business"
                setupSectorAdapter()
            } else {
                setupGenderAdapter()
                individual_user_details.visibility = View.VISIBLE
                business_user_details.visibility = View.GONE
                tv_head.text = "I'm Individual"
            }
        }

        // getS3Keys starts caching upload params now so they are likely ready by the time a selfie
        // comes back from the editor.
        getS3Keys()
        observeData()
        setReferralCode()

    }

    /**
     * Position 0 is a placeholder. saveDetails sends "" for a position of 0 or less and the
     * uppercased label otherwise, so "Female" is sent as "FEMALE".
     */
    private fun setupGenderAdapter() {
        val adapter1 = ArrayAdapter<String>(
            this,
            R.layout.item_drop_down_with_arrow,
            listOf("Select Gender", "Male", "Female", "Other")
        )
        adapter1.setDropDownViewResource(R.layout.item_drop_down)
        genderInd.adapter = adapter1
    }

    /**
     * Position 0 is a placeholder that validateFields rejects for business users. Any other choice
     * is sent uppercased, so "Service" is sent as "SERVICE".
     */
    private fun setupSectorAdapter() {
        val adapter1 = ArrayAdapter<String>(
            this,
            R.layout.item_drop_down_with_arrow,
            listOf("Select Sector", "Manufacturing", "Construction", "Service", "Other")
        )
        adapter1.setDropDownViewResource(R.layout.item_drop_down)
        _spn_select_sector.adapter = adapter1
    }

    /**
     * Prefills the referral field from the stored "RECEIVED_REFERAL_CODE" and locks it. A null
     * value fails the !! check and is swallowed by the catch, leaving the fields editable.
     */
    private fun setReferralCode() {
        try {
            val data = prefManager.getString("RECEIVED_REFERAL_CODE")
            if (data!!.length > 0) {
                referralCode.setText("")
                // Only an exact "individual" fills the individual field; every other type fills
                // the business field.
                if (selectedType == "individual") {
                    referralCode.setText(prefManager.getString("RECEIVED_REFERAL_CODE"))
                    referralCode.isEnabled = false
                } else {
                    referralCodeBus.setText(prefManager.getString("RECEIVED_REFERAL_CODE"))
                    referralCodeBus.isEnabled = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // A non-empty stored "name" means the details step was already saved, so a screen still
        // on the first step moves on to the selfie step.
        checkUserDetails()
        getS3Keys()
    }

    /**
     * Jumps to the selfie step only from the details step (isStep ""), so resuming on step 2 or 3
     * keeps the current step.
     */
    private fun checkUserDetails() {
        val data = prefManager.getString("name")
        if (data!!.length > 0 && isStep == "") {
            moveToStep2Active()
        }
    }

    /**
     * Each emission carries three parts: first turns the progress dialog on or off, second true
     * advances to the selfie step, and third is a message.
     */
    private fun observeData() {
        try {
            viewModel._API_LISTNER.observe(this, androidx.lifecycle.Observer {
                it?.let { item ->
                    // handling Progress
                    if (item.first) {
                        showProgress()
                    } else {
                        closeProgress()
                    }

                    // moving to nxt Screen

                    if (item.second) {
                        moveToStep2Active()
                    }

                    // Show msg
                    if (item.third.isNotEmpty() && !item.third.equals(getString(R.string.basicSuccessApiMsg), true)) {
                        Utilities.customDialog(getString(R.string.msgPopupHeadingFailed), item.third, this@BasicRegistrationActivity)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the shared progress dialog; errors are only printed.
     */
    private fun closeProgress() {
        try {
            viewDialog?.hideDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the shared progress dialog; errors are only printed.
     */
    private fun showProgress() {
        try {
            viewDialog?.showDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Back walks one step backward: step 3 goes to 2, step 2 goes to the form, and the form leaves
     * the screen. Save runs validation before any request, and "skip" jumps straight to step 3
     * without a selfie.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.actionBack -> {
                if (isStep == "step3") {
                    moveToStep3InActive()
                } else if (isStep == "step2") {
                    moveToStep2InActive()
                } else {
                    onBackPressed()
                }
            }
            R.id._btSave -> {
                if (validateFields()) {
                    saveDetails()
                }
            }

            R.id.fromCamera -> {
                chooseCaptureGallery()
            }

            R.id._cl_show_calendar_ind -> {
                showDatePicker()
            }

            R.id._tv_skip_to_continue -> {
                moveToStep3Active()
            }

            // Both branches store the "basic" profile in the secure and the plain preferences.
            // They differ only in the business flag and the destination: home for "individual",
            // updateProfile for any other type.
            R.id._btnSuccess -> {
                if (selectedType == "individual") {
                    securePrefsManager.saveBoolean("IS_BUISNESS_USER", false)
                    securePrefsManager.saveString("user_profile", "basic")
                    PreferenceManager.setString("user_profile", "basic")
                    ApplicationNavigation.getInstance().startHomeScreen(this)
                } else {
                    securePrefsManager.saveBoolean("IS_BUISNESS_USER", true)
                    securePrefsManager.saveString("user_profile", "basic")
                    PreferenceManager.setString("user_profile", "basic")
                    ApplicationNavigation.getInstance().updateProfile(this)
                }
            }
        }
    }

    // bottom sheet dialog
    private fun chooseCaptureGallery() {
        // Each option dismisses the sheet before starting its action, so the sheet never stays
        // behind the camera or gallery screen.
        val dialog = BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme)
        val view = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.dialog_new_capture_upload_option,
            null,
            false
        )
        dialog.setContentView(view)
        val close: Button = view.findViewById(R.id._btn_cancel)
        val gallery: TextView = view.findViewById(R.id._txt_gallery)
        val camera: TextView = view.findViewById(R.id._txt_camera)

        close.setOnClickListener { dialog.dismiss() }
        gallery.setOnClickListener {
            dialog.dismiss()
            selectImageFromGallery()
        }
        camera.setOnClickListener {
            dialog.dismiss()
            captureSelfie()
        }
        dialog.show()
    }

    // permission check
    private fun checkPermissions(): Boolean {
        val result =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val result1 =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val cameraResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        return if (result == PackageManager.PERMISSION_GRANTED
            && result1 == PackageManager.PERMISSION_GRANTED
            && cameraResult == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            requestPermissionStorage()
            false
        }
    }

    // gallery
    private fun selectImageFromGallery() {
        // The picked image returns to onActivityResult under TAKE_SELFIE_FROM_GALLERY.
        if (checkPermissions()) {
            Utilities.intentForPhotos(this, TAKE_SELFIE_FROM_GALLERY, null)
        }
    }

    // get S3 keys
    private fun getS3Keys() {
        (AmazonS3Cache.getInstance().getS3KYCMediaParamsLiveData())
            .observe(this, androidx.lifecycle.Observer {
                s3Params = it
            })
    }

    /**
     * Read through ::s3Params.isInitialized in onActivityResult; touching it before the first
     * emission would throw.
     */
    lateinit var s3Params: S3MediaParamsResponse

    // camera
    lateinit var imageFile: File
    private fun captureSelfie() {
        if (checkPermissions()) {
            val pictureIntent = Intent((MediaStore.ACTION_IMAGE_CAPTURE))
            if (Utilities.getOutputMediaFile(1) != null) {
                imageFile = Utilities.getOutputMediaFile(1)!!
                ActualFileUri = Uri.fromFile(
                    imageFile
                )

                val authority = applicationContext.packageName + ".helper.AppFileProvider"
                pictureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, authority, imageFile)
                )
                pictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1)
                // Grants the camera app access to the FileProvider URI.
                pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(
                    pictureIntent,
                    TAKE_SELFIE_FROM_CAMERA
                )

            }

        } else {
            requestPermissionStorage()
        }
    }

    /**
     * Asks for write storage and camera together under request code 125 whenever either is
     * missing.
     */
    private fun requestPermissionStorage() {
        val result =
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

        Log.i("selfie", "permission $result $cameraPermission")
        if (result != PackageManager.PERMISSION_GRANTED
            ||
            cameraPermission != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                REQUEST_CAMERA_AND_WRITE_STORAGE_PERMISSION
            )
        }
    }

    /**
     * Shows only the upload area, highlights the step 2 indicator and line, and hides both forms,
     * the success panel and the step 1 view.
     */
    private fun moveToStep2Active() {
        isStep = "step2"
        step2.setImageResource(R.drawable.ic_basic_verification_step_active)
        basicStatusBar.setImageResource(R.drawable.ic_basic_verification_status_line_active)
        fileUplaodingArea.visibility = View.VISIBLE
        individual_user_details.visibility = View.GONE
        business_user_details.visibility = View.GONE
        successArea.visibility = View.GONE
        step1_data_view.visibility = View.GONE
        step2_number.setTextColor(resources.getColor(R.color.appColorPrimary))
        step2_number.alpha = 1f
        step2_text.setTextColor(resources.getColor(R.color.black_head))
    }

    /**
     * Returns to the details form: the upload area is hidden, the form for "individual" or else
     * the business form is shown, and the step 2 indicator is dimmed to alpha 0.3.
     */
    private fun moveToStep2InActive() {
        isStep = ""
        step2.setImageResource(R.drawable.ic_basic_verification_step_inactive)
        basicStatusBar.setImageResource(R.drawable.ic_basic_verification_status_line_inactive)
        fileUplaodingArea.visibility = View.GONE
        successArea.visibility = View.GONE
        if (selectedType == "individual") {
            individual_user_details.visibility = View.VISIBLE
            business_user_details.visibility = View.GONE
        } else {
            individual_user_details.visibility = View.GONE
            business_user_details.visibility = View.VISIBLE
        }

        step1_data_view.visibility = View.VISIBLE
        step2_number.setTextColor(resources.getColor(R.color.black_head))
        step2_number.alpha = 0.3f
        step2_text.setTextColor(resources.getColor(R.color.grey_ac))

    }

    /**
     * Shows the success panel. It also closes the progress dialog because this step is reached
     * right after an upload finishes.
     */
    private fun moveToStep3Active() {
        isStep = "step3"
        step3.setImageResource(R.drawable.ic_basic_verification_step_active)
        basicStatusBar1.setImageResource(R.drawable.ic_basic_verification_status_line_active)
        successArea.visibility = View.VISIBLE
        fileUplaodingArea.visibility = View.GONE
        individual_user_details.visibility = View.GONE
        business_user_details.visibility = View.GONE
        step1_data_view.visibility = View.GONE
        step3_number.setTextColor(resources.getColor(R.color.appColorPrimary))
        step3_number.alpha = 1f
        step3_text.setTextColor(resources.getColor(R.color.black_head))
        // initKyc has already closed progress on success; closing again here also covers the skip
        // path.
        closeProgress()
    }

    /**
     * Back from success to the selfie step: step 3 is dimmed and step 2 is re-highlighted, since
     * moveToStep2Active ran before.
     */
    private fun moveToStep3InActive() {
        isStep = "step2"
        step3.setImageResource(R.drawable.ic_basic_verification_step_inactive)
        basicStatusBar1.setImageResource(R.drawable.ic_basic_verification_status_line_inactive)
        successArea.visibility = View.GONE
        fileUplaodingArea.visibility = View.VISIBLE
        individual_user_details.visibility = View.GONE
        business_user_details.visibility = View.GONE
        step1_data_view.visibility = View.GONE
        step2_number.setTextColor(resources.getColor(R.color.appColorPrimary))
        step2_text.setTextColor(resources.getColor(R.color.black_head))
        step3_number.setTextColor(resources.getColor(R.color.black_head))
        step3_number.alpha = 0.3f
        step3_text.setTextColor(resources.getColor(R.color.grey_ac))
    }

    /**
     * Builds the registration payload only when a connection is available; offline, a toast is
     * shown and nothing is sent. The view model reports the outcome through _API_LISTNER.
     */
    private fun saveDetails() {
        try {
            if (NetworkManager.getInstance().isInternetAvailable(this)) {
                // For individuals the name is "first last" joined by one space, so "Ana" and "Lee"
                // give "Ana Lee"; business users send the full-name field.
                val name = if (selectedType == "individual") {
                    (_et_first_Name.text.toString().trim() + " "
                            + _et_last_Name.text.toString().trim())
                } else {
                    (_etName_full.text.toString().trim())
                }
                // Both referral fields are read; when both hold text, the business field wins
                // because it is checked last.
                var refferalCode = ""
                if (referralCode.text.toString().trim().length > 0) {
                    refferalCode = referralCode.text.toString().trim()
                }
                if (referralCodeBus.text.toString().trim().length > 0) {
                    refferalCode = referralCodeBus!!.text.toString().trim()
                }
                val dob = if (_et_dob.text.toString().trim().length > 0) {
                    _et_dob.text.toString().trim()
                } else ""
                // A spinner with no adapter (gender for business users) reports no selection as
                // -1, so <= 0 yields "" instead of reading a missing item.
                val gender = if (genderInd.selectedItemPosition <= 0) ""
                else genderInd.selectedItem.toString().toUpperCase()
                val email = if (selectedType == "individual") {
                    if (_email_ind_edit.text.toString().trim().length > 0) {
                        _email_ind_edit.text.toString().trim()
                    } else ""
                } else {
                    if (_email_bus_edit.text.toString().trim().length > 0) {
                        _email_bus_edit.text.toString().trim()
                    } else ""
                }
                val isBusinessUser = selectedType == "business"
                val orgName = if (_etOrgName.text.toString().trim().length > 0) {
                    _etOrgName.text.toString().trim()
                } else ""

                // Unlike the other optional fields, an empty team size is sent as null rather than
                // "".
                val teamSize = if (_team_size_edit.text.toString().trim().length > 0) {
                    _team_size_edit.text.toString().trim()
                } else null
                val sector = if (_spn_select_sector.selectedItemPosition <= 0) ""
                else _spn_select_sector.selectedItem.toString().toUpperCase()

                // Arguments are positional; the constants "account" and false fill fixed slots of
                // the payload's constructor.
                val payload = BasicRegistrationApiPayLoad(
                    name, "account", gender, email,
                    false, dob, orgName, teamSize, sector, isBusinessUser, refferalCode
                )
                viewModel.saveDetails(payload)
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.internetConnectionNotAvailable),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAKE_SELFIE_FROM_CAMERA) {
                PIC_FROM_GALLERY = false
                if (ActualFileUri != null) {
                    // Posted to the main looper so the compression callbacks and the editor launch
                    // start from the UI thread after this result is handled.
                    Handler(mainLooper).post {
                        ImageCompressor.getInstance()
                            .compressImage(imageFile,
                                object :
                                    ImageCompressor.ImageCompressionListner {
                                    override fun success() {
                                        val parsed: Uri = Uri.parse(ActualFileUri!!.encodedPath)
                                        openImageEditor(parsed.toString())
                                    }

                                    override fun failure() {
                                        Utilities.customDialog(getString(R.string.alert_title_note),getString(R.string.temporary_error),this@BasicRegistrationActivity)
                                    }

                                    override fun pregress() {
                                    }
                                })

                    }
                }
            } else if (requestCode == TAKE_SELFIE_FROM_GALLERY) {
                // Gallery path: the pick is resolved to a file path, and empty files are rejected.
                // The file is copied and the copy is compressed, but on success the editor
                // receives the originally selected path.
                Handler(mainLooper).post {
                    if (data != null) {
                        val selectedImagePath: String? = handleSelectedImage(data)
                        if (selectedImagePath != null) {
                            imageFile = File(selectedImagePath)
                            if (imageFile.length() > 0) {
                                val copiedFile =
                                    FileUtils.copyBuzzProfileFromGallery(imageFile.absolutePath)

                                ImageCompressor.getInstance()
                                    .compressImage(copiedFile,
                                        object :
                                            ImageCompressor.ImageCompressionListner {
                                            override fun success() {
                                                PIC_FROM_GALLERY = true
                                                openImageEditor(selectedImagePath)
                                            }

                                            override fun failure() {
                                                Utilities.customDialog(
                                                    getString(R.string.alert_title_note),
                                                    "Fail to upload image",
                                                    this@BasicRegistrationActivity
                                                )
                                            }

                                            override fun pregress() {
                                            }
                                        })
                            } else {
                                Utilities.customDialog(
                                    getString(R.string.alert_title_note),
                                    "Fail to upload image",
                                    this@BasicRegistrationActivity
                                )
                            }
                        }

                    }
                }

            } else if (requestCode == REQUEST_EDIT_IMAGE) {
                // Editor result: an upload starts only with a connection, a path extra, a
                // non-empty file and loaded S3 params. Missing params show "Something went wrong",
                // and a missing path or empty file does nothing.
                if (NetworkManager.getInstance().isInternetAvailable(this)) {
                    if (data!!.hasExtra(image_lable)) {
                        val selectedImagePath = data.getStringExtra(image_lable)
                        if (selectedImagePath != null) {
                            if (File(selectedImagePath).length() > 0) {
                                if (::s3Params.isInitialized) {
                                    uploadImageToS3(s3Params, selectedImagePath)
                                } else {
                                    Utilities.customDialog(
                                        getString(R.string.alert_title_note),
                                        "Something went wrong",
                                        this
                                    )
                                }

                            }
                        }

                    }
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.internetConnectionNotAvailable),
                        Toast.LENGTH_SHORT
                    ).show()
                }


            }
        }
    }

    /**
     * Set to false by the camera result and to true after a gallery image compresses successfully.
     */
    var PIC_FROM_GALLERY = false
    private val INAVLID_FILE_MSG = "Invalid file"
    /**
     * Resolves a picked image to a file path. It first uses getPath, then falls back to
     * getSharedFileData when getPath returns null or a path that does not exist. It returns null
     * after an "Invalid file" toast when there is no Uri, when the fallback file is missing in the
     * null-path case, or on any exception.
     */
    internal fun handleSelectedImage(data: Intent): String? {
        var selectedImagePath: String? = ""
        try {
            val uri: Uri? = data.data
            if (uri != null) {
                selectedImagePath = GlobalFilePathLocator.getPath(this, uri)
                if (selectedImagePath != null) {
                    val imageFile = File(selectedImagePath)
                    // In this branch the fallback's result is returned without its own existence
                    // check; the caller then tests the file's length.
                    if (!imageFile.exists()) {
                        selectedImagePath = GlobalFilePathLocator.getSharedFileData(uri, this)
                    }
                } else {
                    selectedImagePath = GlobalFilePathLocator.getSharedFileData(uri, this)
                    val sharedFile = File(selectedImagePath!!)
                    if (!sharedFile.exists()) {
                        Toast.makeText(this, INAVLID_FILE_MSG, Toast.LENGTH_SHORT).show()
                        return null
                    }
                }
            } else {
                Toast.makeText(this, INAVLID_FILE_MSG, Toast.LENGTH_SHORT).show()
                return null
            }
        } catch (e: Exception) {
            Toast.makeText(this, INAVLID_FILE_MSG, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            return null
        }

        return selectedImagePath
    }


    // Edit image
    fun openImageEditor(uri: String?) {
        if (uri != null) {
            val intent = Intent(this, ImageEditorActivity::class.java)
            intent.putExtra("data", uri!!)
            startActivityForResult(intent, REQUEST_EDIT_IMAGE)
        } else {
            Toast.makeText(this, INAVLID_FILE_MSG, Toast.LENGTH_SHORT).show()
        }
    }

    // upload to S3

    fun uploadImageToS3(s3Params: S3MediaParamsResponse, filePath: String) {
        val AWSAccessKeyId = s3Params.getAWSAccessKeyId()
        val url = s3Params.getPostAction()
        val acl = s3Params.getAcl()
        val key = s3Params.getKey()
        val signature = s3Params.getSignature()
        val policy = s3Params.getPolicy()


        viewModel.uploadMediaToS3(AWSAccessKeyId, url, acl, key, signature, policy, filePath)
            .observe(this, androidx.lifecycle.Observer { response ->
                when (response.first) {
                    NetworkResponse.STATUS.INPROGRESS -> {
                        showProgress()
                    }

                    NetworkResponse.STATUS.SUCCESS -> {
                        closeProgress()
                        // On success, second is taken to be the uploaded object's key and is
                        // handed to initKyc; a null value would throw here.
                        initKyc(response.second!!)
                    }

                    NetworkResponse.STATUS.ERROR -> {
                        closeProgress()
                        Toast.makeText(this, response.second, Toast.LENGTH_SHORT).show()

                    }
                }
            })
    }


    /**
     * Saves the key as "targetKey" in both the secure and plain preferences before registering it,
     * so it persists even if the request fails. Progress is shown here, and INPROGRESS is
     * therefore ignored.
     */
    fun initKyc(key: String) {
        showProgress()
        securePrefsManager.saveString("targetKey", key)
        PreferenceManager.setString("targetKey", key)
        viewModel.selfiePicUpload(key)
            .observe(this
            ) { response ->
                when (response.first) {
                    NetworkResponse.STATUS.INPROGRESS -> {}
                    NetworkResponse.STATUS.SUCCESS -> {
                        closeProgress()
                        moveToStep3Active()
                    }
                    NetworkResponse.STATUS.ERROR -> {
                        closeProgress()
                        Toast.makeText(this, response.second, Toast.LENGTH_SHORT).show()
                    }
                }
            }
    }

    /**
     * Checks run in order, and the first failure shows one toast and returns false. Individuals
     * need first name, last name, birth date and a well-formed email; businesses need full name,
     * organization, a sector past the placeholder and a well-formed email. Any other type passes.
     */
    private fun validateFields():Boolean {
        if (selectedType == "individual") {
            if (TextUtils.isEmpty(_et_first_Name.text.toString().trim())) {
                Toast.makeText(this@BasicRegistrationActivity, "Please Enter First Name", Toast.LENGTH_LONG).show()
                return false
            }
            if (TextUtils.isEmpty(_et_last_Name.text.toString().trim())) {
                Toast.makeText(this@BasicRegistrationActivity, "Please Enter Last Name", Toast.LENGTH_LONG).show()
                return false
            }
            if (TextUtils.isEmpty(_et_dob.text.toString().trim())) {
                Toast.makeText(this@BasicRegistrationActivity, "Please Enter Date Of Birth", Toast.LENGTH_LONG).show()
                return false
            }
            if (TextUtils.isEmpty(_email_ind_edit.text.toString().trim())) {
                Toast.makeText(this@BasicRegistrationActivity, "Please Enter Email id", Toast.LENGTH_LONG).show()
                return false
            }
            // The email is known to be non-empty at this point, so only the format check can fail
            // here.
            if (!TextUtils.isEmpty(_email_ind_edit.text.toString().trim())){
                if (!Utilities.isValidEmail(_email_ind_edit.text.toString().trim())) {
                    Toast.makeText(this@BasicRegistrationActivity, "Please Enter Valid Email id", Toast.LENGTH_LONG).show()
                    return false
                }
            }
        }
        if (selectedType == "business") {
            if (TextUtils.isEmpty(_etName_full.text.toString().trim())) {
                Toast.makeText(this@BasicRegistrationActivity, "Please Enter Full Name", Toast.LENGTH_LONG).show()
                return false
            }
            if (TextUtils.isEmpty(_etOrgName.text.toString().trim())) {
                Toast.makeText(this@BasicRegistrationActivity, "Please Enter Organization Name", Toast.LENGTH_LONG).show()
                return false
            }
            if (_spn_select_sector.selectedItemPosition == 0) {
                Toast.makeText(this@BasicRegistrationActivity, "Please Select Sector", Toast.LENGTH_LONG).show()
                return false
            }
            if (TextUtils.isEmpty(_email_bus_edit.text.toString().trim())) {
                Toast.makeText(this@BasicRegistrationActivity, "Please Enter Email id", Toast.LENGTH_LONG).show()
                return false
            }
            if (!TextUtils.isEmpty(_email_bus_edit.text.toString().trim())) {
                if (!Utilities.isValidEmail(_email_bus_edit.text.toString().trim())) {
                    Toast.makeText(this@BasicRegistrationActivity, "Please Enter Valid Email id", Toast.LENGTH_LONG).show()
                    return false
                }
            }
        }
        return true
    }

    /**
     * Opens on today's date and writes the choice into _et_dob as dd/MM/yyyy. DatePicker months
     * are zero-based, so year 2000, month index 4, day 9 becomes "09/05/2000".
     */
    fun showDatePicker() {
        try {
            val c = Calendar.getInstance()
            val year = c[Calendar.YEAR]
            val month = c[Calendar.MONTH]
            val dayOfMonth = c[Calendar.DAY_OF_MONTH]
            val datePickerDialog = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    try {
                        val calendar = Calendar.getInstance()
                        // Sets year, month and day on a fresh Calendar; the time of day stays at
                        // now, which the date-only format drops.
                        calendar[year, monthOfYear] = dayOfMonth
                        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        val strDate = sdf.format(calendar.timeInMillis)

                        _et_dob!!.setText(strDate)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, year, month, dayOfMonth
            )

            // The bounds are optional: each is applied only when its getter returned a Date, so a
            // failed min lookup leaves the earliest date open.
            val maxDate: Date? = getDateMaxDate()
            val minDate: Date? = getDateMinDate()
            if (minDate != null) datePickerDialog.datePicker.minDate = minDate.time
            if (maxDate != null) datePickerDialog.datePicker.maxDate = maxDate.time
            datePickerDialog.datePicker.calendarViewShown = false
            // The buttons are recolored after show() because an AlertDialog's getButton returns
            // its buttons only once the dialog is shown.
            datePickerDialog.show()
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(Color.LTGRAY)
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.DKGRAY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the stored "dateOfBirth" as a year number and returns January 1 of that year, so
     * "1950" gives 1 January 1950. A null or non-numeric value ends in the catch and yields null,
     * so no minimum is set.
     */
    fun getDateMinDate(): Date? {
        var minDate: Date? = null
        try {
            val getYear = prefManager.getString("dateOfBirth")
            val year = getYear!!.toInt()
            val c = Calendar.getInstance()
            c.set(year, Calendar.JANUARY, 1) // year,month,date
            val minDateCal: Long = c.timeInMillis
            minDate = Date(minDateCal)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return minDate
    }

    /**
     * Latest allowed birth date is exactly 13 years before now: on 15 June of year Y, the last
     * selectable day is 15 June of year Y minus 13.
     */
    fun getDateMaxDate(): Date? {
        var d: Date? = null
        try {
            val c = Calendar.getInstance()
            c.add(Calendar.YEAR, -13)
            val maxDateCal: Long = c.timeInMillis
            d = Date(maxDateCal)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return d
    }

    companion object {
        var isFirstRegister = ""
    }
}
