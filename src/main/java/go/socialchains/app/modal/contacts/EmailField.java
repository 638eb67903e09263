package go.socialchains.app.modal.contacts;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of ContactItem's "emails" array sent to POST a/{uid}/api/v1/contactsync/, e.g.
 * {"email": "a@example.com", "kind": "0"}. ContactsOperator sets kind to "0" (home) or "1"
 * (other); for other email types kind stays null and Gson leaves it out.
 */
public class EmailField {

    @SerializedName("email")
    private String email;

    @SerializedName("kind")
    private String kind;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "EmailField{" +
                "email='" + email + '\'' +
                ", kind='" + kind + '\'' +
                '}';
    }
}
