/*
 * Runs MainActivity on WifiFixture data and checks the main screen. It covers the connection panel
 * texts, the signal bar and rating, the link-speed and latency meters, both graphs read through
 * GraphProbe, the best-channel list, and how stored preferences and check boxes change them. Graph
 * and list contents arrive from the background monitor, so tests wait with await instead of
 * asserting right after start. A few tests call static helpers or build a SpeedMeter directly
 * without starting the activity.
 */
package com.quasarel.wifiinfoclassic.gui;

import static com.jjoe64.graphview.GraphProbe.color;
import static com.jjoe64.graphview.GraphProbe.fillColor;
import static com.jjoe64.graphview.GraphProbe.points;
import static com.jjoe64.graphview.GraphProbe.series;
import static com.jjoe64.graphview.GraphProbe.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jjoe64.graphview.GraphProbe;
import com.jjoe64.graphview.d;
import com.jjoe64.graphview.f;
import com.quasarel.wifiinfoclassic.HitCounter;
import com.quasarel.wifiinfoclassic.R;
import com.quasarel.wifiinfoclassic.WifiFixture;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

public class MainScreenTest extends MainActivityTestBase {

    /**
     * The colour the connected network's series and fill take in both graphs.
     */
    private static final int ORANGE = Color.parseColor("#ff9800");

    /**
     * Linear search comparing the given BSSID with s.b() of each entry from series(graph). Returns
     * null when none matches.
     */
    private d seriesOf(f graph, String bssid) {
        for (d s : series(graph)) {
            if (bssid.equals(s.b())) {
                return s;
            }
        }
        return null;
    }

    private void check(int id, boolean checked) {
        ((CheckBox) activity.findViewById(id)).setChecked(checked);
    }

    private int hits(int channel) {
        // List position channel - 1 holds that channel's HitCounter, so channel 1 is at position
        // 0.
        return ((HitCounter) ((ListView) activity.findViewById(R.id.listViewBestChannels)).getAdapter().getItem(channel - 1)).getCount();
    }

    @Test
    public void startShowsTheMainScreenAndSetsTheMonitorGoing() {
        start();
        // The monitor task keeps running after start. The base class stops it in teardown.
        assertEquals(AsyncTask.Status.RUNNING, activity.task.getStatus());
        assertEquals("SSID: HomeNet", text(R.id.textViewSsid));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // With no stored refresh time the task polls every 1000 ms.
        assertEquals(1000, activity.task.pollIntervalMs);
        // The launch itself counts once in the apprater preferences.
        assertEquals(1, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }

    @Test
    public void settingsTakeEffect() {
        // Committed before start so the new activity reads every setting from its first frame.
        prefs().edit().putString("stringPrefTheme", "Dark").putString("stringPrefRefreshTime", "5 s")
                .putString("stringPrefGraphColors", "Palette").putString("stringPrefMinSignalStrength", "70")
                .putBoolean("checkboxPrefForcePortraitMode", false).putString("stringPrefTextSize", "20")
                .putString("stringPrefLanguage", "de").commit();
        start();
        assertEquals(activity.getColor(R.color.dark_altercolor1), ((ColorDrawable) activity.findViewById(R.id.scrollViewMain).getBackground()).getColor());
        TextView ssid = activity.findViewById(R.id.textViewSsid);
        assertEquals(Color.WHITE, ssid.getCurrentTextColor());
        // The size is stored in sp, so the expected pixels are 20 × scaledDensity.
        assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, ssid.getTextSize(), 0.01);
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // "5 s" becomes 5000 ms.
        assertEquals(5000, activity.task.pollIntervalMs);
        f signal = graph(R.id.frameLayoutSignalGraph);
        await(() -> series(signal).size() == 3); // the -75 dBm network is below the minimum
        // The Palette scheme gives the second network this colour.
        assertEquals(Color.parseColor("#ffd54f"), color(seriesOf(signal, "00:00:0c:12:34:57")));
    }

    @Test
    public void connectionPanelShowsTheConnection() {
        start();
        await(() -> text(R.id.textViewVendor).equals("Vendor: Cisco Systems, Inc"));
        assertEquals("BSSID: " + WifiFixture.BSSID, text(R.id.textViewBssid));
        assertEquals("Capabilities: [WPA2-PSK-CCMP][ESS]", text(R.id.textViewCapabilities));
        // 2437 MHz is channel (2437 − 2407) / 5 = 6.
        assertEquals("Channel: 6", text(R.id.textViewChannel));
        assertEquals("Frequency: 2437 MHz", text(R.id.textViewFrequency));
        assertEquals("Channel width: 20 MHz", text(R.id.textViewChannelWidth));
        assertEquals("Hidden SSID: no", text(R.id.textViewHiddenSsid));
        assertEquals("IP: 127.0.0.2", text(R.id.textViewIp));
        assertEquals("IP: 127.0.0.1", text(R.id.textViewGateway));
        assertEquals("DNS 2: 127.0.0.3", text(R.id.textViewDns2));
        assertEquals("DHCP server: 127.0.0.1", text(R.id.textViewDhcp));
        assertEquals("Netmask: 255.0.0.0", text(R.id.textViewNetmask));
        // An 86400 s lease shows as 1440 minutes.
        assertEquals("Lease time: 1440 min", text(R.id.textViewLeaseTime));
        TextProgressBar signal = activity.findViewById(R.id.progressBarSignal);
        assertEquals("Signal: -55 dBm", signal.getText());
        assertEquals(90, signal.getProgress());
        assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.ratingBarSignal)).getRating(), 0.01);
        assertEquals("5 GHz band: yes", text(R.id.textViewAdapterIs5GHzBandSupported));
    }

    @Test
    public void notConnectedTexts() {
        // With no active network, the screen must show not-connected texts even though WifiManager
        // still holds connection info.
        shadowOf((ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        await(() -> text(R.id.textViewSsid).equals("SSID: not connected"));
        assertEquals("BSSID: N/A", text(R.id.textViewBssid));
        assertEquals("Lease time: N/A", text(R.id.textViewLeaseTime));
        assertEquals("Signal: N/A", ((TextProgressBar) activity.findViewById(R.id.progressBarSignal)).getText());
    }

    private static Context application() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void metersShowLinkSpeedAndGatewayLatency() {
        start();
        SpeedMeter link = activity.findViewById(R.id.speedMeterLinkSpeed);
        assertEquals("150 Mbps", link.getTitle());
        // 150 Mbps picks a 200 scale, on which the needle sits at 150 / 200 × 160 = 120.
        assertEquals(200, link.getRouterSpeed());
        assertEquals(120, link.needleValue, 0.01);
        SpeedMeter latency = activity.findViewById(R.id.speedMeterLatency);
        // The title is the gateway ping time with one decimal.
        await(() -> latency.getTitle().matches("\\d+\\.0 ms")); // a ping of the gateway 127.0.0.1
    }

    @Test
    public void linkSpeedAboveTheScaleKeepsTheNeedleOnTheDial() {
        android.net.wifi.WifiManager manager = (android.net.wifi.WifiManager) application().getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager.getConnectionInfo()).setLinkSpeed(2402);
        start();
        SpeedMeter link = activity.findViewById(R.id.speedMeterLinkSpeed);
        assertEquals("2402 Mbps", link.getTitle());
        assertEquals(1733, link.getRouterSpeed());
        // 2402 exceeds the largest scale, 1733, so the needle stops at the full 160 instead of
        // passing the dial.
        assertEquals(160, link.needleValue, 0.01);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void speedMeterDrawsANewScaleAtOnceAndTakesAZeroSize() {
        SpeedMeter meter = new SpeedMeter(application());
        // A layout with no height comes first, so drawing must cope with a zero size before the
        // real 200 × 200 layout.
        meter.layout(0, 0, 100, 0); // no height yet
        meter.layout(0, 0, 200, 200);
        meter.setMaxSpeed(867);
        Bitmap first = frame(meter); // already shows the new scale, as the next frame does
        // sameAs compares pixels, so the first frame after setMaxSpeed must already match the
        // next.
        assertTrue(first.sameAs(frame(meter)));
    }

    private static Bitmap frame(SpeedMeter meter) {
        Bitmap bitmap = Bitmap.createBitmap(meter.getWidth(), meter.getHeight(), Bitmap.Config.ARGB_8888);
        meter.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void pingSummaryGivesTheAverage() {
        // The average is the second field of min/avg/max/mdev. Output with no rtt line gives null.
        assertEquals("3.4", NetworkMonitorTask.parsePingAverage("1 packets transmitted, 1 received, 0% packet loss, time 0ms\nrtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms\n"));
        assertEquals(null, NetworkMonitorTask.parsePingAverage("1 packets transmitted, 0 received, +1 errors\n"));
    }

    @Test
    public void channelGraphDrawsArcsOnTheChannels() {
        start();
        f channel = graph(R.id.frameLayoutChannelGraph);
        await(() -> titles(channel).size() == 5);
        // The first title is empty. The 40 MHz network is labelled with primary channel 1 and
        // centre 3, from (2422 − 2407) / 5, spanning channels 1 to 5.
        assertEquals(Arrays.asList("", "01. ch (03) Neighbour40 (40 MHz, low ch.: 1, up: 5)", "06. ch. HomeNet", "06. ch. HomeGuest", "06. ch. HomeNet"), titles(channel));
        assertEquals("Channel 6, -55 dBm (20 MHz)", GraphProbe.title(channel));
        d bonded = series(channel).get(1);
        assertEquals(225, points(bonded).get(90).x, 0.01); // centred on channel 3
        assertEquals(-65, points(bonded).get(90).y, 0.01);
        d own = series(channel).get(2);
        assertEquals(360, points(own).get(90).x, 0.01); // channel 6
        assertEquals(ORANGE, color(own));
        assertEquals(Integer.valueOf(ORANGE), fillColor(own));

        // Smoothing switches the bonded network's title to the plain per-channel form.
        check(R.id.checkBoxChannelSmooth, true);
        await(() -> titles(channel).contains("01. ch. Neighbour40"));
        check(R.id.checkBoxChannelAll, false);
        check(R.id.checkBoxChannelOwn, true);
        // With "all" off and "own" on, only the connected network stays.
        await(() -> titles(channel).equals(Arrays.asList("", "06. ch. HomeNet")));
        check(R.id.checkBoxChannelSmooth, false);
        check(R.id.checkBoxChannelOwn, false);
        check(R.id.checkBoxBandRestrict, true);
        // Band restriction shows 5 GHz: Office5G has primary 36 and centre (5210 − 5000) / 5 = 42.
        await(() -> titles(channel).contains("36. ch (42) Office5G (80 MHz, 36/42)"));
        ((RadioButton) activity.findViewById(R.id.radioBandMid)).setChecked(true);
        // The mid band keeps only channel 100, from 5500 MHz.
        await(() -> titles(channel).equals(Arrays.asList("", "100. ch. Far5G")));
    }

    @Test
    public void signalHistoryKeepsOneSeriesPerBssid() {
        start();
        f signal = graph(R.id.frameLayoutSignalGraph);
        // Four series, and at least two points for the own network, so the x values can be
        // compared.
        await(() -> series(signal).size() == 4 && points(seriesOf(signal, WifiFixture.BSSID)).size() >= 2);
        d own = seriesOf(signal, WifiFixture.BSSID);
        assertEquals("06. ch. HomeNet", own.a());
        assertEquals(-55, points(own).get(1).y, 0.01);
        assertTrue(points(own).get(1).x > points(own).get(0).x);
        assertEquals(ORANGE, color(own));
        // The default scheme gives the second network this colour.
        assertEquals(Color.rgb(87, 30, 48), color(seriesOf(signal, "00:00:0c:12:34:57")));
        assertEquals("01. ch. Neighbour40", seriesOf(signal, "3c:5a:b4:00:00:02").a());

        check(R.id.checkBoxSignalAll, false);
        check(R.id.checkBoxSignalOwn, true);
        await(() -> series(signal).size() == 1 && seriesOf(signal, WifiFixture.BSSID) != null);
    }

    @Test
    public void bestChannelRatingsFollowThresholdAndBoxes() {
        start();
        ListView list = activity.findViewById(R.id.listViewBestChannels);
        await(() -> hits(6) == 2);
        // Indexed by channel − 1 for channels 1 to 13.
        int[] expected = {1, 1, 1, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0};
        for (int channel = 1; channel <= 13; channel++) {
            assertEquals(expected[channel - 1], hits(channel));
        }
        RatingBar rating = list.getAdapter().getView(3, null, list).findViewById(R.id.rbBestChannel);
        // Position 3 is channel 4.
        assertEquals(8, rating.getRating(), 0.01);

        check(R.id.checkBoxExcludeOwn, true);
        // Excluding the own network drops one hit from channel 6.
        await(() -> hits(6) == 1);
        ((SeekBar) activity.findViewById(R.id.seekBarThreshold)).setProgress(0);
        // A threshold of 0 removes the remaining hits on channels 1 and 6.
        await(() -> hits(1) == 0 && hits(6) == 0);

        ChannelAdapter before = (ChannelAdapter) list.getAdapter();
        check(R.id.checkBoxHighlight, true);
        // The highlight box installs a new ChannelAdapter, so the test waits for the adapter
        // instance to change.
        await(() -> list.getAdapter() != before);
        // Channel 1's rating stays visible, while channel 2's is hidden with alpha 0.
        assertEquals(1f, list.getAdapter().getView(0, null, list).findViewById(R.id.rbBestChannel).getAlpha(), 0.01);
        android.view.View hidden = list.getAdapter().getView(1, null, list);
        assertEquals(0f, hidden.findViewById(R.id.rbBestChannel).getAlpha(), 0.01);
        // a row recycled from channel 2 for channel 1 shows its rating again
        assertEquals(1f, list.getAdapter().getView(0, hidden, list).findViewById(R.id.rbBestChannel).getAlpha(), 0.01);
    }

    @Test
    public void monitorRecordsTheNetworkHistory() {
        start();
        // The monitor's first recorded entry must describe the connected network.
        String record = activity.task.getNetworks().get(0).toString();
        assertTrue(record, record.contains("SSID=HomeNet") && record.contains("IP=127.0.0.2") && record.contains("RSSI=-55"));
    }
}
