package go.socialchains.app.modal.barcode;

/**
 * Details read from the barcode or QR code of a government ID (Aadhaar). AadhaarXmlParserXml
 * fills the public fields directly, from the attributes of a PrintLetterBarcodeData XML element or
 * from the fields of a compressed secure QR code, and DocumentChooserActivity reads them. Every
 * field starts null; any the code does not carry stays null.
 */
public class BarcodeData {

    /**
     * ID (Aadhaar) number or reference id.
     */
    public String uid;

    public String name;

    public String gender;

    /**
     * Year of birth (or the full date of birth, for secure QR codes).
     */
    public String yob;

    /**
     * Whole address joined with ", " (care-of, house, street, village/town, district, state,
     * pincode). Set only by the XML parser.
     */
    public String address;

    /**
     * Care-of (father or husband) line.
     */
    public String careof;

    public String houseno;

    public String street;

    /**
     * Village, town or city.
     */
    public String vtc;

    public String district;

    /**
     * Sub-district. Set only by the secure QR parser.
     */
    public String subdist;

    public String state;

    public String pincode;

    @Override
    public String toString() {
        return "BarcodeData{" +
                "uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", yob='" + yob + '\'' +
                ", address='" + address + '\'' +
                ", careof='" + careof + '\'' +
                ", houseno='" + houseno + '\'' +
                ", street='" + street + '\'' +
                ", vtc='" + vtc + '\'' +
                ", district='" + district + '\'' +
                ", subdist='" + subdist + '\'' +
                ", state='" + state + '\'' +
                ", pincode='" + pincode + '\'' +
                '}';
    }
}
