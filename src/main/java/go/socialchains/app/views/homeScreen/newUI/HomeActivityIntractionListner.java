/*
 * Listener told which home section is shown, using one of six ids from 1 to 6, which are
 * implicitly static final.
 */
package go.socialchains.app.views.homeScreen.newUI;

public interface HomeActivityIntractionListner {
    public int FRAGMENT_FEEDS = 1;
    public int FRAGMENT_CHIT_CHAT = 2;
    public int FRAGMENT_CONTACTS = 3;
    public int FRAGMENT_HELPDESK = 4;
    public int FRAGMENT_MENU = 5;
    public int FRAGMENT_MY_BUZZ = 6;

    public void onScreenChanged(int screenId);
}
