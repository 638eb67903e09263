/*
 * Shows the members who joined a circle in a list and writes their count into a tab title such as
 * "Joined (3)". The circle id comes from the conversation passed to newInstance, or from the
 * arguments when the fragment is re-created. The request runs on an I/O thread and its result is
 * handled on the main thread. The result maps a code to a member list, and the empty, error and
 * non-200 paths show the empty message and "Joined (0)".
 */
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
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.helper.ChatUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JoinedMemberFragment extends Fragment {
    /**
     * Tab text used on every failure, non-200 or empty result.
     */
    private static final String TMP_JOINED_ZERO = "Joined (0)";
    private RecyclerView rvList;
    private TextView emptyData;
    private JoinedAndPendingMemberAdapter adb;
    private RealmConversation conversation;
    private CompositeDisposable compositeDisposable;
    private TabLayout.Tab tab;
    private ProgressBar pbBar;

    /**
     * These fields are set only here. tab must be non-null, since every result path writes its
     * text. The circle's server id and the tab's position are also kept in the arguments, for a
     * fragment that the system re-creates (rotation, process restore) without these fields.
     */
    public static JoinedMemberFragment newInstance(RealmConversation conversationtemp, TabLayout.Tab tab) {
        JoinedMemberFragment fragment = new JoinedMemberFragment();
        fragment.conversation = conversationtemp;
        fragment.tab = tab;
        Bundle args = new Bundle();
        args.putString("serverCircleId", (conversationtemp != null) ? conversationtemp.getServerCircleId() : "");
        args.putInt("tabPosition", tab.getPosition());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (tab == null) {
            // Re-created by the system: the tab is taken again from the host's rebuilt tbLayout.
            tab = ((TabLayout) requireActivity().findViewById(R.id.tbLayout)).getTabAt(requireArguments().getInt("tabPosition"));
        }
        View view = inflater.inflate(R.layout.joined_member_fragment, container, false);
        initView(view);
        // setData starts the request right after the views are bound, because the result handlers
        // write to pbBar, emptyData and rvList.
        setData();
        return view;
    }


    private void setData() {
        getJoinedMembers();
    }

    private void initView(View v) {
        rvList = v.findViewById(R.id.rvList);
        emptyData = v.findViewById(R.id.emptyData);
        pbBar = v.findViewById(R.id.pbBar);

        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void getJoinedMembers() {
        pbBar.setVisibility(View.VISIBLE);
        // Disposing the previous set cancels any earlier request still in flight, so only the
        // newest result updates the views.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(
                RxFunction.getJoinedMembersRx((conversation != null) ? conversation.getServerCircleId() : requireArguments().getString("serverCircleId"),"True")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                            @Override
                            public void onNext(Map<Integer, Object> response) {
                                pbBar.setVisibility(View.GONE);
                                funResponseOfJoinedMember(response);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed request shows the same state as an empty list: zero in
                                // the tab and the empty message.
                                tab.setText(TMP_JOINED_ZERO);
                                pbBar.setVisibility(View.GONE);
                                emptyData.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onComplete() {
                                ChatUtils.printLog("FileCreateDeleteLog", "");
                            }
                        }));
    }


    private void funSetMemberAdapter(List<Map<String, String>> arrayJoinedMembers) {
        // Null and empty lists are treated alike. A non-empty list gets a fresh adapter each time;
        // e.g. 3 members set the tab to "Joined (3)".
        if (arrayJoinedMembers != null && !arrayJoinedMembers.isEmpty()) {
            tab.setText("Joined (" + arrayJoinedMembers.size() + ")");
            adb = new JoinedAndPendingMemberAdapter(getActivity(), arrayJoinedMembers);
            rvList.setAdapter(adb);
        } else {
            tab.setText(TMP_JOINED_ZERO);
            emptyData.setVisibility(View.VISIBLE);
        }
    }

    // The response maps a status code to the member list
    private void funResponseOfJoinedMember(Map<Integer, Object> response) {
        // Only the first key and the first value are read, so a single-entry map yields its code
        // and its list. An empty map throws inside the try and is only logged, leaving the tab
        // text as it was; a non-200 code shows zero.
        try {
            Integer code = new ArrayList<Integer>(response.keySet()).get(0);
            List<Map<String, String>> arrayJoinedMembers = (List<Map<String, String>>) new ArrayList<Object>(response.values()).get(0);

            if (code == 200) {
                funSetMemberAdapter(arrayJoinedMembers);
            } else {
                tab.setText(TMP_JOINED_ZERO);
                emptyData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ChatUtils.printLog("FileCreateDeleteLog", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Disposes the request here so no result reaches the views after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
