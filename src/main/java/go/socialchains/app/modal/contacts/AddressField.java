package go.socialchains.app.modal.contacts;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of ContactItem's "address" array sent to POST a/{uid}/api/v1/contactsync/. Nothing in
 * the app fills this list yet (ContactsOperator reads no postal addresses), so it is always sent
 * as []. The entry shape follows the other contact fields: the address text and a kind code.
 */
public class AddressField {

    @SerializedName("address")
    private String address;

    @SerializedName("kind")
    private String kind;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "AddressField{" +
                "address='" + address + '\'' +
                ", kind='" + kind + '\'' +
                '}';
    }
}
