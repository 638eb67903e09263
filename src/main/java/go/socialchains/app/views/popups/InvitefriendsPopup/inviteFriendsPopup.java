/*
 * Dialog for inviting friends. On creation it asks InviteFriendsPopupPresenter for the referral
 * link and lets the user copy it. The typed addresses and message become one email request per
 * address, which go back to the same presenter. The presenter answers through the
 * InviteFriendsPopupView callbacks here, which fill in the link or restore the send button and
 * show a result dialog. While a send is in flight the button is hidden, so each send must end in
 * one of the invite-sent callbacks for it to return.
 */
package go.socialchains.app.views.popups.InvitefriendsPopup;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.chat.server.NetworkManager;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.modal.inviteFriends.GetInviteFriendsLinkResponse;
import go.socialchains.app.modal.inviteFriends.InviteFriendsViaEmailRequest;
import go.socialchains.app.presenter.InviteFriendsPopupPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class inviteFriendsPopup extends Dialog implements View.OnClickListener , InviteFriendsPopupView{

    /**
     * Kept from the constructor because the presenter, clipboard, toasts and result dialogs are
     * all created from it after the dialog exists.
     */
    private Context context;
    private InviteFriendsPopupPresenter popupPresenter;

    private TextView email_input;
    private TextView referal_link;
    private TextView email_content;
    private Button sendInvite;
    private ClipboardManager clipboard;
    private AVLoadingIndicatorView indicatorView;

    public inviteFriendsPopup(Context context){
        super(context, R.style.PopupTheme);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here with this dialog as its view, so no callback can arrive
        // before onCreate runs.
        popupPresenter = new InviteFriendsPopupPresenter(context,this);
        setContentView(R.layout.invite_friends_popup);
        popupPresenter.getInviteLink();

        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        indicatorView = findViewById(R.id.indicator);

        email_input = findViewById(R.id.email_input);
        referal_link = findViewById(R.id.referal_link);
        email_content = findViewById(R.id.email_content);

        // The link is for display only; copying it goes through the copy button.
        referal_link.setEnabled(false);

        sendInvite = findViewById(R.id.btnSend);

        sendInvite.setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.copyLink_btn).setOnClickListener(this);
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.copyLink_btn:
                String link = referal_link.getText().toString();
                // Until onSuccess fills in the link the field is empty, and a tap copies nothing
                // and shows no toast.
                if (!link.isEmpty()){
                    ClipData clip = ClipData.newPlainText("Referal Link",link);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Link Copied", Toast.LENGTH_SHORT).show();

                }
                break;

            case R.id.btnSend:
                // Connectivity is checked first; when offline only a toast is shown and no request
                // is built. An empty address field is ignored without any message.
                if(NetworkManager.getInstance().isInternetAvailable(getContext())) {
                    if (!email_input.getText().toString().isEmpty()) {
                        // Addresses may be separated by commas or spaces
                        List<String> emails = new ArrayList<>();
                        if( email_input.getText().toString().contains(",")){
                            emails = Arrays.asList(email_input.getText().toString().split(","));
                        }
                        else if (email_input.getText().toString().contains(" ")){
                            emails = Arrays.asList(email_input.getText().toString().split(" "));
                        }
                        else {
                            // A single address with neither separator becomes a one-item list.
                            emails.add(email_input.getText().toString());
                        }

                        String text = email_content.getText().toString();

                        List<InviteFriendsViaEmailRequest> requests = new ArrayList<>();
                        // Every request carries the same trimmed message text and differs only in
                        // its address.
                        for (int i = 0; i < emails.size(); i++) {
                            InviteFriendsViaEmailRequest request = new InviteFriendsViaEmailRequest();
                            request.setEmail(emails.get(i).trim());
                            request.setUserText(text.trim());
                            requests.add(request);
                        }
                        // Hiding the button blocks another send until one of the invite-sent
                        // callbacks makes it visible again.
                        indicatorView.setVisibility(View.VISIBLE);
                        sendInvite.setVisibility(View.INVISIBLE);
                        popupPresenter.sendInviteLinkViaEmail(requests);

                    }
                }
                else {
                    Toast.makeText(getContext(),getContext().getString(R.string.internetConnectionNotAvailable),Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.close_btn:
                dismiss();
                break;

        }
    }

    @Override
    public void onSuccess(GetInviteFriendsLinkResponse response) {
        referal_link.setText(response.getReferralLink());
    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void onInviteSentSuccess(JsonObject response) {
        // Both outcome callbacks hide the indicator and bring the button back before showing a
        // result dialog. On success the dialog text is the 'detail' string of the response JSON.
        indicatorView.setVisibility(View.GONE);
        sendInvite.setVisibility(View.VISIBLE);
        Utilities.customDialog(context.getString(R.string.msgPopupHeadingSuccess),response.get("detail").getAsString(),context);
    }

    @Override
    public void onInviteSentFailure(String msg) {
        indicatorView.setVisibility(View.GONE);
        sendInvite.setVisibility(View.VISIBLE);
        Utilities.customDialog(context.getString(R.string.msgPopupHeadingFailed),msg,context);
    }
}
