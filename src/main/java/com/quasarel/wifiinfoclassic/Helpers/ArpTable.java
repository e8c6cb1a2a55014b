/*
 * Reads the kernel ARP table once, at construction, into a list of entries that is then searched
 * by IP. The list is a snapshot, so a new ArpTable is needed to see later changes to the table.
 */
package com.quasarel.wifiinfoclassic.Helpers;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ArpTable {
    private static String ARP_FILE_PATH = "/proc/net/arp";
    private ArrayList<ArpEntry> entries;


    public ArpTable() {
        this.entries = readEntries();
    }

    public ArpEntry findEntry(String ip) {
        // Linear scan with exact string equality that returns the first match, or null when no row
        // has that IP (also when ip is null).
        for (ArpEntry entry : this.entries) if (entry.getIp().equals(ip)) return entry;
        return null;
    }

    private ArrayList<ArpEntry> readEntries() {
        ArrayList<ArpEntry> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(ARP_FILE_PATH))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // With a single-space delimiter, runs of padding spaces between columns count as
                // one separator.
                StringTokenizer tokens = new StringTokenizer(line, " ");
                if (tokens.countTokens() >= 4) { // Unknown formatting, skip the line.
                    String ip = tokens.nextToken();
                    String hwType = tokens.nextToken();
                    String flags = tokens.nextToken();
                    String mac = tokens.nextToken();
                    // Rows with an all-zero MAC are dropped, so findEntry never returns them.
                    if (mac.equals("00:00:00:00:00:00")) continue;
                    ArpEntry entry = new ArpEntry();
                    entry.setIp(ip);
                    entry.setFlags(flags);
                    entry.setHwType(hwType);
                    entry.setMac(mac);
                    list.add(entry);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the file is missing or a read fails partway, the error is only printed and the rows
        // parsed so far are still returned, possibly none.
        return list;
    }
}
