/*
 * Fetches the logged-in user's profile, referral data and privacy settings from the API and copies
 * their fields into local preference stores. getUserProfile is the entry point. It assigns the two
 * lateinit stores and starts the profile request on an RxJava io thread. It then starts the
 * referral request, and its finally block starts the Retrofit privacy request, so the three
 * requests run without waiting on each other. processData maps each profile field to one or more
 * keys in SecurePrefsManager and PreferenceManager, then reports the outcome through
 * profileUpdated. The other two fetchers read prefManager and securePrefsManager without assigning
 * them, so they depend on getUserProfile having run first on the shared instance.
 */
package go.socialchains.app.cache

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject

import go.socialchains.app.SocialChainApp
import go.socialchains.app.helper.NetwotkUtil
import go.socialchains.app.manager.PrefManager
import go.socialchains.app.manager.PreferenceManager
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.loggedInUserData.AppInfo
import go.socialchains.app.modal.loggedInUserData.LoggedInUserResponse
import go.socialchains.app.modal.privacySettings.PrivacySettingsResponse
import go.socialchains.app.services.ApiClient

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserProfileManager {

    companion object {
        /**
         * Delegates to HOLDER.INSTANCE, which the JVM creates once on first access to HOLDER.
         * Every caller of instance therefore shares the same stores, API client and profileUpdated
         * LiveData.
         */
        val instance: UserProfileManager by lazy {
            HOLDER.INSTANCE
        }
    }
    /**
     * Assigned on every getUserProfile call. getPrivacySettings and getUserReferalLinks read it
     * without assigning it, so calling them before getUserProfile has run makes the lateinit
     * access throw. In getUserReferalLinks that exception is caught and printed; in
     * getPrivacySettings it reaches the caller.
     */
    lateinit var prefManager: PrefManager
    /**
     * Taken from SocialChainApp on each getUserProfile call rather than created here; processData
     * writes through it on an io thread.
     */
    lateinit var securePrefsManager: SecurePrefsManager
    /**
     * One client per instance; its api serves all three requests.
     */
    val apiclient = ApiClient()

    object HOLDER {
        val INSTANCE = UserProfileManager()
    }

    /* Posts true once a fetched profile has been stored, false if storing it failed. */
    val _profileUpdated = MutableLiveData<Boolean>()
    /**
     * Read-only view for observers. It receives true or false once for each profile response that
     * reaches processData, and nothing when the request fails or is skipped.
     */
    val profileUpdated: LiveData<Boolean>
        get() = _profileUpdated


    /**
     * Refreshes cached user data. The profile request runs only when isUserLoggedIn is the text
     * "true" and the network is up. The referral request then starts without waiting for the
     * profile reply. The privacy request starts from finally, so it is sent even when an earlier
     * step throws and even when the user is not logged in.
     */
    fun getUserProfile() {
        try {
            prefManager = PrefManager(SocialChainApp.getContext())
            securePrefsManager = SocialChainApp.securePrefsManager
            // The stored flag is compared as text, so any value other than exactly "true" skips
            // the profile fetch.
            if (prefManager.getString("isUserLoggedIn") == "true") {
                if (NetwotkUtil.getInstnace().isNetworkConnected) {
                    var disposable: Disposable? = null
                    // subscribeOn makes subscribe return at once. observeOn keeps the callbacks,
                    // including processData, on an io thread rather than the main thread, which is
                    // why processData has to use postValue.
                    apiclient.api.getLoggedInUserDetailNew(
                        prefManager.getString("token"),
                        prefManager.getString("userId")
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(object : Observer<LoggedInUserResponse> {
                            override fun onSubscribe(d: Disposable) {
                                disposable = d
                            }

                            override fun onNext(userResponse: LoggedInUserResponse) {
                                println("response user profile==>${userResponse}")
                                processData(userResponse)

                            }

                            // Errors are only printed: no value is posted to profileUpdated, and
                            // previously stored profile keys stay as they were.
                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                            }

                            override fun onComplete() {
                                disposable?.dispose()
                            }
                        })
                }
            }
            // Runs whether or not the profile request was started; getUserReferalLinks repeats the
            // login and network checks itself before requesting.
            getUserReferalLinks()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            getPrivacySettings()
        }
    }


    /**
     * Requests privacy settings through Retrofit's enqueue, so it returns before the reply
     * arrives. It checks the network but not the login flag, and it uses the prefManager and
     * securePrefsManager set by getUserProfile.
     */
    fun getPrivacySettings() {
        if (NetwotkUtil.getInstnace().isNetworkConnected) {
            apiclient.api.getPrivacySettings(
                prefManager.getString("token"),
                prefManager.getString("userId")
            ).enqueue(object : Callback<PrivacySettingsResponse?> {
                override fun onResponse(
                    call: Call<PrivacySettingsResponse?>,
                    response: Response<PrivacySettingsResponse?>
                ) {
                    // Only 2xx replies are stored; other status codes and failed calls leave the
                    // previous settings in place.
                    if (response.isSuccessful) {
                        val privacySettings = response.body()!!
                        // The "" + concatenation turns the value into text; if feedsTypeDisplay is
                        // null, the stored text is "null".
                        securePrefsManager.saveString("feedPrivacySettings", "" + privacySettings.feedsTypeDisplay)
                        // The whole response body is also stored under "Privacy_Settings" in
                        // PreferenceManager, alongside the single field kept in the secure store.
                        PreferenceManager.storePrivacySettings(
                            response.body(),
                            "Privacy_Settings"
                        )
                    }
                }

                // Failures are ignored; nothing is stored or reported.
                override fun onFailure(call: Call<PrivacySettingsResponse?>, t: Throwable) {
                }
            })
        }
    }


    /**
     * Copies one profile response into the two stores in a fixed sequence, on the calling io
     * thread. If any step throws, the writes already made stay, the remaining ones are skipped,
     * and false is posted instead of true. For example, a coins value that is not a number makes
     * toFloat throw, so every key written after coins keeps its old value.
     */
    private fun processData(userResponse:LoggedInUserResponse) {
        try {
            securePrefsManager.setInt("attempts",userResponse.attempts)
            PreferenceManager.storePojo(userResponse, "MyData")
            securePrefsManager.saveString("userId_device_info", "" + userResponse.user)
            securePrefsManager.saveString("Notifications_count", "" + userResponse.notifications_count)
            securePrefsManager.saveBoolean("IS_BUISNESS_USER",userResponse.isIsBusiness)
            // Sets at most one flow marker per call, and only ever to "true"; nothing here resets
            // a marker, so one written by an earlier response stays. flow1_user needs an
            // ID-verified user with neither profile details nor interests.
            if (userResponse.kyc.idVerified && !userResponse.isProfileDetails && !userResponse.isInterestProfile){
                securePrefsManager.saveString("flow1_user","true");
            }else{
                // flow2_user needs profile details done with interests and ID not done; the phone
                // state is ignored.
                if (userResponse.isProfileDetails && !userResponse.isInterestProfile && !userResponse.kyc.idVerified){
                    securePrefsManager.saveString("flow2_user","true");
                }else if (!userResponse.kyc.phoneVerified && !userResponse.kyc.idVerified && !userResponse.isInterestProfile && !userResponse.isProfileDetails){
                    securePrefsManager.saveString("flow3_user","true");
                }else if (userResponse.kyc.phoneVerified && !userResponse.isInterestProfile && !userResponse.isProfileDetails && !userResponse.kyc.idVerified){
                    securePrefsManager.saveString("flow3_user","true");
                }else if (userResponse.kyc.phoneVerified && userResponse.isInterestProfile && !userResponse.isProfileDetails && !userResponse.kyc.idVerified){
                    securePrefsManager.saveString("flow3_user","true");
                }else if (!userResponse.kyc.phoneVerified && !userResponse.isProfileDetails && userResponse.isInterestProfile && userResponse.kyc.idVerified){
                    securePrefsManager.saveString("flowComplete","true");
                }
            }
            // Here and below, a field that is null or empty leaves its key untouched, so the value
            // from an earlier response is kept rather than cleared.
            if (userResponse.coins != null) {
                if (userResponse.coins.isNotEmpty()) {
                    // Uses three decimals with a dot in every locale. For example, "12.5" is stored
                    // as "12.500".
                    securePrefsManager.saveString("coins", String.format(java.util.Locale.US, "%.3f", userResponse.coins.toFloat()))
                }
            }

            if (userResponse.countryIso3 != null) {
                if (userResponse.countryIso3.isNotEmpty()) {

                    securePrefsManager.saveString("name_code", "" + userResponse.countryIso3)
                }
            }
            securePrefsManager.saveString("Notifications_count", "" + userResponse.notifications_count)
            if (userResponse.logo != null) {
                if (userResponse.logo.isNotEmpty()) {
                    // The trim drops leading and trailing characters whose codes are at or below
                    // the space character, such as spaces, tabs and newlines; the trimmed value
                    // goes under both profilePic and sourceKey.
                    securePrefsManager.saveString("profilePic", "" + userResponse.logo.trim { it <= ' ' })
                    securePrefsManager.saveString("sourceKey", "" + userResponse.logo.trim { it <= ' ' })
                }
            }

            if (userResponse.userStatus != null) {
                if (userResponse.userStatus.isNotEmpty()) {
                    securePrefsManager.saveString("userStatus", "" + userResponse.userStatus)
                }
            }
            securePrefsManager.saveString("Connections_count", "" + userResponse.connection)
            securePrefsManager.saveString("Contacts_count", "" + userResponse.contacts_count)
            // Each of these boolean flags is stored as the text "true" or "false" on every call.
            // Unlike the guarded strings, they always reflect the latest response.
            if (userResponse.kyc.phoneVerified) {
                securePrefsManager.saveString("phoneVerified", "true")
            } else {
                securePrefsManager.saveString("phoneVerified", "false")
            }

            if (userResponse.isEmailVerified) {
                securePrefsManager.saveString("emailVerified", "true")
            } else {
                securePrefsManager.saveString("emailVerified", "false")
            }

            if (userResponse.isAccountDetails) {
                securePrefsManager.saveString("isAccountDetailsUpdated", "true")
            } else {
                securePrefsManager.saveString("isAccountDetailsUpdated", "false")
            }

            if (userResponse.isSelfie) {
                securePrefsManager.saveString("isSelfieCompleted", "true")
            } else {
                securePrefsManager.saveString("isSelfieCompleted", "false")
            }


            if (userResponse.kyc.idVerified) {
                securePrefsManager.saveString("photoIdVerified", "true")
            } else {
                securePrefsManager.saveString("photoIdVerified", "false")
            }
            // These KYC values keep their native types through saveBoolean and setInt. KYC_DONE
            // repeats idVerified as a boolean, which photoIdVerified above holds as text.
            securePrefsManager.saveBoolean("photoIdLaminated", userResponse.kyc.idLaminated)
            securePrefsManager.setInt("photoIdAttemptsCount", userResponse.kyc.scanAttempts)
            securePrefsManager.saveBoolean("KYC_DONE", userResponse.kyc.idVerified)
            securePrefsManager.saveBoolean("MANUAL_VERIFICATION", userResponse.kyc.manualVerify)

            if (userResponse.isKycMessage) {
                securePrefsManager.saveString("isKYCMessage", "true")
            } else {
                securePrefsManager.saveString("isKYCMessage", "false")
            }

            if (userResponse.isProfileDetails) {
                securePrefsManager.saveString("isProfileUpdated", "true")
            } else {
                securePrefsManager.saveString("isProfileUpdated", "false")
            }
            if (userResponse.isInterestProfile) {
                securePrefsManager.saveString("isInterestUpdated", "true")
            } else {
                securePrefsManager.saveString("isInterestUpdated", "false")
            }
            // A missing cardMessage stores an empty string, so a message from an earlier response
            // is cleared rather than kept.
            if (userResponse.cardMessage!=null){
                securePrefsManager.saveString("cardMessages",userResponse.cardMessage.androidMessage)
            }else{
                securePrefsManager.saveString("cardMessages","")
            }
            if (userResponse.email != null) {
                if (userResponse.email.isNotEmpty()) {
                    securePrefsManager.saveString("emailId", "" + userResponse.email)
                }
            }
            if (userResponse.profession != null) {
                if (userResponse.profession.isNotEmpty()) {
                    securePrefsManager.saveString("profession", "" + userResponse.profession)
                }
            }
            if (userResponse.phone != null) {
                if (userResponse.phone.isNotEmpty()) {
                    securePrefsManager.saveString("phoneNo", "" + userResponse.phone)
                    PreferenceManager.setString("phoneNo", userResponse.phone)
                    // The user name is plain concatenation of the stored countryCode and the
                    // phone: with countryCode "44" and phone "7000" it becomes "447000".
                    // countryCode is read, not written, in this method.
                    SocialChainApp.setUserName(securePrefsManager.getString("countryCode")+userResponse.phone)
                }
            }
            if (userResponse.lastLogin != null) {
                if (userResponse.lastLogin.isNotEmpty()) {
                    securePrefsManager.saveString("lastLogin", "" + userResponse.lastLogin)
                }
            }
            securePrefsManager.saveString("Connections_count", "" + userResponse.connection)
            securePrefsManager.saveString("Contacts_count", "" + userResponse.contacts_count)
            // These writes pass fields through without the null and empty checks used above, so
            // they replace the earlier value on every call; what gets kept for a null depends on
            // SecurePrefsManager.
            securePrefsManager.saveString("emailId", userResponse.email)
            securePrefsManager.saveString("addressline1", if (userResponse.address != null) userResponse.address else userResponse.address)
            securePrefsManager.saveString("addressline2", if (userResponse.address1 != null) userResponse.address1 else userResponse.address1)
            securePrefsManager.saveString("country", if (userResponse.countryIso3 != null) userResponse.countryIso3 else userResponse.countryIso3)
            securePrefsManager.saveString("state", userResponse.state)
            securePrefsManager.saveString("city", userResponse.city)
            securePrefsManager.saveString("first_name", userResponse.firstName)
            securePrefsManager.saveString("last_name", userResponse.lastName)
            securePrefsManager.saveString("governemtidnumber", userResponse.photo_id)
            securePrefsManager.saveString("username", userResponse.name)

            // The name goes to both stores, as do phoneNo, about_me, user_profile and the referral
            // keys, so readers of either store see the same value.
            PreferenceManager.setString("username", userResponse.name)

            securePrefsManager.saveString("ethereum_wallet", userResponse.ethereumWallet)
            if (userResponse.postcode != null) {
                if (userResponse.postcode.isNotEmpty()) {
                    securePrefsManager.saveString("zipcode", "" + userResponse.postcode)
                }
            }
            // Lists are saved only when non-empty, here and for sports and interests below; an
            // empty or null list keeps the previously stored list.
            if (userResponse.capitalEducation != null && !userResponse.capitalEducation.isEmpty()) {
                PreferenceManager.setList("education",userResponse.capitalEducation)
            }
            securePrefsManager.saveString("profession", userResponse.profession)
            if (userResponse.skillset != null) {
                if (userResponse.skillset.isNotEmpty()) {
                    securePrefsManager.saveString("skills", "" + userResponse.skillset)
                }
            }
            if (userResponse.experience != null) {
                if (userResponse.experience.isNotEmpty()) {
                    securePrefsManager.saveString("experience", "" + userResponse.experience)
                }
            }
            if (userResponse.income != null) {
                if (userResponse.income.isNotEmpty()) {
                    securePrefsManager.saveString("incomeRange", userResponse.income)
                }
            }

            if (userResponse.relationshipStatus != null) {
                if (userResponse.relationshipStatus.isNotEmpty()) {
                    securePrefsManager.saveString("relationshipStatus", "" + userResponse.relationshipStatus)
                }
            }
            if (userResponse.capitalSports != null && !userResponse.capitalSports.isEmpty()) {
                PreferenceManager.setList("sports",userResponse.capitalSports)
            }


            if (userResponse.capitalInterests != null && !userResponse.capitalInterests.isEmpty()) {
                PreferenceManager.setList("interests",userResponse.capitalInterests)
            }

            if (userResponse.politicalInterests != null) {
                if (userResponse.politicalInterests.isNotEmpty()) {
                    securePrefsManager.saveString("PoliticalInterests", "" + userResponse.politicalInterests)
                }
            }
            if (userResponse.iamLookingFor != null) {
                if (userResponse.iamLookingFor.isNotEmpty()) {
                    securePrefsManager.saveString("iam_looking_for", "" + userResponse.iamLookingFor)
                }
            }
            if (userResponse.aboutMe != null) {
                if (userResponse.aboutMe.isNotEmpty()) {
                    securePrefsManager.saveString("about_me", "" + userResponse.aboutMe)
                    PreferenceManager.setString("about_me", userResponse.aboutMe)
                }
            }
            // Written on every call, so the monetize setting always follows the latest response.
            if (userResponse.isMonetize) {
                securePrefsManager.setIsMonetizeContactON(true)
            } else {
                securePrefsManager.setIsMonetizeContactON(false)
            }

            if (userResponse.dateOfBirth != null) {
                if (userResponse.dateOfBirth.isNotEmpty()) {
                    securePrefsManager.saveString("dateOfBirth", "" + userResponse.dateOfBirth)
                }
            }
            if (userResponse.photo_id != null) {
                if (userResponse.photo_id.isNotEmpty()) {
                    securePrefsManager.saveString("photo_id", "" + userResponse.photo_id)
                    securePrefsManager.saveString("governemtidnumber", "" + userResponse.photo_id)
                }
            }
            // isBarcodeRead and isBarcodeRead_TEMP always hold opposite values: a scanned user
            // gets "true" and "false", an unscanned one "false" and "true".
            if (userResponse.isScanned) {
                securePrefsManager.saveString("isBarcodeRead", "true")
                securePrefsManager.saveString("isBarcodeRead_TEMP", "false")
            } else {
                securePrefsManager.saveString("isBarcodeRead", "false")
                securePrefsManager.saveString("isBarcodeRead_TEMP", "true")
            }
            if (userResponse.userProfileType != null) {
                if (userResponse.userProfileType.isNotEmpty()) {
                    securePrefsManager.saveString("userProfileType", userResponse.userProfileType)
                }
            }
            // Only entries whose osName equals "Android" exactly, case included, are used. Entries
            // with no osName are skipped, and if several entries match, the last one's values win.
            if (userResponse.appsInfo != null) {
                val appInfos: List<AppInfo> = userResponse.appsInfo
                for (appInfo in appInfos) {
                    if (appInfo.osName != null) {
                        if (appInfo.osName == "Android") {
                            securePrefsManager.saveString("Currentversion", appInfo.currentVersion)
                            securePrefsManager.saveString("lastCompulsoryVersion",appInfo.lastCompulsaryVersion)
                            securePrefsManager.saveString("downloadPath",appInfo.downloadPath)
                        }
                    }
                }
            }
            if (userResponse.name != null) {
                if (userResponse.name.isNotEmpty()) {
                    securePrefsManager.saveString("name", userResponse.name)
                }
            }
            // userProfileType ends up under three keys: userProfileType and user_profile in the
            // secure store, and user_profile in PreferenceManager.
            if (userResponse.userProfileType != null) {
                if (userResponse.userProfileType.isNotEmpty()) {
                    securePrefsManager.saveString("user_profile", userResponse.userProfileType)
                    PreferenceManager.setString("user_profile",userResponse.userProfileType)
                }
            }
            securePrefsManager.saveString("meProfileId", "" + userResponse.id)
            securePrefsManager.saveBoolean("isCovidReg",userResponse.isVaccinated)
            // postValue is needed because this runs on an io thread, and LiveData's setValue is
            // main-thread only. Posts made before the main thread dispatches them are merged, so
            // observers may see only the latest value.
            _profileUpdated.postValue(true)
        }catch (e:Exception){
            // false signals that processing stopped part way; keys written before the failure are
            // not rolled back.
            _profileUpdated.postValue(false)
            e.printStackTrace()
        }
    }

    /**
     * Fetches the referral link and inviter code. It is public and uses prefManager without
     * setting it, so it relies on getUserProfile having run; if it has not, the lateinit error is
     * caught below and only printed.
     */
    fun getUserReferalLinks() {
        try {
            if(prefManager.getString("isUserLoggedIn") == "true") {
                if (NetwotkUtil.getInstnace().isNetworkConnected) {
                    var disposable: Disposable? = null
                    apiclient.api.getUserReferalDetails(
                        prefManager.getString("token"),
                        prefManager.getString("userId")
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(object : Observer<JsonObject> {
                            override fun onSubscribe(d: Disposable) {
                                disposable = d
                            }

                            override fun onNext(getReferalResponse: JsonObject) {
                                // Each key is stored in both stores only when it is present and
                                // not JSON null; a missing or null key keeps the earlier stored
                                // value. asString expects a primitive, and an object value makes
                                // it throw.
                                if (getReferalResponse.has("referral_link") && !getReferalResponse["referral_link"].isJsonNull) securePrefsManager.saveString("REFERAL_LINK", getReferalResponse["referral_link"].asString)
                                if (getReferalResponse.has("referral_link") && !getReferalResponse["referral_link"].isJsonNull) PreferenceManager.setString("REFERAL_LINK", getReferalResponse["referral_link"].asString)
                                if (getReferalResponse.has("invited_by") && !getReferalResponse["invited_by"].isJsonNull) securePrefsManager.saveString("REFERAL_CODE", getReferalResponse["invited_by"].asString)
                                if (getReferalResponse.has("invited_by") && !getReferalResponse["invited_by"].isJsonNull) PreferenceManager.setString("REFERAL_CODE", getReferalResponse["invited_by"].asString)
                            }

                            // Errors are dropped without logging, and the stored referral keys
                            // stay as they were.
                            override fun onError(e: Throwable) {
                            }

                            override fun onComplete() {
                                disposable?.dispose()
                            }
                        })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
