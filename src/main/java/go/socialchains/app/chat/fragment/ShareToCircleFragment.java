/*
 * Lists circles the user may post to in two sections, recent and all, and toggles a circle in or
 * out of the share selection when a row is clicked. setData builds two ConversationListAdapter
 * instances over the same selectedJidArray and starts the first load, and each later search text
 * change starts the load again. Loading is a chain: GetRecentCirclesTask collects recent circles,
 * and its onPostExecute starts GetOtherCirclesTask with the recent jids, whose result fills the
 * second section. Every load uses new list objects, and each task drops its result once the
 * fragment fields point at different lists, so only the newest search reaches the screen. Clicks
 * keep three parallel selection lists in step and update static views on ShareImageVideoActivity.
 */
package go.socialchains.app.chat.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.chat.activity.ShareImageVideoActivity;
import go.socialchains.app.chat.chatarea.adapters.ConversationListAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShareToCircleFragment extends Fragment implements ConversationListAdapter.RecyclerItemClickListener {

    private RecyclerView rvListRecent, rvList;
    private ConversationListAdapter adbRecent, adb;
    private LinearLayout llEmptyView, llSearchEmptyView, llRecentView, llAllView;
    private EditText etSearch;

    /**
     * Result of the last accepted GetOtherCirclesTask. It is replaced with that task's list, never
     * filled in place.
     */
    private List<RealmConversation> conversationNewList = new ArrayList<>();
    /**
     * listRecent and listRecentJid are replaced together at each load. The tasks compare these
     * object identities to tell the current run from a stale one.
     */
    private List<RealmConversation> listRecent;
    /**
     * selectedJidArray, selectedNameArray and selectedConversationTypeArray are parallel lists:
     * one index in each describes one selected conversation.
     */
    private List<String> listRecentJid,selectedJidArray,selectedNameArray;
    private List<Integer> selectedConversationTypeArray;
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    public ShareToCircleFragment() {

    }

    /**
     * The lists are kept only in fields, not the arguments Bundle, so an instance built through
     * the no-argument constructor has them null and onItemClick would fail on them.
     */
    public static ShareToCircleFragment newInstance(List<String> selectedJidArray,List<String> selectedNameArray,
                                                    List<Integer> selectedConversationTypeArray) {
        ShareToCircleFragment fragment = new ShareToCircleFragment();
        fragment.selectedJidArray=selectedJidArray;
        fragment.selectedNameArray=selectedNameArray;
        fragment.selectedConversationTypeArray=selectedConversationTypeArray;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.share_to_circle_fragment, container, false);
        initView(v);
        setData();
        return v;
    }


    private void initView(View v) {
        etSearch = v.findViewById(R.id.etSearch);
        llEmptyView = v.findViewById(R.id.llEmptyView);
        llSearchEmptyView = v.findViewById(R.id.llSearchEmptyView);
        rvList = v.findViewById(R.id.rvList);
        rvListRecent = v.findViewById(R.id.rvListRecent);
        llRecentView = v.findViewById(R.id.llRecentView);
        llAllView = v.findViewById(R.id.llAllView);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvListRecent.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setData() {
        // Both adapters receive the same selectedJidArray object that onItemClick changes.
        adbRecent = new ConversationListAdapter(getActivity(), selectedJidArray,this);
        rvListRecent.setAdapter(adbRecent);

        adb = new ConversationListAdapter(getActivity(), selectedJidArray, this);
        rvList.setAdapter(adb);

        // The watcher is attached before the first load, so an edit made while that load runs
        // starts a newer one that replaces it.
        setEvents();
        funGetRecentCircleList();
    }

    private void setEvents() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit restarts the whole two-step load, and runs started by earlier edits
                // are discarded in their onPostExecute.
                funGetRecentCircleList();
            }
        });
    }

    private void funGetRecentCircleList() {
        // New lists are created instead of clearing the old ones, so a task still running from an
        // older search fills only its own lists, which then fail the identity check.
        listRecent = new ArrayList<>();
        listRecentJid = new ArrayList<>();
        new GetRecentCirclesTask(etSearch.getText().toString().trim()).execute();
    }

    @Override
    public void onItemClick(RealmConversation item, int pos) {
        if (selectedJidArray.contains(item.getJid())) {
            // The type is removed by the jid's index before the jid itself is removed; once the
            // jid is gone, indexOf returns -1. The name is removed by the same index, also before
            // the jid.
            selectedConversationTypeArray.remove(selectedJidArray.indexOf(item.getJid()));
            selectedNameArray.remove(selectedJidArray.indexOf(item.getJid()));
            selectedJidArray.remove(item.getJid());
        } else {
            // Appending to all three lists keeps them index-aligned.
            selectedJidArray.add(item.getJid());
            selectedNameArray.add(item.getName());
            selectedConversationTypeArray.add(item.getConversationType());
        }

        ShareImageVideoActivity.fabForwardButton.setVisibility(selectedJidArray.isEmpty() ? View.GONE : View.VISIBLE);
        ShareImageVideoActivity.rlBottomView.setVisibility(selectedJidArray.isEmpty() ? View.GONE : View.VISIBLE);
        // For example, names [Ann, Bob] print as "[Ann, Bob]" and show here as "Ann, Bob".
        ShareImageVideoActivity.tvSelectedName.setText(selectedNameArray.toString().replace("[", "").replace("]", ""));
        // After a 100 ms delay, the name strip scrolls to its right end, where the name just
        // appended sits.
        ShareImageVideoActivity.hsvSelectedName.postDelayed(
                () -> ShareImageVideoActivity.hsvSelectedName.fullScroll(View.FOCUS_RIGHT), 100);

        if (pos <= adbRecent.getItemCount()) adbRecent.notifyItemChanged(pos);
        if (pos <= adb.getItemCount()) adb.notifyItemChanged(pos);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new instance is fetched only when there is none or it has been closed.
        if(realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the fragment's own instance is closed here, because the tasks open and close their
        // own instances.
        if (realm != null) {
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        }
    }

    private class GetRecentCirclesTask extends AsyncTaskThread<Void, Boolean> {
        private final String searchString;
        /**
         * These initializers run when the task is constructed, so they capture the lists current
         * at that moment. Later loads replace the fragment fields but not these references.
         */
        private final List<RealmConversation> listRecent = ShareToCircleFragment.this.listRecent;
        private final List<String> listRecentJid = ShareToCircleFragment.this.listRecentJid;

        private GetRecentCirclesTask(String searchString) {
            this.searchString = searchString;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // The task opens a Realm of its own for this work and closes it in finally, instead of
            // using the fragment's instance.
            String uuid = UUID.randomUUID().toString();
            Realm realm = null;
            try {
                realm = RealmUtils.getInstance(uuid, getClass().getName());
                // copyFromRealm returns unmanaged copies, which stay readable after this Realm is
                // closed in finally.
                List<RealmConversation> list = realm.copyFromRealm(ConversationApi.getAllCircleByLastMsgTime(realm, searchString));
                RealmConversation item;
                for (int i = 0; i < list.size(); i++) {
                    item = list.get(i);
                    RealmMessage lastMessage = item.getRealmMessage();

                    // For example, a post permission level of 2 with role 3 gives 2 < 3, so the
                    // circle is left out. With role 2 or 1 it is kept, provided it has a last
                    // message.
                    boolean cannotPostMessage = item.getRealmRolePermission().getPostMessage() < item.getRole();
                    if (lastMessage != null && !cannotPostMessage) {
                        listRecent.add(item);
                        listRecentJid.add(item.getJid());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (realm != null) {
                    RealmUtils.closeInstance(realm, uuid, getClass().getName());
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean isExist) {
            // A newer funGetRecentCircleList has replaced the field, so this result and the
            // follow-up task are both dropped.
            if (listRecent != ShareToCircleFragment.this.listRecent)
                return;
            llRecentView.setVisibility(listRecent.isEmpty() ? View.GONE : View.VISIBLE);
            adbRecent.updateData(listRecent);

            // The second query starts only after the recent jids are known, because they are
            // passed to it.
            new GetOtherCirclesTask(etSearch.getText().toString().trim()).execute();
        }
    }

    private class GetOtherCirclesTask extends AsyncTaskThread<Void, Boolean> {
        /**
         * Captured when the task is created inside the recent task's onPostExecute, after that
         * task's identity check, so it belongs to the current run.
         */
        private final List<String> listRecentJid = ShareToCircleFragment.this.listRecentJid;
        /**
         * Shadows the fragment field of the same name. The result is copied to the fragment only
         * if this run is still current.
         */
        private List<RealmConversation> conversationNewList = new ArrayList<>();

        private String searchString;

        private GetOtherCirclesTask(String searchString) {
            this.searchString = searchString;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            String uuid = UUID.randomUUID().toString();
            Realm realm = null;
            try {
                realm = RealmUtils.getInstance(uuid, getClass().getName());
                // The recent jids go to the query along with the search text.
                List<RealmConversation> list = realm.copyFromRealm(ConversationApi.getAllCircleConversationList(realm, listRecentJid,searchString));
                conversationNewList = new ArrayList<>();
                if (list != null) {
                    for (int x = 0; x < list.size(); x++) {
                        // Keeps only GROUP conversations whose post permission level is at least
                        // the role, the reverse of the recent-list test, so equal values pass.
                        if (list.get(x).getConversationType() == ConversationType.GROUP) {
                            boolean canPostMessage = list.get(x).getRealmRolePermission().getPostMessage() >= list.get(x).getRole();
                            if (canPostMessage) {
                                conversationNewList.add(list.get(x));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (realm != null) {
                    RealmUtils.closeInstance(realm, uuid, getClass().getName());
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean isExist) {
            // listRecentJid and listRecent are replaced together, so a match here also means the
            // fragment's listRecent is this run's result, which the empty check below reads.
            if (listRecentJid != ShareToCircleFragment.this.listRecentJid)
                return;
            ShareToCircleFragment.this.conversationNewList = conversationNewList;
            llAllView.setVisibility(conversationNewList.isEmpty() ? View.GONE : View.VISIBLE);
            // When both sections are empty, both are hidden and llEmptyView shows. Otherwise
            // llEmptyView hides and each section keeps the visibility set for it.
            if (listRecent.isEmpty() && conversationNewList.isEmpty()) {
                llAllView.setVisibility(View.GONE);
                llRecentView.setVisibility(View.GONE);
                llEmptyView.setVisibility(View.VISIBLE);
            } else {
                llEmptyView.setVisibility(View.GONE);
            }
            adb.updateData(conversationNewList);
        }
    }
}
