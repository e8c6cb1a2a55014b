/*
 * Builds the main screen from stored preferences and keeps it updated through one
 * NetworkMonitorTask. onCreate applies language, theme, text size and orientation, then creates
 * the WifiNetworkInfo and two graph views. It hands every widget to the task and starts it on the
 * thread pool; the lifecycle methods then pause, resume and stop that same task. The options menu
 * opens a list dialog whose choices show network lists, start a DeviceScanTask, open the
 * Preferences screen or show the rating dialog. Returning from any other screen recreates the
 * activity, so every setting is read again. The static helpers take the Activity or view as a
 * parameter and hold no state of their own.
 */
package com.quasarel.wifiinfoclassic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jjoe64.graphview.f;
import com.quasarel.wifiinfoclassic.gui.AppRater;
import com.quasarel.wifiinfoclassic.gui.DeviceScanTask;
import com.quasarel.wifiinfoclassic.gui.MenuAdapter;
import com.quasarel.wifiinfoclassic.gui.MenuItem2;
import com.quasarel.wifiinfoclassic.gui.NetworkMonitorTask;
import com.quasarel.wifiinfoclassic.gui.NetworkSelectAdapter;
import com.quasarel.wifiinfoclassic.gui.NetworksAdapter;
import com.quasarel.wifiinfoclassic.gui.SpeedMeter;
import com.quasarel.wifiinfoclassic.gui.TextProgressBar;

import java.util.Arrays;
import java.util.Locale;

import billing.BillingStandIn;

/**
 * Launcher activity: reads the settings, shows the main screen and runs the NetworkMonitorTask.
 */
public class MainActivity extends Activity {

    /**
     * Created once per onCreate and stopped in onDestroy, so each recreated activity gets its own
     * fresh task rather than reusing the old one.
     */
    public NetworkMonitorTask task;
    /**
     * Shared by the task, the network list dialogs and DeviceScanTask, so they all read the same
     * scan and connection data.
     */
    private com.quasarel.wifi.WifiNetworkInfo wifi;
    private SharedPreferences preferences;
    /**
     * Lower-cased theme name; only the value "dark" switches view colours and dialog styles, and
     * any other value keeps the light look.
     */
    private String theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String language = preferences.getString("stringPrefLanguage", "Default");
        Configuration configuration = getResources().getConfiguration();
        // The locale is set before setContentView so the layout inflates with strings of the
        // chosen language; "Default" falls back to the first system locale, and anything else is
        // read as a language tag such as "de".
        configuration.setLocale(language.equals("Default") ? Resources.getSystem().getConfiguration().getLocales().get(0) : Locale.forLanguageTag(language));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_main);

        ViewGroup root = (ViewGroup) findViewById(R.id.scrollViewMain);
        // Lower-casing with Locale.US lets "Dark" match "dark" and keeps the device locale from
        // changing the letters.
        theme = preferences.getString("stringPrefTheme", "Light").toLowerCase(Locale.US);
        if (theme.equals("dark")) {
            applyDarkTheme(root, this);
        }
        // The size is stored as a string of sp, e.g. "14"; a value that is not an integer throws
        // NumberFormatException here.
        applyTextSize(root, Integer.parseInt(preferences.getString("stringPrefTextSize", "14")));
        lockPortrait(this, preferences.getBoolean("checkboxPrefForcePortraitMode", true));

        wifi = new com.quasarel.wifi.WifiNetworkInfo(this, true);
        // The preference holds a positive number, so it is negated into dBm: the default "100"
        // becomes a floor of -100.
        wifi.setMinRssi(-Integer.parseInt(preferences.getString("stringPrefMinSignalStrength", "100")));
        int maxGraphLevel = -Integer.parseInt(preferences.getString("stringPrefMaxGraphSignalLevel", "20"));
        // Both f instances get -100 and the negated maximum level, -20 by default, and are added
        // to their frame layouts before the task receives them.
        f signalGraph = new f(this, -100, maxGraphLevel);
        f channelGraph = new f(this, -100, maxGraphLevel);
        ((FrameLayout) findViewById(R.id.frameLayoutSignalGraph)).addView(signalGraph);
        ((FrameLayout) findViewById(R.id.frameLayoutChannelGraph)).addView(channelGraph);

        // Arguments must follow the constructor's order exactly; the activity is passed twice, and
        // Math.round(3 * density) turns 3 dp into pixels, e.g. 6 on a screen of density 2.0.
        task = new NetworkMonitorTask(wifi, (TextView) findViewById(R.id.textViewBssid), (TextView) findViewById(R.id.textViewIp),
                (TextView) findViewById(R.id.textViewMac), (TextView) findViewById(R.id.textViewHiddenSsid),
                (TextView) findViewById(R.id.textViewFrequency), (TextView) findViewById(R.id.textViewCapabilities),
                (TextView) findViewById(R.id.textViewChannel), (SpeedMeter) findViewById(R.id.speedMeterLinkSpeed),
                (SpeedMeter) findViewById(R.id.speedMeterLatency), (TextProgressBar) findViewById(R.id.progressBarSignal),
                (TextView) findViewById(R.id.textViewVendor), this, (TextView) findViewById(R.id.textViewSsid),
                (TextView) findViewById(R.id.textViewGateway), (TextView) findViewById(R.id.textViewDns1),
                (TextView) findViewById(R.id.textViewDns2), (TextView) findViewById(R.id.textViewDhcp),
                (TextView) findViewById(R.id.textViewNetmask), (TextView) findViewById(R.id.textViewLeaseTime),
                signalGraph, (CheckBox) findViewById(R.id.checkBoxSignalAll), channelGraph,
                (CheckBox) findViewById(R.id.checkBoxChannelLegend), (SeekBar) findViewById(R.id.seekBarTransparency),
                (CheckBox) findViewById(R.id.checkBoxBandRestrict), (RadioButton) findViewById(R.id.radioBandLow),
                (RatingBar) findViewById(R.id.ratingBarSignal), (CheckBox) findViewById(R.id.checkBoxChannelOwn),
                (CheckBox) findViewById(R.id.checkBoxChannelAll), Math.round(3 * getResources().getDisplayMetrics().density),
                (TextView) findViewById(R.id.textViewChannelWidth), (CheckBox) findViewById(R.id.checkBoxSignalOwn),
                (CheckBox) findViewById(R.id.checkBoxSignalLegend), (ListView) findViewById(R.id.listViewBestChannels), theme,
                (SeekBar) findViewById(R.id.seekBarThreshold), (CheckBox) findViewById(R.id.checkBoxHighlight),
                (CheckBox) findViewById(R.id.checkBoxExcludeOwn), this, (RadioButton) findViewById(R.id.radioBandMid),
                (CheckBox) findViewById(R.id.checkBoxChannelSmooth));
        // Only the token before the first space is parsed: "5 s" gives "5", i.e. 5000 ms, and the
        // default "1 s" gives 1000 ms.
        task.setPollInterval(1000 * Integer.parseInt(preferences.getString("stringPrefRefreshTime", "1 s").split(" ")[0]));
        task.setColorScheme(preferences.getString("stringPrefGraphColors", "Normal"));
        // The filter is set before the task starts, so the first poll already uses it.
        readBssidFilter();
        // Running on the pool rather than the default serial executor keeps this task from queuing
        // behind, or holding up, other AsyncTasks such as DeviceScanTask.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        // Asks for fine location at start when it is not yet held, with request code 1.
        hasPermission(this, true);
        AppRater.maybeShow(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unpausing after super.onResume and pausing before super.onPause keeps the task idle
        // whenever the activity is not in the foreground.
        task.setPaused(false);
    }

    @Override
    protected void onPause() {
        task.setPaused(true);
        super.onPause();
    }

    /**
     * Back from another screen, such as the settings: start again with the current settings.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // recreate runs onDestroy, which stops the current task, and then onCreate, which rereads
        // every preference and starts a new task.
        recreate();
    }

    @Override
    protected void onDestroy() {
        task.stop();
        super.onDestroy();
    }

    private void readBssidFilter() {
        String stored = preferences.getString("pref_stored_networks", "");
        // Stored BSSIDs are joined by ';', so "aa;bb" gives two entries. An empty string gives
        // null rather than the one-element list holding "" that split would return.
        task.setBssidFilter(stored.isEmpty() ? null : Arrays.asList(stored.split(";")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single action that is always shown; onOptionsItemSelected ignores which item was
        // chosen and always opens the custom menu.
        menu.add(R.string.menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showMenu();
        return true;
    }

    private AlertDialog.Builder dialogBuilder() {
        // Every dialog opened from the menu goes through here, so all of them follow the theme.
        return theme.equals("dark") ? new AlertDialog.Builder(this, R.style.DarkDialogStyle) : new AlertDialog.Builder(this);
    }

    private void showMenu() {
        final MenuItem2[] items = {
                new MenuItem2(R.string.menu_nearby_networks, R.drawable.safe_wifi_icon),
                new MenuItem2(R.string.menu_select_networks, R.drawable.menu_select_networks),
                new MenuItem2(R.string.menu_connected_devices, R.drawable.router),
                new MenuItem2(R.string.settings, R.drawable.menu_settings),
                new MenuItem2(R.string.pref_language, R.drawable.menu_language),
                new MenuItem2(R.string.pref_theme, R.drawable.menu_theme),
                new MenuItem2(R.string.pref_text_size, R.drawable.menu_text_size),
                new MenuItem2(R.string.pref_graph_colors, R.drawable.menu_graph_colors),
                new MenuItem2(R.string.menu_rate, R.drawable.logo)};
        // Indexed by which - 3 and must stay aligned with items 3 to 7: item 3 opens the settings
        // with no extra, while e.g. which 5 puts the boolean extra "openTheme".
        final String[] settingsExtras = {null, "openLanguage", "openTheme", "openTextSize", "openGraphColors"};
        dialogBuilder().setAdapter(new MenuAdapter(this, items, theme), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The adapter is built from the current access point list each time, so the
                    // dialog shows the latest scan.
                    dialogBuilder().setTitle(R.string.menu_nearby_networks)
                            .setAdapter(new NetworksAdapter(MainActivity.this, R.layout.dialog_networks_listview_textviews, wifi.getAccessPointList().getAccessPoints(), wifi, theme), null)
                            .setPositiveButton(R.string.ok, null).show();
                } else if (which == 1) {
                    dialogBuilder().setTitle(R.string.menu_select_networks)
                            .setAdapter(new NetworkSelectAdapter(MainActivity.this, R.layout.dialog_select_networks_listview, wifi.getAccessPointList().getAccessPoints(), wifi, theme), null)
                            .setPositiveButton(R.string.ok, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Rereads the stored networks preference after the dialog
                                    // closes, so changes made while it was open reach the task's
                                    // filter.
                                    readBssidFilter();
                                }
                            }).show();
                } else if (which == 2) {
                    new DeviceScanTask(MainActivity.this, wifi, theme).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (which >= 3 && which <= 7) {
                    Intent intent = new Intent(MainActivity.this, Preferences.class);
                    if (settingsExtras[which - 3] != null) {
                        intent.putExtra(settingsExtras[which - 3], true);
                    }
                    startActivity(intent);
                } else if (which == 8) {
                    AppRater.showDialog(MainActivity.this, getSharedPreferences("apprater", 0).edit());
                }
            }
        }).show();
    }

    /**
     * Portrait when lock is true, otherwise the sensor decides.
     */
    public static void lockPortrait(Activity activity, boolean lock) {
        activity.setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Dark background and light text down the whole view tree.
     */
    public static void applyDarkTheme(ViewGroup viewGroup, Context context) {
        // Every nested ViewGroup gets the dark background too, because the recursion below repeats
        // this line for each one.
        viewGroup.setBackgroundColor(context.getResources().getColor(R.color.dark_altercolor1, null));
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // TextView is tested first, so subclasses such as CheckBox and RadioButton turn white
            // as well; the recursion only descends into ViewGroups.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(Color.WHITE);
            } else if (child instanceof ViewGroup) {
                applyDarkTheme((ViewGroup) child, context);
            }
        }
    }

    /**
     * Text size in sp for every text down the view tree.
     */
    private static void applyTextSize(ViewGroup viewGroup, int size) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // TextView subclasses such as CheckBox and RadioButton also get the size; the
            // recursion only descends into ViewGroups.
            if (child instanceof TextView) {
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            } else if (child instanceof ViewGroup) {
                applyTextSize((ViewGroup) child, size);
            }
        }
    }

    /**
     * True when the fine location permission is held; asks for it when it is not and ask is true.
     */
    public static boolean hasPermission(Activity activity, boolean ask) {
        // The result is the state before any request; the user's answer to requestPermissions
        // arrives later and is not part of this return value.
        boolean granted = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!granted && ask) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        return granted;
    }

    public static boolean isProVersion() {
        return BillingStandIn.isProPurchased();
    }
}
