/*
 * Callbacks a fragment uses to ask its host to switch fragments, show the tab bar and update the
 * notification badge.
 */
package go.socialchains.app.views.Fragments.listener;

public interface FragmentListener {
    void openHomeFragment();
    void setNotificationCount(String notification_count);
    void showNotificationCountView();
    void hideNotificationCountView();
    void openInviteContactsFragment();
    void showTabLayout();
}
