/*
 * Exercises MyContentProvider through the application's ContentResolver under Robolectric. Rows
 * are inserted by MAC, read back as a whole list and by id, then updated and deleted with and
 * without a selection. Every operation on a path the provider does not match must fail with an
 * IllegalArgumentException that names the URI. The insert helper returns the new row's id, and the
 * test appends that id to CONTENT_URI to address single rows.
 */
package com.quasarel.wifiinfoclassic.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private long insert(String mac) {
        ContentValues values = new ContentValues();
        values.put("mac", mac);
        // parseId takes the trailing number of the row URI that insert returns, so the caller gets
        // a plain id to rebuild a single-row URI from.
        return ContentUris.parseId(resolver.insert(MyContentProvider.CONTENT_URI, values));
    }

    @Test
    public void queryInsertUpdateDelete() {
        long first = insert("aa:aa:aa:aa:aa:01");
        long second = insert("aa:aa:aa:aa:aa:02");

        Cursor all = resolver.query(MyContentProvider.CONTENT_URI, null, null, null, null);
        assertEquals(2, all.getCount());
        assertTrue(all.moveToFirst());
        // Column 0 of the unprojected query is the row id, and the default order must put the most
        // recent insert first.
        assertEquals(second, all.getLong(0)); // newest first
        all.close();

        Uri firstUri = ContentUris.withAppendedId(MyContentProvider.CONTENT_URI, first);
        Cursor one = resolver.query(firstUri, new String[]{"mac", "timestamp"}, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals("aa:aa:aa:aa:aa:01", one.getString(0));
        // Only mac was supplied on insert, so a non-empty timestamp proves the provider fills it
        // in itself.
        assertFalse(one.getString(1).isEmpty());
        one.close();

        ContentValues changed = new ContentValues();
        changed.put("mac", "bb:bb:bb:bb:bb:01");
        assertEquals(1, resolver.update(firstUri, changed, null, null));
        // The id and the selection must both match: the row exists, but no row has mac "none", so
        // the count is 0 and nothing changes.
        assertEquals(0, resolver.update(firstUri, changed, "mac = ?", new String[]{"none"}));
        // Without an id both rows match, so the count is 2, and both rows now hold the same MAC.
        assertEquals(2, resolver.update(MyContentProvider.CONTENT_URI, changed, null, null));

        // The selection names the MAC the first row holds after the updates, so exactly that row
        // is removed.
        assertEquals(1, resolver.delete(firstUri, "mac = ?", new String[]{"bb:bb:bb:bb:bb:01"}));
        // Only the second row is left, so a whole-table delete reports 1 and the following query
        // finds nothing.
        assertEquals(1, resolver.delete(MyContentProvider.CONTENT_URI, null, null));
        Cursor none = resolver.query(MyContentProvider.CONTENT_URI, null, null, null, null);
        assertEquals(0, none.getCount());
        none.close();
    }

    /**
     * Passes only if the call throws IllegalArgumentException with "Unknown URI" in its message. A
     * call that returns normally raises AssertionError, and any other exception propagates and
     * fails the test.
     */
    private static void assertRejected(Runnable call) {
        try {
            call.run();
            throw new AssertionError("unknown URI accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Unknown URI"));
        }
    }

    @Test
    public void unknownUriIsRejected() {
        // The path "other" is not one the provider matches, so query, insert, update and delete
        // must all refuse it.
        Uri unknown = Uri.parse("content://com.quasarel.wifiinfoclassic.helpers.contentprovider/other");
        assertRejected(() -> resolver.query(unknown, null, null, null, null));
        assertRejected(() -> resolver.insert(unknown, new ContentValues()));
        assertRejected(() -> resolver.update(unknown, new ContentValues(), null, null));
        assertRejected(() -> resolver.delete(unknown, null, null));
    }
}
