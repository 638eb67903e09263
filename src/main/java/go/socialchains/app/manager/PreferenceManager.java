/*
 * Static wrapper around the app's default SharedPreferences that stores flags, numbers, strings,
 * string sets and Gson-serialised response objects under fixed or caller-given keys.
 * createSharedPreferences must run first: it fills the static sharedPrefs and the single shared
 * editor that most setters reuse. Some setters finish with apply, which is asynchronous, and
 * others with commit, which is synchronous. The connection-time methods instead fetch the default
 * preferences from the app instance on each call; this is the same file, so clearPreference also
 * wipes those values. Getters fall back to false, 0 or an empty string when a key is missing.
 */
package go.socialchains.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.modal.CalendarSettings.GetCaldavSettingsResponse;
import go.socialchains.app.modal.EmailSettings.GetEmailSettingsResponse;
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.loggedInUserData.LoggedInUserResponse;
import go.socialchains.app.modal.privacySettings.PrivacySettingsResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreferenceManager {

    /**
     * One editor shared by all setters, so pending puts from one method are written by whichever
     * apply or commit comes next.
     */
    private static SharedPreferences.Editor preferenceEditor;
    private static SharedPreferences sharedPrefs;
    private static Context context;
    private static final String disConnectionTime = "disConnectionTime";
    private static final String ConnectionAuthenticationTime = "ConnectionAuthenticationTime";
    private static final String lastConnectionTime = "lastConnectionTime";

    public static void createSharedPreferences(final Context context) {
        PreferenceManager.context = context;
        sharedPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        preferenceEditor = sharedPrefs.edit();
    }

    public static void clearPreference() {
        // A fresh editor is taken before clearing and then kept as the shared one for later
        // setters.
        preferenceEditor = sharedPrefs.edit();
        preferenceEditor.clear();
        preferenceEditor.apply();
    }

    public static SharedPreferences getPreference() {
        return sharedPrefs;
    }

    public static void setIsUserLogin(final boolean isLogin) {
        preferenceEditor.putBoolean("login_status", isLogin);
        preferenceEditor.apply();
    }

    public static boolean isUserLogin() {
        return sharedPrefs.getBoolean("login_status", false);
    }

    public static void setString(String key, String value) {
        // Null and empty values are both stored as "", so a reader cannot tell them from a missing
        // key, because getString also returns "" in that case.
        preferenceEditor.putString(key, TextUtils.isEmpty(value) ? "" : value);
        preferenceEditor.apply();
    }

    public static void setList(String key, List<String> values) {
        // Going through a HashSet drops duplicates and order: ["b","a","b"] is stored as {a, b}
        // and may come back as [a, b].
        Set<String> set = new HashSet<String>(values);
        preferenceEditor.putStringSet(key, set);
        preferenceEditor.commit();
    }

    public static void storePojo(LoggedInUserResponse loggedInUserResponse, String key) {
        Gson gson = new Gson();
        String json = gson.toJson(loggedInUserResponse);
        preferenceEditor.putString(key, json);
        preferenceEditor.commit();
    }

    public static LoggedInUserResponse getPojo(String key) {
        Gson gson = new Gson();
        String json = sharedPrefs.getString(key, "");
        // With no stored value the json is "" and Gson returns null, so callers get null rather
        // than an empty object.
        return gson.fromJson(json, LoggedInUserResponse.class);
    }

    public static void storeEmailSettings(GetEmailSettingsResponse emailSettingsResponse, String key) {
        Gson gson = new Gson();
        String json = gson.toJson(emailSettingsResponse);
        preferenceEditor.putString(key, json);
        preferenceEditor.commit();
    }

    public static GetEmailSettingsResponse getEmailSettings(String key) {
        Gson gson = new Gson();
        String json = sharedPrefs.getString(key, "");
        return gson.fromJson(json, GetEmailSettingsResponse.class);
    }

    public static void storeCalDavSettings(GetCaldavSettingsResponse moxeSettingsResponse, String key) {
        Gson gson = new Gson();
        String json = gson.toJson(moxeSettingsResponse);
        preferenceEditor.putString(key, json);
        preferenceEditor.commit();
    }

    public static GetCaldavSettingsResponse getCalDavSettings(String key) {
        Gson gson = new Gson();
        String json = sharedPrefs.getString(key, "");
        return gson.fromJson(json, GetCaldavSettingsResponse.class);
    }

    public static List<String> getList(String key) {
        Set<String> set = new HashSet<String>();
        // Returns a new ArrayList copy; a missing key gives an empty list, in no guaranteed order.
        return new ArrayList<String>(sharedPrefs.getStringSet(key, set));
    }

    public static void setIsMonetizeContactON(boolean monetize) {
        // Writes login_status, the same key that setIsUserLogin and isUserLogin use, so both pairs
        // of methods read and change one stored flag.
        preferenceEditor.putBoolean("login_status", monetize);
        preferenceEditor.apply();
    }

    public static boolean isMonetizeContactON() {
        return sharedPrefs.getBoolean("login_status", false);
    }

    /**
     * Same serialisation as storePojo; the two differ only by the key the caller passes.
     */
    public static void storeMyDataPojo(LoggedInUserResponse loggedInUserResponse, String key) {
        Gson gson = new Gson();
        String json = gson.toJson(loggedInUserResponse);
        preferenceEditor.putString(key, json);
        preferenceEditor.commit();
    }

    public static LoggedInUserResponse getMyDataPojo(String key) {
        Gson gson = new Gson();
        String json = sharedPrefs.getString(key, "");
        return gson.fromJson(json, LoggedInUserResponse.class);
    }

    public static void storePrivacySettings(PrivacySettingsResponse privacySettingsResponse, String key) {
        Gson gson = new Gson();
        String json = gson.toJson(privacySettingsResponse);
        preferenceEditor.putString(key, json);
        preferenceEditor.commit();
    }

    public static PrivacySettingsResponse getPrivacySettings(String key) {
        Gson gson = new Gson();
        String json = sharedPrefs.getString(key, "");
        return gson.fromJson(json, PrivacySettingsResponse.class);
    }

    public static String getString(String key) {
        return sharedPrefs.getString(key, "");
    }

    public static void setContactsReadPermissionGranted(boolean isPermissionAccepted) {
        preferenceEditor.putBoolean("isContactsReadPermissionGranted", isPermissionAccepted);
        preferenceEditor.apply();
    }

    public static boolean getContactsReadPermission() {
        return sharedPrefs.getBoolean("isContactsReadPermissionGranted", false);
    }

    public static void setAskPermissionRationally(boolean shouldAsk) {
        preferenceEditor.putBoolean("shouldAskRationally", shouldAsk);
        preferenceEditor.apply();
    }

    public static boolean shouldAskPermissionRationally() {
        // Defaults to true when never set, unlike the other boolean getters here.
        return sharedPrefs.getBoolean("shouldAskRationally", true);
    }

    public static void setContactSyncStatus(boolean enableSync) {
        preferenceEditor.putBoolean("isContactsSyncEnabled", enableSync);
        preferenceEditor.apply();
    }

    public static boolean isContactSyncEnabled() {
        return sharedPrefs.getBoolean("isContactsSyncEnabled", false);
    }

    public static boolean getBoolean(String key) {
        return sharedPrefs.getBoolean(key, false);
    }

    public static void setIsContactFetched(boolean isFetch) {
        preferenceEditor.putBoolean("IS_CONTACT_FETCHED", isFetch);
        preferenceEditor.apply();
    }

    public static void setIsMigrationRunning(boolean isMigration) {
        preferenceEditor.putBoolean("IS_MIGRATOIN_RUNNING", isMigration);
        preferenceEditor.apply();
    }

    public static void setBoolean(String key, boolean flag) {
        preferenceEditor.putBoolean(key, flag);
        // commit writes synchronously, so the value is on disk when this returns; the
        // flag-specific setters use apply instead.
        preferenceEditor.commit();
    }

    public static void setInt(String key, int value) {
        preferenceEditor.putInt(key, value);
        preferenceEditor.commit();
    }

    public static int getInt(String key) {
        return sharedPrefs.getInt(key, 0);
    }


    public static int getDatabaseVersion() {
        return sharedPrefs.getInt("DATABASE_VERSION", 0);
    }

    public static void setDatabaseVersion(int databaseVersion) {
        preferenceEditor.putInt("DATABASE_VERSION", databaseVersion);
        preferenceEditor.apply();
    }

    public static void setDBMaintenanceMode(boolean isMaintenanceOn, int databaseVersion) {
        preferenceEditor.putBoolean("IS_DB_MAINTENANCE_ON", isMaintenanceOn);
        // Each apply queues what the shared editor holds so far, and the second one writes the
        // version.
        preferenceEditor.apply();
        preferenceEditor.putInt("DATABASE_VERSION", databaseVersion);
        preferenceEditor.apply();
    }

    public static Boolean checkIsMaintenanceOn() {
        // Returns a boxed Boolean from the primitive getter, so the result is never null.
        return sharedPrefs.getBoolean("IS_DB_MAINTENANCE_ON", false);
    }

    public static boolean isScanAttemptsCompleted() {
        try {
            // Any stored value other than exactly "false" counts as verified, including the ""
            // returned when the key is missing.
            boolean isPhotoIdVerified = !getString("photoIdVerified").equals("false");
            // True when verified, laminated, or after 3 attempts; for example, not verified, not
            // laminated and 2 attempts gives false.
            return isPhotoIdVerified || getBoolean("photoIdLaminated") || getInt("photoIdAttemptsCount") >= 3;
        } catch (Exception e) {
            // Any failure, such as the preferences not yet being created, is printed and the
            // method returns false.
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isIdLaminatedORScanAttemptsReached() {
        try {
            boolean isPhotoIdVerified = !getString("photoIdVerified").equals("false");
            // Applies only to an unverified ID: true once laminated or after 2 attempts, one fewer
            // than isScanAttemptsCompleted needs. With 2 attempts and no verification this returns
            // true while isScanAttemptsCompleted returns false.
            return !isPhotoIdVerified && (getBoolean("photoIdLaminated") || getInt("photoIdAttemptsCount") >= 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean canScanPhotoId() {
        try {
            // Same 2-attempt threshold as isIdLaminatedORScanAttemptsReached, but the verified
            // flag is not checked here.
            final int MAX_SCAN_ATTEMPTS_FOR_BARCODE = 2;

            // A laminated ID short-circuits to true regardless of the attempt count.
            if (getBoolean("photoIdLaminated")) {
                return true;
            }

            if (getInt("photoIdAttemptsCount") >= MAX_SCAN_ATTEMPTS_FOR_BARCODE) {
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setLong(String key, long data) {
        preferenceEditor.putLong(key, data);
        preferenceEditor.apply();
    }

    public static long getLong(String key) {
        return sharedPrefs.getLong(key, 0);
    }

    public static boolean isContactSyncDisabledByUser() {
        return sharedPrefs.getBoolean("isContactsSyncDisabled", false);
    }

    public static void setContactSyncDisabledByUser(boolean disable) {
        preferenceEditor.putBoolean("isContactsSyncDisabled", disable);
        preferenceEditor.apply();
    }

    public static long getDisConnectionTime() {
        // Looks up the default preferences through the app instance on each call, so this works
        // without createSharedPreferences having run.
        SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(SocialChainApp.getInstance());
        return sharedPref.getLong(disConnectionTime, 0);
    }

    public static void setDisConnectionTime(long time) {
        SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(SocialChainApp.getInstance());
        // Uses its own editor and apply, independent of the shared editor.
        sharedPref.edit().putLong(disConnectionTime, time).apply();
    }

    public static long getConnectionAuthenticationTime() {
        SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(SocialChainApp.getInstance());
        return sharedPref.getLong(ConnectionAuthenticationTime, 0);
    }

    public static void setConnectionAuthenticationTime(long time) {
        SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(SocialChainApp.getInstance());
        sharedPref.edit().putLong(ConnectionAuthenticationTime, time).apply();
    }

    public static void setConnectionStatus(String status) {
        SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(SocialChainApp.getInstance());
        sharedPref.edit().putString("connectionStatus", status).apply();
    }

    public static long getLastConnectionTime() {
        SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(SocialChainApp.getInstance());
        return sharedPref.getLong(lastConnectionTime, 0);
    }

    public static void setLastConnectionTime(long lastDisconnectionTime) {
        SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(SocialChainApp.getInstance());
        // The argument is written under the lastConnectionTime key that getLastConnectionTime
        // reads.
        sharedPref.edit().putLong(lastConnectionTime, lastDisconnectionTime).apply();
    }

    public static boolean isUserLoggedIn(){
        // Reads the string "true" under isUserLoggedIn, a key separate from the boolean
        // login_status used by isUserLogin.
        return PreferenceManager.getString("isUserLoggedIn").equals("true");
    }

    public static void saveMediaUploadCred(S3MediaParamsResponse mpr, String key) {
        Gson gson = new Gson();
        String json = gson.toJson(mpr);
        preferenceEditor.putString(key, json);
        preferenceEditor.commit();
    }

    public static S3MediaParamsResponse getMediaUploadCred(String key) {
        Gson gson = new Gson();
        String json = sharedPrefs.getString(key, "");
        // Returns null when nothing is saved under the key, as in getPojo.
        return gson.fromJson(json, S3MediaParamsResponse.class);
    }

    public static boolean contains(String key) {
        // True for a key holding a value of any type; PrefManager uses this to pick this store
        // over the secure one.
        return sharedPrefs.contains(key);
    }
}
