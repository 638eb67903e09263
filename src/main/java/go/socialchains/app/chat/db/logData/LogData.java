/*
 * Persistent Realm record of one stanza entry, holding its id, raw stanza text, type, a timestamp
 * and a job status, all read and written through plain getters and setters.
 */
package go.socialchains.app.chat.db.logData;

import go.socialchains.app.helper.ChatUtils;

import io.realm.RealmObject;

public class LogData extends RealmObject {

    String stanzaId;
    String stanza;
    String stanzaType;
    long time;
    String jobStatus;

    /**
     * Strings start as empty rather than null and time starts at 0, and each construction also
     * passes tag FileCreateDeleteLog with an empty message to ChatUtils.printLog.
     */
    public LogData() {
        this.stanzaId = "";
        this.stanza = "";
        this.stanzaType = "";
        this.jobStatus = "";

        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    public String getStanzaId() {
        return stanzaId;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public String getStanza() {
        return stanza;
    }

    public void setStanza(String stanza) {
        this.stanza = stanza;
    }

    public String getStanzaType() {
        return stanzaType;
    }

    public void setStanzaType(String stanzaType) {
        this.stanzaType = stanzaType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }
}
