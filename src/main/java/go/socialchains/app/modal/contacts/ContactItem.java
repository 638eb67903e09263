/*
 * Models one contact with names, ids, phones, emails, websites, addresses and further optional
 * details, converted to and from JSON by Gson. Fields with a SerializedName use that key; the rest
 * are written and read under their Java field names, since Gson includes every non-transient
 * field. Gson builds instances through the implicit no-argument constructor, so the field
 * initializers run first and survive when a key is missing from the input. The class only stores
 * values; every setter assigns the reference it is given without checking or copying it.
 */
package go.socialchains.app.modal.contacts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactItem {
    /**
     * Both name fields start as a single space instead of null, so a contact read without
     * "first_name" or "last_name" still returns a non-null one-space string.
     */
    @SerializedName("last_name")
    private String lastName =" ";
    @SerializedName("contact_id")
    private String contactId;
    @SerializedName("first_name")
    private String firstName =" ";
    private String contactName;
    private String displayName;
    private String contactPhoto;

    /**
     * The phone, email, website and address lists start empty, so a missing key yields an empty
     * list; calling a setter with null replaces the list with null.
     */
    @SerializedName("phones")
    ArrayList<PhoneField> phoneNUmbers = new ArrayList<>();

    @SerializedName("emails")
    ArrayList<EmailField> emailIds = new ArrayList<>();

    @SerializedName("raw_contact_id")
    private String rawContactId;

    @SerializedName("websites")
    private ArrayList<WebsiteField> websites = new ArrayList<>();

    private String sipAddress;

    /**
     * Unlike the lists above, imsList, eventsList and relationsList start as null and stay null
     * unless set or present in the input.
     */
    private ArrayList<ContactField> imsList;

    private String nickName;

    @SerializedName("address")
    private ArrayList<AddressField> addresses=new ArrayList<>();

    private ArrayList<ContactField> eventsList;

    private String notes;

    private ArrayList<ContactField> relationsList;

    /**
     * A single ContactField rather than a list, read from and written to the key "company".
     */
    private ContactField company;



    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getContactPhoto() {
        return contactPhoto;
    }

    public void setContactPhoto(String contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    public void setSipAddress(String sipAddress) {
        this.sipAddress = sipAddress;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public ArrayList<PhoneField> getPhoneNUmbers() {
        return phoneNUmbers;
    }

    public void setPhoneNUmbers(ArrayList<PhoneField> phoneNUmbers) {
        this.phoneNUmbers = phoneNUmbers;
    }

    /**
     * getEamilids/setEamilids and getEmailIds/setEmailIds both read and write the same emailIds
     * field, so either pair sees the other's changes.
     */
    public ArrayList<EmailField> getEamilids() {
        return emailIds;
    }

    public void setEamilids(ArrayList<EmailField> eamilids) {
        this.emailIds = eamilids;
    }

    public ArrayList<WebsiteField> getWebsites() {
        return websites;
    }

    public void setWebsites(ArrayList<WebsiteField> websites) {
        this.websites = websites;
    }

    public ArrayList<ContactField> getImsList() {
        return imsList;
    }

    public void setImsList(ArrayList<ContactField> imsList) {
        this.imsList = imsList;
    }

    public ArrayList<ContactField> getEventsList() {
        return eventsList;
    }

    public void setEventsList(ArrayList<ContactField> eventsList) {
        this.eventsList = eventsList;
    }

    public ArrayList<ContactField> getRelationsList() {
        return relationsList;
    }

    public void setRelationsList(ArrayList<ContactField> relationsList) {
        this.relationsList = relationsList;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public ContactField getCompany() {
        return company;
    }

    public void setCompany(ContactField company) {
        this.company = company;
    }

    public String getRawContactId() {
        return rawContactId;
    }

    public void setRawContactId(String rawContactId) {
        this.rawContactId = rawContactId;
    }

    public ArrayList<EmailField> getEmailIds() {
        return emailIds;
    }

    public void setEmailIds(ArrayList<EmailField> emailIds) {
        this.emailIds = emailIds;
    }

    public ArrayList<AddressField> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<AddressField> addresses) {
        this.addresses = addresses;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
