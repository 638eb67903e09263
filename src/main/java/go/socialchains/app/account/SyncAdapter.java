/*
 * Runs contacts sync for the app's account. Each pass reads new, modified and deleted contacts
 * from ContactsOperator, sends at most one kind of change to the server, records the server's
 * answer in the local sync-data provider, and then requests another pass. The kinds are checked in
 * the order new, modified, deleted, so deletions go out only in a pass where both other lists are
 * empty. The Retrofit calls are asynchronous; their callbacks write to the content provider and
 * call performSync, which chains passes until a pass sends nothing or a call does not succeed.
 */
package go.socialchains.app.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import go.socialchains.app.contacts.ContactDataProvider;
import go.socialchains.app.contacts.ContactsOperator;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.contacts.ContactDeleteItem;
import go.socialchains.app.modal.contacts.ContactDeleteResponse;
import go.socialchains.app.modal.contacts.ContactItem;
import go.socialchains.app.modal.contacts.ContactResposneItem;
import go.socialchains.app.services.ApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "syncadapter";

    private static Boolean isSyncInProgress = false;
    private final ContentResolver resolver;
    private Context context;
    /**
     * Static, and reassigned by every constructor, so all instances and their callbacks read the
     * token, user id and domain through the instance set up last.
     */
    static SecurePrefsManager securePrefsManager;


    private ApiClient apiClient;

    public SyncAdapter(Context context, boolean autoInitialize) {
        this(context, autoInitialize, false);
    }

    /**
     * The two-argument constructor passes false for allowParallelSyncs.
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);

        resolver = context.getContentResolver();
        this.context = context;

        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);

        // A new instance's field is still null here, so each adapter creates its own ApiClient.
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    /**
     * None of the framework arguments are read; the contacts to send come from ContactsOperator,
     * and the pass returns before its requests complete.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.w(TAG, "Starting synchronization...");
        Log.i(TAG, "inside onperform sync" + PreferenceManager.isContactSyncEnabled());
        if(!PreferenceManager.isContactSyncEnabled()){
            Log.i(TAG, "sync enabled is false");
            return;
        }
        ContactsOperator obj = ContactsOperator.getInstance(getContext());
        ArrayList<ContactItem> newContactsList = obj.getNewContacts();
        ArrayList<ContactItem> modifiedContactsList = obj.getModifiedContacts();
        ArrayList<Long> deletedContactsList = obj.getDeletedContacts();
        // Example: with 3 new contacts and 2 deleted ones, this pass uploads the 3 and leaves the
        // 2 for a later pass.
        if(newContactsList != null && newContactsList.size() > 0){
            syncNewContacts(newContactsList);
        } else if(modifiedContactsList != null && modifiedContactsList.size() > 0){
            // modified contacts are not synced; deletions wait until there are none
        } else if(deletedContactsList != null && deletedContactsList.size() > 0){
            for(Long ids : deletedContactsList){
                Log.w(TAG, "deleted ids "+ids);
            }
            ContactDeleteItem contactDeleteItem = new ContactDeleteItem();
            // The Long ids from the deleted list are sent as the request's server ids.
            contactDeleteItem.setServerIds(deletedContactsList);
            deleteContacts(contactDeleteItem);
        }
        Log.w(TAG, "need to add the logic");
    }

    /**
     * Logs each string in the list; a null list logs nothing.
     */
    void displayData(ArrayList<String> listContact) {
        if (listContact != null) {


            for (String sr : listContact) {

                Log.i(TAG, "Data 1 " + sr);
            }

        }
    }

    void displayData1(ArrayList<String> listContact1) {
        if (listContact1 != null) {


            for (String sr : listContact1) {
                Log.i(TAG, "Data 1 " + sr);
            }

        }
    }

    /**
     * Sends all new contacts in one contactsync request with the stored token and user id. A
     * successful status stores any returned mappings and then starts the next pass, even when the
     * body is null.
     */
    void syncNewContacts(ArrayList<ContactItem> contactItemArrayList){
        Log.w(TAG, "Contact information size " + contactItemArrayList.size());
        for(ContactItem contactItem :contactItemArrayList){
            Log.w(TAG, "Contact information " + contactItem.getContactId() + " \nName : " + contactItem.getContactName());
        }
        if(contactItemArrayList != null && contactItemArrayList.size() > 0){
            apiClient.getApi().contactsync(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), contactItemArrayList).enqueue(new Callback<List<ContactResposneItem>>() {
                @Override
                public void onResponse(Call<List<ContactResposneItem>> call, Response<List<ContactResposneItem>> response) {
                    Log.w(TAG, "on response"+response.toString()+" calll "+call.toString());
                    if(response.isSuccessful()){
                        if(response.body() != null){
                            Log.w(TAG, "on success"+response.body());
                            insertSuccessFields(response.body());
                        }
                        initiateResync();
                    }
                    // Only a successful response goes on to the next sync. An error status or
                    // onFailure ends the chain until the next periodic or manual sync.
                }

                @Override
                public void onFailure(Call<List<ContactResposneItem>> call, Throwable t) {
                    Log.w(TAG, "on failure"+call.toString()+" throwable "+t.getMessage());
                }
            });
        }
    }

    /**
     * Inserts one row per response item linking the device contact id and raw contact id to the
     * server id, tagged with the current domain. deleteSuccessFields later matches rows on that
     * server id and domain. An empty list inserts nothing.
     */
    void insertSuccessFields(List<ContactResposneItem> responseItems){
        for(ContactResposneItem contactResposneItem : responseItems){
            Log.i(TAG, "contact id "+contactResposneItem.getContactId()+" \nRaw contact id "+contactResposneItem.getRawContactId()+" \ncontact server id  "+contactResposneItem.getServerId()+" \nmessage  "+contactResposneItem.getMessage()+" \nerror object "+contactResposneItem.getErrorMsg()+" \n");

            ContentValues contentValues = new ContentValues();
            contentValues.put("contact_id", contactResposneItem.getContactId());
            contentValues.put("raw_contact_id", contactResposneItem.getRawContactId());
            contentValues.put("contact_server_id", contactResposneItem.getServerId());
            contentValues.put("contact_domain", securePrefsManager.getString("domain"));
            Uri newContactUri = getContext().getContentResolver().insert(ContactDataProvider.SYNCDATA_CONTENT_URI,contentValues);
            Log.i(TAG, "uri  "+newContactUri);

        }
    }

    /**
     * Sends nothing when the id list is null or empty. Otherwise it makes one contactdelete
     * request; on success it removes the matching local rows and starts the next pass.
     */
    void deleteContacts(ContactDeleteItem contactDeleteItem){
        if(contactDeleteItem.getServerIds() != null && contactDeleteItem.getServerIds().size() > 0){
            apiClient.getApi().contactdelete(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), contactDeleteItem).enqueue(new Callback<ContactDeleteResponse>() {
                @Override
                public void onResponse(Call<ContactDeleteResponse> call, Response<ContactDeleteResponse> response) {
                    Log.w(TAG, "on response"+response.toString()+" calll "+call.toString());
                    if(response.isSuccessful()){
                        if(response.body() != null){
                            Log.w(TAG, "on success"+response.body().getDeletedIds());
                            deleteSuccessFields(response.body());
                        }
                        initiateResync();
                    }
                }

                @Override
                public void onFailure(Call<ContactDeleteResponse> call, Throwable t) {
                    Log.w(TAG, "on failure"+call.toString()+" throwable "+t.getMessage());
                }
            });
        }
    }

    void deleteSuccessFields(ContactDeleteResponse contactDeleteResponse){
        ArrayList<String> deletedIds = contactDeleteResponse.getDeletedIds();
        Log.i(TAG, "deleted server ids size "+deletedIds.size()+" \n");
        for(String id : deletedIds){
            Log.i(TAG, "deleted server id  "+id+" \n");

            // Removes only rows whose server id and domain both match. The count is the number of
            // rows removed, and 0 when none matched.
            int count = getContext().getContentResolver().delete(ContactDataProvider.SYNCDATA_CONTENT_URI, "contact_server_id = ? AND contact_domain = ?", new String[]{id, securePrefsManager.getString("domain")});
            Log.i(TAG, "deleted count  "+count);
        }
    }
    /**
     * Static, so SocialChainsAccount can call it without an adapter. It queues a manual, expedited
     * sync of the contacts authority for the fixed account, and onPerformSync runs later on the
     * framework's thread, not inside this call.
     */
    public static void performSync() {
        Log.i(TAG, "inside perform sync" + PreferenceManager.isContactSyncEnabled());
        if(!PreferenceManager.isContactSyncEnabled()){
            Log.i(TAG, "sync enabled is false");
            return;
        }

        Bundle b = new Bundle();
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        b.putBoolean(ContactsContract.CALLER_IS_SYNCADAPTER, false);
        ContentResolver.requestSync(SocialChainsAccount.getAccount(), ContactsContract.AUTHORITY , b);
    }

    /**
     * Called from the success callbacks so that each finished upload or delete queues the next
     * pass.
     */
    void initiateResync(){
        performSync();
    }

}
