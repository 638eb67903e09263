/*
 * Shows a circle's members from the server in a searchable, paged list and lets the user pick
 * several of them to make admins or moderators, chosen by the ARGS_FROM extra. onCreate opens a
 * Realm instance, reads the extras, binds views, loads the local conversation for the circle jid
 * and starts a search watcher whose runnable calls getCircleMembers. Each response is parsed on a
 * background task into groupMemberAndConversations and shown through a new MembersAdapter.
 * Scrolling to the last row fetches the server's `next` URL and appends that page. The jids picked
 * in the adapter rows, by select-all and read by the add button live in selectedJid; the add
 * button sends them through RxFunction and finishes with RESULT_OK when the reply holds room_id.
 */
package go.socialchains.app.chat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.model.GroupMemberAndConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.RoleType;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.services.Api;
import go.socialchains.app.services.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class AddMultipleAdminActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Passed to RealmUtils.getInstance in onCreate and to closeInstance in onDestroy, so both
     * calls name the same instance for this activity.
     */
    String uuid = UUID.randomUUID().toString();
    /**
     * Stays null until onCreate; setData and the add button check it before using Realm.
     */
    Realm realm       = null;
    /**
     * Local record for circleId; it supplies the server circle id for the member request and is
     * passed to both add calls.
     */
    RealmConversation conversation;

    private LinearLayout       llSearchEmptyView;
    ImageView                  imgSelectAll, imgClear, imgBack, imgSearch;
    LinearLayout               llAllSelection;
    Button                     btnAddAdmin;
    ProgressBar                pbBar;
    RelativeLayout             rlSearchView;
    RecyclerView               rvList;
    EditText                   etSearch;
    Toolbar                    toolbar;
    private Context            context;
    /**
     * Rows currently loaded. A new search builds a fresh list, while a page copies this one and
     * appends to the copy; the adapter keeps whichever list object it was last given.
     */
    private List<GroupMemberAndConversation> groupMemberAndConversations = new ArrayList<>();
    private MembersAdapter     membersAdp;
    /**
     * paginationUrl holds the `next` link from the latest response; an empty value stops scroll
     * paging. circleId comes from the ARGS_JID extra.
     */
    private String             paginationUrl = "", circleId = "";
    /**
     * Jids of the checked rows. Only the select-all paths replace it, so picks survive new
     * searches and later pages.
     */
    private List<String>       selectedJid   = new ArrayList<>();

    /**
     * Starts true and becomes false after the first result or error; it decides pbBar's visibility
     * when the next search starts.
     */
    private boolean       showNewProgress  = true;
    private CompositeDisposable compositeDisposable;
    /**
     * Retrofit call built for each search and cancelled in onDestroy.
     */
    private Call<JsonElement> call = null;
    /**
     * Starts at -1. Only a value equal to RoleType.ROLE_ADMIN picks the admin label and request;
     * any other value, -1 included, picks the moderator ones.
     */
    private int     fromAdminOrModerator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_multiple_admin_activity);
        // Realm opens first; getIntentData must come before setData, which reads circleId and
        // fromAdminOrModerator, and initView before the listener and setData steps that touch the
        // views.
        realm=RealmUtils.getInstance(uuid,getClass().getName());
        this.context = AddMultipleAdminActivity.this;
        fromAdminOrModerator = -1;
        setToolbar();
        getIntentData();
        initView();
        setOnclickListner();
        setData();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar was just made the action bar; the Up arrow it enables goes to
        // onSupportNavigateUp.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setRxTextViewSearching() {
        // Reads the field when the runnable runs, not when the text changed, and skips the request
        // when the conversation record is not a valid Realm object.
        final Runnable runnable = () -> {
            String s=etSearch.getText().toString();;
            if (DBUtils.checkRealmObjectValid(conversation)) {
                getCircleMembers(s);
            }
        };
        // No other path calls getCircleMembers, so the first member load and every new search both
        // arrive through this runnable, given a 500 ms interval.
        ChatUtils.setRxTextViewSearching(etSearch, 500L, runnable);
    }

    @SuppressLint("SetTextI18n")
    private void setData() {
        if(realm != null){
            // If realm is null, conversation stays unset.
            conversation=ConversationApi.getConversation(realm,circleId);
        }
        rvList.addOnScrollListener(onScrollListener);
        // The button label follows the same role test used by the click handler.
        if(fromAdminOrModerator == RoleType.ROLE_ADMIN){
            btnAddAdmin.setText("Add Admin");
        }else
            btnAddAdmin.setText("Add Moderator");

        // Dismissed by the first parsing task's onPostExecute or by the request's onError.
        Utilities.showProgress(this);
        setRxTextViewSearching();
    }

    /**
     * True when the last fully visible position is the final item: with 40 rows, a last fully
     * visible position of 39 gives 39 + 1 == 40.
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvList.getLayoutManager();
        int pos = layoutManager.findLastCompletelyVisibleItemPosition();
        int numItems = rvList.getAdapter().getItemCount();
        return (pos + 1 == numItems);
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // All three must hold: the list is at its end, no progress dialog is up, and a next
            // URL exists. getMembersPagination shows the dialog, so a page already loading blocks
            // another scroll from starting a second one.
            if (isLastVisible() && !Utilities.isProgressShowing() && !ChatUtils.checkStringIsNullOrEmpty(paginationUrl)) {
                getMembersPagination();
            }
        }
    };

    private void getIntentData() {
        // ARGS_FROM falls back to -1 when absent, which takes the moderator path.
        circleId = getIntent().getStringExtra("ARGS_JID");
        fromAdminOrModerator = getIntent().getIntExtra("ARGS_FROM", -1);
    }

    private void setOnclickListner() {
        imgSearch.setOnClickListener(this);
        btnAddAdmin.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgClear.setOnClickListener(this);
        llAllSelection.setOnClickListener(this);
    }

    private void initView() {
        llSearchEmptyView=findViewById(R.id.llSearchEmptyView);
        imgSelectAll = findViewById(R.id.imgSelectAll);
        llAllSelection = findViewById(R.id.llAllSelection);
        imgClear = findViewById(R.id.imgClear);
        btnAddAdmin = findViewById(R.id.btnAddAdmin);
        pbBar = findViewById(R.id.pbBar);
        rlSearchView = findViewById(R.id.rlSearchView);
        etSearch = findViewById(R.id.etSearch);
        imgSearch = findViewById(R.id.imgSearch);
        imgBack = findViewById(R.id.imgBack);
        rvList = findViewById(R.id.rvList);
        // A LinearLayoutManager is required, since isLastVisible casts to it.
        rvList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Resets paging and rows, then builds the member request from the saved token and userId, the
     * circle's server id, "40" and the keyword.
     */
    private void initForGetCircleMember(String searchKeyword) {
        if (showNewProgress) {
            pbBar.setVisibility(View.GONE);
        } else {
            pbBar.setVisibility(View.VISIBLE);
        }
        // Clearing the link stops scroll paging until the new response supplies `next`.
        paginationUrl = "";
        // A new list rather than clear(), so the adapter's current list stays intact until
        // onPostExecute builds a new adapter.
        groupMemberAndConversations = new ArrayList<>();
        Api apiService = new ApiClient().getApi();
        SecurePrefsManager prefManager = SecurePrefsManager.Companion.getInstance(this);
        call = apiService.getCircleMembers(prefManager.getString("token"), prefManager.getString("userId"),
                conversation.getServerCircleId(), "40", searchKeyword);
        // Disposing the old composite stops an earlier search's observer from delivering results.
        // A disposed CompositeDisposable disposes anything later added to it, so a fresh one is
        // created.
        if (compositeDisposable != null)
            compositeDisposable.dispose();
        compositeDisposable = new CompositeDisposable();
    }

    private void getCircleMembers(String searchKeyword) {
        // Must run first: it creates the call and the composite used just below.
        initForGetCircleMember(searchKeyword);
        compositeDisposable.add(
                RxFunction.getCircleMembersRx(call)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                            @Override
                            public void onNext(Map<Integer, Object> map) {
                                // The map pairs an HTTP status code with the parsed body; parsing
                                // runs on a background task.
                                new MemberListParsingTask(map).execute();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Cleared here too, so the next search sets pbBar as it would
                                // after a success.
                                showNewProgress = false;
                                Utilities.dismissProgress();
                                pbBar.setVisibility(View.GONE);
                                Utilities.showInternetConnectionErrorDialog(AddMultipleAdminActivity.this, e);
                            }

                            @Override
                            public void onComplete() {
                                ChatUtils.printLog("FileCreateDeleteLog", "");
                            }
                        }));
    }

    @SuppressLint("CheckResult")
    private List<GroupMemberAndConversation> getCircleMemberForloop(JSONArray jsonArray) {
        List<GroupMemberAndConversation> list = new ArrayList<>();
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                GroupMemberAndConversation groupMemberAndConversation = new GroupMemberAndConversation();
                // The conversation is built from mobile_number; the adapter later reads getJid()
                // from it for selection and for the "You" label.
                RealmConversation conv = new RealmConversation(jo.optString("mobile_number"));
                conv.setName(jo.optString("name"));
                conv.setAvatar(jo.optString("user_pic"));
                groupMemberAndConversation.conversation = conv;
                groupMemberAndConversation.groupMember = new RealmGroupMember(conv.getServerCircleId(), jo.optString("mobile_number"),false,false
                ,jo.optString("user_id"),jo.optInt("role"),jo.optBoolean("is_default_admin"));
                // Every row is also given the user_profile value from the same object.
                groupMemberAndConversation.groupMember.setUserProfile(jo.optString("user_profile"));
                list.add(groupMemberAndConversation);
            }
        }
        return list;
    }

    @SuppressLint("CheckResult")
    private void getMembersPagination() {
        Utilities.showProgress(this);
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(
                RxFunction.getPlatFormUserPagination(paginationUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<JSONObject>() {
                            @Override
                            public void onNext(JSONObject jsonObject) {
                                // The raw page object is parsed on a background task instead of on
                                // the main thread.
                                new MemberListParsingPaginationTask(jsonObject).execute();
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

    @SuppressLint("CheckResult")
    private void setPaginationData(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("results");
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                GroupMemberAndConversation groupMemberAndConversation = new GroupMemberAndConversation();
                RealmConversation conv = new RealmConversation(jo.optString("mobile_number"));
                conv.setName(jo.optString("name"));
                conv.setAvatar(jo.optString("user_pic"));
                groupMemberAndConversation.conversation = conv;
                groupMemberAndConversation.groupMember = new RealmGroupMember(conv.getServerCircleId(), jo.optString("mobile_number"),false,false
                        ,jo.optString("user_id"),jo.optInt("role"),jo.optBoolean("is_default_admin"));
                groupMemberAndConversation.groupMember.setUserProfile(jo.optString("user_profile"));
                // This appends to the existing list, while getCircleMemberForloop builds a new
                // one. The pagination task copies the list before this runs, so appended rows
                // show once updateData hands the copy to the adapter.
                groupMemberAndConversations.add(groupMemberAndConversation);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the system back action.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops any pending Rx callbacks before Realm closes, then cancels the Retrofit call.
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (realm != null) {
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        }
        if(call!=null)
            call.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                // A field holding only spaces is left as it is; the search bar is then hidden
                // along with the keyboard.
                if (!etSearch.getText().toString().trim().isEmpty()) {
                    etSearch.setText("");
                }
                rlSearchView.setVisibility(View.GONE);
                ChatUtils.hideSoftKeyboard(this);
                break;

            case R.id.imgClear:
                if (!etSearch.getText().toString().trim().isEmpty()) {
                    etSearch.setText("");
                }
                break;

            case R.id.imgSearch:
                rlSearchView.setVisibility(View.VISIBLE);
                etSearch.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard for the newly focused search field.
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;

            case R.id.llAllSelection:
                // Select-all keeps no flag of its own; its state is read by comparing the icon's
                // constant state with the checked drawable's.
                if(imgSelectAll.getDrawable().getConstantState()!=this.getResources().getDrawable( R.drawable.ic_red_checked).getConstantState()){
                    imgSelectAll.setImageResource(R.drawable.ic_red_checked);
                    // Selects every row loaded so far; rows from later pages are added only when
                    // select-all is pressed again.
                    membersAdp.updateSelectAllData();
                }else{
                    imgSelectAll.setImageResource(R.drawable.ic_new_unchecked);
                    // Replaces the list with an empty one and rebinds every row so all show
                    // unchecked.
                    selectedJid =new ArrayList<>();
                    membersAdp.notifyDataSetChanged();
                }
                break;

            case R.id.btnAddAdmin:
                // Needs an open Realm and at least one picked jid; otherwise only a toast is
                // shown.
                if(realm!=null && !selectedJid.isEmpty()){
                    if(fromAdminOrModerator == RoleType.ROLE_ADMIN)
                        addMultipleAdminAPI(selectedJid);
                    else
                        addMultipleModeratorAPI(selectedJid);
                }else{
                    Toast.makeText(context, "First Select at least One Member", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * No schedulers are applied here, so threading comes from the observable that RxFunction
     * returns. A reply holding room_id counts as success; any other non-null reply shows its
     * "message" when status_code is present, or else its "data".
     */
    private void addMultipleAdminAPI(List<String> selectedjid) {
        Utilities.showProgress(this);
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(
                RxFunction.addMultipleAdminRX(realm, conversation, selectedjid)
                        .subscribeWith(new DisposableObserver<JSONObject>() {
                            @Override
                            public void onNext(JSONObject jsonObject) {
                                Utilities.dismissProgress();
                                if (jsonObject != null) {
                                    if (jsonObject.has("room_id")) {
                                        // One picked jid shows msgAddAdmin; two or more show
                                        // msgAddMultiAdmin.
                                        Toast.makeText(AddMultipleAdminActivity.this, selectedjid.size() > 1 ?  AddMultipleAdminActivity.this.getResources().getString(R.string.msgAddMultiAdmin) :  AddMultipleAdminActivity.this.getResources().getString(R.string.msgAddAdmin), Toast.LENGTH_SHORT).show();
                                        Intent returnIntent = new Intent();
                                        // The result carries no extras, so the caller learns only
                                        // that the change succeeded.
                                        AddMultipleAdminActivity.this.setResult(RESULT_OK,returnIntent);
                                        AddMultipleAdminActivity.this.finish();
                                    } else {
                                        // For {"status_code":400,"message":"x"} the dialog shows
                                        // "x"; without status_code it shows the "data" value.
                                        String message = jsonObject.has("status_code") ? jsonObject.optString("message") : jsonObject.optString("data");
                                        Utilities.customDialogErrorInfo(AddMultipleAdminActivity.this, AddMultipleAdminActivity.this.getResources().getString(
                                                R.string.alert_title_note), message + "");
                                    }
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                Utilities.dismissProgress();
                                Utilities.showInternetConnectionErrorDialog(AddMultipleAdminActivity.this, e);
                            }

                            @Override
                            public void onComplete() {
                                ChatUtils.printLog("FileCreateDeleteLog", "");
                            }
                        }));
    }

    /**
     * Same flow as addMultipleAdminAPI, with the moderator request and moderator toasts.
     */
    private void addMultipleModeratorAPI(List<String> selectedjid) {
        Utilities.showProgress(this);
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(
                RxFunction.addMultipleModeratorRX(realm, conversation, selectedjid)
                        .subscribeWith(new DisposableObserver<JSONObject>() {
                            @Override
                            public void onNext(JSONObject jsonObject) {
                                Utilities.dismissProgress();
                                if (jsonObject != null) {
                                    if (jsonObject.has("room_id")) {
                                        // One picked jid shows msgAddModerator; two or more show
                                        // msgAddMultiModerator.
                                        Toast.makeText(AddMultipleAdminActivity.this, selectedjid.size() > 1 ?  AddMultipleAdminActivity.this.getResources().getString(R.string.msgAddMultiModerator) :  AddMultipleAdminActivity.this.getResources().getString(R.string.msgAddModerator), Toast.LENGTH_SHORT).show();
                                        Intent returnIntent = new Intent();
                                        AddMultipleAdminActivity.this.setResult(RESULT_OK,returnIntent);
                                        AddMultipleAdminActivity.this.finish();
                                    } else {
                                        String message = jsonObject.has("status_code") ? jsonObject.optString("message") : jsonObject.optString("data");
                                        Utilities.customDialogErrorInfo(AddMultipleAdminActivity.this, AddMultipleAdminActivity.this.getResources().getString(
                                                R.string.alert_title_note), message + "");
                                    }
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                Utilities.dismissProgress();
                                Utilities.showInternetConnectionErrorDialog(AddMultipleAdminActivity.this, e);
                            }

                            @Override
                            public void onComplete() {
                                ChatUtils.printLog("FileCreateDeleteLog", "");
                            }
                        }));
    }

    /**
     * Reads the first entry of the status map; on 200 it stores the next link and the parsed rows
     * in the activity's fields. Its result is an error text, where empty means success.
     */
    private class MemberListParsingTask extends AsyncTaskThread<Void, String> {
        private Map<Integer, Object> map = null;

        private MemberListParsingTask(Map<Integer, Object> map) {
            this.map = map;
        }

        @SuppressLint("CheckResult")
        @Override
        public String doInBackground(Void... voids) {
            String error = "";
            try {
                ArrayList<Integer> arrKeys = new ArrayList<>(map.keySet());
                ArrayList<Object> arrValues = new ArrayList<>(map.values());
                // Index 0 of the key and value copies belongs to the same entry for a single-entry
                // map.
                Integer statusCode = arrKeys.get(0);
                JSONObject jsonObject = (JSONObject) arrValues.get(0);
                if (statusCode == 200) {
                    // A missing "next" gives an empty string, which leaves scroll paging off.
                    paginationUrl = jsonObject.optString("next");
                    JSONArray jsonArray = jsonObject.optJSONArray("results");
                    groupMemberAndConversations = getCircleMemberForloop(jsonArray);
                } else {
                    // A non-200 reply shows its "data" text or a generic message.
                    error = jsonObject.has("data") ? jsonObject.optString("data") : AddMultipleAdminActivity.this.getResources().getString(R.string.alert_something_want_wrong);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while parsing, such as a bad cast or a missing results array,
                // becomes the generic message.
                error = AddMultipleAdminActivity.this.getResources().getString(R.string.alert_something_want_wrong);
            }
            return error;
        }

        @Override
        public void onPostExecute(String error) {
            // Progress is cleared whether or not the parse succeeded.
            showNewProgress = false;
            pbBar.setVisibility(View.GONE);
            Utilities.dismissProgress();
            if (error.isEmpty()) {
                // A new adapter on every search rebinds every row; checkmarks come from
                // selectedJid.
                membersAdp = new MembersAdapter(context, groupMemberAndConversations);
                rvList.setAdapter(membersAdp);
                // An empty result shows the empty view and hides the add button and the select-all
                // row.
                llSearchEmptyView.setVisibility((groupMemberAndConversations.isEmpty()) ? View.VISIBLE : View.GONE);
                btnAddAdmin.setVisibility((groupMemberAndConversations.isEmpty()) ? View.GONE : View.VISIBLE);
                llAllSelection.setVisibility((groupMemberAndConversations.isEmpty()) ? View.GONE : View.VISIBLE);
            } else {
                Utilities.customDialogErrorInfo(AddMultipleAdminActivity.this,
                        AddMultipleAdminActivity.this.getResources().getString(
                                R.string.alert_title_note), error);
            }
        }
    }

    /**
     * An inner class, so rows read and change the activity's selectedJid and select-all icon
     * directly.
     */
    public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.ViewHolder> {
        private Context                         context;
        private List<GroupMemberAndConversation> list;

        public MembersAdapter(Context context, List<GroupMemberAndConversation> data) {
            this.list = data;
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(context).inflate(R.layout.layout_multiple_select_member, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final RealmConversation conv = list.get(position).conversation;

            final String name = conv.getName();
            String jid = conv.getJid();
            // The current user's own row is labelled "You" instead of by name.
            holder.tvMemberName.setText(jid.equals(SocialChainApp.getUserName()) ? "You" : name);

            String imageUrl = conv.getAvatar();
            // A non-empty avatar URL loads circle-cropped with a placeholder; otherwise only the
            // placeholder drawable is loaded, without the crop.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Glide.with(SocialChainApp.getInstance()).load(imageUrl).
                        placeholder(R.drawable.ic_error_new_dm).apply(RequestOptions.circleCropTransform()).
                        into(holder.img);
            } else {
                Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(holder.img);
            }

            holder.rlMain.setOnClickListener(view -> {
                // Each tap toggles this row's jid. Unchecking any row unchecks select-all.
                // Checking a row checks select-all once every loaded row is selected, for example
                // the third pick in a list of 3.
                if(selectedJid.contains(conv.getJid())){
                    selectedJid.remove(conv.getJid());
                    imgSelectAll.setImageResource(R.drawable.ic_new_unchecked);
                    holder.imgSelection.setImageResource(R.drawable.ic_new_unchecked);
                }else{
                    selectedJid.add(conv.getJid());
                    if(allRowsSelected()){
                        imgSelectAll.setImageResource(R.drawable.ic_red_checked);
                    }
                    holder.imgSelection.setImageResource(R.drawable.ic_red_checked);
                }

            });

            // Taps on the check image reuse the row's toggle logic.
            holder.imgSelection.setOnClickListener(view -> holder.rlMain.performClick());
            // Holders are recycled, so each bind sets the check icon from selectedJid rather than
            // keeping a previous row's state.
            if(selectedJid.contains(conv.getJid()))
            holder.imgSelection.setImageResource(R.drawable.ic_red_checked);
            else
                holder.imgSelection.setImageResource(R.drawable.ic_new_unchecked);
        }

        /**
         * Swaps in a new list object and rebinds every row; the pagination task passes its
         * appended copy here.
         */
        public void updateData(List<GroupMemberAndConversation> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Checks only rows loaded so far; an empty list counts as all selected.
         */
        private boolean allRowsSelected() {
            for (GroupMemberAndConversation item : list) {
                if (!selectedJid.contains(item.conversation.getJid())) return false;
            }
            return true;
        }

        /**
         * Rebuilds the selection from every loaded row's jid, so a jid appears once even if it was
         * picked before.
         */
        public void updateSelectAllData() {
            selectedJid =new ArrayList<>();
            for(int i=0;i<list.size();i++){
                selectedJid.add(list.get(i).conversation.getJid());
            }
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            // The count tracks the list object last given, not later changes to the activity
            // field.
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvMemberName;
            RelativeLayout        rlMain;
            ImageView             img,imgSelection;

            ViewHolder(View itemView) {
                super(itemView);
                tvMemberName = itemView.findViewById(R.id.tvMemberName);
                rlMain = itemView.findViewById(R.id.rlMain);
                img = itemView.findViewById(R.id.img);
                imgSelection = itemView.findViewById(R.id.imgSelection);
            }
        }
    }

    /**
     * Appends one page to the loaded rows; a reply holding "data" is treated as an error, and a
     * null reply leaves the rows unchanged.
     */
    private class MemberListParsingPaginationTask extends AsyncTaskThread<Void, String> {
        private JSONObject jsonObject = null;

        private MemberListParsingPaginationTask(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @SuppressLint("CheckResult")
        @Override
        public String doInBackground(Void... voids) {
            String error = "";
            try {
                if (jsonObject != null) {
                    if (jsonObject.has("data")) {
                        error = jsonObject.has("data") ? jsonObject.optString("data") : AddMultipleAdminActivity.this.getResources().getString(R.string.alert_something_want_wrong);
                    } else {
                        // The adapter still holds the previous list object, so its item count does
                        // not change while rows are appended here off the main thread.
                        groupMemberAndConversations = new ArrayList<>(groupMemberAndConversations);
                        // Updating the link before appending means the following scroll asks for
                        // the page after this one.
                        paginationUrl = jsonObject.optString("next");
                        setPaginationData(jsonObject);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = AddMultipleAdminActivity.this.getResources().getString(R.string.alert_something_want_wrong);
            }
            return error;
        }

        @Override
        public void onPostExecute(String error) {
            // Always dismisses the dialog that getMembersPagination showed, which lets scrolling
            // trigger paging again.
            Utilities.dismissProgress();
            if (error.isEmpty()) {
                // The appended copy replaces the adapter's list; the select-all icon is not
                // updated when new rows appear.
                membersAdp.updateData(groupMemberAndConversations);
                llSearchEmptyView.setVisibility((groupMemberAndConversations.isEmpty()) ? View.VISIBLE : View.GONE);
            } else {
                Utilities.customDialogErrorInfo(AddMultipleAdminActivity.this,
                        AddMultipleAdminActivity.this.getResources().getString(
                                R.string.alert_title_note), error);
            }
        }
    }
}
