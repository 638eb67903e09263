/*
 * Checks which phone numbers in a contact list belong to registered users and mirrors them into
 * local Realm conversations. All work starts from onAdded on a dedicated HandlerThread. There a
 * Runnable sends one slice of at most 50 numbers to the server, writes each registered result into
 * conversations, hides duplicate contact entries and adds a one-time welcome message, then reposts
 * itself for the next slice. The slice bounds, the retry counter and the set of welcomed jids are
 * fields shared across those runs, and every run executes on that one thread. Preference flags are
 * written when the last slice finishes or the network drops.
 */
package go.socialchains.app.chat.jobs;

import android.os.Handler;
import android.os.HandlerThread;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.UserStatus;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.utilschat.NotificationUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.NetwotkUtil;
import go.socialchains.app.manager.PreferenceManager;

import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class SyncRosterJob extends Job {

    private static final String handlerThreadName = "contact_sync_thread";
    private final boolean isChangeContactType;
    private final List<String> mobileNumberList;
    /**
     * startIndex and endIndex bound the current slice, with the end exclusive. onAdded resets
     * endIndex before the first post, and after that only funCheckNextPageOfList moves the bounds.
     */
    private int startIndex =  0;
    private int endIndex = 50;
    /**
     * Counts the retries already spent on the current slice. It is reset to 0 whenever the slice
     * advances.
     */
    private int retryCount = 0;
    /**
     * Holds the jids that already got a welcome message during this job. It is kept across slices,
     * so a number that shows up in two slices is welcomed only once.
     */
    private List<String> sendedJID = new ArrayList<>();

    /**
     * Syncs the registered status of the given contacts with the server, in pages of 50.
     *
     * @param mobileNumberList list containing contacts to be sync.
     * @param isChangeContactType if true, the contact type and the last fetch time are updated as well.
     */

    public SyncRosterJob(List<String> mobileNumberList, boolean isChangeContactType) {
        // The single-instance key is a fresh random UUID, so it never matches another job's key
        // and jobs of this type are never collapsed together.
        super(new Params(1000).singleInstanceBy(UUID.randomUUID().toString()).persist());
        this.isChangeContactType = isChangeContactType;
        this.mobileNumberList = mobileNumberList;

    }

    @Override
    public void onAdded() {

        // A list holding only the user's own number has nothing to sync. The preferences are still
        // updated, so the fetch time is recorded and manual sync is switched off.
        if(funCheckArraySize()){
            funUpdateSharePrefrenc();
            return;
        }

        // Each job starts its own thread. Every exit path of the Runnable that stops paging also
        // calls quit, so the thread ends after the job's last run.
        HandlerThread handlerThread = new HandlerThread(handlerThreadName);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Copies the current slice [startIndex, endIndex). With 120 numbers the runs cover
                // 0-50, 50-100 and 100-120.
                List<String> contactList = new ArrayList<>(mobileNumberList.subList(startIndex,endIndex));
                Realm realm = null;
                String id = UUID.randomUUID().toString();
                boolean isSuccess = false;
                try {
                     // The Realm is opened and closed inside each run on the handler thread,
                     // because a Realm instance may only be used on the thread that opened it.
                     realm = RealmUtils.getInstance(id,getClass().getName());
                     isSuccess = funCallAPI(realm, contactList);

                }catch (Exception e){
                    e.printStackTrace();

                }finally {
                    RealmUtils.closeInstance(realm, id, getClass().getName());
                }

                // Network state is checked again after the call. A page that succeeded while the
                // connection dropped therefore still ends the loop through the final else branch.
                if (isSuccess && NetwotkUtil.getInstnace().isNetworkConnected()) {

                    // funCheckNextPageOfList advances the bounds and returns true only when no
                    // numbers are left. In that case the invite flag is set, both preferences are
                    // written and the thread stops.
                    if (funCheckNextPageOfList()){
                        PreferenceManager.setBoolean("SYNC_CONTACT_FOR_INVITE", true);
                        funUpdateSharePrefrenc();
                        handlerThread.quit();
                        return;
                    }
                    // Posting this same Runnable runs the next slice on the same thread once the
                    // current run returns.
                    handler.post(this);

                } else if (NetwotkUtil.getInstnace().isNetworkConnected()){
                    // a failed page is retried once before moving on to the next one
                    if (retryCount == 0) {
                        retryCount = retryCount + 1;
                        handler.post(this);

                    } else {

                        // If the single retry also fails, the slice is skipped rather than
                        // aborted. Its numbers stay unsynced while later slices continue.
                        if (funCheckNextPageOfList()) {
                            PreferenceManager.setBoolean("SYNC_CONTACT_FOR_INVITE", true);
                            funUpdateSharePrefrenc();
                            handlerThread.quit();
                            return;
                        }
                        handler.post(this);


                    }
                }else{
                    // Losing the network stops paging. Only the manual-sync flag is cleared; the
                    // fetch time and the invite flag are left unchanged.
                    funUpdateManualSync();
                    handlerThread.quit();
                }

            }

        };

        if (NetwotkUtil.getInstnace().isNetworkConnected()) {

            // Clamps the first slice to the list size. A list of 30 numbers is sent as one slice
            // 0-30, and an empty list as 0-0.
            endIndex = Math.min(mobileNumberList.size(), 50);
            handler.post(runnable);
        } else {
            // Without a network nothing is synced and no preference is changed.
            handlerThread.quit();
        }

    }

    /**
     * Moves startIndex to the old endIndex, then sets endIndex 50 further on, or to the list end
     * if fewer than 50 remain. Example with 120 numbers after slice 50-100: startIndex becomes
     * 100, 20 are left, endIndex becomes 120 and it returns false. On the next call startIndex is
     * 120, nothing is left, and it returns true. Resetting retryCount here gives each slice its
     * own single retry.
     */
    private boolean funCheckNextPageOfList(){

        retryCount = 0;
        startIndex = endIndex;

        List<String> nextSubList = new ArrayList<>(mobileNumberList.subList(startIndex,mobileNumberList.size()));

        if (nextSubList.size() >= 50) endIndex = endIndex + 50;
        else  endIndex = mobileNumberList.size();

        return nextSubList.isEmpty();
    }

    /**
     * Returns true only for a non-null, successful response whose body parsed and whose entries
     * were all written. Any exception, including one thrown while writing conversations, yields
     * false and so sends the caller into the retry path.
     */
    private boolean funCallAPI(Realm realm, List<String> mobileNumberLis) {
        try {

            Response<JsonElement> response = ServerApi.checkUserStatus(mobileNumberLis);
            List<UserStatus> contactArrayList = new ArrayList<>();

            if(response !=null ){
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    Type userStatusListType = new TypeToken<List<UserStatus>>() {}.getType();

                    // The body must be a JSON object whose "data" field is an array of user
                    // statuses. If that field is missing, getJSONArray throws and the page counts
                    // as failed.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    contactArrayList = gson.fromJson(jsonArray.toString(), userStatusListType);

                }

                // After an unsuccessful response the list is still empty here, so nothing is
                // written.
                funSetSyncRoster(realm, contactArrayList);
                return response.isSuccessful();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private boolean funCheckArraySize(){

        // True only for a non-null list with exactly one entry, and that entry equals the
        // signed-in user's name.
        if(mobileNumberList != null && mobileNumberList.size() == 1 && mobileNumberList.get(0).equals(SocialChainApp.getUserName())){
            return true;
        }

        return false;
    }

    @Override
    public void onRun() {
        // The queue's run step only logs, because the sync was already started from onAdded.
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    private void funUpdateSyncTime() {
        // The fetch time is recorded only for syncs that also update contact types.
        if (isChangeContactType) {
            PreferenceManager.setLong("CHECK_FETCH_CONTACT_TIME", new Date().getTime());
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        ChatUtils.printLog("FileCreateDeleteLog", "");

    }

    private void funUpdateManualSync(){
        PreferenceManager.setBoolean("IS_MANUAL_SYNC_ON", false);
    }

    private void funUpdateSharePrefrenc(){
        funUpdateSyncTime();
        funUpdateManualSync();
    }

    /**
     * Returns the nickname unless it is empty or only whitespace, in which case it returns the
     * fallback. funSetSyncRoster passes the mobile number as that fallback.
     */
    private String funGetName(String nickName, String displayName) {
        String processedDisplayName = "";

        if (nickName.isEmpty() || nickName.trim().isEmpty()) {
            processedDisplayName = displayName;
        } else {
            processedDisplayName = nickName;
        }
        return processedDisplayName;
    }


    private String funGetContactId(RealmConversation existingConversation) {
        String processedContactId = "";
        if (existingConversation != null) {
            processedContactId = existingConversation.getContactId();
        }
        return processedContactId;
    }

    private String funGetMobileNum(RealmConversation existingConversation) {
        String processedMobileNum = "";
        if (existingConversation != null) {
            processedMobileNum = existingConversation.getMobileNumber();
        }
        return processedMobileNum;
    }

    private String funGetContactAvatar(String avatar) {
        String contactAvatar = "";
        if (avatar != null) {
            contactAvatar = avatar.trim();
        }
        return contactAvatar;
    }

    private int funGetContactType(boolean isActive) {
        return isActive ? 1 : 0;
    }

    /**
     * Only registered users are written, each looked up twice. The lookup by mobile number
     * supplies the contact id and stored number of the phone contact. The lookup by jid finds the
     * chat conversation that is then created or updated.
     */
    private void funSetSyncRoster(Realm realm, List<UserStatus> userStatusArrayList) {

        for (UserStatus userStatus : userStatusArrayList) {


            String jid = AppUtils.getUserName(userStatus.getJid());
            String mobileNumber = userStatus.getNumber();
            RealmConversation mainExistingConversation = ConversationApi.getConversation(realm, mobileNumber);
            RealmConversation existingConversation = ConversationApi.getConversation(realm, jid);

            if (userStatus.isIs_registered()) {

                String displayName = funGetName(userStatus.getNick(), mobileNumber);
                String contactId = funGetContactId(mainExistingConversation);

                funUpdateConversationRoster(realm, existingConversation, userStatus, jid, displayName, funGetMobileNum(mainExistingConversation), contactId);
                funUpdateContactToInvisible(realm, contactId);
                funSendWelcomeMsg(realm, userStatus.isIs_new(), jid);

            }


        }
    }

    /**
     * Adds at most one welcome message per jid per job. It does so only for users the server marks
     * as new, other than the user, whose conversation is valid and who have no messages yet. The
     * jid is recorded before the validity check, so an invalid conversation is not checked again
     * later in the same job.
     */
    private void funSendWelcomeMsg(Realm realm, boolean isNew, String jid) {

        if (!isNew) return;
        if (jid.equals(SocialChainApp.getUserName())) return;
        if(sendedJID.contains(jid)) return;

        sendedJID.add(jid);
        RealmConversation existingConversation = ConversationApi.getConversation(realm, jid);
        if (!DBUtils.checkRealmObjectValid(existingConversation)) return;

        RealmMessage message = new RealmMessage();
        if (!MessageApi.checkMessagesExistOrNot(realm, jid)) {

            message.setStanzaId(AppUtils.getNewMsgID());

            // The stored message uses bubble type 8, with the new user's jid as both its
            // conversation and its sender.
            message.setBubbleType(8);
            message.setMessage(ChatUtils.getWelComeMessage(existingConversation.getName()));

            message.setMessageDirection(0);
            message.setMessageTime(ChatUtils.getCurrentTime());
            message.setReadSend(false);

            message.setConversationJid(jid);
            message.setSenderJid(jid);

            MessageApi.addChatMessage(realm, message);

            ChatData chatMessageEvent = new ChatData();
            chatMessageEvent.setToJid(jid);
            chatMessageEvent.setSenderJid(jid);
            // The notification event carries bubble type -21, not the stored message's 8. That is
            // the value the display check below tests.
            chatMessageEvent.setBubbleType(-21);
            if (PreferenceManager.isUserLoggedIn() && AppUtils.shoudShowNotification(chatMessageEvent.getToJid())) {

                if (AppUtils.shouldBubbleAbleToDisplayNotification(chatMessageEvent.getBubbleType())) {
                    NotificationUtils notificationUtils = NotificationUtils.getInstance(SocialChainApp.getInstance());
                    notificationUtils.displayNotification(realm,chatMessageEvent);
                }
            }
        }
    }


    /**
     * The conversation passed in is the one found by jid. When none exists, a new one is inserted
     * with the jid, the display name and type 1. Its mobile number and contact id come from the
     * phone-number conversation, or are empty strings when there is none.
     */
    private void funUpdateConversationRoster(Realm realm, RealmConversation mainExistingConversation, UserStatus userStatus, String jid, String displayName,
                                             String mobileNum, String contactId) {

        if (mainExistingConversation == null) {
            RealmConversation newConversation = new RealmConversation(jid, displayName, 1);
            // Contact type is set only when the job was created with isChangeContactType;
            // otherwise it stays as the constructor left it.
            if (isChangeContactType)
                newConversation.setContactType(funGetContactType(userStatus.isIs_active()));

            newConversation.setAvatar(funGetContactAvatar(userStatus.getAvatar()));
            newConversation.setMobileNumber(mobileNum);
            newConversation.setContactId(contactId);
            newConversation.setMuteConversation(newConversation.getMuteConversation());
            newConversation.setPinConversation(newConversation.isPinConversation());
            newConversation.setMemberProfile(userStatus.getUser_profile());
            ConversationApi.insertOrUpdate(realm, newConversation);
        } else {
            funUpdateExistingConversation(realm, mainExistingConversation, userStatus, jid, contactId, displayName);
        }

    }

    /**
     * All changes happen in one Realm transaction. The contact id is replaced only when the phone
     * conversation supplied a non-empty one, so an existing link is kept. The conversation type is
     * always set to 1.
     */
    private void funUpdateExistingConversation(Realm realm, RealmConversation mainExistingConversation, UserStatus userStatus, String jid, String contactId, String displayName) {

        realm.executeTransaction(r -> {
            if (isChangeContactType)
                mainExistingConversation.setContactType(funGetContactType(userStatus.isIs_active()));

            mainExistingConversation.setAvatar(funGetContactAvatar(userStatus.getAvatar()));
            mainExistingConversation.setMobileNumber(jid);

            if (!contactId.isEmpty())
                mainExistingConversation.setContactId(contactId);

            mainExistingConversation.setName(displayName);
            mainExistingConversation.setConversationType(1);
            mainExistingConversation.setMuteConversation(mainExistingConversation.getMuteConversation());
            mainExistingConversation.setPinConversation(mainExistingConversation.isPinConversation());
            mainExistingConversation.setMemberProfile(userStatus.getUser_profile());
            ConversationApi.insertOrUpdate(r, mainExistingConversation);
        });

    }

    /**
     * Does nothing when the contact id is empty or when at most one conversation carries it. With
     * two or more such conversations, it calls updateContactToInvisibleFromContactType for that
     * id.
     */
    private void funUpdateContactToInvisible(Realm realm, String contactId) {

        if (contactId.isEmpty()) return;
        List<RealmConversation> listOfContacts = ConversationApi.getContactListFromContactId(realm, contactId);

        if (listOfContacts == null || listOfContacts.size() <= 1) return;
        ConversationApi.updateContactToInvisibleFromContactType(realm, contactId);
    }

}
