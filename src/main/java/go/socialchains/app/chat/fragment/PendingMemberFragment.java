package go.socialchains.app.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import go.socialchains.app.R;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.adapters.JoinedAndPendingMemberAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Shows the people invited to a circle who have not joined yet, and writes the count into the
 * second tab of the host, e.g. "Pending (3)". The counterpart of JoinedMemberFragment: the same
 * group_invite request, with joined=False.
 * <p>
 * newInstance takes no arguments, so the circle is read from the host activity's intent
 * (ARGS_CIRCLE_JID, as InvitedMembersActivity receives it) and looked up in Realm; the tab is the
 * host's tbLayout tab at index 1.
 */
public class PendingMemberFragment extends Fragment {
    private static final String TMP_PENDING_ZERO = "Pending (0)";
    private static final int PENDING_TAB_INDEX = 1;

    private RecyclerView rvList;
    private TextView emptyData;
    private ProgressBar pbBar;
    private JoinedAndPendingMemberAdapter adb;
    private CompositeDisposable compositeDisposable;

    public static PendingMemberFragment newInstance() {
        return new PendingMemberFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pending_member_fragment, container, false);
        initView(view);
        setData();
        return view;
    }

    private void initView(View v) {
        rvList = v.findViewById(R.id.rvList);
        emptyData = v.findViewById(R.id.emptyData);
        pbBar = v.findViewById(R.id.pbBar);

        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setData() {
        getPendingMembers();
    }

    /**
     * The server circle id of the host's circle, or "" when the host passed no jid or the circle
     * is not stored. The Realm is opened only for this read; the id is a plain string.
     */
    private String funGetServerCircleId() {
        String circleJid = getActivity() != null ? getActivity().getIntent().getStringExtra("ARGS_CIRCLE_JID") : null;
        if (circleJid == null || circleJid.isEmpty()) {
            return "";
        }
        String uuid = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(uuid, getClass().getName());
            RealmConversation conversation = ConversationApi.getConversation(realm, circleJid);
            return DBUtils.checkRealmObjectValid(conversation) ? conversation.getServerCircleId() : "";
        } catch (Exception e) {
            ChatUtils.printLog("FileCreateDeleteLog", "" + e.getLocalizedMessage());
            return "";
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, uuid, getClass().getName());
            }
        }
    }

    /**
     * The host's Pending tab, or null while the fragment is not attached to a host with tabs.
     */
    private TabLayout.Tab funGetTab() {
        if (getActivity() == null) {
            return null;
        }
        TabLayout tbLayout = getActivity().findViewById(R.id.tbLayout);
        return tbLayout != null ? tbLayout.getTabAt(PENDING_TAB_INDEX) : null;
    }

    private void funSetTabText(String text) {
        TabLayout.Tab tab = funGetTab();
        if (tab != null) {
            tab.setText(text);
        }
    }

    private void getPendingMembers() {
        pbBar.setVisibility(View.VISIBLE);
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(
                RxFunction.getJoinedMembersRx(funGetServerCircleId(), "False")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                            @Override
                            public void onNext(Map<Integer, Object> response) {
                                pbBar.setVisibility(View.GONE);
                                funResponseOfPendingMember(response);
                            }

                            @Override
                            public void onError(Throwable e) {
                                funSetTabText(TMP_PENDING_ZERO);
                                pbBar.setVisibility(View.GONE);
                                emptyData.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onComplete() {
                                ChatUtils.printLog("FileCreateDeleteLog", "");
                            }
                        }));
    }

    private void funSetMemberAdapter(List<Map<String, String>> arrayPendingMembers) {
        if (arrayPendingMembers != null && !arrayPendingMembers.isEmpty()) {
            funSetTabText("Pending (" + arrayPendingMembers.size() + ")");
            emptyData.setVisibility(View.GONE);
            adb = new JoinedAndPendingMemberAdapter(getActivity(), arrayPendingMembers);
            rvList.setAdapter(adb);
        } else {
            funSetTabText(TMP_PENDING_ZERO);
            emptyData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The response maps the HTTP status code to the member list on 200, or to the error body
     * otherwise.
     */
    private void funResponseOfPendingMember(Map<Integer, Object> response) {
        try {
            Integer code = new ArrayList<Integer>(response.keySet()).get(0);
            Object value = new ArrayList<Object>(response.values()).get(0);
            if (code != null && code == 200 && value instanceof List) {
                funSetMemberAdapter((List<Map<String, String>>) value);
            } else {
                funSetTabText(TMP_PENDING_ZERO);
                emptyData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ChatUtils.printLog("FileCreateDeleteLog", "" + e.getLocalizedMessage());
            emptyData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disposing stops the request callbacks from touching views after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
