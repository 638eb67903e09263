/*
 * Realm record of one connection snapshot, keyed by a long time value, holding the connection
 * status and attempt count, both stored as strings.
 */
package go.socialchains.app.chat.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MST_CONNECTION_ATTEMPTS extends RealmObject {

    /**
     * Primary key, so no two stored records can share the same CURRENT_TIME value.
     */
    @PrimaryKey
    private long CURRENT_TIME;
    private String CONNECTION_STATUS, CONNECTION_ATTEMPTS;

    /**
     * The string fields start empty rather than null; CURRENT_TIME stays 0 until it is set.
     */
    public MST_CONNECTION_ATTEMPTS() {
        CONNECTION_STATUS = "";
        CONNECTION_ATTEMPTS = "";
    }

    public long getCURRENT_TIME() {
        return CURRENT_TIME;
    }

    public void setCURRENT_TIME(long CURRENT_TIME) {
        this.CURRENT_TIME = CURRENT_TIME;
    }

    public String getCONNECTION_STATUS() {
        return CONNECTION_STATUS;
    }

    public void setCONNECTION_STATUS(String CONNECTION_STATUS) {
        this.CONNECTION_STATUS = CONNECTION_STATUS;
    }

    public String getCONNECTION_ATTEMPTS() {
        return CONNECTION_ATTEMPTS;
    }

    public void setCONNECTION_ATTEMPTS(String CONNECTION_ATTEMPTS) {
        this.CONNECTION_ATTEMPTS = CONNECTION_ATTEMPTS;
    }

    @Override
    public String toString() {
        return "\nMST_CONNECTION_ATTEMPTS{" +
                "CURRENT_TIME=" + CURRENT_TIME +
                ", CONNECTION_STATUS='" + CONNECTION_STATUS + '\'' +
                ", CONNECTION_ATTEMPTS='" + CONNECTION_ATTEMPTS + '\'' +
                '}';
    }
}
