/*
 * Lets the user pick direct conversations to share to, showing a recent section and an
 * all-conversations section, both filtered by the search box. setData first loads the XMPP block
 * list, then funGetRecentList queries recent conversations and hands detached copies to
 * GetRecentDirectDataTask. That task drops blocked or message-less entries, then fills the recent
 * list and queries the remaining conversations with the recent JIDs. Each search edit repeats that
 * path. The selection is held in three parallel lists owned by the caller and shared with both
 * adapters, and a Realm instance lives from onCreate or onResume until onDestroy.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ShareImageVideoActivity;
import go.socialchains.app.chat.chatarea.adapters.ConversationListAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.LocalAndDomainpartJid;

public class ShareToDirectFragment extends Fragment implements ConversationListAdapter.RecyclerItemClickListener {
    private LinearLayout llEmptyView, llRecentView, llAllView, llSearchEmptyView;
    private RecyclerView rvList, rvListRecent;
    private EditText etSearch;
    /**
     * Parallel lists where index i of each describes the same selected conversation; they are the
     * caller's own list objects, so every change onItemClick makes is seen by the caller.
     */
    private List<String> selectedJidArray;
    private List<String> selectedNameArray;
    private List<Integer> selectedConversationTypeArray;

    private ConversationListAdapter adb;
    private ConversationListAdapter adbRecent;
    /**
     * JIDs of every recent conversation the query returned, blocked ones included, passed to
     * getAllNormalConversationList with the search text.
     */
    private List<String> listRecentJid;
    private List<RealmConversation> list, listRecent;

    /**
     * Per-instance key passed with the class name to RealmUtils when opening and closing realm.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;
    List<Jid> blockedList = null;
    boolean isInBlock = false;

    /**
     * Keeps references to the caller's lists rather than copies; onItemClick edits them in place.
     */
    public static ShareToDirectFragment newInstance(List<String> selectedJidArray, List<String> selectedNameArray, List<Integer> selectedConversationTypeArray) {
        ShareToDirectFragment instance = new ShareToDirectFragment();
        instance.selectedJidArray = selectedJidArray;
        instance.selectedNameArray = selectedNameArray;
        instance.selectedConversationTypeArray = selectedConversationTypeArray;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_to_direct_fragment, container, false);
        initView(view);
        // setData needs realm for its queries, and onCreate has already opened it before this
        // runs.
        setData();
        return view;
    }

    private void initView(View v) {
        etSearch = v.findViewById(R.id.etSearch);
        llEmptyView = v.findViewById(R.id.llEmptyView);
        llRecentView = v.findViewById(R.id.llRecentView);
        llAllView = v.findViewById(R.id.llAllView);
        llSearchEmptyView = v.findViewById(R.id.llSearchEmptyView);
        rvList = v.findViewById(R.id.rvList);
        rvListRecent = v.findViewById(R.id.rvListRecent);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvListRecent.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * If there is no connection or the block-list request throws, blockedList stays null and no
     * conversation is treated as blocked.
     */
    private void setData() {
        try {
            AbstractXMPPConnection xmppConnection = SocialChainApp.getInstance().getConnection();
            if(xmppConnection != null) {
                BlockingCommandManager blockingCommandManager = BlockingCommandManager.getInstanceFor(xmppConnection);
                blockedList = blockingCommandManager.getBlockList();
                ChatUtils.printLog("<>>>", blockedList.size() + "");
            }
        } catch (InterruptedException | SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both adapters receive the same selectedJidArray, so a toggle in onItemClick shows in
        // either list once its item is refreshed.
        adbRecent = new ConversationListAdapter(getActivity(), selectedJidArray, this);
        rvListRecent.setAdapter(adbRecent);
        adb = new ConversationListAdapter(getActivity(), selectedJidArray, this);
        rvList.setAdapter(adb);
        // The listener is attached before the first load, and afterTextChanged reloads only while
        // realm is non-null.
        setEvents();

        funGetRecentList();
    }

    private void funGetRecentList() {
        // New list objects on each call: the task captures these references, and onPostExecute
        // compares them with the current fields to drop results of an older search. For example,
        // typing "a" then "ab" quickly starts two tasks, and when the first one finishes
        // listRecent already points to the second task's list, so it returns without touching the
        // views.
        listRecent = new ArrayList<>();
        listRecentJid = new ArrayList<>();

        RealmResults<RealmConversation> realmConversationRealmResults = ConversationApi.getRecentDirectList(realm, etSearch.getText().toString().trim());
        // copyFromRealm returns detached objects, so the task can read them apart from the Realm
        // instance.
        List<RealmConversation> listTemp = realm.copyFromRealm(realmConversationRealmResults);
        new GetRecentDirectDataTask(listTemp).execute();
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
                if (realm != null)
                    funGetRecentList();
            }
        });
    }

    /**
     * Reloads the all-conversations list and picks the empty view: llEmptyView for an empty
     * search, llSearchEmptyView otherwise.
     */
    private void getData(String strSearch) {
        RealmResults<RealmConversation> realmConversationRealmResults = ConversationApi.getAllNormalConversationList(realm, listRecentJid, strSearch);
        list = realm.copyFromRealm(realmConversationRealmResults);

        if (strSearch.isEmpty()) {
            llSearchEmptyView.setVisibility(View.GONE);
            if (list != null)
                llEmptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            else llEmptyView.setVisibility(View.VISIBLE);
        } else {
            llEmptyView.setVisibility(View.GONE);
            if (list != null)
                llSearchEmptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            else llSearchEmptyView.setVisibility(View.VISIBLE);
        }

        if (list != null) {
            adb.updateData(list);
        }
    }

    @Override
    public void onItemClick(RealmConversation realmConversation, int position) {
        // Toggle: a JID already selected is removed from all three lists; otherwise its JID, name
        // and type are appended to all three.
        if (selectedJidArray.contains(realmConversation.getJid())) {
            // indexOf returns an int, so remove(int) drops by index, and it must run before the
            // JID is removed or indexOf would give -1. With JIDs [a, b] and types [1, 2],
            // deselecting b removes type index 1, leaving [1].
            selectedConversationTypeArray.remove(selectedJidArray.indexOf(realmConversation.getJid()));
            selectedJidArray.remove(realmConversation.getJid());
            selectedNameArray.remove(realmConversation.getName());
        } else {
            selectedJidArray.add(realmConversation.getJid());
            selectedNameArray.add(realmConversation.getName());
            selectedConversationTypeArray.add(realmConversation.getConversationType());
        }
        int visible = selectedJidArray.isEmpty() ? View.GONE : View.VISIBLE;
        ShareImageVideoActivity.fabForwardButton.setVisibility(visible);
        ShareImageVideoActivity.rlBottomView.setVisibility(visible);
        // List toString gives "[Ann, Bob]"; stripping the brackets shows "Ann, Bob".
        ShareImageVideoActivity.tvSelectedName.setText(selectedNameArray.toString().replace("[", "").replace("]", ""));
        // Scrolls to the right end after a 100 ms delay so the name added last is in view.
        ShareImageVideoActivity.hsvSelectedName.postDelayed(() -> ShareImageVideoActivity.hsvSelectedName.fullScroll(View.FOCUS_RIGHT), 100);
        // The same position is refreshed in both adapters, each guarded by that adapter's item
        // count.
        if (position <= adbRecent.getItemCount())
            adbRecent.notifyItemChanged(position);
        if (position <= adb.getItemCount())
            adb.notifyItemChanged(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens realm when it is null or closed, so a resumed fragment has an open instance for
        // searches.
        if(realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(realm == null || realm.isClosed()) {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(realm != null) {
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        }
    }
    
    /**
     * Filters the recent conversations, then refreshes the recent and all sections along with the
     * empty views.
     */
    private class GetRecentDirectDataTask extends AsyncTaskThread<Void, Boolean> {
        private final List<RealmConversation> conversationList;
        /**
         * Captured when the task is constructed, which is right after funGetRecentList created
         * these lists.
         */
        private final List<RealmConversation> recentTarget = listRecent;
        private final List<String> recentJidTarget = listRecentJid;

        private GetRecentDirectDataTask(List<RealmConversation> conversation) {
            this.conversationList = conversation;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                for (int i = 0; i < conversationList.size(); i++) {
                    // isInBlock is reset for each conversation.
                    boolean isInBlock = false;
                    RealmConversation recentConversation = conversationList.get(i);
                    RealmMessage realmMessage = recentConversation.getRealmMessage();

                    // blockedList stays null when there is no XMPP connection
                    for (int j = 0; blockedList != null && j < blockedList.size(); j++) {
                        // Block-list entries without a localpart never match a conversation.
                        Jid l = blockedList.get(j);
                        if (l.getLocalpartOrNull() != null && l.getLocalpartOrNull().equals(recentConversation.getJid())) {
                            isInBlock = true;
                        }
                    }
                    // Every recent JID is recorded, but only conversations that have a message and
                    // are not blocked are shown.
                    recentJidTarget.add(recentConversation.getJid());
                    if (realmMessage != null && !isInBlock)
                        recentTarget.add(recentConversation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned value is not read by onPostExecute.
            return false;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Stops if a newer search replaced listRecent or realm is null or closed, since the
            // query below needs an open realm.
            if (recentTarget != listRecent || realm == null || realm.isClosed())
                return;
            llRecentView.setVisibility(listRecent.isEmpty() ? View.GONE : View.VISIBLE);
            adbRecent.updateData(listRecent);
            if (realm != null) {
                // Fetches the all-conversations list, passing the recent JIDs and the current
                // trimmed search text.
                final RealmResults<RealmConversation> realmConversationRealmResults = ConversationApi.getAllNormalConversationList(realm, listRecentJid, etSearch.getText().toString().trim());
                list = realm.copyFromRealm(realmConversationRealmResults);
            }
            llAllView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            adb.updateData(list);

            // When both sections are empty, the two section views are hidden and the shared empty
            // view is shown.
            if (list.isEmpty() && listRecent.isEmpty()) {
                llRecentView.setVisibility(View.GONE);
                llAllView.setVisibility(View.GONE);
                llEmptyView.setVisibility(View.VISIBLE);
            } else
                llEmptyView.setVisibility(View.GONE);
        }
    }
}
