/*
 * Lists the members of one circle, fetched from a server API, with live search, page-by-page
 * loading on scroll, and a save button. The conversation is found in Realm by the "ARGS_JID"
 * intent extra. The adapters and lists are handed in through newInstance and shared with the
 * caller, and newInstance is the only place filterAllMemberAdapter is set. Each search or page
 * request first disposes the previous subscription, so only the latest request can update the
 * list. Save writes the caller's filter lists into the conversation and restarts
 * ConversationActivity for the same jid. Realm is opened in onCreate or onResume and released in
 * onDestroy along with the pending call and subscriptions.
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
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.adapters.FilterAllMemberAdapter;
import go.socialchains.app.chat.chatarea.adapters.FilterMemberAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.model.GroupMemberAndConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.databinding.FavCircleMemberFragmentBinding;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.RoleType;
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
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class FavCircleMemberFragment extends Fragment implements View.OnClickListener {

    /**
     * Only the list passed to newInstance feeds the first updateBothData; each search then
     * replaces it with a fresh list.
     */
    private List<GroupMemberAndConversation> groupMemberAndConversations;
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;
    FavCircleMemberFragmentBinding binding;
    private RealmConversation conversation;
    /**
     * paginationUrl holds the "next" URL of the last response, and an empty value means there is
     * no page to fetch; jid stays "" if the intent read fails.
     */
    private String jid = "", paginationUrl = "";
    /**
     * Kept so onDestroy can cancel the last search call.
     */
    private Call<JsonElement> callMembers = null;
    private FilterMemberAdapter filterMemberAdapter;
    /**
     * Supplied by the caller and passed unchanged to filterUpdateInConversationRX when Save is
     * pressed.
     */
    private List<String> filterMemberArray, adminSuperAdminArray;
    /**
     * Holds at most one live request, because every request method disposes it and creates a new
     * one.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * True until the first search response or error arrives; while true the inline bar stays
     * hidden because setData shows a dialog progress instead.
     */
    private boolean showNewProgress = true;

    public FavCircleMemberFragment() {
        // Required empty public constructor
    }

    public static FavCircleMemberFragment newInstance(FilterAllMemberAdapter filterAllMemberAdapter,
                                                      FilterMemberAdapter filterMemberAdapter,
                                                      List<GroupMemberAndConversation> groupMemberAndConversations,
                                                      List<String> filterMemberArray,
                                                      List<String> adminSuperAdminArray) {
        FavCircleMemberFragment fragment = new FavCircleMemberFragment();
        // Fields are assigned directly, so fragments created any other way have null adapters and
        // lists.
        fragment.groupMemberAndConversations = groupMemberAndConversations;
        fragment.filterMemberArray = filterMemberArray;
        fragment.filterMemberAdapter = filterMemberAdapter;
        fragment.filterAllMemberAdapter = filterAllMemberAdapter;
        fragment.adminSuperAdminArray = adminSuperAdminArray;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fav_circle_member_fragment, container, false);
        // Order matters: jid must be read before setData looks up the conversation, and initView
        // must set the layout manager before the adapter and scroll listener use it.
        getIntentData();
        initView();
        setOnClickListner();
        setData();

        return binding.getRoot();
    }

    private void setOnClickListner() {
        binding.btnSave.setOnClickListener(this);
    }

    private void getIntentData() {
        try {
            jid = getActivity().getIntent().getStringExtra("ARGS_JID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        try {
            // When realm is null or no valid conversation is found, nothing is attached and no
            // search is started.
            if (realm != null) conversation = ConversationApi.getConversation(realm, jid);
            if (DBUtils.checkRealmObjectValid(conversation)) {
                binding.rvList.addOnScrollListener(onScrollListener);
                filterAllMemberAdapter.updateBothData(filterMemberArray, groupMemberAndConversations);
                binding.rvList.setAdapter(filterAllMemberAdapter);
                // This dialog is dismissed in the onNext and onError handlers of getCircleMembers.
                Utilities.showProgress(getActivity());
                setRxTextViewSearching();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with 20 items and position 19 fully visible, 19 + 1 equals 20, so this returns
     * true; when no item is fully visible, the position is -1, which matches only an empty
     * adapter.
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager =
                ((LinearLayoutManager) binding.rvList.getLayoutManager());
        int pos = layoutManager.findLastCompletelyVisibleItemPosition();
        int numItems = binding.rvList.getAdapter().getItemCount();
        return (pos + 1 == numItems);
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Load the next page once the last item is fully visible and no page is loading
            boolean isLastVisible = isLastVisible();
            // The bar's visibility serves as the loading flag: getMembersPagination shows it and
            // its handlers hide it, so scroll events during a load do not start a second one.
            if (isLastVisible && binding.pbBar.getVisibility() == View.GONE) {
                if (!ChatUtils.checkStringIsNullOrEmpty(paginationUrl)) {
                    getMembersPagination();
                }
            }
        }
    };

    private FilterAllMemberAdapter filterAllMemberAdapter;

    private void initView() {
        binding.rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setRxTextViewSearching() {
        // The runnable reads the trimmed search text each time it runs;
        // ChatUtils.setRxTextViewSearching wires it to the search box, with 500 passed as the
        // interval.
        Runnable runnable = () -> getCircleMembers(binding.etSearch.getText().toString().trim());
        ChatUtils.setRxTextViewSearching(binding.etSearch, 500, runnable);
    }

    private void funShowProgress() {
        // The first load relies on the dialog, so the inline bar is hidden; later searches show
        // the inline bar instead.
        if (showNewProgress) {
            binding.pbBar.setVisibility(View.GONE);
        } else {
            binding.pbBar.setVisibility(View.VISIBLE);
        }
    }

    private void getCircleMembers(String searchText) {
        funShowProgress();
        // Clearing the URL stops the scroll listener from loading pages of the previous query
        // while the new search is in flight.
        paginationUrl = "";
        groupMemberAndConversations = new ArrayList<>();
        callMembers = new ApiClient().getApi().getCircleMembersAll
                (SecurePrefsManager.Companion.getInstance(requireContext()).getString("token"),
                        SecurePrefsManager.Companion.getInstance(requireContext()).getString("userId"),
                        conversation.getServerCircleId(), searchText);

        // Disposing drops callbacks from an older search or page, so stale results cannot
        // overwrite the new ones.
        if (compositeDisposable != null) compositeDisposable.dispose();
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getCircleMembersRx(callMembers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {

                    @Override
                    public void onNext(Map<Integer, Object> stringObjectMap) {
                        showNewProgress = false;
                        Utilities.dismissProgress();
                        binding.pbBar.setVisibility(View.GONE);
                        // The map is read as a single entry of status code to JSONObject; only its
                        // first key and first value are used.
                        Integer statusCode = new ArrayList<>(stringObjectMap.keySet()).get(0);
                        JSONObject jsonObject = (JSONObject) new ArrayList<>(stringObjectMap.values()).get(0);
                        if (statusCode == 200) {
                            paginationUrl = jsonObject.optString("next");
                            JSONArray jsonArray = jsonObject.optJSONArray("results");
                            // A fresh list makes a search replace the rows instead of appending to
                            // them.
                            groupMemberAndConversations = new ArrayList<>();
                            funAddMemberInArrayList(jsonArray);
                            filterAllMemberAdapter.updateData(groupMemberAndConversations);

                            funShowEmptyViewOrNot(searchText);
                        } else {
                            // A non-200 reply shows the server's "data" text, or a generic message
                            // when that key is absent.
                            Utilities.customDialogErrorInfo(getActivity(), getResources().getString(R.string.alert_title_note), funGetApiErrorMsg(jsonObject));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        showNewProgress = false;
                        Utilities.dismissProgress();
                        binding.pbBar.setVisibility(View.GONE);
                        Utilities.customDialogErrorInfo(getActivity(), getResources().getString(R.string.alert_title_note), getResources().getString(R.string.alert_something_want_wrong));
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    private void funShowEmptyViewOrNot(String searchText) {
        // Example: an empty query with no members shows llEmptyView, while a query "ab" with no
        // members shows llSearchEmptyView; only one of the two views is visible at a time.
        if (searchText.isEmpty()) {
            binding.llSearchEmptyView.setVisibility(View.GONE);
            binding.llEmptyView.setVisibility(groupMemberAndConversations.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            binding.llEmptyView.setVisibility(View.GONE);
            binding.llSearchEmptyView.setVisibility(groupMemberAndConversations.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private String funGetApiErrorMsg(JSONObject jsonObject) {
        return jsonObject.has("data") ? jsonObject.optString("data") : getResources().getString(R.string.alert_something_want_wrong);
    }

    private void getMembersPagination() {
        binding.pbBar.setVisibility(View.VISIBLE);
        if (compositeDisposable != null) compositeDisposable.dispose();
        compositeDisposable = new CompositeDisposable();
        // Unlike a search, a page appends to the current list and then pushes the whole list to
        // the adapter.
        compositeDisposable.add(RxFunction.getPlatFormUserPagination(paginationUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<JSONObject>() {

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        binding.pbBar.setVisibility(View.GONE);
                        if (jsonObject == null) return;

                        // In paging replies, the presence of a "data" key is treated as an error
                        // and the page is not added.
                        if (jsonObject.has("data")) {
                            Utilities.customDialogErrorInfo(getActivity(), getResources().getString(R.string.alert_title_note), funGetApiErrorMsg(jsonObject));
                        } else {
                            paginationUrl = jsonObject.optString("next");
                            JSONArray jsonArray = jsonObject.optJSONArray("results");
                            funAddMemberInArrayList(jsonArray);
                            filterAllMemberAdapter.updateData(groupMemberAndConversations);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // paginationUrl is left unchanged on error, so the next scroll to the end
                        // retries the same page.
                        binding.pbBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    private boolean funJsonArrayNotNull(JSONArray jsonArray) {
        return jsonArray != null && jsonArray.length() > 0;
    }

    private boolean funCheckIsMemberOwner(JSONObject jsonObject) {
        // A member counts as owner when any one of is_owner, is_admin, or role ==
        // ROLE_DEFAULT_ADMIN holds.
        return jsonObject.optBoolean("is_owner") || jsonObject.optBoolean("is_admin") || jsonObject.optInt("role") == RoleType.ROLE_DEFAULT_ADMIN;
    }

    private boolean funCheckSelfAndCheifAdmin(JSONObject jsonObject) {
        // True only for members who are neither the current user, matched by mobile number against
        // getUserName, nor an owner or admin; all others are never listed.
        return !jsonObject.optString("mobile_number").equals(SocialChainApp.getUserName()) && !funCheckIsMemberOwner(jsonObject);
    }

    private void funAddMemberInArrayList(JSONArray jsonArray) {
        // A null or empty array leaves the list as it was.
        if (funJsonArrayNotNull(jsonArray)) {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.optJSONObject(index);
                if (funCheckSelfAndCheifAdmin(jsonObject)) {
                    GroupMemberAndConversation memberAndConversation = new GroupMemberAndConversation();

                    // Each kept entry becomes an unsaved RealmConversation keyed by mobile number,
                    // paired with a RealmGroupMember tied to this circle's server id.
                    RealmConversation realmConversation = new RealmConversation(jsonObject.optString("mobile_number"));
                    realmConversation.setName(jsonObject.optString("name"));
                    realmConversation.setAvatar(jsonObject.optString("user_pic"));
                    memberAndConversation.conversation = realmConversation;

                    memberAndConversation.groupMember = new RealmGroupMember(
                            conversation.getServerCircleId(),
                            jsonObject.optString("mobile_number"),
                            jsonObject.optBoolean("is_admin"),
                            jsonObject.optBoolean("is_owner"),
                            jsonObject.optString("user_id"),
                            jsonObject.optInt("role"),
                            jsonObject.optBoolean("is_default_admin"));

                    groupMemberAndConversations.add(memberAndConversation);
                }
            }
        }
    }

    private void filterUpdateInConversation() {
        if (compositeDisposable != null) compositeDisposable.dispose();
        compositeDisposable = new CompositeDisposable();
        // No schedulers are applied, so the subscription runs on the calling thread, the main
        // thread that owns realm; results are only logged. Disposing first also cancels any search
        // or page still in flight.
        compositeDisposable.add(RxFunction.filterUpdateInConversationRX(realm, conversation, filterMemberArray, adminSuperAdminArray)
                .subscribeWith(new DisposableObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean response) {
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
                }));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                funSaveButtonClick();
                break;
        }
    }

    private void funSaveButtonClick() {
        // Save does nothing without an open realm and a valid conversation.
        if (realm == null || !DBUtils.checkRealmObjectValid(conversation))
            return;
        filterUpdateInConversation();
        // Closes the existing detail and conversation screens before starting a new
        // ConversationActivity for the same jid and finishing this activity.
        Utilities.closeAllScreens("CircleDetailsActivity");
        Utilities.closeAllScreens("ConversationActivity");
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msgFilterUpdate), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.putExtra("ARGS_JID", conversation.getJid());
        getActivity().startActivity(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens only when missing or closed, so the onResume that follows onCreate does not open
        // a second instance.
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, getClass().getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes pending subscriptions before releasing realm, then cancels the last search
        // call.
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        if (callMembers != null) callMembers.cancel();
    }
}
