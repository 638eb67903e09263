/*
 * Lets the user pick contacts across two tabbed pages and returns the picks to the calling screen
 * as a JSON string. The activity owns five parallel string lists and hands them to both page
 * fragments when the pager creates them; on send, the entries at the same index across those lists
 * describe one contact. A Realm instance is opened under a random key in onCreate and closed with
 * that key in onDestroy. initView must run before setOnClickLisnter and setData, because both use
 * the views it looks up.
 */
package go.socialchains.app.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import go.socialchains.app.R;
import go.socialchains.app.chat.fragment.ShareInviteContactFragment;
import go.socialchains.app.chat.fragment.ShareMyNetworkFragment;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSelectionActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgSearch, imgClear, imgBack;
    private EditText etSearch;
    private RelativeLayout rlSearchView;
    private Button btnSendMessage;
    /**
     * Parallel lists: index i in each belongs to the same contact. The send loop sizes itself by
     * selectedInviteArray and reads the name, type and image lists at the same index, so those
     * lists must be at least as long. selectedContactIDArray goes to the pages but is not read in
     * this class.
     */
    private List<String> selectedInviteArray = new ArrayList<>(), selectedContactIDArray = new ArrayList<>(), selectedInviteArrayName = new ArrayList<>(), selectedTypeArray = new ArrayList<>(), selectedImageArray = new ArrayList<>();
    private TabLayout tbLayout;
    private ViewPager vpPaget;

    /**
     * Key generated once per activity instance; getInstance and closeInstance both receive it,
     * which pairs the open with its close.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages hold this activity's selection lists, which can't be saved, so the pager
        // builds them afresh (getItem) instead of the system restoring them without their lists.
        super.onCreate(null);

        setContentView(R.layout.contact_selection_activity);

        // Opened before any view setup, and released only in onDestroy with the same uuid and
        // class name.
        realm = RealmUtils.getInstance(uuid, getClass().getName());

        setToolbar();
        initView();
        setOnClickLisnter();
        setData();

    }

    private void setToolbar() {

        Toolbar toolbar = findViewById(R.id.imgProfile);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns null if no action bar is installed, so requireNonNull fails
        // fast here rather than later.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setOnClickLisnter() {
        imgSearch.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgClear.setOnClickListener(this);
        btnSendMessage.setOnClickListener(this);
    }

    private void setData() {
        // Adding Tabs
        tbLayout.addTab(tbLayout.newTab().setText("Friends"));
        tbLayout.addTab(tbLayout.newTab().setText("Contact"));
        tbLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The page count is read from the tab count after the two addTab calls, so it is 2; a
        // third tab without a matching case in getItem would make the pager receive null.
        final ShareContactPagerAdapter sharePagerAdapter = new ShareContactPagerAdapter(getSupportFragmentManager(), tbLayout.getTabCount());
        vpPaget.setAdapter(sharePagerAdapter);
        // Keeps the tab indicator in step when the user swipes between pages.
        vpPaget.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tbLayout));
        ChatUtils.setTabSelectedListener(tbLayout, vpPaget);
    }


    // Initialization of view
    private void initView() {
        // rvList is kept only as a local; this class sets its layout manager and nothing else.
        RecyclerView rvList = findViewById(R.id.rvList);
        etSearch = findViewById(R.id.etSearch);
        btnSendMessage = findViewById(R.id.btnSendMessage);
        imgSearch = findViewById(R.id.imgSearch);
        imgClear = findViewById(R.id.imgClear);
        tbLayout = findViewById(R.id.tbLayout);
        vpPaget = findViewById(R.id.vpPaget);
        rlSearchView = findViewById(R.id.rlSearchView);
        imgBack = findViewById(R.id.imgBack);
        rvList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button; returning true marks the
        // event handled.
        onBackPressed();
        return true;

    }


    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, using the same uuid and class name passed when it was
        // opened.
        RealmUtils.closeInstance(realm, uuid, getClass().getName());
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendMessage:
                // With nothing selected, a toast is shown, no result is set and the screen stays
                // open.
                if (!selectedInviteArray.isEmpty()) {
                    try {
                        JSONObject inviteJSONObject = new JSONObject();
                        JSONArray inviteJSONArray = new JSONArray();
                        for (int pos = 0; pos < selectedInviteArray.size(); pos++) {
                            JSONObject object = new JSONObject();
                            object.put("name", selectedInviteArrayName.get(pos));
                            object.put("mobile", selectedInviteArray.get(pos));
                            object.put("contact_type", selectedTypeArray.get(pos));
                            object.put("avatar", selectedImageArray.get(pos));
                            inviteJSONArray.put(object);
                        }
                        // List.toString gives "[Ann, Bob]"; removing the brackets leaves "Ann,
                        // Bob". Every bracket character is removed, including any inside a name.
                        inviteJSONObject.put("names", selectedInviteArrayName.toString().replace("[", "").replace("]", ""));
                        inviteJSONObject.put("array", inviteJSONArray);
                        Intent intent = new Intent();
                        // Result shape: {"names":"Ann,
                        // Bob","array":[{"name","mobile","contact_type","avatar"},...]}, one array
                        // element per selected contact.
                        intent.putExtra("ARGS_SELECTED_CONTACT_JSON_ARRAY", inviteJSONObject.toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.alrtSelectContact), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgSearch:
                rlSearchView.setVisibility(View.VISIBLE);
                etSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open for the search field that just took focus.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                break;
            case R.id.imgClear:
                // Text made only of spaces counts as empty after trim, so it is left in place.
                if (!etSearch.getText().toString().trim().isEmpty()) {
                    etSearch.setText("");
                }
                break;
            case R.id.imgBack:
                // Leaving search clears the query, hides the search bar and closes the keyboard.
                if (!etSearch.getText().toString().trim().isEmpty()) {
                    etSearch.setText("");
                }
                rlSearchView.setVisibility(View.GONE);
                ChatUtils.hideSoftKeyboard(ContactSelectionActivity.this);
                break;
        }
    }


    /**
     * Builds the pages lazily. FragmentPagerAdapter calls getItem only when the fragment for a
     * position is not already held by the manager, so each page's lists are supplied once at
     * creation.
     */
    private class ShareContactPagerAdapter extends FragmentPagerAdapter {
        int totalTabs;

        public ShareContactPagerAdapter(FragmentManager fm, int totalTabs) {
            super(fm);
            this.totalTabs = totalTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ShareMyNetworkFragment.newInstance(selectedInviteArray, selectedContactIDArray, selectedInviteArrayName, selectedTypeArray, selectedImageArray);
                case 1:
                    return ShareInviteContactFragment.newInstance(selectedInviteArray, selectedContactIDArray, selectedInviteArrayName, selectedTypeArray, selectedImageArray);
            }
            // Any position other than 0 or 1 yields no page.
            return null;
        }

        @Override
        public int getCount() {
            return totalTabs;
        }
    }
}
