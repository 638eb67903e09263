/*
 * Maps one JSON contact entry with its contact and raw contact ids, an "id" value, a "msg" text
 * and an "error_msg" object, all filled by Gson through the annotated keys.
 */
package go.socialchains.app.modal.contacts;

import com.google.gson.annotations.SerializedName;

public class ContactResposneItem {
    @SerializedName("contact_id")
    String contactId;

    @SerializedName("id")
    String serverId;

    @SerializedName("raw_contact_id")
    String rawContactId;

    @SerializedName("msg")
    String message;

    /**
     * Gson parses "error_msg" as a whole ContactItem, so the input must carry a JSON object or
     * null under that key; a plain string there makes parsing fail.
     */
    @SerializedName("error_msg")
    ContactItem errorMsg;

    public String getRawContactId() {
        return rawContactId;
    }

    public void setRawContactId(String rawContactId) {
        this.rawContactId = rawContactId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ContactItem getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(ContactItem errorMsg) {
        this.errorMsg = errorMsg;
    }
}
