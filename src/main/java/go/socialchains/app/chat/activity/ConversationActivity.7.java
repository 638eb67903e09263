package go.socialchains.app.chat.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.chatarea.adapters.ConversationAdapter;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.server.ConnectionEventListener;
import go.socialchains.app.chat.server.InternetConnection;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Chat screen for one conversation. Its behaviour depends on conversationType: 1 opens
 * DmInfoActivity, 2 uses the circle menu and role checks, and 3 opens BroadcastDetailsActivity and
 * is keyed by JID.
 */
public class ConversationActivity extends AppCompatActivity
        implements
        ConnectionEventListener,
        InternetConnection,
        MessageActionApiCallInterface,
        View.OnClickListener,
        TextWatcher,
        ConversationAdapter.OnContactButtonClick {

    private String receiverJid;
    private RealmConversation conversation;
    private RealmRolePermission rolePermission;
    private int conversationType;
    Realm realm = null;
    private String senderID = "";
    private CompositeDisposable compositeDisposable;

    private LinearLayout llHeaderClick;
    private ImageView imgMainMenu;
    private final List<String> selectedMessageIdList;

    private EmojiconEditText emojiconEditText;
    SecurePrefsManager securePrefsManager;
    private boolean shouldUpdateTyping;

    private ConversationAdapter conversationAdapter;

    /**
     * Screen-wide flags: circle membership, post mode, delete-only selection, view-only mode, and
     * whether the screen was opened right after creation.
     */
    private boolean isUserIsExistInCircle, isPostSetting, onlyDeleteNoCopy, isOnlyView, isFromCreateCircle;

    // Opens the info screen that matches the conversation type (DM, circle or broadcast).
    private void funTitleClick() {
        if (conversationType == 1) {
            Intent intent = new Intent(this, DmInfoActivity.class);
            intent.putExtra("ARGS_JID", receiverJid);
            startActivity(intent);
        } else if (conversationType == 2) {
            Intent intent = new Intent(this, NewCircleDetailActivity.class);
            intent.putExtra("ARGS_JID", receiverJid);
            startActivity(intent);
        } else if (conversationType == 3) {
            Intent intent = new Intent(this, BroadcastDetailsActivity.class);
            intent.putExtra("ARGS_JID", receiverJid);
            startActivity(intent);
        }
    }

    // Unpins the message only when the user's role allows pinning.
    private void funPinCloseClick() {
        // A permission value allows every role numerically at or below it. For example,
        // getPinMessages() of 2 allows role 1 or 2 but not role 3. The same comparison gates each
        // circle menu item further down.
        if (DBUtils.checkRealmObjectValid(rolePermission) && DBUtils.checkRealmObjectValid(conversation)
                && rolePermission.getPinMessages() >= conversation.getRole()) {
            unPinMessage();
        } else {
            Toast.makeText(this, getResources().getString(R.string.msgUnpinMessage), Toast.LENGTH_SHORT).show();
        }
    }

    private void funJoinCircleClick() {
        // Nothing happens unless the profile is "basic" or KYC is not done. Circle type "2" joins
        // only in view-only mode. Type "3" also requires a "completed" profile. Any other case
        // shows the verify prompt.
        if (PreferenceManager.getString("user_profile").equals("basic") || !PreferenceManager.getBoolean("KYC_DONE")) {
            if (conversation.getCircleType().equals("2")) {
                if (isOnlyView) {
                    joinInvitedCircle();
                }
            } else if (conversation.getCircleType().equals("3")
                    && PreferenceManager.getString("user_profile").equals("completed")) {
                if (isOnlyView) {
                    joinInvitedCircle();
                }
            } else {
                Utilities.setAlertForVerifyMe(this);
            }
        }
    }

    private void funCircleMapClick() {
        if (DBUtils.checkRealmObjectValid(conversation)) {
            Intent intent = new Intent(this, NewCircleMapActivity.class);
            // Concatenating with "" passes the id as a String extra.
            intent.putExtra("ARGS_SERVER_CIRCLE_ID", "" + conversation.getServerCircleId());
            startActivity(intent);
        }
    }

    // Circles need a valid role permission before the menu can be built; DMs and broadcasts do not.
    private void funMainMenuClick() {
        // View-only mode never opens the menu.
        if (!isOnlyView && DBUtils.checkRealmObjectValid(conversation)) {
            if (conversation.getConversationType() == 1 || conversation.getConversationType() == 3) {
                openMainOptionMenu();
            } else if (DBUtils.checkRealmObjectValid(rolePermission)) {
                openMainOptionMenu();
            }
        }
    }

    private void funDeleteMultiClick() {
        // With nothing selected, the delete button only leaves selection mode.
        if (!selectedMessageIdList.isEmpty()) {
            openDeleteActionDialog(null);
        } else {
            clearSelection();
        }
    }

    private void funSendMsgClick() {
        // While the user is blocked, the send button unblocks instead of sending. Exceptions from
        // unblocking are only printed.
        if (isUserBlocked()) {
            try {
                funUnblockUser();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            String text = emojiconEditText.getText().toString().trim();
            // Text that is empty or only whitespace is not sent.
            if (text.length() == 0)
                return;

            sendMessage(text.trim(), false);
            // The typing flag is reset before the field is cleared. setText("") fires any
            // TextWatcher callbacks registered on the field.
            shouldUpdateTyping = false;

            emojiconEditText.setText("");

        }
    }

    private void funAttachClick() {
        // In post mode the attach button sends the typed text with the second flag set. Unlike the
        // send button, this path does not skip empty text.
        if (isPostSetting) {
            sendMessage(emojiconEditText.getText().toString().trim(), true);
        } else {
            openAttachDialog();
        }
    }


    private void openSuccessCreateCircleDialog() {
        // Shown only when the screen was opened right after creating a circle or broadcast.
        if(!isFromCreateCircle)
            return;
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
        dialog.setContentView(R.layout.layout_circle_create_success);

        final ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        ImageView imgGifView = (ImageView) dialog.findViewById(R.id.imgGifView);
        TextView tvMsgTitle = dialog.findViewById(R.id.tvMsgTittleOfVoila);
        tvMsgTitle.setText("Circle Created Sucessfully");
           // The title defaults to the circle text and is switched only for type 3.
           if(DBUtils.checkRealmObjectValid(conversation)) {
               if (conversation.getConversationType() == 3) {
                   tvMsgTitle.setText("Broadcast Created Sucessfully");
               }
           }
        Glide.with(ConversationActivity.this)
                .load(R.drawable.ic_circle_creation_success)
                .into(imgGifView);
        imgClose.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    private void joinCircle() {
        int mSenderId = 0;
        // Only an all-digit senderID is parsed. Empty or non-numeric text leaves 0. A digit string
        // beyond Integer.MAX_VALUE, such as "3000000000", still matches and makes parseInt throw
        // NumberFormatException.
        if (senderID.matches("[0-9]+")) {
            mSenderId = Integer.parseInt(senderID);
        }
        if (DBUtils.checkRealmObjectValid(conversation)) {
            compositeDisposable = new CompositeDisposable();
            // parseInt throws if the server circle id or the stored "meProfileId" is not a plain
            // integer. Each call replaces compositeDisposable with a new one.
            compositeDisposable.add(RxFunction.circleInviteJoinApiRx(
                    Integer.parseInt(conversation.getServerCircleId()), mSenderId, Integer.parseInt(securePrefsManager.getString("meProfileId")))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Map<Integer, Object>>() {
                        @Override
                        public void onNext(Map<Integer, Object> value) {
                            Utilities.dismissProgress();
                            ConversationActivity.this.runOnUiThread(() -> {
                                Toast.makeText(ConversationActivity.this, getResources().getString(R.string.msg_joined_circle), Toast.LENGTH_SHORT).show();
                                // Reopens this screen for the same JID and finishes the current
                                // one, so the conversation loads again now that the user has
                                // joined.
                                startActivity(new Intent(ConversationActivity.this, ConversationActivity.class).putExtra("ARGS_JID", conversation.getJid()));
                                finish();
                            });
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


    }

    /**
     * Adds the current user to the circle's member list and, once the server returns a room,
     * joins the circle.
     */
    private void joinInvitedCircle() {
        // This progress is dismissed by this observer's onError, or by joinCircle's onNext or
        // onError.
        Utilities.showProgress(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("connected", SocialChainApp.getUserName());
        jsonObject.addProperty("origin", getResources().getString(R.string.txtInviteForJoin));
        jsonObject.addProperty("is_admin", false);
        jsonObject.addProperty("is_moderator", false);
        jsonObject.addProperty("is_owner", false);
        jsonObject.addProperty("is_user", true);
        // A single member entry for the current user, with only is_user set among the role flags.
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(jsonObject);
        if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.updateCircleDetailsAndJoin(realm,
                    conversation.getServerCircleId(),
                    conversation.getName(),
                    Integer.parseInt(conversation.getCreatedBy()),
                    jsonArray)
                    .subscribeWith(new DisposableObserver<JSONObject>() {
                        @Override
                        public void onNext(@NonNull JSONObject jsonObject) {
                            // A "room_id" in the response means the update succeeded and the join
                            // call can follow. Otherwise the error text comes from "message" when
                            // "status_code" is present, and from "data" when it is not. optString
                            // yields "" if that key is missing.
                            if (jsonObject.has("room_id")) {
                                joinCircle();
                            } else {
                                String msgText;
                                if (jsonObject.has("status_code")) {
                                    msgText = jsonObject.optString("message");
                                } else {
                                    msgText = jsonObject.optString("data");
                                }
                                Utilities.customDialogErrorInfo(ConversationActivity.this,
                                        getResources().getString(R.string.alert_title_note), "" + msgText);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable throwable) {
                            Utilities.dismissProgress();
                        }

                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog", "");
                        }
                    }));
        }
    }

    /**

     * Opens a popup menu when the user clicks on the main menu icon
     */
    private void openMainOptionMenu() {
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);

        // Type 2 uses circle_menu. Types 1 and 3 share conversation_menu.
        inflater.inflate(conversation.getConversationType() == 2 ?
                R.menu.circle_menu : R.menu.conversation_menu, menuBuilder);

        MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, imgMainMenu);
        optionsMenu.setForceShowIcon(true);
        optionsMenu.show();

        // Visibility is set after show(), on the same MenuBuilder the popup displays.
        // funPopupMenuAvoinExitUser must run last: for a circle the user has left, it overrides
        // itemDeleteMessage, itemAddMember and itemRemoveMember as set by the two calls before it.
        funPopupMenuOptions(menuBuilder);
        funPopupDeletMsgMenu(menuBuilder);
        funPopupMenuAvoinExitUser(menuBuilder);

        // Set Item Click Listener
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.itemInfo:
                        // Reuses the header's click handler, so "Info" opens the same screen as
                        // tapping the title.
                        llHeaderClick.performClick();
                        return true;

                    case R.id.itemHeadReport:
                        reportUserActionDialog();
                        return true;

                    case R.id.itemAddMember:
                        funAddMemberPopupMenuClick();
                        return true;

                    case R.id.itemAddContactBook:
                        funAddContactPopupMenuClick();
                        return true;

                    case R.id.itemMedia:
                        Intent intentMedia = new Intent(ConversationActivity.this, MediaActivity.class);
                        intentMedia.putExtra("ARGS_CIRCLE_JID", conversation.getJid());
                        startActivity(intentMedia);
                        return true;

                    case R.id.itemDeleteMessage:
                        // Enters multi-selection in delete-only mode.
                        onlyDeleteNoCopy = true;
                        visibleMultiSelectionView(true);
                        return true;
                    case R.id.itemHeadUnBlock:
                        funUnblockUser();
                        return true;

                    case R.id.itemHeadBlock:
                        blockUserActionDialog();
                        return true;

                    case R.id.itemCircleHeadReport:
                        reportCircleActionDialog();
                        return true;

                    case R.id.itemRemoveMember:
                        funClickPopupMenuRemoveMember();
                        return true;

                    case R.id.itemFilterMessage:
                        Intent filterMessageIntent = new Intent(ConversationActivity.this, FilterMembersActivity.class);
                        filterMessageIntent.putExtra("ARGS_JID", conversation.getJid());
                        startActivity(filterMessageIntent);
                        return true;

                    case R.id.itemInvitedMember:
                        Intent intentInvitedMember = new Intent(ConversationActivity.this, InvitedMembersActivity.class);
                        intentInvitedMember.putExtra("ARGS_CIRCLE_JID", conversation.getJid());
                        startActivity(intentInvitedMember);
                        return true;

                    case R.id.itemAddAdmin:
                        Intent intentAddAdmin = new Intent(ConversationActivity.this, AddMultipleAdminActivity.class);
                        intentAddAdmin.putExtra("ARGS_JID", conversation.getJid());
                        // ARGS_FROM 20 (admins) and 30 (moderators) select the mode of the shared
                        // AddMultipleAdminActivity. Results return with request codes 2021 and
                        // 2024 respectively.
                        intentAddAdmin.putExtra("ARGS_FROM", 20);
                        startActivityForResult(intentAddAdmin, 2021);
                        return true;

                    case R.id.itemAddModerator:
                        Intent intentAddModerator = new Intent(ConversationActivity.this, AddMultipleAdminActivity.class);
                        intentAddModerator.putExtra("ARGS_JID", conversation.getJid());
                        intentAddModerator.putExtra("ARGS_FROM", 30);
                        startActivityForResult(intentAddModerator, 2024);
                        return true;

                    case R.id.itemCreateSubCircle:
                        Intent intentSubCircle = new Intent(ConversationActivity.this, NewCircleInOneActivity.class);
                        intentSubCircle.putExtra("ARGS_INTENT", "GROUP");
                        // The sub-circle screen receives the server circle id under the
                        // ARGS_CIRCLE_JID key.
                        intentSubCircle.putExtra("ARGS_CIRCLE_JID", conversation.getServerCircleId());
                        startActivity(intentSubCircle);
                        return true;

                    case R.id.itemDeleteCircle:
                        // Deletes the circle, then leaves this screen.
                        ConversationApi.deleteCircle(receiverJid);
                        onBackPressed();
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
    }

    private String funGetConversationID() {
        // Broadcasts are addressed by JID, other conversations by server circle id.
        // funGetMemberIntent must return the tag that matches the same type.
        if (conversation.getConversationType() == 3) {
            return conversation.getJid();
        } else {
            return conversation.getServerCircleId();
        }
    }

    private String funGetMemberIntent() {
        if (conversation.getConversationType() == 3) {
            return "FROM_ADD_BROADCAST_MEMBER";
        } else {
            return "FROM_ADD_GROUP_MEMBER";
        }
    }

    // It opens the Add Member activity.
    private void funAddMemberPopupMenuClick() {
        // Clears the shared selection so members picked in an earlier session are not carried into
        // this one.
        Utilities.clearSelectedMemberArray();
        Intent intent = new Intent(this, AddMemberActivity.class);
        intent.putExtra("ARGS_JID", funGetConversationID());
        intent.putExtra("ARGS_INTENT", funGetMemberIntent());
        startActivityForResult(intent, 2008);

    }

    // It opens the BroadcastMemberActivity for broadcast conversation and
    // CircleMemberListActivity for circle conversation
    private void funClickPopupMenuRemoveMember() {
        if (conversation.getConversationType() == 3) {
            Intent intent = new Intent(this, BroadcastMemberActivity.class);
            intent.putExtra("ARGS_JID", conversation.getJid());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CircleMemberListActivity.class);
            intent.putExtra("ARGS_JID", conversation.getJid());
            // The member count is passed as a string.
            intent.putExtra("ARGS_MEMBER_COUNT", conversation.getGroupMemberCount() + "");
            // The result returns with request code 2019.
            startActivityForResult(intent, 2019);
        }


    }

    // Adds the contact to the address book, asking for the contacts permission first when needed.
    private void funAddContactPopupMenuClick() {

        // Runtime permissions exist from API 23. Below that, the permission is granted at install
        // and the contact is added directly. The permission result arrives with request code 2027.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                addContactIntoBook();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 2027);
            }
        } else {
            addContactIntoBook();
        }

    }

    // For a circle the user is no longer in, hides the member options and shows "delete circle";
    // otherwise hides "delete circle".
    private void funPopupMenuAvoinExitUser(Menu menuAddMember) {
        // This runs for every conversation type, so both circle_menu and conversation_menu must
        // contain itemDeleteCircle. Otherwise findItem returns null and setVisible throws.
        if (conversation.getConversationType() == 2 && !conversation.getExistInCircle()) {
            menuAddMember.findItem(R.id.itemAddMember).setVisible(false);
            menuAddMember.findItem(R.id.itemRemoveMember).setVisible(false);
            menuAddMember.findItem(R.id.itemFilterMessage).setVisible(false);
            menuAddMember.findItem(R.id.itemInfo).setVisible(false);
            menuAddMember.findItem(R.id.itemCircleHeadReport).setVisible(false);
            menuAddMember.findItem(R.id.itemMedia).setVisible(false);
            menuAddMember.findItem(R.id.itemDeleteMessage).setVisible(false);
            menuAddMember.findItem(R.id.itemDeleteCircle).setVisible(true);
        } else {
            menuAddMember.findItem(R.id.itemDeleteCircle).setVisible(false);
        }
    }

    // Shows the delete messages option only when there are messages and the user is a member
    // of the circle
    private void funPopupDeletMsgMenu(Menu menuAddMember) {
        // With no adapter or no messages there is nothing to delete, so the option stays hidden
        // even for members.
        if (conversationAdapter != null && conversationAdapter.getItemCount() > 0) {
            menuAddMember.findItem(R.id.itemDeleteMessage).setVisible(isUserIsExistInCircle);
        } else {
            menuAddMember.findItem(R.id.itemDeleteMessage).setVisible(false);
        }
    }

        /**
         * Every item id touched for a type must exist in the menu inflated for that type. For
         * example, itemHeadBlock must be in conversation_menu and itemAddAdmin in circle_menu,
         * because findItem returns null for ids that are not present.
         */
        private void funPopupMenuOptions(Menu menuAddMember) {
        if (conversation.getConversationType() == 1) {
            menuAddMember.findItem(R.id.itemAddMember).setVisible(false);
            menuAddMember.findItem(R.id.itemRemoveMember).setVisible(false);
            if (isUserBlocked()) {
                menuAddMember.findItem(R.id.itemHeadBlock).setVisible(false);
                menuAddMember.findItem(R.id.itemHeadUnBlock).setVisible(true);

            } else {
                menuAddMember.findItem(R.id.itemHeadBlock).setVisible(true);
                menuAddMember.findItem(R.id.itemHeadUnBlock).setVisible(false);
            }

        } else if (conversation.getConversationType() == 3) {
            menuAddMember.findItem(R.id.itemAddMember).setVisible(true);
            menuAddMember.findItem(R.id.itemRemoveMember).setVisible(true);

        } else {
            // itemMore, itemFilterMessage and itemInvitedMember depend only on membership. The
            // role-gated items require both membership and a valid role permission.
            menuAddMember.findItem(R.id.itemMore).setVisible(isUserIsExistInCircle);

            if (DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteMember() >= conversation.getRole()) {
                menuAddMember.findItem(R.id.itemAddMember).setVisible(isUserIsExistInCircle);
                menuAddMember.findItem(R.id.itemRemoveMember).setVisible(isUserIsExistInCircle);
            } else {
                menuAddMember.findItem(R.id.itemAddMember).setVisible(false);
                menuAddMember.findItem(R.id.itemRemoveMember).setVisible(false);

            }

            if (DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteAdmins() >= conversation.getRole()) {
                menuAddMember.findItem(R.id.itemAddAdmin).setVisible(isUserIsExistInCircle);

            } else {
                menuAddMember.findItem(R.id.itemAddAdmin).setVisible(false);

            }

            if (DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getAddDeleteModerators() >= conversation.getRole()) {
                menuAddMember.findItem(R.id.itemAddModerator).setVisible(isUserIsExistInCircle);

            } else {
                menuAddMember.findItem(R.id.itemAddModerator).setVisible(false);
            }

            if (DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getCreateSubCircle() >= conversation.getRole()) {
                menuAddMember.findItem(R.id.itemCreateSubCircle).setVisible(isUserIsExistInCircle);

            } else {
                menuAddMember.findItem(R.id.itemCreateSubCircle).setVisible(false);
            }

            menuAddMember.findItem(R.id.itemFilterMessage).setVisible(isUserIsExistInCircle);
            menuAddMember.findItem(R.id.itemInvitedMember).setVisible(isUserIsExistInCircle);
        }
    }

}
