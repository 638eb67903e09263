/*
 * Shows a circle's invite link both as text and as a QR code, and offers three ways to pass it on:
 * copy it to the clipboard, forward it inside the app, or share it outside the app. The link is
 * built once in onCreate from the conversation found by the "ARGS_JID" extra, so that extra must
 * resolve to a stored conversation. The Realm instance opened at start is closed in onDestroy
 * using the same uuid.
 */
package go.socialchains.app.chat.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.enums.MessageAction;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.SecurePrefsManager;

import io.realm.Realm;

import java.util.Objects;
import java.util.UUID;

public class CircleInviteQrCodeActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llForwardLink, llShareLink;
    private ImageView imgCopyLink;
    private ImageView imgQrCode;
    private TextView tvLink;
    private Toolbar toolbar;
    /**
     * Filled once in onCreate; each of the three actions reads it from here.
     */
    private String inviteLink = "";
    private RealmConversation conversation;

    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_invite_qr_code_activity);
        realm = RealmUtils.getInstance(uuid, this.getClass().getName());
        setToolbar();
        initView();
        // Must come after initView and before the link is built, because the link reads this
        // conversation's invite path.
        conversation = ConversationApi.getConversation(realm, getIntent().getStringExtra("ARGS_JID"));
        imgCopyLink.setOnClickListener(this);
        llForwardLink.setOnClickListener(this);
        llShareLink.setOnClickListener(this);
        SecurePrefsManager prefsManager = SecurePrefsManager.Companion.getInstance(this);
        // Deep-link prefix resource, then the conversation's invite path, then "/?q=" and the
        // stored "meProfileId", so the link also carries the sharer's profile id.
        inviteLink = getResources().getString(R.string.circle_deep_link) + conversation.getCircleInviteLink() + "/?q=" + prefsManager.getString("meProfileId");
        tvLink.setText(inviteLink);
        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            // Encodes the same text shown in tvLink as a 400 by 400 pixel QR bitmap; if encoding
            // throws, the image view is left as it is.
            Bitmap bitmap = barcodeEncoder.encodeBitmap(inviteLink, BarcodeFormat.QR_CODE, 400, 400);
            imgQrCode.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initView() {
        llForwardLink = findViewById(R.id.llForwardLink);
        llShareLink = findViewById(R.id.llShareLink);
        imgCopyLink = findViewById(R.id.imgCopyLink);
        tvLink = findViewById(R.id.tvLink);
        imgQrCode = findViewById(R.id.imgQrCode);
        ImageView imgShare = findViewById(R.id.imgShare);
        ImageView imgForward = findViewById(R.id.imgForward);
        RelativeLayout rlQrCornerView = findViewById(R.id.rlQrCornerView);
        RelativeLayout rlBackView = findViewById(R.id.rlBackView);
        // The share and forward icons get solid circular backgrounds in their own colours; the QR
        // frame gets a 2-pixel outline with a transparent fill.
        imgForward.setBackground(ChatUtils.setCircleBackgroundBorder(0, ContextCompat.getColor(this, R.color.forwardLinkColor)));
        imgShare.setBackground(ChatUtils.setCircleBackgroundBorder(0, ContextCompat.getColor(this, R.color.shareLinkColor)));
        rlBackView.setBackground(ChatUtils.setBackgoundBorder(0, 15, ContextCompat.getColor(this, R.color.InviteLinkBackView), ContextCompat.getColor(this, R.color.InviteLinkBackView)));
        rlQrCornerView.setBackground(ChatUtils.setBackgoundBorder(2, 15, ContextCompat.getColor(this, android.R.color.transparent), ContextCompat.getColor(this, R.color.inviteLinkViewLineColor)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes with the same uuid and class name that were used to open the instance in
        // onCreate.
        RealmUtils.closeInstance(realm, uuid, this.getClass().getName());
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCopyLink:
                // The clipboard service is taken from the application instance; the copied clip is
                // plain text with the link.
                ClipboardManager cm = (ClipboardManager) SocialChainApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("label", inviteLink);
                cm.setPrimaryClip(myClip);
                Toast.makeText(this, getResources().getString(R.string.circle_link_copied), Toast.LENGTH_SHORT).show();
                break;
            case R.id.llForwardLink:
                // Message is the share prefix, the circle name, a newline, then the link; the
                // forward and share actions build the same text.
                String strMsg = getResources().getString(R.string.format_linkShare) + " " + conversation.getName() + " \n" + inviteLink;
                // Opens ShareImageVideoActivity with the FORWARD action, passing the circle jid,
                // the text and the conversation type, so the link can be sent to another chat.
                Intent intent = new Intent(this, ShareImageVideoActivity.class);
                intent.setAction(MessageAction.FORWARD.name());
                intent.putExtra("ARGS_JID", conversation.getJid());
                intent.putExtra("ARGS_SELECTED_MESSAGE",strMsg);
                intent.putExtra("ARGS_CONVERSATION_TYPE", conversation.getConversationType());
                startActivity(intent);
                break;
            case R.id.llShareLink:
                String msg = getResources().getString(R.string.format_linkShare) + " " + conversation.getName() + " \n" + inviteLink;
                // Sends the same text through AppUtils.inviteChannel, outside the in-app forward
                // flow.
                AppUtils.inviteChannel(msg);
                break;
        }
    }
}
