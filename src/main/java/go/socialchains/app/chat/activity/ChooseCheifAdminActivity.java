/*
 * Lets the user pick one member of a circle and make that member its chief admin. The circle's
 * members are fetched by server circle id and listed; the search box filters the list by
 * conversation name. Tapping a row stores that member's jid and user id. The button then sends the
 * transfer request, with a flag saying whether it covers the whole hierarchy. For a hierarchy
 * circle whose genesis id matches its server circle id, the user first chooses the scope and then
 * confirms. The activity finishes once the response reports success.
 */
package go.socialchains.app.chat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.adapters.ChooseSuperAdminAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.model.GroupMemberAndConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;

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

import org.json.JSONObject;

public class ChooseCheifAdminActivity extends AppCompatActivity implements View.OnClickListener, ChooseSuperAdminAdapter.OnMemberClick {
    private Button btnMakeCheifAdmin;
    private EditText etSearch;
    private TextView tvNoData;
    private Toolbar toolbar;
    private RecyclerView rvList;

    private String circleJid = "";
    /**
     * Hold the current selection; both reset to empty when the tapped member has no user profile,
     * so an empty jid means nothing valid is selected.
     */
    private String selectedSupeAdminJid = "", selectedSupeAdminUserId = "";
    private RealmConversation conversation;
    private ChooseSuperAdminAdapter adapter;
    /**
     * Kept in a field so the option click handlers can dismiss the dialog that contains them.
     */
    private AlertDialog dialogExit;
    /**
     * Starts empty and is replaced by the server list once it loads, so the search filter and the
     * own-member lookup both read whichever list is current.
     */
    private List<GroupMemberAndConversation> listData = new ArrayList<>();

    private CompositeDisposable compositeDisposable;
    /**
     * Key passed to both RealmUtils.getInstance and closeInstance, so this activity's open and
     * close calls are paired.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_cheif_admin_activity);
        // Opened before setData, because the conversation lookup there reads through this
        // instance.
        realm = RealmUtils.getInstance(uuid, this.getClass().getName());
        setToolbar();
        // Must run before setData, which looks up the conversation by circleJid.
        getIntentData();
        // Must run before setData, which uses rvList and etSearch.
        initView();
        setData();
        setOnClickListner();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setData() {
        conversation = ConversationApi.getConversation(realm,circleJid);
        adapter = new ChooseSuperAdminAdapter(this, conversation, listData, this);
        rvList.setAdapter(adapter);
        getCircleMembers();
        // Skips filtering until the member list has loaded, so typing early does not blank the
        // adapter.
        Runnable runnable = () -> {
            if (!listData.isEmpty()) {
                filter(etSearch.getText().toString().trim());
            }
        };
        ChatUtils.funSetEditTextWatcher(etSearch, runnable);
    }

    private void filter(String text) {
        List<GroupMemberAndConversation> filterdNames = new ArrayList<>();
        for (GroupMemberAndConversation s : listData) {
            // Case-insensitive substring match on the member's conversation name; an empty query
            // keeps every member.
            if (s.conversation.getName().toLowerCase().contains(text.toLowerCase())) {
                filterdNames.add(s);
            }
        }

        // When the only match is the current user, the no-data label is shown, since the user
        // cannot pick themselves; the match is still passed to the adapter.
        if (filterdNames.size() == 1) {
            if (filterdNames.get(0).conversation.getJid().equalsIgnoreCase(SocialChainApp.getUserName())) {
                tvNoData.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(!filterdNames.isEmpty() ? View.GONE : View.VISIBLE);
            }
        } else {
            tvNoData.setVisibility(!filterdNames.isEmpty() ? View.GONE : View.VISIBLE);
        }

        adapter.updateList(filterdNames);
    }

    private void getIntentData() {
        circleJid = getIntent().getStringExtra("ARGS_JID");
    }

    private void setOnClickListner() {
        btnMakeCheifAdmin.setOnClickListener(this);
    }

    private void initView() {
        btnMakeCheifAdmin = findViewById(R.id.btnMakeCheifAdmin);
        etSearch = findViewById(R.id.etSearch);
        tvNoData = findViewById(R.id.tvNoData);
        rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
    }

    private String funGetServerCircleId() {
        return DBUtils.checkRealmObjectValid(conversation) ? conversation.getServerCircleId() : "";
    }

    private void getCircleMembers() {
        Utilities.showProgress(this);
        compositeDisposable = new CompositeDisposable();
        // Empty second argument to the members call; the network work runs on the io scheduler and
        // results are delivered on the main thread.
        compositeDisposable.add(RxFunction.getPublicCircleMembersRx(funGetServerCircleId(), "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                    @Override
                    public void onNext(Map<Integer, Object> response) {
                        Utilities.dismissProgress();
                        List<Integer> statusCodeList = new ArrayList<>(response.keySet());
                        // Only the first entry of the response map is read: its key is the status
                        // code and its value is the payload.
                        Integer key = statusCodeList.get(0);
                        if (key == 200) {
                            List<Object> valueList = new ArrayList<>(response.values());
                            // On 200 the payload is the member list, which replaces listData so
                            // later filtering uses it.
                            listData = (List<GroupMemberAndConversation>) valueList.get(0);
                            adapter.updateList(listData);
                        } else {
                            List<Object> valueList = new ArrayList<>(response.values());
                            // On any other status the payload is a JSONObject; its "data" text is
                            // shown if present, otherwise a generic error.
                            JSONObject object = (JSONObject) valueList.get(0);
                            Utilities.customDialogErrorInfo(ChooseCheifAdminActivity.this, getResources().getString(R.string.alert_title_note), object.has("data") ? object.optString("data") : getResources().getString(R.string.alert_something_want_wrong));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.dismissProgress();
                        Utilities.customDialogErrorInfo(ChooseCheifAdminActivity.this, getResources().getString(R.string.alert_title_note), getResources().getString(R.string.alert_something_want_wrong));
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    private void funUpdateSelectedValue(RealmGroupMember groupMember) {
        if (!groupMember.getUserProfile().isEmpty()) {
            selectedSupeAdminJid = groupMember.getMemberJid();
            selectedSupeAdminUserId = groupMember.getUserId();
        } else {
            selectedSupeAdminJid = "";
            selectedSupeAdminUserId = "";
        }
    }

    private void funMakeCheifAdminClick() {
        // An empty jid means no valid member was tapped, so only a toast is shown.
        if (!selectedSupeAdminJid.isEmpty()) {
            if (funCheckHierarchyAndGenesisCircle()) {
                chooseChangeChiefAdmin();
            } else {
                chooseSuperAdminAPI(false);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.alert_select_grp_member), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean funCheckHierarchyAndGenesisCircle() {
        if (DBUtils.checkRealmObjectValid(conversation)) {
            // For example isHierarchy true, genesis id 15 and server circle id "15" gives true, so
            // the current-or-all-circles choice is offered; any mismatch goes straight to a
            // single-circle request.
            return conversation.isHierarchy() && (conversation.getGenesisId()==(Integer.parseInt(conversation.getServerCircleId())));
        } else {
            return false;
        }
    }

    private String funGetCircleJid() {
        return DBUtils.checkRealmObjectValid(conversation) ? conversation.getJid() : "";
    }

    private String funGetSelfMemberJid() {
        String selfJid = "";
        // Scans the loaded members for the row whose conversation jid equals the logged-in user
        // name and returns that row's member jid; returns empty if the list has not loaded or has
        // no such row.
        for (GroupMemberAndConversation model : listData) {
            if (model.conversation.getJid().equals(SocialChainApp.getUserName())) {
                selfJid = model.groupMember.getMemberJid();
                break;
            }
        }
        return selfJid;
    }

    private void chooseSuperAdminAPI(boolean isAllHierarchy) {
        Utilities.showProgress(this);
        compositeDisposable = new CompositeDisposable();
        // Sends the circle jid, chosen member's jid and user id, the caller's own member jid, and
        // the scope flag; the JSON reply goes to funSuperAdminResponse.
        compositeDisposable.add(RxFunction.updateSuperAdminRX(realm, funGetCircleJid(), selectedSupeAdminJid, selectedSupeAdminUserId, funGetSelfMemberJid(), isAllHierarchy)
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        Utilities.dismissProgress();
                        funSuperAdminResponse(jsonObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.dismissProgress();
                        Utilities.customDialogErrorInfo(ChooseCheifAdminActivity.this, getResources().getString(R.string.alert_title_note), getResources().getString(R.string.alert_something_want_wrong));
                    }

                    @Override
                    public void onComplete() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                }));
    }

    private void funSuperAdminResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A reply containing "room_id" counts as success and closes the screen.
            if (jsonObject.has("room_id")) {
                finish();
            } else {
                // Replies with "status_code" carry their text under "message", others under
                // "data"; a missing key yields an empty string.
                String msg = jsonObject.optString(
                        jsonObject.has("status_code") ? "message" : "data"
                );

                // The text "Hierarchy Transferred" (any case) is also success; any other text is
                // shown as an error. A null reply does nothing.
                if (!msg.equalsIgnoreCase("Hierarchy Transferred")) {
                    Utilities.customDialogErrorInfo(this, getResources().getString(R.string.alert_title_note), "" + msg);
                } else {
                    finish();
                }
            }
        }
    }

    private void changeChiefAdminHierarchyAlter(boolean isAllHierarchy) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.alert_title_note));
        builder.setMessage(getResources().getString(R.string.alertAreYouSure));
        // The chosen scope flag is carried through to the request only when the user confirms.
        builder.setPositiveButton("Yes", (dialog, which) -> chooseSuperAdminAPI(isAllHierarchy));

        builder.setNegativeButton("No", null);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        // Button colours are set after show(), since the dialog's buttons are only created when it
        // is shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    private void chooseChangeChiefAdmin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Dialog);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View viewSubChat = layoutInflater.inflate(R.layout.layout_choose_exit_procced, null);
        TextView tvCurrentCircle = viewSubChat.findViewById(R.id.tvCurrentCircle);
        TextView tvAllCircles = viewSubChat.findViewById(R.id.tvAllCircles);

        tvCurrentCircle.setOnClickListener(v -> {
            // Dismissed before opening the confirmation, so only one dialog is on screen;
            // dialogExit is assigned before show, so it is set by the time any click fires.
            dialogExit.dismiss();
            changeChiefAdminHierarchyAlter(false);
        });
        tvAllCircles.setOnClickListener(v -> {
            dialogExit.dismiss();
            changeChiefAdminHierarchyAlter(true);
        });

        dialogExit = builder.create();
        dialogExit.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialogExit.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
        dialogExit.setView(viewSubChat);
        dialogExit.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the pending request so its callbacks do not reach a destroyed activity.
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        if(realm!=null)
            RealmUtils.closeInstance(realm, uuid, this.getClass().getName());

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMakeCheifAdmin) {
            funMakeCheifAdminClick();
        }
    }

    @Override
    public void onMemberClick(GroupMemberAndConversation model) {
        // Only the group member part of the tapped row is used to update the selection.
        funUpdateSelectedValue(model.groupMember);
    }
}
