// Stand-in for the AndroidContacts library (com.tomash.androidcontacts.contactgetter). A small
// replacement written for this project from the app's calls; it is not the published library.
package com.tomash.androidcontacts.contactgetter.main.contactsGetter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.tomash.androidcontacts.contactgetter.entity.ContactData;
import com.tomash.androidcontacts.contactgetter.entity.PhoneNumber;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device contacts through the ContentResolver: every row of Contacts.CONTENT_URI
 * (id, display name), then every Phone row attached to its contact. Needs READ_CONTACTS; a missing
 * provider or null cursor gives an empty list.
 */
public class ContactsGetterBuilder {
    private final Context context;

    public ContactsGetterBuilder(Context context) {
        this.context = context;
    }

    /** Kept for the app's call chain; names and phone numbers are always read. */
    public ContactsGetterBuilder allFields() {
        return this;
    }

    public List<ContactData> buildList() {
        ContentResolver resolver = context.getContentResolver();
        Map<Long, ContactData> contacts = new LinkedHashMap<>();

        Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts._ID + " ASC");
        if (c != null) {
            try {
                int idCol = c.getColumnIndex(ContactsContract.Contacts._ID);
                int nameCol = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                while (c.moveToNext()) {
                    long id = c.getLong(idCol);
                    String name = nameCol >= 0 ? c.getString(nameCol) : null;
                    contacts.put(id, new ContactData((int) id, name));
                }
            } finally {
                c.close();
            }
        }

        Cursor p = resolver.query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL},
                null, null, null);
        if (p != null) {
            try {
                int idCol = p.getColumnIndex(Phone.CONTACT_ID);
                int numberCol = p.getColumnIndex(Phone.NUMBER);
                int typeCol = p.getColumnIndex(Phone.TYPE);
                int labelCol = p.getColumnIndex(Phone.LABEL);
                while (p.moveToNext()) {
                    ContactData contact = contacts.get(p.getLong(idCol));
                    if (contact == null) {
                        continue;
                    }
                    String number = p.getString(numberCol);
                    int type = typeCol >= 0 && !p.isNull(typeCol) ? p.getInt(typeCol) : Phone.TYPE_OTHER;
                    String label = labelCol >= 0 ? p.getString(labelCol) : null;
                    CharSequence typeLabel = Phone.getTypeLabel(context.getResources(), type, label);
                    contact.getPhoneList().add(new PhoneNumber(number, type,
                            typeLabel == null ? "" : typeLabel.toString()));
                }
            } finally {
                p.close();
            }
        }
        return new ArrayList<>(contacts.values());
    }
}
