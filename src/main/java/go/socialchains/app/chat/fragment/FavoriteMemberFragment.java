/*
 * Shows and edits the member filter of one conversation, looked up by the "ARGS_JID" extra of the
 * hosting activity. On view creation it reads the stored comma-separated filter member list and
 * drops every group member found in the database and the current user. It then builds display
 * names index-aligned with the remaining jids and hands the jids to the FilterMemberAdapter
 * supplied by the caller. A search box filters those names and passes the matching jids back to
 * the adapter, while the switch and the clear button change the conversation's filter settings. A
 * Realm instance opened in onCreate and closed in onDestroy backs the lookups and the clear-filter
 * write.
 */
package go.socialchains.app.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.chatarea.adapters.FilterAllMemberAdapter;
import go.socialchains.app.chat.chatarea.adapters.FilterMemberAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.GroupMemberApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.databinding.FavoriteMemberFragmentBinding;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FavoriteMemberFragment extends Fragment implements View.OnClickListener {

    /**
     * Loaded by jid in setData, which fills the list only when this is a valid Realm object.
     */
    private RealmConversation conversation;
    /**
     * Read from the activity's "ARGS_JID" extra in getIntentData before setData uses it for the
     * conversation lookup.
     */
    private String jid = "";
    FavoriteMemberFragmentBinding binding;
    private FilterMemberAdapter filterMemberAdapter;
    /**
     * Jids of the filtered members; the list object comes from the caller through newInstance and
     * is changed in place here, so the caller holds the same contents.
     */
    private List<String> filterMemberArray;
    /**
     * Display names, one per entry of filterMemberArray at the same index; filter depends on that
     * alignment to map a matching name back to its jid.
     */
    private List<String> filterMemberConversationArray;
    /**
     * Jids kept out of the selectable list: group members from the database plus the current user;
     * database entries are added without a contains check, so duplicates can occur.
     */
    private List<String> adminSuperAdminArray;
    /**
     * Jids matched by the latest search; filter replaces it with a new list on each call.
     */
    private List<String> tempArray = new ArrayList<>();
    private FilterAllMemberAdapter filterAllMemberAdapter;

    /**
     * Per-instance key passed, together with the class name, to RealmUtils both when opening and
     * when closing the instance, so the two calls match.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    /**
     * Takes the caller's adapters and lists by reference, so the fragment fills and filters those
     * same objects.
     */
    public static FavoriteMemberFragment newInstance(FilterAllMemberAdapter filterAllMemberAdapter, FilterMemberAdapter filterMemberAdapter, List<String> filterMemberArray, List<String> adminSuperAdminArray, List<String> filterMemberConversationArray) {
        FavoriteMemberFragment favoriteMemberFragment = new FavoriteMemberFragment();
        favoriteMemberFragment.filterMemberArray = filterMemberArray;
        favoriteMemberFragment.filterMemberAdapter = filterMemberAdapter;
        favoriteMemberFragment.filterAllMemberAdapter = filterAllMemberAdapter;
        favoriteMemberFragment.adminSuperAdminArray = adminSuperAdminArray;
        favoriteMemberFragment.filterMemberConversationArray = filterMemberConversationArray;
        return favoriteMemberFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.favorite_member_fragment, container, false);
        // getIntentData must run before setData because the conversation lookup uses jid; the
        // realm is already open here because onCreate precedes onCreateView.
        getIntentData();
        initView();
        setOnClickListner();
        setData();
        return binding.getRoot();
    }

    private void setOnClickListner() {
        binding.btnClear.setOnClickListener(this);

        // Each toggle marks the filter as changed, then passes the realm, the conversation, the
        // switch views and both adapters' item counts to ChatUtils, which applies the change.
        binding.switchFilter.setOnCheckedChangeListener((view, isChecked) -> {
            Utilities.setIsFilterUpdate(true);
            ChatUtils.funChangeFilterSwitch(realm,conversation,binding.switchFilter,binding.tvSwitchName, filterMemberAdapter.getItemCount() ,filterAllMemberAdapter.getItemCount());
        });
    }

    private void funGetConversation() {
        // Leaves conversation untouched when no realm is open; setData's validity check then
        // decides whether anything is shown.
        if(realm!=null)
            conversation = ConversationApi.getConversation(realm,jid);
    }

    private void funAddMemberFromFilter() {
        // Both the stored count and the member string must be non-empty; the string is split on
        // commas, so "a@x,b@x" adds two jids. After the filter is cleared both fields are "", so
        // nothing is added.
        if (!conversation.getFilterMemberCount().isEmpty() && !conversation.getFilterMember().isEmpty()) {
            String filterMember = conversation.getFilterMember();
            String[] filterMemberArrays = filterMember.split(",");
            filterMemberArray.addAll(Arrays.asList(filterMemberArrays));
        }
    }

    private void setData() {
        try {
            funGetConversation();
            // Everything below needs a live conversation; otherwise the list, the search watcher
            // and the adapter are left unset.
            if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
                ChatUtils.funUpdateSwitchFilter(getActivity(), conversation, binding.switchFilter, binding.tvSwitchName);
                funAddMemberFromFilter();
                // Order matters: stored members are loaded first, then group members and the
                // current user are removed, and only then are names built, so they line up with
                // the final jid list.
                funAddAdminArrayFromDatabase();
                funAddSelfIntoArray();
                // Keeps the current user out of the selectable list; remove(Object) drops only the
                // first occurrence.
                filterMemberArray.remove(SocialChainApp.getUserName());
                funFilteredMemberArray();
                // The watcher reruns filter with the trimmed search text; an empty text matches
                // every name because contains("") is true.
                Runnable runnable = () -> filter(binding.etSearch.getText().toString().trim());
                ChatUtils.funSetEditTextWatcher(binding.etSearch, runnable);
                // The empty view shows when no members remain, for example when every stored jid
                // belonged to a group member.
                binding.llEmptyView.setVisibility(filterMemberArray.isEmpty() ? View.VISIBLE : View.GONE);
                filterMemberAdapter.updateData(filterMemberArray, binding.llEmptyView);
                binding.rvFilterList.setAdapter(filterMemberAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the name list with one display name per remaining member jid, in the same order,
     * keeping the name and jid lists index-aligned.
     */
    private void funFilteredMemberArray() {
        filterMemberConversationArray.clear();
        for (int i = 0; i < filterMemberArray.size(); i++) {
            if(realm!=null) {
                RealmConversation memberConversation = ConversationApi.getConversation(realm,filterMemberArray.get(i));
                // Uses the jid itself as the name when no conversation exists for it, so each jid
                // still gets exactly one entry.
                filterMemberConversationArray.add(memberConversation != null ? memberConversation.getName() : filterMemberArray.get(i));
            }
        }
    }

    private void funAddSelfIntoArray() {
        // Adds the current user only when absent, so repeated calls don't duplicate it.
        if (!adminSuperAdminArray.contains(SocialChainApp.getUserName())) {
            adminSuperAdminArray.add(SocialChainApp.getUserName());
        }
    }

    /**
     * For each valid group member with a linked conversation, records its jid as excluded and
     * removes it from the selectable list; entries failing the check are skipped.
     */
    private void funAddAdminArrayFromDatabase() {
        RealmResults<RealmGroupMember> realmGroupMemberResult = GroupMemberApi.getAllGroupMembersList(realm, conversation.getServerCircleId());
        for (int i = 0; i < realmGroupMemberResult.size(); i++) {
            RealmGroupMember realmGroupMember = realmGroupMemberResult.get(i);
            if (DBUtils.checkRealmObjectValid(realmGroupMember) && realmGroupMember.getRealmConversation() != null) {
                adminSuperAdminArray.add(realmGroupMember.getRealmConversation().getJid());
                filterMemberArray.remove(realmGroupMember.getRealmConversation().getJid());
            }
        }
    }

    private void filter(String text) {
        tempArray = new ArrayList<>();
        // names and member jids share the same index
        for (int i = 0; i < filterMemberConversationArray.size(); i++) {
            String d = filterMemberConversationArray.get(i);
            // Case-insensitive substring match on the name, collecting the jid at the same index;
            // searching "ann" keeps the jid whose name is "Anna".
            if (d.toLowerCase().contains(text.toLowerCase())) {
                tempArray.add(filterMemberArray.get(i));
            }
        }
        binding.llSearchEmptyView.setVisibility(getSearchEmptyVisibility(text));
        filterMemberAdapter.updateSearchData(text, tempArray);
    }

    private int getSearchEmptyVisibility(String searchText) {
        // An empty search with no results hides the search-empty view and leaves llEmptyView to
        // cover it; any other search shows it only when nothing matched, so "zz" with no matches
        // gives VISIBLE.
        return (searchText.isEmpty() && tempArray.isEmpty()) ? View.GONE : tempArray.isEmpty() ? View.VISIBLE : View.GONE;
    }

    private void getIntentData() {
        // Any exception, such as having no attached activity, is printed, and jid keeps its
        // previous value.
        try {
            jid = getActivity().getIntent().getStringExtra("ARGS_JID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        binding.rvFilterList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void showAlertForClearFilter() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getActivity().getResources().getString(R.string.alert_title_note));
        alertDialogBuilder.setMessage(getActivity().getResources().getString(R.string.msgClearFilter));
        alertDialogBuilder.setPositiveButton("Yes", (dialog, arg1) -> {
            dialog.dismiss();
            // Realm objects can only be changed inside a write transaction; resetting the count
            // and the member string to "" also makes funAddMemberFromFilter skip them on the next
            // load.
            realm.executeTransaction(realm -> {
                if (DBUtils.checkRealmObjectValid(conversation)) {
                    conversation.setFilterApply(false);
                    conversation.setFilterMemberCount("");
                    conversation.setFilterMember("");
                }
            });
            // Closes the screens registered under these names, then reopens ConversationActivity
            // for the same jid while the conversation is still valid, and finishes the current
            // activity with a fade.
            Utilities.closeAllScreens("CircleDetailsActivity");
            Utilities.closeAllScreens("ConversationActivity");
            Toast.makeText(getActivity(), getResources().getString(R.string.msgFilterCleared), Toast.LENGTH_SHORT).show();
            if (DBUtils.checkRealmObjectValid(conversation)) {
                Intent intent = new Intent(
                        getActivity(),
                        go.socialchains.app.chat.activity.ConversationActivity.class);
                intent.putExtra("ARGS_JID", conversation.getJid());
                getActivity().startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

        });
        alertDialogBuilder.setNegativeButton("No", null);
        AlertDialog alerts = alertDialogBuilder.create();
        alerts.show();
        // getButton returns null before show(), so the button colours can only be set after the
        // dialog is shown.
        alerts.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        alerts.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
    }

    @Override
    public void onClick(View v) {
        // Only btnClear registers this fragment as its click listener.
        switch (v.getId()) {
            case R.id.btnClear:
                showAlertForClearFilter();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens under the same uuid key when no instance is held or the held one is closed.
        if (realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening here, before onCreateView, lets setData find an open realm on first display.
        if (realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes with the same uuid and class name that were used to open the instance.
        if(realm!=null)
            RealmUtils.closeInstance(realm,uuid,getClass().getName());
    }

}
