/*
 * Serves four SQLite tables (groups, channels, radio_groups, radios) through content URIs, and
 * opens files under the app cache directory on request. A static UriMatcher maps each table's
 * collection path and its numeric-id child path to a code. query, getType, insert, delete and
 * update switch on that code, while getTable and getDefaultSortOrder turn it into a table name and
 * an order. The database is opened once in onCreate, and that single handle is shared by every
 * later call. Each write notifies the content resolver, so cursors returned by query, which watch
 * their request URI, can refresh.
 */
package com.vellatro.kugotv.data.content;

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
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.vellatro.kugotv.data.models.Channel;
import com.vellatro.kugotv.data.models.Group;
import com.vellatro.kugotv.data.models.Radio;
import com.vellatro.kugotv.data.models.RadioGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Implementation of {@link ContentProvider}
 * <p/>
 */
public class IpTvContentProvider extends ContentProvider {

    /*
     * Provider database
     */

    static final String DATABASE_NAME = "ip_tv_data.db";
    /**
     * Raising this number makes DatabaseHelper.onUpgrade drop all four tables and recreate them
     * empty on the next open, so stored rows are lost.
     */
    static final int DATABASE_VERSION = 1;
    /**
     * has_epg, is_video and has_hls are stored as INTEGER. group_id is a plain integer with no
     * declared foreign key, and _data has no declared type, so SQLite gives it no type affinity.
     */
    static final String CREATE_CHANNELS_DB_TABLE =
            "CREATE TABLE channels" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name VARCHAR(250) NOT NULL, " +
                    "icon_url VARCHAR(500) NOT NULL, " +
                    "channel_url VARCHAR(500) NOT NULL, " +
                    "xmltv_id VARCHAR(250) NULL, " +
                    "has_epg INTEGER NULL, " +
                    "is_video INTEGER NULL, " +
                    "has_hls INTEGER NULL, " +
                    "max_delay INTEGER NULL, " +
                    "group_id INTEGER NOT NULL, " +
                    "_data);";

    /**
     * Create a table to store groups
     */
    static final String CREATE_GROUPS_DB_TABLE =
            "CREATE TABLE groups" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name VARCHAR(250) NOT NULL, " +
                    "type INTEGER NOT NULL);";

    /**
     * As in channels, group_id has no REFERENCES clause, so deleting a radio_groups row leaves its
     * radios in place.
     */
    static final String CREATE_RADIOS_DB_TABLE =
            "CREATE TABLE radios" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name VARCHAR(250) NOT NULL, " +
                    "group_id INTEGER NOT NULL, " +
                    "channel_url VARCHAR(500) NOT NULL);";

    /**
     * Unlike groups, this table has no type column.
     */
    static final String CREATE_RADIO_GROUPS_DB_TABLE =
            "CREATE TABLE radio_groups" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name VARCHAR(250) NOT NULL);";

    /**
     * URI matchers
     */
    static final int UM_CODE_GROUPS = 1;
    /**
     * The codes must stay distinct, because every switch below, including getTable and
     * getDefaultSortOrder, tells URIs apart only by them.
     */
    static final int UM_CODE_GROUP_ID = 2;
    static final int UM_CODE_CHANNELS = 3;
    static final int UM_CODE_CHANNEL_ID = 4;
    static final int UM_CODE_RADIO_GROUPS = 5;
    static final int UM_CODE_RADIO_GROUP_ID = 6;
    static final int UM_CODE_RADIOS = 7;
    static final int UM_CODE_RADIO_ID = 8;

    /**
     * Built once during class initialization, so ProviderAuthority.getAuthority() must return its
     * final value by the time this class loads.
     */
    static final UriMatcher URI_MATCHER;

    static {
        // A path that matches no pattern gives NO_MATCH. For that code, query, getType, delete and
        // update throw IllegalArgumentException.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        // Each table has a collection path and a child path whose # matches only a run of digits,
        // so the id segment later joined into SQL is numeric.
        URI_MATCHER.addURI(ProviderAuthority.getAuthority(), "groups", UM_CODE_GROUPS);
        URI_MATCHER.addURI(ProviderAuthority.getAuthority(), "groups/#", UM_CODE_GROUP_ID);
        URI_MATCHER.addURI(ProviderAuthority.getAuthority(), "channels", UM_CODE_CHANNELS);
        URI_MATCHER.addURI(ProviderAuthority.getAuthority(), "channels/#", UM_CODE_CHANNEL_ID);
        URI_MATCHER.addURI(ProviderAuthority.getAuthority(), "radio-groups", UM_CODE_RADIO_GROUPS);
        URI_MATCHER.addURI(ProviderAuthority.getAuthority(), "radio-groups/#", UM_CODE_RADIO_GROUP_ID);
        URI_MATCHER.addURI(ProviderAuthority.getAuthority(), "radios", UM_CODE_RADIOS);
        // The single-radio path uses the singular segment radio, while the collection uses radios.
        URI_MATCHER.addURI(ProviderAuthority.getAuthority(), "radio/#", UM_CODE_RADIO_ID);
    }

    /**
     * Opened once in onCreate and shared by every query, insert, delete and update for the
     * provider's lifetime; it is never closed here.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // On the first open of a new database file, getWritableDatabase runs
        // DatabaseHelper.onCreate to build the tables.
        DatabaseHelper dbHelper = new DatabaseHelper(getContext());
        db = dbHelper.getWritableDatabase();
        return (db != null);
    }

    /**
     * Builds a SELECT over the URI's table, restricts id URIs to one row, and limits columns to
     * that table's projection map. With a projection map set, SQLiteQueryBuilder throws
     * IllegalArgumentException for a requested column that is missing from the map. A null
     * projection selects every mapped column.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // For an unknown URI this is null, but the switch below throws before the builder is used.
        qb.setTables(getTable(uri));

        switch (URI_MATCHER.match(uri)) {
            case UM_CODE_GROUPS:
                qb.setProjectionMap(Group.Meta.PROJECTION_MAP);
                break;

            case UM_CODE_GROUP_ID:
                // Segment 0 is the table path and segment 1 the numeric id, so groups/12 gives
                // "12". The builder ANDs this where clause with the caller's selection.
                String groupId = uri.getPathSegments().get(1);
                qb.setProjectionMap(Group.Meta.PROJECTION_MAP);
                qb.appendWhere("_id = " + groupId);
                break;

            case UM_CODE_CHANNELS:
                qb.setProjectionMap(Channel.Meta.PROJECTION_MAP);
                break;

            case UM_CODE_CHANNEL_ID:
                String channelId = uri.getPathSegments().get(1);
                qb.setProjectionMap(Channel.Meta.PROJECTION_MAP);
                qb.appendWhere("_id = " + channelId);
                break;

            case UM_CODE_RADIO_GROUPS:
                qb.setProjectionMap(RadioGroup.Meta.PROJECTION_MAP);
                break;

            case UM_CODE_RADIO_GROUP_ID:
                String radioGroupId = uri.getPathSegments().get(1);
                qb.setProjectionMap(RadioGroup.Meta.PROJECTION_MAP);
                qb.appendWhere("_id = " + radioGroupId);
                break;

            case UM_CODE_RADIOS:
                qb.setProjectionMap(Radio.Meta.PROJECTION_MAP);
                break;

            case UM_CODE_RADIO_ID:
                String radioId = uri.getPathSegments().get(1);
                qb.setProjectionMap(Radio.Meta.PROJECTION_MAP);
                qb.appendWhere("_id = " + radioId);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null or empty sort falls back to the table default, which is name for every table.
        String finalOrder;
        if (sortOrder == null || sortOrder.equals("")) {
            finalOrder = getDefaultSortOrder(uri);
        } else {
            finalOrder = sortOrder;
        }

        // Group-by and having are not supported, so both are passed as null.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, finalOrder);

        // The cursor watches this URI and its descendants. A notifyChange from insert, delete or
        // update on this URI or on a child row therefore refreshes it.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Collection codes map to a vnd.android.cursor.dir type and id codes to
     * vnd.android.cursor.item. insert relies on that prefix to refuse single-row URIs, and on the
     * throw here to refuse unknown ones.
     */
    @Override
    public String getType(Uri uri) {

        switch (URI_MATCHER.match(uri)) {
            case UM_CODE_GROUPS:
                return "vnd.android.cursor.dir/vnd.com.gss_media.iptv.groups";

            case UM_CODE_GROUP_ID:
                return "vnd.android.cursor.item/vnd.com.gss_media.iptv.groups";

            case UM_CODE_CHANNELS:
                return "vnd.android.cursor.dir/vnd.com.gss_media.iptv.channels";

            case UM_CODE_CHANNEL_ID:
                return "vnd.android.cursor.item/vnd.com.gss_media.iptv.channels";

            case UM_CODE_RADIO_GROUPS:
                return "vnd.android.cursor.dir/vnd.com.gss_media.iptv.radio-groups";

            case UM_CODE_RADIO_GROUP_ID:
                return "vnd.android.cursor.item/vnd.com.gss_media.iptv.radio-groups";

            case UM_CODE_RADIOS:
                return "vnd.android.cursor.dir/vnd.com.gss_media.iptv.radios";

            case UM_CODE_RADIO_ID:
                return "vnd.android.cursor.item/vnd.com.gss_media.iptv.radios";

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Single-row URIs are refused before anything is written.
        if (getType(uri).startsWith("vnd.android.cursor.item/")) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // A row missing a NOT NULL column, such as name, makes insert return -1 rather than throw.
        long rowID = db.insert(getTable(uri), "", values);

        // A negative row id becomes an SQLException, so callers never get back a URI for a row
        // that was not stored.
        if (rowID < 0) {
            throw new SQLException("Failed to add a record into " + uri);
        }

        Uri _uri;

        // Only the four collection codes can reach this switch, since getType already rejected
        // item and unknown URIs. The result is the table's content URI with the new id appended;
        // rowID 7 adds /7.
        switch (URI_MATCHER.match(uri)) {
            case UM_CODE_GROUPS:
                _uri = ContentUris.withAppendedId(Group.Meta.CONTENT_URI, rowID);
                break;

            case UM_CODE_CHANNELS:
                _uri = ContentUris.withAppendedId(Channel.Meta.CONTENT_URI, rowID);
                break;

            case UM_CODE_RADIO_GROUPS:
                _uri = ContentUris.withAppendedId(RadioGroup.Meta.CONTENT_URI, rowID);
                break;

            case UM_CODE_RADIOS:
                _uri = ContentUris.withAppendedId(Radio.Meta.CONTENT_URI, rowID);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Notifying the new row's URI also reaches cursors opened on the collection URI, because
        // query registers them for descendants.
        getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
    }

    /**
     * Collection URIs pass the caller's selection straight through, and a null selection removes
     * every row. Id URIs prefix _id = N and AND the caller's selection in parentheses.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;

        switch (URI_MATCHER.match(uri)) {
            case UM_CODE_GROUPS:
                count = db.delete("groups", selection, selectionArgs);
                break;

            case UM_CODE_GROUP_ID:
                String groupId = uri.getPathSegments().get(1);
                // For example, groups/3 with selection "type = ?" becomes "_id = 3 AND (type =
                // ?)", and selectionArgs still bind the caller's placeholders.
                count = db.delete("groups", "_id = " + groupId + additionalSelection(selection), selectionArgs);
                break;

            case UM_CODE_CHANNELS:
                count = db.delete("channels", selection, selectionArgs);
                break;

            case UM_CODE_CHANNEL_ID:
                String channelId = uri.getPathSegments().get(1);
                count = db.delete("channels", "_id = " + channelId + additionalSelection(selection), selectionArgs);
                break;

            case UM_CODE_RADIO_GROUPS:
                count = db.delete("radio_groups", selection, selectionArgs);
                break;

            case UM_CODE_RADIO_GROUP_ID:
                String radioGroupId = uri.getPathSegments().get(1);
                count = db.delete("radio_groups", "_id = " + radioGroupId + additionalSelection(selection), selectionArgs);
                break;

            case UM_CODE_RADIOS:
                count = db.delete("radios", selection, selectionArgs);
                break;

            case UM_CODE_RADIO_ID:
                String radioId = uri.getPathSegments().get(1);
                count = db.delete("radios", "_id = " + radioId + additionalSelection(selection), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Uses the same where-clause rules as delete: a null selection on a collection URI updates
     * every row. The returned count is the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;

        switch (URI_MATCHER.match(uri)) {
            case UM_CODE_GROUPS:
                count = db.update("groups", values, selection, selectionArgs);
                break;

            case UM_CODE_GROUP_ID:
                String groupId = uri.getPathSegments().get(1);
                count = db.update(
                        "groups",
                        values,
                        "_id = " + groupId + additionalSelection(selection),
                        selectionArgs);
                break;

            case UM_CODE_CHANNELS:
                count = db.update("channels", values, selection, selectionArgs);
                break;

            case UM_CODE_CHANNEL_ID:
                String channelId = uri.getPathSegments().get(1);
                count = db.update(
                        "channels",
                        values,
                        "_id = " + channelId + additionalSelection(selection),
                        selectionArgs);
                break;

            case UM_CODE_RADIO_GROUPS:
                count = db.update("radio_groups", values, selection, selectionArgs);
                break;

            case UM_CODE_RADIO_GROUP_ID:
                String radioGroupId = uri.getPathSegments().get(1);
                count = db.update(
                        "radio_groups",
                        values,
                        "_id = " + radioGroupId + additionalSelection(selection),
                        selectionArgs);
                break;

            case UM_CODE_RADIOS:
                count = db.update("radios", values, selection, selectionArgs);
                break;

            case UM_CODE_RADIO_ID:
                String radioId = uri.getPathSegments().get(1);
                count = db.update(
                        "radios",
                        values,
                        "_id = " + radioId + additionalSelection(selection),
                        selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Maps the URI's path onto a file under the app cache directory, so path /img/a.png gives
     * cache/img/a.png. It creates missing parent directories and, for write modes, the file
     * itself. If either cannot be created, it returns null instead of throwing.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File cacheDir = getContext().getCacheDir();
        // getEncodedPath keeps percent escapes, so a segment a%20b names a file literally called
        // a%20b, not "a b".
        File file = new File(cacheDir, uri.getEncodedPath());

        // This check runs before any directory or file is created, so a path whose .. segments
        // leave the cache directory creates nothing.
        if (!isInsideDirectory(cacheDir, file)) {
            throw new FileNotFoundException("Invalid path: " + uri);
        }

        // Missing parent directories are created on demand; if mkdirs fails, null is returned.
        if (!file.getParentFile().exists()) {
            Log.d("KuGO", String.format("No parent: %s", file.getParent()));
            if (!file.getParentFile().mkdirs()) {
                Log.e("KuGO", String.format("Can't create directory at path: %s", file.getParentFile().getAbsolutePath()));

                return null;
            }
        }

        // Flags combine. "w" alone is write-only and truncates, as "t" does; "rw" adds MODE_READ_ONLY
        // to give read-write. "+" adds append.
        int modeFlags = 0;

        // open below is never given MODE_CREATE, so without this step a missing file could not be
        // opened for writing.
        if (mode.contains("w")) {
            modeFlags = ParcelFileDescriptor.MODE_WRITE_ONLY;

            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        Log.e("KuGO", String.format("Can't create file at path: %s", file.getAbsolutePath()));
                        return null;
                    }
                } catch (IOException e) {
                    Log.e("KuGO", String.format("Error creating file at path: %s, error: %s", file.getAbsolutePath(), e.getMessage()));
                    return null;
                }
            }
        }
        // A read-only mode creates nothing, so "r" on a missing file makes open throw
        // FileNotFoundException.
        if (mode.contains("r")) {
            modeFlags |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.contains("+")) {
            modeFlags |= ParcelFileDescriptor.MODE_APPEND;
        }
        // "rwt" gives read-write plus truncate, while "rw" leaves the file's existing contents in
        // place.
        if (mode.equals("w") || mode.contains("t")) {
            modeFlags |= ParcelFileDescriptor.MODE_TRUNCATE;
        }

        // Throws FileNotFoundException if the file cannot be opened with these flags.
        return ParcelFileDescriptor.open(file, modeFlags);
    }

    /**
     * Canonical paths resolve .. and symbolic links before the comparison. Requiring the separator
     * after the directory rejects the directory itself and any sibling sharing its prefix, such as
     * cache2/x against cache. Any IOException counts as outside.
     */
    private boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns " AND (selection)" to append to an id clause. For a null or empty selection it
     * returns "", which leaves just the id test.
     */
    private String additionalSelection(String selection) {
        return !TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "";
    }

    /**
     * Get table name for specified URI
     *
     * @return Table name
     */
    private String getTable(Uri uri) {
        // A table's collection code and id code map to the same name; an unmatched URI yields
        // null.
        switch (URI_MATCHER.match(uri)) {
            case UM_CODE_GROUPS:
            case UM_CODE_GROUP_ID:
                return "groups";

            case UM_CODE_CHANNELS:
            case UM_CODE_CHANNEL_ID:
                return "channels";

            case UM_CODE_RADIO_GROUPS:
            case UM_CODE_RADIO_GROUP_ID:
                return "radio_groups";

            case UM_CODE_RADIOS:
            case UM_CODE_RADIO_ID:
                return "radios";

            default:
                return null;
        }
    }

    /**
     * Build the default order-by
     *
     * @return Default sort order string
     */
    private String getDefaultSortOrder(Uri uri) {
        // Every known URI sorts by name. The "" for an unmatched URI is never used by query, which
        // throws first.
        switch (URI_MATCHER.match(uri)) {
            case UM_CODE_GROUPS:
            case UM_CODE_GROUP_ID:
                return "name";

            case UM_CODE_CHANNELS:
            case UM_CODE_CHANNEL_ID:
                return "name";

            case UM_CODE_RADIO_GROUPS:
            case UM_CODE_RADIO_GROUP_ID:
                return "name";

            case UM_CODE_RADIOS:
            case UM_CODE_RADIO_ID:
                return "name";

            default:
                return "";
        }
    }

    /**
     * Helper class that actually creates and manages
     * the provider's underlying data repository.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * A null CursorFactory makes SQLite use its default cursor implementation.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file is first created. No table declares foreign keys, so
         * the order of these statements is not constrained.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_GROUPS_DB_TABLE);
            db.execSQL(CREATE_CHANNELS_DB_TABLE);
            db.execSQL(CREATE_RADIO_GROUPS_DB_TABLE);
            db.execSQL(CREATE_RADIOS_DB_TABLE);
        }

        /**
         * Called when DATABASE_VERSION exceeds the stored version. It discards all data instead of
         * migrating it, then rebuilds the schema through onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS groups");
            db.execSQL("DROP TABLE IF EXISTS channels");
            db.execSQL("DROP TABLE IF EXISTS radio_groups");
            db.execSQL("DROP TABLE IF EXISTS radios");

            onCreate(db);
        }

    }
}
