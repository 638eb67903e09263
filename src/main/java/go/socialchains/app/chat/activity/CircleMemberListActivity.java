/*
 * Shows a circle's people in three swipeable tabs: admins, members and moderators. Each tab is a
 * fragment made by the pager adapter. The toolbar subtitle shows the member count passed in by the
 * caller.
 */
package go.socialchains.app.chat.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import go.socialchains.app.R;
import go.socialchains.app.chat.fragment.AdminsFragment;
import go.socialchains.app.chat.fragment.MembersFragment;
import go.socialchains.app.chat.fragment.ModeratorFragment;

import java.util.Objects;

public class CircleMemberListActivity extends AppCompatActivity {
    private ViewPager vpPager;
    private Toolbar toolbar;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_member_list_activity);
        initView();
        // Runs after initView because it uses the toolbar field that initView sets.
        setToolbar();
        setData();
    }

    private void setData() {
        tabLayout.addTab(tabLayout.newTab().setText("Admins"));
        tabLayout.addTab(tabLayout.newTab().setText("Members"));
        tabLayout.addTab(tabLayout.newTab().setText("Moderators"));
        CircleMemberListActivity.ViewPagerAdapter adapter = new CircleMemberListActivity.ViewPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapter);
        // Linking the pager makes the tabs follow the adapter, so the titles shown come from
        // getPageTitle.
        tabLayout.setupWithViewPager(vpPager);
        // A limit of 3 keeps all three tab fragments alive while swiping, so they are not
        // recreated.
        vpPager.setOffscreenPageLimit(3);
        // The count arrives as a string extra, for example "12" gives "12 members"; without the
        // extra it shows "0 members".
        toolbar.setSubtitle(getIntent().hasExtra("ARGS_MEMBER_COUNT")?getIntent().getStringExtra("ARGS_MEMBER_COUNT")+" members":"0 members");
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        vpPager = findViewById(R.id.vpPager);
        tabLayout = findViewById(R.id.tabLayout);
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Indexed by page position; its length must match getCount and the branches in getItem.
         */
        private String[] tabTitles = new String[]{"Admins", "Members", "Moderators"};

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives admins, 1 gives members, and any other position gives moderators;
            // no arguments are passed to the fragments here.
            if (position == 0) {
                return AdminsFragment.newInstance();
            } else if (position == 1) {
                return MembersFragment.newInstance();
            }else {
                return  ModeratorFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
