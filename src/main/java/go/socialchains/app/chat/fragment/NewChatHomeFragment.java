package go.socialchains.app.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import go.socialchains.app.R;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.views.homeScreen.newUI.HomeActivityIntractionListner;
import go.socialchains.app.views.homeScreen.newUI.SharedViewModel;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.UUID;

/**
 * The chat home, the default tab of the home screen: a pager with the DM, Circle and Discover
 * lists. The DM and Circle tabs carry a badge with the number of conversations that have unread
 * messages.
 */
public class NewChatHomeFragment extends Fragment {

    public static final int TAB_DIRECT = 0;
    public static final int TAB_CIRCLE = 1;
    public static final int TAB_DISCOVER = 2;

    /**
     * The pager of the chat home on screen, or null while there is none. The home screen's back
     * press uses it to return to the DM tab.
     */
    public static ViewPager vpPager;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SharedViewModel sharedViewmodel;

    /**
     * Key under which this fragment opens and closes its Realm instance through RealmUtils.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    private RealmResults<RealmConversation> unreadDirectList;
    private RealmResults<RealmConversation> unreadCircleList;

    /**
     * The last query of the search box, trimmed.
     */
    private String searchedText = "";

    private final RealmChangeListener<RealmResults<RealmConversation>> unreadDirectListener =
            list -> updateBadge(TAB_DIRECT, list);

    private final RealmChangeListener<RealmResults<RealmConversation>> unreadCircleListener =
            list -> updateBadge(TAB_CIRCLE, list);

    /**
     * The pages hold back a search while hidden and don't run it when they become visible, so a
     * query is cleared when the user changes tab; a cleared query reloads every page.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Utilities.setChatTabPosition(position);
            if (!searchedText.isEmpty()) {
                clearSearch();
            }
        }
    };

    public static NewChatHomeFragment newInstance() {
        return new NewChatHomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Scoped to the activity: the host's search box posts the query, the pages read it.
        sharedViewmodel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        super.onCreate(savedInstanceState);
        if (realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_chat_home_fragment, container, false);
        viewPager = view.findViewById(R.id.vpPager);
        tabLayout = view.findViewById(R.id.tabs);
        vpPager = viewPager;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPager();
        setUnreadBadges();
        observerSearchQuery();
    }

    private void setPager() {
        // The pages live in the child fragment manager, so they go with this fragment.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        // setupWithViewPager builds the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        // All three pages stay alive, so each keeps its list and its search observer.
        viewPager.setOffscreenPageLimit(3);
        int position = Utilities.getChatTabPosition();
        if (position > 0 && position < 3) {
            viewPager.setCurrentItem(position, false);
        } else {
            Utilities.setChatTabPosition(TAB_DIRECT);
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void setUnreadBadges() {
        if (realm == null || realm.isClosed()) {
            return;
        }
        unreadDirectList = ConversationApi.getUnReadDMConversationNo(realm);
        if (DBUtils.checkRealmResultValid(unreadDirectList)) {
            updateBadge(TAB_DIRECT, unreadDirectList);
            unreadDirectList.addChangeListener(unreadDirectListener);
        }
        unreadCircleList = ConversationApi.getUnReadCircleConversationNo(realm);
        if (DBUtils.checkRealmResultValid(unreadCircleList)) {
            updateBadge(TAB_CIRCLE, unreadCircleList);
            unreadCircleList.addChangeListener(unreadCircleListener);
        }
    }

    /**
     * Shows the number of unread conversations on the tab, or no badge when there is none.
     */
    private void updateBadge(int position, RealmResults<RealmConversation> unreadList) {
        if (tabLayout == null) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        int count = DBUtils.checkRealmResultValid(unreadList) ? unreadList.size() : 0;
        if (count > 0) {
            tab.getOrCreateBadge().setNumber(count);
        } else {
            tab.removeBadge();
        }
    }

    private void observerSearchQuery() {
        sharedViewmodel.getSearchQuery().observe(getViewLifecycleOwner(), query -> {
            searchedText = query == null ? "" : query.trim();
        });
    }

    /**
     * Empties the host's search box, if it has one, and posts an empty query at once.
     */
    private void clearSearch() {
        searchedText = "";
        if (getActivity() != null) {
            EditText searchView = getActivity().findViewById(R.id._searchView);
            if (searchView != null) {
                searchView.setText("");
            }
        }
        sharedViewmodel.search("");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof HomeActivityIntractionListner) {
            ((HomeActivityIntractionListner) getActivity()).onScreenChanged(HomeActivityIntractionListner.FRAGMENT_CHIT_CHAT);
        }
    }

    @Override
    public void onDestroyView() {
        if (DBUtils.checkRealmResultValid(unreadDirectList)) {
            unreadDirectList.removeChangeListener(unreadDirectListener);
        }
        if (DBUtils.checkRealmResultValid(unreadCircleList)) {
            unreadCircleList.removeChangeListener(unreadCircleListener);
        }
        viewPager.removeOnPageChangeListener(pageChangeListener);
        // Another chat home may have replaced it already.
        if (vpPager == viewPager) {
            vpPager = null;
        }
        viewPager = null;
        tabLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        }
    }

    /**
     * tabTitles order, getItem positions and getCount must stay in step with TAB_DIRECT,
     * TAB_CIRCLE and TAB_DISCOVER.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final int[] tabTitles = new int[]{R.string.tab_direct, R.string.tab_circle, R.string.tab_discover};

        /**
         * The default behaviour calls setUserVisibleHint, which the pages use to run a search
         * only while they are visible.
         */
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == TAB_DIRECT) {
                return DirectFragment.newInstance();
            } else if (position == TAB_CIRCLE) {
                return CircleFragment.newInstance();
            } else {
                return DiscoverFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
