package go.socialchains.app.modal.contacts;

/**
 * Generic two-value contact detail, named after the ContactsContract Data.DATA1/DATA2 columns.
 * ContactItem uses it for company (data1 = company name, data2 = job title), IMs, events and
 * relations. Those ContactItem fields carry no @SerializedName, and ContactsOperator never stores
 * one in a ContactItem, so they stay null and Gson leaves them out of the contactsync JSON.
 */
public class ContactField {

    private String data1;

    private String data2;

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    @Override
    public String toString() {
        return "ContactField{" +
                "data1='" + data1 + '\'' +
                ", data2='" + data2 + '\'' +
                '}';
    }
}
