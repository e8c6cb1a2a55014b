/*
 * Robolectric tests that drive MainActivity through its options menu. Menu item 0 opens a list
 * dialog, a row in it is clicked, and the test then checks the dialog, the started intent or the
 * preferences that result. openMenuRow wraps that click sequence and is reused by every test. row
 * renders a list row through its adapter, button finds a button in a view tree by its caption, and
 * rater reads the "apprater" preferences file holding the rating prompt's counters. activity,
 * controller, prefs(), graph() and await() come from MainActivityTestBase, so each test calls its
 * start() before touching the menu.
 */
package com.quasarel.wifiinfoclassic.gui;

import static com.jjoe64.graphview.GraphProbe.series;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.f;
import com.quasarel.wifiinfoclassic.MainActivity;
import com.quasarel.wifiinfoclassic.Preferences;
import com.quasarel.wifiinfoclassic.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class MenuTest extends MainActivityTestBase {

    /**
     * Each call reopens the menu from scratch, so a test can use it many times on one activity.
     * The main looper is idled after the click so that work the click posts has run before the
     * latest alert dialog is fetched. When the row starts an activity instead of showing a dialog,
     * the return value is simply whichever alert dialog was shown last.
     */
    static AlertDialog openMenuRow(MainActivity activity, int row) {
        shadowOf(activity).clickMenuItem(0);
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The row view is built through the adapter, so the click works without the ListView
        // having laid out any children.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Builds a fresh row view as the list would, so its texts and icons can be checked without
     * layout; listeners the adapter attaches, such as checkbox handlers, still fire on it, which
     * the selection test relies on.
     */
    private static View row(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Depth-first search that returns the first Button whose text equals the caption exactly, or
     * null when none does. Callers dereference the result directly, so a changed caption shows up
     * as a NullPointerException.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Mode 0 is MODE_PRIVATE; this file holds the launch_count, date_firstlaunch and dontshowagain
     * keys the rating tests read and seed.
     */
    private static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    @Test
    public void mainMenuOpensSettingsAndRating() {
        start();
        shadowOf(activity).clickMenuItem(0);
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Nine rows: 0 is nearby networks, 1 is network selection, 3 to 7 open Preferences and 8
        // is the rating dialog.
        assertEquals(9, menu.getCount());
        assertEquals("Nearby networks", ((TextView) row(ShadowAlertDialog.getLatestAlertDialog(), 0).findViewById(R.id.text)).getText());
        assertEquals("Rate this app", ((TextView) row(ShadowAlertDialog.getLatestAlertDialog(), 8).findViewById(R.id.text)).getText());
        // extras[row - 3] is the boolean extra expected for rows 3 to 7. Row 3 opens Preferences
        // with no flag checked, and row 5, for example, must carry openTheme=true.
        String[] extras = {null, "openLanguage", "openTheme", "openTextSize", "openGraphColors"};
        for (int row = 3; row <= 7; row++) {
            openMenuRow(activity, row);
            // getNextStartedActivity consumes the intent, so each pass of the loop sees only the
            // activity its own row started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
            if (extras[row - 3] != null) {
                assertTrue(started.getBooleanExtra(extras[row - 3], false));
            }
        }
        openMenuRow(activity, 8);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        button(rating.getWindow().getDecorView(), "No, thanks").performClick();
        assertFalse(rating.isShowing());
        assertTrue(rater().getBoolean("dontshowagain", false));
    }

    @Test
    public void settingsChangedElsewhereApplyOnReturn() {
        start();
        // The theme is written while the activity is stopped, so the dark background appears only
        // if the restart path reads the preferences again.
        controller.pause().stop();
        prefs().edit().putString("stringPrefTheme", "Dark").commit();
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        assertEquals(activity.getColor(R.color.dark_altercolor1), ((ColorDrawable) activity.findViewById(R.id.scrollViewMain).getBackground()).getColor());
    }

    @Test
    public void nearbyNetworksListMarksConnectedWdsAndGuest() {
        start();
        AlertDialog networks = openMenuRow(activity, 0);
        assertEquals(6, networks.getListView().getCount());
        assertEquals("SSID: HomeNet (connected)", ((TextView) row(networks, 0).findViewById(R.id.tvDialogNetworksSSID)).getText());
        assertEquals("SSID: HomeGuest (possible guest network)", ((TextView) row(networks, 1).findViewById(R.id.tvDialogNetworksSSID)).getText());
        assertEquals("SSID: HomeNet (possible WDS)", ((TextView) row(networks, 2).findViewById(R.id.tvDialogNetworksSSID)).getText());
        // Row 3 is checked for its SSID, vendor and channel text, and for the open_wifi_icon. By
        // contrast, the connected row at 0 shows safe_wifi_icon, and the WEP row at 5 hides the
        // icon altogether.
        View bonded = row(networks, 3);
        assertEquals("SSID: Neighbour40", ((TextView) bonded.findViewById(R.id.tvDialogNetworksSSID)).getText());
        assertEquals("Vendor: Google, Inc.", ((TextView) bonded.findViewById(R.id.tvDialogNetworksVendor)).getText());
        assertEquals("1. ch.", ((TextView) bonded.findViewById(R.id.tvDialogNetworksChannel)).getText());
        assertEquals(View.VISIBLE, bonded.findViewById(R.id.iwDialogNetworksSafe).getVisibility());
        // getCreatedFromResId identifies which drawable resource the ImageView was given.
        assertEquals(R.drawable.open_wifi_icon, shadowOf(((ImageView) bonded.findViewById(R.id.iwDialogNetworksSafe)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.safe_wifi_icon, shadowOf(((ImageView) row(networks, 0).findViewById(R.id.iwDialogNetworksSafe)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(networks, 5).findViewById(R.id.iwDialogNetworksSafe).getVisibility()); // WEP
        assertEquals("Vendor: Raspberry Pi Foundation", ((TextView) row(networks, 2).findViewById(R.id.tvDialogNetworksVendor)).getText());
    }

    @Test
    public void selectedNetworksAreStoredAndFilterTheGraphs() {
        start();
        AlertDialog select = openMenuRow(activity, 1);
        View guest = row(select, 1);
        assertEquals("6 ch. HomeGuest", ((TextView) guest.findViewById(R.id.tvDialogSelectNetworks)).getText());
        CheckBox box = guest.findViewById(R.id.checkboxDialogSelectNetworksBSSID);
        // The checkbox caption is the BSSID. Checking it writes the stored list at once, with each
        // BSSID followed by a semicolon; one entry gives "00:00:0c:12:34:57;".
        assertEquals("00:00:0c:12:34:57", box.getText());
        box.setChecked(true);
        assertEquals("00:00:0c:12:34:57;", prefs().getString("pref_stored_networks", null));
        // The selection reaches activity.task as its bssidFilter only after the dialog is
        // dismissed and the looper is idled.
        select.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("00:00:0c:12:34:57"), activity.task.bssidFilter);
        f signal = graph(R.id.frameLayoutSignalGraph);
        // Polled with await rather than asserted once, because the signal graph is refilled after
        // the filter changes; a series' tag, b(), carries its BSSID.
        await(() -> series(signal).size() == 1 && series(signal).get(0).b().equals("00:00:0c:12:34:57"));
        box.setChecked(false);
        // Unchecking the last entry leaves an empty string stored, not a missing key.
        assertEquals("", prefs().getString("pref_stored_networks", null));
    }

    @Test
    public void ratingDialogAfterSevenStartsAndThreeDays() {
        long day = 86400000L;
        // Seeded at six launches and two days since the first launch. start() raises the count to
        // seven, but two days is under the three-day limit, so no dialog appears.
        rater().edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * day).commit();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(7, rater().getLong("launch_count", 0));

        // Moving the first launch back four days meets both limits, so maybeShow now shows the
        // dialog.
        rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * day).commit();
        AppRater.maybeShow(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "Remind me later" closes the dialog without opting out, so the next maybeShow shows the
        // dialog again.
        button(dialog.getWindow().getDecorView(), "Remind me later").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(rater().getBoolean("dontshowagain", false));

        AppRater.maybeShow(activity);
        dialog = ShadowDialog.getLatestDialog();
        // "Rate it" stores the opt-out and opens the market details URI for this package.
        button(dialog.getWindow().getDecorView(), "Rate it").performClick();
        assertTrue(rater().getBoolean("dontshowagain", false));
        assertEquals("market://details?id=com.quasarel.wifiinfoclassic", shadowOf(activity).getNextStartedActivity().getDataString());

        // After the opt-out, maybeShow shows nothing, so the latest dialog is still the one
        // already clicked.
        AppRater.maybeShow(activity);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
