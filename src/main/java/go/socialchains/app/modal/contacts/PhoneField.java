package go.socialchains.app.modal.contacts;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of ContactItem's "phones" array sent to POST a/{uid}/api/v1/contactsync/, e.g.
 * {"phone": "+15550100", "kind": "2"}. ContactsOperator sets kind to "0" (home), "1" (work) or
 * "2" (mobile); for other phone types kind stays null and Gson leaves it out.
 */
public class PhoneField {

    @SerializedName("phone")
    private String phone;

    @SerializedName("kind")
    private String kind;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "PhoneField{" +
                "phone='" + phone + '\'' +
                ", kind='" + kind + '\'' +
                '}';
    }
}
