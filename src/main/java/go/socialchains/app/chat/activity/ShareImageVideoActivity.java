/*
 * Lets a logged-in user choose chat recipients on two tabs, Direct and Circles, and then either
 * forward existing messages or send content shared in from another app. onCreate reads the intent
 * and builds a pager whose two pages receive this activity's three selection lists. For an
 * incoming share, handleIntent turns plain text, or an image or video stream, into a single
 * payload string stored in selectedMessageIds. Image and video streams are first resolved to a
 * file path on a background task. The forward button queues a ForwardMultiMsgJob with that payload
 * and the chosen recipients. A storage-permission grant or a later onResume runs handleIntent
 * again.
 */
package go.socialchains.app.chat.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.fragment.ShareToCircleFragment;
import go.socialchains.app.chat.fragment.ShareToDirectFragment;
import go.socialchains.app.chat.jobs.ForwardMultiMsgJob;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.GlobalFilePathLocator;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.views.signInScreen.SignInWithPhoneNumber;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class ShareImageVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TMP_TEXT_PLAIN = "text/plain";
    /**
     * Static, so these views can be reached without a reference to the activity; each initView
     * call overwrites them with the newest instance's views.
     */
    public static FloatingActionButton fabForwardButton;
    public static TextView tvSelectedName;
    public static HorizontalScrollView hsvSelectedName;
    public static RelativeLayout rlBottomView;
    /**
     * Holds either the forwarded message ids from ARGS_SELECTED_MESSAGE or a built payload of
     * path, separator and caption; it is passed to ForwardMultiMsgJob as is.
     */
    private String selectedMessageIds = "", captionMessage = "";
    private String action = "", type = "";
    private TabLayout tabLayout;
    private TextView tvCancel;

    private ViewPager vpPager;
    private Toolbar toolbar;

    private boolean isForward = false;
    /**
     * The first onResume comes right after onCreate has already run handleIntent, so that pass is
     * skipped; later resumes run it again.
     */
    private boolean firstVisit = true;
    private boolean fromOutApp = false;
    /**
     * Once set, handleIntent goes on to read the stream even if the grant was refused, so the
     * permission is requested at most once per instance.
     */
    private boolean storagePermissionRequested = false;

    /**
     * These are parallel lists of the chosen recipients. The same list references are handed to
     * both pages' newInstance, and funClickForward reads the jid and type lists.
     */
    private List<String> selectedJidArray = new ArrayList<>();
    private List<String> selectedNameArray = new ArrayList<>();
    private List<Integer> selectedConversationTypeArray = new ArrayList<>();
    /**
     * Keys this activity's Realm instance so onDestroy closes the same one that onCreate opened.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages hold this activity's selection lists, which can't be saved, so the pager
        // builds them afresh (getItem) instead of the system restoring them without their lists.
        super.onCreate(null);
        setContentView(R.layout.share_image_video_activity);
        // Opened before the login check, so the not-logged-in path also has an instance for
        // onDestroy to close.
        realm  = RealmUtils.getInstance(uuid, this.getClass().getName());
        // Setup runs only when the stored login flag is the string "true"; otherwise the user is
        // sent to sign-in and this screen finishes.
        if (SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext())
                .getString("isUserLoggedIn").equals("true")) {
            // The order matters: the toolbar must exist before setData sets its title, and
            // initView must fill the views before the listeners and the adapter use them.
            setToolbar();
            getIntentData();
            initView();
            setClickListner();
            setData();
            handleIntent();
        } else {
            Toast.makeText(this, getResources().getString(R.string.noShareFileWithOutLogin), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, SignInWithPhoneNumber.class));
            finish();
        }
    }

    private void getIntentData() {
        action = getIntent().getAction();
        // When the extra is absent this becomes an empty string, which the outside-share path may
        // overwrite later.
        selectedMessageIds = getIntent().hasExtra("ARGS_SELECTED_MESSAGE") ? getIntent().getStringExtra("ARGS_SELECTED_MESSAGE") : "";
        isForward = getIntent().hasExtra("ARGS_MSG_FORWARD") && getIntent().getBooleanExtra("ARGS_MSG_FORWARD", false);
    }

    private void setClickListner() {
        fabForwardButton.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void initView() {
        firstVisit = true;
        tabLayout = findViewById(R.id.tabLayout);
        vpPager = findViewById(R.id.vpPager);
        tvCancel = findViewById(R.id.tvCancel);
        tvSelectedName = findViewById(R.id.tvSelectedName);
        rlBottomView = findViewById(R.id.rlBottomView);
        fabForwardButton = findViewById(R.id.fabForwardButton);
        hsvSelectedName = findViewById(R.id.hsvSelectedName);
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setData() {
        // Resets the shared multi-forward marker before a new selection session begins.
        Utilities.setSameMultiForward("");
        if (Intent.ACTION_SEND.equalsIgnoreCase(action))
            toolbar.setTitle("Send to...");
        else
            toolbar.setTitle(isForward ? "Forward to..." : "Send to...");
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.direct)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.circles)));
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(vpPager);
        // The limit equals the tab count of 2, so neither page is destroyed when the user switches
        // tabs.
        vpPager.setOffscreenPageLimit(tabLayout.getTabCount());
    }

    private void handleIntent() {
        try {
            action = getIntent().getAction();
            type = getIntent().getType();
            // Only a SEND intent that carries a MIME type counts as an outside share; any other
            // launch just shows a short progress indicator.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                fromOutApp = true;
                // For example, on a first launch without the grant and with type "image/png", this
                // check fails and the permission is requested. After that,
                // storagePermissionRequested lets a later call proceed.
                if (checkStoragePermissions() || storagePermissionRequested) {
                    if (type.equals(TMP_TEXT_PLAIN)) {
                        captionMessage = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                        // Text needs no file, so the payload is the separator followed by the
                        // text, with an empty path part.
                        selectedMessageIds = "#'-_-'#" + captionMessage;
                    } else if (type.startsWith("image/")) {
                        captionMessage = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                        Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        // The second argument tags the stream as an image (0) or a video (1); the
                        // resolved path arrives later in onPostExecute.
                        new ImageVideoPathTask(imageUri, 0).execute();
                    } else if (type.startsWith("video/")) {
                        captionMessage = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                        Uri videoUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        new ImageVideoPathTask(videoUri, 1).execute();
                    }
                } else {
                    // Plain text is handled even without the storage permission; only media
                    // streams trigger the request.
                    if (type.equals(TMP_TEXT_PLAIN)) {
                        captionMessage = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                        selectedMessageIds = "#'-_-'#" + captionMessage;
                    } else {
                        storagePermissionRequested = true;
                        // Request code 102 is the one matched in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                    }
                }
            } else {
                Utilities.showProgress(this);
                // The progress indicator is dismissed on the main looper after 1500 ms.
                new Handler(Looper.getMainLooper()).postDelayed(() -> Utilities.dismissProgress(), 1500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkStoragePermissions() {
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when the URI points into this app's own storage. For a content URI, the
     * provider's owning package must be this package. For other URIs, both paths are
     * canonicalized, which resolves ".." and symbolic links. The target must then equal the data
     * directory or lie under it followed by a separator. That separator check stops a sibling
     * directory whose name merely starts with the same text from matching.
     */
    private boolean isAppPrivateUri(Uri uri) {
        if (uri == null) return false;
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                String authority = uri.getAuthority();
                if (authority == null) return false;
                ProviderInfo info = getPackageManager().resolveContentProvider(authority, 0);
                return info != null && getPackageName().equals(info.packageName);
            }
            String path = uri.getPath();
            if (path == null) return false;
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // For example, with a data directory of /data/user/0/pkg, the path
            // /data/user/0/pkg/x/../files/a canonicalizes to /data/user/0/pkg/files/a and matches.
            // The path /data/user/0/pkgOther/a does not match.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized is treated as private, so the task yields an
            // empty path.
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstVisit) {
            firstVisit = false;
        } else {
            handleIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102) {
            // On a grant, the whole intent is processed again. A refusal on API 23 or later is
            // passed to ChatUtils.checkPermissionDeny.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleIntent();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ChatUtils.checkPermissionDeny(this, permissions, grantResults);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The Realm instance is closed before the superclass teardown, using the same uuid and
        // class name it was opened with.
        RealmUtils.closeInstance(realm, uuid, this.getClass().getName());;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fabForwardButton) {
            funClickForward();
        } else if (id == R.id.tvCancel) {
            finish();
        }
    }

    private void funClickForward() {
        // With nothing selected, no job is queued and the user is asked to pick at least one
        // recipient.
        if (!selectedJidArray.isEmpty()) {
            SocialChainApp.getMiscJobManager().addJobInBackground(new ForwardMultiMsgJob(isForward, fromOutApp, selectedMessageIds, selectedJidArray, selectedConversationTypeArray));
            Toast.makeText(this, selectedJidArray.size() == 1 ? getResources().getString(R.string.msgSendingMsg) : getResources().getString(R.string.msgSendingMsgs), Toast.LENGTH_SHORT).show();

            // With exactly one recipient, the user lands in that conversation, and other screens
            // are closed through closeAllScreens. With several recipients, this screen just exits.
            if (selectedJidArray.size() == 1) {
                Intent conversationActivityIntent = new Intent(this, ConversationActivity.class);
                conversationActivityIntent.putExtra("ARGS_JID", selectedJidArray.get(0));
                startActivity(conversationActivityIntent);
                Utilities.closeAllScreens("ConversationActivity");
            }
            ChatUtils.exitActivity(this);
        } else
            Toast.makeText(this, getResources().getString(R.string.msgOneSelectForward), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Title order must match the positions handled in getItem: 0 is Direct and 1 is Circles.
         */
        private String[] tabTitles = new String[]{getResources().getString(R.string.direct), getResources().getString(R.string.circles)};

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built with this activity's selection lists; onCreate passes null to
            // super, so pages are not restored without these lists.
            if (position == 0) {
                return ShareToDirectFragment.newInstance(selectedJidArray, selectedNameArray, selectedConversationTypeArray);
            } else {
                return ShareToCircleFragment.newInstance(selectedJidArray, selectedNameArray, selectedConversationTypeArray);
            }
        }

        @Override
        public int getCount() {
            // Fixed at two so that it matches tabTitles and the tabs added in setData.
            return 2;
        }
    }

    /**
     * Resolves a shared stream URI to a local file path off the main thread, then folds that path
     * and the caption into selectedMessageIds.
     */
    private class ImageVideoPathTask extends AsyncTaskThread<Void, String> {
        private final Uri uri;
        private final int type;

        private ImageVideoPathTask(Uri uri, int type) {
            this.uri = uri;
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            Utilities.showProgress(ShareImageVideoActivity.this);
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                // URIs inside this app's own storage give an empty path, so the payload carries no
                // file from them.
                if (isAppPrivateUri(uri)) {
                    return "";
                }
                String imagePath = "";
                // On devices whose manufacturer is reported as xiaomi, getSharedFileData is used
                // first; elsewhere getPath is tried first, with getSharedFileData as the fallback.
                // The URI's raw path is the last resort.
                if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
                    imagePath = GlobalFilePathLocator.getSharedFileData(uri, ShareImageVideoActivity.this);
                else
                    imagePath = GlobalFilePathLocator.getPath(ShareImageVideoActivity.this, uri);
                if (imagePath == null || imagePath.isEmpty()) {
                    imagePath = GlobalFilePathLocator.getSharedFileData(uri, ShareImageVideoActivity.this);
                }
                if (imagePath == null || imagePath.isEmpty()) {
                    imagePath = uri.getPath();
                }
                return imagePath;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when an exception was thrown, so the payload's path part is then empty.
            return "";
        }

        @Override
        public void onPostExecute(String path) {

            Utilities.dismissProgress();
            // With no caption the payload is the path followed by the separator; otherwise the
            // caption follows the separator. For example, path /a.jpg with caption hi gives
            // /a.jpg, then the separator, then hi.
            if(ChatUtils.checkStringIsNullOrEmpty(captionMessage)) {
                selectedMessageIds = path + "#'-_-'#";
            }else {
                selectedMessageIds = path + "#'-_-'#" + captionMessage;
            }

        }
    }
}
