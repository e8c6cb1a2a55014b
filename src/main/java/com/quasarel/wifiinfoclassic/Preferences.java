/*
 * Shows the app's settings screen from the preferences XML, applies the stored portrait lock and
 * gives two seek bar settings a minus prefix and a dBm unit. When started with one of four boolean
 * extras, it jumps straight into a sub screen by simulating a tap on a root screen entry at a
 * fixed list position.
 */
package com.quasarel.wifiinfoclassic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import de.fennolio.android.androidseekbarpreference.SeekBarPreference;

public class Preferences extends PreferenceActivity {

    private boolean forcePortraitMode = true;

    @Override
    @SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences
        addPreferencesFromResource(R.xml.preferences);

        // The stored value must be read before locking; otherwise the field's default of true
        // would always be applied.
        readForcePortraitMode();
        MainActivity.lockPortrait(this,forcePortraitMode);

        // The cast relies on the XML declaring this key as a SeekBarPreference. Another type here
        // throws ClassCastException, and a missing key yields null and fails on the next line.
        SeekBarPreference sbp = (SeekBarPreference) this.getPreferenceScreen().findPreference("stringPrefMinSignalStrength");
        sbp.setUnit("dBm");
        sbp.setPrefix("-");
        sbp.setDialogMessage(getString(R.string.preferenceSeekBarMinSignalStrengthMsg));

        sbp = (SeekBarPreference) this.getPreferenceScreen().findPreference("stringPrefMaxGraphSignalLevel");
        sbp.setUnit("dBm");
        sbp.setPrefix("-");
        sbp.setDialogMessage(getString(R.string.preferenceSeekBarMaxGraphSignalLevelMsg));

        // If there is an intent extra attached, it means we want to open a specific setting screen
        Intent intent = getIntent();
        // Only the first extra found true in this order is acted on; an intent with none of them
        // simply shows the root screen.
        if (intent != null) {
            if (intent.getBooleanExtra("openTextSize",false)) {
                openTextSizeSettings();
            }
            else if (intent.getBooleanExtra("openTheme",false)) {
                openThemeSettings();
            }
            else if (intent.getBooleanExtra("openLanguage",false)) {
                openLanguageSettings();
            }
            else if (intent.getBooleanExtra("openGraphColors",false)) {
                openGraphColorsSettings();
            }
        }
    }

    /**
     * Open text size settings screen
     */
    @SuppressWarnings("deprecation")
	private void openTextSizeSettings() {
        PreferenceScreen screen = (PreferenceScreen) findPreference("preference_screen_settings");
        // The third argument is a position in the root screen's list, so reordering entries in the
        // preferences XML changes which screen opens; the other open methods work the same way.
        screen.onItemClick(null, null, 5, 0);
    }

    /**
     * Open theme settings screen
     */
    @SuppressWarnings("deprecation")
	private void openThemeSettings() {
        PreferenceScreen screen = (PreferenceScreen) findPreference("preference_screen_settings");
        screen.onItemClick(null, null, 4, 0);
    }

    /**
     * Open language settings screen
     */
    @SuppressWarnings("deprecation")
    private void openLanguageSettings() {
        PreferenceScreen screen = (PreferenceScreen) findPreference("preference_screen_settings");
        screen.onItemClick(null, null, 1, 0);
    }

    /**
     * Open graph colors settings screen
     */
    @SuppressWarnings("deprecation")
    private void openGraphColorsSettings() {
        PreferenceScreen screen = (PreferenceScreen) findPreference("preference_screen_settings");
        screen.onItemClick(null, null, 9, 0);
    }

    /**
     * Read 'force portrait mode' setting
     */
    private void readForcePortraitMode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to true when the key has never been stored.
        forcePortraitMode = sharedPreferences.getBoolean("checkboxPrefForcePortraitMode", true);
    }
}
