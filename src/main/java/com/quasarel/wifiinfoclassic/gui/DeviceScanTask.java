/*
 * Scans the local network for devices in three stages across threads. onPreExecute shows a
 * progress dialog that cannot be cancelled. doInBackground probes addresses 1 to 254 under the
 * device's own address prefix in parallel and waits for every probe. It then builds a DeviceEntry
 * for the own host, the gateway and each address found in the ARP table, filled in from the vendor
 * and device databases and from stored customizations. onPostExecute closes the progress dialog
 * and shows the sorted list; because the task is a raw AsyncTask, the list travels as an Object
 * and is cast back.
 */
package com.quasarel.wifiinfoclassic.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.quasarel.wifi.WifiNetworkInfo;
import com.quasarel.wifiinfoclassic.DeviceEntry;
import com.quasarel.wifiinfoclassic.Helpers.ArpEntry;
import com.quasarel.wifiinfoclassic.Helpers.ArpTable;
import com.quasarel.wifiinfoclassic.Helpers.DeviceDatabase;
import com.quasarel.wifiinfoclassic.Helpers.MyContentProvider;
import com.quasarel.wifiinfoclassic.Helpers.VendorDatabase;
import com.quasarel.wifiinfoclassic.NamedThread;
import com.quasarel.wifiinfoclassic.R;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Probes every host of the device's /24, then lists the ARP table's hosts with their vendor, host
 * name, ping time, first sighting and stored customization in a dialog.
 */
public class DeviceScanTask extends AsyncTask {

    /**
     * Time limit for each isReachable call; since all probes run at once, probing takes roughly
     * this long in total rather than 254 times it.
     */
    private static final int PROBE_TIMEOUT_MS = 1000;

    private final Activity activity;
    private final WifiNetworkInfo wifi;
    private final String theme;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
     */
    private ProgressDialog progressDialog;

    public DeviceScanTask(Activity activity, WifiNetworkInfo wifi, String theme) {
        this.activity = activity;
        this.wifi = wifi;
        this.theme = theme;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = theme.equals("dark") ? new ProgressDialog(activity, R.style.DarkDialogStyle) : new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.connected_devices_scanning));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        ArrayList<DeviceEntry> devices = new ArrayList<DeviceEntry>();
        String ownIp = wifi.getIpAddress();
        if (ownIp.lastIndexOf('.') < 0) {
            return devices; // not connected
        }
        String subnet = ownIp.substring(0, ownIp.lastIndexOf('.') + 1);
        // Indexed by the last octet, with -1 meaning no reply within the timeout or a failed
        // probe; each thread writes only its own slot, and join makes those writes visible to this
        // thread.
        final long[] pingTimes = new long[256];
        ArrayList<NamedThread> probes = new ArrayList<NamedThread>();
        // Running 1 to 254 skips the .0 and .255 addresses.
        for (int host = 1; host < 255; host++) {
            final int index = host;
            pingTimes[host] = -1;
            NamedThread probe = new NamedThread(subnet + host) {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    try {
                        if (InetAddress.getByName(getThreadName()).isReachable(PROBE_TIMEOUT_MS)) {
                            pingTimes[index] = System.currentTimeMillis() - start;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            probe.start();
            probes.add(probe);
        }
        // All probes have finished before the ARP table is read below.
        for (NamedThread probe : probes) {
            try {
                probe.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        ArpTable arpTable = new ArpTable();
        VendorDatabase vendors = new VendorDatabase(activity);
        vendors.prepareDatabase();
        DeviceDatabase knownDevices = new DeviceDatabase(activity);
        ArrayList<DeviceEntry> customDevices = ConnectedDevicesAdapter.loadDevices(activity);
        String gateway = wifi.getGateway();
        for (int host = 1; host < 255; host++) {
            String ip = subnet + host;
            ArpEntry row = arpTable.findEntry(ip);
            DeviceEntry device = new DeviceEntry();
            // The own host gets the device's MAC and type 0. The gateway is kept even without an
            // ARP row, in which case its MAC is null and the vendor lookup is skipped. Any other
            // address without an ARP row is left out.
            if (ip.equals(ownIp)) {
                device.setMacAddress(wifi.getAnyMacAddress());
                device.setType(0);
            } else if (row != null || ip.equals(gateway)) {
                device.setMacAddress(row == null ? null : row.getMac());
                if (ip.equals(gateway)) {
                    device.setType(1);
                }
            } else {
                continue;
            }
            device.setIpAddress(ip);
            device.setPingTime(pingTimes[host]);
            try {
                // getCanonicalHostName returns the address text itself when no name is found, and
                // that case is stored as null.
                String hostName = InetAddress.getByName(ip).getCanonicalHostName();
                device.setHostName(hostName.equals(ip) ? null : hostName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String mac = device.getMacAddress();
            if (mac != null) {
                device.setVendorName(vendors.lookupVendor(NetworksAdapter.formatBssidPrefix(mac)));
                // A MAC not yet in DeviceDatabase is inserted through MyContentProvider and read
                // back, so its first-seen value always comes from the stored row.
                DeviceEntry known = knownDevices.findDeviceByMac(mac);
                if (known != null && known.getMacAddress() != null) {
                    device.setNew(false);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("mac", mac);
                    activity.getContentResolver().insert(MyContentProvider.CONTENT_URI, values);
                    known = knownDevices.findDeviceByMac(mac);
                }
                device.setFirstSeen(known.getFirstSeen());
                DeviceEntry custom = ConnectedDevicesAdapter.findDevice(customDevices, mac);
                if (custom != null) {
                    device.mark();
                    device.setDeviceName(custom.getDeviceName());
                    // A stored type of 6 leaves the type set above unchanged.
                    if (custom.getType() != 6) {
                        device.setType(custom.getType());
                    }
                }
            }
            devices.add(device);
        }
        // Both databases are closed before sorting; Collections.sort uses DeviceEntry's natural
        // ordering.
        vendors.close();
        knownDevices.close();
        Collections.sort(devices);
        return devices;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object devices) {
        // The progress dialog is dismissed before the result dialog is shown; the null click
        // listener makes the list display only.
        progressDialog.dismiss();
        AlertDialog.Builder builder = theme.equals("dark") ? new AlertDialog.Builder(activity, R.style.DarkDialogStyle) : new AlertDialog.Builder(activity);
        builder.setTitle(R.string.menu_connected_devices)
                .setAdapter(new ConnectedDevicesAdapter(activity, R.layout.dialog_connected_devices_light, (ArrayList<DeviceEntry>) devices, wifi, theme), null)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
