/*
 * Callbacks a presenter uses to report back to the view the result of fetching the invite link and
 * of sending email invites.
 */
package go.socialchains.app.views.popups.InvitefriendsPopup;

import com.google.gson.JsonObject;

import go.socialchains.app.modal.inviteFriends.GetInviteFriendsLinkResponse;

public interface InviteFriendsPopupView {
    void onSuccess(GetInviteFriendsLinkResponse response);
    void onFailure(String msg);
    void onInviteSentSuccess(JsonObject response);
    void onInviteSentFailure(String msg);
}
