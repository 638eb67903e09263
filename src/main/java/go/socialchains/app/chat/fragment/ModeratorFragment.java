/*
 * Shows the moderators of one group conversation and lets a permitted user add moderators or act
 * on a listed member. The host activity's "ARGS_JID" extra loads the conversation and its role
 * permissions from Realm. A search field drives getCircleMembers, which fetches the first page of
 * members. ModeratorDataParsingTask keeps only moderator rows and hands them to
 * GroupMembersAdapter. Scrolling to the end fetches later pages through the "next" URL, and
 * searchGeneration drops pages that belong to an older search. Tapping a member opens an option
 * dialog, and each successful action returns RESULT_OK to the host activity and finishes it
 * instead of reloading the list.
 */
package go.socialchains.app.chat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.AddMultipleAdminActivity;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.adapters.GroupMembersAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.RolePermissionApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.utilschat.RequestTypeCode;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.RoleType;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.ApplicationNavigation;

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

public class ModeratorFragment extends Fragment implements GroupMembersAdapter.OnMemberClick, View.OnClickListener {

    /**
     * Holds the disposable for the most recent request. Each search, page load or member action
     * replaces it with a new instance, so onDestroy disposes only the last one.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Random key for this fragment instance, passed to RealmUtils so that opening and closing the
     * Realm in the lifecycle methods refer to the same instance.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;
    private static final String TMP_MAKE_ADMIN = "Make Admin";
    private static final String TMP_VIEW_PROFILE = "View Profile";
    private static final String TMP_REMOVE_MEMBER = "Remove Member";
    private LinearLayout llEmptyView, llSearchEmptyView;
    private RecyclerView rvList;
    private ProgressBar pbBar;
    /**
     * Backing list for the adapter. It is replaced, not cleared, on each new search, so the
     * adapter must be given the new reference through updateData each time.
     */
    private List<RealmGroupMember> groupMemberAndConversations = new ArrayList<>();
    private RealmConversation conversation;
    private GroupMembersAdapter groupMembersAdapter;
    private AlertDialog dialogMember;
    /**
     * paginationUrl holds the server's "next" link, and an empty value means no further page is
     * loaded. serverCircleId stays empty when the conversation cannot be loaded.
     */
    private String paginationUrl = "", serverCircleId = "";
    /**
     * The first-page request in flight. It is kept so a new search or onDestroy can cancel it.
     */
    private Call<JsonElement> call = null;
    /**
     * Points to the same CompositeDisposable created for the current search. Later member actions
     * reassign compositeDisposable, and this separate handle still lets the next search or
     * onDestroy dispose the search subscription.
     */
    private CompositeDisposable searchDisposable;
    /**
     * Incremented by each new search. Page loads record the value at start and drop their result
     * if it has changed, so rows from an older query are never appended to a newer list.
     */
    private volatile int searchGeneration = 0;
    private Button btnAddModerator;
    private EditText etSearch;
    private ImageView imgClearEdit;
    PrefManager prefManager;


    /**
     * Requests the next page when the last row is fully visible, no global progress dialog is
     * showing (one is shown for the whole page load), and a "next" URL exists.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (isLastVisible()
                    && !Utilities.isProgressShowing()
                    && !ChatUtils.checkStringIsNullOrEmpty(paginationUrl)) {
                getMembersPagination();
            }
        }
    };
    /**
     * Permission thresholds for the circle. Each threshold is compared with the user's numeric
     * role in the conversation to decide which controls and options appear.
     */
    private RealmRolePermission rolePermission;


    public ModeratorFragment() {
    }

    public static ModeratorFragment newInstance() {
        return new ModeratorFragment();
    }

    /**
     * The order of calls matters. getIntentData must run before initView so the adapter is built
     * with the loaded conversation, and setData needs the views from initView. onCreate has
     * already opened the Realm that getIntentData reads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.moderator_fragment, container, false);
        prefManager = new PrefManager(requireContext());

        getIntentData();
        initView(view);
        setOnclickListner();
        setData();
        return view;
    }


    /**
     * Compares the index of the last fully visible row with the item count. For example, with 30
     * rows, index 29 gives 29 + 1 == 30, which is true. With an empty list the layout manager
     * reports -1, so -1 + 1 == 0 is also true.
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) rvList.getLayoutManager());
        int pos = layoutManager.findLastCompletelyVisibleItemPosition();
        int numItems = rvList.getAdapter().getItemCount();
        return (pos + 1 == numItems);
    }


    private void setOnclickListner() {
        btnAddModerator.setOnClickListener(this);
        imgClearEdit.setOnClickListener(this);

    }

    private void initView(View view) {

        llSearchEmptyView = view.findViewById(R.id.llSearchEmptyView);
        rvList = view.findViewById(R.id.rvList);
        pbBar = view.findViewById(R.id.pbBar);
        btnAddModerator = view.findViewById(R.id.btnAddModerator);
        llEmptyView = view.findViewById(R.id.llEmptyView);
        etSearch = view.findViewById(R.id.etSearch);
        imgClearEdit = view.findViewById(R.id.imgClearEdit);

        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        groupMembersAdapter = new GroupMembersAdapter(getActivity(), groupMemberAndConversations, conversation, this);
        rvList.setAdapter(groupMembersAdapter);

    }

    /**
     * Loads the conversation by the activity's "ARGS_JID" extra and then its role permissions by
     * server circle id. Any exception is only logged, which leaves conversation and rolePermission
     * null. Every later check treats that as no permission.
     */
    private void getIntentData() {
        try {
            if (realm != null) {
                conversation = ConversationApi.getConversation(realm, getActivity().getIntent().getStringExtra("ARGS_JID"));

                if (DBUtils.checkRealmObjectValid(conversation)) {
                    serverCircleId = conversation.getServerCircleId();
                    rolePermission = RolePermissionApi.getRolePermission(realm, serverCircleId);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the add button only when both Realm objects are valid and the user's role number is at
     * most the add/delete-moderator threshold. For example, threshold 2 with role 1 shows it, and
     * role 3 hides it.
     */
    private void setData() {

        if (conversation != null && conversation.isValid() && rolePermission != null && rolePermission.isValid() && rolePermission.getAddDeleteModerators() >= conversation.getRole()) {
            btnAddModerator.setVisibility(View.VISIBLE);
        } else {
            btnAddModerator.setVisibility(View.GONE);
        }

        // This method never loads the first page itself. The first load happens only when
        // ChatUtils runs the search runnable set up on the next line.
        rvList.addOnScrollListener(onScrollListener);
        setRxTextViewSearching();

    }

    /**
     * Hands ChatUtils a runnable with a 500 ms setting. Each run reads the trimmed query, shows
     * the clear icon only for a non-empty query, and restarts the member search.
     */
    private void setRxTextViewSearching() {
        Runnable runnable = () -> {
            String strEdittextQuery = etSearch.getText().toString().trim();
            imgClearEdit.setVisibility(strEdittextQuery.isEmpty() ? View.GONE : View.VISIBLE);
            getCircleMembers(strEdittextQuery);
        };
        ChatUtils.setRxTextViewSearching(etSearch, 500L, runnable);
    }


    /**
     * Starts a fresh search. It resets paging, bumps the generation, empties the list on screen,
     * cancels the previous Retrofit call and subscription, then requests the first page of up to
     * "30" members for the query.
     */
    private void getCircleMembers(String strEdittextQuery) {
        paginationUrl = "";
        searchGeneration++;
        groupMemberAndConversations = new ArrayList<>();
        groupMembersAdapter.updateData(groupMemberAndConversations);
        pbBar.setVisibility(View.VISIBLE);
        // Disposes the previous search so its late response cannot run a parsing task over the new
        // search's list.
        if (searchDisposable != null)
            searchDisposable.dispose();
        if (call != null)
            call.cancel();
        call = new ApiClient().getApi().getCircleMembers(prefManager.getString("token"), prefManager.getString("userId"), serverCircleId, "30", strEdittextQuery);

        // A new container is created for every search, and searchDisposable is pointed at it so
        // the next call can dispose it even after other requests replace compositeDisposable.
        compositeDisposable = new CompositeDisposable();
        searchDisposable = compositeDisposable;
        compositeDisposable.add(RxFunction.getCircleMembersRx(call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                    @Override
                    public void onNext(Map<Integer, Object> objectMap) {
                        // Parsing runs off the main thread in ModeratorDataParsingTask, and its
                        // onPostExecute updates the views.
                        new ModeratorDataParsingTask(objectMap).execute();

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list stays empty, so the empty-state check shows the
                        // empty view that matches whether a query is present, behind the error
                        // dialog.
                        pbBar.setVisibility(View.GONE);
                        funCheckEmptyViewShowHide();
                        Utilities.showInternetConnectionErrorDialog(getActivity(), e);
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");

                    }
                }));
    }


    /**
     * Picks between the two empty states. With no query only llEmptyView may show, and with a
     * query only llSearchEmptyView may show. Each one is visible only while the list is empty.
     */
    private void funCheckEmptyViewShowHide() {
        if (etSearch.getText().toString().trim().isEmpty()) {
            llEmptyView.setVisibility(groupMemberAndConversations.isEmpty() ? View.VISIBLE : View.GONE);
            llSearchEmptyView.setVisibility(View.GONE);
        } else {
            llSearchEmptyView.setVisibility(groupMemberAndConversations.isEmpty() ? View.VISIBLE : View.GONE);
            llEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the server's "data" value as the message when present, otherwise the generic error
     * string.
     */
    private String funGetErrorMsg(JSONObject jsonObject) {
        return jsonObject.has("data") ? jsonObject.optString("data") : getActivity().getResources().getString(R.string.alert_something_want_wrong);
    }


    /**
     * Parses a first-page response in the background and returns an error message, with an empty
     * string meaning success. The adapter is touched only in onPostExecute.
     */
    private class ModeratorDataParsingTask extends AsyncTaskThread<Void, String> {
        private Map<Integer, Object> response;

        private ModeratorDataParsingTask(Map<Integer, Object> response) {
            this.response = response;
        }

        @Override
        public String doInBackground(Void... params) {
            String error = "";
            try {
                // Only the first entry of the response map is read. Its key is treated as the HTTP
                // status and its value as the JSON body. A value that is not a JSONObject throws
                // and is reported as the generic error.
                int statusCode = new ArrayList<>(response.keySet()).get(0);
                JSONObject jsonObject = (JSONObject) new ArrayList<>(response.values()).get(0);
                if (statusCode == 200) {
                    // Stores the next-page link. A missing "next" key gives an empty string, which
                    // turns off further paging in the scroll listener.
                    paginationUrl = jsonObject.optString("next");
                    JSONArray jsonArray = jsonObject.optJSONArray("results");
                    // Starts a new list so rows never mix with an earlier result, even though
                    // getCircleMembers already reset it.
                    groupMemberAndConversations = new ArrayList<>();
                    funGetMemberResponse(jsonArray);
                } else {
                    error = funGetErrorMsg(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = getActivity().getResources().getString(R.string.alert_something_want_wrong);
            }
            return error;
        }

        /**
         * On success the adapter gets the rebuilt list and the empty states are rechecked. On
         * failure an info dialog shows the message, and the list on screen stays empty.
         */
        @Override
        public void onPostExecute(String error) {
            pbBar.setVisibility(View.GONE);
            if (error.isEmpty()) {
                groupMembersAdapter.updateData(groupMemberAndConversations);
                funCheckEmptyViewShowHide();
            } else {
                Utilities.customDialogErrorInfo(getActivity(), getActivity().getResources().getString(R.string.alert_title_note), error);
            }
        }
    }


    /**
     * True only for a non-null array with at least one element.
     */
    private boolean funCheckJsonArrayNotNull(JSONArray jsonArray) {
        return jsonArray != null && jsonArray.length() > 0;
    }

    /**
     * Appends to the current list rather than replacing it. The first-page task resets the list
     * beforehand, and the pagination task relies on appending.
     */
    private void funGetMemberResponse(JSONArray jsonArray) {
        if (funCheckJsonArrayNotNull(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // only members with the moderator role are listed
                if (jsonObject.optInt("role") == RoleType.ROLE_MODERATOR) {
                    // Builds the member only in memory from the JSON fields. Missing fields fall
                    // back to the optString and optInt defaults, and nothing here writes it to
                    // Realm.
                    RealmGroupMember groupMember = new RealmGroupMember(serverCircleId, jsonObject.optString("mobile_number"), false,
                            false, jsonObject.optString("user_id"), jsonObject.optInt("role"), jsonObject.optBoolean("is_default_admin"));
                    groupMember.setUserProfile(jsonObject.optString("user_profile"));
                    groupMember.setModerator(true);
                    // The member's display name and avatar are carried on a new conversation
                    // object keyed by mobile number, which is how the adapter receives them.
                    RealmConversation memberConversation = new RealmConversation(jsonObject.optString("mobile_number"));
                    memberConversation.setName(jsonObject.optString("name"));
                    memberConversation.setAvatar(jsonObject.optString("user_pic"));
                    groupMember.setRealmConversation(memberConversation);
                    groupMemberAndConversations.add(groupMember);
                }
            }
        }
    }

    /**
     * Loads the page at paginationUrl under a global progress dialog. The dialog also blocks the
     * scroll listener from starting a second load until it is dismissed.
     */
    private void getMembersPagination() {
        Utilities.showProgress(getActivity());
        // Captured so a page that arrives after the user has started a new search is dropped
        // instead of appended to the new results.
        final int generation = searchGeneration;
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getPlatFormUserPagination(paginationUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // When the generation has changed, the page is discarded and only the
                        // progress dialog is dismissed.
                        if (generation == searchGeneration)
                            new ModeratorDataParsingPaginationTask(jsonObject).execute();
                        else
                            Utilities.dismissProgress();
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
     * Returns false only for a valid group conversation the user no longer belongs to. A missing,
     * invalid or non-group conversation still lets the options dialog open.
     */
    private boolean checkIsInCircle() {
        return conversation == null || !conversation.isValid() || conversation.getConversationType() != ConversationType.GROUP || conversation.getExistInCircle();
    }

    /**
     * Builds the options list from the permission thresholds, where each option needs the user's
     * role number to be at most its threshold, and then shows it in a custom list dialog. View
     * Profile is always added, so the list is never empty.
     */
    private void chooseDialogAddRemoveAdmin(String name, String jid, String serverUserId, Boolean isAdmin, Boolean isOwner, Boolean isModerator, Boolean isExecutiveAdmin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Dialog);
        List<String> stringList = new ArrayList<>();

        // Admin entry: a member flagged admin gets the resource "remove admin" text, and anyone
        // else gets TMP_MAKE_ADMIN.
        if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteAdmins() >= conversation.getRole()) {
            if (Boolean.TRUE.equals(isAdmin)) {
                stringList.add(getActivity().getResources().getString(R.string.txt_remove_admin));
            } else {
                stringList.add(TMP_MAKE_ADMIN);
            }
        }
        if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteModerators() >= conversation.getRole()) {
            stringList.add(getActivity().getResources().getString(R.string.txt_remove_moderator));

        }
        stringList.add(TMP_VIEW_PROFILE);
        if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteMember() >= conversation.getRole()) {
            stringList.add(getActivity().getResources().getString(R.string.txt_remove_member));
        }

        View ConvertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_member_option, null);
        ListView listView = ConvertView.findViewById(R.id.listViewList);
        TextView tvUserName = ConvertView.findViewById(R.id.tvUserName);
        tvUserName.setText(name);

        MemOptionAdapter adapter = new MemOptionAdapter(stringList);
        listView.setAdapter(adapter);

        // The dialog is dismissed first, and then the tapped entry's text selects the action.
        // Entries built from string resources reach an action only when their text equals one of
        // the case labels.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialogMember.dismiss();
            switch (stringList.get(position)) {
                case TMP_MAKE_ADMIN:
                case "Remove Admin":
                    addRemoveAdmin(jid, isAdmin, isOwner);
                    break;
                case TMP_VIEW_PROFILE:
                    ApplicationNavigation.getInstance().showProfileByUserId(getActivity(), serverUserId);
                    break;
                case TMP_REMOVE_MEMBER:
                    removeGroupMember(jid, serverUserId);
                    break;
                case "Remove Moderator":
                    addRemoveModerator(jid, isModerator);
                    break;
                case "Make Executive Admin":
                    addRemoveExecutiveAdmin(jid, isExecutiveAdmin);
                    break;
            }
        });

        dialogMember = builder.create();
        dialogMember.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogMember.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0,
                20, Color.WHITE, Color.WHITE));
        dialogMember.setView(ConvertView);
        // The dialog is created and shown only after its content view is set, so the dialogMember
        // field the click handler dismisses is always assigned before any tap.
        if (!stringList.isEmpty())
            dialogMember.show();

    }

    /**
     * Every successful member change ends here. It tells the caller to refresh circle members
     * through "ARGS_INTENT" and closes the host activity instead of reloading this list.
     */
    private void funSetIntentResultOk() {
        Intent intent = new Intent();
        intent.putExtra("ARGS_INTENT", "UPDATE_CIRCLE_MEMBERS");
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * When the body has "status_code" the message is read from "message", otherwise from "data". A
     * missing key yields an empty string.
     */
    private String funGetErrorMsgData(JSONObject jsonObject) {
        return jsonObject.has("status_code") ? jsonObject.optString("message") : jsonObject.optString("data");
    }

    /**
     * The toast describes the change just made, so a member who was admin gets the removal text
     * and otherwise the addition text.
     */
    private String funGetIsAdminMsg(Boolean isAdmin) {
        return Boolean.TRUE.equals(isAdmin) ? getActivity().getResources().getString(R.string.msgRemoveAdmin) :
                getActivity().getResources().getString(R.string.msgAddAdmin);
    }

    /**
     * Runs only with an open Realm and a valid conversation. Otherwise the tap does nothing and no
     * progress dialog is shown. A null JSON result dismisses the progress with no message.
     */
    private void addRemoveAdmin(String memberJId, Boolean isAdmin, Boolean isOwner) {
        if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
            Utilities.showProgress(getActivity());
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.addRemoveAdminRX(realm, conversation, memberJId, isAdmin, isOwner)
                    .subscribeWith(new DisposableObserver<JSONObject>() {
                        @Override
                        public void onNext(JSONObject jsonObject) {
                            Utilities.dismissProgress();
                            if (jsonObject != null) {
                                funAddRemoveAdminResponse(jsonObject, isAdmin);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Utilities.dismissProgress();
                            Utilities.showInternetConnectionErrorDialog(getActivity(), e);
                        }

                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog", "");
                        }
                    }));
        }
    }

    /**
     * A "room_id" in the response is treated as success. Anything else is shown as an error
     * through funGetErrorMsgData.
     */
    private void funAddRemoveAdminResponse(JSONObject jsonObject, Boolean isAdmin) {
        if (jsonObject.has("room_id")) {
            Toast.makeText(getActivity(), funGetIsAdminMsg(isAdmin), Toast.LENGTH_SHORT).show();
            funSetIntentResultOk();
        } else {
            String errorMsg = funGetErrorMsgData(jsonObject);
            Utilities.customDialogErrorInfo(getActivity(), getActivity().getResources().getString(R.string.alert_title_note), errorMsg + "");
        }
    }

    private String funIsModeratorMsg(Boolean isModerator) {
        return Boolean.TRUE.equals(isModerator) ? getActivity().getResources().getString(R.string.msgRemoveModerator) :
                getActivity().getResources().getString(R.string.msgAddModerator);
    }

    /**
     * Same flow as addRemoveAdmin, using the moderator call. The current isModerator flag decides
     * the success text.
     */
    private void addRemoveModerator(String memberJId, Boolean isModerator) {
        if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
            Utilities.showProgress(getActivity());
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.addRemoveModeratorRX(realm, conversation, memberJId, isModerator)
                    .subscribeWith(new DisposableObserver<JSONObject>() {
                        @Override
                        public void onNext(JSONObject jsonObject) {
                            Utilities.dismissProgress();
                            if (jsonObject != null) {
                                funAddRemoveModeratorResponse(jsonObject, isModerator);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Utilities.dismissProgress();
                            Utilities.showInternetConnectionErrorDialog(getActivity(), e);
                        }

                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog", "");
                        }
                    }));
        }
    }

    /**
     * Success is again marked by "room_id", which shows the moderator toast and closes the
     * activity with RESULT_OK.
     */
    private void funAddRemoveModeratorResponse(JSONObject jsonObject, Boolean isModerator) {
        if (jsonObject.has("room_id")) {
            Toast.makeText(getActivity(), funIsModeratorMsg(isModerator), Toast.LENGTH_SHORT).show();
            funSetIntentResultOk();
        } else {
            String errorMsg = funGetErrorMsgData(jsonObject);
            Utilities.customDialogErrorInfo(getActivity(), getActivity().getResources().getString(R.string.alert_title_note), errorMsg + "");
        }
    }

    private String funAddRemoveExecutiveAdminMsg(Boolean isExecutive) {
        return Boolean.TRUE.equals(isExecutive) ? getActivity().getResources().getString(R.string.msgRemoveExecutiveAdmin) :
                getActivity().getResources().getString(R.string.msgAddExecutiveAdmin);
    }

    /**
     * Same guarded flow for the executive-admin change. The isExecutive flag decides which success
     * text is shown.
     */
    private void addRemoveExecutiveAdmin(String memberJId, Boolean isExecutive) {
        if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
            Utilities.showProgress(getActivity());
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.addRemoveExecutiveAdminRX(realm, conversation, memberJId, isExecutive)
                    .subscribeWith(new DisposableObserver<JSONObject>() {
                        @Override
                        public void onNext(JSONObject jsonObject) {
                            Utilities.dismissProgress();
                            if (jsonObject != null) {
                                funAddRemoveExecutiveAdminResponse(jsonObject, isExecutive);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Utilities.dismissProgress();
                            Utilities.showInternetConnectionErrorDialog(getActivity(), e);
                        }

                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog", "");
                        }
                    }));
        }
    }

    private void funAddRemoveExecutiveAdminResponse(JSONObject jsonObject, Boolean isExecutive) {
        if (jsonObject.has("room_id")) {
            Toast.makeText(getActivity(), funAddRemoveExecutiveAdminMsg(isExecutive), Toast.LENGTH_SHORT).show();
            funSetIntentResultOk();
        } else {
            String errorMsg = funGetErrorMsgData(jsonObject);
            Utilities.customDialogErrorInfo(getActivity(), getActivity().getResources().getString(R.string.alert_title_note), errorMsg + "");
        }
    }

    /**
     * Removes the member by the conversation JID, the member's server user id and the member JID,
     * under a progress dialog.
     */
    private void removeGroupMember(String memberJId, String serverUserId) {
        if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
            Utilities.showProgress(getActivity());
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.removeGroupMember(realm, conversation.getJid(), serverUserId, memberJId)
                    .subscribeWith(new DisposableObserver<JSONObject>() {
                        @Override
                        public void onNext(JSONObject jsonObject) {
                            Utilities.dismissProgress();
                            if (jsonObject != null) {
                                funRemoveMemberResponse(jsonObject);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Utilities.dismissProgress();
                            Utilities.showInternetConnectionErrorDialog(getActivity(), e);
                        }

                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog", "");
                        }
                    }));
        }
    }

    private void funRemoveMemberResponse(JSONObject jsonObject) {
        if (jsonObject.has("room_id")) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msgRemoveMember), Toast.LENGTH_SHORT).show();
            funSetIntentResultOk();
        } else {
            String errorMsg = funGetErrorMsgData(jsonObject);
            Utilities.customDialogErrorInfo(getActivity(), getActivity().getResources().getString(R.string.alert_title_note), errorMsg + "");
        }
    }


    /**
     * Adapter for the option texts in the member dialog. getItem returns null, so callers read the
     * text from stringList by position, as the click handler does.
     */
    public class MemOptionAdapter extends BaseAdapter {

        List<String> stringList;

        public MemOptionAdapter(List<String> stringList) {
            this.stringList = stringList;
        }

        @Override
        public int getCount() {
            return stringList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on every call without reusing convertView. An icon is set only for
         * the texts in the case labels, and only the remove-member entry is tinted and colored
         * red.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            @SuppressLint("ViewHolder")
            View view = getLayoutInflater().inflate(R.layout.alert_list_item, parent, false);
            TextView textView = view.findViewById(R.id.tvItemName);
            ImageView imgIcon = view.findViewById(R.id.imageIcon);
            textView.setText(stringList.get(position));
            switch (stringList.get(position)) {
                case TMP_MAKE_ADMIN:
                case "Make Executive Admin":
                    imgIcon.setImageResource(R.drawable.ic_add_role);
                    imgIcon.setColorFilter(null);
                    break;
                case "Remove Admin":
                case "Remove Moderator":
                    imgIcon.setImageResource(R.drawable.ic_remove_role);
                    imgIcon.setColorFilter(null);
                    break;
                case TMP_VIEW_PROFILE:
                    imgIcon.setImageResource(R.drawable.ic_new_tmp_user);
                    imgIcon.setColorFilter(null);
                    break;
                case TMP_REMOVE_MEMBER:
                    imgIcon.setImageResource(R.drawable.ic_new_delete);
                    imgIcon.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.holo_red_dark), PorterDuff.Mode.SRC_IN);
                    break;
            }

            // Text color is reset on each row, with red for remove-member and black for every
            // other entry.
            if (stringList.get(position).equals(TMP_REMOVE_MEMBER))
                textView.setTextColor(ContextCompat.getColor(SocialChainApp.getInstance(), android.R.color.holo_red_dark));
            else
                textView.setTextColor(ContextCompat.getColor(SocialChainApp.getInstance(), android.R.color.black));
            return view;
        }
    }

    /**
     * Only the add-moderator request is handled. An OK result with data is passed on to the host
     * activity, which then finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestTypeCode.ADD_MULTIPLE_MODERATOR) {
            if (resultCode == Activity.RESULT_OK && data != null)
                funSetIntentResultOk();
        }
    }

    /**
     * Called by GroupMembersAdapter when a member is tapped. The option dialog opens only when
     * checkIsInCircle allows it.
     */
    @Override
    public void addAdmin(String name, String jid, String serverUserId, Boolean isAdmin, Boolean isOwner,
                         Boolean isModerator, Boolean isExecutiveAdmin) {
        if (checkIsInCircle())
            chooseDialogAddRemoveAdmin(name, jid, serverUserId, isAdmin, isOwner, isModerator, isExecutiveAdmin);
    }

    @Override
    public void clickOnChiefAdmin(String name, String jid, String serverUserId, Boolean isAdmin, Boolean isOwner) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    /**
     * The add button opens the multi-select screen with the conversation JID, or "" when the
     * conversation is invalid, and the value 30 under "ARGS_FROM". The clear icon empties the
     * search field.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAddModerator) {
            startActivityForResult(new Intent(getActivity(), AddMultipleAdminActivity.class)
                    .putExtra("ARGS_JID", conversation != null && conversation.isValid() ? conversation.getJid() : "")
                    .putExtra("ARGS_FROM", 30), RequestTypeCode.ADD_MULTIPLE_MODERATOR);
        } else if (id == R.id.imgClearEdit) {
            etSearch.setText("");
        }
    }

    /**
     * Reopens the Realm if it was closed while the fragment was in the background, using the same
     * uuid key as onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, getClass().getName());
    }

    /**
     * Opens the Realm before onCreateView runs, because getIntentData reads from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, getClass().getName());

    }

    /**
     * Releases resources in this order: the latest disposable, the search disposable, the Realm
     * under this fragment's uuid, then the pending first-page call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        if (searchDisposable != null)
            searchDisposable.dispose();
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        if (call != null)
            call.cancel();
    }

    /**
     * Parses a later page and appends its moderators to the current list. Unlike the first-page
     * task it neither checks a status code nor resets the list.
     */
    private class ModeratorDataParsingPaginationTask extends AsyncTaskThread<Void, String> {
        private JSONObject jsonObject;
        /**
         * Set when the task is created on the main thread, so it records the generation of the
         * search this page was requested for.
         */
        private final int generation = searchGeneration;

        private ModeratorDataParsingPaginationTask(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        public String doInBackground(Void... params) {
            String error = "";
            try {
                // Rechecks the generation in the background in case a new search began after
                // onNext. A mismatch skips parsing and returns no error, so the adapter is
                // refreshed with whatever list is current.
                if (jsonObject != null && generation == searchGeneration) {
                    // A "data" key in a page body is treated as a server error message and not as
                    // results.
                    if (jsonObject.has("data"))
                        error = funGetErrorMsg(jsonObject);
                    else {
                        // Updating the link before appending lets the next scroll request the
                        // following page. An empty value ends paging.
                        paginationUrl = jsonObject.optString("next");
                        JSONArray jsonArray = jsonObject.optJSONArray("results");
                        funGetMemberResponse(jsonArray);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = getActivity().getResources().getString(R.string.alert_something_want_wrong);
            }
            return error;
        }

        @Override
        public void onPostExecute(String error) {
            Utilities.dismissProgress();
            // Only the adapter is refreshed here. The empty-state views are left as they were
            // after the first page.
            if (error.isEmpty()) {
                groupMembersAdapter.updateData(groupMemberAndConversations);
            } else {
                Utilities.customDialogErrorInfo(getActivity(), getActivity().getResources().getString(R.string.alert_title_note), error);

            }
        }
    }


}
