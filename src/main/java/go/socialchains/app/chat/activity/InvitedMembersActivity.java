/*
 * Shows a circle's members in two pager tabs, joined and pending. onCreate opens a Realm instance
 * keyed by a random uuid and this class name, sets up the toolbar, reads the circle jid and binds
 * the views. setData then loads the conversation and attaches a two-page FragmentPagerAdapter. The
 * first page receives that conversation and its own tab; onDestroy closes Realm with the same uuid
 * and name.
 */
package go.socialchains.app.chat.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import go.socialchains.app.R;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.fragment.JoinedMemberFragment;
import go.socialchains.app.chat.fragment.PendingMemberFragment;
import go.socialchains.app.chat.realm.utils.RealmUtils;

import io.realm.Realm;

import java.util.Objects;
import java.util.UUID;

public class InvitedMembersActivity extends AppCompatActivity {
    private ViewPager vpPaget;
    private TabLayout tbLayout;
    private String jid = "";
    private RealmConversation conversation;
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invited_members_activity);
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        setToolbar();
        getIntantData();
        initView();
        setData();
    }

    private void getIntantData() {
        // The jid is null if the extra is missing.
        jid = getIntent().getStringExtra("ARGS_CIRCLE_JID");
    }

    private void setData() {
        // Fetched before the adapter is created, because getItem hands the conversation to
        // JoinedMemberFragment.
        conversation = ConversationApi.getConversation(realm, jid);
        tbLayout.addTab(tbLayout.newTab().setText("Joined (0)"));
        tbLayout.addTab(tbLayout.newTab().setText("Pending (0)"));
        tbLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        vpPaget.setAdapter(viewPagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, replacing the two
        // added above.
        tbLayout.setupWithViewPager(vpPaget);
    }

    private void setToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        // requireNonNull throws if no action bar was set from the layout toolbar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initView() {
        tbLayout = findViewById(R.id.tbLayout);
        vpPaget = findViewById(R.id.vpPaget);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the getInstance call in onCreate through the same uuid and class name.
        RealmUtils.closeInstance(realm, uuid, getClass().getName());
        super.onDestroy();
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Both titles start with a count of 0; they are indexed by page position 0 or 1, since
         * getCount is 2.
         */
        String[] tabTitles = new String[]{"Joined (0)", "Pending (0)"};

        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // The joined page gets tab 0, created by setupWithViewPager, together with the
                // conversation.
                return JoinedMemberFragment.newInstance(conversation, tbLayout.getTabAt(position));
            } else {
                return PendingMemberFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
