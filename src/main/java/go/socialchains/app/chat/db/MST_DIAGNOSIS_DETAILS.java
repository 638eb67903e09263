/*
 * Realm record of chat diagnostics, keyed by an int ID, holding the last message and receipt sent
 * and received, their Integer IDs, timer and login times in long fields, and a contact count. The
 * string getters turn null into an empty string, but toString reads the raw fields. Every time an
 * instance is constructed, a line is written through ChatUtils.printLog.
 */
package go.socialchains.app.chat.db;

import go.socialchains.app.helper.ChatUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MST_DIAGNOSIS_DETAILS extends RealmObject {

    /**
     * Primary key: a stored record with the same DIAGNOSIS_DETAIL_ID counts as the same row in
     * Realm.
     */
    @PrimaryKey
    private int DIAGNOSIS_DETAIL_ID;
    private String LAST_MSG_REC, LAST_MSG_SEND, LAST_RECEIPT_REC, LAST_RECEIPT_SEND;
    /**
     * These long fields read 0 until a setter is called; nothing here gives them a unit.
     */
    private long LAST_ONTIMER_RUN_TIME, LOGIN_ON_ADD_TIME, LOGIN_ON_RUN_TIME;
    /**
     * Boxed Integer fields, so they can be null for "not set", unlike the int and long fields;
     * toString prints them as null.
     */
    private Integer LAST_MSG_REC_P_ID, LAST_MSG_SEND_P_ID, LAST_RECEIPT_REC_P_ID, LAST_RECEIPT_SEND_P_ID;
    private int TOTAL_CONTACT_COUNT;

    /**
     * Sets the four strings to empty so that a fresh object reads "" and not null, then logs with
     * an empty message under the given tag.
     */
    public MST_DIAGNOSIS_DETAILS() {
        LAST_MSG_REC = "";
        LAST_MSG_SEND = "";
        LAST_RECEIPT_REC = "";
        LAST_RECEIPT_SEND = "";
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    public long getLOGIN_ON_ADD_TIME() {
        return LOGIN_ON_ADD_TIME;
    }

    public void setLOGIN_ON_ADD_TIME(long LOGIN_ON_ADD_TIME) {
        this.LOGIN_ON_ADD_TIME = LOGIN_ON_ADD_TIME;
    }

    public long getLOGIN_ON_RUN_TIME() {
        return LOGIN_ON_RUN_TIME;
    }

    public void setLOGIN_ON_RUN_TIME(long LOGIN_ON_RUN_TIME) {
        this.LOGIN_ON_RUN_TIME = LOGIN_ON_RUN_TIME;
    }

    public long getLAST_ONTIMER_RUN_TIME() {
        return LAST_ONTIMER_RUN_TIME;
    }

    public void setLAST_ONTIMER_RUN_TIME(long LAST_ONTIMER_RUN_TIME) {
        this.LAST_ONTIMER_RUN_TIME = LAST_ONTIMER_RUN_TIME;
    }

    public int getTOTAL_CONTACT_COUNT() {
        return TOTAL_CONTACT_COUNT;
    }

    public void setTOTAL_CONTACT_COUNT(int TOTAL_CONTACT_COUNT) {
        this.TOTAL_CONTACT_COUNT = TOTAL_CONTACT_COUNT;
    }

    public Integer getLAST_MSG_REC_P_ID() {
        return LAST_MSG_REC_P_ID;
    }

    public void setLAST_MSG_REC_P_ID(Integer LAST_MSG_REC_P_ID) {
        this.LAST_MSG_REC_P_ID = LAST_MSG_REC_P_ID;
    }

    public Integer getLAST_MSG_SEND_P_ID() {
        return LAST_MSG_SEND_P_ID;
    }

    public void setLAST_MSG_SEND_P_ID(Integer LAST_MSG_SEND_P_ID) {
        this.LAST_MSG_SEND_P_ID = LAST_MSG_SEND_P_ID;
    }

    public Integer getLAST_RECEIPT_REC_P_ID() {
        return LAST_RECEIPT_REC_P_ID;
    }

    public void setLAST_RECEIPT_REC_P_ID(Integer LAST_RECEIPT_REC_P_ID) {
        this.LAST_RECEIPT_REC_P_ID = LAST_RECEIPT_REC_P_ID;
    }

    public Integer getLAST_RECEIPT_SEND_P_ID() {
        return LAST_RECEIPT_SEND_P_ID;
    }

    public void setLAST_RECEIPT_SEND_P_ID(Integer LAST_RECEIPT_SEND_P_ID) {
        this.LAST_RECEIPT_SEND_P_ID = LAST_RECEIPT_SEND_P_ID;
    }

    public int getDIAGNOSIS_DETAIL_ID() {
        return DIAGNOSIS_DETAIL_ID;
    }

    public void setDIAGNOSIS_DETAIL_ID(int DIAGNOSIS_DETAIL_ID) {
        this.DIAGNOSIS_DETAIL_ID = DIAGNOSIS_DETAIL_ID;
    }

    /**
     * setLAST_MSG_REC may store null, but this getter still returns "", so callers never get null;
     * the other three string getters work the same way.
     */
    public String getLAST_MSG_REC() {
        return LAST_MSG_REC != null ? LAST_MSG_REC : "";
    }

    public void setLAST_MSG_REC(String LAST_MSG_REC) {
        this.LAST_MSG_REC = LAST_MSG_REC;
    }

    public String getLAST_MSG_SEND() {
        return LAST_MSG_SEND != null ? LAST_MSG_SEND : "";
    }

    public void setLAST_MSG_SEND(String LAST_MSG_SEND) {
        this.LAST_MSG_SEND = LAST_MSG_SEND;
    }

    public String getLAST_RECEIPT_REC() {
        return LAST_RECEIPT_REC != null ? LAST_RECEIPT_REC : "";
    }

    public void setLAST_RECEIPT_REC(String LAST_RECEIPT_REC) {
        this.LAST_RECEIPT_REC = LAST_RECEIPT_REC;
    }

    public String getLAST_RECEIPT_SEND() {
        return LAST_RECEIPT_SEND != null ? LAST_RECEIPT_SEND : "";
    }

    public void setLAST_RECEIPT_SEND(String LAST_RECEIPT_SEND) {
        this.LAST_RECEIPT_SEND = LAST_RECEIPT_SEND;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so a string set to null prints as 'null' even though its
        // getter returns ""; the leading newline keeps each record on its own line when several
        // are printed together.
        return "\nMST_DIAGNOSIS_DETAILS{" +
                "DIAGNOSIS_DETAIL_ID=" + DIAGNOSIS_DETAIL_ID +
                ", LAST_MSG_REC='" + LAST_MSG_REC + '\'' +
                ", LAST_MSG_REC_P_ID=" + LAST_MSG_REC_P_ID +
                ", LAST_MSG_SEND='" + LAST_MSG_SEND + '\'' +
                ", LAST_MSG_SEND_P_ID=" + LAST_MSG_SEND_P_ID +
                ", LAST_RECEIPT_REC='" + LAST_RECEIPT_REC + '\'' +
                ", LAST_RECEIPT_REC_P_ID=" + LAST_RECEIPT_REC_P_ID +
                ", LAST_RECEIPT_SEND='" + LAST_RECEIPT_SEND + '\'' +
                ", LAST_RECEIPT_SEND_P_ID=" + LAST_RECEIPT_SEND_P_ID +
                ", TOTAL_CONTACT_COUNT=" + TOTAL_CONTACT_COUNT +
                ", LAST_ONTIMER_RUN_TIME=" + LAST_ONTIMER_RUN_TIME +
                ", LOGIN_ON_ADD_TIME=" + LOGIN_ON_ADD_TIME +
                ", LOGIN_ON_RUN_TIME=" + LOGIN_ON_RUN_TIME +
                '}';
    }
}
