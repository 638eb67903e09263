/*
 * Collects user feedback (email, topic, free text and at most one image from the gallery picker)
 * and submits it through FeedbackPresenter, which reports back through the FeedBackView callbacks.
 * onAttach stores the host activity and onCreate loads SecurePrefsManager; onCreateView relies on
 * both to build the presenter and prefill the name and email fields. It also starts observing
 * AmazonS3Cache for the S3 upload parameters. With no attachment, Submit posts the feedback
 * directly. With an attachment, Submit first uploads it, and onFileUploadSuccess validates the
 * form again and posts it with the returned URL. The progress dialog and hidden Submit button stay
 * until OnSuccess, onFailure or a non-posting upload result restores them.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feedback

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.textfield.TextInputEditText

import go.socialchains.app.R
import go.socialchains.app.cache.AmazonS3Cache
import go.socialchains.app.helper.GlobalFilePathLocator
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response
import go.socialchains.app.presenter.FeedbackPresenter
import go.socialchains.app.views.dialogue.NetworkFailureDialogue
import go.socialchains.app.views.dialogue.bottomSheet.DialogUtils
import go.socialchains.app.views.homeScreen.newUI.HomeActivity
import go.socialchains.app.views.homeScreen.newUI.HomeActivityIntractionListner

import java.io.File

import retrofit2.Response

/**
 * Clicks on both the Submit button and the gallery icon go to the single onClick below, which
 * tells them apart by view id.
 */
class FeedBack : Fragment(), View.OnClickListener, FeedBackView {
    // Handles user interactions related to sharing feedback
    private var name: TextInputEditText? = null
    var email: EditText? = null
    private var feedback_input: EditText? = null
    private var submit: Button? = null
    private var consent_btn: CheckBox? = null
    private var title: TextView? = null
    private var feedbackPresenter: FeedbackPresenter? = null
    private var feedbackAttachments: RecyclerView? = null
    private var addGallery: ImageView? = null
    private var attachmentHolder: RelativeLayout? = null
    /**
     * Kept in step with the cache's LiveData by observerS3Details. If no value has arrived before
     * Submit is tapped, it is passed to uploadMediaToS3 as null.
     */
    var s3FeedMediaParamsResponse: S3MediaParamsResponse? = null
    private var appCompatActivity: AppCompatActivity? = null
    /**
     * Set in onCreate, which runs before onCreateView calls initViews, so reading it in initViews
     * is valid.
     */
    private lateinit var  securePrefsManager: SecurePrefsManager
    private var feedbackAttachmentAdapter: FeedbackAttachmentAdapter? = null
    override fun onAttach(context: Context) {
        //Links the fragment to AppCompatActivity.
        super.onAttach(context)
        // Throws ClassCastException if the host is not an AppCompatActivity. The stored activity
        // is the context for the presenter, toasts and dialogs.
        appCompatActivity = context as AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
         // // Calls the superclass's onCreate() method to perform default initialization
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        securePrefsManager= SecurePrefsManager.getInstance(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflates the fragment layout and initializes UI elements
        val root = inflater.inflate(
            R.layout.fragment_feedback, container, false
        )
        initViews(root)
       // The observer is bound to viewLifecycleOwner, so updates stop once this fragment's view is
       // destroyed.
       observerS3Details()
        return root
    }

    override fun onResume() {
        //Notifies the host activity of the screen change and changes the title color.
        super.onResume()
        // The screen-change notification only happens when the host is HomeActivity; other hosts
        // skip it.
        if (activity is HomeActivity) {
            (activity as HomeActivityIntractionListner?)!!.onScreenChanged(HomeActivityIntractionListner.FRAGMENT_HELPDESK)
        }
        title?.setTextColor(resources.getColor(R.color.colorPrimaryDark))
    }

    private fun initViews(root: View) {
       //Initialize UI elements for the screen
        try {
            // Needs appCompatActivity from onAttach. This fragment is passed as the FeedBackView
            // that receives the presenter's results.
            feedbackPresenter = FeedbackPresenter(appCompatActivity,this@FeedBack)
            name = root.findViewById(R.id.userName)
            feedbackAttachments = root.findViewById(R.id.feedbackAttachments)
            addGallery = root.findViewById(R.id.addGallery)
            attachmentHolder = root.findViewById(R.id.attachmentHolder)
            addGallery?.setOnClickListener(this)
            // A span count of 1 with horizontal orientation lays the attachments out as a single
            // row that scrolls sideways.
            feedbackAttachments?.layoutManager = StaggeredGridLayoutManager(1,RecyclerView.HORIZONTAL)
            email =  root.findViewById(R.id.email)
            feedback_input = root.findViewById(R.id.feedback)
            submit = root.findViewById(R.id.btnSubmit)
            submit?.setOnClickListener(this@FeedBack)
            consent_btn = root.findViewById(R.id.consent_btn)
            // The name field is read-only and always shows the stored "username", so the user
            // cannot edit it.
            name?.setEnabled(false)
            name?.setText(securePrefsManager.getString("username"))
           val userEmail= securePrefsManager.getString("emailId")!!
            // The email is prefilled only when a non-empty value is stored; otherwise the user
            // must type one.
            if (userEmail.isNotEmpty()){
                email?.setText(securePrefsManager.getString("emailId"))
            }
            // Runs after feedbackAttachments is looked up, because the adapter is attached to that
            // RecyclerView.
            initAttachmentViews()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun initAttachmentViews() {
        try{
            feedbackAttachmentAdapter = FeedbackAttachmentAdapter()
            feedbackAttachments!!.adapter = feedbackAttachmentAdapter
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //Sets up the Spinner dropdown
        super.onViewCreated(view, savedInstanceState)
        // onClick and onFileUploadSuccess reject position 0, so the first entry of this array acts
        // as a placeholder rather than a real topic.
        val topics = resources.getStringArray(R.array.feed_back_array)
// create an array adapter
        val arrayAdapter: ArrayAdapter<*>? = ArrayAdapter(requireContext(),
            android.R.layout.simple_spinner_dropdown_item, topics)
// set adapter to spinner
        val topicsSpinner = requireView().findViewById<AppCompatSpinner>(R.id.topicSpinner)
        topicsSpinner.adapter = arrayAdapter
    }

    override fun onClick(view: View) {
        // Handle button click value
        try {
            if (view.id == R.id.btnSubmit) {
                val nameText = name!!.text.toString()
                val userEmail = email!!.text.toString()
                // A blank name is sent as null, otherwise the name is sent as typed
                val userName = if (nameText.trim { it <= ' ' }.isEmpty()) null else nameText
                // The phone number is the two stored strings joined directly, e.g. "+1" and
                // "5550100" give "+15550100".
                val phoneNo = securePrefsManager.getString("countryCode") + securePrefsManager.getString("phoneNo")
                val feedbackText = feedback_input!!.text.toString().trim { it <= ' ' }
                // The checks run in order: empty email, invalid email, placeholder topic, empty
                // feedback. The first one that fails shows a toast and nothing is sent.
                if (userEmail.isEmpty()) {
                    Toast.makeText(appCompatActivity, "Enter email id", Toast.LENGTH_SHORT)
                        .show()
                } else if (!Utilities.isValidEmail(userEmail)) {
                    Toast.makeText(
                        appCompatActivity,
                        "Invalid Email ID", Toast.LENGTH_SHORT
                    ).show()
                } else if (requireView().findViewById<AppCompatSpinner>(R.id.topicSpinner).selectedItemPosition == 0) {
                    Toast.makeText(
                        appCompatActivity, getString(R.string.msgTopicSelection),
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (feedbackText.isEmpty()) {
                    Toast.makeText(
                        appCompatActivity,
                        getString(R.string.msgEnterFeedback), Toast.LENGTH_SHORT
                    ).show()
                } else {
                    showProgress()
                    // Hiding Submit stops a second tap while a request is in flight. The success,
                    // failure and upload callbacks make it visible again.
                    submit!!.visibility = View.INVISIBLE
                    // Only item 0 is uploaded, and the gallery branch below only opens the picker
                    // when the list is empty. Posting then continues in onFileUploadSuccess once
                    // the upload URL is known.
                    if (feedbackAttachmentAdapter!!.itemCount > 0) {
                        feedbackPresenter!!.uploadMediaToS3(
                            s3FeedMediaParamsResponse,
                            feedbackAttachmentAdapter!!.getItem(0)
                        )
                    } else {
                        // Without an attachment the feedback is posted at once with a null media
                        // URL.
                        feedbackPresenter!!.postFeedBack(userName, phoneNo, userEmail,
                            requireView().findViewById<AppCompatSpinner>(R.id.topicSpinner).selectedItem.toString(),
                            feedbackText, null)
                    }
                }
            } else if (view.id == R.id.addGallery) {
                // A second image is refused with a toast. When permissions are missing, the picker
                // is opened later from onRequestPermissionsResult instead.
                if (feedbackAttachmentAdapter!!.itemCount == 0) {
                    if (checkStoragePermissions()) {
                        Utilities.intentForPhotos(
                            appCompatActivity,
                            REQUEST_GALLERY, this@FeedBack
                        )
                    } else {
                        requestStoragePermission()
                    }
                } else {
                    Toast.makeText(activity,"You can upload max 1 file.",Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The gallery icon stays visible in both cases; only the attachment row is hidden when the
     * adapter is empty.
     */
    private fun handleAttachmentControlls() {
      //Manages UI visibility of the attachment section
        try{
            if (feedbackAttachmentAdapter!!.itemCount > 0){
                attachmentHolder!!.visibility=View.VISIBLE
                addGallery!!.visibility=View.VISIBLE
            }else{
                attachmentHolder!!.visibility=View.GONE
                addGallery!!.visibility=View.VISIBLE
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Camera permission, and storage permission before Android 10, must be granted before the
     * gallery picker opens.
     */
    private fun checkStoragePermissions(): Boolean {
       //Checks if the required storage and camera permissions are granted
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * On API 29 and above storage permission is not needed, so only CAMERA is requested.
     */
    private fun requestStoragePermission() {
        //Requests storage and camera permissions from the user if not already granted.
        if (!checkStoragePermissions()) {
            // Below API 29 the array is [WRITE_EXTERNAL_STORAGE, CAMERA], so grantResults[0] in
            // onRequestPermissionsResult reflects storage. From API 29 it reflects CAMERA.
            requestPermissions(
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ) else arrayOf(Manifest.permission.CAMERA), REQUEST_STORAGE_PERMISSIONS
            )
        }
    }

    /**
     * Called here because the request was made with the fragment's own requestPermissions. If the
     * user denies, nothing further happens.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        //Handles the user's response to permission requests
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, which is the first entry of the
        // requested array.
        if (requestCode == REQUEST_STORAGE_PERMISSIONS) {
            //checks if permission is granted
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Launches the gallery to allow the user to select a photo.
                Utilities.intentForPhotos(
                    appCompatActivity,
                    REQUEST_GALLERY, this@FeedBack
                )
            }
        }
    }

    /**
     * Only the topic, feedback text and consent box are reset; the name and email fields keep
     * their values for the next submission.
     */
    override fun OnSuccess(msg: String) {
        //Displays a success message and resets the UI.
        try {
            closeProgress()
            submit!!.visibility = View.VISIBLE
            requireView().findViewById<AppCompatSpinner>(R.id.topicSpinner).setSelection(0)
            feedback_input!!.setText("")
            consent_btn!!.isChecked = false
            Utilities.customDialog(
                getString(R.string.msgPopupHeadingSuccess), msg,
                appCompatActivity
            )
        } catch (e: Exception) {
            Log.e("error", e.toString())
        }finally {
            // This runs in finally, so the attachment list is cleared and the row hidden even if
            // resetting the form or showing the dialog throws.
            feedbackAttachmentAdapter!!.resetData()
            handleAttachmentControlls()
        }
    }

    override fun onFailure(msg: String) {
       //Handles failure responses from feedback submission.
        closeProgress()
        submit!!.visibility=View.VISIBLE
        // When the connectivity check passes, the server's message is shown. Otherwise the generic
        // network failure dialog is shown instead.
        if (Utilities.internetConnectionAvailable(2000)) {
            try {
                Utilities.customDialog(
                    getString(R.string.msgPopupHeadingFailure), msg,
                    appCompatActivity
                )
            } catch (e: Exception) {
                Log.e("error", e.toString())
            }
        } else {
            NetworkFailureDialogue.getInstance().show(appCompatActivity)
        }
    }

    /**
     * The fields are read again here because the user could change them during the upload. The
     * same checks as onClick are repeated before posting.
     */
    override fun onFileUploadSuccess(response: Response<uploadMediaToS3Response>) {
        //Called when file upload is successful
        var posted = false
        try {
            // A null body makes the !! throw. The catch logs it and the finally block restores the
            // progress dialog and Submit button.
            val media_url = response.body()!!.location
            // A null location means nothing is posted, and finally restores the UI.
            if (media_url != null) {
                val nameText = name!!.text.toString()
                // A blank name is sent as null, otherwise the name is sent as typed
                val username = if (nameText.trim { it <= ' ' }.isEmpty()) null else nameText
                val userEmail = email!!.text.toString()
                val phoneNo = securePrefsManager.getString("countryCode") + securePrefsManager.getString("phoneNo")
                val feedbackText = feedback_input!!.text.toString().trim { it <= ' ' }
                if (userEmail.isEmpty()) {
                    Toast.makeText(appCompatActivity, "Enter email id", Toast.LENGTH_SHORT).show()
                } else if (!Utilities.isValidEmail(userEmail)) {
                    Toast.makeText(appCompatActivity, "Invalid email id", Toast.LENGTH_SHORT)
                        .show()
                } else if (requireView().findViewById<AppCompatSpinner>(R.id.topicSpinner).selectedItemPosition == 0) {
                    Toast.makeText(appCompatActivity,
                        getString(R.string.msgTopicSelection), Toast.LENGTH_SHORT)
                        .show()
                } else if (feedbackText.isEmpty()) {
                    Toast.makeText(
                        appCompatActivity,
                        getString(R.string.msgEnterFeedback), Toast.LENGTH_SHORT
                    ).show()
                } else {
                    feedbackPresenter!!.postFeedBack(username, phoneNo, userEmail,
                        requireView().findViewById<AppCompatSpinner>(R.id.topicSpinner).selectedItem.toString(),
                        feedbackText, media_url)
                    // Marks that a post is in flight, so finally leaves the progress dialog up for
                    // OnSuccess or onFailure to close.
                    posted = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Covers every exit that did not post: a validation toast, a null URL or an exception.
            if (!posted) {
                closeProgress()
                submit?.visibility = View.VISIBLE
            }
        }
    }

    override fun onFileUploadError(errorFileUploadError: String) {
        // Upload errors share onFailure's dialogs and Submit restore.
        onFailure(errorFileUploadError)
    }

    /**
     * Stores the latest S3 parameters the cache publishes. It must be called once the view exists,
     * because it observes with viewLifecycleOwner.
     */
    fun observerS3Details() {
        val amazonS3Cache: AmazonS3Cache =
            AmazonS3Cache.getInstance()
        amazonS3Cache.getS3FeedbackParamsLiveData()
            .observe(viewLifecycleOwner,
                object : Observer<S3MediaParamsResponse?> {
                    override fun onChanged(s3MediaParamsResponse: S3MediaParamsResponse?) {
                        s3FeedMediaParamsResponse = s3MediaParamsResponse
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      // Handles the result from the gallery or camera
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored. REQUEST_GALLERY shares the value
        // 111 with the permission code, but the two arrive through different callbacks.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GALLERY) {
                handleSelectedImage(data)
            }
        }
    }

    /**
     * There are three cases. If the path resolves to an existing file, that path is attached. If
     * it resolves but the file is absent, the shared data is copied and the copy is attached
     * without checking it. If no path resolves, the copy is attached only if it exists.
     */
    private fun handleSelectedImage(data: Intent?) {
        try {
            // A null Intent makes the !! throw, which the catch reports as "Invalid file".
            val resultUri = data!!.data
            if (resultUri != null) {
                var path: String? = null
                    path = GlobalFilePathLocator.getPath(context, resultUri)
                if (path != null) {

                    //Check whether the file exists on local storage

                    val file = File(path)
                    val exists = file.exists()
                    if (!exists) {

                        //We need to stream the file to local storage.

                        val filePath = GlobalFilePathLocator.getSharedFileData(resultUri, context)
                        feedbackAttachmentAdapter!!.addImage(filePath)
                        // Returning inside try still runs finally, so the attachment row is
                        // refreshed.
                        return
                    }
                    feedbackAttachmentAdapter!!.addImage(path)
                } else {


                    //This was a stream, copy the stream data from the uri
                    //to the local storage and attach that file.
                    val localPath = GlobalFilePathLocator.getSharedFileData(resultUri,
                        appCompatActivity
                    )
                    val file = File(localPath)
                    if (file.exists()) {
                        feedbackAttachmentAdapter!!.addImage(localPath)
                    } else {
                        Toast.makeText(context, "Invalid stream", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(appCompatActivity, "Invalid file", Toast.LENGTH_SHORT).show()
            }
        } catch (ex: Exception) {
            Toast.makeText(appCompatActivity, "Invalid file", Toast.LENGTH_SHORT).show()
            ex.printStackTrace()
        }finally {
            // Refreshes attachment visibility after every outcome, including errors.
            handleAttachmentControlls()
        }

    }

    private fun closeProgress() {
        //hide progress dialog.
        try {
            // Errors from the dialog helper are logged rather than thrown, so callers can always
            // call this.
            DialogUtils.dismissProgress()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showProgress() {
       //show progress dialog.
        try {
            // Uses activity, which is null once the fragment is detached; any exception here is
            // logged and ignored.
            DialogUtils.showProgress(activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * This code goes only to requestPermissions and is checked in onRequestPermissionsResult.
         */
        const val REQUEST_STORAGE_PERMISSIONS = 111
        /**
         * This code goes only to the gallery intent and is checked in onActivityResult.
         */
        const val REQUEST_GALLERY = 111
    }
}
