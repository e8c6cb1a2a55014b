/*
 * Checks that WifiNetworkInfo.toString writes each field as name=value, with booleans that were
 * never set shown as false, and that it leaves out the timestamp, both its key and its value.
 */
package com.quasarel.wifiinfoclassic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkRecordsTest {

    @Test
    public void toStringDumpsEveryFieldButTheTimeStamp() {
        WifiNetworkInfo record = new WifiNetworkInfo();
        record.setSsid("HomeNet");
        record.setIpAddress("127.0.0.2");
        record.setSignalStrength(-55);
        record.setFiveGhzSupported(true);
        record.setTimestamp("2026-12-15 10:00:00");
        String dump = record.toString();
        assertTrue(dump, dump.contains("SSID=HomeNet"));
        assertTrue(dump, dump.contains("IP=127.0.0.2"));
        assertTrue(dump, dump.contains("RSSI=-55"));
        assertTrue(dump, dump.contains("is5GHzBandSupported=true"));
        // TDLS support is never set, so the dump must show the default false.
        assertTrue(dump, dump.contains("isTdlsSupported=false"));
        assertFalse(dump, dump.contains("timeStamp"));
        assertFalse(dump, dump.contains("2026-12-15"));
    }
}
