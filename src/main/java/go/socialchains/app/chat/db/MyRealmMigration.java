/*
 * Upgrades the stored Realm schema from an older version to the current one by editing the dynamic
 * schema step by step. Each if block handles exactly one starting version and adds the tables or
 * fields that version lacked. It then raises oldVersion by one so the next block matches within
 * the same call, and a database at version 1 thus passes through every block up to the version 11
 * step. Field names and types here have to agree with the model classes, such as
 * MST_JOB_QUEUE_DETAILS, so that the upgraded file opens against them.
 */
package go.socialchains.app.chat.db;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MyRealmMigration implements RealmMigration {

    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema

        RealmSchema schema = realm.getSchema();

        // Each step upgrades the schema by one version
        if (oldVersion == 1) {

            schema.create("LogData")
                    .addField("stanzaId", String.class)
                    .addField("stanza", String.class)
                    .addField("stanzaType", String.class)
                    .addField("time", long.class)
                    .addField("jobStatus", String.class);

            // Bumping the local copy rather than returning lets the following blocks run in the
            // same call, e.g. 1 becomes 2, then 3, and so on.
            oldVersion++;
        }
        if (oldVersion == 2L) {
            schema.get("RealmMessage").addField("isMessageEdited", boolean.class);
            oldVersion++;
        }
        // The version 3 step both extends existing classes and creates three MST_ tables, two of
        // which ConnectionStatusLog and Diagnosis write to.
        if (oldVersion == 3L) {
            schema.get("RealmConversation").addField("hierarchy", boolean.class);
            schema.get("AppQ")
                    .addField("entityType", int.class)
                    .addField("isDownloaded", boolean.class);


            // CURRENT_TIME is the primary key, so ConnectionStatusLog's insertOrUpdate replaces
            // any earlier row carrying the same timestamp instead of adding a second one.
            schema.create("MST_CONNECTION_ATTEMPTS")
                    .addField("CURRENT_TIME", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("CONNECTION_STATUS", String.class)
                    .addField("CONNECTION_ATTEMPTS", String.class);

            schema.create("MST_JOB_QUEUE_DETAILS")
                    .addField("QUEUE_NAME", String.class)
                    .addField("LAST_ADDED_AT", long.class)
                    .addField("LAST_RUNT_AT", long.class);

            // The *_P_ID fields use Integer.class and so are nullable, while the counters and
            // times use primitives; Diagnosis picks its row through the maximum
            // DIAGNOSIS_DETAIL_ID.
            schema.create("MST_DIAGNOSIS_DETAILS")
                    .addField("DIAGNOSIS_DETAIL_ID", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("LAST_MSG_REC", String.class)
                    .addField("LAST_MSG_REC_P_ID", Integer.class)
                    .addField("LAST_MSG_SEND", String.class)
                    .addField("LAST_MSG_SEND_P_ID", Integer.class)
                    .addField("LAST_RECEIPT_REC", String.class)
                    .addField("LAST_RECEIPT_REC_P_ID", Integer.class)
                    .addField("LAST_RECEIPT_SEND", String.class)
                    .addField("LAST_RECEIPT_SEND_P_ID", Integer.class)
                    .addField("TOTAL_CONTACT_COUNT", int.class)
                    .addField("LAST_ONTIMER_RUN_TIME", long.class)
                    .addField("LOGIN_ON_ADD_TIME", long.class)
                    .addField("LOGIN_ON_RUN_TIME", long.class);



            oldVersion++;
        }
        if (oldVersion == 4L) {
            schema.get("AppQ")
                    .addField("stanza", String.class);
            oldVersion++;
        }
        if (oldVersion == 5L) {
            schema.get("RealmConversation").addField("isOldMessageLoadingFinished",boolean.class);
            oldVersion++;

        }
        if (oldVersion == 6L) {
            schema.get("AppQ").addField("messageType",String.class);
            oldVersion++;

        }
        if (oldVersion == 7L) {
            schema.get("RealmMessage").addField("replyAction",boolean.class)
                    .addField("forwardAction",boolean.class);
            oldVersion++;

        }
        if (oldVersion == 8L) {
            schema.get("RealmMessage").addField("senderAvatar",String.class);
            oldVersion++;

        }
        if (oldVersion == 9L) {
            schema.get("RealmConversation").addField("totalSubCircleCount",int.class);
            oldVersion++;

        }
        if (oldVersion == 10L) {
            schema.get("RealmConversation").addField("isSubscribe",boolean.class);
            oldVersion++;

        }
        // The final step looks up the RealmRolePermission class schema and adds to
        // RealmConversation a link field pointing at that class.
        if (oldVersion == 11L) {
            RealmObjectSchema realmRolePermissionSchema = schema.get("RealmRolePermission");
            schema.get("RealmConversation").addRealmObjectField("realmRolePermission",realmRolePermissionSchema);
        }
    }
}
