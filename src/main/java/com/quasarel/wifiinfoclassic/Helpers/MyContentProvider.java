package com.quasarel.wifiinfoclassic.Helpers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.Locale;

public class MyContentProvider extends ContentProvider {

    /*
     * The content URI of the devices table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.quasarel.wifiinfoclassic.helpers.contentprovider/todos");
    /**
     * Anything other than the two patterns gives NO_MATCH, and every operation then throws
     * IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER;
    private static final int ALLROWS = 10;
    private static final int SINGLE_ROW = 20;
    private DeviceDatabase dbHelper;

    /*
     * A block that instantiates and sets static objects
     */
    static {

    /*
     * Creates and initializes the URI matcher
     */
        // Create a new instance
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        // Add a pattern that routes URIs terminated with "todos" to a ALLROWS operation
        URI_MATCHER.addURI("com.quasarel.wifiinfoclassic.helpers.contentprovider", "todos", ALLROWS);

        // Add a pattern that routes URIs terminated with "todos" plus an integer to a single row operation
        URI_MATCHER.addURI("com.quasarel.wifiinfoclassic.helpers.contentprovider", "todos/#", SINGLE_ROW);

    }

    @Override
    public boolean onCreate() {
        // Creates a new helper instance
        dbHelper = new DeviceDatabase(getContext());
        // The database is opened only when a query, insert, delete or update calls
        // getWritableDatabase.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    /*
     * Constructs a new query builder and sets its table name
     */
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("devices");
        Cursor cursor = null;

    /*
     * Adjust the "where" clause based on URI pattern-matching.
     */
        switch (URI_MATCHER.match(uri)) {
            // If the incoming URI is for all rows, no adjustments are necessary.
            case ALLROWS:
                break;
            // If the incoming URI is for a single row.
            case SINGLE_ROW:

            /*
             * Because this URI was for a single row, the _ID value part is
             * present. Get the last path segment from the URI; this is the _ID value.
             * Then, append the value to the WHERE clause for the query
             */
                qb.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
                break;

            default:
                // If the URI is not recognized, throws an exception.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The sortOrder argument is not used; rows always come back newest _id first.
        try {
            // Does the query against the table and returns a Cursor object
            cursor = qb.query(
                    dbHelper.getWritableDatabase(),  // The database to query
                    projection,  // The columns to return from the query
                    selection,  // The columns for the where clause
                    selectionArgs,  // The values for the where clause
                    null,  // don't group the rows
                    null,  // don't filter by row groups
                    String.format(Locale.US, "%s DESC", BaseColumns._ID)  // The sort order
            );
            // Registers the Cursor to watch the URI for changes
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // On SQLiteException the error is only logged and null is returned, so callers must allow
        // for a null cursor.
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays "-1" if the insert throws. db.insert also returns -1 when the row could not be
        // added, and that value is passed through.
        String id = String.valueOf(-1);

        SQLiteDatabase db = null;
        long result = -1;
        try {
            db = dbHelper.getWritableDatabase();
            switch (URI_MATCHER.match(uri)) {
                case ALLROWS:
                    result = db.insert("devices", null, values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    id = String.valueOf(result);
                    break;
                default:
                    // This is not an SQLiteException, so it escapes the catch below and reaches
                    // the caller.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
           /*
         * Return the given URI with the record ID from the insert appended,
         * or with -1 if the insert failed
         */
        return Uri.withAppendedPath(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
            /*
         * Choose the where clause
		 * by using a switch with the URI pattern-matching.
         */
        int result = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            switch (URI_MATCHER.match(uri)) {
                case ALLROWS:
		/*
		 * Does the delete and return the number of deleted rows
		 * to the caller
		 */
                    result = db.delete("devices",  // The table name.
                            selection,  // The where clause
                            selectionArgs  // The final values of the WHERE clause
                    );
                    break;
                case SINGLE_ROW:
                    String rowId = uri.getLastPathSegment();
                    // With no extra selection only the _id clause is used. Otherwise both are
                    // joined with AND, and selectionArgs bind only to the caller's part.
                    if (TextUtils.isEmpty(selection))
                        result = db.delete("devices", BaseColumns._ID + "=" + rowId, null);
                    else
                        result = db.delete("devices", BaseColumns._ID + "=" + rowId + " and " + selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // Observers are notified even when no row was deleted.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (SQLiteException e) {
            // On a database error 0 is returned, the same as when nothing matched.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;

        // Unlike the other operations, update does not catch SQLiteException; it reaches the
        // caller.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

		/*
         * Choose the where clause
		 * by using a switch with the URI pattern-matching.
		 * If the incoming URI was for all of the table
		 * the fields are not further modified.
		 * If the URI was for a particular record, incoming URI
		 * record ID is extracted and appended to the where clause
		 * fields.
		 */

        switch (URI_MATCHER.match(uri)) {
            /*
             * If the incoming pattern matches the general pattern,
             * does the update and return the number of updated rows
             * to the caller
             */
            case ALLROWS:
                result = db.update(
                        "devices",  // The database table name
                        values,  // A Map of new field names and values
                        selection,  // The where clause column names
                        selectionArgs  // The where clause selection values
                );
                break;

            /*
             * If the incoming URI matches a single record ID, does the update
             * based on the incoming record ID.
             * The incoming record ID is in the URI itself, not in the
             * selection array.
             */
            case SINGLE_ROW:
                //Get the row ID from the incoming URI
                String rowId = uri.getLastPathSegment();
                // Same rule as delete: the _id from the URI is always applied, and the caller's
                // selection is ANDed on when present.
                if (TextUtils.isEmpty(selection))
                    result = db.update("devices", values, BaseColumns._ID + "=" + rowId, null);
                else
                    result = db.update("devices", values, BaseColumns._ID + "=" + rowId + " and " + selection, selectionArgs);
                break;
            default:
                // If the incoming URI is not recognized, throws an exception.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }


        // Sent whatever the number of updated rows, including zero.
        getContext().getContentResolver().notifyChange(uri, null);

        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
