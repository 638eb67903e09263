/*
 * Picks the device contacts that must be sent to the server and turns them into ContactItem
 * objects. New contacts are raw contacts in the Android contacts provider that are missing from
 * ContactDataProvider's syncdata table for the current domain. Modified contacts are those flagged
 * dirty and not deleted, and deleted contacts are mapped to server ids through the syncdata table.
 * Each id list is cut to Constant.CONTACT_SYNC_BATCH_SIZE. readRawContacts then loads each id's
 * Data rows, and the append helpers fill in the phone, email, website and name fields. One shared
 * instance holds the Context that every resolver query uses.
 */
package go.socialchains.app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import go.socialchains.app.helper.Constant;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.contacts.ContactField;
import go.socialchains.app.modal.contacts.ContactItem;
import go.socialchains.app.modal.contacts.EmailField;
import go.socialchains.app.modal.contacts.PhoneField;
import go.socialchains.app.modal.contacts.WebsiteField;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ContactsOperator {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ContactsOperator mContactOperator;

    public Context context;

    private ContactsOperator(Context context){
        this.context = context;
    }

    /**
     * Only the context from the first call is stored; a context passed later is ignored because
     * the existing instance is returned unchanged.
     */
    public static ContactsOperator getInstance(Context context){
        if(mContactOperator == null){
            mContactOperator = new ContactsOperator(context);
        }
        return mContactOperator;
    }


    /**
     * Returns at most one batch of raw contacts that are not deleted and are not yet recorded in
     * the tracking table for the current domain.
     */
    public ArrayList<ContactItem> getNewContacts(){

        ArrayList<Long> rawContactsToSync = null;

        ArrayList<Long> rawcontactsFronContactsData = readRawContactIds(); //read all the raw contacts from contact provider
        Log.i("syncadapter", " rawcontacts size from contacts db" + rawcontactsFronContactsData.size());

        ArrayList<Long> rawContactsFromTrackingData = readSyncedRawContactIds(); //read tracking data from sqlite database
        Log.i("syncadapter", " rawcontacts size from tracking db" + rawContactsFromTrackingData.size());

        // removeAll compares by Long equality, e.g. device ids [5, 8, 9] minus tracked ids [8]
        // leaves [5, 9].
        rawcontactsFronContactsData.removeAll(rawContactsFromTrackingData); //get a diffrence contacts which are not synced

        if(rawcontactsFronContactsData.size() > Constant.CONTACT_SYNC_BATCH_SIZE) {
            // Copies the first batch into a new list; with a batch size of 40 and 95 pending ids,
            // the first 40 in cursor order are synced now and the rest on later runs.
            rawContactsToSync = new ArrayList<Long>(rawcontactsFronContactsData.subList(0,Constant.CONTACT_SYNC_BATCH_SIZE));

        }else{
            rawContactsToSync = rawcontactsFronContactsData;
        }
        Log.i("syncadapter"," rawcontact ids to sync "+rawContactsToSync.size());

        // The result can hold fewer items than rawContactsToSync, because readRawContacts leaves
        // out raw contacts that have no Data rows.
        return this.readRawContacts(rawContactsToSync); // read data of the selected raw contacts
    }


    /*
    * Sync only 40 modifed contacts
    * */
    public ArrayList<ContactItem> getModifiedContacts(){

        ArrayList<Long> modifiedContacts = null;
        //get the all modified contacts
        Uri rawContactUri = RawContacts.CONTENT_URI;
        // DIRTY = 1 marks raw contacts the contacts provider has changed since the flag was last
        // cleared; requiring DELETED = 0 leaves pending deletions to getDeletedContacts.
        Cursor cursor = context.getContentResolver().query(rawContactUri,new String[]{RawContacts._ID,RawContacts.VERSION},
                RawContacts.DIRTY + "= 1 and " + RawContacts.DELETED + "=0",null,null);
        ArrayList<Long> rawContacts = new ArrayList<>();
        Log.i("syncadapter"," MOdified contacts size "+cursor.getCount());
        while(cursor.moveToNext()){
            long rawContactId = cursor.getLong(cursor.getColumnIndex(RawContacts._ID));
            rawContacts.add(rawContactId);
            Log.i("syncadapter"," version id "+cursor.getString(cursor.getColumnIndex(RawContacts.VERSION)) + "raw contact id "+rawContactId);

        }
        cursor.close();
        //get a 40 nos to sync at a time
        if(rawContacts.size() > Constant.CONTACT_SYNC_BATCH_SIZE) {
            // Same batch cap as for new contacts: only the first batch of ids, in cursor order, is
            // loaded now.
            modifiedContacts = new ArrayList<Long>(rawContacts.subList(0,Constant.CONTACT_SYNC_BATCH_SIZE));

        }else{
            modifiedContacts = rawContacts;
        }

        return  this.readRawContacts(modifiedContacts);
    }

    /*
 * Sync only 40 deleted contacts
 * */
    public ArrayList<Long> getDeletedContacts(){


        ArrayList<Long> serverIds ;
        //get the all deleted contacts
        Uri rawContactUri = RawContacts.CONTENT_URI;
        // Raw contacts with DELETED = 1 stay in the contacts provider until a sync adapter removes
        // them, which is why they can still be read here.
        Cursor cursor = context.getContentResolver().query(rawContactUri,
                                                new String[]{RawContacts._ID},
                                                RawContacts.DELETED + "= 1",
                                                null,
                                                null);

        ArrayList<Long> rawContacts = new ArrayList<Long>();
        while(cursor.moveToNext()){
           rawContacts.add(cursor.getLong(cursor.getColumnIndex(RawContacts._ID)));
        }
        cursor.close();
        //get a 40 nos to sync at a time
        if(rawContacts.size() > Constant.CONTACT_SYNC_BATCH_SIZE) {
             // The cap is applied before the tracking lookup, so at most one batch of ids goes
             // into the IN list.
             rawContacts = new ArrayList<Long>(rawContacts.subList(0,Constant.CONTACT_SYNC_BATCH_SIZE));
        }

        displayData("deleted contacts id  from contacts db",rawContacts);
        //fetch the  corresponding servers id
        serverIds = readDeletedContactsServerIds(rawContacts);

        // A deleted raw contact that was never recorded in the tracking table has no server id, so
        // this list can be shorter than the batch.
        return serverIds;
    }

    /**
     * Looks up server ids for the given raw contact ids in syncdata with no domain filter, e.g.
     * ids [4, 7] give the selection "raw_contact_id IN (4,7 )".
     */
    public ArrayList<Long> readDeletedContactsServerIds(ArrayList<Long> rawContactIds){

        //get the corresponding servers ids for the raw contact ids
        Uri syncDataUri = ContactDataProvider.SYNCDATA_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(syncDataUri,
                new String[]{ContactDataProvider.CONTACT_SERVER_ID},
                ContactDataProvider.RAW_CONTACT_ID + " IN (" + TextUtils.join(",", rawContactIds)+ " )",
                null,
                null);

        Log.i("syncadapter"," comma seperated strings "+TextUtils.join(",", rawContactIds));
        ArrayList<Long>  serverdids =  new ArrayList<Long>();
        // The output follows the order of rows in the tracking table rather than the input order,
        // and a raw contact recorded twice yields two server ids.
        while(cursor!= null && cursor.moveToNext()){
            serverdids.add(cursor.getLong(cursor.getColumnIndex(ContactDataProvider.CONTACT_SERVER_ID)));

        }
        if(cursor != null) cursor.close();

        displayData("deleted server id  from tracking db",serverdids);
        return  serverdids;
    }

    /**
     * Converts each Long with String.valueOf and keeps the order, e.g. [3, 10] becomes {"3",
     * "10"}; an empty list gives an empty array.
     */
    public static String[] getStringArray(ArrayList<Long> arr)
    {
        // declare and initialize string array
        // with same size as ArrayList
        String str[] = new String[arr.size()];

        // Use for loop to convert element
        // of ArrayList into String One by One
        for (int i = 0; i < arr.size(); i++) {

            // Assign each value to String array
            str[i] = String.valueOf(arr.get(i));
        }

        return str;
    }

    /**
     * Reads the raw contact ids recorded for the domain held in SecurePrefsManager, so after a
     * change of domain every contact counts as new in getNewContacts.
     */
    public ArrayList<Long> readSyncedRawContactIds(){
        //get the list of raw Contact ids synced from sqlite database
        Uri syncDataUri = ContactDataProvider.SYNCDATA_CONTENT_URI;
        // If the preference is null, String.valueOf turns it into the text "null", which matches
        // only rows stored under that same text.
        String domain = String.valueOf(SecurePrefsManager.Companion.getInstance(context).getString("domain"));
        Cursor cursor = context.getContentResolver().query(syncDataUri,
                                            new String[]{ContactDataProvider.RAW_CONTACT_ID},
                                            ContactDataProvider.CONTACT_DOMAIN +" = ?",
                                            new String[]{domain},
                                            null);


        ArrayList<Long> rawcontactIDs = new ArrayList<Long>();
        while(cursor != null && cursor.moveToNext()){
            rawcontactIDs.add(cursor.getLong(cursor.getColumnIndex(ContactDataProvider.RAW_CONTACT_ID)));
        }
        if(cursor != null) cursor.close();
        return rawcontactIDs;
    }

    /**
     * Reads aggregate contact ids from ContactsContract.Contacts, sorted by display name, rather
     * than raw contact ids.
     */
    private ArrayList<Long> readContactIds(){

        Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(contactsUri,
                                new String[]{ContactsContract.Contacts._ID},
                                null,
                                null,
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC ");


        ArrayList<Long>  contactIDs = new ArrayList<Long>();
        while(cursor != null && cursor.moveToNext()){

            contactIDs.add(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));

        }

        return contactIDs;
    }

    /**
     * Lists every raw contact id not flagged as deleted, across all accounts; getNewContacts
     * subtracts the tracked ids from this full set.
     */
    ArrayList<Long> readRawContactIds(){
        Uri rawContactUri = RawContacts.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(rawContactUri,new String[]{RawContacts._ID},
                                                                                        RawContacts.DELETED + "=0",
                                                                                         null,
                                                                                        null);
        ArrayList<Long> rawContacts = new ArrayList<>();
        while(cursor.moveToNext()){

            rawContacts.add(cursor.getLong(cursor.getColumnIndex(RawContacts._ID)));
        }
        cursor.close();

        return rawContacts;
    }
    /*
     * read the ids of the modified, not deleted raw contacts from contacts provider
     * */
    ArrayList<Long> readModifiedRawContactIds(){
        // Returns every matching id with no batch cap and loads no ContactItem, unlike
        // getModifiedContacts.
        Uri rawContactUri = RawContacts.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(rawContactUri,new String[]{RawContacts._ID},
                RawContacts.DIRTY + "= 1 and " + RawContacts.DELETED + "=0",null,null);
        ArrayList<Long> rawContacts = new ArrayList<>();
        while(cursor.moveToNext()){
            rawContacts.add(cursor.getLong(cursor.getColumnIndex(RawContacts._ID)));
        }
        return rawContacts;
    }

    /*
 * read the ids of the deleted raw contacts from contacts provider
 * */
    ArrayList<Long> readDeletedRawContactIds(){

        // Returns every raw contact flagged as deleted, with no cap; getDeletedContacts runs the
        // same query and then applies the batch limit.
        Uri rawContactUri = RawContacts.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(rawContactUri,new String[]{RawContacts._ID},
                RawContacts.DELETED + "= 1",null,null);
        ArrayList<Long> rawContacts = new ArrayList<Long>();
        while(cursor.moveToNext()){
           rawContacts.add(cursor.getLong(cursor.getColumnIndex(RawContacts._ID)));
        }

        return rawContacts;
    }

    /**
     * Runs one Data query per raw contact id and builds one ContactItem from its rows; ids with no
     * rows are left out, otherwise the input order is kept.
     */
    public ArrayList<ContactItem> readRawContacts(ArrayList<Long> rawcontactIds){

        ArrayList<ContactItem> contactItems = new ArrayList<>();

       for(Long id : rawcontactIds) {

            Uri contactUri = ContactsContract.Data.CONTENT_URI;
            // The id is a Long, so writing it straight into the selection gives text such as
            // "raw_contact_id = 42".
            Cursor cursor = context.getContentResolver().query(contactUri,
                    null,
                    ContactsContract.Data.RAW_CONTACT_ID + " = " + id,
                    null,
                    null);

           ContactItem contactItem = new ContactItem();
           contactItem.setRawContactId(String.valueOf(id));

           // contact_id is read from the first row only, because every Data row of one raw contact
           // belongs to the same aggregate contact.
           if(cursor.moveToFirst()) {

                contactItem.setContactId(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)));

                do {
                    // Each row has one MIME type and is handled by its own branch; nickname and
                    // names are overwritten by the last matching row, while phones, emails and
                    // websites are appended.
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                        contactItem.setNickName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME)));
                    }
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                        // Only the given and family names are stored on the item; the middle name,
                        // prefix and suffix are logged only.
                        String givenName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        contactItem.setFirstName(givenName);
                        Log.i("Syncadapter", " given namw " + givenName);
                        Log.i("Syncadapter", " middleName " + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));

                        String familyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                        contactItem.setLastName(familyName);
                        Log.i("Syncadapter", " family name " + familyName);
                        Log.i("Syncadapter", " prefix  " + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX)));
                        Log.i("Syncadapter", " SUFIX  " + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)));
                    }
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                        appendPhoneNumber(contactItem, cursor);
                    }
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                        appendEmailids(contactItem, cursor);
                    }
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                        appendCompanyDetails(contactItem, cursor);
                    }

                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                        // The raw contact id names the cached photo file, e.g. id 42 writes
                        // "_socialchains42.png" in the cache directory.
                        appendPhoto(contactItem, cursor, id);
                    }

                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                        appendWebsite(contactItem, cursor);
                    }
                }while (cursor.moveToNext());

                contactItems.add(contactItem);
            }
            cursor.close();
        }
        return contactItems;
    }

    /**
     * Walks aggregate contacts in display-name order and loads each one's Data rows by contact id,
     * so one item merges the rows of all raw contacts linked to that contact.
     */
    public ArrayList<ContactItem> readContacts(){

            ArrayList<ContactItem> contactItems = new ArrayList<ContactItem>();
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            Cursor cursor = context.getContentResolver().query(uri,
                    null,
                    null,
                    null,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC ");

            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    //contact list
                    Uri contactUri = ContactsContract.Data.CONTENT_URI;
                    // CommonDataKinds.Phone.CONTACT_ID names the same contact_id column as Data,
                    // so this selects every Data row of the contact, whatever its MIME type.
                    Cursor cursorCOntact = context.getContentResolver().query(contactUri,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+id,
                            null,
                            null);

                    ContactItem contactItem = new ContactItem();
                    if(cursorCOntact.moveToFirst()) {

                            // The display name is taken from the first Data row; this reader does
                            // not split structured name rows into first and last names.
                            contactItem.setContactName(cursorCOntact.getString(cursorCOntact.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME_PRIMARY)));

                        do{
                                if(cursorCOntact.getString(cursorCOntact.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)){
                                    contactItem.setNickName(cursorCOntact.getString(cursorCOntact.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME)));
                                }

                                if(cursorCOntact.getString(cursorCOntact.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)){
                                    appendPhoneNumber(contactItem, cursorCOntact);
                                }

                                if(cursorCOntact.getString(cursorCOntact.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)){
                                    appendEmailids(contactItem, cursorCOntact);
                                }

                                if(cursorCOntact.getString(cursorCOntact.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)){
                                    appendCompanyDetails(contactItem, cursorCOntact);
                                }

                                if(cursorCOntact.getString(cursorCOntact.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)){
                                        // In this reader the photo file is named after the
                                        // aggregate contact id.
                                        appendPhoto(contactItem, cursorCOntact, id);
                                }

                                if(cursorCOntact.getString(cursorCOntact.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)){
                                    appendWebsite(contactItem, cursorCOntact);
                                }
                            }while(cursorCOntact.moveToNext());

                            contactItems.add(contactItem);
                        }
                        cursorCOntact.close();
                    } while (cursor.moveToNext());

            }
            cursor.close();
            return contactItems;
    }

    /**
     * Creates the phone list on first use, then appends one PhoneField for each phone row.
     */
    private void appendPhoneNumber(ContactItem contactItem, Cursor cursorContact) {

        if(contactItem.getPhoneNUmbers() == null){

            contactItem.setPhoneNUmbers(new ArrayList<>());
        }
        PhoneField  phoneField = new PhoneField();

        phoneField.setPhone(cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

        int type = cursorContact.getInt(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
        // Maps Android phone types to kind codes: home gives "0", work "1" and mobile "2"; any
        // other type, e.g. TYPE_OTHER, leaves the kind unset.
        switch (type){

            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME :
                phoneField.setKind("0");
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE :
                phoneField.setKind("2");
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                phoneField.setKind("1");
                break;

        }

        contactItem.getPhoneNUmbers().add(phoneField);
    }

    private void appendEmailids(ContactItem contactItem, Cursor cursorContact) {

        if(contactItem.getEamilids() == null){
            contactItem.setEamilids(new ArrayList<>());
        }
        EmailField emailField = new EmailField();
        emailField.setEmail(cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));

        int type= cursorContact.getInt(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

        // Home gives kind "0" and other gives "1"; work, mobile and custom email types leave the
        // kind unset.
        switch (type){
            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                emailField.setKind("0");
                break;

            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                emailField.setKind("1");
                break;
        }

        contactItem.getEamilids().add(emailField);
    }

    /**
     * Reads the organization row's company name into data1 and the job title into data2 of a
     * ContactField.
     */
    public void appendCompanyDetails(ContactItem contactItem, Cursor cursorContact){

            String workName = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
            String designation = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
            ContactField  workDetails = new ContactField();
            workDetails.setData1(workName);
            workDetails.setData2(designation);
    }

    /**
     * Appends one WebsiteField for each website row and creates the list on first use; the URL is
     * stored as read, even when it is null.
     */
    public void appendWebsite(ContactItem contactItem, Cursor cursorContact){

        String website = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));

        if(contactItem.getWebsites() == null){

            contactItem.setWebsites(new ArrayList<>());
        }
        WebsiteField  websiteField = new WebsiteField();
        websiteField.setWebsite(website);

        contactItem.getWebsites().add(websiteField);
    }

    /**
     * Decodes the PHOTO blob, the contact's thumbnail, and writes it as a PNG in the app cache
     * directory; a row with no blob writes nothing.
     */
    public void  appendPhoto(ContactItem contactItem, Cursor cursorContact, long contctId ){

        String image = null;
        byte imageByte[] = cursorContact.getBlob(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
        if(imageByte != null) {
            // If the bytes cannot be decoded, decodeByteArray returns null, the compress call
            // below throws, and the catch block prints the stack trace.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
             /*store the images in the cache directory */
            File file = context.getCacheDir();
            // The file name depends only on the given id, so a later call with the same id
            // overwrites the earlier image.
            File imageFileName = new File(file.getPath() + "/_socialchains" + contctId + ".png");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(imageFileName);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // The stream may already have been closed in the try block; closing a
                // FileOutputStream a second time has no effect.
                if (out != null) {
                    try { out.close(); } catch (Exception e) { e.printStackTrace(); }
                }
            }
            image = imageFileName.getPath();
        }
    }

    /**
     * Logs the label and then one line per id under the "syncadapter" tag; for an empty list only
     * the label is logged.
     */
    public void displayData(String string,ArrayList<Long> rawids){
        Log.i("syncadapter","message "+string);
        for(Long id: rawids){
            Log.i("syncadapter","id :  " +id);
        }

    }


}
