/*
 * Shows a one-tab member picker whose toolbar title depends on the "ARGS_INTENT" extra, with the
 * tab's page supplied by a FragmentPagerAdapter. onCreate sets up the toolbar, looks up the views
 * and reads the intent before calling setData, which needs the toolbar, tab layout, view pager and
 * creationType to be in place. setData fills tabTitles before it creates the adapter, because the
 * adapter reads its page count and titles from that shared array. Selecting a tab checks the
 * contacts permission and, when it is missing, shows a dialog that sends the user to the app's
 * system settings page.
 */
package go.socialchains.app.chat.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import go.socialchains.app.R;
import go.socialchains.app.chat.fragment.AapoonContactConnectionFragment;
import go.socialchains.app.chat.fragment.AapoonUserFragment;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;

import java.util.Objects;

public class AddMemberActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    private Toolbar toolbar;
    /**
     * Default used when no extra is passed; it matches no case in setData, so the toolbar title is
     * left as it is.
     */
    private String creationType = "GROUP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_member_activity);
        setToolbar();
        initView();
        getIntentData();
        setData();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbarComman);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initView() {
        Utilities.addActivities("AddMemberActivity", this);
        tabLayout = findViewById(R.id.tbLayout);
        viewPager = findViewById(R.id.vpPaget);
    }

    private void getIntentData() {
        if (getIntent().hasExtra("ARGS_INTENT")) {
            creationType = getIntent().getStringExtra("ARGS_INTENT");
        }
    }

    private void setData() {
        switch (creationType) {
            case "BROADCAST":
                toolbar.setTitle(getResources().getString(R.string.txt_add_member));
                break;
            case "NEW_MESSAGE":
                toolbar.setTitle(getResources().getString(R.string.friends));
                break;
            case "FROM_ADD_BROADCAST_MEMBER":
            case "FROM_ADD_GROUP_MEMBER":
                toolbar.setTitle(getResources().getString(R.string.txt_add_new_member));
                break;

        }
        // One tab is added so that the count check below passes and tabTitles gets exactly one
        // title; setupWithViewPager later rebuilds the tabs from the adapter's page titles.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.friends)));
        if (tabLayout.getTabCount() == 1) {
            tabTitles = new String[]{getResources().getString(R.string.friends)};
        }
        // The adapter must be created after tabTitles is set, since getCount and getPageTitle read
        // that array and would throw on null.
        FragmentPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps every page alive off screen; with one tab the limit is 1.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Only reports a missing READ_CONTACTS permission; it never requests the permission and only
     * offers the settings shortcut through contactPermissionDialog.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            if (tab.getPosition() == 0 || tab.getPosition() == 1) {
                if (ContextCompat.checkSelfPermission(AddMemberActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    contactPermissionDialog();
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        }
    };

    private void contactPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddMemberActivity.this);
        builder.setTitle(getResources().getString(R.string.alert_title_note));
        // The dialog is not cancelable, so it closes only through its two buttons.
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.alert_mesg_for_contact_deny));
        builder.setPositiveButton(getResources().getString(R.string.txt_open_setting), (dialog, which) -> {
            dialog.dismiss();
            //Open native Setting of my app
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" URI with this app's package name makes the settings screen open this
            // app's own details page.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });
        builder.setNegativeButton(getResources().getString(R.string.txt_cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Button colors are set after show because AlertDialog.getButton returns null until the
        // dialog has been created.
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.black));

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from tabTitles, so a position past its length throws.
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the contact-connection page; every other position gives the user
            // page, which is reachable only if tabTitles holds more than one entry.
            if (position == 0) {
                return AapoonContactConnectionFragment.newInstance();
            } else {
                return AapoonUserFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
