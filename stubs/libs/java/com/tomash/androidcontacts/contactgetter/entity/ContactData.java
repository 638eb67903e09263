// Stand-in for the AndroidContacts library (com.tomash.androidcontacts.contactgetter). A small
// replacement written for this project from the app's calls; it is not the published library.
package com.tomash.androidcontacts.contactgetter.entity;

import java.util.ArrayList;
import java.util.List;

/** One contact: its id, display name and phone numbers. */
public class ContactData {
    private final int contactId;
    private final String compositeName;
    private final List<PhoneNumber> phoneList = new ArrayList<>();

    public ContactData(int contactId, String compositeName) {
        this.contactId = contactId;
        this.compositeName = compositeName;
    }

    /** ContactsContract.Contacts._ID. */
    public int getContactId() {
        return contactId;
    }

    /** The contact's display name (may be null). */
    public String getCompositeName() {
        return compositeName;
    }

    /** The contact's phone numbers; empty when it has none. */
    public List<PhoneNumber> getPhoneList() {
        return phoneList;
    }
}
