/*
 * Drives the Preferences activity under Robolectric. open starts it, optionally with a boolean
 * extra that goes straight to one sub-setting's dialog. press clicks a button of the latest
 * AlertDialog, and prefs reads the default SharedPreferences the activity writes. The tests cover
 * the list's order and default summaries, each direct dialog with its current choice checked,
 * radio choices saved only on OK, and a seek-bar value saved, shown as "-N dBm" and restored from
 * a parcelled state. Each open builds a fresh activity, so a later dialog reflects what an earlier
 * one stored.
 */
package com.quasarel.wifiinfoclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private Preferences open(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preferences.class);
        // The extra's name selects the dialog and its value is always true here. null opens the
        // plain settings list.
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        // Runs posted main-thread work, so a dialog shown after setup exists before the caller
        // reads getLatestDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return preferences;
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsScreenLocksPortraitAndListsEverySetting() {
        Preferences preferences = open(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, preferences.getRequestedOrientation());
        PreferenceScreen screen = (PreferenceScreen) preferences.findPreference("preference_screen_settings");
        // Positions 1, 4 and 9 are indices into the root adapter, so moving a preference on the
        // screen shifts them.
        assertTrue(screen.getRootAdapter().getItem(1) instanceof RadioGroupPreferenceLocality);
        assertTrue(screen.getRootAdapter().getItem(4) instanceof RadioGroupPreferenceTheme);
        assertTrue(screen.getRootAdapter().getItem(9) instanceof RadioGroupPreferenceGraphColors);
        // Nothing is stored yet, so both summaries show their defaults.
        assertEquals("-100 dBm", preferences.findPreference("stringPrefMinSignalStrength").getSummary());
        assertEquals("14", preferences.findPreference("stringPrefTextSize").getSummary());
    }

    @Test
    public void eachDirectSubSettingOpensItsDialog() {
        // Each pair holds an extra and the label expected to be checked when no choice is stored.
        String[][] cases = {{"openLanguage", "Default"}, {"openTheme", "Light"}, {"openGraphColors", "Normal"}};
        int[] groups = {R.id.radioGroupLocality, R.id.radioGroupTheme, R.id.radioGroupGraphColors};
        for (int i = 0; i < cases.length; i++) {
            open(cases[i][0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(cases[i][0], dialog.isShowing());
            RadioGroup group = dialog.findViewById(groups[i]);
            // The checked id is looked up inside the group, so a group with nothing checked would
            // fail here on the null button.
            RadioButton checked = group.findViewById(group.getCheckedRadioButtonId());
            assertEquals(cases[i][1], checked.getText().toString());
        }
        // The text-size dialog has no radio group, so the test only checks that a SeekBar is
        // present.
        open("openTextSize");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(findSeekBar());
    }

    private static SeekBar findSeekBar() {
        return firstSeekBar(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first SeekBar in child order, or null when the tree has
     * none.
     */
    private static SeekBar firstSeekBar(android.view.View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SeekBar bar = firstSeekBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    @Test
    public void radioGroupStoresTheCheckedLabelOnlyOnOk() {
        open("openTheme");
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroupTheme);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancel writes nothing, so the key stays absent and the null default comes back.
        assertNull(prefs().getString("stringPrefTheme", null));

        open("openTheme");
        group = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroupTheme);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Dark", prefs().getString("stringPrefTheme", null));

        open("openTheme");
        group = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroupTheme);
        // The reopened dialog turns the stored "Dark" back into the checked second button.
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
    }

    @Test
    public void seekBarValueIsPersistedAndShownWithPrefixAndUnit() {
        Preferences preferences = open(null);
        PreferenceScreen screen = (PreferenceScreen) preferences.findPreference("preference_screen_settings");
        // A click on root position 7 opens the minimum-signal dialog. The parent, view and id
        // arguments are not needed for that.
        screen.onItemClick(null, null, 7, 0);
        SeekBar bar = findSeekBar();
        bar.setProgress(30); // min 50 + 30
        press(DialogInterface.BUTTON_POSITIVE);
        // The stored value is the sum 80. The summary adds a minus sign and the dBm unit.
        assertEquals("80", prefs().getString("stringPrefMinSignalStrength", null));
        assertEquals("-80 dBm", preferences.findPreference("stringPrefMinSignalStrength").getSummary());

        // the saved state survives marshalling, as after process death
        Bundle saved = new Bundle();
        screen.saveHierarchyState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The preferences are cleared after the state is parcelled, so the -80 dBm on the new
        // activity can only come from the restored hierarchy state.
        prefs().edit().clear().commit();
        Preferences restarted = open(null);
        restarted.getPreferenceScreen().restoreHierarchyState(Bundle.CREATOR.createFromParcel(parcel));
        assertEquals("-80 dBm", restarted.findPreference("stringPrefMinSignalStrength").getSummary());
    }
}
