/*
 * Gathers Wi-Fi and Ethernet link details on an Android device from WifiManager,
 * ConnectivityManager, DHCP info, sysfs address files and the ip command, and analyses nearby
 * access points from the platform's cached scan results. The wifiMode flag, set at construction or
 * through setWifiMode, gates most queries; in Ethernet mode the Wi-Fi getters fall back to
 * defaults such as "N/A", 0 or false. Scan results become AccessPoint objects held in an
 * AccessPointList. The current access point is found by matching the connected BSSID against that
 * list, and its channel, frequency span and width then drive the overlap, guest and WDS checks.
 * When accessPointOverride and bssidOverride are set, they take the place of the live scan list,
 * the association check and the BSSID, so the analysis can run on supplied data.
 */
package com.quasarel.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

public class WifiNetworkInfo {

    /**
     * Fetched by setWifiMode the first time Wi-Fi mode is on, and kept afterwards even if the mode
     * is switched to Ethernet.
     */
    WifiManager wifiManager = null;
    Context context = null;
    boolean wifiMode = true;
    /**
     * When true, isNetworkConnected reports a connection without asking ConnectivityManager;
     * nothing in this class sets it.
     */
    boolean connectedOverride = false;
    /**
     * Only a stored flag: this class never tests DNS itself, and callers record their result
     * through setDnsWorking.
     */
    boolean dnsWorking = false;
    /**
     * A scan entry is kept only if its level is strictly greater than this dBm value, so the
     * default -100 drops entries at exactly -100 or weaker.
     */
    int minRssi = -100;
    /**
     * When non-null, getAccessPointList and scanAccessPoints use this list instead of scan
     * results, and isAssociated reports true.
     */
    AccessPointList accessPointOverride = null;

    /**
     * When non-null, getBssid returns it directly, so every lookup of the current access point
     * searches for this BSSID.
     */
    String bssidOverride = null;

    /**
     * context must be assigned before setWifiMode, because that call obtains the Wi-Fi system
     * service from it.
     */
    public WifiNetworkInfo(Context context, boolean wifiMode) {
        this.context = context;
        setWifiMode(wifiMode);
    }

    /**
     * 獲取當前裝置的MAC位址。
     */
    public String getMacAddress() {
        // 嘗試讀取 wlan0 對應的 MAC 位址。
        String address = readInterfaceAddress("wlan0");

        // readFile returns "" when the sysfs file is missing or unreadable, so an empty value
        // falls back to parsing the ip command output, which also yields "" on failure.
        if(address.isEmpty()) {
            address = getEthernetMac();
            if(address.isEmpty())
                address = "";
        }

        return address;
    }

    /**
     * 讀取 "/sys/class/net/" 下指定介面的 address 檔案，並移除換行。
     */
    private String readInterfaceAddress(String interfaceName) {
        // 讀取 "/sys/class/net/" 下檔案內容。
        String macAddressFromFile = readFile(String.format("%s/%s/address", "/sys/class/net/", interfaceName));
        // 移除換行。
        return macAddressFromFile.replace("\n", "");
    }

    /**
     * Reads the file line by line and appends "\n" after each line, so the result ends with a
     * newline even if the file does not; a missing file or a read error prints the stack trace and
     * returns "".
     */
    public String readFile(String filename)
    {
        String result = "";

        try {
            File txtFile = new File(filename);

            FileInputStream fIn = new FileInputStream(txtFile);

            if (fIn != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(fIn);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String temp;

                StringBuilder stringBuilder = new StringBuilder();

                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp + "\n");
                }

                fIn.close();
                result = stringBuilder.toString();
            }
        } catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }

        return result;
    }

    /**
     * In Ethernet mode this returns false without touching wifiManager.
     */
    public boolean isWifiEnabled() {
        if(wifiMode == true)
            return wifiManager.isWifiEnabled();
        return false;
    }

    /**
     * A true platform flag is returned as is; when it is false, the current scan list is searched
     * for any access point above 4000 MHz, so an entry at 5180 MHz makes the result true.
     */
    public boolean isFiveGhzSupported() {
        final Boolean is5GHzBandSupported;
        if(wifiMode == true) {
            is5GHzBandSupported = wifiManager.is5GHzBandSupported();
            if(is5GHzBandSupported == false) {
                // fall back to checking whether any scanned access point is on 5 GHz
                AccessPointList aps = getAccessPointList();
                ArrayList<AccessPoint> apList = aps.getAccessPoints();
                for(int i = 0; i < apList.size(); i++) {
                    AccessPoint ap = apList.get(i);
                    if(ap.getFrequency() > 4000) {
                        return true;
                    }
                }
            }
            return is5GHzBandSupported;
        }
        return false;
    }

    /**
     * A frequency of 0, which getCurrentFrequency gives when not associated or when the access
     * point is missing from the scan list, yields false; 5180 yields true.
     */
    public boolean isConnectedOn5GHz() {
        return getCurrentFrequency() > 4000;
    }

    /**
     * Like the other capability queries here, this reports false in Ethernet mode instead of
     * asking WifiManager.
     */
    public boolean isRttSupported() {
        if(wifiMode == true)
            return wifiManager.isDeviceToApRttSupported();
        return false;
    }

    public boolean isEnhancedPowerReportingSupported() {
        if(wifiMode == true)
            return wifiManager.isEnhancedPowerReportingSupported();
        return false;
    }

    public boolean isP2pSupported() {
        if(wifiMode == true)
            return wifiManager.isP2pSupported();
        return false;
    }

    public boolean isPreferredNetworkOffloadSupported() {
        if(wifiMode == true)
            return wifiManager.isPreferredNetworkOffloadSupported();
        return false;
    }

    public boolean isTdlsSupported() {
        if(wifiMode == true)
            return wifiManager.isTdlsSupported();
        return false;
    }

    public boolean isDnsWorking() {
        return dnsWorking;
    }

    public void setDnsWorking(boolean dnsWorking) {
        this.dnsWorking = dnsWorking;
    }

    /**
     * The manager is fetched at most once; switching to Ethernet keeps the reference for a later
     * switch back.
     */
    public void setWifiMode(boolean wifiMode)
    {
        this.wifiMode = wifiMode;
        if(wifiMode == true && wifiManager == null)
            wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Walks every network interface and every address on it, keeping only non-loopback site-local
     * addresses such as 192.168.x.x or 10.x.x.x. Any exception ends the walk and is logged, and
     * the addresses gathered so far are still returned.
     */
    public List<String> getIpAddresses() {
        List<String> addresses = new ArrayList<String>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress.isSiteLocalAddress()) {
                        addresses.add(inetAddress.getHostAddress().toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("IP Address", e.toString());
        }
        return addresses;
    }

    /**
     * connectedOverride is checked first. A null active network gives false. Otherwise the network
     * must be connected or connecting, and its type must match the mode: Wi-Fi in Wi-Fi mode,
     * Ethernet otherwise. A mobile data network therefore gives false in both modes.
     */
    public boolean isNetworkConnected() {
        boolean connected = false;

        if(connectedOverride == true)
            return true;

        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if(networkInfo == null)
            return false;

        boolean networkConnected = false;

        if(networkInfo != null && networkInfo.isConnectedOrConnecting() == true) {
            networkConnected = true;
        }

        if(wifiMode == true) {
            if(networkConnected == true && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                connected = true;
        } else {
            if(networkConnected == true && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
                connected = true;
        }

        return connected;
    }


    /**
     * Wi-Fi speed comes from WifiInfo in Mbps, and non-positive readings become 0; Ethernet mode
     * reports a fixed 100 without measuring anything.
     */
    public int getLinkSpeed() {
        int linkSpeed = 0;
        if(wifiMode == true) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null && wifiInfo.getLinkSpeed() > 0) {
                linkSpeed = wifiInfo.getLinkSpeed();
            }
        } else {
            // ethernet
            linkSpeed = 100;
        }
        return linkSpeed;
    }

    /**
     * Like the other DHCP getters below, this gives "N/A" unless Wi-Fi mode is on, the device is
     * associated and DHCP info exists; the integer address is rendered by
     * Formatter.formatIpAddress.
     */
    public String getGateway() {
        String gateway = "N/A";
        if(wifiMode == true && isAssociated() == true) {
            DhcpInfo dhcp = wifiManager.getDhcpInfo();

            if(dhcp != null)
                gateway = Formatter.formatIpAddress(dhcp.gateway);
        }

        return gateway;
    }

    public String getDns1() {
        String dns1 = "N/A";
        if(wifiMode == true && isAssociated() == true) {
            DhcpInfo dhcp = wifiManager.getDhcpInfo();

            if(dhcp != null)
                dns1 = Formatter.formatIpAddress(dhcp.dns1);
        }

        return dns1;
    }

    public String getDns2() {
        String dns2 = "N/A";
        if(wifiMode == true && isAssociated() == true) {
            DhcpInfo dhcp = wifiManager.getDhcpInfo();

            if(dhcp != null)
                dns2 = Formatter.formatIpAddress(dhcp.dns2);
        }

        return dns2;
    }

    public String getServerAddress() {
        String server = "N/A";
        if(wifiMode == true && isAssociated() == true) {
            DhcpInfo dhcp = wifiManager.getDhcpInfo();

            if(dhcp != null)
                server = Formatter.formatIpAddress(dhcp.serverAddress);
        }

        return server;
    }

    public String getNetmask() {
        String netmask = "N/A";
        if(wifiMode == true && isAssociated() == true) {
            DhcpInfo dhcp = wifiManager.getDhcpInfo();

            if(dhcp != null)
                netmask = Formatter.formatIpAddress(dhcp.netmask);
        }

        return netmask;
    }

    /**
     * Returns 0 in the same cases where the string getters give "N/A"; otherwise it returns the
     * raw leaseDuration value from DhcpInfo.
     */
    public int getLeaseDuration() {
        if(wifiMode == true && isAssociated() == true) {
            DhcpInfo dhcp = wifiManager.getDhcpInfo();

            if(dhcp != null)
                return dhcp.leaseDuration;
        }

        return 0;
    }

    /**
     * The platform wraps SSIDs in double quotes, and every quote character is removed, so
     * "\"HomeNet\"" becomes HomeNet. Wi-Fi mode without association gives "N/A", while Ethernet
     * mode gives "N/A (Ethernet mode)".
     */
    public String getSsid() {
        String ssid = "N/A";
        if(wifiMode == true && isAssociated() == true) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null) {
                ssid = wifiInfo.getSSID();
                if(ssid == null)
                    ssid = "N/A";
                else
                    ssid = ssid.replace("\"", "");
            }
        } else {
            // This branch runs after the combined test failed; it tells Ethernet mode apart from
            // Wi-Fi mode without association.
            if(wifiMode == false) {
                // ethernet
                ssid = "N/A (Ethernet mode)";
            }
        }

        return ssid;
    }

    /**
     * The override is returned before any mode or association check, so it applies even in
     * Ethernet mode.
     */
    public String getBssid() {
        String bssid = "N/A";
        if(bssidOverride != null)
            return bssidOverride;

        if(wifiMode == true && isAssociated() == true) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null) {
                bssid = wifiInfo.getBSSID();
                if(bssid == null)
                    bssid = "N/A";
            }
        } else {
            if(wifiMode == false) {
                // ethernet
                bssid = "N/A (Ethernet mode)";
            }
        }

        return bssid;
    }

    /**
     * Keeps up to the first 8 characters, so "a4:2b:b0:12:34:56" gives "A4-2B-B0", and a BSSID of
     * "N/A" stays "N/A". The fallback text is returned both in Ethernet mode and in Wi-Fi mode
     * without association.
     */
    public String getBssidPrefix() {
        if(wifiMode == true && isAssociated() == true) {
            String bssid = getBssid();
            // first three octets, upper case, separated by hyphens
            return bssid.substring(0, Math.min(bssid.length(), 8)).toUpperCase().replace(":", "-");
        }

        return "N/A (Ethernet mode)";
    }

    /**
     * From Android M on, the address is read from sysfs or the ip command instead of WifiInfo;
     * earlier versions use WifiInfo.getMacAddress. Ethernet mode reads the eth0 address file.
     */
    public String getAnyMacAddress() {
        String mac = "N/A";

        if(wifiMode == true && isAssociated() == true) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mac = getMacAddress();
                } else {
                    mac = wifiInfo.getMacAddress();
                }
            }
        } else {
            if(wifiMode == false) {
                mac = readInterfaceAddress("eth0");

                // An empty string here means readFile could not read the eth0 address file.
                if(mac.isEmpty() == true)
                    mac = "N/A (Ethernet mode)";
            }
        }

        return mac;
    }

    public boolean isHiddenSsid() {
        boolean hiddenSsid = false;
        if(wifiMode == true && isAssociated() == true) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null) {
                hiddenSsid = wifiInfo.getHiddenSSID();
            }
        }

        return hiddenSsid;
    }

    public String getIpAddress() {
        String ipAddress = "N/A";

        if(wifiMode == true && isAssociated() == true) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if(wifiInfo != null) {

                int ip = wifiInfo.getIpAddress();

                // the address is stored in little-endian byte order
                ipAddress = String.format(
                        "%d.%d.%d.%d",
                        (ip & 0xff),
                        (ip >> 8 & 0xff),
                        (ip >> 16 & 0xff),
                        (ip >> 24 & 0xff));
            }
        } else {
            if(wifiMode == false) {
                if(ipAddress.equals("N/A")) {
                    // ethernet, list all site-local addresses of the network interfaces
                    ipAddress = getIpAddresses().toString();
                } else {
                    ipAddress = "N/A (Ethernet mode)";
                }
            }
        }

        return ipAddress;
    }

    /**
     * Returns 0 when not in Wi-Fi mode or not associated, and isWeakSignal treats that 0 as
     * strong.
     */
    public int getRssi() {
        int rssi = 0;
        if(wifiMode == true && isAssociated() == true) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null)
                rssi = wifiInfo.getRssi();
        }

        return rssi;
    }

    /**
     * The threshold is inclusive: -90 dBm is weak and -89 is not.
     */
    public boolean isWeakSignal() {
        boolean weakSignal = false;
        if(getRssi() <= -90)
            weakSignal = true;

        return weakSignal;
    }

    public int getMaxLinkRate() {
        // Rounds the link speed up to the next nominal rate: 150 gives 200 and 300 gives 433;
        // above 867 it is 1733. A speed of 54 or less, and Ethernet mode, give 54.
        final int linkSpeed = getLinkSpeed();
        // The bounds are inclusive: a speed of 72 gives 72, and 73 gives 200.
        int maxLinkRate = 54;
        if(wifiMode == true && linkSpeed > 54) {
            if(linkSpeed <= 72)
                maxLinkRate = 72;
            else
            if(linkSpeed <= 200)
                maxLinkRate = 200;
            else
            if(linkSpeed <= 433)
                maxLinkRate = 433;
            else
            if(linkSpeed <= 867)
                maxLinkRate = 867;
            else
                maxLinkRate = 1733;
        }
        return maxLinkRate;
    }

    /**
     * The argument is compared against the nominal rate of the current link, not of the argument
     * itself. Against a 200 maximum, 100 is not low because 100 < 100.0 is false, while 99 is low.
     */
    public boolean isLinkSpeedLow(int linkSpeed) {
        boolean linkSpeedLow = false;
        if(linkSpeed < getMaxLinkRate() * 0.50) {
            linkSpeedLow = true;
        }
        return linkSpeedLow;
    }

    /**
     * A network id of -1 means no configured network is connected. An override list counts as
     * associated without querying WifiManager.
     */
    private boolean isAssociated() {
        if(accessPointOverride != null)
            return true;

        boolean associated = false;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if(wifiInfo != null && wifiInfo.getNetworkId() != -1) {
            associated = true;
        }

        return associated;
    }

    /**
     * setWifiEnabled is called only when the state differs; wifiMode is not checked here.
     */
    public void enableWifi() {
        if(wifiManager.isWifiEnabled() != true) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void disableWifi() {
        if(wifiManager.isWifiEnabled() == true) {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * The frequency comes from the scan entry that matches the connected BSSID, not from WifiInfo,
     * so it is 0 when that access point is absent from the list, for example when it was dropped
     * by minRssi.
     */
    public int getCurrentFrequency() {
        int frequency = 0;
        if(wifiMode == true && isAssociated() == true) {
            AccessPointList aps = getAccessPointList();
            String bssid = getBssid();
            AccessPoint ap = aps.findByBssid(bssid);
            if(ap != null)
                frequency = ap.getFrequency();
        }
        return frequency;
    }

    /**
     * Returns null when not associated or when the BSSID is not in the list; overlapsChannel and
     * isGuestNetwork treat null as no match.
     */
    public AccessPoint getCurrentAccessPoint() {
        AccessPoint ap = null;
        if(wifiMode == true && isAssociated() == true) {
            AccessPointList aps = getAccessPointList();
            if(accessPointOverride != null && bssidOverride != null) {
                String bssid = getBssid();
                // use getBssid() to get override
                ap = aps.findByBssid(bssid);
            } else {
                String bssid = getBssid();
                ap = aps.findByBssid(bssid);
            }
        }

        return ap;
    }

    /**
     * The channel is derived from the matched scan entry's frequency, so it is 0 when there is no
     * match.
     */
    public int getCurrentChannel() {
        int channel = 0;
        if(wifiMode == true && isAssociated() == true) {
            AccessPointList aps = getAccessPointList();
            String bssid = getBssid();
            AccessPoint ap = aps.findByBssid(bssid);
            if(ap != null)
                channel = ap.getChannel();
        }
        return channel;
    }

    /**
     * The "N/A" default is what lets getSecurityType report "N/A" when no current access point is
     * found.
     */
    public String getCurrentCapabilities() {
        String capabilities = "N/A";
        if(wifiMode == true && isAssociated() == true) {
            AccessPointList aps = getAccessPointList();
            String bssid = getBssid();
            AccessPoint ap = aps.findByBssid(bssid);
            if(ap != null)
                capabilities = ap.getCapabilities();
        }
        return capabilities;
    }

    public int getCurrentChannelWidth() {
        int channelWidth = 0;
        if(wifiMode == true && isAssociated() == true) {
            AccessPointList aps = getAccessPointList();
            String bssid = getBssid();
            AccessPoint ap = aps.findByBssid(bssid);
            if(ap != null)
                channelWidth = ap.getChannelWidth();
        }
        return channelWidth;
    }

    /**
     * "WPA2" is tested before "WPA" because any string containing WPA2 also contains WPA;
     * "[WPA2-PSK-CCMP][ESS]" gives WPA2, and "[ESS]" gives OPEN.
     */
    public String getSecurityType() {
        final String capabilities = getCurrentCapabilities();
        if(capabilities.contains("WPA2")) {
            return "WPA2";
        } else
        if(capabilities.contains("WPA")) {
            return "WPA";
        } else
        if(capabilities.contains("WEP")) {
            return "WEP";
        } else
        if(capabilities.contains("N/A")) {
            return "N/A";
        }

        return "OPEN";
    }

    /**
     * Returns null, not an empty list, when not in Wi-Fi mode or not associated; it returns an
     * empty list when associated but the current access point is missing from the list.
     */
    public ArrayList<String> getNeighborWarnings() {
        if(wifiMode == true && isAssociated() == true) {
            AccessPointList aps = getAccessPointList();

            if(aps != null) {
                return aps.getNeighborWarnings(getBssid());
            }
        }

        return null;
    }

    /**
     * The given access point is compared with the current one; when the current one is not found,
     * isGuestNetwork receives null and returns false.
     */
    public boolean isNearbyDuplicate(AccessPoint comparisonAp) {
        boolean isDuplicate = false;

        if(wifiMode == true && isAssociated() == true) {
            AccessPointList aps = getAccessPointList();

            if(aps != null) {
                String bssid = getBssid();
                AccessPoint ap = aps.findByBssid(bssid);
                isDuplicate = aps.isGuestNetwork(ap, comparisonAp);
            }
        }
        return isDuplicate;
    }

    /**
     * A scan is requested only while associated in Wi-Fi mode; its results appear later in the
     * cached list that fetchScanResults reads.
     */
    public void startScan() {
        if(wifiMode == true && isAssociated() == true)
            try {
                wifiManager.startScan(); // start fresh scan
            } catch(NullPointerException npe) {
                npe.printStackTrace();
            }
    }

    /**
     * Builds a new list on every call and drops entries at or below minRssi. Channel width and
     * center frequencies are filled only on M and later; on older versions the AccessPoint
     * defaults of 20 MHz and center 0 remain. An override list is returned as is, without
     * filtering.
     */
    @SuppressLint("NewApi")
    public AccessPointList getAccessPointList() {
        if(accessPointOverride != null)
            return accessPointOverride;

        AccessPointList accessPoints = new AccessPointList();

        if(wifiMode == true) {
            // retrieve ScanResults from the cached list that Android manages
            final List<ScanResult> scanResults = fetchScanResults();
            // null means there is no manager or the platform refused with a SecurityException; an
            // empty list is returned in that case.
            if(scanResults == null)
                return accessPoints;

            for (int i = 0; i < scanResults.size(); i++) {
                final ScanResult scanResult = scanResults.get(i);
                if(scanResult.level > minRssi) {
                    AccessPoint ap = new AccessPoint();
                    ap.setBssid(scanResult.BSSID);
                    ap.setFrequency(scanResult.frequency);
                    ap.setRssi(scanResult.level);
                    ap.setSsid(scanResult.SSID);
                    ap.setCapabilities(scanResult.capabilities);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ap.setChannelWidth(channelWidthToMhz(scanResult.channelWidth));
                        ap.setCenterFreq0(scanResult.centerFreq0);
                        ap.setCenterFreq1(scanResult.centerFreq1);
                    }

                    accessPoints.addAccessPoint(ap);
                }
            }
        }
        return accessPoints;
    }

    public void setAccessPointOverride(AccessPointList accessPointOverride) {
        this.accessPointOverride = accessPointOverride;
    }

    public void setBssidOverride(String bssidOverride) {
        this.bssidOverride = bssidOverride;
    }

    /**
     * Unlike getAccessPointList, this can also keep only the entries whose span overlaps the
     * current access point. With onlyOverlapChannel true and no current access point found,
     * overlapsChannel receives null and nothing is kept.
     */
    public AccessPointList scanAccessPoints(boolean onlyOverlapChannel) {
        AccessPointList accessPoints = new AccessPointList();

        if(accessPointOverride != null) {
            ArrayList<AccessPoint> aps = accessPointOverride.getAccessPoints();
            for(int i = 0; i < aps.size(); i++) {
                AccessPoint ap = aps.get(i);
                // Entries from the override list are added as the same objects, so later changes
                // to them show up in both lists.
                if(onlyOverlapChannel == false || accessPoints.overlapsChannel(getCurrentAccessPoint(), ap)) {
                    if(ap.getRssi() > minRssi) {
                        accessPoints.addAccessPoint(ap);
                    }
                }
            }

            return accessPoints;
        }

        if(wifiMode == true) {
            // retrieve ScanResults from the cached list that Android manages
            final List<ScanResult> scanResults = fetchScanResults();
            if(scanResults == null)
                return accessPoints;

            for (int i = 0; i < scanResults.size(); i++) {
                final ScanResult scanResult = scanResults.get(i);
                AccessPoint ap = new AccessPoint();
                ap.setBssid(scanResult.BSSID);
                ap.setFrequency(scanResult.frequency);
                ap.setRssi(scanResult.level);
                ap.setSsid(scanResult.SSID);
                ap.setCapabilities(scanResult.capabilities);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ap.setChannelWidth(channelWidthToMhz(scanResult.channelWidth));
                    ap.setCenterFreq0(scanResult.centerFreq0);
                    ap.setCenterFreq1(scanResult.centerFreq1);
                }

                if (onlyOverlapChannel == false || accessPoints.overlapsChannel(getCurrentAccessPoint(), ap)) {
                    if(ap.getRssi() > minRssi) {
                        accessPoints.addAccessPoint(ap);
                    }
                }
            }
        }
        return accessPoints;
    }

    /**
     * Both conditions are needed: 433 Mbps at 5180 MHz qualifies, but a 2.4 GHz link never does.
     */
    public boolean isHighQualityLink() {
        return getLinkSpeed() > 300 && getCurrentFrequency() > 4800;
    }

    /**
     * Affects only lists built after this call.
     */
    public void setMinRssi(int minRssi) {
        this.minRssi = minRssi;
    }

    /**
     * Counts every cached result, including those at or below minRssi; gives 0 when results are
     * unavailable.
     */
    public int getScanCount() {
        final List<ScanResult> scanResults = fetchScanResults();
        int numScans = 0;
        if(scanResults != null)
            numScans = scanResults.size();

        return numScans;
    }

    /**
     * Runs the ip command for wlan0 and waits for it to exit before reading. A non-zero exit or an
     * exception gives "". In a line such as "link/ether 02:00:00:aa:bb:cc brd ff:ff:ff:ff:ff:ff",
     * the second space-separated token is the address.
     */
    public String getEthernetMac()
    {
        String mac = "";

        final Runtime rt = Runtime.getRuntime();
        String cmd = "ip addr show dev wlan0 scope link";

        try {
            Process proc = rt.exec(cmd);
            proc.waitFor();

            if (proc.exitValue() == 0) {
                final InputStreamReader isr = new InputStreamReader(proc.getInputStream());
                final BufferedReader io = new BufferedReader(isr);

                String input = io.readLine();

                // check each line for the ether string; the last match wins
                while(input != null) {
                    if(input.contains("ether")) {
                        // once that is found, parse the tokens
                        StringTokenizer st = new StringTokenizer(input, " ");

                        if(st.countTokens() >= 2) {
                            st.nextToken();
                            mac = st.nextToken();
                        }
                    }

                    // go to the next line
                    input = io.readLine();
                }
            }
            // Closes the process's streams.
            proc.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }   catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mac;
    }

    /**
     * Returns null when wifiManager is missing or the platform throws SecurityException, for
     * example when location permission is missing; callers treat null as no results.
     */
    private List<ScanResult> fetchScanResults() {
        List<ScanResult> scanResults = null;
        if(wifiManager != null) {
            try {
                // retrieve ScanResults from the cached list that Android manages
                scanResults = wifiManager.getScanResults();
            } catch (SecurityException se) {
                se.printStackTrace();
            }
        }

        return scanResults;
    }

    /**
     * Maps ScanResult width constants to MHz; 80+80 is reported as the 160 MHz total, and unknown
     * values fall back to 20.
     */
    private int channelWidthToMhz(int channelWidth) {
        switch(channelWidth) {
            case ScanResult.CHANNEL_WIDTH_20MHZ:
                return 20;
            case ScanResult.CHANNEL_WIDTH_40MHZ:
                return 40;
            case ScanResult.CHANNEL_WIDTH_80MHZ:
                return 80;
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                return 160;
            case ScanResult.CHANNEL_WIDTH_160MHZ:
                return 160;
            default:
                return 20;
        }
    }

    /**
     * Linear scale: -50 dBm or stronger gives 100, -95 or weaker gives 0, and in between each dB
     * counts two points, so -70 gives 100 + 2 * (-20) = 60.
     */
    public int rssiToQuality(int rssi) {
        return rssi <= -95 ? 0 : rssi >= -50 ? 100 : 100 + (2 * (rssi + 50));
    }

    /**
     * Holds one scan entry; its natural order is ascending channel number, which Collections.sort
     * uses in getNeighborWarnings. compareTo casts its argument, so comparing with anything other
     * than an AccessPoint throws ClassCastException.
     */
    public static class AccessPoint implements Comparable {

        private String bssid;
        private String ssid;
        private String capabilities = "";
        private int frequency;
        private int rssi;
        /**
         * The list index equals the 2.4 GHz channel number: 2412 at index 1 is channel 1 and 2484
         * at index 14 is channel 14. The 0 entry fills index 0, and a frequency not in the list
         * gives indexOf -1.
         */
        private final ArrayList<Integer> channelFrequencies = new ArrayList<Integer>(Arrays.asList(0, 2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452, 2457, 2462, 2467, 2472, 2484));
        private int channelWidth = 20;
        private int centerFreq0 = 0;
        private int centerFreq1 = 0;
        private int reserved = 0;

        @Override
        public int compareTo(Object other) {
            return compareChannel((AccessPoint)other);
        }

        // sort ascending by channel
        public int compareChannel(AccessPoint accessPointB) {
            // Channel numbers are small, so the plain difference cannot overflow and gives the
            // sign that sort order needs.
            return getChannel() - accessPointB.getChannel();
        }

        /**
         * On 2.4 GHz, starting from the estimated center, this moves two further channels away
         * from the primary. With primary 6 (2437 MHz) and centerFreq0 2447 on N or later, the
         * center is 8, which is above 6, so the result is 10. On other bands the center channel is
         * returned.
         */
        public int getSecondaryChannel() {
            int secondaryChannel = getEstimatedCenter();

            if(is24GHz() == true) {
                if (secondaryChannel > getChannel())
                    secondaryChannel += 2;
                else
                    secondaryChannel -= 2;
            } else {
                secondaryChannel = getCenterChannel();
            }

            return secondaryChannel;
        }

        /**
         * The span is center ± half width; center 5210 with width 80 gives 5170 to 5250 MHz.
         */
        public int getMaxFrequency() {
            return getCenterFrequency() + getHalfWidth();
        }

        public int getMinFrequency() {
            return getCenterFrequency() - getHalfWidth();
        }

        public int getHalfWidth() {
            return channelWidth / 2;
        }

        /**
         * Below N on 2.4 GHz, primary 2437 and centerFreq0 2447 average to 2442; with centerFreq0
         * 0 the primary frequency stays.
         */
        public int getCenterFrequency() {
            // without a center frequency, the primary frequency is used
            int frequency = this.frequency;

            if(is24GHz() == true) {
                if(centerFreq0 != 0) {
                    // below N, average the primary and center frequencies
                    frequency = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? ((centerFreq0 + this.frequency) / 2) : centerFreq0);
                }
            } else {
                // outside 2.4 GHz, use the reported center frequency when present
                if(centerFreq0 != 0) {
                    frequency = centerFreq0;
                }
            }

            return frequency;
        }

        /**
         * Below N on 2.4 GHz, primary channel 6 and center channel 8 give (6 + 8) / 2 = 7 with
         * integer division; a centerFreq0 of 0 maps to channel 0.
         */
        public int getEstimatedCenter() {
            // for 2.4 GHz below N, average the primary channel and the center channel
            if(is24GHz() == true) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return frequencyToChannel(centerFreq0);
                } else {
                    return (getChannel() + getCenterChannel()) / 2;
                }
            } else
                return frequencyToChannel(centerFreq0);
        }

        /**
         * Everything below 4000 MHz counts as 2.4 GHz, including an unset frequency of 0.
         */
        public boolean is24GHz() {
            return frequency < 4000;
        }

        public int getCenterChannel() {
            return frequencyToChannel(centerFreq0);
        }

        public int getCenterFreq0() {
            return centerFreq0;
        }

        public boolean hasCenterFreq0() {
            return centerFreq0 != 0;
        }

        public void setCenterFreq0(int centerFreq0) {
            this.centerFreq0 = centerFreq0;
        }

        public void setCenterFreq1(int centerFreq1) {
            this.centerFreq1 = centerFreq1;
        }

        public String getBssid() {
            return bssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getCapabilities() {
            return capabilities;
        }

        public void setCapabilities(String capabilities) {
            this.capabilities = capabilities;
        }

        /**
         * Uses the same precedence as getSecurityType; null capabilities give "OPEN".
         */
        public String getSecurityFromCapabilities(String capabilities) {
            if(capabilities != null) {
                if(capabilities.contains("WPA2")) {
                    return "WPA2";
                } else
                if(capabilities.contains("WPA")) {
                    return "WPA";
                } else
                if(capabilities.contains("WEP")) {
                    return "WEP";
                } else
                if(capabilities.contains("N/A")) {
                    return "N/A";
                }
            }

            return "OPEN";
        }

        /**
         * True for both WPA and WPA2, since "WPA2" contains "WPA".
         */
        public boolean isWpa() {
            boolean wpa = false;
            final String sc = getSecurityFromCapabilities(capabilities);
            if(sc.contains("WPA"))
                wpa = true;
            return wpa;
        }

        /**
         * True only when no known marker is present, which includes null capabilities.
         */
        public boolean isOpen() {
            boolean open = false;
            final String sc = getSecurityFromCapabilities(capabilities);
            if(sc.contains("OPEN"))
                open = true;
            return open;
        }

        public int getFrequency() {
            return frequency;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        public int getChannel() {
            return frequencyToChannel(frequency);
        }

        /**
         * The 4915–4980 MHz range is numbered from 183 and the 5035–5825 range from 7, both in 5
         * MHz steps, so 5180 is 29 steps above 5035 and gives 36, and 5825 gives 165. The 2.4 GHz
         * range uses the table. Frequencies outside all ranges, such as 0, give 0; frequencies
         * inside a range but off its grid give -1.
         */
        public int frequencyToChannel(int frequency) {

            int channel = 0;

            if(frequency >= 4915 && frequency <= 4980)
                channel = findChannelOffset(frequency, 183, 4915, 4980, 5);
            else
            if(frequency >= 5035 && frequency <= 5825)
                channel = findChannelOffset(frequency, 7, 5035, 5825, 5);
            else
            if(frequency >= 2412 && frequency <= 2484)
                channel = channelFrequencies.indexOf(frequency);

            return channel;
        }

        public int getSignalQuality() {
            return rssi <= -95 ? 0 : rssi >= -50 ? 100 : 100 + (2 * (rssi + 50)); // returns 0-100
        }

        public int getChannelWidth() {
            return channelWidth;
        }

        public void setChannelWidth(int channelWidth) {
            this.channelWidth = channelWidth;
        }

        // for this.frequency, retrieve offset between frequencyLowLimit and frequencyHighLimit (inclusive)
        private int findChannelOffset(int frequency, int channelOffset, int frequencyLowLimit, int frequencyHighLimit, int frequencySteps) {
            // Counts up from channelOffset once per step until the grid value equals the
            // frequency; a frequency off the grid, such as 5037, leaves -1.
            int currentOffset = -1;

            if(frequency >= frequencyLowLimit && frequency <= frequencyHighLimit) {
                // offset search
                for (int frequencyBase = frequencyLowLimit; frequencyBase <= frequencyHighLimit; frequencyBase += frequencySteps) {
                    if (frequencyBase == frequency) {
                        // if found break and return offset which the index will be
                        currentOffset = channelOffset;
                        break;
                    }

                    // if not found increment in steps
                    channelOffset++;
                }
            }

            return currentOffset;
        }
    }

    public static class AccessPointList {
        /**
         * Mutable and returned directly by getAccessPoints; getNeighborWarnings sorts it in place,
         * so callers holding it see the new order.
         */
        private ArrayList<AccessPoint> accessPoints = new ArrayList<AccessPoint>();

        public ArrayList<AccessPoint> getAccessPoints() {
            return accessPoints;
        }

        /**
         * A null filter returns the backing list itself, not a copy; otherwise a new list keeps
         * the original order and matches BSSIDs by exact, case-sensitive string equality.
         */
        public ArrayList<AccessPoint> filterByBssids(List<String> bssids) {
            if(bssids != null) {
                ArrayList<AccessPoint> filteredAccessPoints = new ArrayList<AccessPoint>();
                for (int i = 0; i < accessPoints.size(); i++) {
                    AccessPoint ap = accessPoints.get(i);
                    if(bssids.contains(ap.getBssid()))
                        filteredAccessPoints.add(ap);
                }
                return filteredAccessPoints;
            }

            return accessPoints;
        }

        public void addAccessPoint(AccessPoint ap) {
            accessPoints.add(ap);
        }

        /**
         * Returns the first exact match, or null when none matches, including when the argument is
         * null.
         */
        public AccessPoint findByBssid(String bssid) {
            for(int i = 0; i < accessPoints.size(); i++) {
                if(accessPoints.get(i).getBssid().equals(bssid)) {
                    return accessPoints.get(i);
                }
            }

            return null;
        }

        /**
         * Returns an empty list when the given BSSID is not in the list. Each other entry whose
         * span overlaps the current one and whose signal passes isSignalAcceptable yields one text
         * line, ended by a blank line.
         */
        public ArrayList<String> getNeighborWarnings(String bssid) {
            // list nearby access points overlapping the current one
            final AccessPoint currentAccessPoint = findByBssid(bssid);
            ArrayList<String> warnings = new ArrayList<String>();
            if(currentAccessPoint != null) {
                 // Sorting puts the warnings in channel order, and it also reorders the list that
                 // getAccessPoints returns.
                 Collections.sort(accessPoints);

                for (int i = 0; i < accessPoints.size(); i++) {
                    String warning = "";
                    AccessPoint accessPoint = accessPoints.get(i);

                    if(accessPoint.getBssid().equals(currentAccessPoint.getBssid()))
                        continue;

                    if(overlapsChannel(currentAccessPoint, accessPoint)) {
                        if(isSignalAcceptable(currentAccessPoint.getRssi(), accessPoint.getRssi())) {
                            warning += String.format("  * Channel: %s,", accessPoint.getChannel());

                            // For entries with a center frequency, this adds the estimated center
                            // channel, the primary/center channel pair and the width in MHz.
                            if(accessPoint.hasCenterFreq0() == true)
                                warning += String.format(" (%s) %s/%s, %s MHz", accessPoint.getEstimatedCenter(), accessPoint.getChannel(), accessPoint.getCenterChannel(), accessPoint.getChannelWidth());

                            warning += String.format(" SSID: %s", accessPoint.getSsid());
                            warning += String.format(" BSSID: %s,", accessPoint.getBssid());

                            if(accessPoint.hasCenterFreq0() == true) {
                                warning += String.format(" frequency: %s-%s MHz,", accessPoint.getMinFrequency(), accessPoint.getMaxFrequency());
                            } else {
                                warning += String.format(" frequency: %s MHz,", accessPoint.getFrequency());
                            }

                            warning += String.format(" RSSI: %s dBm", accessPoint.getRssi());

                            if(isGuestNetwork(currentAccessPoint, accessPoint) == true) {
                                warning += String.format(", possible multiple (guest) SSID, you can ignore it");
                            }
                            if(isWdsNetwork(currentAccessPoint, accessPoint) == true) {
                                warning += String.format(", possible WDS (expanded) network (or WiFi extender), you can ignore it");
                            }

                            warning += "\n\n";

                            warnings.add(warning);
                        }
                    }
                }
            }

            return warnings;
        }

        // returns true if the BSSIDs differ in one character on the same channel with similar RSSI
        public boolean isGuestNetwork(AccessPoint ap1, AccessPoint ap2) {
            // The RSSI window is exclusive: current -60 with neighbor -51 passes, but -50 fails.
            // countDifferences returns -1 for BSSIDs of different length, so only same-length
            // BSSIDs differing in exactly one character match, such as ...:10 and ...:11.
            if(ap1 == null || ap2 == null)
                return false;

            // must be on the same channel
            if(ap1.getChannel() != ap2.getChannel()) {
                return false;
            }

            // must be close in RSSI value
            if(ap2.getRssi() < ap1.getRssi() + 10 && ap2.getRssi() > ap1.getRssi() - 10 && countDifferences(ap1.getBssid(), ap2.getBssid()) == 1) {
                    return true;
            }

            return false;
        }

        /**
         * Requires the same SSID, the same channel, and a neighbor BSSID that does not contain the
         * current BSSID as a substring.
         */
        private boolean isWdsNetwork(AccessPoint f1, AccessPoint f2) {
            // look for the common WDS pattern: same SSID and same channel
            if(f2.getSsid().equals(f1.getSsid()) == true && f2.getChannel() == f1.getChannel() && f2.getBssid().contains(f1.getBssid()) == false) {
                return true;
            }
            return false;
        }

        /**
         * Returns -1 for different lengths. Otherwise the count starts at -1, rises once per
         * mismatching position and gets 1 added at the end, so equal strings give 0 and one
         * differing character gives 1.
         */
        public int countDifferences(String bssid1, String bssid2) {
            int changes = -1;

            if(bssid1.length() != bssid2.length()) {
                return -1;
            }

            for(int i = 0; i < bssid1.length(); i++) {
                if(bssid1.charAt(i) != bssid2.charAt(i)) {
                    changes++;
                }
            }

            return changes + 1;
        }

        /**
         * The band rule is chosen by f1 alone. On 2.4 GHz, channels 1 (2402–2422) and 5
         * (2422–2442) touch at 2422 and count as overlapping; on other bands, channels 36
         * (5170–5190) and 40 (5190–5210) touch but do not overlap. A null argument gives false.
         */
        public boolean overlapsChannel(AccessPoint f1, AccessPoint f2) {
            boolean overlapsChannel = false;

            if(f1 != null && f2 != null) {
                if(f1.is24GHz() == true) {
                    // on 2.4 GHz, touching edges count as overlapping
                    if(f2.getMaxFrequency() >= f1.getMinFrequency() && f2.getMinFrequency() <= f1.getMaxFrequency())
                            overlapsChannel = true;
                } else {
                    // check for any overlapping
                    if(f2.getMaxFrequency() > f1.getMinFrequency() && f2.getMinFrequency() < f1.getMaxFrequency())
                        overlapsChannel = true;
                }
            }

            return overlapsChannel;
        }

        /**
         * A neighbor is reported if it is at least as strong as the current access point or
         * stronger than -90 dBm: with the current one at -50, a neighbor at -85 is reported, while
         * one at -92 is reported only if the current one is -92 or weaker.
         */
        private boolean isSignalAcceptable(int targetSignal, int comparisonSignal) {
            boolean acceptable = false;
            if(comparisonSignal >= targetSignal || comparisonSignal > -90) {
                acceptable = true;
            }
            return acceptable;
        }
    }
}
