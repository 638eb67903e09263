package go.socialchains.app.modal.contacts;

import java.util.ArrayList;

/**
 * A phone contact offered for an SMS invite (InviteContactsFragment, ReferContactsFragment,
 * InviteContactsListAdapter). Built locally from a RealmConversation; never sent to the server.
 */
public class ContactInviteModel {

    /**
     * Shown in the list and used for search and initials. The adapter calls length() on it
     * without a null check.
     */
    private String contactName;

    /**
     * Used as the SMS recipient when multipleContactNumbersList is null or empty; also part of the
     * selection key.
     */
    private String phoneNumber;

    /**
     * Device contact id; with phoneNumber it identifies a selected row.
     */
    private String contactId;

    /**
     * All numbers of a contact that has several. When non-empty, each is added to the SMS
     * recipients instead of phoneNumber. Null until set.
     */
    private ArrayList<String> multipleContactNumbersList;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public ArrayList<String> getMultipleContactNumbersList() {
        return multipleContactNumbersList;
    }

    public void setMultipleContactNumbersList(ArrayList<String> multipleContactNumbersList) {
        this.multipleContactNumbersList = multipleContactNumbersList;
    }

    @Override
    public String toString() {
        return "ContactInviteModel{" +
                "contactName='" + contactName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", contactId='" + contactId + '\'' +
                ", multipleContactNumbersList=" + multipleContactNumbersList +
                '}';
    }
}
