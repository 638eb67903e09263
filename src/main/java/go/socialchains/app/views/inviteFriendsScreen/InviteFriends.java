/*
 * Shows the friends the user has already invited and opens a popup for sending a new invite.
 * onCreate builds an InviteFriendsPresenter with this activity as both context and view. initViews
 * then wires the back and invite buttons, sets up the list with a vertical divider, shows the
 * loading indicator and asks the presenter for the invited-friends list. The result arrives
 * through the InviteFriendsView callbacks: a list replaces the adapter, while a failure shows a
 * dialog or a no-connection toast, and both hide the indicator.
 */
package go.socialchains.app.views.inviteFriendsScreen;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.modal.inviteFriends.InvitedFriendsListResponse;
import go.socialchains.app.presenter.InviteFriendsPresenter;
import go.socialchains.app.views.adapter.InvitedfriendsListAdapter;
import go.socialchains.app.views.popups.InvitefriendsPopup.inviteFriendsPopup;

import java.util.List;
import java.util.Objects;

public class InviteFriends extends AppCompatActivity implements View.OnClickListener, InviteFriendsView {

    private InviteFriendsPresenter inviteFriendsPresenter;
    private AppCompatActivity context;
    private AVLoadingIndicatorView indicatorView;
    private RecyclerView invitedFriendsRecylerView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends);

        context = this;
        // Must run before initViews, which calls the presenter at its end.
        inviteFriendsPresenter = new InviteFriendsPresenter(context, this);
        initViews();
    }

    private void initViews() {
        // The title view is looked up with an id from the com.hbb20 library's R class, not the
        // app's own.
        TextView title = findViewById(com.hbb20.R.id.title);
        title.setText(getString(R.string.inviteFriendsTitle));
        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        indicatorView = findViewById(R.id.indicator);

        Button inviteButton = findViewById(R.id.invite_btn);
        invitedFriendsRecylerView = findViewById(R.id.invitedFriendsRecylerView);
        invitedFriendsRecylerView.setLayoutManager(new LinearLayoutManager(context));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable divider = getDrawable(R.drawable.divider);
        // requireNonNull makes a missing divider drawable fail here with a NullPointerException
        // rather than later inside the decoration.
        itemDecoration.setDrawable(Objects.requireNonNull(divider));
        invitedFriendsRecylerView.addItemDecoration(itemDecoration);

        inviteButton.setOnClickListener(this);

        // The indicator stays visible until one of the two invited-friends callbacks hides it.
        indicatorView.show();

        inviteFriendsPresenter.getInvitedFriendsList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.invite_btn) {
            new inviteFriendsPopup(context).show();
        } else if (v.getId() == R.id.backButton) {
            finish();
        }
    }


    @Override
    public void onSuccess(JsonObject response) {

    }

    @Override
    public void onFailure(String Msg) {

    }

    @Override
    public void onSuccessGetInvitedFriends(List<InvitedFriendsListResponse> response) {
        // A new adapter is built for each result, so the list shows exactly the latest response.
        InvitedfriendsListAdapter invitedFriendsAdaptere = new InvitedfriendsListAdapter(context, response);
        invitedFriendsRecylerView.setAdapter(invitedFriendsAdaptere);
        indicatorView.hide();
    }

    @Override
    public void onFailureGetInvitedFriends(String Msg) {
        indicatorView.hide();
        // The connectivity check separates a failure reported with a message, shown in a dialog,
        // from having no network, which gets only a short toast. Errors while building the dialog
        // are logged and swallowed.
        if (Utilities.internetConnectionAvailable(2000)) {
            try {
                Utilities.customDialog(getString(R.string.msgPopupHeadingFailed), Msg, context);
            } catch (Exception e) {
                Log.e("error", e.toString());
            }
        } else {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
