/*
 * A SQLite helper owning a devices table, where each row stores a MAC and gets an automatic
 * timestamp on insert. Lookups fetch the first row for a MAC and return its timestamp and MAC.
 */
package com.quasarel.wifiinfoclassic.Helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasarel.wifiinfoclassic.DeviceEntry;

public class DeviceDatabase extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "CONNECTED_DEVICES_DATABASE";

    public DeviceDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is _id, timestamp, mac; findDeviceByMac reads the timestamp and MAC by
        // index, so reordering columns would break it.
        db.execSQL("CREATE TABLE devices(_id INTEGER PRIMARY KEY,timestamp " +
                        "timestamp not null default current_timestamp," +
                        "mac TEXT)"
        );
        // Index on mac backs the lookup in findDeviceByMac.
        db.execSQL("CREATE INDEX key_mac_index ON devices(mac);");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // nothing to do
    }

    // Get Device
    public DeviceEntry findDeviceByMac(String macAddress) {

        // Builds "SELECT  * FROM devices WHERE mac = ?", with the MAC bound as a parameter rather
        // than spliced in.
        String selectQuery = new StringBuilder("SELECT  * FROM ")
                .append("devices")
                .append(String.format(" WHERE %s = ?", "mac")).toString();

        DeviceEntry match = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // A null macAddress becomes the string "null" through String.valueOf, so it searches
            // for that literal.
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(macAddress)});
            // Created before the row check, so a MAC with no rows yields an empty DeviceEntry, not
            // null; null is returned only if opening or querying throws first.
            match = new DeviceEntry();
            // only the first matching row is used
            if (cursor.moveToFirst()) {
                // Column 1 is the timestamp of the first sighting.
                match.setFirstSeen(cursor.getString(1));
                // Index 2 is mac given the table's column order.
                match.setMacAddress(cursor.getString(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing after the catch covers both the success and the failure path.
        if (null != cursor)
            cursor.close();

        return match;
    }
}
