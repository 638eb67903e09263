/*
 * Wraps a single ContactItem under the JSON key "error_msg", letting Gson read that key's object
 * as a typed contact.
 */
package go.socialchains.app.modal.contacts;

import com.google.gson.annotations.SerializedName;

public class ErrorMessage {

    @SerializedName("error_msg")
    ContactItem contactItem;

    public ContactItem getContactItem() {
        return contactItem;
    }

    public void setContactItem(ContactItem contactItem) {
        this.contactItem = contactItem;
    }
}
