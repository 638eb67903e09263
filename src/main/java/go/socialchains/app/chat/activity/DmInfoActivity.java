/*
 * Shows a direct conversation's name and avatar, and lets the user mute or unmute its
 * notifications. onCreate opens a Realm instance, reads the jid extra, loads the matching
 * RealmConversation and fills the views from it; if that conversation is missing or invalid, the
 * activity leaves through onBackPressed. Turning the notification switch on sends an unmute
 * request at once, and turning it off opens a bottom sheet whose four choices each send a mute
 * request with a computed end time. A successful response writes the mute flag and end time to the
 * stored conversation inside a Realm transaction, and onDestroy disposes the pending request
 * before closing the Realm instance.
 */
package go.socialchains.app.chat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.suke.widget.SwitchButton;

import go.socialchains.app.R;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.Utilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class DmInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgProfile;
    private LinearLayout llNotifyBg, llMediaInfo;
    private TextView tvName;
    private Toolbar toolbar;
    private SwitchButton switchNotification;
    /**
     * Loaded in setData from realm; every later read, and the writes in muteNormalConversationAPI,
     * go through it, so it is only usable while realm stays open.
     */
    private RealmConversation conversation;
    /**
     * Replaced by the ARGS_JID extra in getIntentData, which yields null if the caller did not put
     * that extra.
     */
    private String jid = "";
    /**
     * Set by the bottom sheet's cancel handler and by a refused request, so that restoring the
     * switch sends no request. The switch listener always clears it after one event.
     */
    private boolean fromCancel = false;
    private CompositeDisposable compositeDisposable;
    /**
     * Passed with the class name to RealmUtils both when opening and when closing realm, so both
     * calls use the same key for this activity instance.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;
    private BottomSheetDialog bottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm_info_activity);
        // renewing the realm instance for active object
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        // Order matters: views must be found before setData fills them, and getIntentData must set
        // jid before setData looks the conversation up.
        setToolbar();
        initView();
        getIntentData();
        setData();
        setClickListner();
    }

    /**
     * For toolbar initialization on activity
     */
    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is expected to
        // exist; requireNonNull throws a NullPointerException instead of continuing if it does
        // not.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * For xml layout view finding
     */
    private void initView() {
        switchNotification = findViewById(R.id.switchNotification);
        llMediaInfo = findViewById(R.id.llMediaInfo);
        llNotifyBg = findViewById(R.id.llNotifyBg);

        tvName = findViewById(R.id.tvName);
        imgProfile = findViewById(R.id.imgProfile);

        llNotifyBg.setBackground(ChatUtils.setBackgoundBorder(0, 10, ContextCompat.getColor(this, R.color.bgGrayColor), ContextCompat.getColor(this, R.color.bgGrayColor)));
        llMediaInfo.setBackground(ChatUtils.setBackgoundBorder(0, 10, ContextCompat.getColor(this, R.color.bgGrayColor), ContextCompat.getColor(this, R.color.bgGrayColor)));

    }

    /**
     * Getting intent data
     */
    private void getIntentData() {
        jid = getIntent().getStringExtra("ARGS_JID");
    }

    /**
     * Muting for the perticuler Dm user
     */
    private void muteNormalConversationAPI(boolean isMute, long muteTimeStamp, String jid) {
        // The progress indicator shown here is dismissed in onNext or in onError, whichever the
        // request ends with.
        Utilities.showProgress(this);
        // A new container is made for each request, and onDestroy disposes the one held at that
        // time.
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(

                RxFunction.muteNormalConversationRx(isMute, muteTimeStamp, jid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                            @Override
                            public void onNext(Map<Integer, Object> profileResponse) {
                                Utilities.dismissProgress();

                                // The first key of the response map is taken as the status code;
                                // for example {200=...} counts as success and any other first key
                                // as a refusal. An empty map makes get(0) throw
                                // IndexOutOfBoundsException.
                                Integer code = new ArrayList<>(profileResponse.keySet()).get(0);
                                if (code == 200) {
                                    if (isMute) {
                                        Toast.makeText(DmInfoActivity.this, getResources().getString(R.string.msgNotificationOff), Toast.LENGTH_LONG).show();
                                        // The switch is already unchecked from the user's own
                                        // action, so this normally changes nothing; the
                                        // conversation then records the mute flag and the chosen
                                        // end time.
                                        switchNotification.setChecked(false);
                                        realm.executeTransaction(r -> {
                                            conversation.setMuteConversation(true);
                                            conversation.setMuteUpTo(muteTimeStamp);
                                        });
                                    } else {
                                        switchNotification.setChecked(true);
                                        Toast.makeText(DmInfoActivity.this, getResources().getString(R.string.msgNotificationOn), Toast.LENGTH_LONG).show();
                                        realm.executeTransaction(r -> {
                                            // setChecked(true) just above makes isChecked true, so
                                            // this stores false for the mute flag, and the end
                                            // time is reset to 0.
                                            conversation.setMuteConversation(!switchNotification.isChecked());
                                            conversation.setMuteUpTo(0);
                                        });
                                    }
                                } else {
                                    // On refusal the switch goes back to its state before the
                                    // user's action: checked for a failed mute, unchecked for a
                                    // failed unmute. fromCancel makes the listener ignore that
                                    // change instead of sending a new request or reopening the
                                    // picker.
                                    fromCancel = true;
                                    switchNotification.setChecked(isMute);
                                }
                            }


                            @Override
                            public void onError(Throwable e) {
                                // An error only hides the progress; the switch keeps the position
                                // the user gave it and realm is not written.
                                Utilities.dismissProgress();
                            }

                            @Override
                            public void onComplete() {
                                ChatUtils.printLog("FileCreateDeleteLog", "");

                            }
                        })
        );
    }

    /**
     * For click of different Views
     */
    private void setClickListner() {
        imgProfile.setOnClickListener(this);
        llMediaInfo.setOnClickListener(this);

        // Checked means unmute right away; unchecked means open the duration picker. An event
        // caused by a cancelled picker or a refused request is ignored.
        switchNotification.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked && !fromCancel) {
                muteNormalConversationAPI(false, 0, conversation.getJid());
            } else if (!fromCancel) {
                chooseDialogForMute();
            }
            fromCancel = false;
        });
    }

    /**
     * Setting different view for layout
     */
    private void setData() {
        // ConversationApi looks the conversation up by jid in this activity's own realm instance.
        conversation = ConversationApi.getConversation(realm, jid);
        // This only starts leaving through onBackPressed, and onCreate still runs to its end, so
        // the return below keeps the rest of setData from touching a missing conversation.
        checkForConversationNull();
        if (conversation == null || !conversation.isValid()) {
            return;
        }
        toolbar.setTitle(conversation.getName());
        tvName.setText(conversation.getName());
        // Checked means notifications are on, so the switch shows the inverse of the stored mute
        // flag. onCreate calls this before setClickListner, so the change sends no request.
        switchNotification.setChecked(!conversation.getMuteConversation());
        ChatUtils.setProfileImageBannerNewUI(imgProfile, conversation.getAvatar(), ConversationType.NORMAL);

    }

    /*
     *  If user wants to mute once notification this below dialog will be used
     * */
    private void chooseDialogForMute() {
        // A new sheet is built on each call and stored in bottomSheetDialog, so that
        // dialogClickListner can dismiss it.
        bottomSheetDialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View dialogView = layoutInflater.inflate(R.layout.layout_mute_notification_option, null, false);

        TextView tvHours = dialogView.findViewById(R.id.tvHours);
        TextView tvWeek = dialogView.findViewById(R.id.tvWeek);
        TextView tvMonth = dialogView.findViewById(R.id.tvMonth);
        TextView tvYear = dialogView.findViewById(R.id.tvYear);

        tvHours.setOnClickListener(dialogClickListner);
        tvWeek.setOnClickListener(dialogClickListner);
        tvMonth.setOnClickListener(dialogClickListner);
        tvYear.setOnClickListener(dialogClickListner);
        bottomSheetDialog.setContentView(dialogView);


        // Cancelling with back or a touch outside leaves the conversation unmuted, so the switch
        // returns to checked, and fromCancel stops that change from sending an unmute request.
        bottomSheetDialog.setOnCancelListener(dialog -> {
            fromCancel = true;
            switchNotification.setChecked(true);
        });

        bottomSheetDialog.show();


    }

    /*
     * Click for different Views
     * */
    private View.OnClickListener dialogClickListner = v -> {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        long mute = 0;
        switch (v.getId()) {
            case R.id.tvHours:
                mute = ChatUtils.getCalculatedDate(0, getDays(0));
                muteNormalConversationAPI(true, mute, conversation.getJid());
                break;
            case R.id.tvWeek:
                mute = ChatUtils.getCalculatedDate(1, getDays(1));
                muteNormalConversationAPI(true, mute, conversation.getJid());
                break;
            case R.id.tvMonth:
                mute = ChatUtils.getCalculatedDate(2, getDays(2));
                muteNormalConversationAPI(true, mute, conversation.getJid());
                break;
            case R.id.tvYear:
                mute = ChatUtils.getCalculatedDate(3, getDays(3));
                muteNormalConversationAPI(true, mute, conversation.getJid());
                break;
        }
    };

    /*
     * If conversation is null or invalid, it turns back to its parent activity
     * */
    private void checkForConversationNull() {
        if (conversation == null || !conversation.isValid()) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMediaInfo:
                Intent intent = new Intent(DmInfoActivity.this, MediaActivity.class);
                // MediaActivity receives this direct conversation's jid under the ARGS_CIRCLE_JID
                // key.
                intent.putExtra("ARGS_CIRCLE_JID", conversation.getJid());
                startActivity(intent);
                break;
            case R.id.imgProfile:
                // The full-screen view opens only when the stored avatar value is non-empty;
                // otherwise the tap does nothing.
                if (!conversation.getAvatar().isEmpty()) {
                    Intent fullScreenIntent = new Intent(this, FullScreenActivity.class);
                    fullScreenIntent.putExtra("ARGS_JID", conversation.getJid());
                    fullScreenIntent.putExtra("ARGS_INTENT", "CIRCLE_PROFILE");
                    fullScreenIntent.putExtra("ARGS_CONVERSATION_TYPE", 2);
                    fullScreenIntent.putExtra("ARGS_STANZA_ID", "");
                    fullScreenIntent.putExtra("ARGS_MEDIA_FILE", conversation.getAvatar());
                    fullScreenIntent.putExtra("ARGS_NAME", conversation.getName());
                    startActivity(fullScreenIntent);

                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops a pending response from reaching onNext, which writes through
        // realm, before that instance is closed below.
        if (compositeDisposable != null && !compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /*
     * Number of days for the chosen mute option
     * */
    private int getDays(int i) {
        // Maps the option index to a day count: 1 gives 7, 2 gives 30, 3 gives 365, and 0 or any
        // other value gives 8.
        if (i == 1) {
            return 7;
        } else if (i == 2) {
            return 30;
        } else if (i == 3) {
            return 365;
        } else
            return 8;
    }
}
