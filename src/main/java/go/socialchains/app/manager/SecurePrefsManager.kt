/*
 * Wraps one encrypted SharedPreferences file under a fixed name. It offers generic typed getters
 * and setters plus named flags for login, contact sync and permissions, photo-ID checks, database
 * version and connection times. A shared instance is built lazily from the first Context passed to
 * getInstance, and every accessor reads or writes through the store created in the Context
 * constructor. Missing keys fall back to defaults that vary by method: "" for strings, false for
 * most booleans, -1 for getInt and getLong, and 0 for the database version and connection times.
 */
package go.socialchains.app.manager

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

import java.io.File
import java.io.IOException

/**
 * The no-argument primary constructor leaves context and sharedPreferences unset, so accessors
 * work only on instances made with the Context constructor.
 */
class SecurePrefsManager constructor() {
    private val preferencesName = "aapoonPreference"
    private lateinit var context:Context
    private lateinit var sharedPreferences: SharedPreferences

   constructor(context: Context):this(){
       this.context=context
       // Fetches or creates the AES-256-GCM master key in the Android Keystore under the library's
       // default alias, so every instance decrypts the same file.
       val masterKeys = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
       // Key names are encrypted deterministically with AES-256-SIV, so the same key always maps
       // to the same entry; values use AES-256-GCM.
       sharedPreferences = EncryptedSharedPreferences.create(
               preferencesName,
               masterKeys,
               context,
               EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
               EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
       )

   }
    companion object{
        private const val ConnectionAuthenticationTime = "ConnectionAuthenticationTime"
        private const val disConnectionTime = "disConnectionTime"
        private var instanceSecurePrefsManager: SecurePrefsManager? = null

        /**
         * The Context given on the first call is kept in the static field; contexts passed on
         * later calls are ignored.
         */
        fun getInstance(context:Context):SecurePrefsManager {
            if (instanceSecurePrefsManager == null) // NOT thread safe!
                instanceSecurePrefsManager = SecurePrefsManager(context)
            return instanceSecurePrefsManager!!
        }

    }
    fun saveString(key:String, value: String?) {
        try {
            // commit writes synchronously, and a null value is stored as an empty string.
            sharedPreferences.edit().putString(key, value?:"").commit()
        } catch (e: Exception) {
            Log.d(preferencesName, "Exception")
            e.printStackTrace()
        }
    }

    fun setIsUserLogin(status: Boolean) {
        try {
            sharedPreferences.edit().putBoolean("login_status", status).apply()
        } catch (e: Exception) {
            Log.d(preferencesName, "Exception")
            e.printStackTrace()
        }
    }

    fun isUserLogin() :Boolean{
      return  sharedPreferences.getBoolean("login_status",false)
    }

    fun getString(key:String): String {
        // Returns "" both for a missing key and for a stored null.
        return sharedPreferences.getString(key, "") ?: ""
    }

    fun saveBoolean(key:String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key:String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }
    @Throws(IOException::class)
    fun showRawFile(): String {
        // Reads the XML file that backs the preferences, where keys and values appear in their
        // encrypted form.
        val filePath = context.applicationInfo.dataDir + "/shared_prefs/" +
                    preferencesName + ".xml"

        val file = File(filePath)
        return if (file.exists()) {
            val fileContents = file.readText()
            val sourceString = fileContents.highlight()
            sourceString.toString()
        } else
            ""

    }
    fun isUserLoggedIn(): Boolean {
        return sharedPreferences.getBoolean("login_status", false)
    }

    fun getDatabaseVersion(): Int {
        return sharedPreferences.getInt("DATABASE_VERSION", 0)
    }
    fun setDatabaseVersion(version: Int) {
        sharedPreferences.edit().putInt("DATABASE_VERSION", version).apply()
    }
    fun setDBMaintenanceMode(status: Boolean,dbVersion:Int) {
        // Two separate edits, each applied on its own.
        sharedPreferences.edit().putBoolean("IS_DB_MAINTENANCE_ON", status).apply()
        sharedPreferences.edit().putInt("DATABASE_VERSION", dbVersion).apply()

    }

    fun isContactSyncEnabled(): Boolean {
        return sharedPreferences.getBoolean("isContactsSyncEnabled", false)
    }

    fun saveLong(key:String, value: Long) {
        sharedPreferences.edit().putLong(key, value ).apply()
    }
    fun getInt(key:String): Int {
        // A missing key yields -1, which the photo-ID checks treat as fewer than two attempts.
        return sharedPreferences.getInt(key,-1)
    }
    fun setInt(key:String,value:Int) {
        sharedPreferences.edit().putInt(key,value).apply()
    }
    fun getContactsReadPermission(): Boolean {
        return sharedPreferences.getBoolean("isContactsReadPermissionGranted", false)
    }

    fun setContactsReadPermissionGranted(status: Boolean) {
        sharedPreferences.edit().putBoolean("isContactsReadPermissionGranted", status).apply()
    }
    fun setContactSyncDisabledByUser(isDisabled:Boolean){
        sharedPreferences.edit().putBoolean("isContactsSyncDisabled", isDisabled).apply()
    }
    fun isContactSyncDisabledByUser():Boolean{
        return sharedPreferences.getBoolean("isContactsSyncDisabled", false)
    }
    fun setContactSyncStatus( status: Boolean) {
        sharedPreferences.edit().putBoolean("isContactsSyncEnabled", status).apply()
    }
    fun setAskPermissionRationally(status:Boolean){
        sharedPreferences.edit().putBoolean("shouldAskRationally", status).apply()

    }
      fun shouldAskPermissionRationally():Boolean{
          // Unlike the other flags, a missing key defaults to true.
          return sharedPreferences.getBoolean("shouldAskRationally", true)
    }
    fun setDisConnectionTime(time:Long){
        sharedPreferences.edit().putLong(disConnectionTime, time ).apply()
    }
    fun getDisConnectionTime():Long{
        return sharedPreferences.getLong(disConnectionTime,0L)
    }
    fun setConnectionAuthenticationTime(time:Long){
        sharedPreferences.edit().putLong(ConnectionAuthenticationTime, time ).apply()
    }
    fun getConnectionAuthenticationTime():Long{
        return sharedPreferences.getLong(ConnectionAuthenticationTime,0L)
    }
    fun canScanPhotoId():Boolean{
        try {
            // True when the ID is flagged laminated or at least two attempts are recorded, so a
            // count of 2 gives true and 1 gives false. The catch covers a key stored under another
            // type, which makes the typed getter throw ClassCastException.
            return if (getBoolean("photoIdLaminated") || getInt("photoIdAttemptsCount")>=2){
                true
            }else{
                false
            }
        } catch (e: Exception) {
           e.printStackTrace()
        }
        return false
    }
    fun setIsMonetizeContactON(status: Boolean) {
        sharedPreferences.edit().putBoolean("monetize_contact", status).apply()
    }

    fun isMonetizeContactON(): Boolean {
        return sharedPreferences.getBoolean("monetize_contact", false)
    }
    fun getLong(key:String): Long {
        return sharedPreferences.getLong(key,-1)
    }
    fun clearPreference(){
        // Removes every entry, including login status and database version.
        sharedPreferences.edit().clear().apply()
    }
    fun setIsContactFetched(status:Boolean){
        sharedPreferences.edit().putBoolean("IS_CONTACT_FETCHED", status).apply()
    }
    fun isIdLaminatedORScanAttemptsReached():Boolean{
        try {
            // Checks only when "photoIdVerified" is the string "false". A missing key reads as "",
            // which returns false without looking at the laminated flag or the attempt count.
            return if (getString("photoIdVerified") == "false") {
                if (getBoolean("photoIdLaminated") || getInt("photoIdAttemptsCount")>=2){
                    true
                }else{
                    false
                }
            } else {
                false
            }
        } catch (e: Exception) {
           e.printStackTrace()
        }
        return false
    }

}
