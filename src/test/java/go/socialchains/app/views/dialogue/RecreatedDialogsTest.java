/*
 * Shows eight dialog fragments on a bare activity, re-creates the activity, and checks which
 * fragments come back. The city and state pickers must return with filled lists; the other six
 * must be gone. Listeners are do-nothing proxies made by none(). A Realm is opened for
 * DeleteActionDialog and closed once the activity is destroyed. No step calls the server.
 */
package go.socialchains.app.views.dialogue;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import go.socialchains.app.R;
import go.socialchains.app.chat.chatarea.DeleteActionDialog;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.dialogs.ConfirmBox;
import go.socialchains.app.chat.dialogs.NewActionDialog;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.modal.connections.ConnectionsItem;
import go.socialchains.app.modal.searchUsers.ResultsItem;
import go.socialchains.app.start.Device;
import go.socialchains.app.views.connections.fragment.ConnectionMenuFragment;
import go.socialchains.app.views.connections.listner.ConnectionClickListner;
import go.socialchains.app.views.dialogue.bottomSheet.citySelector.CitySelectionAdapter;
import go.socialchains.app.views.dialogue.bottomSheet.citySelector.CitySelectionFragment;
import go.socialchains.app.views.dialogue.bottomSheet.commonItemSelector.CommonItemSelectionAdapter;
import go.socialchains.app.views.dialogue.bottomSheet.commonItemSelector.CommonItemSelectionFragment;
import go.socialchains.app.views.dialogue.bottomSheet.stateSelector.StateSelectionAdapter;
import go.socialchains.app.views.dialogue.bottomSheet.stateSelector.StateSelectionFragment;
import go.socialchains.app.views.search.user.fragment.DefultUserActionsMenuFragment;
import go.socialchains.app.views.search.user.listner.SearchuserClickListner;
import go.socialchains.app.views.search.user.repository.UserStatus;
import io.realm.Realm;

/**
 * The app's dialogs and sheets when the system re-creates their activity (rotation, process
 * restore): none needs the server. The city and state pickers come back with their state or
 * country; the others, whose listener, Realm or anchor cannot come back, close themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class RecreatedDialogsTest {

    /**
     * Sets the device up once for the class, before any activity is built.
     */
    @BeforeClass
    public static void device() {
        Device.install();
    }

    /** A host for the pickers, which report to their activity. */
    public static class Screen extends AppCompatActivity implements CitySelectionAdapter.CitySelectionListner,
            StateSelectionAdapter.StateSelectionListner {
        /**
         * The theme is set before super.onCreate so the AppCompat dialogs shown on this activity
         * get the app's theme.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        /**
         * Left empty: the pickers only need their activity to implement the listener. The test
         * never makes a selection.
         */
        @Override
        public void onCitySelected(String city) {
        }

        @Override
        public void onStateSelected(String state) {
        }
    }

    @Test
    public void dialogsSurviveTheirActivityBeingRecreated() throws Exception {
        // Opened before any dialog because DeleteActionDialog is built with it. It is closed only
        // after the activity is destroyed.
        Realm realm = RealmUtils.getInstance("test", getClass().getName());
        // setup runs the activity through create, start and resume, so the fragments can be shown
        // at once.
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        FragmentManager fm = screen.get().getSupportFragmentManager();
        // "Kerala" and "India" are the state and the country whose lists the pickers fill; the
        // check after re-creation needs those lists to be non-empty.
        new CitySelectionFragment("Kerala").show(fm, "city");
        new StateSelectionFragment("India").show(fm, "state");
        new CommonItemSelectionFragment(none(CommonItemSelectionAdapter.CommonItemSelectionListner.class),
                new ArrayList<>(), CommonItemSelectionFragment.TYPE.SPORTS).show(fm, "common");
        ResultsItem user = new ResultsItem();
        user.setFirstname("Bala");
        user.setUserProfile("basic");
        // The search-user menu gets a user whose status is a connection, with a first name and a
        // profile type set.
        user.setStatus(UserStatus.Companion.getCONNECTION());
        new DefultUserActionsMenuFragment(user, none(SearchuserClickListner.class)).show(fm, "user");
        ConnectionMenuFragment.Companion.getInstance(new ConnectionsItem(), none(ConnectionClickListner.class)).show(fm, "connection");
        ConfirmBox.newInstance(null, null, none(MessageActionApiCallInterface.class)).show(fm, "confirm");
        NewActionDialog.newInstance(null, screen.get()).show(fm, "new");
        DeleteActionDialog delete = DeleteActionDialog.newInstance(realm, "none", 0, false, false);
        delete.setOnButtonClickedListener(none(DeleteActionDialog.OnButtonClickedListener.class));
        delete.show(fm, "delete");
        // show only queues each transaction. Idling the main looper runs them, so every dialog is
        // resumed by the loop below.
        shadowOf(Looper.getMainLooper()).idle();
        for (String shown : new String[] {"city", "state", "common", "user", "connection", "confirm", "new", "delete"}) {
            assertTrue(shown, fm.findFragmentByTag(shown).isResumed());
        }

        // recreate destroys the activity and builds a new one, restoring its fragments from saved
        // state as a rotation would.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The manager is fetched again because the old one belongs to the destroyed activity.
        fm = screen.get().getSupportFragmentManager();
        for (String gone : new String[] {"common", "user", "connection", "confirm", "new", "delete"}) {
            assertNull(gone, fm.findFragmentByTag(gone));
        }
        // The pickers are back with their lists: the state's cities, the country's states.
        for (String kept : new String[] {"city", "state"}) {
            // requireView throws if a picker came back without a view, failing the test there as
            // well.
            RecyclerView list = fm.findFragmentByTag(kept).requireView().findViewById(R.id._rvList);
            assertNotEquals(kept, 0, list.getAdapter().getItemCount());
        }
        // The activity is taken down before the Realm closes, so nothing shown on it still holds
        // the instance.
        screen.pause().stop().destroy();
        RealmUtils.closeInstance(realm, "test", getClass().getName());
    }

    /** A listener that does nothing. */
    private static <T> T none(Class<T> type) {
        // Each call on the proxy returns null. It therefore fits only interfaces whose called
        // methods return void or an object; a call to a method with a primitive result, hashCode
        // included, would fail on that null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> null));
    }
}
