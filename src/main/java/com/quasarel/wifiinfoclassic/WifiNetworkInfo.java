/*
 * Carries one snapshot of a Wi-Fi connection and its adapter's feature flags as plain fields with
 * matching setters and, for most of them, getters. No setter checks its value, and the only
 * derived result is the band test in isFiveGhz. Strings start null, numbers 0 and flags false
 * until set. Link speed, latency, rating, DNS flag, WPA flag and scan count have setters only, so
 * in this class they are read back solely through the reflective toString.
 */
package com.quasarel.wifiinfoclassic;

public class WifiNetworkInfo {

    /**
     * Several accessors carry names unlike their fields: getSignalStrength reads RSSI, getVendor
     * reads routerVendor, getDhcpServer reads DHCP, and getIpAddress and getMacAddress read IP and
     * MAC.
     */
    private String      SSID;
    private String      BSSID;
    private String capabilities;
    private int channel;
    private int freq;
    private int channelWidth;
    private int		   leaseTime;
    private String     netmask;
    private int RSSI;
    private int linkSpeed;
    private String DNS1;
    private String DNS2;
    private String gatewayIP;
    private String IP;
    private String MAC;
    private String routerVendor;
    private String DHCP;
    private long       latency;
    /**
     * Set through setRating; likewise isDnsWorking is set through setDnsFlag, isConnectionSecure
     * through setWpa and numberOfDetectedNetworks through setScanCount.
     */
    private float signalQuality;
    private boolean    isConnected             = false;
    private boolean    isDnsWorking            = false;
    private boolean		isConnectionSecure	= false;
    private int numberOfDetectedNetworks = 0;
    /**
     * A string set by setTimestamp and read by getTimeStamp. toString leaves it out by this exact
     * field name, so renaming the field would bring it back into the output.
     */
    private String     timeStamp;
    private boolean    is5GHzBandSupported = false;
    private boolean    isDeviceToApRttSupported = false;
    private boolean    isEnhancedPowerReportingSupported = false;
    private boolean    isP2pSupported = false;
    private boolean    isPreferredNetworkOffloadSupported = false;
    private boolean    isTdlsSupported = false;

    public String getSsid() {
        return SSID;
    }

    public void setSsid(String SSID) {
        this.SSID = SSID;
    }

    public String getBssid() {
        return BSSID;
    }

    public void setBssid(String BSSID) {
        this.BSSID = BSSID;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Read by isFiveGhz, so this value alone decides the band.
     */
    public int getFrequency() {
        return freq;
    }

    public void setFrequency(int freq) {
        this.freq = freq;
    }

    public String getIpAddress() {
        return IP;
    }

    public void setIpAddress(String IP) {
        this.IP = IP;
    }

    public String getMacAddress() {
        return MAC;
    }

    public void setMacAddress(String MAC) {
        this.MAC = MAC;
    }

    public String getDns1() {
        return DNS1;
    }

    public void setDns1(String DNS1) {
        this.DNS1 = DNS1;
    }

    public String getDns2() {
        return DNS2;
    }

    public void setDns2(String DNS2) {
        this.DNS2 = DNS2;
    }

    public String getDhcpServer() {
        return DHCP;
    }

    public void setDhcpServer(String DHCP) {
        this.DHCP = DHCP;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public int getLeaseTime() {
        return leaseTime;
    }

    public void setLeaseTime(int leaseTime) {
        this.leaseTime = leaseTime;
    }

    public int getChannelWidth() {
        return channelWidth;
    }

    public void setChannelWidth(int channelWidth) {
        this.channelWidth = channelWidth;
    }

    public void setLinkSpeed(int linkSpeed) {
        this.linkSpeed = linkSpeed;
    }

    public String getVendor() {
        return routerVendor;
    }

    public void setVendor(String routerVendor) {
        this.routerVendor = routerVendor;
    }

    public int getSignalStrength() {
        return RSSI;
    }

    public void setSignalStrength(int RSSI) {
        this.RSSI = RSSI;
    }

    public void setLatency(long latency) {
        this.latency = latency;
    }

    public String getGateway() {
        return gatewayIP;
    }

    public void setGateway(String gatewayIP) {
        this.gatewayIP = gatewayIP;
    }

    public void setRating(float signalQuality) {
        this.signalQuality = signalQuality;
    }

    /**
     * isConnected starts false, so a fresh object reports no connection until setConnected(true)
     * is called.
     */
    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimestamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setDnsFlag(boolean isDnsWorking) {
        this.isDnsWorking = isDnsWorking;
    }

    public void setWpa(boolean isConnectionSecure) {
        this.isConnectionSecure = isConnectionSecure;
    }

    public void setScanCount(int numberOfDetectedNetworks) {
        this.numberOfDetectedNetworks = numberOfDetectedNetworks;
    }

    /**
     * The six capability flags all start false, so any flag never set reads as unsupported.
     */
    public boolean isFiveGhzSupported() {
        return is5GHzBandSupported;
    }

    public void setFiveGhzSupported(boolean is5GHzBandSupported) {
        this.is5GHzBandSupported = is5GHzBandSupported;
    }

    public boolean isRttSupported() {
        return isDeviceToApRttSupported;
    }

    public void setRttSupported(boolean isDeviceToApRttSupported) {
        this.isDeviceToApRttSupported = isDeviceToApRttSupported;
    }

    public boolean isEnhancedPowerReportingSupported() {
        return isEnhancedPowerReportingSupported;
    }

    public void setEnhancedPowerReportingSupported(boolean isEnhancedPowerReportingSupported) {
        this.isEnhancedPowerReportingSupported = isEnhancedPowerReportingSupported;
    }

    public boolean isP2pSupported() {
        return isP2pSupported;
    }

    public void setP2pSupported(boolean isP2pSupported) {
        this.isP2pSupported = isP2pSupported;
    }

    public boolean isPreferredNetworkOffloadSupported() {
        return isPreferredNetworkOffloadSupported;
    }

    public void setPreferredNetworkOffloadSupported(boolean isPreferredNetworkOffloadSupported) {
        this.isPreferredNetworkOffloadSupported = isPreferredNetworkOffloadSupported;
    }

    public boolean isTdlsSupported() {
        return isTdlsSupported;
    }

    public void setTdlsSupported(boolean isTdlsSupported) {
        this.isTdlsSupported = isTdlsSupported;
    }

    public boolean isFiveGhz() {
        // The test is strictly above 4000: a frequency of 2412 gives false, 5180 gives true, and
        // the unset default of 0 gives false.
        return (getFrequency() > 4000);
    }

    // Reflection-based dump of all fields except the time stamp
    @Override
    public String toString() {
        // setDefaultStyle changes a static default of ReflectionToStringBuilder, so every later
        // reflective toString in the process that uses the default style also gets the short
        // prefix style. That style prints the simple class name followed by field=value pairs in
        // brackets.
        org.apache.commons.lang3.builder.ReflectionToStringBuilder.setDefaultStyle(org.apache.commons.lang3.builder.ToStringStyle.SHORT_PREFIX_STYLE);
        // Values are read as they are at call time, so fields not yet set print as null, 0 or
        // false.
        return org.apache.commons.lang3.builder.ReflectionToStringBuilder.toStringExclude(this, "timeStamp");
    }
}
