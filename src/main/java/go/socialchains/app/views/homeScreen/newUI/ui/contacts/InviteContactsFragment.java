/*
 * Shows the user's stored referral link and code with copy, share and report actions, plus a list
 * of contacts read from a local Realm store that can be selected and invited by SMS. onCreateView
 * opens Realm, requests READ_CONTACTS when the grant is not recorded, asks the presenter for an
 * invite link, builds the views and subscribes to the activity-scoped SharedViewModel for search
 * queries and menu invite clicks. Queries go through getAllInviteUsers, which refills the list
 * behind the adapter in place. Selections flow back through InviteActions: the count goes to the
 * host listener, and inviteContacts turns the selected rows into SMS recipients and a message
 * body. The Realm instance is keyed by a per-instance uuid and closed in onDestroy.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.contacts;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.google.gson.JsonObject;

import go.socialchains.app.R;
import go.socialchains.app.cache.ServiceAvailabilityRepository;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.contacts.ContactInviteModel;
import go.socialchains.app.modal.inviteFriends.GetInviteFriendsLinkResponse;
import go.socialchains.app.presenter.InviteFriendsPopupPresenter;
import go.socialchains.app.views.adapter.InviteContactsListAdapter;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.homeScreen.newUI.HomeActivityIntractionListner;
import go.socialchains.app.views.homeScreen.newUI.SharedViewModel;
import go.socialchains.app.views.inviteCSVViewer.CSVViewerActivity;
import go.socialchains.app.views.popups.InvitefriendsPopup.InviteFriendsPopupView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the click listener for the buttons wired in initViews, the view the popup presenter
 * reports to, and the InviteActions target handed to the adapter.
 */
public class InviteContactsFragment extends Fragment implements View.OnClickListener, InviteFriendsPopupView, InviteActions {
    /**
     * getAllInviteUsers clears and refills this same instance rather than assigning a new list,
     * then notifies the adapter built from it in initViews.
     */
    ArrayList<ContactInviteModel> contactsList = new ArrayList<>();
    InviteContactsListAdapter inviteContactsListAdapter;
    SharedViewModel sharedViewmodel;
    String referalLink;
    InviteFriendsPopupPresenter popupPresenter;
    private RecyclerView inviteContactsRecyclerView;
    /**
     * Random key created once per fragment instance; the same value is passed to RealmUtils when
     * opening in onCreateView and when closing in onDestroy, which pairs the two calls.
     */
    String uuid = UUID.randomUUID().toString();
    /**
     * Null until onCreateView runs; every contacts query reads from it.
     */
    Realm realm = null;
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Matched in onRequestPermissionsResult so results for other request codes are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;
    private Context context;
    private RelativeLayout inviteHolder;
    private TextView _tvReferalLink,_tvReferalCode;
    SecurePrefsManager securePrefsManager;
    /**
     * Passed unchanged to every contacts query; nothing in this class assigns it another value.
     */
    boolean inviteVisible=true;
    /**
     * Stays null when the host context does not implement InviteContactsFragmentListner, and
     * toggleInviteControll calls it with no check, so the host must implement it.
     */
    private InviteContactsFragmentListner intractionListner;

    /**
     * Keeps the context for the adapter, dialogs and permission checks, and takes the host as the
     * selection listener only when it implements the listener interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof InviteContactsFragmentListner) {
            intractionListner = (InviteContactsFragmentListner) context;
        }
    }

    /**
     * Before pausing, clears the host's search text and hides its search bar so a query typed here
     * does not stay visible on the next screen; any error, such as the activity or the search
     * field being absent, is only logged.
     */
    @Override
    public void onPause() {
        try {
            RelativeLayout relativeLayout = getActivity().findViewById(R.id.searchHolder);
            if (relativeLayout!=null) {
                EditText etSearch = relativeLayout.findViewById(R.id.etSearch);
                etSearch.setText("");
                relativeLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * The ViewModel is scoped to the activity, so the search query and invite-click LiveData are
     * shared with the host activity rather than owned by this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        sharedViewmodel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);
        super.onCreate(savedInstanceState);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(getActivity());
    }

    /**
     * Acts only on a non-null true value: it sends invites, then passes false to selectedMenuItem
     * on the shared ViewModel. It uses the view lifecycle owner, so it must be called after the
     * view exists, as onCreateView does.
     */
    void observerMenuClickActions() {
        try {
            this.sharedViewmodel.getInviteClickObserver().observe(getViewLifecycleOwner(), aBoolean -> {
                if (aBoolean!=null && aBoolean) {
                    inviteContacts();
                    this.sharedViewmodel.selectedMenuItem(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs a new query for each search value, but only once the contacts permission is recorded as
     * granted; a value such as "ab" filters by "ab", and an empty value loads all contacts.
     */
    void observerSearchQuery() {
        try {
            this.sharedViewmodel.getSearchQuery().observe(getViewLifecycleOwner(), searchString -> {

                    if (securePrefsManager.getContactsReadPermission()) {
                        if (searchString.length() > 0) {
                            getAllInviteUsers(searchString);
                        } else {
                            getAllInviteUsers("");
                        }
                    }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a service status fetch and shows any non-null message as a long toast. Removing this
     * fragment's observers first matters because onResume calls this each time, and without it
     * every resume would add another observer and repeat the toast.
     */
    private void checkServiceState() {
        ServiceAvailabilityRepository serviceAvailabilityRepository = ServiceAvailabilityRepository.getInstance();
        serviceAvailabilityRepository.getServiceStatus();
        serviceAvailabilityRepository.getServiceStateMessage().removeObservers(this);
        serviceAvailabilityRepository.getServiceStateMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (s!=null) {
                    Toast.makeText(getActivity(), s,Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Realm is opened before the observers are attached because the search observer's queries read
     * from it. The invite link result arrives later through onSuccess and only fills referalLink.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_invite_contacts, container, false);

        realm = RealmUtils.getInstance(uuid, this.getClass().getName());
        // The permission is requested while it is not recorded. If the system reports it as
        // denied with no further prompt allowed, the user is sent to the app settings page.
        if (!securePrefsManager.getContactsReadPermission()) {
            requestPermission();
        }
        popupPresenter = new InviteFriendsPopupPresenter(context, this);
        popupPresenter.getInviteLink();
        initViews(rootView);
        observerMenuClickActions();
        observerSearchQuery();
        return rootView;
    }

    /**
     * Rechecks the system permission on every resume, so a grant made on the settings page is
     * recorded and the list loaded when the user comes back. The adapter is then detached while
     * the user has disabled contact sync and reattached otherwise; detaching leaves contactsList
     * as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivityIntractionListner)getActivity()).onScreenChanged(HomeActivityIntractionListner.FRAGMENT_CONTACTS);
            checkServiceState();
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            securePrefsManager.setContactsReadPermissionGranted(true);
            loadDefultContacts();
        }
        if (securePrefsManager.isContactSyncDisabledByUser()) {

            inviteContactsRecyclerView.setAdapter(null);
        } else {
            if (inviteContactsListAdapter != null) {
                inviteContactsRecyclerView.setAdapter(inviteContactsListAdapter);
            }
        }
    }

    /**
     * Builds the adapter over contactsList and registers this fragment for all six buttons handled
     * in onClick. The invite panel is made visible here, and the list is shown later from onClick.
     * LinearLayoutManager defaults to vertical, so the dividers follow that direction.
     */
    public void initViews(View mview) {
        inviteContactsListAdapter = new InviteContactsListAdapter(context, contactsList, this);
        inviteHolder =mview.findViewById(R.id.inviteHolder);
        _tvReferalLink =mview.findViewById(R.id.referalLink);
        _tvReferalCode =mview.findViewById(R.id.referalCode);
        // view that reveals the contacts list
        mview.findViewById(R.id.showContactsToInvite).setOnClickListener(this);
        mview.findViewById(R.id.copyLink).setOnClickListener(this);
        mview.findViewById(R.id.shareLink).setOnClickListener(this);
        mview.findViewById(R.id.copyCode).setOnClickListener(this);
        mview.findViewById(R.id.viewReport).setOnClickListener(this);
        mview.findViewById(R.id.tvMessageOption).setOnClickListener(this);
        inviteHolder.setVisibility(View.VISIBLE);
        inviteContactsRecyclerView = mview.findViewById(R.id.inviteContactsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        inviteContactsRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(inviteContactsRecyclerView.getContext(),
                        layoutManager.getOrientation());
        inviteContactsRecyclerView.addItemDecoration(dividerItemDecoration);
        inviteContactsRecyclerView.setAdapter(inviteContactsListAdapter);
        setReferalLinkData();
    }
    /**
     * Shows the link and code saved in secure preferences, not the presenter's referalLink, so the
     * texts reflect the last stored values.
     */
    public void setReferalLinkData()
    {
        try {
            _tvReferalLink.setText(securePrefsManager.getString("REFERAL_LINK"));
            _tvReferalCode.setText(securePrefsManager.getString("REFERAL_CODE"));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Loads the full unfiltered list only when the grant is recorded in preferences; onResume and
     * the permission callback both record it before calling here.
     */
    private void loadDefultContacts() {

        if (securePrefsManager.getContactsReadPermission()) {
            getAllInviteUsers("");
        }
    }

    /**
     * The contacts button hides the invite panel, shows the list and asks the host to show its
     * search icon, which requires the host to be a HomeActivity. Clicks on ids not listed here do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.copyCode:
                copyCode();
                break;
            case R.id.copyLink:
                copyLink();
                break;
            case R.id.showContactsToInvite:
                inviteHolder.setVisibility(View.GONE);
                inviteContactsRecyclerView.setVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).showSearchIcon();
                break;
            case R.id.shareLink:
                shareLink();
                break;
            case R.id.tvMessageOption:
                inviteContacts();
                break;
            case R.id.viewReport:
                showReport();
                break;
        }
    }
    /**
     * Copies the stored code, not the text on screen. If any step throws, the exception is logged
     * and no toast appears.
     */
    private void copyCode() {
        try {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", securePrefsManager.getString("REFERAL_CODE"));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(requireContext(), "Code Copied", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the stored link as plain text through the system chooser; a null title gives the
     * chooser its default heading.
     */
    private void shareLink() {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, securePrefsManager.getString("REFERAL_LINK"));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as copyCode, but copies the stored referral link.
     */
    private void copyLink() {
        try {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", securePrefsManager.getString("REFERAL_LINK"));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(requireContext(), "Link Copied", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the report address from the stored user id and passes it to CSVViewerActivity under
     * the extra key that activity exposes.
     */
    public void showReport()
    {
        try {
            String downloadUrl = "https://dev.invites.example/a/"+securePrefsManager.getString("userId")+ "/api/v1/invite_csv";

            Intent intent = new Intent(requireContext(), CSVViewerActivity.class);
            intent.putExtra(CSVViewerActivity.Companion.getPATH(),downloadUrl);
            startActivity(intent);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Non-cancelable note dialog whose only button closes it.
     */
    private void customDialogWithOneBtn(String message) {
        Typeface typeface = ResourcesCompat.getFont(context, R.font.noir_pro_light);
        new iOSDialogBuilder(context)
                .setTitle(context.getResources().getString(R.string.alert_title_note))
                .setFont(typeface)
                .setSubtitle(message)
                .setCancelable(false)
                .setPositiveListener("OK", dialog -> {
                    dialog.dismiss();
                })
                .build().show();
    }

    /**
     * The outcome arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Only the first result is read because a single permission is requested; an empty result
     * array, as when the request is interrupted, changes nothing. A denial turns sync off in both
     * preference stores. For example, a denial while the rationale flag is still true saves that
     * flag and shows no dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            boolean permissionAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Log.i("SocialChains", " permission accepted " + permissionAccepted);
            securePrefsManager.setContactsReadPermissionGranted(permissionAccepted);
            if (permissionAccepted) {
                loadDefultContacts();
            } else {
                boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                securePrefsManager.setAskPermissionRationally(showRationale);
                securePrefsManager.setContactSyncStatus(false);
                PreferenceManager.setContactSyncStatus(false);
                Log.i("SocialChains", " show rationale flag " + showRationale);
                if (!showRationale) {
                    showAlertDialog("Note", "You have denied Palora to sync your contacts. Tap Settings > Permissions, and turn Contacts on.");
                }
            }
        }
    }

    /**
     * Two-button dialog; "Go To Settings" opens the app's details page in system settings, and a
     * grant made there is picked up by the check in onResume.
     */
    private void showAlertDialog(String title, String message) {
        Typeface typeface = ResourcesCompat.getFont(context, R.font.noir_pro_light);
        new iOSDialogBuilder(context)
                .setTitle(title)
                .setSubtitle(message)
                .setFont(typeface)
                .setCancelable(false)
                .setNegativeListener("Cancel", dialog -> {
                    dialog.dismiss();
                })
                .setPositiveListener("Go To Settings", dialog -> {
                    dialog.dismiss();
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:go.socialchains.app")
                    );

                    startActivity(intent);

                }).build().show();
    }

    /**
     * phoneNumbers is the comma-joined list built by inviteContacts, placed into an smsto URI. The
     * intent starts only if some app can handle it; otherwise nothing happens and nothing is shown
     * to the user.
     */
    public void sendMessage(String messageBody, String phoneNumbers) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        Log.i("message", "String " + phoneNumbers);
        intent.setData(Uri.parse("smsto:" + phoneNumbers));
        intent.putExtra("sms_body", messageBody);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Only the referral link is read from the response.
     */
    @Override
    public void onSuccess(GetInviteFriendsLinkResponse getInviteFriendsLinkResponse) {
        referalLink = getInviteFriendsLinkResponse.getReferralLink();
    }

    /**
     * A failure leaves referalLink null and shows nothing.
     */
    @Override
    public void onFailure(String message) {

    }

    /**
     * Required by InviteFriendsPopupView; this screen takes no action.
     */
    @Override
    public void onInviteSentSuccess(JsonObject jsonObject) {

    }

    /**
     * Required by InviteFriendsPopupView; this screen takes no action.
     */
    @Override
    public void onInviteSentFailure(String error) {

    }

    /**
     * Each emission replaces the whole list, producing one ContactInviteModel per
     * RealmConversation with its name, mobile number and contact id; an empty emission leaves the
     * list empty. The subscription is kept in compositeDisposable, and an error is only logged, so
     * the list keeps its earlier rows.
     */
    private void getAllInviteUsers(String searchString) {
        compositeDisposable.add(RxFunction.getAllInviteUsers(realm, searchString,inviteVisible).subscribeWith(new DisposableObserver<List<RealmConversation>>() {
            @Override
            public void onNext(List<RealmConversation> conversationList) {
                if (!contactsList.isEmpty()) {
                    contactsList.clear();
                }
                for (RealmConversation chatDetailedNew : conversationList) {
                    ContactInviteModel model = new ContactInviteModel();
                    model.setContactName(chatDetailedNew.getName());
                    model.setPhoneNumber(chatDetailedNew.getMobileNumber());
                    model.setContactId(chatDetailedNew.getContactId());
                    contactsList.add(model);
                }

                if (inviteContactsListAdapter != null) {
                    inviteContactsListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Sends the adapter's current selection size to the host, so checking two rows reports 2.
     */
    @Override
    public void toggleInviteControll() {
        intractionListner.onContactsSelected(inviteContactsListAdapter.getSelected().size());
    }

    /**
     * With contact sync disabled, only a note dialog is shown. Otherwise the selected rows become
     * the recipients and the message body, and an empty selection gives a short toast instead.
     */
    @Override
    public void inviteContacts() {
        try {
            if(securePrefsManager.isContactSyncDisabledByUser()){
                customDialogWithOneBtn(getString(R.string.enable_contact_sync_error_title));
            }else {

                ArrayList<ContactInviteModel> getSelected = inviteContactsListAdapter.getSelected();
                if (getSelected != null && getSelected.size() > 0) {
                    Log.i("contacts", " getSelected count" + getSelected.size());
                    // Each contact adds every number in its multiple-numbers list when that list
                    // is non-empty, otherwise its single phone number, each followed by a comma.
                    // For example, one contact with 111 and another with 222 and 333 give
                    // "111,222,333,".
                    String no = "";
                    for (ContactInviteModel cc : getSelected) {
                        if (cc.getMultipleContactNumbersList() != null && cc.getMultipleContactNumbersList().size() > 0) {
                            for (int i = 0; i < cc.getMultipleContactNumbersList().size(); i++) {
                                no += cc.getMultipleContactNumbersList().get(i);
                                no += ",";
                            }
                        } else {
                            no += cc.getPhoneNumber();
                            no += ",";
                        }
                    }
                    String messageBody = "";
                    // One selected contact is greeted by name, as "Hi Ann,"; two or more get the
                    // shared "Dear Friend," greeting.
                    if (getSelected.size() == 1) {
                        messageBody += "Hi " + getSelected.get(0).getContactName() + ",";
                    } else {
                        messageBody += "Dear Friend,";
                    }

                    messageBody += "\n Join my network on a new social media app called Palora \u2013 where all users are Real, and you earn part of the revenues.\n";
                    // referalLink is set only in onSuccess, after getInviteLink is requested in
                    // onCreateView. Until then the REFERAL_LINK preference used by copy and share
                    // is sent instead.
                    messageBody += referalLink != null ? referalLink : securePrefsManager.getString("REFERAL_LINK");

                    // The body ends with a sign-off that uses the username stored in secure
                    // preferences.
                    messageBody += "\n\n Regards,\n " + securePrefsManager.getString("username");
                    // The selection is cleared before the messaging app is opened, so it is
                    // cleared even when no app handles the intent.
                    inviteContactsListAdapter.resetSellection();
                    sendMessage(messageBody, no);
                } else {
                    Toast.makeText(context, "select contacts", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes Realm with the same uuid and class name used to open it in onCreateView.
     */
    @Override
    public void onDestroy() {
        RealmUtils.closeInstance(realm, uuid, this.getClass().getName());
        super.onDestroy();
    }
    /**
     * Implemented by the host to receive the number of selected contacts each time the selection
     * changes through toggleInviteControll.
     */
    public interface InviteContactsFragmentListner
    {
        void onContactsSelected(int count);
    }
}
