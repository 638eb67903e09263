/*
 * Keeps sync tracking data in a local SQLite database and exposes it through content URIs under
 * the authority go.socialchains.app.ContactsDataProvider. The syncdata table records which raw
 * contact ids were sent for each domain, along with a server id, and the logger table keeps a
 * count and a timestamp for each sync run. Each public method maps the URI through the shared
 * UriMatcher to a table and runs the SQL on the database opened once in onCreate. Inserts, updates
 * and deletes then call notifyChange so that observers of that URI reload.
 */
package go.socialchains.app.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class ContactDataProvider extends ContentProvider{


    /**
     * Column names of the syncdata table, public so that ContactsOperator can build projections
     * and selections against them.
     */
    public static final String CONTACT_ID = "contact_id";
    public static final String RAW_CONTACT_ID = "raw_contact_id";
    public static final String CONTACT_DOMAIN = "contact_domain";
    public static final String CONTACT_SERVER_ID = "contact_server_id";

    //for building sqlite database and maintenancewith the fields
    static final String PROVIDER_NAME = "go.socialchains.app.ContactsDataProvider";
    /**
     * Content URI of the syncdata table; its path must match the "syncdata" pattern registered in
     * the matcher.
     */
    static final String SYNC_DATA_URL = "content://"+ PROVIDER_NAME + "/syncdata";
    public static final Uri SYNCDATA_CONTENT_URI = Uri.parse(SYNC_DATA_URL);

    //for maintaining the no.of records sync operation and for timestamp of sync
    static final String LOGGER_URL = "content://"+ PROVIDER_NAME + "/loggerdata";
    public static final Uri LOGGER_CONTENT_URI = Uri.parse(LOGGER_URL);

    //integer values used in content URI
    static final int SYNC_DATA = 1;
    /**
     * Match codes returned by uriMatcher; every switch in this provider branches on them, and a
     * URI outside the three patterns yields UriMatcher.NO_MATCH.
     */
    static final int SYNC_LOGGER = 2;
    static final int SYNC_LOGGER_ID = 3;

    /**
     * Both tables use "_id" as their key column, so SYNC_DATA_ID is also used to filter logger
     * rows by id.
     */
    static final String SYNC_DATA_ID = "_id";
    static final String LOGGER_ID = "_id";
    static final String SYNCED_CONTACTS_COUNT = "contacts_count";
    static final String SYNCED_TIME_STAMP = "synced_timestamp";

    static final UriMatcher uriMatcher;
    static{
        // The "loggerdata/#" pattern accepts only a numeric segment, so ".../loggerdata/7" matches
        // SYNC_LOGGER_ID while ".../loggerdata/abc" gives NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "syncdata", SYNC_DATA);
        uriMatcher.addURI(PROVIDER_NAME, "loggerdata", SYNC_LOGGER);
        uriMatcher.addURI(PROVIDER_NAME, "loggerdata/#", SYNC_LOGGER_ID);
    }

    //maintained the synced raw data in the database
    static final String DATABASE_NAME= "contactdata";
    static final String SYNCDATA_TABLE_NAME = "syncdata";
    static final String LOGGER_TABLE_NAME = "logger";
    /**
     * Raising this number makes DatabaseHelper.onUpgrade run on the next open, which drops both
     * tables and all their rows.
     */
    static final int DATABASE_VERSION = 2;

    //create a table for syncdata where insert the synced Raw_contact id
    static final String CREATE_SYNC_DB_TABLE  =
            " CREATE TABLE " + SYNCDATA_TABLE_NAME +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CONTACT_ID + " TEXT NOT NULL, "+
                    RAW_CONTACT_ID + " TEXT NOT NULL, " +
                    CONTACT_DOMAIN + " TEXT NOT NULL, " +
                    CONTACT_SERVER_ID + " TEXT);";

    /**
     * Both columns are TEXT NOT NULL, so an insert that lacks the count or the timestamp fails and
     * insert throws SQLException.
     */
    static final String CREATE_LOGGER_TABLE  =
            " CREATE TABLE " + LOGGER_TABLE_NAME +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    SYNCED_CONTACTS_COUNT + " TEXT NOT NULL, " +
                    SYNCED_TIME_STAMP + " TEXT NOT NULL);";
    /**
     * Opened once in onCreate and shared by every later query, insert, update and delete.
     */
    private SQLiteDatabase db;


    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // getWritableDatabase builds the tables through DatabaseHelper.onCreate on first use and
        // runs onUpgrade when the stored version is lower.
        db = dbHelper.getWritableDatabase();
        return (db == null)? false:true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

            // rowID stays -1 when the URI matches neither collection path, including
            // ".../loggerdata/5"; db.insert also returns -1 on failure, so both cases reach the
            // exception below.
            long rowID = -1;
            switch (uriMatcher.match(uri)) {
                case SYNC_DATA:
                     rowID = db.insert(SYNCDATA_TABLE_NAME,"",values);
                    break;
                case SYNC_LOGGER:
                    rowID = db.insert(LOGGER_TABLE_NAME,"",values);
                    break;
            }

            if(rowID > 0){
                // The new row's URI is built on the table's base URI, e.g. a logger insert that
                // gets row id 12 returns ".../loggerdata/12".
                uri = ContentUris.withAppendedId(uriMatcher.match(uri) == SYNC_LOGGER ? LOGGER_CONTENT_URI : SYNCDATA_CONTENT_URI, rowID);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }
            throw new SQLException("Failed to add a record into "+ uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)){
            case SYNC_DATA:
                qb.setTables(SYNCDATA_TABLE_NAME);
            break;
            case SYNC_LOGGER:
                qb.setTables(LOGGER_TABLE_NAME);
                break;
            case SYNC_LOGGER_ID:
                // Needs an id as the second path segment, e.g. ".../loggerdata/7" gives "_id=7". With
                // only one segment, get(1) throws IndexOutOfBoundsException.
                qb.appendWhere( SYNC_DATA_ID + "=" + uri.getPathSegments().get(1) );
                qb.setTables(LOGGER_TABLE_NAME);
                break;
        }

        // The caller's selection is combined with any where clause appended above, so for an id
        // URI it can only narrow that single row further.
        Cursor c = qb.query(db,	projection,	selection,
                selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI so that notifyChange calls from insert, update
        // or delete on that URI tell it to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;
        switch (uriMatcher.match(uri)){
            case SYNC_DATA:{
                Log.i("syncadapter"," selecgtion argument from provider "+selection);
                count = db.delete(SYNCDATA_TABLE_NAME, selection, selectionArgs);
                break;
            }

            case SYNC_LOGGER:{
                count = db.delete(LOGGER_TABLE_NAME, selection, selectionArgs);
                break;
            }

            case SYNC_LOGGER_ID:{
                // The path id comes first and the caller's selection is wrapped in parentheses,
                // e.g. ".../loggerdata/3" with "contacts_count = ?" becomes "_id = 3 AND
                // (contacts_count = ?)".
                count = db.delete(LOGGER_TABLE_NAME,
                        SYNC_DATA_ID +  " = " + uri.getPathSegments().get(1) +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ')' : ""), selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri );
        }
        // Reached only for a matched URI, since the default branch throws; observers are notified
        // even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int count = 0;
        switch (uriMatcher.match(uri)){
            case SYNC_DATA:{
                count = db.update(SYNCDATA_TABLE_NAME, values, selection, selectionArgs);
                break;
            }

            case SYNC_LOGGER:{
                count = db.update(LOGGER_TABLE_NAME, values, selection, selectionArgs);
                break;
            }

            case SYNC_LOGGER_ID:{
                // Builds the where clause the same way delete does: the path id first, with the
                // caller's selection ANDed in parentheses when it is not empty.
                count = db.update(LOGGER_TABLE_NAME, values,SYNC_DATA_ID + " = " + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            }

            default:
                throw new IllegalArgumentException( "Unknown URI " + uri );
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {

        // Only the two collection URIs have a MIME type; an id URI such as ".../loggerdata/4"
        // reaches the default branch and throws IllegalArgumentException.
        switch (uriMatcher.match(uri)){
            case SYNC_DATA:{
                return "vnd.android.cursor.dir/vnd.socailchains.syncdata";
            }
            case SYNC_LOGGER:{
                return "vnd.android.cursor.dir/vnd.socailchains.synclogger";
            }
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Creates the database file DATABASE_NAME at DATABASE_VERSION with both tables; only the
     * provider's onCreate uses it.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SYNC_DB_TABLE);
            db.execSQL(CREATE_LOGGER_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            // Upgrading discards every stored row, so afterwards readSyncedRawContactIds finds
            // nothing and every raw contact counts as new again.
            db.execSQL("DROP TABLE IF EXISTS " + SYNCDATA_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + LOGGER_TABLE_NAME);
            onCreate(db);
        }

    }
}
