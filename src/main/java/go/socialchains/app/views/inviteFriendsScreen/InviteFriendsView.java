/*
 * Callbacks the invite-friends presenter uses to hand results back to its screen, for a generic
 * request and for the invited-friends list.
 */
package go.socialchains.app.views.inviteFriendsScreen;

import com.google.gson.JsonObject;

import go.socialchains.app.modal.inviteFriends.InvitedFriendsListResponse;

import java.util.List;

public interface InviteFriendsView {
    void  onSuccess(JsonObject response);
    void  onFailure(String Msg);
    void  onSuccessGetInvitedFriends(List<InvitedFriendsListResponse> response);
    void  onFailureGetInvitedFriends(String Msg);
}
