/*
 * Sets up Robolectric's shadows so the app sees a connected Wi-Fi network. install grants fine
 * location, gives WifiManager a connection and DHCP data, loads six scan results and marks the
 * active network as connected Wi-Fi. Tests call it before building MainActivity. scanResult builds
 * each ScanResult by plain field writes. The public BSSID lets tests find the connected network's
 * own entries.
 */
package com.quasarel.wifiinfoclassic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in Wi-Fi data for Robolectric's Wi-Fi and connectivity shadows: a connection to HomeNet
 * (device 127.0.0.2, gateway and DNS 127.0.0.1) and a scan of 2.4 and 5 GHz access points.
 */
public final class WifiFixture {

    /**
     * Used both for the connection info and the first scan entry, which is how the app can tie the
     * connection to its scan result.
     */
    public static final String BSSID = "00:00:0c:12:34:56";

    private WifiFixture() {
    }

    public static void install(Context context) throws Exception {
        // Creates the app's databases directory path on the host. The result of mkdirs is ignored,
        // so an existing directory does not stop install.
        new File("/data/data/" + context.getPackageName() + "/databases").mkdirs();
        // Current Android returns scan results only to apps holding location permission.
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setRssi(-55);
        shadowOf(info).setLinkSpeed(150);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 2}));
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        dhcp.dns1 = 0x0100007f;
        dhcp.dns2 = 0x0300007f;
        dhcp.serverAddress = 0x0100007f;
        // Only the first octet is set, which the screen shows as 255.0.0.0.
        dhcp.netmask = 0x000000ff;
        // Seconds, shown on screen as 86400 / 60 = 1440 min.
        dhcp.leaseDuration = 86400;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        List<ScanResult> scan = new ArrayList<ScanResult>();
        // HomeNet appears twice with different BSSIDs, and the -75 dBm copy falls below a stored
        // minimum of 70. The frequencies map to channels 6 (2437), 1 (2412), 36 (5180) and 100
        // (5500). The centre frequencies 2422 and 5210 are channels 3 and 42.
        scan.add(scanResult("HomeNet", BSSID, 2437, -55, "[WPA2-PSK-CCMP][ESS]", ScanResult.CHANNEL_WIDTH_20MHZ, 0));
        scan.add(scanResult("HomeGuest", "00:00:0c:12:34:57", 2437, -58, "[WPA2-PSK-CCMP][ESS]", ScanResult.CHANNEL_WIDTH_20MHZ, 0));
        scan.add(scanResult("HomeNet", "b8:27:eb:00:00:01", 2437, -75, "[WPA2-PSK-CCMP][ESS]", ScanResult.CHANNEL_WIDTH_20MHZ, 0));
        scan.add(scanResult("Neighbour40", "3c:5a:b4:00:00:02", 2412, -65, "[ESS]", ScanResult.CHANNEL_WIDTH_40MHZ, 2422));
        scan.add(scanResult("Office5G", "00:1a:11:00:00:03", 5180, -60, "[WPA2-PSK-CCMP][ESS]", ScanResult.CHANNEL_WIDTH_80MHZ, 5210));
        scan.add(scanResult("Far5G", "00:1a:11:00:00:04", 5500, -80, "[WEP][ESS]", ScanResult.CHANNEL_WIDTH_20MHZ, 0));
        shadowOf(wifiManager).setScanResults(scan);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Package-private builder. Entries 20 MHz wide pass a centre frequency of 0.
     */
    static ScanResult scanResult(String ssid, String bssid, int frequency, int level, String capabilities, int width, int centerFreq0) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.frequency = frequency;
        result.level = level;
        result.capabilities = capabilities;
        result.channelWidth = width;
        result.centerFreq0 = centerFreq0;
        return result;
    }
}
