/*
 * Ships a prebuilt vendor SQLite file in the app's assets and copies it into the databases
 * directory when the copy on disk is missing or older than DATABASE_VERSION. After a copy it
 * stamps the file with that version, so the next check passes without another copy. Lookups open
 * the file directly and read-only, bypassing the helper's own connection. prepareDatabase must run
 * before lookupVendor. Until then the file may be absent, and each lookup then falls back to
 * "Unknown".
 */
package com.quasarel.wifiinfoclassic.Helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VendorDatabase extends SQLiteOpenHelper {

    private static String VENDOR_TABLE = "vendors";
    private static String ID_COLUMN = "_id";
    private static String BSSID_COLUMN = "bssid";

    private final Context context;
    private String databaseDir;

    // Database name
    private static final String DATABASE_NAME = "vendor_database.sqlite";

    // Database version
    private static final int DATABASE_VERSION = 3;

    @SuppressLint("SdCardPath")
    public VendorDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Every direct open, the copy and the version stamp use this one path.
        this.databaseDir = "/data/data/" + context.getApplicationContext().getPackageName() + "/databases/";
    }

    /**
     * Prepares the database before use
     * @return null if everything went OK, an error massage otherwise
     */
    public String prepareDatabase() {
        if (!isDatabaseCurrent()) {
            try {
                // Opening through the helper first makes it create the database file and its
                // directory, so the FileOutputStream in the copy has a place to write. Closing it
                // before the copy avoids writing over an open connection.
                SQLiteDatabase db = this.getReadableDatabase();
                if (db.isOpen()) {
                    db.close();
                }
                // setDatabaseVersion must follow the copy. If the asset file carries, for example,
                // user_version 0, then needUpgrade(3) stays true and every launch would copy
                // again.
                copyDatabaseFromAssets();
                // Update database version field to current database version
                setDatabaseVersion();
            } catch (IOException | SQLiteException io) {
                // Any copy or open failure comes back as its message instead of being thrown; null
                // means success.
                return io.getMessage();
            }
        }
        return null;
    }

    /**
     * Checks the existing database (if exists)
     * @return true if database is existing and current, false in every other cases
     */
    public boolean isDatabaseCurrent() {
        boolean currenDatabaseExists = true;
        SQLiteDatabase exDatabase = null;
        try {
            // A missing or unreadable file makes openDatabase throw SQLiteException, which counts
            // as not current.
            exDatabase = SQLiteDatabase.openDatabase(this.getDatabaseFilePath(), null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            // needUpgrade is true only when the stored version is below DATABASE_VERSION. A file
            // at version 3 or higher is therefore current, while version 2 is not.
            currenDatabaseExists = !exDatabase.needUpgrade(DATABASE_VERSION);
        } catch (SQLiteException sql) {
            currenDatabaseExists = false;
        }
        if (exDatabase != null) {
            exDatabase.close();
        }
        return currenDatabaseExists;
    }

    private void copyDatabaseFromAssets() throws IOException {

        String path = getDatabaseFilePath();
        // FileOutputStream truncates any existing file, so the asset copy fully replaces it. Both
        // streams close through try-with-resources even if a read or write throws.
        try (InputStream mInput = this.context.getAssets().open(DATABASE_NAME);
             OutputStream mOutput = new FileOutputStream(path)) {
            byte[] mBuffer = new byte[4096];
            int mLength;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        }
    }

    /**
     * Search in vendor database by macAdders and returns a vendor name
     * @param macAddress the key to look up
     * @return Name of vendor if found. Otherwise "Unknown"
     */
    public String lookupVendor(String macAddress) {
        String vendor = "Unknown";
        // The lookup key goes in the _id column and the vendor name is read from column 1.
        String selectQuery = "SELECT  * FROM " + VENDOR_TABLE
                + String.format(" WHERE %s = ?", ID_COLUMN);
        // Each call opens and closes its own read-only connection and cursor. SQLiteException is a
        // subclass of SQLException, so a missing file also ends as "Unknown".
        try (SQLiteDatabase db = openVendorDatabase();
             Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(macAddress)})) {
            if (cursor.moveToFirst()) {
                vendor = cursor.getString(1);
            }
        } catch (SQLException sql) {
            // just return Unknown
        }
        return vendor;
    }

    /**
     * Left empty because the schema and data come from the asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    public SQLiteDatabase openVendorDatabase() {
        return SQLiteDatabase.openDatabase(this.getDatabaseFilePath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Runs when the helper opens a file whose version is below DATABASE_VERSION; the asset copy
     * replaces it. Copy errors are only printed here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            copyDatabaseFromAssets();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the database to the current version
     */
    public void setDatabaseVersion() {
        // Opens read-write to set SQLite's user_version to DATABASE_VERSION, which
        // isDatabaseCurrent reads back. An open failure throws SQLiteException to the caller.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.getDatabaseFilePath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        db.setVersion(DATABASE_VERSION);
        db.close();
    }

    private String getDatabaseFilePath() {
        return this.databaseDir + DATABASE_NAME;
    }

}
