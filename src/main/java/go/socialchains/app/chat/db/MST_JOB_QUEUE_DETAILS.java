/*
 * A Realm model row that records, for a named job queue, two long timestamps: when work was last
 * added and when it last ran. The public getters and setters pass through the realmGet$/realmSet$
 * accessors, which in this class read and write the plain fields. Its three fields match the
 * MST_JOB_QUEUE_DETAILS table that MyRealmMigration creates in its version 3 step, which has no
 * primary key.
 */
package go.socialchains.app.chat.db;

import io.realm.RealmObject;
import io.realm.go_socialchains_app_chat_db_MST_JOB_QUEUE_DETAILSRealmProxyInterface;

public class MST_JOB_QUEUE_DETAILS extends RealmObject
        implements go_socialchains_app_chat_db_MST_JOB_QUEUE_DETAILSRealmProxyInterface {
    String QUEUE_NAME;
    long LAST_ADDED_AT;
    long LAST_RUNT_AT;

    /**
     * Starts every new instance with a non-null queue name rather than leaving the String field
     * null.
     */
    public MST_JOB_QUEUE_DETAILS() {
        setQUEUE_NAME("");
    }

    public String getQUEUE_NAME() {
        return realmGet$QUEUE_NAME();
    }

    public void setQUEUE_NAME(String QUEUE_NAME) {
        realmSet$QUEUE_NAME(QUEUE_NAME);
    }

    public long getLAST_ADDED_AT() {
        return realmGet$LAST_ADDED_AT();
    }

    public void setLAST_ADDED_AT(long LAST_ADDED_AT) {
        realmSet$LAST_ADDED_AT(LAST_ADDED_AT);
    }

    public long getLAST_RUNT_AT() {
        return realmGet$LAST_RUNT_AT();
    }

    public void setLAST_RUNT_AT(long LAST_RUNT_AT) {
        realmSet$LAST_RUNT_AT(LAST_RUNT_AT);
    }

    @Override
    public String toString() {
        // The leading newline starts each printed row on its own line when several rows are joined
        // into one string.
        return "\nMST_JOB_QUEUE_DETAILS{" +
                "QUEUE_NAME='" + realmGet$QUEUE_NAME() + "'" +
                ", LAST_ADDED_AT=" + realmGet$LAST_ADDED_AT() +
                ", LAST_RUNT_AT=" + realmGet$LAST_RUNT_AT() +
                "}";
    }

    @Override
    public long realmGet$LAST_ADDED_AT() {
        return LAST_ADDED_AT;
    }

    @Override
    public long realmGet$LAST_RUNT_AT() {
        return LAST_RUNT_AT;
    }

    @Override
    public String realmGet$QUEUE_NAME() {
        return QUEUE_NAME;
    }

    @Override
    public void realmSet$LAST_ADDED_AT(long lastAddedAt) {
        this.LAST_ADDED_AT = lastAddedAt;
    }

    @Override
    public void realmSet$LAST_RUNT_AT(long lastRuntAt) {
        this.LAST_RUNT_AT = lastRuntAt;
    }

    @Override
    public void realmSet$QUEUE_NAME(String queueName) {
        this.QUEUE_NAME = queueName;
    }
}
