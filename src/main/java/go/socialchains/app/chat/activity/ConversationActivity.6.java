package go.socialchains.app.chat.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.chatarea.adapters.ConversationAdapter;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.enums.MessageAction;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.jobs.ChatMessageJob;
import go.socialchains.app.chat.jobs.GetMessageCountJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.OldMessage;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.server.ConnectionEventListener;
import go.socialchains.app.chat.server.InternetConnection;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends AppCompatActivity implements ConnectionEventListener,
        InternetConnection, MessageActionApiCallInterface, View.OnClickListener, TextWatcher,
        ConversationAdapter.OnContactButtonClick {

    /**
     * At -1 the scroll listener loads nothing. findFirstVisibleItemPosition never returns less
     * than -1, so "offset > firstVisiblePosition" stays false.
     */
    private int offset = -1;
    private LinearLayoutManager layoutManager;
    private EmojiconEditText emojiconEditText;
    private String receiverJid;
    private RecyclerView recyclerView;
    private RealmConversation conversation;
    private CompositeDisposable compositeDisposable;
    private ConversationAdapter conversationAdapter;
    private LinearLayout linearEditMessage,llWebPreview;
    private TextView txtReplyEditTitle, tvReplyOldMsg;
    private ImageView imgReplyStatus;
    private OldMessage oldMessage;
    private RealmMessage editMessage;
    private int conversationType;
    SecurePrefsManager securePrefsManager;
    Realm realm = null;
    boolean circleExit,dmClear,isFromRole;

    private void reportCircleActionDialog() {
        // A blocked user gets the unblock prompt instead of the report dialog.
        if (isUserBlocked()) {
            funUnblockUser();
        } else {
            final Dialog dialog = new Dialog(ConversationActivity.this, R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_alert_report_checkbox);
            CheckBox checkBox = dialog.findViewById(R.id.checkboxAlert);
            TextView tvTitle = dialog.findViewById(R.id.tv_report_heading);
            TextView tvSubInfo = dialog.findViewById(R.id.tv_sub_info);
            final TextView tvAccept = dialog.findViewById(R.id.tv_report);
            final TextView tvCancel = dialog.findViewById(R.id.tv_report_cancel);

            // These up to five messages are the ones reported. If there are none, a toast is shown
            // and no dialog opens.
            final List<RealmMessage> lastFiveMessageList=MessageApi.getLastFiveMessageListOfCircleConversation(realm,conversation.getJid());

            if (lastFiveMessageList!=null && lastFiveMessageList.size()>0) {

                tvTitle.setText(getResources().getString(R.string.reportcircle));
                tvSubInfo.setText(getResources().getString(R.string.reportcirclesubinfo));

                // Admins only clear the messages; other members also leave the circle
                if(conversation.getMemberRole().equals("ROLE_OWNER") || conversation.getMemberRole().equals("ROLE_DEFAULT_ADMIN") || conversation.getMemberRole().equals("ROLE_SUPER_ADMIN"))
                {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setText(getResources().getString(R.string.circle_clear));
                    // The checkbox starts checked in both branches, so accepting without touching
                    // it sets circleExit.
                    checkBox.setChecked(true);
                    isFromRole=true;
                }
                else{
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setText(getResources().getString(R.string.block_circle_clear));
                    checkBox.setChecked(true);
                    isFromRole=false;
                };

                tvAccept.setOnClickListener(v -> {
                    dialog.dismiss();
                    // circleExit is read when the user taps accept, not when the dialog is built.
                    if(checkBox.isChecked()) circleExit=true; else circleExit=false;
                    final List<String> messageStanzaIdList = new ArrayList<>();
                    for (int i = 0; i < lastFiveMessageList.size(); i++) {
                        // Stanza ids are sent in the same order as the list returned for the
                        // circle.
                        messageStanzaIdList.add(lastFiveMessageList.get(i).getStanzaId());
                    }
                    reportPostAction(messageStanzaIdList);
                });

                tvCancel.setOnClickListener(v -> {
                    // Cancelling also clears the current selection, while accepting does not.
                    clearSelection();
                    dialog.dismiss();
                });

                dialog.show();
            } else {
                Toast.makeText(ConversationActivity.this,getResources().getString(R.string.noreport),Toast.LENGTH_LONG).show();
            }
        }
    }

    private void funUnblockUser() {
        try {
            // The unblock prompt exists only for conversation type 1. For other types, nothing is
            // shown.
            if (conversation.getConversationType() == 1) {
                String msg = "Unblock " + conversation.getName() + " to send a message";
                AlertDialog.Builder builder = new AlertDialog.Builder(ConversationActivity.this);
                builder.setTitle(getResources().getString(R.string.alert_title_note));
                builder.setMessage(msg);
                builder.setPositiveButton("UNBLOCK", (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    try {
                        funUnblock();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                builder.setNegativeButton("CANCEL", null);
                final AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(Dialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(this, R.color.appColorAccent));
                alert.getButton(Dialog.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(this, R.color.appColorAccent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funClickOnEdit(RealmMessage realmMessage, MessageAction messageAction) {
        if (DBUtils.checkRealmObjectValid(realmMessage)) {
            // Edit and reply exclude each other, so starting an edit drops any pending reply.
            oldMessage = null;
            editMessage = realmMessage;
            emojiconEditText.setText(realmMessage.getMessage());
            // Puts the cursor at the end of the text being edited.
            emojiconEditText.setSelection(emojiconEditText.getText().length());
            showPreviewArea(messageAction, realmMessage);
        }
    }

    private void funClickOnInfo(RealmMessage realmMessage) {
        if (DBUtils.checkRealmObjectValid(realmMessage)) {
            startActivity(new Intent(ConversationActivity.this, MessageInfoActivity.class)
                    .putExtra("ARGS_STANZA_ID", realmMessage.getStanzaId()));
        }
    }

    private void funClickOnReply(RealmMessage realmMessage, MessageAction messageAction) {
        if (DBUtils.checkRealmObjectValid(realmMessage)) {
            // Starting a reply drops any pending edit.
            editMessage = null;
            oldMessage = new OldMessage(realmMessage.getStanzaId(), AppUtils.getMessage(realmMessage),
                    realmMessage.getSenderJid(), realmMessage.getSenderName(), realmMessage.getBubbleType(),
                    MessageAction.REPLY.name());

            // Image and video replies carry a thumbnail
            if (realmMessage.getBubbleType() == 2 || realmMessage.getBubbleType() == 3) {
                oldMessage.setOldMessageThumb(realmMessage.getFileThumb());
            }
        }
        if (DBUtils.checkRealmObjectValid(realmMessage)) {
            showPreviewArea(messageAction, realmMessage);
        }
    }

    private void funClickOnForward(RealmMessage realmMessage, String action) {
        try {
            if (DBUtils.checkRealmObjectValid(realmMessage)) {
                Intent intent1 = new Intent(ConversationActivity.this, ShareImageVideoActivity.class);
                intent1.setAction(action);
                // String concatenation always yields a String, so a null jid arrives as the text
                // "null".
                intent1.putExtra("ARGS_JID", "" + receiverJid);
                intent1.putExtra("ARGS_MSG_FORWARD", true);
                intent1.putExtra("ARGS_SELECTED_MESSAGE", realmMessage.getStanzaId());
                intent1.putExtra("ARGS_CONVERSATION_TYPE", conversationType);
                startActivity(intent1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPreviewArea(MessageAction messageAction, RealmMessage realmMessage) {
        linearEditMessage.setVisibility(View.VISIBLE);
        if (messageAction.equals(MessageAction.EDIT)) {
            txtReplyEditTitle.setText(getResources().getString(R.string.txt_edit_msg));
        } else
            txtReplyEditTitle.setText(realmMessage.getMessageDirection() == 1 ? "You" : realmMessage.getSenderName());

        // Text and emoji bubbles show the message itself; media bubbles show a type label and icon
        if (realmMessage.getBubbleType() == 1 || realmMessage.getBubbleType() == 6) {
            imgReplyStatus.setVisibility(View.GONE);
            tvReplyOldMsg.setText(realmMessage.getMessage());
        } else {
            imgReplyStatus.setVisibility(View.VISIBLE);
            if (realmMessage.getBubbleType() == 2) {
                // Locale.ROOT keeps the ".gif" match independent of the device language.
                tvReplyOldMsg.setText(realmMessage.getRemoteFilePath().toLowerCase(Locale.ROOT).contains(".gif") ?
                        "GIF" : getResources().getString(R.string.image));
                imgReplyStatus.setImageResource(R.drawable.ic_image);
            } else if (realmMessage.getBubbleType() == 3) {
                tvReplyOldMsg.setText(getResources().getString(R.string.video));
                imgReplyStatus.setImageResource(R.drawable.ic_video);

            } else if (realmMessage.getBubbleType() == 11) {
                tvReplyOldMsg.setText(getResources().getString(R.string.contact));
                imgReplyStatus.setImageResource(R.drawable.ic_reply_contact);
            } else if (realmMessage.getBubbleType() == 5) {
                tvReplyOldMsg.setText(getResources().getString(R.string.document));
                imgReplyStatus.setImageResource(R.drawable.ic_reply_doc);
            } else {
                tvReplyOldMsg.setText(getResources().getString(R.string.audio));
                imgReplyStatus.setImageResource(R.drawable.ic_reply_audio);
            }
        }
    }

    private void setScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    final int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstVisibleItemPosition();
                    // Load action counts page by page (25 at a time) while scrolling up past the offset
                    if (offset > firstVisiblePosition) {
                        if (offset < 25) {
                            int last = offset;
                            ConversationActivity.this.loadMessagesActionCount(0, last);
                            offset -= 25;
                        } else {
                            offset -= 25;
                            ConversationActivity.this.loadMessagesActionCount(offset, 25);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The arrow visibility is worked out again on every scroll event, from the current
                // last visible position and item count.
                new HandleDownArrowTask(layoutManager.findLastVisibleItemPosition(),
                        conversationAdapter.getItemCount()).execute();
                // funCallGetMsgApi runs on every scroll event, not only when the scroll state
                // changes.
                funCallGetMsgApi();

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnJoin:
                funJoinCircleClick();
                break;
            case R.id.rlPinLayout:
                funPinLayoutClick();
                break;
            case R.id.imgCircleMap:
                funCircleMapClick();
                break;
            case R.id.imgPinClose:
                funPinCloseClick();
                break;
            case R.id.imgClose:
                onBackPressed();
                break;
            case R.id.imgDeleteMulti:
                funDeleteMultiClick();
                break;
            case R.id.imgCopyMsg:
                copyMultipleMessage();
                break;
            case R.id.llHeaderClick:
                funTitleClick();
                break;
            case R.id.imgMainMenu:
                funMainMenuClick();
                break;
            case R.id.imgCamera:
                chooseDialogImageVideo();
                break;
            case R.id.ivSend:
                funSendMsgClick();
                break;
            case R.id.ivAttach:
                funAttachClick();
                break;
            case R.id.imgDownArrow:
                // Posting delays the scroll until pending layout work has run.
                recyclerView.post(() -> recyclerView.scrollToPosition(conversationAdapter.getItemCount() - 1));
                break;
            case R.id.imgCloseEditLayout:
                linearEditMessage.setVisibility(View.GONE);
                // Closing the preview clears both reply and edit state and turns swiping back on.
                oldMessage = null;
                editMessage = null;
                Utilities.setIsSwipeItem(true);
                break;
            case R.id.tvWebClose:
                llWebPreview.setVisibility(View.GONE);
                break;
        }
    }

    boolean isLastVisible() {
        // Returns true when the first completely visible item is position 0 or none is visible,
        // and the adapter exists.
        int lastFirstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (lastFirstVisiblePosition == 0 || lastFirstVisiblePosition == -1) {
            return (conversationAdapter != null);
        } else {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    /**
     * Queues one GetMessageCountJob for at most 25 stanza ids, starting at index. Positions past
     * the end of the adapter data are skipped, and the index still advances past them. Bubble type
     * 8 and invalid Realm objects are left out. If nothing remains, no job is queued.
     */
    private synchronized void loadMessagesActionCount(int index, int paginationCount) {
        try {
            List<String> list = new ArrayList<>();
            // paginationCount above 25 is capped at 25.
            int maxCount = Math.min(paginationCount, 25);
            for (int i = 0; i < maxCount; i++) {
                if (checkInRange(index)) {
                    RealmMessage realmMessage = conversationAdapter.getItem(index);
                    if (DBUtils.checkRealmObjectValid(realmMessage) && realmMessage.getBubbleType() != 8)
                        list.add(realmMessage.getStanzaId());
                }
                index++;
            }
            if (!list.isEmpty())
                SocialChainApp.getMiscJobManager().addJobInBackground(new GetMessageCountJob(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only the upper bound. The scroll listener only passes indexes of 0 or more.
     */
    private boolean checkInRange(int pos) {
        return pos < conversationAdapter.getData().size();
    }

    /**
     * The like action is set to -1 before the request goes out. A false response sets it back to
     * 0. A true response queues a ChatData with type -3 for "like" or -4 for "dislike". Any other
     * action string queues nothing.
     */
    private synchronized void postAction(String action, RealmMessage realmMessage) {
        funUpdateLikeAction(realmMessage, -1);
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.postingMessageActions(realmMessage.getStanzaId(), action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean response) {
                        try {
                            runOnUiThread(() -> {
                                if (response) {
                                    switch (action) {
                                        case "like":
                                            ChatData like = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                                                    realmMessage.getStanzaId(), 1, SocialChainApp.getMyOriginalJid(),
                                                    SocialChainApp.getMyOriginalJid(), realmMessage.getConversationJid(),
                                                    -3, conversationType);
                                            SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(like));
                                            break;
                                        case "dislike":
                                            ChatData dislike = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                                                    realmMessage.getStanzaId(), 1, SocialChainApp.getMyOriginalJid(),
                                                    SocialChainApp.getMyOriginalJid(), realmMessage.getConversationJid(),
                                                    -4, conversationType);
                                            SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(dislike));
                                            break;
                                    }
                                } else {
                                    funUpdateLikeAction(realmMessage, 0);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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

    private synchronized void reportPostAction(List<String> stanzaId) {
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.reportMessageActions(stanzaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            runOnUiThread(() -> {
                                // The report counts as done only when the "data" value contains
                                // "Mail". Any other reply changes no local state.
                                if (jsonObject!=null && jsonObject.has("data")) {
                                    try {
                                        if (jsonObject.getString("data").toString().contains("Mail")) {
                                            Toast.makeText(ConversationActivity.this,"Reported Successfully",Toast.LENGTH_LONG).show();
                                            // With the checkbox left on, admins only clear the
                                            // circle's local messages, while other members leave
                                            // the circle. dmClear clears messages on its own,
                                            // separate from the checkbox.
                                            if (circleExit) {
                                                if(isFromRole)
                                                    MessageApi.deleteAllMessageWithJid(conversation.getJid());
                                                else
                                                    exitFromCircle(conversation);
                                            }
                                            if (dmClear) {
                                                MessageApi.deleteAllMessageWithJid(conversation.getJid());
                                            }
                                        }
                                    } catch (JSONException  e) {
                                       e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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

    private void exitFromCircle(RealmConversation conversation) {
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxFunction.removeGroupMember(realm, conversation.getJid(),
                securePrefsManager.getString("meProfileId"), SocialChainApp.getUserName())
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        Utilities.dismissProgress();
                        if (jsonObject != null) {
                            if (!jsonObject.has("room_id")) {
                                jsonObject.optString(jsonObject.has("status_code") ? "message" : "data");
                            }
                        }
                        try {
                            // get throws JSONException when "user_exit" is absent, so the messages
                            // are kept. equals(true) matches only a boolean true, not the string
                            // "true".
                            if (jsonObject!=null &&  jsonObject.get("user_exit").equals(true))   {
                                MessageApi.deleteAllMessageWithJid(conversation.getJid());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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

    private void funUpdateLikeAction(RealmMessage realmMessage, int status) {
        if (realm != null && !realm.isClosed()) {
            // Realm does not allow nested transactions. Inside an open transaction the field is
            // written directly, and executeTransaction is used only when none is open. Nothing is
            // written if the Realm is null or closed.
            if (realm.isInTransaction()) {
                if (realmMessage != null && realmMessage.isValid()) {
                    realmMessage.setLikeAction(status);
                }
            } else {
                realm.executeTransaction(realm1 -> {
                    if (realmMessage != null && realmMessage.isValid()) {
                        realmMessage.setLikeAction(status);
                    }
                });
            }
        }
    }

    // Hides the down arrow when the last item is visible
    private class HandleDownArrowTask extends AsyncTaskThread<Void, Integer> {
        private int visiblePos, listCount;

        private HandleDownArrowTask(int visiblePos, int listCount) {
            this.visiblePos = visiblePos;
            this.listCount = listCount;
        }

        @Override
        public Integer doInBackground(Void... voids) {
            // The arrow hides only when the last visible position is the final item. For an empty
            // list, both findLastVisibleItemPosition and listCount - 1 are -1, so the arrow hides.
            return visiblePos == listCount - 1 ? View.GONE : View.VISIBLE;
        }

        @Override
        public void onPostExecute(Integer resultList) {
            imgDownArrow.setVisibility(resultList);
        }
    }

    private void  funPinLayoutClick()
    {
        if (DBUtils.checkRealmObjectValid(conversation))
            new ConversationActivity.HighLightMessageTask(conversation.getPinMessageId(), realm.copyFromRealm(conversationAdapter.getData())).execute();
    }

}
