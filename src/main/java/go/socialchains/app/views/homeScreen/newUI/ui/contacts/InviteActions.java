/*
 * Two contact-screen actions: inviting contacts and toggling the invite control.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.contacts;

public interface InviteActions {
    public void inviteContacts();
    public void toggleInviteControll();
}
