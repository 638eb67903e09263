/*
 * Searches platform users through the connections API and drops those already in the group named
 * by the host intent's ARGS_JID or whose blocked_by matches the stored profile id. The rest are
 * listed as RealmConversation rows. A debounced search field and pull-to-refresh start a fresh
 * search, and scrolling to the bottom follows the server's next URL to append a page. Responses
 * arrive on the main thread and are parsed by background tasks that fill conversationArrayList and
 * paginationUrl, which both paths share. Tapping a user creates a local conversation and opens it,
 * while the add button hands the selection back to the host activity or stores it as broadcast
 * members.
 */
package go.socialchains.app.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.adapters.TotalMemberAdapter;
import go.socialchains.app.chat.db.apis.GroupMemberApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.databinding.AapoonUserFragmentBinding;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.services.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class AapoonUserFragment extends Fragment implements TotalMemberAdapter.OnMemberClick, View.OnClickListener{

    AapoonUserFragmentBinding binding;

    SecurePrefsManager securePrefsManager;

    /**
     * Per-instance key passed to both RealmUtils.getInstance and RealmUtils.closeInstance, so the
     * Realm this fragment opens is closed under the same key.
     */
    String uuid = UUID.randomUUID().toString();
    /**
     * Opened in onCreate, which runs before onCreateView, so the first search can already read
     * group members; it is reopened in onResume if closed and closed in onDestroy.
     */
    Realm realm = null;
    private TotalMemberAdapter totalMemberAdp;
    /**
     * Results shared by both search paths: a fresh search replaces the list and a page load
     * appends to it.
     */
    private List<RealmConversation> conversationArrayList = new ArrayList<>();
    private CompositeDisposable compositeDisposable;

    /**
     * Mode read from the host intent's ARGS_INTENT extra; it decides whether the add button is
     * shown and what it does.
     */
    private String creationType = "";
    /**
     * Group or broadcast JID whose current members are excluded from results; stays empty when
     * ARGS_INTENT is absent.
     */
    private String jid = "";
    /**
     * Next-page URL from the last parsed response; the scroll listener pages only while it is
     * non-empty.
     */
    private String paginationUrl = "";
    /**
     * Latest search call, kept so onDestroy can cancel it.
     */
    private Call<JsonElement> call = null;

    public static AapoonUserFragment newInstance() {
        return new AapoonUserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Layers nonWhiteAccentTheme over the activity's theme, so views in this layout take that
        // style.
        LayoutInflater inflaterPassed= inflater.cloneInContext(new ContextThemeWrapper(getActivity(),R.style.nonWhiteAccentTheme));
        binding= DataBindingUtil.inflate(inflaterPassed, R.layout.aapoon_user_fragment, container, false);

        securePrefsManager = SecurePrefsManager.Companion.getInstance(requireContext());
        // Must run before setData, which reads creationType to decide the add button's visibility.
        getIntentData();
        initView();
        setOnClickLisnter();
        setData();

        return binding.getRoot();
    }

    private void setData() {
        // In the NEW_MESSAGE mode the add button is hidden, leaving tapping a user as the only
        // action.
        if (creationType != null && creationType.equals("NEW_MESSAGE")) {
            binding.btnAddMember.setVisibility(View.GONE);
        }
        binding.srlRefresh.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once; getPlatformUser shows pbBar as the loading
            // indicator instead.
            binding.srlRefresh.setRefreshing(false);
            getPlatformUser(binding.etSearch.getText().toString().trim());
        });
        binding.rvContactList.addOnScrollListener(onScrollListener);
        setRxTextViewSearching();
    }

    /**
     * True when the last completely visible row is the final item: with 20 items and index 19
     * fully visible, 19 + 1 equals 20. When no row is completely visible the position is -1, so
     * pos is 0 and only an empty list counts as at the end.
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.rvContactList.getLayoutManager();
        int pos = layoutManager.findLastCompletelyVisibleItemPosition() + 1;
        int numItems = binding.rvContactList.getAdapter().getItemCount();
        return (pos == numItems);
    }

    private void setOnClickLisnter() {
        binding.btnAddMember.setOnClickListener(this);
        binding.imgClearEdit.setOnClickListener(this);
    }

    private void initView() {
        binding.srlRefresh.setColorSchemeColors(ContextCompat.getColor(SocialChainApp.getInstance(), R.color.newThemeColor));
        binding.rvContactList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Reads the mode and group JID from the host activity's intent, not from fragment arguments;
     * any exception is printed and leaves both fields as they were.
     */
    private void getIntentData() {
        try {
            if (getActivity().getIntent().hasExtra("ARGS_INTENT")) {
                creationType = getActivity().getIntent().getStringExtra("ARGS_INTENT");
                jid = getActivity().getIntent().hasExtra("ARGS_JID") ? getActivity().getIntent().getStringExtra("ARGS_JID") : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRxTextViewSearching() {
        // Handed to ChatUtils.setRxTextViewSearching with a 500 ms value; it reads the trimmed
        // term, shows the clear icon only when the term is non-empty, and starts a fresh search
        // with it.
        Runnable runnable = () -> {
            String name = binding.etSearch.getText().toString().trim();
            binding.imgClearEdit.setVisibility(name.isEmpty() ? View.GONE : View.VISIBLE);
            getPlatformUser(name);
        };
        ChatUtils.setRxTextViewSearching(binding.etSearch, 500L, runnable);
    }

    /**
     * Starts a fresh search for name by clearing pagination and results, reading current member
     * JIDs and sending the request with the stored token and user id. The JSON response then goes
     * to AapoonUserDataParsingTask.
     */
    private void getPlatformUser(String name) {
        binding.pbBar.setVisibility(View.VISIBLE);
        paginationUrl = "";
        conversationArrayList = new ArrayList<>();
        List<String> membersJid;
        // Member JIDs are read here, on the thread that opened the Realm, and only the resulting
        // list is handed to the background parser.
        membersJid = GroupMemberApi.getAllMemberJidList(realm, jid);
        call = new ApiClient().getApi().searchConnections(securePrefsManager.getString("token"),securePrefsManager.getString("userId"),name);
        // Created lazily here and in the other subscribing methods; onDestroy disposes it so
        // pending responses are dropped.
        if (compositeDisposable == null)
            compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getPlatFormUser(call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject responseObj) {
                        // onNext only starts the task; parsing runs off the main thread.
                        new AapoonUserDataParsingTask(responseObj, membersJid).execute();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the progress bar is hidden and no message is shown.
                        binding.pbBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    /**
     * Loads the page at paginationUrl and appends it through AapoonUserDataParsingPaginationTask,
     * showing the progress dialog that the scroll listener checks before starting another page.
     */
    private void getPlatformUserPagination() {
        Utilities.showProgress(getActivity());
        List<String> membersJid = GroupMemberApi.getAllMemberJidList(realm, jid);
        if (compositeDisposable == null)
            compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getPlatFormUserPagination(paginationUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject responseObj) {
                        new AapoonUserDataParsingPaginationTask(responseObj, membersJid).execute();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.dismissProgress();
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    /**
     * Maps the current results to a visibility for the empty view: VISIBLE when there are none.
     */
    private int funCheckArrayEmpty() {
        return conversationArrayList.isEmpty() ? View.VISIBLE : View.GONE;
    }

    /**
     * Appends one RealmConversation per entry of the response's results array that passes
     * funCheckBlockIdAndContain; a missing array adds nothing. The id is AppUtils.getUserName
     * applied to the entry's jid, and user_profile is stored for the tap check in
     * onMemberConvClick.
     */
    private void funAddDataInArrayList(JSONObject responseObj, List<String> membersJid) {
        JSONArray data;
        data = responseObj.optJSONArray("results");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.optJSONObject(i);
                if (funCheckBlockIdAndContain(membersJid, object)) {
                    String jid = AppUtils.getUserName(object.optString("jid"));
                    RealmConversation conversation = new RealmConversation(jid);
                    conversation.setName(object.optString("name"));
                    conversation.setAvatar(object.optString("avatar"));
                    conversation.setMemberProfile(object.optString("user_profile"));
                    conversationArrayList.add(conversation);
                }

            }
        }
    }

    // Skips users who are already members or who have blocked the current user
    private boolean funCheckBlockIdAndContain(List<String> membersJid, JSONObject object) {
        return !membersJid.contains(object.optString("jid"))
                && !object.optString("blocked_by").equals(securePrefsManager.getString("meProfileId"));
    }

    /**
     * Only toggles the empty view from the list; no adapter is touched.
     */
    private void updateAdapterData(List<RealmConversation> conversationArrayList) {
        if (conversationArrayList.isEmpty()) {
            binding.llSearchEmptyView.setVisibility(View.VISIBLE);
        } else {
            binding.llSearchEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Parses a fresh search response in the background, then updates the loading and empty views
     * on the main thread.
     */
    private class AapoonUserDataParsingTask extends AsyncTaskThread<Void, String> {
        private JSONObject responseObj;
        private List<String> membersJid;

        private AapoonUserDataParsingTask(JSONObject responseObj, List<String> membersJid) {
            this.responseObj = responseObj;
            this.membersJid = membersJid;
        }

        @Override
        public String doInBackground(Void... params) {
            String errorMsg = "";
            try {
                if (responseObj != null) {
                    // Starts from an empty list so a fresh search never keeps rows from an earlier
                    // term.
                    conversationArrayList = new ArrayList<>();
                    // A response with a data key is treated as a server message and shown as an
                    // error; otherwise next and results are read.
                    if (responseObj.has("data")) {
                        errorMsg += responseObj.optString("data");
                    } else {
                        paginationUrl = responseObj.optString("next");
                        funAddDataInArrayList(responseObj, membersJid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parsing exception replaces the message with the generic error text.
                errorMsg = getActivity().getResources().getString(R.string.alert_something_want_wrong);
            }
            return errorMsg;
        }

        @Override
        public void onPostExecute(String errorMsg) {
            binding.pbBar.setVisibility(View.GONE);
            // An empty errorMsg means success; the empty view is updated either way.
            if (!errorMsg.isEmpty()) {
                Utilities.customDialogErrorInfo(getActivity(), getActivity().getString(R.string.alert_title_note), errorMsg);
            }
            updateAdapterData(conversationArrayList);
        }
    }

    /**
     * Same parsing as the search task, except the list is not reset, so the page's results are
     * appended to those already shown.
     */
    private class AapoonUserDataParsingPaginationTask extends AsyncTaskThread<Void, String> {
        private JSONObject responseObj;
        private List<String> membersJid;

        private AapoonUserDataParsingPaginationTask(JSONObject responseObj, List<String> membersJid) {
            this.responseObj = responseObj;
            this.membersJid = membersJid;
        }

        @Override
        public String doInBackground(Void... params) {
            String errorMsg = "";
            try {
                if (responseObj != null) {
                    if (responseObj.has("data")) {
                        errorMsg += responseObj.optString("data");
                    } else {
                        paginationUrl = responseObj.optString("next");
                        funAddDataInArrayList(responseObj, membersJid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = getActivity().getResources().getString(R.string.alert_something_want_wrong);
            }
            return errorMsg;
        }

        @Override
        public void onPostExecute(String errorMsg) {
            Utilities.dismissProgress();
            if (errorMsg.isEmpty()) {
                // On success the adapter is notified and the empty view refreshed; on failure only
                // the message is shown.
                totalMemberAdp.notifyDataSetChanged();
                binding.llSearchEmptyView.setVisibility(funCheckArrayEmpty());
            } else {
                Utilities.customDialogErrorInfo(getActivity(), getActivity().getString(R.string.alert_title_note), errorMsg);
            }

        }
    }

    @Override
    public void onMemberConvClick(RealmConversation conversation) {
        if(securePrefsManager.getString("user_profile").equals("completed")){
            gotoConversation(conversation);
        }else if(securePrefsManager.getString("user_profile").equals("basic") && conversation.getMemberProfile().equalsIgnoreCase("basic")){
            gotoConversation(conversation);
        }else{
            Utilities.setAlertForVerifyMe(getActivity());
        }
    }

    /**
     * Adds the conversation to Realm with the member's JID, name and avatar, then opens
     * ConversationActivity for that JID. Nothing happens while realm is null, and a failure logs
     * the message and shows a generic toast.
     */
    private void gotoConversation(RealmConversation conversation) {
        if (compositeDisposable == null)
            compositeDisposable = new CompositeDisposable();
        if (realm != null) {
            compositeDisposable.add(RxFunction
                    .addConversation(realm, conversation.getJid(), conversation.getName(), conversation.getAvatar(), 2)
                    .subscribeWith(new DisposableObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean response) {
                            Intent intentConversationActivity = new Intent(getActivity(), ConversationActivity.class);
                            intentConversationActivity.putExtra("ARGS_JID", conversation.getJid());
                            startActivity(intentConversationActivity);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ChatUtils.printLog("FileCreateDeleteLog", String.valueOf(e.getMessage()));
                            Toast.makeText(getActivity(), getResources().getString(R.string.alert_something_want_wrong), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog", "");
                        }
                    }));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddMember:
                if (!Utilities.getSelectedMemberArray().isEmpty()) {
                    switch (creationType) {
                        case "FROM_ADD_GROUP_MEMBER":
                            Bundle bundle = new Bundle();
                            // Wrapped in an ArrayList so the value can be stored as a Serializable
                            // extra.
                            bundle.putSerializable("ARGS_SELECTED_CONTACT_JIDS", new ArrayList<>(Utilities.getSelectedMemberJidArray()));
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                            break;
                        case "FROM_ADD_BROADCAST_MEMBER":
                            GroupMemberApi.addGroupMember(realm, getActivity().getIntent().getStringExtra("ARGS_JID"), new ArrayList<>(Utilities.getSelectedMemberArray()));
                            getActivity().finish();
                            break;
                    }

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.alert_minimnum_select_member), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgClearEdit:
                binding.etSearch.setText("");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, this.getClass().getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, this.getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, this.getClass().getName());
        if (call != null) {
            call.cancel();
        }


    }

    /**
     * Pages only when the list's end is fully visible, no progress dialog is showing and the last
     * response gave a next URL, so repeated scroll events do not start a second page request.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (isLastVisible() && !Utilities.isProgressShowing() && !ChatUtils.checkStringIsNullOrEmpty(paginationUrl)) {
                getPlatformUserPagination();
            }
        }
    };
}
