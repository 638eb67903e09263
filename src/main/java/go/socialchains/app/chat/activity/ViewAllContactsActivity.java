/*
 * Shows a searchable list of phone contacts passed in as JSON through the launching intent, and
 * lets the user open a chat with each one or send them an SMS invite. onCreate opens a Realm
 * instance, reads the JSON extra, binds the views and then builds the adapter; onDestroy disposes
 * pending Rx work and closes that Realm. The inner adapter looks up a stored conversation by each
 * contact's number with the country code applied, and uses its data when one exists; otherwise it
 * falls back to the raw JSON fields. Typing in the search box builds a filtered copy of the full
 * array and swaps it into the adapter, leaving the source array unchanged. The Message action ends
 * in ConversationActivity and finishes this screen, while Invite ends in an SMS compose intent
 * that carries a referral link fetched when needed.
 */
package go.socialchains.app.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.inviteFriends.GetInviteFriendsLinkResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAllContactsActivity extends AppCompatActivity {

    private static final String TMP_MESSAGE = "Message";
    private static final String TMP_INVITE = "Invite";
    /**
     * Shared with the adapter for conversation lookups while rows are bound; opened in onCreate
     * and closed in onDestroy.
     */
    Realm realm = null;
    /**
     * Per-instance key given to both getInstance and closeInstance so that the pair refers to the
     * same registration.
     */
    String uuid = UUID.randomUUID().toString();
    private Toolbar toolbar;
    /**
     * Stays null until gotoConversation or getLinkAndInvite assigns a new instance, which is why
     * onDestroy checks for null first.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Raw text of the "ARGS_MESSAGE" extra, read as a JSON object whose "array" key holds the
     * contacts.
     */
    private String stringJson = "";
    /**
     * Unfiltered source list: filter reads from it on every keystroke, so clearing the search
     * restores every contact.
     */
    private JSONArray mainContactsArray;
    private RecyclerView rvList;
    private EditText etSearch;
    private LinearLayout llEmptySearchView;
    private ViewAllContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_all_contacts_activity);
        // The Realm must be open before setData creates the adapter, because onBindViewHolder
        // queries it. getIntentData and initView must also run before setData, which reads
        // stringJson, etSearch and rvList.
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        setToolbar();
        getIntentData();
        initView();
        setData();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setData() {
        try {
            // If the extra is missing or blank, neither the watcher nor the adapter is set, and
            // the list stays empty.
            if (stringJson != null && !stringJson.trim().isEmpty()) {
                // Malformed JSON throws JSONException, which is caught below and leaves the screen
                // without an adapter.
                mainContactsArray = new JSONObject(stringJson).optJSONArray("array");
                // The watcher is installed here rather than in initView, so filter can only run
                // after mainContactsArray and adapter are both set.
                ChatUtils.funSetEditTextWatcher(etSearch, () -> filter(etSearch.getText().toString().trim()));
                adapter = new ViewAllContactAdapter(ViewAllContactsActivity.this, mainContactsArray);
                rvList.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring match on each entry's "name". For example, "an" keeps "Plant
     * Shop" and "Bank Desk" but drops "Post Office". Empty text matches every entry, because
     * contains("") is true.
     */
    private void filter(String text) {
        JSONArray temp = new JSONArray();
        for (int i = 0; i < mainContactsArray.length(); i++) {
            JSONObject jsonObject = mainContactsArray.optJSONObject(i);
            if (jsonObject.optString("name").toLowerCase().contains(text.toLowerCase())) {
                temp.put(jsonObject);
            }
        }
        // The empty-search view is shown only when no entry matches.
        llEmptySearchView.setVisibility(temp.length() > 0 ? View.GONE : View.VISIBLE);
        adapter.updateData(temp);
    }

    private void getIntentData() {
        // Null when the extra is absent; setData checks for this.
        stringJson = getIntent().getStringExtra("ARGS_MESSAGE");
    }

    private void initView() {
        etSearch = findViewById(R.id.etSearch);
        llEmptySearchView = findViewById(R.id.llEmptySearchView);
        rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes only when a disposable was created and is still live.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Builds the SMS text from a greeting with the contact's name, a pitch line, the cached
     * referral link and a sign-off with the username from secure prefs. It then opens an sms: URI
     * with the number as recipient and the text in the "sms_body" extra. getLinkAndInvite calls it
     * only once a link is cached.
     */
    public void sendInviteMessage(String nameinvite, String finalJidContact) {
        String text = "Hi " + nameinvite + ",";
        text = text + "\n Join my network on a new social media app called Circlo – where all users are Real, and you earn part of the revenues.\n";
        text = text + Utilities.getReferalLink();
        text = text + "\n\n Regards,\n " + SecurePrefsManager.Companion.getInstance(this).getString("username");
        Intent sendingIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", finalJidContact, null));//It should be the phone number which you want to send the message.
        sendingIntent.putExtra("sms_body", text);
        // Launches only if some app can handle the sms: intent; if none can, the tap does nothing
        // and no ActivityNotFoundException is thrown.
        if (sendingIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(sendingIntent);
        }

    }

    /**
     * Binds each contact row, choosing between stored conversation data and raw JSON, and routes
     * the Message and Invite taps. It reads the activity's realm and compositeDisposable and calls
     * its methods directly.
     */
    public class ViewAllContactAdapter extends RecyclerView.Adapter<ViewAllContactAdapter.ViewHolder> {

        /**
         * These two palettes have seven entries each and are indexed together by position % 7, so
         * a row's letter circle always gets a matching background and text color. For example,
         * position 9 gives index 2, which is subtopiccolor3 with textColor3.
         */
        private final int[] backgroundColors = {
                R.color.subtopiccolor1, R.color.subtopiccolor2, R.color.subtopiccolor3,
                R.color.subtopiccolor4, R.color.subtopiccolor5, R.color.subtopiccolor6,
                R.color.subtopiccolor7
        };
        private final int[] textColors = {
                R.color.textColor1, R.color.textColor2, R.color.textColor3,
                R.color.textColor4, R.color.textColor5, R.color.textColor6,
                R.color.textColor7
        };

        private JSONArray list;
        private Context context;
        /**
         * Read once at construction and used to turn each row's mobile number into the jid used
         * for lookups.
         */
        private String countryCode;

        public ViewAllContactAdapter(Context context, JSONArray temp) {
            this.list = temp;
            this.context = context;
            countryCode = SecurePrefsManager.Companion.getInstance(context).getString("countryCode");

        }

        @NonNull
        @Override
        public ViewAllContactAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_viewall_contact_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * The avatar and letter visibilities are complementary. An empty avatar hides the image
         * and shows the letter; otherwise the image shows and the letter becomes INVISIBLE, which
         * keeps its layout space.
         */
        private int funGetAvatarVisi(String avtar) {
            return avtar.isEmpty() ? View.GONE : View.VISIBLE;
        }

        private int funGetLatterVisi(String avtar) {
            return avtar.isEmpty() ? View.VISIBLE : View.INVISIBLE;
        }

        /**
         * For a title with spaces, the split words go to ChatUtils.getFirstLatterOfString. A
         * single word gives its first character, and a blank title gives "".
         */
        private String funGetLatterText(String title) {
            if (title.trim().contains(" ")) {
                return ChatUtils.getFirstLatterOfString(title.trim().split(" "));
            } else {
                if (title.trim().isEmpty()) {
                    return "";
                } else
                    return title.substring(0, 1);
            }
        }

        /**
         * A null or empty type adds nothing; "Work" becomes " (Work)".
         */
        private String funGetContactType(String type) {
            return ChatUtils.checkStringIsNullOrEmpty(type) ? "" : " (" + type + ")";
        }

        /**
         * Only contacts of type 0 get the contact-type suffix after the name.
         */
        private String funDisplayMainName(RealmConversation conversation) {
            String name;
            if (conversation.getContactType() == 0) {
                name = conversation.getName() + funGetContactType(conversation.getContactTypeForContacts());
            } else
                name = conversation.getName();
            return name;
        }

        // Contact types 1 and 2 show the message icon, all others the invite button
        private int funDisplayButtonName(String contactType) {
            // A non-numeric contact_type throws NumberFormatException here. onBindViewHolder's
            // catch then leaves that row only partly bound.
            return Integer.parseInt(contactType) == 1 || Integer.parseInt(contactType) == 2 ? View.VISIBLE : View.GONE;
        }

        /**
         * Hides the row's action when the contact's jid equals the user's own jid, so the user
         * cannot message or invite themself.
         */
        private int funButtonVisi(String jid) {
            if (SocialChainApp.getMyOriginalJid().equals(jid)) {
                return View.GONE;
            } else {
                return View.VISIBLE;
            }
        }

        /**
         * Handles taps on rows that have a stored conversation. Message calls
         * Utilities.closeAllScreens with ConversationActivity's simple name, opens that
         * conversation's jid and finishes this screen. Invite uses the stored name and mobile
         * number.
         */
        private void funButtonClickEvent(String btnName, final RealmConversation conversation) {
            switch (btnName) {
                case TMP_MESSAGE:
                    Utilities.closeAllScreens(ConversationActivity.class.getSimpleName());
                    Intent intent = new Intent(context, ConversationActivity.class);
                    intent.putExtra("ARGS_JID", conversation.getJid());
                    startActivity(intent);
                    ViewAllContactsActivity.this.finish();
                    break;
                case TMP_INVITE:
                    getLinkAndInvite(conversation.getName(), conversation.getMobileNumber());
                    break;
            }
        }

        /**
         * Handles taps on rows without a stored conversation, where jid is the number with the
         * country code applied. Message queries Realm again at tap time, because a conversation
         * may have been created after the row was bound. If it finds none, gotoConversation
         * creates one. Invite uses the raw JSON name and mobile number.
         */
        private void funButtonClickIfInviteEvent(String btnName, String jid, String tempName, String avatar, JSONObject temp) {
            switch (btnName) {
                case TMP_MESSAGE:
                    RealmConversation realmConversation = ConversationApi.getConversation(realm, jid);
                    if (realmConversation != null) {
                        Intent intent = new Intent(ViewAllContactsActivity.this, ConversationActivity.class);
                        intent.putExtra("ARGS_JID", realmConversation.getJid());
                        startActivity(intent);
                        ViewAllContactsActivity.this.finish();
                    } else {
                        gotoConversation(jid, tempName, avatar);
                    }
                    break;
                case TMP_INVITE:
                    getLinkAndInvite(temp.optString("name"), temp.optString("mobile"));
                    break;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewAllContactAdapter.ViewHolder holder, int position) {
            try {
                JSONObject temp = list.optJSONObject(position);
                String avtar = temp.optString("avatar");
                // This number is reused as the jid for the Realm lookup, the own-number check and
                // the add-contact task.
                String finalJidContact = Utilities.phoneNumberWithCountryCode(temp.optString("mobile"), countryCode);
                // A missing contact_type defaults to "0", which shows the invite button.
                String contactType = temp.optString("contact_type").isEmpty() ? "0" : temp.optString("contact_type");
                RealmConversation conversation = ConversationApi.getConversation(realm, finalJidContact);
                int backgroundColor = ContextCompat.getColor(context, backgroundColors[position % backgroundColors.length]);
                int textColor = ContextCompat.getColor(context, textColors[position % textColors.length]);
                // Exactly one of the two action controls can show and the other is set GONE. The
                // shown one is still hidden when the row is the user's own number.
                if (funDisplayButtonName(contactType) == View.VISIBLE) {
                    holder.btnClick.setVisibility(View.GONE);
                    holder.imgMessageClick.setVisibility(funButtonVisi(finalJidContact));
                } else {
                    holder.imgMessageClick.setVisibility(View.GONE);
                    holder.btnClick.setVisibility(funButtonVisi(finalJidContact));
                }
                // A stored conversation takes priority over the JSON fields for the avatar, name
                // and number.
                if (conversation != null) {
                    holder.imgProfile.setVisibility(funGetAvatarVisi(conversation.getAvatar()));
                    ChatUtils.setProfileImage(holder.imgProfile, conversation.getAvatar(), ConversationType.NORMAL);
                    holder.tvFirstLatter.setVisibility(funGetLatterVisi(conversation.getAvatar()));
                    holder.tvFirstLatter.setText(funGetLatterText(conversation.getName()));
                    holder.tvFirstLatter.setBackground(ChatUtils.setCircleBackgroundBorder(0, backgroundColor));
                    holder.tvFirstLatter.setTextColor(textColor);
                    holder.tvName.setText(funDisplayMainName(conversation));
                    holder.tvMobileNo.setText(conversation.getMobileNumber());
                    // Listeners are set again on every bind because holders are recycled across
                    // positions.
                    holder.btnClick.setOnClickListener(v -> funButtonClickEvent(TMP_INVITE, conversation));
                    holder.imgMessageClick.setOnClickListener(v -> funButtonClickEvent(TMP_MESSAGE, conversation));
                } else {
                    holder.imgProfile.setVisibility(funGetAvatarVisi(avtar));
                    ChatUtils.setProfileImage(holder.imgProfile, avtar, ConversationType.NORMAL);
                    holder.tvFirstLatter.setVisibility(funGetLatterVisi(avtar));
                    holder.tvFirstLatter.setText(funGetLatterText(temp.optString("name")));
                    holder.tvMobileNo.setText(temp.optString("mobile"));
                    holder.tvFirstLatter.setBackground(ChatUtils.setCircleBackgroundBorder(0, backgroundColor));
                    holder.tvFirstLatter.setTextColor(textColor);
                    holder.tvName.setText(temp.optString("name"));
                    // The name is read from tvName at tap time; it was set from the JSON "name"
                    // just above.
                    holder.btnClick.setOnClickListener(v -> funButtonClickIfInviteEvent(TMP_INVITE, finalJidContact,
                            holder.tvName.getText().toString(), avtar, temp));
                    holder.imgMessageClick.setOnClickListener(v -> funButtonClickIfInviteEvent(TMP_MESSAGE, finalJidContact,
                            holder.tvName.getText().toString(), avtar, temp));
                }
                // Set in both branches: it runs ChatUtils.CheckContactExistRefreshTask for the
                // row's number.
                holder.btnAddSave.setOnClickListener(v -> new ChatUtils.CheckContactExistRefreshTask(ViewAllContactsActivity.this, finalJidContact).execute());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Creates a conversation through RxFunction.addConversation with the jid, name, avatar and
         * the value 2. On onNext it opens ConversationActivity for that jid and finishes this
         * screen. Errors and completion are only logged, so a failed add leaves the user on this
         * screen.
         */
        private void gotoConversation(String finalJidContact, String tempName, String finalavatar) {
            compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(RxFunction.addConversation(realm, finalJidContact, tempName,
                    finalavatar, 2)
                    .subscribeWith(new DisposableObserver<Boolean>() {

                        @Override
                        public void onNext(Boolean response) {
                            Intent intent = new Intent(ViewAllContactsActivity.this, ConversationActivity.class);
                            intent.putExtra("ARGS_JID", finalJidContact);
                            startActivity(intent);
                            ViewAllContactsActivity.this.finish();
                        }
                        @Override
                        public void onError(Throwable e) {
                            ChatUtils.printLog("FileCreateDeleteLog","");
                        }
                        @Override
                        public void onComplete() {
                            ChatUtils.printLog("FileCreateDeleteLog", "");
                        }
                    }));
        }

        /**
         * Reuses the cached referral link when there is one. Otherwise it shows progress, fetches
         * the link on the io scheduler and delivers the result on the main thread.
         */
        private void getLinkAndInvite(String nameinvite, String finalJidContact) {
            if (Utilities.getReferalLink().isEmpty()) {
                Utilities.showProgress(ViewAllContactsActivity.this);
                compositeDisposable = new CompositeDisposable();
                compositeDisposable.add(ServerApi.getInviteLinkinBg()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<GetInviteFriendsLinkResponse>() {
                            @Override
                            public void onNext(GetInviteFriendsLinkResponse response) {
                                Utilities.dismissProgress();
                                // The link is cached before the SMS is built, because
                                // sendInviteMessage reads it from Utilities, and later invites
                                // then skip the fetch.
                                Utilities.setReferalLink(response.getReferralLink());
                                sendInviteMessage(nameinvite, finalJidContact);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure only the progress is dismissed and no SMS is opened.
                                Utilities.dismissProgress();
                            }

                            @Override
                            public void onComplete() {
                                ChatUtils.printLog("FileCreateDeleteLog","");
                            }
                        }));
            } else {
                sendInviteMessage(nameinvite, finalJidContact);
            }
        }

        @Override
        public int getItemCount() {
            // Counts whichever list is current, either the full array or the latest filtered copy.
            return list.length();
        }

        /**
         * Replaces the list wholesale, and notifyDataSetChanged rebinds every visible row.
         */
        public void updateData(JSONArray temp) {
            this.list = temp;
            notifyDataSetChanged();
        }

        /**
         * Caches each row's views once so onBindViewHolder does not repeat findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvFirstLatter, tvMobileNo;
            Button btnClick, btnAddSave;
            ImageView imgProfile, imgMessageClick;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvName);
                tvFirstLatter = itemView.findViewById(R.id.tvFirstLatter);
                tvMobileNo = itemView.findViewById(R.id.tvMobileNo);
                btnClick = itemView.findViewById(R.id.btnClick);
                btnAddSave = itemView.findViewById(R.id.btnAddSave);
                imgProfile = itemView.findViewById(R.id.imgProfile);
                imgMessageClick = itemView.findViewById(R.id.imgMessageClick);
            }
        }
    }
}
