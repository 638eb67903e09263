/*
 * Imports device address-book contacts into the Realm conversation table and queues a roster sync
 * for the jids that need it. onAdded rebuilds the user's own conversation, and onRun reads every
 * contact and normalizes each number into a jid with the stored country code. It then inserts or
 * updates one conversation per jid inside a single transaction. The preference IS_MANUAL_SYNC_ON
 * is raised during the import and lowered here only on failure or when no jid needs syncing.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.tomash.androidcontacts.contactgetter.entity.ContactData;
import com.tomash.androidcontacts.contactgetter.entity.PhoneNumber;
import com.tomash.androidcontacts.contactgetter.main.contactsGetter.ContactsGetterBuilder;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FetchContactsJob extends Job {

    /**
     * True means a delta sync: only numbers whose contact id was not stored before are sent to the
     * roster.
     */
    private final boolean isDeltaSync;
    private List<String> contactIdList = new ArrayList<>();

    public FetchContactsJob(boolean isDeltaSync) {
        // singleInstanceBy keeps at most one waiting job with this id in the queue, so repeated
        // triggers collapse into one.
        super(new Params(1000)
            .singleInstanceBy("FetchContactsJob")
            .persist());
        this.isDeltaSync = isDeltaSync;
    }

    @Override
    public void onAdded() {
        String rId = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(rId, getClass().getName());
            // Delete then insert rebuilds the self conversation from the current user name.
            ConversationApi.deleteSelfConversation(realm);
            ConversationApi.insertSelfConversation(realm,SocialChainApp.getUserName());
            // Known buddy contacts are cleared unless the SYNC_CONTACT_FOR_INVITE flag is set.
            if (!PreferenceManager.getBoolean("SYNC_CONTACT_FOR_INVITE")) {
                ConversationApi.funDeleteKnownBuddyContact(realm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, rId, getClass().getName());
            }
        }
    }

    @Override
    public void onRun() {
        String rId = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(rId, getClass().getName());
            copyContactIntoDbNEW(realm);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a countryCode preference that is not a number, lands here and
            // lowers the flag that copyContactIntoDbNEW raised.
            PreferenceManager.setBoolean("IS_MANUAL_SYNC_ON", false);
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, rId, getClass().getName());
            }
        }
    }

    /**
     * Called inside the import transaction. A null result creates a type 1 conversation named
     * after the contact; an existing one is switched to type 1 but keeps its name. Both paths
     * store the phone label, the raw number and the contact id as a string.
     */
    private void funAddContactIntoTable(Realm realm, RealmConversation result, String jid, PhoneNumber phone, ContactData contact) {
        if (result == null) {
            RealmConversation rosterItem = new RealmConversation(jid, contact.getCompositeName(), 1);
            rosterItem.setContactTypeForContacts(phone.getLabelName());
            rosterItem.setMobileNumber(phone.getMainData());
            rosterItem.setContactId(contact.getContactId() + "");
            rosterItem.setMuteConversation(rosterItem.getMuteConversation());
            rosterItem.setPinConversation(rosterItem.isPinConversation());
            ConversationApi.insertOrUpdate(realm, rosterItem);
        } else {
            result.setConversationType(1);
            result.setName(result.getName());
            result.setContactId(contact.getContactId() + "");
            result.setContactTypeForContacts(phone.getLabelName());
            result.setMobileNumber(phone.getMainData());
            ConversationApi.insertOrUpdate(realm, result);
        }
    }

    /**
     * Returns oldName when conType is 1 and compositeName otherwise; for example, type 3 with "A"
     * and "B" gives "B".
     */
    private String funGetContactName(int conType, String oldName, String compositeName) {
        return conType != 1 ? compositeName : oldName;
    }

    /**
     * Accepts a jid only if it is longer than 7 characters and differs from the user's id, and the
     * user's id is not the raw number; a 7-character jid such as "1234567" is dropped.
     */
    private boolean funCheckSelfJid(String jid, String myUid, String mainData) {
        return !jid.isEmpty() && jid.length() > 7 && !jid.equals(myUid) && !myUid.equals(mainData);
    }

    private void copyContactIntoDbNEW(Realm realm) {
        PreferenceManager.setBoolean("IS_MANUAL_SYNC_ON", true);
        List<ContactData> list = new ContactsGetterBuilder(SocialChainApp.getInstance()).allFields().buildList();
        List<String> newUserList = new ArrayList<>();
        String myUID = SocialChainApp.getUserName();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(SocialChainApp.getInstance());
        // countryCode is parsed as an integer calling code and mapped to a region code that the
        // number normalization below receives.
        String regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(PreferenceManager.getString("countryCode")));
        if (isDeltaSync) {
            contactIdList = ConversationApi.checkContactIsExistOrNot(realm);
        }
        // One transaction covers the whole import, so an exception partway through rolls back
        // every write of this run.
        realm.executeTransaction(realm1 -> {
            for (ContactData contact : list) {
                // Contacts with a blank name are skipped along with all their numbers.
                if (contact.getCompositeName() != null && !contact.getCompositeName().trim().isEmpty()) {
                    for (PhoneNumber phone : contact.getPhoneList()) {
                        String jid = Utilities.phoneNumberWithCountryCodeForSync(phone.getMainData(), phone.getLabelName(), regionCode, phoneUtil);
                        if (funCheckSelfJid(jid, myUID, phone.getMainData())) {
                            RealmConversation result = ConversationApi.getConversation(realm1, jid);
                            // The write comes before the delta check, so known contacts still get
                            // their number and label refreshed.
                            funAddContactIntoTable(realm1, result, jid, phone, contact);
                            // On delta sync only contacts not known before are synced with the roster
                            if (isDeltaSync) {
                                if (!contactIdList.contains(contact.getContactId() + "")) {
                                    newUserList.add(jid);
                                }
                            } else {
                                newUserList.add(jid);
                            }
                        }
                    }
                }
            }
        });
        if (newUserList.size() > 0) {
            // The new job gets its own copy of the list before this one is cleared.
            SocialChainApp.getRosterJobManager().addJobInBackground(new SyncRosterJob(new ArrayList<>(newUserList), true));
            newUserList.clear();
        } else {
            // With nothing to sync, the fetch time is recorded and the flag is lowered here.
            funClearSynAndUpdateTime();
        }
    }

    private void funClearSynAndUpdateTime() {
        PreferenceManager.setLong("CHECK_FETCH_CONTACT_TIME", new Date().getTime());
        PreferenceManager.setBoolean("IS_MANUAL_SYNC_ON", false);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

}
