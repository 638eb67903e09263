/*
 * Keeps the contacts in an in-memory SQLite database: a raw_contacts table, a data table, and two
 * views that hide rows marked deleted. query maps the URI's first path segment to a table or view
 * with table(), and where() joins the caller's selection with a condition taken from the path.
 * insert makes each raw contact its own contact and copies a name row's display name onto its raw
 * contact, which is where both views read it. delete only marks raw contacts deleted. add goes
 * through the ContentResolver, so it reaches this provider only after install has registered it.
 */
package go.socialchains.app.start;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The phone's contacts provider (authority com.android.contacts), which a phone has and this JVM
 * doesn't: raw contacts and their data rows in SQLite, each raw contact its own contact. It serves
 * the tables and columns that the app reads (contacts, raw_contacts, data, data/phones), and
 * {@link #add} puts a contact in as the phone's contacts app does, through the ContentResolver.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Created in onCreate and held only by this provider instance, so the contacts last only as
     * long as the provider does.
     */
    private SQLiteDatabase db;

    /** Registers the provider with the running application's ContentResolver. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** A contact with a display name and phone numbers (mobile), as a user types it in. */
    public static long add(Context context, String name, String... numbers) {
        ContentResolver r = context.getContentResolver();
        // Inserting empty values works because insert passes account_name as the null-column hack;
        // parseId reads the new raw contact's id from the returned URI.
        long raw = ContentUris.parseId(r.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        // The limit of 2 keeps the rest of the name together: "Ann Lee Smith" gives the given name
        // "Ann" and the family name "Lee Smith", and "Ann" alone sets no family name.
        String[] parts = name.split(" ", 2);
        v.put(StructuredName.GIVEN_NAME, parts[0]);
        if (parts.length > 1) {
            v.put(StructuredName.FAMILY_NAME, parts[1]);
        }
        // Inserting this name row also sets display_name on the raw contact, which both views
        // show.
        r.insert(Data.CONTENT_URI, v);
        for (String number : numbers) {
            ContentValues p = new ContentValues();
            p.put(Data.RAW_CONTACT_ID, raw);
            p.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            p.put(Phone.NUMBER, number);
            p.put(Phone.TYPE, Phone.TYPE_MOBILE);
            r.insert(Data.CONTENT_URI, p);
        }
        return raw;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, display_name TEXT, version INTEGER DEFAULT 1,"
                + " dirty INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
        StringBuilder cols = new StringBuilder();
        // Builds the generic columns data1 to data14 as TEXT, with data15 as BLOB after them; the
        // contract's column names, such as Phone.NUMBER, are aliases of these.
        for (int i = 1; i <= 14; i++) {
            cols.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT" + cols + ", data15 BLOB)");
        // view_data gives each data row its contact's id and display name, and leaves out the rows
        // of deleted raw contacts.
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
                + " raw_contacts.display_name AS display_name FROM data JOIN raw_contacts"
                + " ON data.raw_contact_id = raw_contacts._id WHERE raw_contacts.deleted = 0");
        // view_contacts has one row per contact_id; display_name_alt is a copy of display_name.
        db.execSQL("CREATE VIEW view_contacts AS SELECT contact_id AS _id, display_name,"
                + " display_name AS display_name_alt FROM raw_contacts WHERE deleted = 0 GROUP BY contact_id");
        return true;
    }

    private static String table(Uri uri) {
        List<String> p = uri.getPathSegments();
        switch (p.get(0)) {
            case "contacts":
                return "view_contacts";
            case "raw_contacts":
                return "raw_contacts";
            case "data":
                return "view_data";
            default:
                throw new IllegalArgumentException("not served here: " + uri);
        }
    }

    private static String where(Uri uri, String selection, String extra) {
        // The selection is wrapped in parentheses so that an OR in it stays grouped: "a OR b" with
        // extra "_id = 3" becomes "(a OR b) AND _id = 3". A null result means no WHERE clause at
        // all.
        String s = selection == null || selection.isEmpty() ? "" : "(" + selection + ")";
        if (extra != null) {
            s = s.isEmpty() ? extra : s + " AND " + extra;
        }
        return s.isEmpty() ? null : s;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> p = uri.getPathSegments();
        String extra = null;
        // data/phones keeps only phone rows; otherwise a numeric second segment, as in contacts/7,
        // adds "_id = 7".
        if (p.get(0).equals("data") && p.size() > 1 && p.get(1).equals("phones")) {
            extra = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
        } else if (p.size() > 1 && p.get(1).matches("\\d+")) {
            extra = "_id = " + p.get(1);
        }
        Cursor c = db.query(table(uri), projection, where(uri, selection, extra), args, null, null, sortOrder);
        // Cursors over this URI are told to requery when insert or delete calls notifyChange.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String first = uri.getPathSegments().get(0);
        long id;
        if (first.equals("raw_contacts")) {
            id = db.insert("raw_contacts", "account_name", values);
            ContentValues c = new ContentValues();
            // Setting contact_id to the raw contact's own _id gives each raw contact its own
            // contact, with no merging.
            c.put("contact_id", id);
            db.update("raw_contacts", c, "_id = " + id, null);
        } else if (first.equals("data")) {
            id = db.insert("data", null, values);
            // Every data row must carry RAW_CONTACT_ID: getAsLong returns null without it, and the
            // unboxing then throws.
            long raw = values.getAsLong(Data.RAW_CONTACT_ID);
            ContentValues c = new ContentValues();
            c.put("dirty", 1);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
                c.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
            }
            db.update("raw_contacts", c, "_id = " + raw, null);
        } else {
            throw new IllegalArgumentException("not served here: " + uri);
        }
        // Notifies observers of the URI after both kinds of insert; the returned URI is this URI
        // with the new id appended.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("not served here: " + uri);
    }

    /** A raw contact that a user deletes stays, marked deleted, for the sync adapters. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (!uri.getPathSegments().get(0).equals("raw_contacts")) {
            throw new UnsupportedOperationException("not served here: " + uri);
        }
        ContentValues c = new ContentValues();
        c.put("deleted", 1);
        // A raw_contacts/4 URI adds "_id = 4". The result is the number of rows marked deleted,
        // and the views stop showing those rows.
        int n = db.update("raw_contacts", c, where(uri, selection,
                uri.getPathSegments().size() > 1 ? "_id = " + uri.getPathSegments().get(1) : null), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
