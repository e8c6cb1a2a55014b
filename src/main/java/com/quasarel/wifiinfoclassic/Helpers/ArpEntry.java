/*
 * Holds one parsed ARP row as strings, IP, hardware type, flags and MAC, each starting empty; only
 * the IP and MAC can be read back.
 */
package com.quasarel.wifiinfoclassic.Helpers;

public class ArpEntry {
    private String ip = "";
    private String hwType = "";
    private String flags = "";
    private String mac = "";

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
