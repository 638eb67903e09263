/*
 * Settings screen that turns contact syncing on or off and, when needed, asks for permission to
 * read contacts. The switch writes the sync status to both SecurePrefsManager and
 * PreferenceManager, and switching it on starts a sync through SyncAdapter. A permission link is
 * offered only while the permission is missing and a rationale may still be shown. The permission
 * result is stored; on a grant, sync is enabled, the sync account is created and the phone book is
 * watched for changes. onResume repeats the link check, so a change made while the screen was
 * paused can hide the link.
 */
package go.socialchains.app.views.contactSyncSettingsScreen;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.suke.widget.SwitchButton;

import go.socialchains.app.R;
import go.socialchains.app.account.SocialChainsAccount;
import go.socialchains.app.account.SyncAdapter;
import go.socialchains.app.contacts.ContactsObserver;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;

/**
 * This class displays the UI for contacts sync
 */
public class ContactsSyncSettingsScreen extends AppCompatActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    /**
     * Loaded in onCreate before initUi, because every permission and sync check reads it.
     */
    SecurePrefsManager securePrefsManager;

    private static final String TAG = "ContactsSync";
    private SwitchButton contactSyncOnOff;
    /**
     * Compared in onRequestPermissionsResult so that results from any other request are ignored.
     */
    private final static int PERMISSION_REQUEST_CODE = 1000;
    private TextView contactSyncPermission;
    private View contactSyncPermissionView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactsync_setting);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        initUi();

    }

    private void initUi() {
        TextView screenTitle = findViewById(R.id.title);
        screenTitle.setText(getString(R.string.contact_sync_settings));
        ImageView backBtn =  findViewById(R.id.backButton);
        backBtn.setOnClickListener(this);
        contactSyncPermission = findViewById(R.id.contactsyncpermission);
        contactSyncPermissionView = findViewById(R.id.viewcontactsyncpermission);
        contactSyncOnOff = findViewById(R.id.syncContacts_btn);
        contactSyncOnOff.setOnCheckedChangeListener(this);
        // Both the link check and the switch's starting position come from stored preferences, not
        // from asking the system for the current permission state.
        showPermissionRequest();
        setContactSyncButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPermissionRequest();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.contactsyncpermission:
                requestPermission();
                break;
        }
    }

    /**
     * Show the clickable text view for permission
     */
    void showPermissionRequest() {
        // The link stays clickable only when the stored grant is false and the stored rationale
        // flag is true. Otherwise the link and its companion view are both hidden.
        if (!securePrefsManager.getContactsReadPermission() && securePrefsManager.shouldAskPermissionRationally()) {
            contactSyncPermission.setOnClickListener(this);
        } else {
            contactSyncPermission.setVisibility(View.GONE);
            contactSyncPermissionView.setVisibility(View.GONE);
        }
    }

    /**
     * Initiate request for contacts permission
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{ Manifest.permission.READ_CONTACTS},
                PERMISSION_REQUEST_CODE);
    }

    /**
     * Permission accept callback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final @NonNull String[] permissions,
                                           final @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when the request is interrupted, is
        // ignored, and nothing is stored.
        if ((requestCode == PERMISSION_REQUEST_CODE) && (grantResults.length > 0)) {

            for (int grant: grantResults)
                Log.i(TAG, " grant results "+grant);

            // Only READ_CONTACTS was requested, so the first entry is the whole answer.
            boolean isPermissionAccepted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            Log.i(TAG, " permission accepted "+isPermissionAccepted);

            securePrefsManager.setContactsReadPermissionGranted(isPermissionAccepted);

            if (isPermissionAccepted) {
                contactSyncOnOff.setChecked(true);
                securePrefsManager.setContactSyncStatus(true);
                //Keep a pref copy in SharedPref also
                PreferenceManager.setContactSyncStatus(true);
                // After a grant, the account used for syncing is created and a ContactsObserver is
                // registered on raw contacts. The observer includes descendant URIs, so edits to
                // the phone book are reported.
                SocialChainsAccount.createSyncAccount(this);

                // Register for change of phone book
                getContentResolver().registerContentObserver(
                        ContactsContract.RawContacts.CONTENT_URI,
                        true,
                        new ContactsObserver(new Handler()));
            } else {
                // shouldShowRequestPermissionRationale returns false once the user has chosen not
                // to be asked again. Storing that value lets showPermissionRequest hide the link
                // from then on.
                final boolean shouldAskPermissionRationally =
                        shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                securePrefsManager.setAskPermissionRationally(shouldAskPermissionRationally);
                //Store this info in pref
                securePrefsManager.setContactSyncStatus(false);
                //Keep a pref copy in SharedPref also
                PreferenceManager.setContactSyncStatus(false);
                Log.i(TAG, " should ask rationale  "+shouldAskPermissionRationally);
            }


        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        int id = view.getId();
        if (id == R.id.syncContacts_btn) {
            Log.i("settings","contact sync button "+isChecked);
            // Both copies are written, as in the permission result: the sync code reads the
            // PreferenceManager one.
            securePrefsManager.setContactSyncStatus(isChecked);
            PreferenceManager.setContactSyncStatus(isChecked);
            Log.i("settings","contact sync button from preference  "+securePrefsManager.isContactSyncEnabled());

            // Turning the switch off only saves the status; turning it on also starts a sync right
            // away.
            if (isChecked) {
                SyncAdapter.performSync();
            }
        }
    }
    /**
     * Sets the switch from the secure copy of the status, which both the switch and the permission
     * result write.
     */
    void setContactSyncButton() {
        if (securePrefsManager.isContactSyncEnabled()) {
            contactSyncOnOff.setChecked(true);
        } else {
            contactSyncOnOff.setChecked(false);
        }
    }
}
