/*
 * Collects a country code and phone number, checks that the terms box is ticked, and asks the
 * sign-in presenter to send a code; on success it stores the number and opens the phone
 * verification screen. onCreate sends a logged-in user who has a stored domain straight to home.
 * Otherwise it clears the feed cache, creates the presenter, takes the app signature hash and
 * watches service status. initViews reads the launching link to set userType and the shared
 * inviteToken. The country picker is first set from network or locale, then from the geocoded last
 * known location, or falls back to "US".
 */
package go.socialchains.app.views.signInScreen

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer

import com.gdacciaro.iOSDialog.iOSDialogBuilder
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.gson.JsonElement
import com.hbb20.CountryCodePicker

import go.socialchains.app.R
import go.socialchains.app.SocialChainApp
import go.socialchains.app.cache.FeedsCache
import go.socialchains.app.cache.ServiceAvailabilityRepository
import go.socialchains.app.chat.server.NetworkManager
import go.socialchains.app.helper.AppUpdaterHelper
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.presenter.signinWithMobilePresenter
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.dialogue.NetworkFailureDialogue
import go.socialchains.app.views.dialogue.ServiceDownDialogue
import go.socialchains.app.views.dialogue.ViewDialog
import go.socialchains.app.views.signInScreen.smsreader.AppSignatureHashHelper
import go.socialchains.app.views.signInScreen.smsreader.SMSReceiver
import go.socialchains.app.views.verifyPhoneScreen.verifyPhoneScreen

import retrofit2.Response

/**
 * Serves as the presenter's view through onSuccess, onFailure and onNewAppUpdate, and also
 * receives OTP SMS callbacks and location updates.
 */
class SignInWithPhoneNumber : AppCompatActivity(), View.OnClickListener, mobileSignView,
    SMSReceiver.OTPReceiveListener, LocationListener {
    private var ccp: CountryCodePicker? = null
    private var mobileInput: EditText? = null
    private var rlSendOtp: RelativeLayout? = null
    private var parentView: ScrollView? = null
    var signinWithMobilePresenter: signinWithMobilePresenter? = null
    val TAG = "signInWithPhoneNumber"
    /**
     * Set by initViews to "referraluser", "inviteuser" or "individualuser" and passed to signIn;
     * it stays null for a matching deep link that carries no token.
     */
    private var userType: kotlin.String? = null
    private var legalAge: CheckBox? = null
    /**
     * lateinit, so setPrivacyConnect must run before initViews reads it, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var termsAndConditionsContent: String
    var viewDialog: ViewDialog? = null
    /**
     * Non-null only between registration in startSMSListener and unregistration in onOTPReceived
     * or onDestroy.
     */
    private var smsReceiver: SMSReceiver? = null
    /**
     * Only set when the user is not logged in, so signIn gets null when the presenter is created
     * later from onClick.
     */
    private var hashCode: String? = null
    private var location: Location? = null
    var addresses: List<Address>? = null
    var geocoder: Geocoder? = null
    private lateinit var securePrefsManager: SecurePrefsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utilities.updateStatusBarColor(this)
        setContentView(R.layout.signup_new)
        // Must be assigned before setPrivacyConnect, which reads the link URLs from it.
        securePrefsManager = SecurePrefsManager.getInstance(this)
        setPrivacyConnect()
        initViews()
        // A logged-in user with no stored domain stays on this screen; no presenter is made here,
        // so onClick creates one on demand and onResume skips deviceInfo until then.
        if(securePrefsManager.getString("isUserLoggedIn") == "true"){

            if(TextUtils.isEmpty(securePrefsManager.getString("domain"))){
                if(securePrefsManager.getString("isFirstTime") == ""){
                    securePrefsManager.saveString("isFirstTime", "false")
                }

            } else{
                ApplicationNavigation.getInstance().startHomeScreen(this)
                finish()
            }
        }else{
            // Not logged in: stale feeds are dropped before a new sign-in starts.
            FeedsCache.getInstance().clearCache()
            signinWithMobilePresenter = signinWithMobilePresenter(this, this)
            val appSignatureHashHelper = AppSignatureHashHelper(this)
            // Only the first signature hash is used; the SMS Retriever API matches the incoming
            // message to the app by this hash, so it is sent with the sign-in request.
            hashCode = appSignatureHashHelper.appSignatures[0]
            Log.i(TAG, "HashKey: $hashCode")
            initViews()
            subscribeToObservers()
        }
        // Runs after initViews so the location-based country replaces the network or locale guess;
        // any failure is only printed.
        try{
            setLocation()
            setLocationBasedCcp()
        }catch (t:Exception){
            t.printStackTrace()
        }


    }

    /**
     * Builds HTML with three links whose targets are the stored terms_conditions_url, privacy_url
     * and eula values; initViews renders it with Html.fromHtml.
     */
    private fun setPrivacyConnect() {
        termsAndConditionsContent =
            "<font color='#000000'>Read our</font>\n" +
                    "     <a href='"+securePrefsManager.getString("terms_conditions_url")+"'><font color='#00547f'>" +
                    "Terms of Service</font></a>," +
                    "\n     <a href='"+securePrefsManager.getString("privacy_url")+"'><font color='#00547f'>" +
                    "Privacy Policy &</font></a>" +
                    "\n     <a href='"+securePrefsManager.getString("eula")+"'><font color='#00547f'>" +
                    "<br>End-User License Agreement</font></a>"

    }

    /**
     * Any exception from the dialog is printed and ignored, so a progress change cannot end the
     * activity.
     */
    private fun closeProgress() {
        try {
            viewDialog?.hideDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showProgress() {
        try {
            viewDialog?.showDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The activity is the lifecycle owner, so updates arrive only while it is started. Null values
     * are skipped, true does nothing, and only false shows the service-down dialog.
     */
    private fun subscribeToObservers() {
        ServiceAvailabilityRepository.getInstance().getServiceStatusLiveData()
            .observe(this@SignInWithPhoneNumber,
                Observer {
                    it?.let { isServiceAvailable ->
                        if (!isServiceAvailable) {
                            ServiceDownDialogue.getInstance().showServiceDownDialogue(this)
                        }
                    }
                })
    }

    /**
     * Registers a receiver for the SMS Retriever API and starts listening for the OTP message.
     */
    private fun startSMSListener() {
        try {
            // The listener is set and the receiver registered before the retriever starts, so an
            // SMS_RETRIEVED broadcast that arrives right away is still received.
            smsReceiver = SMSReceiver()
            smsReceiver!!.setOTPListener(this)

            val intentFilter = IntentFilter()
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
            this.registerReceiver(smsReceiver, intentFilter)

            val task = SmsRetriever.getClient(this).startSmsRetriever()

            // Both listeners are empty, so a retriever that fails to start gives no feedback.
            task.addOnSuccessListener {
                // API successfully started
            }

            task.addOnFailureListener {
                // Fail to start API
            }
        }catch (t:Exception){
            t.printStackTrace()
        }
    }

    companion object     {
        /**
         * Lives in the companion, so one value is shared by every instance and outlives the
         * activity. A launch without link data resets it to "".
         */
        var inviteToken:String=""
    }

    private fun initViews() {
        viewDialog = ViewDialog(this)
        parentView = findViewById(R.id.viewHolder)
        ccp = findViewById(R.id.ccp)
        // Network country first; the locale is tried only when that leaves the code empty.
        ccp?.detectNetworkCountry(true);

        if(TextUtils.isEmpty(ccp?.selectedCountryCode)){
            ccp?.detectLocaleCountry(true);
        }
        mobileInput = findViewById<EditText>(R.id.etPhoneNumber)
        rlSendOtp = findViewById<RelativeLayout>(R.id.rlSendOtp)
        rlSendOtp?.setOnClickListener(this)
        legalAge = findViewById<CheckBox>(R.id.chkBox)
        val tvPrivacyConnect = findViewById<TextView>(R.id.tvPrivacyConnect)
        tvPrivacyConnect.text = Html.fromHtml(termsAndConditionsContent)
        tvPrivacyConnect.movementMethod = LinkMovementMethod.getInstance()

        val intent = intent
        val data: Uri
        var vendorCode: String?
        if (intent?.data != null) {
            data = intent.data!!
            when (data.authority) {
                getString(R.string.deepLinkDomin) -> {
                    vendorCode = data.lastPathSegment
                    val intenturi = intent.data!!.getQueryParameter("i")
                    if (intenturi != null && intenturi.isNotEmpty()) {
                        userType = "referraluser"
                        inviteToken = intenturi
                    } else if (vendorCode != null && vendorCode.isNotEmpty()) {
                        userType = "referraluser"
                        inviteToken = vendorCode
                    }
                }
                else -> {
                    // Other links are split on "/": a string ending ".../T1/referraluser" gives
                    // token T1 with type referraluser, while ".../T1/join" gives token T1 with
                    // type inviteuser.
                    val hitUrl: Array<String> =
                        intent.data.toString().split("/").toTypedArray()
                    val flag = hitUrl[hitUrl.size - 1]
                    if (flag == "referraluser") {
                        vendorCode =
                            hitUrl[hitUrl.size - 2]
                        inviteToken = vendorCode
                        userType = "referraluser"
                    } else
                    {
                        vendorCode = hitUrl[hitUrl.size - 2]
                        inviteToken = vendorCode
                        userType = "inviteuser"
                    }

                }
            }
        } else {
            userType = "individualuser"
            inviteToken = ""
        }
        mobileInput?.setOnClickListener{
            scrollViewToBottom()
        }

        // The trim drops every char up to a space, so only a non-blank token is saved under
        // RECEIVED_REFERAL_CODE; a blank one leaves any earlier saved code in place.
        if (inviteToken.trim { it <= ' ' }.isNotEmpty()) {
            SecurePrefsManager.getInstance(SocialChainApp.getContext())
                .saveString("RECEIVED_REFERAL_CODE", inviteToken)
        }

    }

    /**
     * Checks run in order: terms box, number validity for the selected code, then connectivity.
     * Only then is the button hidden and progress shown; onSuccess, onFailure and onResume show
     * the button again.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.rlSendOtp) {
            if (!legalAge!!.isChecked) {
                val string = getString(R.string.msgAcceptTerms)
                scrollViewToBottom()
                Utilities.customDialogErrorInfo(
               this, "Info", string
           )
            } else {

                val getSelectedCountryCode = ccp!!.selectedCountryCode
                val getMob = mobileInput!!.text.toString()
                if (Utilities.isMobileNumberValid(
                        getSelectedCountryCode,
                        getMob
                    )
                ) {
                    if (NetworkManager.getInstance().isInternetAvailable(this)) {
                        rlSendOtp!!.visibility = View.INVISIBLE
                        showProgress()

                        // Needed for the logged-in, no-domain path, where onCreate never builds
                        // the presenter.
                        if (signinWithMobilePresenter == null)
                            signinWithMobilePresenter = signinWithMobilePresenter(this, this)
                        signinWithMobilePresenter!!.signIn(
                            getMob,
                            getSelectedCountryCode,
                            userType,
                            inviteToken,
                            hashCode
                        )
                    } else {
                        NetworkFailureDialogue.getInstance().show(this)
                    }
                } else {
                    Toast.makeText(this, "Invalid phone number", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    /**
     * The scroll runs 1000 ms later on the view's handler; when parentView is null nothing is
     * posted.
     */
    fun scrollViewToBottom() {
        try {
            parentView?.postDelayed({
                parentView!!.fullScroll(View.FOCUS_DOWN)
            }, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSuccess(response: Response<JsonElement>, flag: Int) {
        rlSendOtp!!.visibility = View.VISIBLE
        closeProgress()
        // The saved phoneNo, countryCode and name_code are stored for later screens, not re-read
        // here.
        SecurePrefsManager.getInstance(SocialChainApp.getContext()).saveString("phoneNo", mobileInput!!.text.toString());
        SecurePrefsManager.getInstance(SocialChainApp.getContext()).saveString("countryCode", ccp!!.selectedCountryCode);
        SecurePrefsManager.getInstance(SocialChainApp.getContext()).saveString("name_code", ccp!!.selectedCountryNameCode);

        // Country code without "+" joined to the typed digits: "1" and "5551234567" give
        // "15551234567".
        val userLoginData: String = (ccp!!.selectedCountryCode + mobileInput!!.text.toString())
        SocialChainApp.setUserName(userLoginData)

        val intent = Intent(this, verifyPhoneScreen::class.java)
        intent.putExtra("From", "login")
        startActivity(intent)
        // Finishing here keeps Back on the verification screen from returning to this one.
        finish()
    }

    override fun onFailure(msg: String) {
        closeProgress()
        // Waits up to 2000 ms to tell a server-side failure, whose message is shown, from lost
        // connectivity. The send button comes back in both cases.
        rlSendOtp!!.visibility = View.VISIBLE
        if (Utilities.internetConnectionAvailable(2000)) {
            customDialogWithoutAlert(msg, this)
        } else {
            NetworkFailureDialogue.getInstance().show(this)
        }
    }

    override fun onNewAppUpdate() {
        AppUpdaterHelper.getInstance().checkAppUpdate(this)
    }

    /**
     * Restores the button after returning from elsewhere, sends device info when a presenter
     * exists, and checks for an app update on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (rlSendOtp != null)
            rlSendOtp!!.visibility = View.VISIBLE
        scrollViewToBottom()
        signinWithMobilePresenter?.deviceInfo(this)
        onNewAppUpdate()
    }

    private fun customDialogWithoutAlert(msg: String, context: Context) {
        try {
            // The dialog cannot be cancelled, so only the OK button dismisses it; errors while
            // building it are printed.
            val font = ResourcesCompat.getFont(context, R.font.noir_pro_light)
            iOSDialogBuilder(context)
                .setTitle(getString(R.string.msgPopupHeadingInformation))
                .setFont(font)
                .setSubtitle(msg)
                .setCancelable(false)
                .setPositiveListener("OK") {
                    it.dismiss()
                }.build().show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onOTPReceived(otp: String) {
        // Unregisters after the first OTP and nulls the field, so onDestroy does not unregister
        // the same receiver a second time.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver)
            smsReceiver = null
        }
    }

    override fun onOTPTimeOut() {

    }

    override fun onOTPReceivedError(error: String) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Covers the case where no OTP arrived and the receiver is still registered.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver)
        }
    }

    private fun setLocation(){
        try {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Either fine or coarse permission is enough. With neither, it returns early and both
            // location and geocoder stay null, so setLocationBasedCcp falls back to "US".
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return
            }

            // May be null when the network provider has no fix yet.
            location  = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

            geocoder = Geocoder(this)
        }catch (t:Exception){
            t.printStackTrace()
        }
    }

    private fun setLocationBasedCcp(){
        try {
            // Asks for up to 10 addresses and uses the first. If location is null, the !! throws,
            // the catch prints it, and the picker keeps its earlier country.
            addresses = if(geocoder!=null) geocoder!!.getFromLocation(location!!.latitude, location!!.longitude, 10) else null
            if (addresses == null) {
                ccp?.setCountryForNameCode("US")
            } else {
                val address: Address = addresses!![0]
                ccp?.setCountryForNameCode(address.countryCode)
                Log.d(
                    TAG, "address.getCountryCode() " + address.countryCode + " "
                            + ccp?.getSelectedCountryEnglishName()
                )
            }
        }catch (t:Exception){
            t.printStackTrace()
        }
    }

    override fun onLocationChanged(location: Location) {
        try {
            // Same lookup as setLocationBasedCcp, but it uses the location given by the callback
            // rather than the stored last known one.
            addresses = if(geocoder!=null) geocoder!!.getFromLocation(location.latitude, location.longitude, 10) else null
            if (addresses == null) {
                ccp?.setCountryForNameCode("US")
            } else {
                val address: Address = addresses!![0]
                ccp?.setCountryForNameCode(address.countryCode)
                Log.d(
                    TAG, "address.getCountryCode() " + address.countryCode + " "
                            + ccp?.getSelectedCountryEnglishName()
                )
            }
        }catch (t:Exception){
            t.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity, so Back leaves the app rather than reopening an earlier screen.
        finishAffinity()
    }
}
