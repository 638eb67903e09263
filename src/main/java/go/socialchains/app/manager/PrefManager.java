/*
 * Reads and writes booleans and strings through one of two stores, chosen per key. If the plain
 * shared preferences held by PreferenceManager already contain the key, that store is used;
 * otherwise the call goes to SecurePrefsManager. Keys already in the plain store therefore stay
 * there, and new keys land in the secure one.
 */
package go.socialchains.app.manager;

import android.content.Context;

public class PrefManager {
    /**
     * Static, so each new PrefManager replaces the instance that all instances use.
     */
    static SecurePrefsManager securePrefsManager;

    public PrefManager(Context context) {
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
    }

    public boolean getBoolean(String key) {
        // Needs PreferenceManager.createSharedPreferences to have run, because contains reads its
        // static preferences.
        if (PreferenceManager.contains(key)) {
            return PreferenceManager.getBoolean(key);
        } else {
            return securePrefsManager.getBoolean(key);
        }
    }

    public String getString(String key) {
        if (PreferenceManager.contains(key)) {
            return PreferenceManager.getString(key);
        } else {
            return securePrefsManager.getString(key);
        }
    }

    public void saveBoolean(String key, boolean value) {
        if (PreferenceManager.contains(key)) {
            PreferenceManager.setBoolean(key, value);
        } else {
            securePrefsManager.saveBoolean(key, value);
        }
    }

    public void saveString(String key, String value) {
        if (PreferenceManager.contains(key)) {
            PreferenceManager.setString(key, value);
        } else {
            securePrefsManager.saveString(key, value);
        }
    }
}
