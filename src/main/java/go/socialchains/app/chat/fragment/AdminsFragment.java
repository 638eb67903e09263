/*
 * Shows the admins of one group conversation in a searchable, paged list and lets the user change
 * a member's role from a pop-up option menu. The Realm instance is opened in onCreate, before
 * onCreateView runs, so the conversation and its role permissions can be loaded and drive which
 * buttons and options appear. A new search resets the shared list and fetches page one. Scrolling
 * to the end fetches the page named by paginationUrl and appends it to the same list. Any
 * successful role change, or a result from the add-admins screen, sets RESULT_OK with
 * UPDATE_CIRCLE_MEMBERS and finishes the host activity.
 */
package go.socialchains.app.chat.fragment;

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
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.ApplicationNavigation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Acts as the adapter's member-click callback and as the click handler for the add-admin button
 * and the clear-search icon. Most callbacks use getActivity() without a null check, so they assume
 * the fragment is still attached.
 */
public class AdminsFragment extends Fragment implements GroupMembersAdapter.OnMemberClick, View.OnClickListener {
    /**
     * The same constant is used to build the option list, to match a tapped option and to pick its
     * icon, so the three stay in step.
     */
    private static final String TMP_VIEW_PROFILE = "View Profile";

    RecyclerView rvList;
    ProgressBar pbBar;
    EditText etSearch;
    LinearLayout llEmptyView, llSearchEmptyView;
    Button btnAddAdmin;
    ImageView imgClearEdit;

    private GroupMembersAdapter groupMembersAdapter;

    /**
     * Shared by the search and pagination paths. A new search replaces this reference rather than
     * clearing it, and pending page callbacks compare references to detect that they are stale.
     */
    private List<RealmGroupMember> groupMemberAndConversations = new ArrayList<>();

    private RealmConversation conversation;
    private CompositeDisposable compositeDisposable;

    private AlertDialog dialogMember;
    private RealmRolePermission rolePermission;

    /**
     * An empty paginationUrl means there is no further page, and the scroll listener then does
     * nothing. serverCircleId is copied from the conversation and sent with every admin request.
     */
    private String paginationUrl = "", serverCircleId = "";
    PrefManager prefManager;
    private Call<JsonElement> call = null;
    /**
     * Kept apart from compositeDisposable so only the latest search can be disposed when a newer
     * one starts.
     */
    private DisposableObserver<Map<Integer, Object>> searchObserver = null;
    /**
     * Random per fragment instance and passed with the class name to RealmUtils on both open and
     * close, so the close matches this fragment's own open.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    /**
     * Finishes the host activity once the watched conversation is deleted or invalidated, so the
     * screen never works on a removed group.
     */
    private final RealmChangeListener<RealmConversation> conversationChangeListener = conversation -> {
        if (conversation == null || !conversation.isValid()) {
            exitActivity();
        }
    };

    public static AdminsFragment newInstance() {
        return new AdminsFragment();
    }

    /**
     * Call order matters: getIntentData loads conversation and rolePermission, initView hands
     * conversation to the adapter, and setData then reads the permission to decide whether the add
     * button is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admins_fragment, container, false);
        prefManager = new PrefManager(requireContext());
        getIntentData();
        initView(view);
        setData();
        setOnClickListner();
        return view;
    }

    private void setOnClickListner() {
        btnAddAdmin.setOnClickListener(this);
        imgClearEdit.setOnClickListener(this);
    }

    /**
     * Takes the group JID from the host activity's ARGS_JID extra. If Realm is not open or no
     * valid conversation is found, serverCircleId stays empty and rolePermission stays null, which
     * hides every permission-gated option.
     */
    private void getIntentData() {
        try {
            // The assignment inside the condition stores the looked-up conversation even when the
            // validity check then fails.
            if (realm != null && DBUtils.checkRealmObjectValid(conversation = ConversationApi.getConversation(realm, getActivity().getIntent().getStringExtra("ARGS_JID")))) {
                serverCircleId = conversation.getServerCircleId();
                conversation.addChangeListener(conversationChangeListener);
                rolePermission = RolePermissionApi.getRolePermission(realm, conversation.getServerCircleId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View v) {
        rvList = v.findViewById(R.id.rvList);
        pbBar = v.findViewById(R.id.pbBar);
        etSearch = v.findViewById(R.id.etSearch);

        llEmptyView = v.findViewById(R.id.llEmptyView);
        llSearchEmptyView = v.findViewById(R.id.llSearchEmptyView);

        btnAddAdmin = v.findViewById(R.id.btnAddAdmin);
        imgClearEdit = v.findViewById(R.id.imgClearEdit);

        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        groupMembersAdapter = new GroupMembersAdapter(getActivity(), groupMemberAndConversations, conversation, this);
        rvList.setAdapter(groupMembersAdapter);
    }

    /**
     * Infinite scroll: each scroll event can request the next page once the last row is fully
     * visible.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Three guards must all pass: the last row is in view, no progress dialog is up, and a
            // next-page URL exists. showProgress is called before each page request, so the
            // progress check stops repeated scroll events from starting another request while one
            // is running.
            if (isLastVisible() && !Utilities.isProgressShowing() && !ChatUtils.checkStringIsNullOrEmpty(paginationUrl)) {
                getAdminsPagination();
            }
        }

        private void getAdminsPagination() {
            Utilities.showProgress(getActivity());
            // Captures the list instance at request time. If a new search replaces
            // groupMemberAndConversations before the reply arrives, the page belongs to the old
            // results and is dropped in onNext.
            List<RealmGroupMember> requestList = groupMemberAndConversations;
            if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.getPlatFormUserPagination(paginationUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<JSONObject>() {
                @Override
                public void onNext(JSONObject jsonObject) {
                    // Only a reply whose list is still current is parsed. Otherwise the progress
                    // dialog is dismissed here, because no task will dismiss it later.
                    if (requestList == groupMemberAndConversations) new AdminDataParsingPaginationTask(jsonObject).execute();
                    else Utilities.dismissProgress();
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
    };

    /**
     * Parses one further page off the main thread and appends it to the current list, then
     * refreshes the adapter on completion. Returning an empty string means success, and any other
     * text is shown as an error dialog.
     */
    private class AdminDataParsingPaginationTask extends AsyncTaskThread<Void, String> {
        private JSONObject jsonObject;
        /**
         * Captured when the task is built and checked again in doInBackground, because a search
         * may replace the list between onNext and the background run.
         */
        private final List<RealmGroupMember> pageList = groupMemberAndConversations;

        private AdminDataParsingPaginationTask(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        public String doInBackground(Void... voids) {
            String strError = "";
            try {
                // If the reply is null or the list has been replaced, nothing is parsed and the
                // empty result still refreshes the adapter with the current list.
                if (jsonObject != null && pageList == groupMemberAndConversations) {
                    // A page reply carrying a data key is treated as a failure. funGetErrorMsg
                    // then returns that data text, because such a reply has no status_code.
                    if (jsonObject.has("data")) return funGetErrorMsg(jsonObject);
                    // optString gives an empty string when next is missing, which ends paging
                    // after this page.
                    paginationUrl = jsonObject.optString("next");
                    JSONArray memberArray = jsonObject.optJSONArray("results");
                    funAddAdminsInArray(memberArray);
                }
            } catch (Exception e) {
                strError = getActivity().getResources().getString(R.string.alert_something_want_wrong);
            }
            return strError;
        }

        @Override
        public void onPostExecute(String error) {
            Utilities.dismissProgress();
            // Passes the same list reference the rows were appended to, so the new page shows
            // below the existing rows.
            if (error.isEmpty()) groupMembersAdapter.updateData(groupMemberAndConversations);
            else {
                Utilities.customDialogErrorInfo(getActivity(), getActivity().getResources().getString(R.string.alert_title_note), error);
            }
        }
    }

    /**
     * Sets the add-admin button's visibility once, starts the scroll listener, and wires debounced
     * search.
     */
    private void setData() {
        // A smaller or equal role value passes. With an add/delete-admins threshold of 2, roles 1
        // and 2 see the button and role 3 does not. This same comparison also gates the admin
        // toggle in the option menu.
        if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteAdmins() >= conversation.getRole()) {
            btnAddAdmin.setVisibility(View.VISIBLE);
        } else {
            btnAddAdmin.setVisibility(View.GONE);
        }
        // Added here rather than in initView so the listener exists only after the permission
        // checks have run.
        rvList.addOnScrollListener(onScrollListener);
        setRxTextViewSearching();
    }

    /**
     * The runnable reads the trimmed search text, shows the clear icon only when there is text,
     * and reloads admins for that text. It is handed to ChatUtils.setRxTextViewSearching with
     * 500L.
     */
    private void setRxTextViewSearching() {
        Runnable runnable = () -> {
            String search = etSearch.getText().toString().trim();
            imgClearEdit.setVisibility(search.isEmpty() ? View.GONE : View.VISIBLE);
            getCircleAdminsApi(search);
        };
        ChatUtils.setRxTextViewSearching(etSearch, 500L, runnable);
    }

    /**
     * Starts page one of a search. It first clears the visible list and shows the spinner, so old
     * rows never mix with new results.
     */
    private void getCircleAdminsApi(String textSearch) {
        // Reset before the request so a scroll during loading cannot fetch a page of the previous
        // search.
        paginationUrl = "";
        // A fresh instance rather than clear(), so pagination callbacks holding the old reference
        // see that they are stale.
        groupMemberAndConversations = new ArrayList<>();
        groupMembersAdapter.updateData(groupMemberAndConversations);
        pbBar.setVisibility(View.VISIBLE);
        // Drops the previous search's observer and cancels its HTTP call, so only the newest query
        // can deliver results.
        if (searchObserver != null) searchObserver.dispose();
        if (call != null) call.cancel();
        call = new ApiClient().getApi().getCircleAdmins(prefManager.getString("token"), prefManager.getString("userId"), serverCircleId, "admins", textSearch);
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        // searchObserver is assigned inside the add call, so the same observer is both tracked by
        // the composite and kept for the next search to dispose.
        compositeDisposable.add(searchObserver = RxFunction.getCircleMembersRx(call).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
            @Override
            public void onNext(Map<Integer, Object> value) {
                new AdminsDataParsingTask(value).execute();
            }

            @Override
            public void onError(Throwable e) {
                pbBar.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }
        }));
    }

    /**
     * Turns a first-page reply into member rows off the main thread, then updates the list and the
     * empty-state views on the main thread.
     */
    private class AdminsDataParsingTask extends AsyncTaskThread<Void, String> {
        private Map<Integer, Object> map;

        private AdminsDataParsingTask(Map<Integer, Object> map) {
            this.map = map;
        }

        @Override
        public String doInBackground(Void... voids) {
            String strError = "";
            try {
                // The map is read as holding one entry, HTTP status code to response JSON, and
                // only the first entry is used. An empty map or a value that is not a JSONObject
                // throws, and the generic error text is returned.
                int statusCode = new ArrayList<>(map.keySet()).get(0);
                JSONObject responseObj = (JSONObject) new ArrayList<>(map.values()).get(0);
                // Example: status 200 replaces the list and fills it from results. Status 400 with
                // status_code and message keys returns that message as the error.
                if (statusCode == 200) {
                    paginationUrl = responseObj.optString("next");
                    JSONArray memberArray = responseObj.optJSONArray("results");
                    // Replaces the list again in the background, so only this reply's rows end up
                    // in the list that onPostExecute hands to the adapter.
                    groupMemberAndConversations = new ArrayList<>();
                    funAddAdminsInArray(memberArray);
                } else {
                    strError = funGetErrorMsg(responseObj);
                }
            } catch (Exception e) {
                strError = getActivity().getResources().getString(R.string.alert_something_want_wrong);
            }
            return strError;
        }

        @Override
        public void onPostExecute(String error) {
            pbBar.setVisibility(View.GONE);
            if (error.isEmpty()) {
                groupMembersAdapter.updateData(groupMemberAndConversations);
                funEmptyViewShowHide();
            } else {
                Utilities.customDialogErrorInfo(getActivity(), getActivity().getResources().getString(R.string.alert_title_note), error);
            }
        }

        /**
         * Chooses between the two empty states using the current search text. With text "ann" and
         * no results, the search-empty view shows and the plain empty view is hidden. With a blank
         * search and no results, the reverse holds.
         */
        private void funEmptyViewShowHide() {
            // Reads the field at completion time, so a query typed after the request was sent
            // decides which empty view appears.
            if (etSearch.getText().toString().trim().isEmpty()) {
                llEmptyView.setVisibility(groupMemberAndConversations.isEmpty() ? View.VISIBLE : View.GONE);
                llSearchEmptyView.setVisibility(View.GONE);
            } else {
                llSearchEmptyView.setVisibility(groupMemberAndConversations.isEmpty() ? View.VISIBLE : View.GONE);
                llEmptyView.setVisibility(View.GONE);
            }
        }
    }

    private boolean funCheckJsonArrayNotNull(JSONArray jsonArray) {
        return jsonArray != null && jsonArray.length() > 0;
    }

    /**
     * Appends one RealmGroupMember per result object to the current list. An empty or missing
     * array adds nothing.
     */
    private void funAddAdminsInArray(JSONArray jsonArray) {
        if (funCheckJsonArrayNotNull(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Default admins are skipped and never listed, so a page with three results, one
                // of them a default admin, adds two rows.
                boolean isDefaultAdmin = jsonObject.optBoolean("is_default_admin");
                if(!isDefaultAdmin) {
                    RealmGroupMember realmGroupMember = new RealmGroupMember(serverCircleId, jsonObject.optString("mobile_number"), jsonObject.optBoolean("is_admin"), jsonObject.optBoolean("is_owner"), jsonObject.optString("user_id"), jsonObject.optInt("role"), jsonObject.optBoolean("is_default_admin"));
                    realmGroupMember.setUserProfile(jsonObject.optString("user_profile"));
                    realmGroupMember.setModerator(jsonObject.optBoolean("is_moderator"));
                    // A RealmConversation keyed by mobile number carries the display name and
                    // avatar URL, which the adapter shows with the member.
                    RealmConversation realmConversation = new RealmConversation(jsonObject.optString("mobile_number"));
                    realmConversation.setName(jsonObject.optString("name"));
                    realmConversation.setAvatar(jsonObject.optString("user_pic"));
                    realmGroupMember.setRealmConversation(realmConversation);
                    groupMemberAndConversations.add(realmGroupMember);
                }
            }
        }
    }

    /**
     * True unless the conversation is a valid group the user no longer belongs to. A missing or
     * invalid conversation also returns true, so the option dialog still opens.
     */
    private boolean checkIsInCircle() {
        // conversation type 2 is a circle
        return conversation == null || !conversation.isValid() || conversation.getConversationType() != ConversationType.GROUP || conversation.getExistInCircle();
    }

    /**
     * Example: with 10 rows and the last fully visible position 9, 9 + 1 equals 10 and the result
     * is true. With no rows the layout manager reports -1, and -1 + 1 equals 0, so an empty list
     * also counts as at the end.
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) rvList.getLayoutManager());
        int pos = layoutManager.findLastCompletelyVisibleItemPosition();
        int numItems = rvList.getAdapter().getItemCount();
        // Returns false while a partly visible last row is still being scrolled into view.
        return ((pos + 1) == (numItems));
    }

    /**
     * Adds either Remove Admin or Make Admin, depending on the member's current admin flag. The
     * option is added only when the viewer's role meets the add/delete-admins threshold. A null
     * isAdmin counts as not admin.
     */
    private void funAddRemoveAdmin(List<String> memberOptionList, Boolean isAdmin) {
        if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteAdmins() >= conversation.getRole()) {
            if ((Boolean.TRUE.equals(isAdmin))) {
                memberOptionList.add(getActivity().getResources().getString(R.string.txt_remove_admin));
            } else {
                memberOptionList.add("Make Admin");
            }
        }
    }

    /**
     * Builds the menu shown for a tapped member. The order is the admin toggle, moderator, View
     * Profile, then remove. Any pageType other than the two handled gives an empty list, and then
     * no dialog opens.
     */
    private List<String> funGetOptionArray(String pageType, Boolean isAdmin) {
        List<String> memberOptionList = new ArrayList<>();
        switch (pageType) {
            case "members":
                funAddRemoveAdmin(memberOptionList, isAdmin);
                funMakeModerator(memberOptionList);
                memberOptionList.add(TMP_VIEW_PROFILE);
                funRemoveMember(memberOptionList);
                break;
            case "chief_admin":
                memberOptionList.add(TMP_VIEW_PROFILE);
                break;
        }
        return memberOptionList;
    }

    /**
     * Builds and shows the option menu for one member. A tapped entry is matched by its text, so
     * the entries built from string resources act only if those strings read exactly Remove Admin,
     * Make Moderator and Remove Member.
     */
    private void chooseDialogAddRemoveAdmin(String pageType, String memberName, String memberJid, String memberUserId, Boolean isAdmin, Boolean isOwner) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_Dialog);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_member_option, null);

        ListView lv = dialogView.findViewById(R.id.listViewList);
        TextView tvName = dialogView.findViewById(R.id.tvUserName);

        tvName.setText(memberName);
        // The list is computed once and used by both the adapter and the click handler, so a
        // position always maps to the entry that was shown.
        List<String> memberOptionList = funGetOptionArray(pageType, isAdmin);
        lv.setAdapter(new MemOptionAdapter(memberOptionList));

        // dialogMember is assigned below, before the dialog is shown, so it is set by the time any
        // row can be tapped.
        lv.setOnItemClickListener((parent, view, position, id) -> {
            dialogMember.dismiss();
            // Both Make Admin and Remove Admin go to addRemoveAdmin, which receives isAdmin to
            // decide the direction.
            switch (memberOptionList.get(position)) {
                case TMP_VIEW_PROFILE:
                    ApplicationNavigation.getInstance(). showProfileByUserId(getActivity(), memberUserId);
                    break;
                case "Make Moderator":
                    makeModerator(memberJid);
                    break;
                case "Make Admin":
                case "Remove Admin":
                    addRemoveAdmin(memberJid, isAdmin, isOwner);
                    break;
                case "Remove Member":
                    removeGroupMember(memberJid, memberUserId);
                    break;
            }
        });
        // Window animation and background are set after create() and before show(), because
        // getWindow() is only usable once the dialog exists.
        dialogMember = dialogBuilder.create();
        dialogMember.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogMember.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(Color.TRANSPARENT, 20, Color.WHITE, Color.WHITE));
        dialogMember.setView(dialogView);
        // Both handled page types always include View Profile, so in practice only an unknown page
        // type skips the dialog.
        funShowDialog(memberOptionList.isEmpty());
    }

    /**
     * The dialog is built even when it has nothing to show, but it is only displayed when it has
     * options.
     */
    private void funShowDialog(boolean isEmpty) {
        if (!isEmpty) {
            dialogMember.show();
        }
    }

    /**
     * Gated by the separate add/delete-member threshold, so a viewer may be able to remove members
     * without changing admin roles.
     */
    private void funRemoveMember(List<String> memberOptionList) {
        if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteMember() >= conversation.getRole()) {
            memberOptionList.add(getActivity().getResources().getString(R.string.txt_remove_member));
        }
    }

    /**
     * Same comparison as the admin gate, against the add/delete-moderators threshold.
     */
    private void funMakeModerator(List<String> memberOptionList) {
        if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteModerators() >= conversation.getRole()) {
            memberOptionList.add(getActivity().getResources().getString(R.string.txt_make_moderator));
        }
    }

    /**
     * Replies with status_code carry their text in message, and other replies carry it in data. If
     * the chosen key is missing, the result is an empty string.
     */
    private String funGetErrorMsg(JSONObject jsonObject) {
        return jsonObject.optString(jsonObject.has("status_code") ? "message" : "data");
    }

    private String funGetAddRemoveAdminSuccessMsg(Boolean isAdmin) {
        return Boolean.TRUE.equals(isAdmin) ? getActivity().getResources().getString(R.string.msgRemoveAdmin) : getActivity().getResources().getString(R.string.msgAddAdmin);
    }

    /**
     * A reply containing room_id counts as success. Any other non-null reply is shown as an error,
     * and a null reply does nothing.
     */
    private void funAddRemoveAdminResponse(JSONObject jsonObject, Boolean isAdmin) {
        if (jsonObject != null) {
            // The + "" keeps the dialog text a non-null string.
            if (!jsonObject.has("room_id")) {
                String strError = funGetErrorMsg(jsonObject);
                Utilities.customDialogErrorInfo(getActivity(), getActivity().getResources().getString(R.string.alert_title_note), strError + "");
            } else {
                Toast.makeText(getActivity(), funGetAddRemoveAdminSuccessMsg(isAdmin), Toast.LENGTH_SHORT).show();

                // On success the host activity returns RESULT_OK with UPDATE_CIRCLE_MEMBERS and
                // closes, so its caller learns that membership changed.
                Intent intent = new Intent();
                intent.putExtra("ARGS_INTENT", "UPDATE_CIRCLE_MEMBERS");
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }

    }

    /**
     * Sends the admin change for one member of this conversation. The toast text follows the
     * member's old isAdmin value, so a former admin sees the removal message.
     */
    private void addRemoveAdmin(String memberJid, Boolean isAdmin, Boolean isOwner) {

        if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
            Utilities.showProgress(getActivity());
            if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.addRemoveAdminRX(realm, conversation, memberJid, isAdmin, isOwner).subscribeWith(new DisposableObserver<JSONObject>() {
                @Override
                public void onNext(JSONObject jsonObject) {
                    Utilities.dismissProgress();
                    funAddRemoveAdminResponse(jsonObject, isAdmin);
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
     * Same flow as addRemoveAdmin, except the RxFunction call is addRemoveModeratorRX with false
     * as its last argument, and success shows the add-moderator message.
     */
    private void makeModerator(String memberJid) {
        if (realm != null && conversation != null && conversation.isValid()) {
            Utilities.showProgress(getActivity());
            if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.addRemoveModeratorRX(realm, conversation, memberJid, false).subscribeWith(new DisposableObserver<JSONObject>() {
                @Override
                public void onNext(JSONObject jsonObject) {
                    Utilities.dismissProgress();
                    // Uses the same room_id success rule as funAddRemoveAdminResponse, written
                    // inline.
                    if (jsonObject != null) {
                        if (!jsonObject.has("room_id")) {
                            String strError = funGetErrorMsg(jsonObject);
                            Utilities.customDialogErrorInfo(getActivity(), getActivity().getResources().getString(R.string.alert_title_note), strError + "");
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msgAddModerator), Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent();
                            intent.putExtra("ARGS_INTENT", "UPDATE_CIRCLE_MEMBERS");
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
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
     * Removes the member by JID and user id from this conversation's JID. Success and error
     * handling follow the same room_id rule.
     */
    private void removeGroupMember(String removedMemberJid, String removedMemberUserId) {
        if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
            Utilities.showProgress(getActivity());
            if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.removeGroupMember(realm, conversation.getJid(), removedMemberUserId, removedMemberJid).subscribeWith(new DisposableObserver<JSONObject>() {
                @Override
                public void onNext(JSONObject jsonObject) {
                    Utilities.dismissProgress();
                    if (jsonObject != null) {
                        if (!jsonObject.has("room_id")) {
                            String strError = funGetErrorMsg(jsonObject);
                            Utilities.customDialogErrorInfo(getActivity(), getActivity().getResources().getString(R.string.alert_title_note), strError + "");
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msgRemoveMember), Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent();
                            intent.putExtra("ARGS_INTENT", "UPDATE_CIRCLE_MEMBERS");
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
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
     * Called from the Realm change listener, which can fire when the fragment is detached, so the
     * activity is checked for null first.
     */
    private void exitActivity() {
        try {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a successful add-admins result to this activity's own caller with the same
     * UPDATE_CIRCLE_MEMBERS extra, then closes. The data null check means an OK result with no
     * intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2021: request code used when opening AddMultipleAdminActivity
        if (requestCode == RequestTypeCode.ADD_MULTIPLE_ADMIN && resultCode == Activity.RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.putExtra("ARGS_INTENT", "UPDATE_CIRCLE_MEMBERS");
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Tap on an ordinary member opens the full members menu, unless the user has left the group.
     */
    @Override
    public void addAdmin(String memberName, String memberJid, String serverUserId, Boolean isAdmin, Boolean isOwner, Boolean isModerator, Boolean isExecutiveAdmin) {
        if (checkIsInCircle()) {
            chooseDialogAddRemoveAdmin("members", memberName, memberJid, serverUserId, isAdmin, isOwner);
        }
    }

    /**
     * Tap on the chief admin offers only View Profile.
     */
    @Override
    public void clickOnChiefAdmin(String memberName, String memberJid, String serverUserId, Boolean isAdmin, Boolean isOwner) {
        if (checkIsInCircle()) {
            chooseDialogAddRemoveAdmin("chief_admin", memberName, memberJid, serverUserId, isAdmin, isOwner);
        }
    }

    /**
     * The add button opens the multi-admin picker for a result. The clear icon empties the search
     * field, which then triggers a fresh unfiltered search through the search watcher.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAddAdmin) {
            Intent intent = new Intent(getActivity(), AddMultipleAdminActivity.class);
            // An empty JID is passed when the conversation is gone, rather than touching an
            // invalid Realm object.
            intent.putExtra("ARGS_JID", conversation != null && conversation.isValid() ? conversation.getJid() : "");
            intent.putExtra("ARGS_FROM", 20);
            startActivityForResult(intent, RequestTypeCode.ADD_MULTIPLE_ADMIN);
        } else if (id == R.id.imgClearEdit) {
            etSearch.setText("");
        }
    }

    /**
     * Backs the option dialog's ListView, with one row per option string. getItem returns null, so
     * callers read the list itself by position.
     */
    public class MemOptionAdapter extends BaseAdapter {
        List<String> stringList;

        public MemOptionAdapter(List<String> arrList) {
            this.stringList = arrList;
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
         * Inflates a new row on every call and picks the icon by the option's text. Text that
         * matches no case keeps the layout's default icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.alert_list_item, parent, false);
            TextView tvItemName = view.findViewById(R.id.tvItemName);
            ImageView imageIcon = view.findViewById(R.id.imageIcon);
            tvItemName.setText(stringList.get(position));
            switch (stringList.get(position)) {
                case "Make Admin":
                case "Make Moderator":
                    imageIcon.setImageResource(R.drawable.ic_add_role);
                    // The color filter is cleared on every non-remove row, so no row keeps the red
                    // tint used for Remove Member.
                    imageIcon.setColorFilter(null);
                    break;
                case TMP_VIEW_PROFILE:
                    imageIcon.setImageResource(R.drawable.ic_new_tmp_user);
                    imageIcon.setColorFilter(null);
                    break;
                case "Remove Admin":
                    imageIcon.setImageResource(R.drawable.ic_remove_role);
                    imageIcon.setColorFilter(null);
                    break;
                case "Remove Member":
                    imageIcon.setImageResource(R.drawable.ic_new_delete);
                    // Remove Member is the only option tinted red, both icon and text, to mark it
                    // as destructive.
                    imageIcon.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.holo_red_dark), PorterDuff.Mode.SRC_IN);
                    break;
            }
            // Text colors are resolved from the application context rather than getActivity().
            if (stringList.get(position).equals("Remove Member")) {
                tvItemName.setTextColor(ContextCompat.getColor(SocialChainApp.getInstance(), android.R.color.holo_red_dark));
            } else {
                tvItemName.setTextColor(ContextCompat.getColor(SocialChainApp.getInstance(), android.R.color.black));
            }
            return view;
        }
    }

    /**
     * Reopens the Realm instance if it was closed while the fragment was paused. The same uuid and
     * class name are used, so the later close matches.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, this.getClass().getName());
    }

    /**
     * Opened here because onCreate runs before onCreateView, where getIntentData needs the
     * instance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (realm == null || realm.isClosed())
            realm = RealmUtils.getInstance(uuid, this.getClass().getName());
    }

    /**
     * Stops all pending Rx work and the last HTTP call, and closes the Realm instance, so no
     * callback reaches views or Realm objects after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        if (searchObserver != null) searchObserver.dispose();
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, this.getClass().getName());
        if (call != null) call.cancel();
    }
}
