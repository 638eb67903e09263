/*
 * Lets the user pick members to filter by, across a two-tab pager of circle members and favorite
 * members. onCreate opens a Realm instance, and setData then builds two adapters and hands them,
 * with the shared selection lists, to the fragment each tab creates. Selection changes arrive
 * through the two adapter callbacks, which update the list of selected jids and a parallel list of
 * names, then refresh both adapters. A newly selected conversation is also passed to
 * RxFunction.addConversationForFilter, and onDestroy disposes that subscription and closes the
 * Realm instance.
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
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.adapters.FilterAllMemberAdapter;
import go.socialchains.app.chat.chatarea.adapters.FilterMemberAdapter;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.fragment.FavCircleMemberFragment;
import go.socialchains.app.chat.fragment.FavoriteMemberFragment;
import go.socialchains.app.chat.model.GroupMemberAndConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class FilterMembersActivity extends AppCompatActivity implements FilterMemberAdapter.OnMemberClick, FilterAllMemberAdapter.OnMemberClick {
    private TabLayout tbLayout;
    private ViewPager vpPaget;
    private CompositeDisposable compositeDisposable;
    /**
     * Passed to FilterAllMemberAdapter and to the circle-members fragment; nothing in this class
     * adds to it.
     */
    private List<GroupMemberAndConversation> groupMemberAndConversations = new ArrayList<>();
    private FilterMemberAdapter filterMemberAdapter;
    private FilterAllMemberAdapter filterAllMemberAdapter;
    /**
     * Jids of selected conversations. The same list object goes to both adapters and both
     * fragments, and the click callbacks change it in place.
     */
    private List<String> filterMemberArray = new ArrayList<>();
    /**
     * Names of selected conversations, added and removed together with filterMemberArray in the
     * click callbacks.
     */
    private List<String> filterMemberConversationArray = new ArrayList<>();
    private List<String> adminSuperAdminArray = new ArrayList<>();
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_members_activity);
        // renewing the realm instance for active object
        realm = RealmUtils.getInstance(uuid,getClass().getName());
        // realm must already be open before setData, because FilterMemberAdapter is built with it.
        initView();
        setToolbar();
        setData();
    }

    /*
     * Initialization of different layout Views
     * */
    private void initView() {
        tbLayout = findViewById(R.id.tbLayout);
        vpPaget = findViewById(R.id.vpPaget);
    }

    /*
     * For toolbar initialization on activity
     * */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /*
     *  Setting adapters, tabs and pager for member filtering
     * */
    private void setData() {
        filterAllMemberAdapter = new FilterAllMemberAdapter(this, groupMemberAndConversations, filterMemberArray, this);
        filterMemberAdapter = new FilterMemberAdapter(this, realm, filterMemberArray, this);


        tbLayout.addTab(tbLayout.newTab().setText("Circle Members"));
        tbLayout.addTab(tbLayout.newTab().setText("Favorite Members"));
        tbLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The tab count is read after the two addTab calls, so the pager gets two pages.
        final FilterPagerAdapter adapter = new FilterPagerAdapter(getSupportFragmentManager(), tbLayout.getTabCount());
        vpPaget.setAdapter(adapter);
        // Swiping the pager updates the selected tab through TabLayoutOnPageChangeListener.
        vpPaget.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tbLayout));
        ChatUtils.setTabSelectedListener(tbLayout, vpPaget);
    }

    private void addConversationForFilter(RealmConversation newConversations) {
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(
                RxFunction.addConversationForFilter(realm, newConversations)
                        .subscribeWith(new DisposableObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean baseModel) {
                                ChatUtils.printLog("FileCreateDeleteLog", "");
                            }

                            @Override
                            public void onError(Throwable e) {
                                ChatUtils.printLog("FileCreateDeleteLog", "");
                            }

                            @Override
                            public void onComplete() {
                                ChatUtils.printLog("FileCreateDeleteLog", "");
                            }
                        })
        );
    }

    /*
     * Return to its parent activity
     * */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first here; then any pending filter subscription is disposed before
        // realm is closed.
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
    }

    private class FilterPagerAdapter extends FragmentPagerAdapter {
        int totalTabs;

        public FilterPagerAdapter(FragmentManager fm, int totalTabs) {
            super(fm);
            this.totalTabs = totalTabs;
        }

        // This determines the fragment for each tab
        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return FavCircleMemberFragment.newInstance(filterAllMemberAdapter, filterMemberAdapter, groupMemberAndConversations, filterMemberArray, adminSuperAdminArray);
                case 1:
                    return FavoriteMemberFragment.newInstance(filterAllMemberAdapter, filterMemberAdapter, filterMemberArray, adminSuperAdminArray, filterMemberConversationArray);
                default:
                    // Not reached while totalTabs is 2, since the pager asks only for positions 0
                    // and 1.
                    return null;
            }
        }

        // This determines the number of tabs
        @Override
        public int getCount() {
            return totalTabs;
        }
    }

    @Override
    public void onClickFilterItem(RealmConversation conversation) {
        // List.remove(Object) drops the first equal entry and does nothing when none matches.
        // FilterMemberAdapter gets the updated list, while the other adapter is only told to
        // redraw.
        filterMemberArray.remove(conversation.getJid());
        filterMemberConversationArray.remove(conversation.getName());
        filterMemberAdapter.updateData(filterMemberArray);
        filterAllMemberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickItem(RealmConversation myConversationModel) {
        // Toggles the clicked conversation: a present jid is removed, and an absent one is added
        // with its name and passed to addConversationForFilter when realm is open. Both adapters
        // then get the updated jid list; for example, clicking the same member twice leaves both
        // lists as they started.
        if (filterMemberArray.contains(myConversationModel.getJid())) {
            filterMemberArray.remove(myConversationModel.getJid());
            filterMemberConversationArray.remove(myConversationModel.getName());
        } else {
            if (realm != null) {
                addConversationForFilter(myConversationModel);
            }
            filterMemberArray.add(myConversationModel.getJid());
            filterMemberConversationArray.add(myConversationModel.getName());
        }
        filterMemberAdapter.updateData(filterMemberArray);
        filterAllMemberAdapter.updateDataFilterData(filterMemberArray);
    }
}
