/*
 * Shows and edits the settings screen for one chat circle, found by the "ARGS_JID" intent extra
 * and loaded from a Realm instance that this activity opens in onCreate and closes in onDestroy.
 * The Realm conversation is the single source of truth: a change listener re-runs
 * refreshLiveConversation, which redraws every section and re-syncs the switches with their
 * listeners detached, so code drawn from the database does not fire server updates. Local edits
 * such as avatar or mute state are written in a Realm transaction first, and then any server call
 * is sent through RxFunction with its subscription held in one CompositeDisposable. Replies
 * without "room_id" are shown as error dialogs. Camera, gallery, member picker and permission
 * results come back through onActivityResult and onRequestPermissionsResult, and feed the same
 * upload and update methods.
 */
package go.socialchains.app.chat.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.RolePermissionApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.utilschat.RequestTypeCode;
import go.socialchains.app.databinding.NewCircleDetailActivityBinding;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.RoleType;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Activity that handles every click on the screen itself, through the switch on view ids in
 * onClick.
 */
public class NewCircleDetailActivity extends AppCompatActivity implements View.OnClickListener {
  NewCircleDetailActivityBinding binding;
  /**
   * Set only after the server accepts a moderation change, so that onBackPressed then reopens
   * ConversationActivity for this circle.
   */
  private boolean isChangeModeration = false;
  SecurePrefsManager securePrefsManager;
  private CompositeDisposable compositeDisposable;
  /**
   * Live Realm object for the circle, which stays null if no conversation matches circleJid.
   * Almost every method checks it with DBUtils.checkRealmObjectValid before use.
   */
  private RealmConversation conversation;
  private String circleJid = "";
  /**
   * Plain file URI of the photo file handed to the camera, read back by CircleProfileUpdateTask
   * after the capture result arrives.
   */
  private Uri actualFileUri;
  private Toolbar toolbar;
  /**
   * Mute-duration sheet, kept as a field so dialogClickListner can dismiss it when an option is
   * tapped.
   */
  private BottomSheetDialog bottomSheetDialog;
  private RealmRolePermission rolePermission;
  /**
   * Avatar value saved before a local avatar change, written back by updateCircleDetails.onError
   * if the server rejects the image update.
   */
  private String avatarBeforeUpdate = "";
  /**
   * Random key that pairs the RealmUtils.getInstance call in onCreate with the closeInstance call
   * in onDestroy for this activity instance.
   */
  String uuid = UUID.randomUUID().toString();
  Realm realm = null;

  /**
   * Order matters: binding and Realm must exist before the toolbar and the data setup, and
   * circleJid must be read from the intent before setData queries the conversation.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.new_circle_detail_activity);
    securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
    realm = RealmUtils.getInstance(uuid, getClass().getName());
    setToolbar();
    getIntentData();
    initView();
    setOnClickListner();
    setData();
  }

  /**
   * Loads the conversation, then subscribes to its changes so later edits from any source redraw
   * the screen. If the object is not valid, nothing is filled in and rolePermission stays null, so
   * the role-gated menu entries never appear.
   */
  private void setData() {
    conversation = ConversationApi.getConversation(realm, circleJid);
    if (DBUtils.checkRealmObjectValid(conversation)) {
      conversation.addChangeListener(conversationChangeListener);
      refreshLiveConversation();
      rolePermission = RolePermissionApi.getLiveRolePermission(realm, conversation.getServerCircleId());
    }
  }

  /**
   * Deleting is only offered when the circle has subcircles and is the root of a hierarchy, that
   * is when its genesis id equals its own numeric server id and isHierarchy is true. Otherwise a
   * toast refuses. A circle with no subcircles gets the plain delete alert. parseInt throws
   * NumberFormatException if the server id is not a decimal integer.
   */
  private void funDeleteCircleFromApi() {
    if (conversation.getSubCircleCount() > 0) {
      if (conversation.getGenesisId() == Integer.parseInt(conversation.getServerCircleId()) && conversation.isHierarchy()) {
        exitAndDeleteFromCircleAlert(getResources().getString(R.string.alert_delete_hierarchy_circle));
      } else {
        Toast.makeText(this, getResources().getString(R.string.cantDeleteTopCircle), Toast.LENGTH_LONG).show();
      }
    } else {
      exitAndDeleteFromCircleAlert(getResources().getString(R.string.alert_delete_circle));
    }

  }

  /**
   * Builds one confirmation dialog for three cases and picks the action from which resource string
   * msg equals: the delete message gives the title "Delete Circle?", the exit message gives "Exit
   * Circle?" with an "Exit" button, and any other message, in practice the hierarchy text, gives
   * "Delete Hierarchy Circle?". The dialog cannot be cancelled by back or an outside tap, only by
   * its own buttons.
   */
  private void exitAndDeleteFromCircleAlert(final String msg) {
    Dialog customDialog = new Dialog(this, R.style.Theme_Dialog);
    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    customDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
    customDialog.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
    customDialog.setCancelable(false);
    customDialog.setContentView(R.layout.new_theme_alert);
    ImageView imgClose = customDialog.findViewById(R.id.imgClose);
    TextView tvAlertTitle = customDialog.findViewById(R.id.tvAlertTitle);
    TextView tvAlertMessage = customDialog.findViewById(R.id.tvAlertMessage);
    TextView tvCancel = customDialog.findViewById(R.id.tvCancel);
    TextView tvExitOrDelete = customDialog.findViewById(R.id.tvExitOrDelete);
    if (msg.equals(getResources().getString(R.string.alert_delete_circle))) {
      tvAlertTitle.setText(msg.equals(getResources().getString(R.string.alert_exit_circle)) ? "Exit Circle?" : "Delete Circle?");
    } else {
      tvAlertTitle.setText(msg.equals(getResources().getString(R.string.alert_exit_circle)) ? "Exit Circle?" : "Delete Hierarchy Circle?");
    }
    tvExitOrDelete.setText(msg.equals(getResources().getString(R.string.alert_exit_circle)) ? "Exit" : "Delete");
    tvAlertMessage.setText(msg);
    tvCancel.setOnClickListener(v -> {
      customDialog.dismiss();
    });
    imgClose.setOnClickListener(v -> {
      customDialog.dismiss();
    });

    // Both delete messages lead to a delete call. With subcircles present, a call is made only for
    // a hierarchy circle, and with none deleteGroup runs. Every other message means leaving the
    // circle, done by removeGroupMember.
    tvExitOrDelete.setOnClickListener(v -> {
      customDialog.dismiss();
      if (msg.equals(getResources().getString(R.string.alert_delete_circle)) || msg.equals(getResources().getString(R.string.alert_delete_hierarchy_circle))) {
        if (conversation.getSubCircleCount() > 0) {
          if (conversation.isHierarchy()) {
            deleteHierarchyGroup(conversation);
          }
        } else {
          deleteGroup();
        }
      } else {
        removeGroupMember();
      }
    });
    customDialog.show();
  }

  /**
   * Shows the shared progress dialog and creates the CompositeDisposable lazily, the same pattern
   * every server call here uses, so onDestroy can dispose whatever is still running.
   */
  private void deleteGroup() {
    if (DBUtils.checkRealmObjectValid(conversation)) {
      Utilities.showProgress(this);
      if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
      compositeDisposable.add(RxFunction.deleteGroupRX(realm, conversation.getServerCircleId(), conversation.getJid(), conversation.getGenesisId())
          .subscribeWith(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean response) {
              // On success the progress is dismissed and the screens named by
              // "ConversationActivity" are closed before this screen goes back, so the user does
              // not land in a chat of a circle that no longer exists.
              Utilities.dismissProgress();
              Utilities.closeAllScreens("ConversationActivity");
              Toast.makeText(NewCircleDetailActivity.this, getResources().getString(R.string.msg_delete_circle), Toast.LENGTH_SHORT).show();
              onBackPressed();
            }

            @Override
            public void onError(Throwable e) {
              Utilities.dismissProgress();
              // Server or network failure leaves the local conversation untouched and only shows
              // the error dialog.
              Utilities.showInternetConnectionErrorDialog(NewCircleDetailActivity.this, e);
            }

            @Override
            public void onComplete() {
              ChatUtils.printLog("FileCreateDeleteLog", "");
            }
          }));
    }
  }

  /**
   * Deletes the whole hierarchy rooted at this circle. It takes the conversation as a parameter,
   * and that parameter shadows the field, though callers pass the same object.
   */
  private void deleteHierarchyGroup(RealmConversation conversation) {
    Utilities.showProgress(this);
    if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
    compositeDisposable.add(RxFunction.deleteHierarchyGroupRX(realm, conversation.getServerCircleId(), conversation.getJid())
        .subscribeWith(new DisposableObserver<JSONObject>() {
          @Override
          public void onNext(JSONObject jsonObject) {
            Utilities.dismissProgress();
            Utilities.closeAllScreens("ConversationActivity");

            Toast.makeText(NewCircleDetailActivity.this, getResources().getString(R.string.msg_delete_hierarchy_circle), Toast.LENGTH_SHORT).show();
            onBackPressed();

          }

          @Override
          public void onError(Throwable e) {
            Utilities.dismissProgress();
            Utilities.showInternetConnectionErrorDialog(NewCircleDetailActivity.this, e);
          }

          @Override
          public void onComplete() {
            ChatUtils.printLog("FileCreateDeleteLog", "");
          }
        }));
  }

  /**
   * Leaves the circle as the current user, identified by the "meProfileId" preference and the app
   * user name.
   */
  private void removeGroupMember() {
    Utilities.showProgress(this);
    if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
    compositeDisposable.add(RxFunction.removeGroupMember(realm, conversation.getJid(), securePrefsManager.getString("meProfileId"), SocialChainApp.getUserName())
        .subscribeWith(new DisposableObserver<JSONObject>() {
          @Override
          public void onNext(JSONObject jsonObject) {
            Utilities.dismissProgress();
            if (jsonObject != null) {
              // A reply without "room_id" is treated as a failure. Its text is taken from
              // "message" when "status_code" is present, else from "data". For example
              // {"status_code":400,"message":"Not allowed"} shows "Not allowed". A null reply only
              // dismisses the progress.
              if (!jsonObject.has("room_id")) {
                String message = jsonObject.optString(jsonObject.has("status_code") ? "message" : "data");
                Utilities.customDialogErrorInfo(NewCircleDetailActivity.this, getResources().getString(R.string.alert_title_note), "" + message);
              } else {
                onBackPressed();
              }
            }
          }

          @Override
          public void onError(Throwable e) {
            Utilities.dismissProgress();
            Utilities.showInternetConnectionErrorDialog(NewCircleDetailActivity.this, e);
          }

          @Override
          public void onComplete() {
            ChatUtils.printLog("FileCreateDeleteLog", "");
          }
        }));
  }

  /**
   * Shown when an owner-level member tries to exit. The message depends on getMyLevel: 0 asks the
   * user to make another member super admin, any other level or an invalid conversation asks for
   * an executive admin. OK opens ChooseCheifAdminActivity for this circle.
   */
  private void setAlertForOwnerExit() {
    AlertDialog.Builder builder = new AlertDialog.Builder(NewCircleDetailActivity.this);
    builder.setTitle(getResources().getString(R.string.alert_title_note));
    builder.setMessage(DBUtils.checkRealmObjectValid(conversation) ?
        conversation.getMyLevel() == 0 ? getResources().getString(R.string.alert_make_other_superadmin) : getResources().getString(R.string.alertMakeOtherExecutiveAdmin) :
        getResources().getString(R.string.alertMakeOtherExecutiveAdmin));
    builder.setPositiveButton("Ok", (dialog, id) -> {
      dialog.dismiss();
      Intent intent = new Intent(NewCircleDetailActivity.this, ChooseCheifAdminActivity.class);
      intent.putExtra("ARGS_JID", funGetCircleJid());
      startActivity(intent);
    });
    final AlertDialog dialog = builder.create();
    dialog.show();
    // The button only exists after show(), so the color is set after the dialog is shown.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
  }

  /**
   * Hides all member-only sections and actions once the user is no longer in the circle.
   */
  private void avoidForExitedUser() {
    binding.llCircleMembers.setVisibility(View.GONE);
    binding.llCircleModeration.setVisibility(View.GONE);
    binding.llCirclePermissions.setVisibility(View.GONE);
    binding.llCircleNotification.setVisibility(View.GONE);
    binding.tvExitOrDelete.setVisibility(View.GONE);
    binding.btnShareInviteLink.setVisibility(View.GONE);
  }

  /**
   * A role value at or below ROLE_SUPER_ADMIN must hand ownership over first, and every other role
   * gets the plain exit confirmation.
   */
  private void funExitFromCircle() {
    if (conversation.getRole() <= RoleType.ROLE_SUPER_ADMIN) {
      setAlertForOwnerExit();
    } else {
      exitAndDeleteFromCircleAlert(getResources().getString(R.string.alert_exit_circle));
    }
  }

  /**
   * Picks delete or exit by comparing the button's current text with the resource strings that
   * funSetExitDeleteTitle wrote, so those two methods must use the same strings.
   */
  private void funExitCircleClick() {
    if (DBUtils.checkRealmObjectValid(conversation)) {
      if (binding.tvExitOrDelete.getText().toString().equals(getResources().getString(R.string.txt_delete_circle)) || binding.tvExitOrDelete.getText().toString().equals(getResources().getString(R.string.txt_delete_hierarchy_circle))) {
        funDeleteCircleFromApi();
      } else {
        funExitFromCircle();
      }
    }
  }

  /**
   * Redraws the whole screen from the conversation. It runs from setData, from the Realm change
   * listener, and after a failed update to undo optimistic changes.
   */
  private void refreshLiveConversation() {

    toolbar.setTitle(conversation.getName());
    binding.tvCircleName.setText(conversation.getName());
    binding.spCircleCategory.setText(conversation.getTopicsName());
    ChatUtils.setProfileImageBannerNewUI(binding.imgProfile, conversation.getAvatar(),ConversationType.GROUP);
    // Invite link is the circle_deep_link resource, then the circle's invite code, then "/?q=" and
    // the current user's profile id.
    String circleInvitaLink = getResources().getString(R.string.circle_deep_link) + conversation.getCircleInviteLink() + "/?q=" + securePrefsManager.getString("meProfileId");
    binding.tvCircleInviteLink.setText(circleInvitaLink);
    funSetExitDeleteTitle();
    // The listener is removed while the checked state is set from the database, so that syncing
    // does not send a moderation update back to the server.
    binding.switchModeration.setOnCheckedChangeListener(null);
    binding.switchModeration.setChecked(conversation.getIsModeration() != 0);
    binding.switchModeration.setOnCheckedChangeListener(moderationChangeListener);
    funSetNotificationCheck(!conversation.getMuteConversation());
    funDisplayWebsites();
    funSetPrivacy();

    // Lower role values unlock more: the permissions section needs a role at or below
    // ROLE_SUPER_ADMIN, and moderation one at or below ROLE_ADMIN. checkIsInCircle also returns
    // true for an invalid conversation.
    if (checkIsInCircle()) {
      binding.llCirclePermissions.setVisibility(conversation.getRole() <= RoleType.ROLE_SUPER_ADMIN ? View.VISIBLE : View.GONE);
      binding.llCircleModeration.setVisibility(conversation.getRole() <= RoleType.ROLE_ADMIN ? View.VISIBLE : View.GONE);
      binding.llCircleMembers.setVisibility(View.VISIBLE);
      binding.llCircleNotification.setVisibility(View.VISIBLE);
      binding.tvExitOrDelete.setVisibility(View.VISIBLE);
      binding.btnShareInviteLink.setVisibility(View.VISIBLE);

      // Members are marked filled only when someone besides one member is present (count above 1),
      // and websites only when the link is not blank after trimming.
      funUpdateFillBg(conversation.getGroupMemberCount() > 1, binding.llCircleMembers, binding.imgCircleMemberTick);
      funUpdateFillBg(!conversation.getWebsiteLink().trim().isEmpty(), binding.llCircleWebsite, binding.imgWebTick);
    } else {
      avoidForExitedUser();
    }
  }

  /**
   * Green background and a filled tick when isTrue, grey background and an empty tick otherwise.
   */
  private void funUpdateFillBg(boolean isTrue, LinearLayout bgView, ImageView imgTick) {
    if (isTrue) {
      bgView.setBackground(ChatUtils.setBackgoundBorder(0, 5, ContextCompat.getColor(this, R.color.circleFillGreenColor), ContextCompat.getColor(this, R.color.circleFillGreenColor)));
      imgTick.setImageResource(R.drawable.ic_fill_circle_data);
    } else {
      bgView.setBackground(ChatUtils.setBackgoundBorder(0, 5, ContextCompat.getColor(this, R.color.circleTypeBackGray), ContextCompat.getColor(this, R.color.circleTypeBackGray)));
      imgTick.setImageResource(R.drawable.ic_empty_circle_data);
    }
  }

  /**
   * A circle whose member count is exactly 1 offers deletion, as a hierarchy delete when it is the
   * hierarchy root and a plain delete otherwise. Any other count offers exit. The same parseInt
   * precondition as funDeleteCircleFromApi applies.
   */
  private void funSetExitDeleteTitle() {
    if (conversation.getGroupMemberCount() == 1) {
      if (conversation.getGenesisId() == Integer.parseInt(conversation.getServerCircleId()) && conversation.isHierarchy()) {
        binding.tvExitOrDelete.setText(getResources().getString(R.string.txt_delete_hierarchy_circle));
      } else {
        binding.tvExitOrDelete.setText(getResources().getString(R.string.txt_delete_circle));
      }
    } else {
      binding.tvExitOrDelete.setText(getResources().getString(R.string.txt_exit_circle));
    }
  }

  /**
   * Privacy "1" selects the public radio and shows the public verification group. Any other value
   * selects private and shows the private group. In both groups circle type "3" checks the fully
   * option and any other type checks basic.
   */
  private void funSetPrivacy() {
    if (conversation.getPrivacy().equals("1")) {
      binding.rbPublic.setChecked(true);
      binding.rbPrivate.setChecked(false);
      if (conversation.getCircleType().equals("3")) {
        binding.rbFully.setChecked(true);
        binding.rbBasic.setChecked(false);
      } else {
        binding.rbFully.setChecked(false);
        binding.rbBasic.setChecked(true);
      }
      binding.llVarifiedPrivate.setVisibility(View.GONE);
      binding.llVarified.setVisibility(View.VISIBLE);
    } else {
      binding.rbPublic.setChecked(false);
      binding.rbPrivate.setChecked(true);
      if (conversation.getCircleType().equals("3")) {
        binding.rbFullyPrivate.setChecked(true);
        binding.rbBasicPrivate.setChecked(false);
      } else {
        binding.rbFullyPrivate.setChecked(false);
        binding.rbBasicPrivate.setChecked(true);
      }
      binding.llVarifiedPrivate.setVisibility(View.VISIBLE);
      binding.llVarified.setVisibility(View.GONE);
    }
  }

  /**
   * Splits the stored comma-separated links over up to three fields. "a,b,c" fills all three.
   * "a,b" fills two and hides the third. "a,b,c,d" also takes the else path, showing a and b and
   * dropping the rest. "a," splits to one element because Java drops trailing empty strings, so
   * only the first field shows.
   */
  private void funDisplayWebsites() {
    if (conversation.getWebsiteLink().contains(",")) {
      String[] webSites = conversation.getWebsiteLink().split(",");
      if (webSites.length == 3) {
        binding.etWebSite1.setText(webSites[0]);
        binding.etWebSite2.setText(webSites[1]);
        binding.etWebSite3.setText(webSites[2]);
        binding.etWebSite2.setVisibility(View.VISIBLE);
        binding.etWebSite3.setVisibility(View.VISIBLE);
      } else {
        binding.etWebSite1.setText(webSites.length > 0 ? webSites[0] : "");
        binding.etWebSite2.setText(webSites.length > 1 ? webSites[1] : "");
        binding.etWebSite2.setVisibility(webSites.length > 1 ? View.VISIBLE : View.GONE);
        binding.etWebSite3.setText("");
        binding.etWebSite3.setVisibility(View.GONE);
      }
    } else {
      binding.etWebSite1.setText(conversation.getWebsiteLink());
      binding.etWebSite2.setText("");
      binding.etWebSite2.setVisibility(View.GONE);
      binding.etWebSite3.setText("");
      binding.etWebSite3.setVisibility(View.GONE);
    }
  }

  /**
   * setSupportActionBar must run before getSupportActionBar, or requireNonNull would throw.
   */
  private void setToolbar() {
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
  }

  /**
   * These sections are always drawn as filled, unlike members and websites, which funUpdateFillBg
   * colors from data.
   */
  private void initView() {
    binding.llCircleProfile.setBackground(ChatUtils.setBackgoundBorder(0, 5, ContextCompat.getColor(this, R.color.circleFillGreenColor), ContextCompat.getColor(this, R.color.circleFillGreenColor)));
    binding.llCircleCategory.setBackground(ChatUtils.setBackgoundBorder(0, 5, ContextCompat.getColor(this, R.color.circleFillGreenColor), ContextCompat.getColor(this, R.color.circleFillGreenColor)));
    binding.llCirclePrivacy.setBackground(ChatUtils.setBackgoundBorder(0, 5, ContextCompat.getColor(this, R.color.circleFillGreenColor), ContextCompat.getColor(this, R.color.circleFillGreenColor)));
    binding.llCircleWebsite.setBackground(ChatUtils.setBackgoundBorder(0, 5, ContextCompat.getColor(this, R.color.circleFillGreenColor), ContextCompat.getColor(this, R.color.circleFillGreenColor)));
    binding.rlCircleCategoryBg.setBackground(ChatUtils.setBackgoundBorder(2, 10, ContextCompat.getColor(this, R.color.colorWhite), ContextCompat.getColor(this, R.color.editTextBorderColor)));
  }

  private void setOnClickListner() {
    binding.imgProfile.setOnClickListener(this);
    binding.llCircleProfile.setOnClickListener(this);
    binding.btnShareInviteLink.setOnClickListener(this);
    binding.llCircleCategory.setOnClickListener(this);
    binding.llCirclePrivacy.setOnClickListener(this);
    binding.llCircleWebsite.setOnClickListener(this);
    binding.imgCopyLink.setOnClickListener(this);
    binding.llCircleMembers.setOnClickListener(this);
    binding.llCirclePermissions.setOnClickListener(this);
    binding.imgOptionMenu.setOnClickListener(this);
    binding.tvExitOrDelete.setOnClickListener(this);
    binding.switchNotification.setOnCheckedChangeListener(notificationChangeListener);
    binding.switchModeration.setOnCheckedChangeListener(moderationChangeListener);
  }

  /**
   * Acts only when the switch and the stored mute state disagree. Turning on a muted circle
   * unmutes it at once. Turning off an unmuted one opens the duration sheet, and the circle is
   * muted only after a duration is picked.
   */
  private CompoundButton.OnCheckedChangeListener notificationChangeListener = (compoundButton, isChecked) -> {
    if (isChecked && Boolean.TRUE.equals(conversation.getMuteConversation())) {
      funTurnOnNotification();
    } else if (!isChecked && !Boolean.TRUE.equals(conversation.getMuteConversation())) {
      chooseDialogForMute();
    }
  };

  /**
   * Ignores isChecked and only sends the moderation update action for this circle.
   */
  private CompoundButton.OnCheckedChangeListener moderationChangeListener = (compoundButton, isChecked) -> updateCircleDetails("CIRCLE_UPDATE_ACTION_MODERATION");

  /**
   * Called with the switch already on, so the stored mute flag becomes false, muteUpTo is reset to
   * 0 and the Firebase topic for the circle is subscribed again.
   */
  private void funTurnOnNotification() {
    if (realm != null) {
      if (DBUtils.checkRealmObjectValid(conversation)) {
        Toast.makeText(this, getResources().getString(R.string.msgNotificationOn), Toast.LENGTH_LONG).show();
        ChatUtils.subscribeOrUnsubscribeFirebase(conversation.getJid(), true);
        // Realm writes need an open transaction. An already open one is reused, since
        // executeTransaction cannot be nested.
        if (realm.isInTransaction()) {
          conversation.setMuteConversation(!binding.switchNotification.isChecked());
          conversation.setMuteUpTo(0L);
        } else {
          realm.executeTransaction(realm -> {
            conversation.setMuteConversation(!binding.switchNotification.isChecked());
            conversation.setMuteUpTo(0L);
          });
        }
      }
    }
  }

  /**
   * Builds the four-option duration sheet. Cancelling it puts the switch back on, without firing
   * the listener, because nothing was muted.
   */
  private void chooseDialogForMute() {
    bottomSheetDialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.layout_mute_notification_option, null, false);
    TextView tvHours = view.findViewById(R.id.tvHours);
    TextView tvWeek = view.findViewById(R.id.tvWeek);
    TextView tvMonth = view.findViewById(R.id.tvMonth);
    TextView tvYear = view.findViewById(R.id.tvYear);
    tvHours.setOnClickListener(dialogClickListner);
    tvWeek.setOnClickListener(dialogClickListner);
    tvMonth.setOnClickListener(dialogClickListner);
    tvYear.setOnClickListener(dialogClickListner);
    bottomSheetDialog.setContentView(view);
    bottomSheetDialog.setOnCancelListener((dialog) -> funSetNotificationCheck(true));
    bottomSheetDialog.show();
  }

  /**
   * Sets the switch without triggering notificationChangeListener, by detaching it for the one
   * call.
   */
  private void funSetNotificationCheck(boolean isChecked) {
    binding.switchNotification.setOnCheckedChangeListener(null);
    binding.switchNotification.setChecked(isChecked);
    binding.switchNotification.setOnCheckedChangeListener(notificationChangeListener);
  }

  /**
   * Maps the tapped option to an index: hours 0, week 1, month 2, year 3.
   */
  private View.OnClickListener dialogClickListner = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
        bottomSheetDialog.dismiss();
      }
      switch (view.getId()) {
        case R.id.tvHours:
          funUpdateMuteConversation(0);
          break;
        case R.id.tvWeek:
          funUpdateMuteConversation(1);
          break;
        case R.id.tvMonth:
          funUpdateMuteConversation(2);
          break;
        case R.id.tvYear:
          funUpdateMuteConversation(3);
          break;
      }
    }
  };

  /**
   * The index and its day count from getDays are passed to ChatUtils.getCalculatedDate to get the
   * mute end stored in muteUpTo. For example, week gives index 1 and 7 days. The topic is
   * unsubscribed before the mute flag is written.
   */
  private void funUpdateMuteConversation(int optionIndex) {
    long dateNum = ChatUtils.getCalculatedDate(optionIndex, getDays(optionIndex));
    Toast.makeText(this, getResources().getString(R.string.msgNotificationOff), Toast.LENGTH_LONG).show();
    if (DBUtils.checkRealmObjectValid(conversation)) {
      ChatUtils.subscribeOrUnsubscribeFirebase(conversation.getJid(), false);
      if (realm.isInTransaction()) {
        conversation.setMuteConversation(true);
        conversation.setMuteUpTo(dateNum);
      } else {
        realm.executeTransaction(realm -> {
          conversation.setMuteConversation(true);
          conversation.setMuteUpTo(dateNum);
        });
      }
    }
  }

  /**
   * Returns 7, 30 and 365 for indexes 1, 2 and 3, and 8 for any other index, including 0.
   */
  private int getDays(int position) {
    int days;
    switch (position) {
      case 1:
        days = 7;// one week
        break;
      case 2:
        days = 30;// one month
        break;
      case 3:
        days = 365;// one year
        break;
      default:
        days = 8;
        break;
    }
    return days;
  }

  /**
   * Toolbar up arrow behaves exactly like the back button, including the moderation redirect.
   */
  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  /**
   * Circle jid is null when the extra is missing, which leaves conversation null in setData.
   */
  private void getIntentData() {
    circleJid = getIntent().getStringExtra("ARGS_JID");
  }

  /**
   * A deleted or otherwise invalid conversation closes the screen, and any valid change redraws
   * it.
   */
  private final RealmChangeListener<RealmConversation> conversationChangeListener = conversation -> {
    if (conversation != null && conversation.isValid()) {
      refreshLiveConversation();
    } else {
      ChatUtils.exitActivity(this);
    }
  };

  /**
   * True when the user is in the circle, and also when the conversation is not valid.
   */
  private boolean checkIsInCircle() {
    return !DBUtils.checkRealmObjectValid(conversation) || conversation.getExistInCircle();
  }

  /**
   * Opens the member list for a result, which onActivityResult handles as UPDATE_CIRCLE_MEMBERS to
   * add any picked contacts.
   */
  private void funMemberNameClick() {
    if (checkIsInCircle()) {
      Intent intent = new Intent(NewCircleDetailActivity.this, CircleMemberListActivity.class);
      intent.putExtra("ARGS_JID", funGetCircleJid());
      intent.putExtra("ARGS_MEMBER_COUNT", funGetCircleMemCount());
      startActivityForResult(intent, RequestTypeCode.UPDATE_CIRCLE_MEMBERS);
    }
  }

  private String funGetCircleJid() {
    return DBUtils.checkRealmObjectValid(conversation) ? conversation.getJid() : "";
  }

  /**
   * Member count goes out as a string extra, "0" when there is no valid conversation.
   */
  private String funGetCircleMemCount() {
    return DBUtils.checkRealmObjectValid(conversation) ? conversation.getGroupMemberCount() + "" : "0";
  }

  private void funUpdateModerationStatus(final int isModeration) {
    if (realm.isInTransaction()) {
      conversation.setIsModeration(isModeration);
    } else {
      realm.executeTransaction(realm -> conversation.setIsModeration(isModeration));
    }
  }

  /**
   * Shows the progress only if it is not already on screen. This matters when uploadProfile's
   * progress is still showing as updateCircleDetails starts.
   */
  private void funShowProgress() {
    if (Utilities.custDailog != null) {
      if (!Utilities.custDailog.isShowing()) {
        Utilities.showProgress(this);
      }
    } else {
      Utilities.showProgress(this);
    }
  }

  /**
   * Sends one kind of circle update to the server. On failure the avatar is restored from
   * avatarBeforeUpdate for image updates, and the screen is redrawn so switches return to the
   * stored values.
   */
  private void updateCircleDetails(String updateAction) {
    funShowProgress();
    if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
    compositeDisposable.add(RxFunction.updateCircleDetailsRX(realm, funGetCircleJid(), updateAction).subscribeWith(new DisposableObserver<JSONObject>() {
      @Override
      public void onNext(JSONObject jsonObject) {
        Utilities.dismissProgress();
        funUpdateDetailsResponse(jsonObject, updateAction);
      }

      @Override
      public void onError(Throwable e) {
        Utilities.dismissProgress();
        Utilities.showInternetConnectionErrorDialog(NewCircleDetailActivity.this, e);
        if (DBUtils.checkRealmObjectValid(conversation)) {
          if (updateAction.equals("CIRCLE_UPDATE_ACTION_IMAGE") && !realm.isInTransaction()) {
            realm.executeTransaction(realm -> conversation.setAvatar(avatarBeforeUpdate));
          }
          refreshLiveConversation();
        }
      }

      @Override
      public void onComplete() {
        Utilities.dismissProgress();
      }
    }));
  }

  /**
   * Same "room_id" success rule as removeGroupMember. A successful moderation change also closes
   * "ConversationActivity" screens and sets isChangeModeration, so going back reopens that chat
   * fresh.
   */
  private void funUpdateDetailsResponse(JSONObject jsonObject, String updateAction) {
    if (jsonObject != null) {
      if (!jsonObject.has("room_id")) {
        String message = jsonObject.optString(jsonObject.has("status_code") ? "message" : "data");
        Utilities.customDialogErrorInfo(NewCircleDetailActivity.this, getResources().getString(R.string.alert_title_note), "" + message);
      } else {
        switch (updateAction) {
          case "CIRCLE_UPDATE_ACTION_MODERATION":
            Toast.makeText(this, getResources().getString(R.string.txt_update_circle_moderation), Toast.LENGTH_SHORT).show();
            isChangeModeration = true;
            Utilities.closeAllScreens("ConversationActivity");
            break;
          case "CIRCLE_UPDATE_ACTION_IMAGE":
            Toast.makeText(this, getResources().getString(R.string.txt_update_circle_profile), Toast.LENGTH_SHORT).show();
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Entries depend on membership. "Edit Circle" needs a valid role permission whose
   * change-circle-info level is at least the user's role value, and "Favorite Members" only needs
   * membership.
   */
  private void openPopupMenu() {
    PopupMenu popup = new PopupMenu(this, binding.imgOptionMenu);
    if (checkIsInCircle()) {
      if (DBUtils.checkRealmObjectValid(conversation) && DBUtils.checkRealmObjectValid(rolePermission) && rolePermission.getChangeCircleInfo() >= conversation.getRole()) {
        popup.getMenu().add("Edit Circle");
      }
      popup.getMenu().add("Favorite Members");
    }

    popup.setOnMenuItemClickListener(item -> {
      // Menu clicks are routed by the item title, so the strings added above and the case labels
      // must match exactly.
      switch (item.getTitle().toString()) {
        case "Create Sub Circle":
          Intent createSubCircle = new Intent(this, NewCircleInOneActivity.class);
          createSubCircle.putExtra("ARGS_INTENT", "GROUP");
          createSubCircle.putExtra("ARGS_CIRCLE_JID", funGetServerCircleId());
          startActivity(createSubCircle);
          break;
        case "Favorite Members":
          Intent memberList = new Intent(this, FilterMembersActivity.class);
          memberList.putExtra("ARGS_JID", funGetCircleJid());
          startActivity(memberList);
          break;
        case "Edit Circle":
          Intent editCircle = new Intent(this, NewCircleInOneActivity.class);
          editCircle.putExtra("ARGS_JID", funGetCircleJid());
          startActivity(editCircle);
          break;
        default:
          break;
      }
      return true;
    });

    popup.show();
  }

  private String funGetServerCircleId() {
    return DBUtils.checkRealmObjectValid(conversation) ? conversation.getServerCircleId() : "";
  }

  /**
   * Opens the QR-code invite screen for this circle.
   */
  private void funInviteLinkClick() {
    if (DBUtils.checkRealmObjectValid(conversation)) {
      Intent shareInvite = new Intent(this, CircleInviteQrCodeActivity.class);
      shareInvite.putExtra("ARGS_JID", conversation.getJid());
      startActivity(shareInvite);
    }
  }

  /**
   * Full-screen view of the avatar, skipped when there is no avatar.
   */
  private void funProfileClick() {
    if (DBUtils.checkRealmObjectValid(conversation)) {
      if (!conversation.getAvatar().isEmpty()) {
        Intent profile = new Intent(this, FullScreenActivity.class);
        profile.putExtra("ARGS_JID", conversation.getJid());
        profile.putExtra("ARGS_INTENT", "CIRCLE_PROFILE");
        profile.putExtra("ARGS_CONVERSATION_TYPE", conversation.getConversationType());
        profile.putExtra("ARGS_STANZA_ID", "");
        profile.putExtra("ARGS_MEDIA_FILE", conversation.getAvatar());
        profile.putExtra("ARGS_NAME", conversation.getName());
        startActivity(profile);
      }
    }
  }

  /**
   * The camera writes to a content URI from the app's FileProvider (authority is the package name
   * plus ".helper.AppFileProvider"), while actualFileUri keeps the plain file URI of the same file
   * for later processing. If no output file can be made, the camera is not opened.
   */
  private void startCamera() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (Utilities.getOutputMediaFile(1) != null) {
      actualFileUri = Uri.fromFile(Utilities.getOutputMediaFile(1));
      intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(NewCircleDetailActivity.this,
          getApplicationContext().getPackageName() + ".helper.AppFileProvider", Utilities.getOutputMediaFile(1)));
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivityForResult(intent, RequestTypeCode.REQUEST_CODE_CAPTURE);
    }
  }

  /**
   * Requests only the permissions not yet granted. With all granted the camera opens at once,
   * otherwise onRequestPermissionsResult continues under PICK_CAMERA.
   */
  private void checkForPermissionAndOpenCamera() {
    String[] permissions = {
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };
    List<String> listPermissionsNeeded = new ArrayList<>();
    for (String permission : permissions) {
      int result = ContextCompat.checkSelfPermission(this, permission);
      if (result != PackageManager.PERMISSION_GRANTED) {
        listPermissionsNeeded.add(permission);
      }
    }
    if (!listPermissionsNeeded.isEmpty()) {
      ActivityCompat.requestPermissions(NewCircleDetailActivity.this,
          listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
          RequestTypeCode.PICK_CAMERA);
    } else {
      startCamera();
    }
  }

  /**
   * Lets the user pick the camera or the gallery for a new circle picture, and dismisses the sheet
   * before either path starts.
   */
  private void chooseDialogImageVideo() {
    BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme);
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_choose_image, null, false);
    dialog.setContentView(view);
    LinearLayout llCamera = view.findViewById(R.id.llCamera);
    LinearLayout llImage = view.findViewById(R.id.llImage);

    llCamera.setOnClickListener(v -> {
      dialog.dismiss();
      checkForPermissionAndOpenCamera();
    });

    llImage.setOnClickListener(v -> {
      dialog.dismiss();
      FileUtils.checkForPermissionAndOpenGallery(NewCircleDetailActivity.this);
    });
    dialog.show();
  }

  /**
   * A valid conversation with a role value at or above ROLE_MODERATOR and a non-empty avatar goes
   * straight to the full-screen view. Everyone else gets a list built from the avatar state and
   * the change-circle-info permission. If the list is empty, no dialog is shown.
   */
  private void chooseDialogViewOrEdit() {
    if (!DBUtils.checkRealmObjectValid(conversation) || conversation.getRole() < RoleType.ROLE_MODERATOR || conversation.getAvatar().isEmpty()) {
      final String[] items;
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(NewCircleDetailActivity.this);
      if (DBUtils.checkRealmObjectValid(conversation) && !conversation.getAvatar().isEmpty()) {
        if (checkIsInCircle() && DBUtils.checkRealmObjectValid(rolePermission) && DBUtils.checkRealmObjectValid(conversation) && rolePermission.getChangeCircleInfo() >= conversation.getRole()) {
          items = new String[]{
              getResources().getString(R.string.txt_view_profile),
              getResources().getString(R.string.txt_edit_profile),
              getResources().getString(R.string.txt_remove_profile)
          };
        } else {
          items = new String[]{
              getResources().getString(R.string.txt_view_profile)
          };
        }
      } else {
        if (checkIsInCircle() && DBUtils.checkRealmObjectValid(rolePermission) && DBUtils.checkRealmObjectValid(conversation) && rolePermission.getChangeCircleInfo() >= conversation.getRole()) {
          items = new String[]{
              getResources().getString(R.string.txt_edit_profile)
          };
        } else {
          items = new String[]{};
        }
      }
      builder.setItems(items, (dialog, which) -> {
        // Routes by comparing the chosen text with literal English titles, so the string resources
        // must produce exactly these texts for an action to run.
        switch (items[which]) {
          case "Edit Profile":
            chooseDialogImageVideo();
            break;
          case "Remove Profile":
            showAlertForRemoveProfile();
            break;
          case "View Profile":
            funProfileClick();
            break;
        }
      });
      android.app.AlertDialog alert = builder.create();
      if (items.length > 0) {
        alert.show();
      }
    } else {
      funProfileClick();
    }
  }

  /**
   * Clears the avatar locally first, keeping the old value so a rejected server update can restore
   * it. The image update is then sent with the empty avatar.
   */
  private void showAlertForRemoveProfile() {
    AlertDialog.Builder builder = new AlertDialog.Builder(NewCircleDetailActivity.this);
    builder.setTitle(getResources().getString(R.string.alert_title_note));
    builder.setMessage(getResources().getString(R.string.alrt_remove_circle_picture));
    builder.setPositiveButton("Yes", (dialog, id) -> {
      if (DBUtils.checkRealmObjectValid(conversation)) {
        avatarBeforeUpdate = conversation.getAvatar();
        if (realm.isInTransaction()) {
          conversation.setAvatar("");
        } else {
          realm.executeTransaction(realm -> conversation.setAvatar(""));
        }
        updateCircleDetails("CIRCLE_UPDATE_ACTION_IMAGE");
      }
    });

    builder.setNegativeButton("No", null);
    AlertDialog dialog = builder.create();
    dialog.show();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
  }

  /**
   * Uploads only while the conversation still exists.
   */
  private void updateProfile(String imagePath) {
    if (DBUtils.checkRealmObjectValid(conversation)) {
      uploadProfile(imagePath);
    }
  }

  /**
   * The upload runs on the io scheduler and its result is delivered on the main thread. A
   * non-empty returned path is stored as the avatar and then pushed to the circle with the image
   * update action. An empty one ends with an error dialog.
   */
  private void uploadProfile(String imagePath) {
    Utilities.showProgress(this);
    if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
    compositeDisposable.add(RxFunction.uploadImage(imagePath)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
          @Override
          public void onNext(final String profilePic) {
            if (!profilePic.isEmpty()) {
              avatarBeforeUpdate = conversation.getAvatar();
              if (realm.isInTransaction()) {
                conversation.setAvatar(profilePic);
              } else {
                realm.executeTransaction(realm -> conversation.setAvatar(profilePic));
              }
              updateCircleDetails("CIRCLE_UPDATE_ACTION_IMAGE");
            } else {
              Utilities.dismissProgress();
              Utilities.customDialogErrorInfo(NewCircleDetailActivity.this, "Alert", getResources().getString(R.string.alert_something_want_wrong));
            }
          }

          @Override
          public void onError(Throwable e) {
            Utilities.dismissProgress();
            Utilities.showInternetConnectionErrorDialog(NewCircleDetailActivity.this, e);
            if (DBUtils.checkRealmObjectValid(conversation)) {
              // Redraws the stored avatar to replace the local preview set by funImagePickerResult
              // before the upload.
              ChatUtils.setProfileImageBannerNewUI(binding.imgProfile, conversation.getAvatar(), ConversationType.GROUP);
            }
          }

          @Override
          public void onComplete() {
            ChatUtils.printLog("FileCreateDeleteLog", "");
          }
        }));
  }

  /**
   * Resolves the gallery URI to a file path and shows that file as a preview before uploading. A
   * missing path or one that is not a regular file is ignored.
   */
  private void funImagePickerResult(final Intent data) {
    if (data != null) {
      String realPath = FileUtils.convertUriToRealPath(NewCircleDetailActivity.this, data.getData());
      if (!ChatUtils.checkStringIsNullOrEmpty(realPath)) {
        File file = new File(realPath);
        if (file.isFile()) {

          Uri newFileUri = Uri.fromFile(new File(realPath));
          binding.imgProfile.setImageURI(newFileUri);
          updateProfile(new File(realPath).getAbsolutePath());
        }
      }
    }
  }

  /**
   * Adds only a non-empty list of picked member jids and needs an open Realm.
   */
  private void funUpdateCircleMember(Intent data) {
    if (data.hasExtra("ARGS_SELECTED_CONTACT_JIDS")) {
      final ArrayList<String> membersJidList = (ArrayList<String>) data.getSerializableExtra("ARGS_SELECTED_CONTACT_JIDS");
      if (realm != null) {
        if (membersJidList != null && !membersJidList.isEmpty()) {
          addMemberApi(membersJidList);
        }
      }
    }
  }

  private void addMemberApi(ArrayList<String> membersJidList) {
    Utilities.showProgress(this);
    if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
    compositeDisposable.add(RxFunction.addMemberRX(realm, funGetCircleJid(), membersJidList)
        .subscribeWith(new DisposableObserver<JSONObject>() {
          @Override
          public void onNext(JSONObject jsonObject) {
            Utilities.dismissProgress();
            funAddMemberApiResponse(jsonObject, membersJidList.size());
          }

          @Override
          public void onError(Throwable e) {
            Utilities.dismissProgress();
            Utilities.showInternetConnectionErrorDialog(NewCircleDetailActivity.this, e);
          }

          @Override
          public void onComplete() {
            Utilities.dismissProgress();
          }
        }));
  }

  /**
   * Success toast is plural when more than one jid was sent, so size is the request count, not the
   * server's.
   */
  private void funAddMemberApiResponse(JSONObject jsonObject, int size) {
    if (jsonObject != null) {
      if (!jsonObject.has("room_id")) {
        String message = jsonObject.optString(jsonObject.has("status_code") ? "message" : "data");
        Utilities.customDialogErrorInfo(NewCircleDetailActivity.this, getResources().getString(R.string.alert_title_note), "" + message);
      } else {
        Toast.makeText(this, size > 1 ? "Members Added Successfully" : "Member Added Successfully", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Camera capture with EXTRA_OUTPUT can return RESULT_OK with null data, so the else branch
   * handles REQUEST_CODE_CAPTURE again without data. Both paths compress the photo off the main
   * thread.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK && data != null) {
      switch (requestCode) {
        case RequestTypeCode.REQUEST_CODE_CAPTURE:
          if (actualFileUri != null) {
            CircleProfileUpdateTask updateTask = new CircleProfileUpdateTask();
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          }
          break;
        case RequestTypeCode.CODE_IMAGE_PICKER:
          funImagePickerResult(data);
          break;
        case RequestTypeCode.UPDATE_CIRCLE_MEMBERS:
          funUpdateCircleMember(data);
          break;
      }
    } else if (resultCode == RESULT_OK && requestCode == RequestTypeCode.REQUEST_CODE_CAPTURE) {
      if (actualFileUri != null) {
        CircleProfileUpdateTask updateTask = new CircleProfileUpdateTask();
        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }
  }

  /**
   * Turns the captured file URI back into a path, compresses it under a name taken from the
   * current time in milliseconds and returns the new path. Any exception returns "", which
   * onPostExecute shows as an error dialog on the main thread.
   */
  private class CircleProfileUpdateTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... params) {
      try {
        Uri uri = Uri.parse(actualFileUri.getEncodedPath());
        String mediaPath = new File(FileUtils.getRealPathFromURI(NewCircleDetailActivity.this, uri)).getAbsolutePath();
        return FileUtils.getCompressFilePath(mediaPath, System.currentTimeMillis() + "");
      } catch (Exception e) {
        e.printStackTrace();
      }
      return "";
    }

    @Override
    protected void onPostExecute(String newFilePath) {
      super.onPostExecute(newFilePath);
      if (ChatUtils.checkStringIsNullOrEmpty(newFilePath)) {
        Utilities.customDialogErrorInfo(NewCircleDetailActivity.this, "Alert", getResources().getString(R.string.alert_something_want_wrong));
      } else {
        updateProfile(newFilePath);
      }
    }
  }

  /**
   * Only the first grant result decides whether the camera or gallery starts. Otherwise
   * ChatUtils.checkPermissionDeny handles the denial.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == RequestTypeCode.PICK_CAMERA) {
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        startCamera();
      } else {
        ChatUtils.checkPermissionDeny(NewCircleDetailActivity.this, permissions, grantResults);
      }
    } else if (requestCode == RequestTypeCode.PICK_IMAGE) {
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        FileUtils.checkForPermissionAndOpenGallery(NewCircleDetailActivity.this);
      } else {
        ChatUtils.checkPermissionDeny(NewCircleDetailActivity.this, permissions, grantResults);
      }
    }
  }

  /**
   * After a successful moderation change, going back opens ConversationActivity for this circle
   * and finishes this screen.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    if (isChangeModeration) {
      Intent mIntent = new Intent(this, ConversationActivity.class);
      mIntent.putExtra("ARGS_JID", conversation.getJid());
      startActivity(mIntent);
      finish();
    }
  }

  /**
   * Stops pending server callbacks before the Realm is closed, using the same uuid and class name
   * key as in onCreate.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disposes every subscription still held by the CompositeDisposable.
    if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
      compositeDisposable.dispose();
    }
    if (realm != null) {
      RealmUtils.closeInstance(realm, uuid, getClass().getName());
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.imgProfile:
        chooseDialogViewOrEdit();
        break;
      case R.id.btnShareInviteLink:
        funInviteLinkClick();
        break;
      case R.id.imgCopyLink:
        // Copies the displayed invite link, the same text refreshLiveConversation built, to the
        // clipboard as plain text.
        String url = binding.tvCircleInviteLink.getText().toString().trim();
        ClipboardManager clipboard = (ClipboardManager) SocialChainApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", url);
        (Objects.requireNonNull(clipboard)).setPrimaryClip(clip);
        Toast.makeText(this, getResources().getString(R.string.circle_link_copied), Toast.LENGTH_SHORT).show();
        break;
      case R.id.tvExitOrDelete:
        funExitCircleClick();
        break;
      case R.id.llCircleMembers:
        funMemberNameClick();
        break;
      case R.id.llCirclePermissions:
        Intent intent = new Intent(this, RolePermissionActivity.class);
        intent.putExtra("ARGS_JID", funGetCircleJid());
        startActivity(intent);
        break;
      case R.id.imgOptionMenu:
        openPopupMenu();
        break;
      // The category, profile, website and privacy headers each toggle their section and switch
      // the arrow between right (collapsed) and down (expanded).
      case R.id.llCircleCategory:
        if (binding.llCircleCategoryView.getVisibility() == View.VISIBLE) {
          binding.llCircleCategoryView.setVisibility(View.GONE);
          binding.imgCircleCategoryUpDown.setImageResource(R.drawable.ic_circle_right);
        } else {
          binding.llCircleCategoryView.setVisibility(View.VISIBLE);
          binding.imgCircleCategoryUpDown.setImageResource(R.drawable.ic_circle_down);
        }
        break;
      case R.id.llCircleProfile:
        if (binding.llCircleProfileView.getVisibility() == View.VISIBLE) {
          binding.llCircleProfileView.setVisibility(View.GONE);
          binding.imgCircleProfileUpDown.setImageResource(R.drawable.ic_circle_right);
        } else {
          binding.llCircleProfileView.setVisibility(View.VISIBLE);
          binding.imgCircleProfileUpDown.setImageResource(R.drawable.ic_circle_down);
        }
        break;
      case R.id.llCircleWebsite:
        if (binding.llCircleWebsiteView.getVisibility() == View.VISIBLE) {
          binding.llCircleWebsiteView.setVisibility(View.GONE);
          binding.imgCircleWebsiteUpDown.setImageResource(R.drawable.ic_circle_right);
        } else {
          binding.llCircleWebsiteView.setVisibility(View.VISIBLE);
          binding.imgCircleWebsiteUpDown.setImageResource(R.drawable.ic_circle_down);
        }
        break;
      case R.id.llCirclePrivacy:
        if (binding.llCirclePrivacyView.getVisibility() == View.VISIBLE) {
          binding.llCirclePrivacyView.setVisibility(View.GONE);
          binding.imgCirclePrivacyUpDown.setImageResource(R.drawable.ic_circle_right);
        } else {
          binding.llCirclePrivacyView.setVisibility(View.VISIBLE);
          binding.imgCirclePrivacyUpDown.setImageResource(R.drawable.ic_circle_down);
        }
        break;
    }
  }
}
