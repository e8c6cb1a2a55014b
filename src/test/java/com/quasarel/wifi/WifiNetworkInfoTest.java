/*
 * Robolectric tests for WifiNetworkInfo and its nested AccessPoint and AccessPointList types. They
 * run against the connection and scan data that WifiFixture.install sets up in the application
 * context before each test. Most checks use a fresh WifiNetworkInfo built with true. The overlap
 * and guest checks use standalone AccessPointList objects with entries built by ap, so they do not
 * depend on the fixture.
 */
package com.quasarel.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import com.quasarel.wifi.WifiNetworkInfo.AccessPoint;
import com.quasarel.wifi.WifiNetworkInfo.AccessPointList;
import com.quasarel.wifiinfoclassic.WifiFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WifiNetworkInfoTest {

    private Context context;
    private WifiNetworkInfo wifi;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        WifiFixture.install(context);
        wifi = new WifiNetworkInfo(context, true);
    }

    /**
     * Sets just the six fields these tests vary; 20 MHz entries pass 0 as centerFreq0.
     */
    private static AccessPoint ap(String bssid, String ssid, int frequency, int rssi, int width, int centerFreq0) {
        AccessPoint ap = new AccessPoint();
        ap.setBssid(bssid);
        ap.setSsid(ssid);
        ap.setFrequency(frequency);
        ap.setRssi(rssi);
        ap.setChannelWidth(width);
        ap.setCenterFreq0(centerFreq0);
        return ap;
    }

    @Test
    public void connectionInfoComesFromTheWifiManager() {
        assertTrue(wifi.isNetworkConnected());
        assertEquals("HomeNet", wifi.getSsid());
        assertEquals(WifiFixture.BSSID, wifi.getBssid());
        assertEquals("00-00-0C", wifi.getBssidPrefix());
        assertEquals("127.0.0.2", wifi.getIpAddress());
        assertEquals("127.0.0.1", wifi.getGateway());
        assertEquals("127.0.0.3", wifi.getDns2());
        assertEquals("255.0.0.0", wifi.getNetmask());
        assertEquals(86400, wifi.getLeaseDuration());
        // 2437 MHz fits channel 6 as (2437 - 2407) / 5.
        assertEquals(6, wifi.getCurrentChannel());
        assertEquals(2437, wifi.getCurrentFrequency());
        assertEquals("WPA2", wifi.getSecurityType());
        assertEquals(200, wifi.getMaxLinkRate());
        assertFalse(wifi.isLinkSpeedLow(150));
        assertTrue(wifi.isLinkSpeedLow(99));
        assertEquals(6, wifi.getScanCount());
    }

    @Test
    public void notAssociatedGivesNotAvailable() {
        // Clearing the shadow's connection info makes the getters fall back to "N/A", an RSSI of 0
        // and no neighbour warnings.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(null);
        assertEquals("N/A", wifi.getSsid());
        assertEquals("N/A", wifi.getGateway());
        assertEquals(0, wifi.getRssi());
        assertNull(wifi.getNeighborWarnings());
    }

    @Test
    public void scanListKeepsOnlySignalsAboveTheMinimum() {
        // With a -75 dBm floor, four of the six scan results remain.
        wifi.setMinRssi(-75);
        ArrayList<AccessPoint> aps = wifi.getAccessPointList().getAccessPoints();
        assertEquals(4, aps.size());
        AccessPoint bonded = wifi.getAccessPointList().findByBssid("3c:5a:b4:00:00:02");
        assertEquals(40, bonded.getChannelWidth());
        assertEquals(3, bonded.getCenterChannel());
        assertEquals(5, bonded.getSecondaryChannel());
        assertEquals(1, wifi.getAccessPointList().filterByBssids(Collections.singletonList(WifiFixture.BSSID)).size());
        assertEquals(3, wifi.scanAccessPoints(true).getAccessPoints().size());
    }

    @Test
    public void channelAndFrequencyMaths() {
        AccessPoint ap = new AccessPoint();
        // The expected values fit (f - 2407) / 5 on 2.4 GHz and (f - 5000) / 5 on 5 GHz, e.g. 5180
        // gives 36; 2484 is channel 14, and 4980 gives 196 as (4980 - 4000) / 5.
        assertEquals(6, ap.frequencyToChannel(2437));
        assertEquals(14, ap.frequencyToChannel(2484));
        assertEquals(36, ap.frequencyToChannel(5180));
        assertEquals(196, ap.frequencyToChannel(4980));
        // 5037 lies among 5 GHz frequencies but gives no whole channel and expects -1, while 3000
        // is outside every band and expects 0.
        assertEquals(-1, ap.frequencyToChannel(5037));
        assertEquals(0, ap.frequencyToChannel(3000));
        // A 40 MHz entry centred at 2447 spans 2447 ± 20, i.e. 2427 to 2467 MHz.
        AccessPoint wide = ap("a", "x", 2437, -50, 40, 2447);
        assertEquals(2427, wide.getMinFrequency());
        assertEquals(2467, wide.getMaxFrequency());
        assertEquals(60, wifi.rssiToQuality(-70));
        assertEquals(0, wifi.rssiToQuality(-95));
        assertEquals(100, wifi.rssiToQuality(-40));
    }

    @Test
    public void overlapTouchingEdgesOnlyOn24Ghz() {
        AccessPointList list = new AccessPointList();
        // At 20 MHz, 2412 spans 2402-2422 and 2432 spans 2422-2442, so edges touching at 2422
        // count as overlap on 2.4 GHz; 2437 starts at 2427, which leaves a gap.
        assertTrue(list.overlapsChannel(ap("a", "x", 2412, -50, 20, 0), ap("b", "y", 2432, -50, 20, 0)));
        assertFalse(list.overlapsChannel(ap("a", "x", 2412, -50, 20, 0), ap("b", "y", 2437, -50, 20, 0)));
        // 5180 and 5200 touch at 5190 without overlapping on 5 GHz; the 80 MHz entry centred at
        // 5210 spans 5170-5250 and so covers 5200.
        assertFalse(list.overlapsChannel(ap("a", "x", 5180, -50, 20, 0), ap("b", "y", 5200, -50, 20, 0)));
        assertTrue(list.overlapsChannel(ap("a", "x", 5180, -50, 80, 5210), ap("b", "y", 5200, -50, 20, 0)));
        assertFalse(list.overlapsChannel(null, ap("b", "y", 5200, -50, 20, 0)));
    }

    @Test
    public void guestAndWdsDetection() {
        AccessPointList list = new AccessPointList();
        AccessPoint own = ap("00:00:0c:12:34:56", "HomeNet", 2437, -60, 20, 0);
        // A last octet of 57 against 56, the same frequency and 9 dB below the own network pass;
        // 10 dB below, octet 77 or a different frequency each fail.
        assertTrue(list.isGuestNetwork(own, ap("00:00:0c:12:34:57", "Guest", 2437, -69, 20, 0)));
        assertFalse(list.isGuestNetwork(own, ap("00:00:0c:12:34:57", "Guest", 2437, -70, 20, 0)));
        assertFalse(list.isGuestNetwork(own, ap("00:00:0c:12:34:77", "Guest", 2437, -60, 20, 0)));
        assertFalse(list.isGuestNetwork(own, ap("00:00:0c:12:34:57", "Guest", 2412, -60, 20, 0)));
        // BSSIDs of different lengths give -1.
        assertEquals(-1, list.countDifferences("aa:bb", "aa:bb:cc"));

        ArrayList<AccessPoint> scan = wifi.getAccessPointList().getAccessPoints();
        assertTrue(wifi.isNearbyDuplicate(scan.get(1)));
        assertFalse(wifi.isNearbyDuplicate(scan.get(2)));
        ArrayList<String> warnings = wifi.getNeighborWarnings();
        assertEquals(3, warnings.size());
        String all = warnings.toString();
        assertTrue(all.contains("SSID: HomeGuest") && all.contains("possible multiple (guest) SSID"));
        assertTrue(all.contains("BSSID: b8:27:eb:00:00:01") && all.contains("possible WDS"));
        // The reported range 2402-2442 MHz is the 40 MHz span of that neighbour.
        assertTrue(all.contains("SSID: Neighbour40") && all.contains("frequency: 2402-2442 MHz"));
    }

    @Test
    public void wifiOnOff() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The change shows both on the manager and through wifi.
        wifi.disableWifi();
        assertFalse(manager.isWifiEnabled());
        assertFalse(wifi.isWifiEnabled());
        wifi.enableWifi();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void ethernetMode() {
        // With Wi-Fi mode off, the connection reads as absent and SSID and BSSID report Ethernet
        // mode, even though the fixture's connection is still installed.
        wifi.setWifiMode(false);
        assertFalse(wifi.isNetworkConnected());
        assertEquals("N/A (Ethernet mode)", wifi.getSsid());
        assertEquals("N/A (Ethernet mode)", wifi.getBssid());
        assertEquals(100, wifi.getLinkSpeed());
        assertEquals(54, wifi.getMaxLinkRate());
        assertFalse(wifi.isFiveGhzSupported());
        assertEquals(0, wifi.getCurrentChannel());
    }

    @Test
    public void accessPointAndBssidOverrides() {
        AccessPointList override = new AccessPointList();
        override.addAccessPoint(ap("11:22:33:44:55:66", "Lab", 5180, -50, 20, 0));
        override.addAccessPoint(ap("11:22:33:44:55:77", "Lab2", 5200, -90, 20, 0));
        // getAccessPointList returns the override object itself. The BSSID override selects its
        // 5180 MHz entry, from which channel 36 and 5 GHz follow.
        wifi.setAccessPointOverride(override);
        wifi.setBssidOverride("11:22:33:44:55:66");
        assertSame(override, wifi.getAccessPointList());
        assertEquals("11:22:33:44:55:66", wifi.getBssid());
        assertEquals(36, wifi.getCurrentChannel());
        assertTrue(wifi.isConnectedOn5GHz());
        assertTrue(wifi.isFiveGhzSupported());
        // A -80 floor drops the -90 dBm entry, leaving one.
        wifi.setMinRssi(-80);
        assertEquals(1, wifi.scanAccessPoints(false).getAccessPoints().size());
    }
}
