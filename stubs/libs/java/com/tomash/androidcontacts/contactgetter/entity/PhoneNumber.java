// Stand-in for the AndroidContacts library (com.tomash.androidcontacts.contactgetter). A small
// replacement written for this project from the app's calls; it is not the published library.
package com.tomash.androidcontacts.contactgetter.entity;

/** One phone number of a contact: the number as stored and its type label (e.g. "Mobile"). */
public class PhoneNumber {
    private final String mainData;
    private final int labelId;
    private final String labelName;

    public PhoneNumber(String mainData, int labelId, String labelName) {
        this.mainData = mainData;
        this.labelId = labelId;
        this.labelName = labelName;
    }

    /** The number as stored in the contact. */
    public String getMainData() {
        return mainData;
    }


    /** The type label from Phone.getTypeLabel (custom label for TYPE_CUSTOM). */
    public String getLabelName() {
        return labelName;
    }
}
