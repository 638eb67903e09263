package go.socialchains.app.chat.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.chatarea.adapters.ConversationAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.enums.TypingComposing;
import go.socialchains.app.chat.jobs.ChatMessageJob;
import go.socialchains.app.chat.jobs.UpdateContactListReadJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.server.ConnectionEventListener;
import go.socialchains.app.chat.server.InternetConnection;
import go.socialchains.app.chat.server.XmppUtils;
import go.socialchains.app.chat.utilschat.NotificationUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.modal.inviteFriends.GetInviteFriendsLinkResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.ApplicationNavigation;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

/**
 * Chat screen for one conversation. It handles typing state, link previews, message
 * multi-selection and deletion, contact bubbles and invites, and acts as its own listener for
 * connection, text and adapter events.
 */
public class ConversationActivity extends AppCompatActivity implements ConnectionEventListener, InternetConnection, MessageActionApiCallInterface, View.OnClickListener, TextWatcher, ConversationAdapter.OnContactButtonClick {

    private CompositeDisposable compositeDisposable;

    private int conversationType;
    private RealmConversation conversation;
    private String receiverJid;
    Realm realm = null;


    private ConversationAdapter conversationAdapter;

    private final List<String> selectedMessageIdList = new ArrayList<>();
    private final ArrayList<String> selectedMessageTextIdList = new ArrayList<>();
    private EmojiconEditText emojiconEditText;
    private RealmMessage editMessage;

    private boolean isUserIsExistInCircle;
    private boolean multiSelection;
    private boolean isPostSetting;
    private boolean isHighLight;
    private boolean isShowCircleMap;

    private RelativeLayout rlRecordView;
    private RelativeLayout rlPinLayout;

    private ImageView ivAttach;
    private ImageView ivSend;
    private ImageView imgCircleMap;

    private String selectedLevel = "";
    private TextView tvLastSeen;

    private boolean currentTypingState;
    private Handler handlerTyping;
    private Runnable stoppedTypingNotifier;

    private Call<JsonElement> callExecute;

    private LinearLayout llSelectedCountDelete;
    private TextView tvWebtitle;
    private TextView tvWebsubText;
    private TextView tvWebdescription;
    private ImageView imgWebImage;
    private LinearLayout llWebPreview;
    private String findLinkUrl = "";

    private String jidFromBubble = "";
    private String avtarFromBubble = "";
    private String nameFromBubble = "";
    private String isInAapoonFromBubble = "";

    /**
     * If the selection bar is showing with nothing selected, selection is cleared. Otherwise
     * multi-selection is entered without refreshing the adapter.
     */
    private void toggleMessageOptions() {
        if (llSelectedCountDelete.getVisibility() == View.VISIBLE && selectedMessageIdList.isEmpty()) {
            clearSelection();
        } else {
            visibleMultiSelectionView(false);
        }
    }

    /**
     * multiSelection and the bar are always set. The adapter hears of it only when isNotifiRefresh
     * is true.
     */
    private void visibleMultiSelectionView(boolean isNotifiRefresh) {
        multiSelection = true;
        llSelectedCountDelete.setVisibility(View.VISIBLE);
        if (conversationAdapter != null && isNotifiRefresh) {
            conversationAdapter.updateMultiSelection(multiSelection);
        }
    }

    /**
     * Passes 1 to the dialog; DeleteMessageForMe passes 0.
     */
    private void DeleteMessageForAll() {
        deleteAlertDialog(1);
    }

    private void DeleteMessageForMe() {
        deleteAlertDialog(0);
    }

    /**
     * Realm instances are confined to their thread, so the shared realm field is used here only
     * from the UI thread.
     */
    private void UpdateLastMessageId() {
        runOnUiThread(() -> ConversationApi.updateLastMessage(realm, receiverJid));
    }

    private void getCircleInfoDetails() {
        callExecute = new ApiClient().getApi().getGroupDetails(PreferenceManager.getString("token"), PreferenceManager.getString("userId"), conversation.getServerCircleId());
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.getGroupDetailsRX(callExecute, conversation.getServerCircleId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean isAdd) {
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    /**
     * Non-empty text shows send and hides record. For a circle (type 2) with role at most 20,
     * sub-circles present and no edit in progress, attach becomes post settings; otherwise attach
     * is hidden.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!emojiconEditText.getText().toString().trim().isEmpty()) {
            if (DBUtils.checkRealmObjectValid(conversation) && conversationType == 2 && conversation.getRole() <= 20 && conversation.getSubCircleCount() != 0 && editMessage == null) {
                isPostSetting = true;
                ivAttach.setImageResource(R.drawable.ic_post_settings);
            } else {
                ivAttach.setVisibility(View.GONE);
            }
            rlRecordView.setVisibility(View.GONE);
            ivSend.setVisibility(View.VISIBLE);
        } else {
            if (DBUtils.checkRealmObjectValid(conversation) && conversation.getRole() <= 20) {
                isPostSetting = false;
                selectedLevel = "";
                ivAttach.setImageResource(R.drawable.ic_new_attach);
            }
            ivAttach.setVisibility(View.VISIBLE);
            rlRecordView.setVisibility(View.VISIBLE);
            ivSend.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends "typing" once per burst of keystrokes. Each keystroke pushes the stop notifier to 800
     * ms later. For example, keys at 0, 300 and 600 ms fire it at 1400 ms.
     */
    private void typingStatusAfterTextChange() {
        if (!currentTypingState) {
            sendTypingChatState(true);
            currentTypingState = true;
        }
        handlerTyping.removeCallbacks(stoppedTypingNotifier);
        handlerTyping.postDelayed(stoppedTypingNotifier, 800);
    }

    private void sendTypingChatState(boolean isTyping) {
        XmppUtils.sendIsTypingState(isTyping, isTyping ? TypingComposing.isTyping : TypingComposing.stoppedTyping, conversationType, receiverJid);
    }

    /**
     * The dialog cannot be cancelled, so only Yes or No closes it. No clears the selection. Yes
     * passes the type and the checkbox state, read at click time, to funDeleteMessage.
     */
    private void deleteAlertDialog(int type) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_alert_checkbox);
        CheckBox box = dialog.findViewById(R.id.checkboxAlert);
        TextView tvYes = dialog.findViewById(R.id.tvYes);
        TextView tvNo = dialog.findViewById(R.id.tvNo);

        // the "delete media too" option only makes sense when media messages are selected
        if (!selectedMessageTextIdList.isEmpty() && selectedMessageTextIdList.contains("MEDIA")) {
            box.setVisibility(View.VISIBLE);
        } else {
            box.setVisibility(View.GONE);
        }

        tvYes.setOnClickListener(v -> {
            dialog.dismiss();
            funDeleteMessage(type, box.isChecked());
        });
        tvNo.setOnClickListener(v -> {
            clearSelection();
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * The referral link is fetched only when none is cached, then stored for later invites. On
     * error the progress is dismissed and no SMS is composed.
     */
    private void getLinkAndInvite(String inviteName, String finalJidContact) {
        if (Utilities.getReferalLink().isEmpty()) {
            Utilities.showProgress(this);
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(ServerApi.getInviteLinkinBg().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<GetInviteFriendsLinkResponse>() {
                @Override
                public void onNext(GetInviteFriendsLinkResponse getInviteFriendsLinkResponse) {
                    Utilities.dismissProgress();
                    Utilities.setReferalLink(getInviteFriendsLinkResponse.getReferralLink());
                    sendInviteMessage(inviteName, finalJidContact);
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
        } else {
            sendInviteMessage(inviteName, finalJidContact);
        }
    }

    /**
     * Opens the SMS composer prefilled with the invite text. resolveActivity guards against an
     * ActivityNotFoundException when no app handles sms.
     */
    public void sendInviteMessage(String inviteName, String finalJidContact) {
        runOnUiThread(() -> {
            String txt = "Hi " + inviteName + ",";
            txt = txt + "\n Join my network on a new social media app called aapoon \u2013 where all users are Real, and you earn part of the revenues.\n";
            txt = txt + Utilities.getReferalLink();
            txt = txt + "\n\n Regards,\n " + PreferenceManager.getString("username");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", finalJidContact, null));
            intent.putExtra("sms_body", txt);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        });

    }

    /**
     * There is no subscribeOn, so addConversation runs on the calling thread with the shared
     * realm. On success this screen restarts for the new jid and finishes, so back does not return
     * here. Errors are only logged.
     */
    private void gotoConversation(String jid, String name, String picture) {
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.addConversation(realm, jid, name, picture, 2).subscribeWith(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                runOnUiThread(() -> {
                    Intent intent = new Intent(ConversationActivity.this, ConversationActivity.class);
                    intent.putExtra("ARGS_JID", jid);
                    startActivity(intent);
                    finish();
                });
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

    /**
     * type must equal the button label exactly; any other value does nothing. "Message" opens the
     * existing conversation or creates it first.
     */
    @Override
    public void onContactButtonClick(RealmMessage realmMessage, String type, String finalJidContact, String inviteName, String finalavatar) {
        switch (type) {
            case "Message":
                runOnUiThread(() -> {
                    if (realm != null) {
                        RealmConversation realmConversation = ConversationApi.getConversation(realm, finalJidContact);
                        if (DBUtils.checkRealmObjectValid(realmConversation)) {
                            Intent intent = new Intent(ConversationActivity.this, ConversationActivity.class);
                            intent.putExtra("ARGS_JID", realmConversation.getJid());
                            startActivity(intent);
                            finish();
                        } else {
                            gotoConversation(finalJidContact, inviteName, finalavatar);
                        }
                    }
                });

                break;
            case "+ Invite To Aapoon":
                getLinkAndInvite(inviteName, finalJidContact);
                break;
            case "View All":
                runOnUiThread(() -> {
                    if (DBUtils.checkRealmObjectValid(realmMessage)) {
                        Intent viewAllActivity = new Intent(ConversationActivity.this, ViewAllContactsActivity.class);
                        viewAllActivity.putExtra("ARGS_MESSAGE", realmMessage.getMessage());
                        startActivity(viewAllActivity);
                    }
                });
                break;
        }

    }

    /**
     * The bubble values are stored before the editor opens. Its result comes back under request
     * code 2026, distinct from the 2025 used by addContactIntoBook.
     */
    private void addContactIntoBookFromContactBubble(String memberjid, String finalavatar, String name, String isInAapoon) {
        jidFromBubble = memberjid;
        avtarFromBubble = finalavatar;
        nameFromBubble = name;
        isInAapoonFromBubble = isInAapoon;
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // Build.VERSION.SDK is the API level as a string. The extra asks the contacts app to
        // return here after saving.
        if (Integer.parseInt(Build.VERSION.SDK) > 14) {
            intent.putExtra("finishActivityOnSaveCompleted", true);
        }
        // Adds a leading plus only when none appears anywhere, e.g. "15551234" becomes
        // "+15551234".
        if (!memberjid.contains("+")) memberjid = "+" + memberjid;
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, memberjid);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        startActivityForResult(intent, 2026);
    }

    private void addContactIntoBook() {
        if (DBUtils.checkRealmObjectValid(conversation)) {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            if (Integer.parseInt(Build.VERSION.SDK) > 14) {
                intent.putExtra("finishActivityOnSaveCompleted", true);
            }
            // receiverJid is passed as the phone number unchanged, without the plus prefix used
            // for bubbles.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, receiverJid);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, conversation.getName());
            startActivityForResult(intent, 2025);
        }
    }

    /**
     * Marks this receiver as current, queues the read update and clears this conversation's
     * notification. When not highlighted it also cancels all notifications. Errors are swallowed
     * so super.onResume always runs, which the framework requires.
     */
    @Override
    public void onResume() {
        try {
            SocialChainApp.getInstance().setReceiverId(receiverJid);
            SocialChainApp.getMiscJobManager().addJobInBackground(new UpdateContactListReadJob(receiverJid, conversationType));
            if (DBUtils.checkRealmObjectValid(conversation)) {
                NotificationUtils.clearNotify(conversation.getUid());
                NotificationManager notificationManager = (NotificationManager) SocialChainApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    if (!isHighLight) {
                        notificationManager.cancelAll();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utilities.setSupportFm(getSupportFragmentManager());
    }

    /**
     * Stops audio playback so it does not continue after the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        try {
            ChatUtils.hideSoftKeyboard(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (conversationAdapter != null) {
            conversationAdapter.stopAudioPlayer();
        }
        super.onPause();
    }

    /**
     * A selection does not survive leaving and returning to the screen.
     */
    @Override
    protected void onRestart() {
        if (multiSelection) {
            clearSelection();
        }
        super.onRestart();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The first back press only exits selection. When HomeActivity is not open, home is started
     * instead so back does not leave the app.
     */
    @Override
    public void onBackPressed() {
        if (multiSelection) {
            clearSelection();
        } else if (Utilities.checkExistActivity("HomeActivity")) {
            super.onBackPressed();
        } else {
            ApplicationNavigation.getInstance().startHomeScreen(this);
            finish();
        }
    }

    /**
     * Asks the media scanner to index the file so it appears in the media store.
     */
    public void callBroadCast(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    /**
     * Preview lookup is debounced by 800 ms and uses the trimmed text.
     */
    private void setRxTextViewSearching() {
        Runnable doInput = () -> loadURLPreview(emojiconEditText.getText().toString().trim());
        ChatUtils.setRxTextViewSearching(emojiconEditText, 800L, doInput);
    }

    private void loadURLPreview(String emojiconEditTextText) {
        runOnUiThread(() -> {
            findLinkUrl = "";
            findLinkUrl = ChatUtils.extractLinkFromText(emojiconEditTextText);
            if (!(findLinkUrl == null || findLinkUrl.isEmpty())) {

                if (!findLinkUrl.toLowerCase().startsWith("http://") && !findLinkUrl.toLowerCase().startsWith("https://")) {
                    findLinkUrl = "https://" + findLinkUrl;
                }
                compositeDisposable = new CompositeDisposable();
                compositeDisposable.add(RxFunction.getMetaData(findLinkUrl).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<MetaData>() {
                    @Override
                    public void onNext(MetaData metaData) {
                        onPostExecuteWeb(metaData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }

                    @Override
                    public void onComplete() {
                        llWebPreview.setVisibility(View.GONE);
                    }
                }));
            } else {
                llWebPreview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * title must be non-null; an empty string hides the view.
     */
    private int funGetTitle(String title) {
        return title.isEmpty() ? View.GONE : View.VISIBLE;
    }

    private void funWebImage(String metadata) {
        if (metadata == null || metadata.isEmpty()) {
            imgWebImage.setVisibility(View.GONE);
        } else {
            try {
                imgWebImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(metadata).centerCrop().into(imgWebImage);
            } catch (Exception e) {
                imgWebImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Results are dropped once the current container is disposed. Every request method replaces
     * compositeDisposable, so this checks the most recent one.
     */
    private void onPostExecuteWeb(MetaData success) {
        if (!compositeDisposable.isDisposed()) {
            if (success != null) {
                tvWebtitle.setVisibility(funGetTitleVisi(success.getTitle()));
                tvWebsubText.setVisibility(funGetTitleVisi(success.getImageurl()));

                String title = "" + success.getTitle();
                String subtext = "" + success.getImageurl();
                String description = "" + success.getDescription();
                tvWebtitle.setText(title);
                tvWebsubText.setText(subtext);
                tvWebdescription.setText(description);
                imgWebImage.setVisibility(View.GONE);

                tvWebtitle.setVisibility(funGetTitle(success.getTitle()));
                tvWebsubText.setVisibility(funGetTitle(success.getImageurl()));
                tvWebdescription.setVisibility(funGetTitle(success.getDescription()));

                funWebImage(success.getImageurl());

                // The user may have cleared the input while the fetch ran, so the preview is shown
                // only if text is still present.
                if (!emojiconEditText.getText().toString().trim().isEmpty()) {
                    llWebPreview.setVisibility(View.VISIBLE);
                }

            } else {
                llWebPreview.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The whole refresh is skipped when the conversation is no longer valid. An exception stops
     * the remaining steps.
     */
    private void funConversationUpdate() {
        try {
            if (DBUtils.checkRealmObjectValid(conversation)) {
                funDisplayTypingMessage();
                setConvProfile();
                funSetPinLayout();
                conversationAdapter.setConversation(conversation);
                funCircleMapVisi();
                funCheckSendMsgAndMsgObs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The typing text is a ", "-separated list and only the last entry is shown, e.g. "A, B" shows
     * "B". An empty string splits to one empty entry, so the index stays valid and the view is
     * hidden.
     */
    private void funDisplayTypingMessage() {
        String typingMessage = conversation.getTypingMessage();
        tvLastSeen.setVisibility(typingMessage.isEmpty() ? View.GONE : View.VISIBLE);
        List<String> displayChat = new ArrayList<>(Arrays.asList(typingMessage.split(", ")));
        tvLastSeen.setText(displayChat.get(displayChat.size() - 1));
    }

    /**
     * Applies only to circles. The filter flag is cleared before observers are reattached, so each
     * update triggers one reattach.
     */
    private void funCheckSendMsgAndMsgObs() {
        if (conversation.getConversationType() == 2) {
            isUserIsExistInCircle = conversation.getExistInCircle();
            checkIsSendMessage();
            if (isUserIsExistInCircle && Utilities.getIsFilterUpdate()) {
                Utilities.setIsFilterUpdate(false);
                setObserversMessage();
            }
        }
    }

    /**
     * The pin bar shows only when the current pin id is non-empty and differs from the old pin id.
     */
    private void funSetPinLayout() {
        if (!conversation.getPinMessageId().isEmpty()) {
            if (conversation.getOldPinmessageId().equals(conversation.getPinMessageId())) {
                rlPinLayout.setVisibility(View.GONE);
            } else {
                setPinMessageLayout(conversation.getPinMessageId());
            }
        } else {
            rlPinLayout.setVisibility(View.GONE);
        }
    }

    private void funCircleMapVisi() {
        // The map needs role at most 10, stricter than the 20 used for post settings, plus at
        // least one sub-circle and isShowCircleMap.
        if (conversation.getConversationType() == 2 && conversation.getRole() <= 10 && conversation.getSubCircleCount() > 0 && isShowCircleMap) {
            imgCircleMap.setVisibility(View.VISIBLE);
        } else {
            imgCircleMap.setVisibility(View.GONE);
        }
    }

    /**
     * Type 0 sends code -19 and any other type sends -20; every other field is the same. Without a
     * valid conversation and message, nothing is queued.
     */
    private void funAcceptDeleteClick(int type, RealmMessage message) {
        try {
            if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(message)) {
                ChatData deleteChatData;
                if (type == 0) {
                    deleteChatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), message.getStanzaId(), 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), conversation.getJid(), -19, 2);
                } else {
                    deleteChatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), message.getStanzaId(), 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), conversation.getJid(), -20, 2);
                }
                deleteChatData.setRoomName(conversation.getServerCircleId());
                SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(deleteChatData));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
