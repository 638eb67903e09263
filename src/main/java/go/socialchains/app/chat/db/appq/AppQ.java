/*
 * Persists one queued item in Realm, keyed by msgId and holding its body, target jid, stanza, type
 * and the counters and timestamps used to schedule repeated attempts. The no-argument constructor
 * sets the strings to "" and leaves the timing fields at zero. The full constructor starts the
 * attempt count at zero and schedules the first attempt. getStanza and getMessageType return ""
 * rather than null.
 */
package go.socialchains.app.chat.db.appq;

import go.socialchains.app.helper.ChatUtils;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class AppQ extends RealmObject implements Serializable {
    /**
     * Being the primary key, msgId must be unique; inserting or updating an AppQ with an existing
     * msgId replaces the stored row.
     */
    @Index
    @PrimaryKey
    private String msgId;
    private String body;
    /**
     * Indexed so equality queries on jid are fast.
     */
    @Index
    private String jid;
    private int total_n__attempts;
    private long lastAttemptedAt;
    private boolean isQueued;
    /**
     * Absolute time on the ChatUtils.getCurrentTime clock before which no attempt is due; for a
     * current time of 1,000,000 the constructor stores 1,006,000.
     */
    private long nextAttemptAfter;
    private String jobId;
    private boolean isDownloaded;
    private String stanza;
    private int entityType;
    private String messageType;

    /**
     * Realm needs this no-argument constructor; isQueued stays false, and lastAttemptedAt,
     * nextAttemptAfter and entityType stay 0.
     */
    public AppQ() {
        msgId = "";
        jid = "";
        body = "";
        total_n__attempts = 0;
        jobId = "";
        isDownloaded = true;
        stanza = "";
        messageType = "";
    }

    /**
     * entityType and lastAttemptedAt are not set here and stay 0 until their setters are called.
     */
    public AppQ(String msgId, String jid, String body, boolean isQueued,
                String jobId, String messageType) {
        this.total_n__attempts = 0;
        this.isDownloaded = true;
        this.stanza = "";
        this.msgId = msgId;
        this.jid = jid;
        this.body = body;
        this.isQueued = isQueued;
        this.jobId = jobId;
        this.messageType = messageType;
        // first attempt is due six seconds after creation
        this.nextAttemptAfter = ChatUtils.getCurrentTime() + 6000;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getTotal_n__attempts() {
        return total_n__attempts;
    }

    public void setTotal_n__attempts(int total_n__attempts) {
        this.total_n__attempts = total_n__attempts;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getLastAttemptedAt() {
        return lastAttemptedAt;
    }

    public void setLastAttemptedAt(long lastAttemptedAt) {
        this.lastAttemptedAt = lastAttemptedAt;
    }

    public boolean isQueued() {
        return isQueued;
    }

    public void setQueued(boolean queued) {
        isQueued = queued;
    }

    public long getNextAttemptAfter() {
        return nextAttemptAfter;
    }

    public void setNextAttemptAfter(long nextAttemptAfter) {
        this.nextAttemptAfter = nextAttemptAfter;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    /**
     * Null-safe so callers can use the result without a null check; the stored field itself may
     * still be null.
     */
    public String getStanza() {
        return stanza != null ? stanza : "";
    }

    public void setStanza(String stanza) {
        this.stanza = stanza;
    }

    public String getMessageType() {
        return messageType != null ? messageType : "";
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
