/*
 * Shows a list of DeviceEntry objects as themed rows, each with the device's address, names,
 * vendor, ping time, first-seen date and a type icon. Each row's ping button runs PingTask off the
 * UI thread behind a progress dialog, then shows the output in an alert. The rename button opens a
 * dialog whose save and reset actions read the stored customisations from default shared
 * preferences, change them by MAC address through mergeDevice or removeDevice, and write them back
 * as JSON under one key. loadDevices and findDevice are static and need no adapter instance.
 */
package com.quasarel.wifiinfoclassic.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasarel.wifi.WifiNetworkInfo;
import com.quasarel.wifiinfoclassic.DeviceEntry;
import com.quasarel.wifiinfoclassic.MainActivity;
import com.quasarel.wifiinfoclassic.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ConnectedDevicesAdapter extends ArrayAdapter {

    private Context context;
    /**
     * The same list object that was handed to the ArrayAdapter superclass, so getCount and getView
     * read exactly the entries the base adapter holds.
     */
    private ArrayList<DeviceEntry> devices;

    /**
     * Matched two ways: layouts and the row background are chosen only on an exact "dark", while
     * the dialogs use contains("dark").
     */
    private String theme;

    private String connectedBssid;
    private String connectedSsid;
    private int connectedChannel;
    private WifiNetworkInfo networkInfo;

    /**
     * Single shared-preferences key under which every stored device customisation is kept as one
     * JSON array; loadDevices, saveDevices and removeDevice all go through it.
     */
    private static String PREFS_STORED_HOST_KEY = "prefs_stored_host";

    /**
     * Reads BSSID, SSID and channel from networkInfo once, so networkInfo must be non-null and
     * later changes to it are not reflected in these fields.
     */
    public ConnectedDevicesAdapter(Context context, int textViewResourceId, ArrayList<DeviceEntry> objects, WifiNetworkInfo networkInfo, String theme) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.devices = objects;
        this.connectedBssid = networkInfo.getBssid();
        this.connectedSsid = networkInfo.getSsid();
        this.connectedChannel = networkInfo.getCurrentChannel();
        this.networkInfo = networkInfo;

        this.theme = theme;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    public DeviceEntry getDevice(int position) {
        return devices.get(position);
    }

    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class DeviceViewHolder {
        TextView dnsHostName;
        TextView macAddress;
        TextView address;
        TextView vendor;
        TextView netBiosHostName;
        TextView pingTime;
        TextView firstSeen;
        ImageView deviceImage;
        Button renameButton;
        Button pingButton;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        View view = convertView;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if ( theme.equals("dark") ) {
                view = mInflater.inflate(R.layout.dialog_connected_devices_dark, null);
            }
            else {
                view = mInflater.inflate(R.layout.dialog_connected_devices_light, null);
            }

            holder = new DeviceViewHolder();
            holder.address = (TextView)view.findViewById(R.id.tvDialogConnectedDevicesAddress);

            holder.netBiosHostName = (TextView)view.findViewById(R.id.tvDialogConnectedDevicesNetBiosHostName);

            holder.dnsHostName = (TextView)view.findViewById(R.id.tvDialogConnectedDevicesAddressDnsHostName);
            holder.macAddress = (TextView)view.findViewById(R.id.tvDialogConnectedDevicesAddressMac);
            holder.vendor = (TextView)view.findViewById(R.id.tvDialogConnectedDevicesAddressManufacturer);
            holder.deviceImage = (ImageView)view.findViewById(R.id.iwDialogConnectedDevicesImage);
            holder.renameButton = (Button)view.findViewById(R.id.btnConnectedDevicesRename);

            holder.pingTime = (TextView)view.findViewById(R.id.tvDialogNetworksPingTime);
            holder.firstSeen = (TextView)view.findViewById(R.id.tvDialogNetworksFirstSeen);

            holder.pingButton = (Button)view.findViewById(R.id.btnConnectedDevicesPing);

            view.setTag(holder);
        }
        else {
            holder = (DeviceViewHolder)view.getTag();
        }

        // csakkülönben: dark
        int color1 = R.drawable.alterselector1;
        int color2 = R.drawable.alterselector2;
        if ( theme.equals("dark") ) {
            color1 = R.color.dark_altercolor1;
            color2 = R.color.dark_altercolor2;
        }

        // Alternates row backgrounds by position: position 0 gets color2, 1 gets color1, 2 gets
        // color2 again.
        if (position % 2 == 0) {
            view.setBackgroundResource(color2);
        }
        else {
            view.setBackgroundResource(color1);
        }
        final DeviceEntry device = devices.get(position);

        String addressString = context.getString(R.string.network_details_textViewNetworkDetailsIP) + " " + device.getIpAddress();

        // Only one suffix is added, and isGateway takes precedence over isThisDevice and isPrinter.
        if ( device.isGateway() ) {  // router
            addressString += String.format(" (%s)", context.getString(R.string.connected_devices_gateway));
        }
        else if ( device.isThisDevice() ) {  // ez az eszköz
            addressString += String.format(" (%s)", context.getString(R.string.connected_devices_this_device));
        }
        else if ( device.isPrinter() ) {
            addressString += String.format(" (%s)", context.getString(R.string.connected_devices_printer));
        }

        holder.address.setText(addressString);

        // Each of these lines pairs a localised label with the value, and a null value shows the
        // localised unknown text instead of "null".
        String dns = context.getString(R.string.connected_devices_dns_name) + " " + ( (device.getHostName() == null) ? context.getString(R.string.unknown_text) : device.getHostName() );
        holder.dnsHostName.setText(dns);

        String mac = context.getString(R.string.network_details_textViewNetworkDetailsMAC) + " " + ( (device.getMacAddress() == null) ? context.getString(R.string.unknown_text) : device.getMacAddress() );
        holder.macAddress.setText(mac);

        String vendor = context.getString(R.string.connected_devices_vendor) + " " + ( (device.getVendorName() == null ) ?  context.getString(R.string.unknown_text) : device.getVendorName() );
        holder.vendor.setText(vendor);

        String netBiosName = context.getString(R.string.connected_devices_name) + " " + ( (device.getDeviceName() == null) ? context.getString(R.string.unknown_text) : device.getDeviceName() );
        holder.netBiosHostName.setText(netBiosName);

        // The ping time is in milliseconds, so 12 reads "12 ms". The value -1
        // is shown as unknown.
        String pingMs = context.getString(R.string.connected_device_ping_time) + " " + ( (device.getPingTime() == -1) ? context.getString(R.string.unknown_text) : device.getPingTime() + " ms");
        holder.pingTime.setText(pingMs);

        String firstSeen = context.getString(R.string.connected_device_first_seen) + " " + device.getFirstSeen();

        // When isNew is true, the localized "new" marker is appended. Locale.US keeps the
        // format independent of the device locale.
        if ( device.isNew() ) {
            firstSeen += String.format(Locale.US, " (%s!)", context.getString(R.string.text_new));
        }

        holder.firstSeen.setText(firstSeen);

        // Reset on every bind because the view may be recycled.
        holder.deviceImage.setVisibility(View.VISIBLE);


        // Branch order decides the icon. isThisDevice and isPhone share the mobile icon, and any
        // type without a branch falls through to unknown_device.
        if ( device.isGateway() ) { // router ikon
            holder.deviceImage.setImageResource(R.drawable.router);
        }
        else if ( device.isThisDevice() || device.isPhone()) {
            holder.deviceImage.setImageResource(R.drawable.mobile); // mobile phone ikon
        }
        else if ( device.isPrinter() ) {
            holder.deviceImage.setImageResource(R.drawable.printer); // printer ikon
        }
        else if ( device.isComputer() ) {
            holder.deviceImage.setImageResource(R.drawable.laptop); // laptop ikon
        }
        else if ( device.isNas() ) {
            holder.deviceImage.setImageResource(R.drawable.nas); // NAS ikon
        }
        else if ( device.isSmartTv() ) {
            holder.deviceImage.setImageResource(R.drawable.smarttv); // SMART TV ikon
        }
        else if ( device.isIpCamera() ) {
            holder.deviceImage.setImageResource(R.drawable.ipcamera);
        }
        else if ( device.isIphone() ) {
            holder.deviceImage.setImageResource(R.drawable.iphone); // iPhone ikon
        }
        else if ( device.isMacBook() ) {
            holder.deviceImage.setImageResource(R.drawable.applemacbook); // Apple MacBook ikon
        }
        else if ( device.isRaspberry() ) {
            holder.deviceImage.setImageResource(R.drawable.raspberry); // Raspberry ikon
        }
        else if ( device.isAirConditioner() ) {
            holder.deviceImage.setImageResource(R.drawable.airconditioner); // légkondi ikon
        }
        else if ( device.isEbook() ) {
            holder.deviceImage.setImageResource(R.drawable.ebook); // ebook ikon
        }
        else {
            holder.deviceImage.setImageResource(R.drawable.unknown_device);
        }

        // Each click starts a new PingTask on the thread-pool executor, so pings started from
        // different rows can run side by side.
        holder.pingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PingTask(device, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        });

        holder.renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gyors rename dialog (pro),
                // milyen eszköz?

                AlertDialog.Builder alert;

                if ( theme.contains("dark") ) {
                    alert = new AlertDialog.Builder(context, R.style.DarkDialogStyle);
                }
                else {
                    alert = new AlertDialog.Builder(context);
                }

                alert.setTitle(context.getResources().getString(R.string.connected_devices_customize_dialog_title));

                // Casts the context to Activity for its inflater, so this adapter must be built
                // with an Activity context or the click throws ClassCastException.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                View dialogCustomLayout = inflater.inflate(R.layout.list_devices_rename_dialog_custom_layout, null);

                if ( theme.equals("dark") ) {
                    MainActivity.applyDarkTheme( (ViewGroup) dialogCustomLayout, context);
                }

                alert.setView(dialogCustomLayout);

                final EditText text = (EditText)dialogCustomLayout.findViewById(R.id.editTextDeviceCustomName);
                // The field is prefilled with the current name from getDeviceName, which may be
                // null.
                text.setText(device.getDeviceName());

                final RadioButton computerRadio = (RadioButton)dialogCustomLayout.findViewById(R.id.radioTypeComputer);
                final RadioButton useDetectedRadio = (RadioButton)dialogCustomLayout.findViewById(R.id.radioTypeUseDetected);
                final RadioButton gatewayRadio = (RadioButton)dialogCustomLayout.findViewById(R.id.radioTypeGateway);

                final RadioButton phoneRadio = (RadioButton)dialogCustomLayout.findViewById(R.id.radioTypePhone);
                final RadioButton printerRadio = (RadioButton)dialogCustomLayout.findViewById(R.id.radioTypePrinter);
                final RadioButton nasRadio = (RadioButton)dialogCustomLayout.findViewById(R.id.radioTypeNas);
                final RadioButton smartTvRadio = (RadioButton)dialogCustomLayout.findViewById(R.id.radioTypeSmartTv);
                final RadioButton ipCameraRadio = (RadioButton)dialogCustomLayout.findViewById(R.id.radioTypeIPCamera);
                final RadioButton airConditionerRadio = (RadioButton)dialogCustomLayout.findViewById(R.id.radioTypeAirConditioner);

                // Preselects a type radio only for marked devices, mapping the stored type code to
                // a button: 3 and 11 both select the computer radio, and 0 or any code not listed
                // selects use-detected. For an unmarked device no radio is preset by this code.
                if ( device.isMarked() ) {
                    int deviceType = device.getType();

                    switch (deviceType) {
                        case 3:
                            computerRadio.setChecked(true);
                            break;
                        case 1:
                            gatewayRadio.setChecked(true);
                            break;
                        case 0:
                            useDetectedRadio.setChecked(true);
                            break;
                        case 5:
                            phoneRadio.setChecked(true);
                            break;
                        case 2:
                            printerRadio.setChecked(true);
                            break;
                        case 7:
                            nasRadio.setChecked(true);
                            break;
                        case 8:
                            smartTvRadio.setChecked(true);
                            break;
                        case 9:
                            ipCameraRadio.setChecked(true);
                            break;
                        case 13:
                            airConditionerRadio.setChecked(true);
                            break;
                        case 11:
                            computerRadio.setChecked(true);
                            break;
                        default:
                            useDetectedRadio.setChecked(true);
                            break;
                    }
                }


                TextView noteTextView = (TextView)dialogCustomLayout.findViewById(R.id.tvDeviceCustomizeNote);

                // The note text and, below, the enabled state of save and reset both depend on
                // isProVersion.
                if ( MainActivity.isProVersion() ) {
                    noteTextView.setText(context.getString(R.string.connected_devices_customize_window_note_pro));
                }
                else {
                    noteTextView.setText(context.getString(R.string.connected_devices_customize_window_note));
                }


                // Save loads a fresh list from preferences rather than using the adapter's devices
                // list, so the shown rows are not changed by this code. Only the MAC address, the
                // typed name and the chosen type are copied into the new entry.
                alert.setPositiveButton(context.getString(R.string.btn_connected_devices_save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ArrayList<DeviceEntry> existingDevices = loadDevices(context);
                        String value = text.getText().toString();

                        DeviceEntry newCustomDevice = new DeviceEntry();
                        newCustomDevice.setMacAddress(device.getMacAddress());

                        newCustomDevice.setDeviceName(value);

                        // Type 6 stays when no listed radio is checked, for example when
                        // use-detected is chosen. Otherwise each checked radio overwrites the
                        // value in turn, so if several were checked the last test in this chain
                        // would win.
                        int deviceType = 6;

                        if (  computerRadio.isChecked() ) {
                            deviceType = 3;
                        }
                        if ( gatewayRadio.isChecked() ) {
                            deviceType = 1;
                        }
                        if ( phoneRadio.isChecked() ) {
                            deviceType = 5;
                        }
                        if ( printerRadio.isChecked() ) {
                            deviceType = 2;
                        }
                        if ( nasRadio.isChecked() ) {
                            deviceType = 7;
                        }
                        if ( smartTvRadio.isChecked() ) {
                            deviceType = 8;
                        }
                        if ( ipCameraRadio.isChecked() ) {
                            deviceType = 9;
                        }
                        if ( airConditionerRadio.isChecked() ) {
                            deviceType = 13;
                        }

                        newCustomDevice.setType(deviceType);

                        // mergeDevice updates the stored entry with the same MAC or appends the
                        // new one, then the whole list is written back.
                        mergeDevice(existingDevices, newCustomDevice);
                        saveDevices(existingDevices);
                    }
                });

                // Reset removes every stored entry with this device's MAC; removeDevice itself
                // writes the list back after each removal.
                alert.setNeutralButton(context.getString(R.string.btn_connected_devices_reset), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ArrayList<DeviceEntry> existingDevices = loadDevices(context);
                        removeDevice(existingDevices, device.getMacAddress());
                    }
                });

                alert.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                // The buttons are looked up only after show(), because AlertDialog.getButton
                // returns null until the dialog has been created.
                final AlertDialog dialog = alert.show();

                if (!MainActivity.isProVersion()) { // free verziónál letiltjuk
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
                }
            }
        });

        return view;
    }

    /**
     * Matches by MAC address and updates only the first match's name and type, leaving its other
     * fields. Entries without a MAC are skipped. If nothing matches, the new entry is appended,
     * which also happens when its own MAC is null, since equals(null) is false. Null arguments
     * leave the list unchanged.
     */
    private void mergeDevice(ArrayList<DeviceEntry> existingDevices, DeviceEntry newCustomDevice) {
        if ( existingDevices == null || newCustomDevice == null ) {
            return;
        }
        boolean found = false;

        for ( DeviceEntry device : existingDevices ) {
            if ( device.getMacAddress() == null ) {
                continue;
            }

            if ( device.getMacAddress().equals(newCustomDevice.getMacAddress()) ) {
                found = true;
                device.setDeviceName(newCustomDevice.getDeviceName());
                device.setType(newCustomDevice.getType());
                break;
            }
        }

        if ( !found ) {
            existingDevices.add(newCustomDevice);
        }
    }

    /**
     * Removes, through the iterator so the loop can keep going, every entry whose MAC equals
     * macAddress, and saves after each removal. When no entry matches, nothing is written.
     */
    private void removeDevice(ArrayList<DeviceEntry> existingDevices, String macAddress) {
        if ( existingDevices == null || macAddress == null ) {
            return;
        }

        Iterator<DeviceEntry> iterator = existingDevices.iterator();

        while ( iterator.hasNext() ) {
            DeviceEntry device = iterator.next();
            if ( device.getMacAddress() == null ) {
                continue;
            }

            if ( device.getMacAddress().equals(macAddress) ) {
                iterator.remove();
                saveDevices(existingDevices);
            }
        }
    }

    /**
     * Returns the first entry with a matching MAC, skipping entries without one; null for null
     * arguments or no match.
     */
    public static DeviceEntry findDevice(ArrayList<DeviceEntry> existingDevices, String macAddress) {
        if ( existingDevices == null || macAddress == null ) {
            return null;
        }

        for ( DeviceEntry device : existingDevices ) {
            if ( device.getMacAddress() == null ) {
                continue;
            }

            if ( device.getMacAddress().equals(macAddress) ) {
                return device;
            }
        }
        return null;
    }

    /**
     * Reads the JSON array stored under the preference key and parses it with Gson into
     * DeviceEntry objects. If parsing gives null, an empty list is returned, so callers can add to
     * the result without a null check.
     */
    public static ArrayList<DeviceEntry> loadDevices(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String oldJsonData = prefs.getString(PREFS_STORED_HOST_KEY, "");

        Gson gson = new Gson();
        ArrayList<DeviceEntry> existingDevices = gson.fromJson(oldJsonData, new TypeToken< List<DeviceEntry> >(){}.getType());
        if ( existingDevices == null ) {
            existingDevices = new ArrayList<DeviceEntry>();
        }

        return existingDevices;
    }

    /**
     * Serialises the whole list with Gson and replaces the stored string; apply() writes to
     * storage asynchronously.
     */
    private void saveDevices(ArrayList<DeviceEntry>  existingDevices) {
        SharedPreferences.Editor editor;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();

        if ( existingDevices == null ) {
            editor.putString(PREFS_STORED_HOST_KEY,"");
            return;
        }
        // uj/frissitett ertek mentese
        Gson gson = new Gson();
        String newJsonData = gson.toJson(existingDevices);

        editor.putString(PREFS_STORED_HOST_KEY, newJsonData).apply();
    }


    /**
     * Runs one ping against the device's IP address on a background thread. onPreExecute shows a
     * progress dialog the user cannot dismiss except through its cancel button, and onPostExecute
     * replaces it with an alert holding the output.
     */
    private class PingTask extends AsyncTask {
        DeviceEntry device;
        int attempts;

        private ProgressDialog progressDialog;

        public PingTask(DeviceEntry device, int attempts) {
            this.device = device;
            this.attempts = attempts;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if ( theme.contains("dark") ) {
                progressDialog = new ProgressDialog(context,  R.style.DarkDialogStyle);
            }
            else {
                progressDialog = new ProgressDialog(context);
            }


            progressDialog.setMessage(context.getString(R.string.ping_dialog_waiting));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);

            // cancel(true) interrupts the background thread; by AsyncTask's rules onPostExecute
            // then does not run, so no result alert appears.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PingTask.this.cancel(true);
                }
            });

            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String result = "";

            try {
                // Sends three pings. An IOException shows its message; after an
                // InterruptedException the empty string is returned and shown.
                result = NetworkMonitorTask.ping(device.getIpAddress(), 3, true);
            } catch (IOException e) {
                e.printStackTrace();
                result = e.getMessage();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult( (String)result );
        }

        /**
         * Dismisses the progress dialog only if it is still showing, then builds a themed alert
         * whose message is the ping output or the caught error message.
         */
        protected void showResult(String s) {
            if ( progressDialog != null && progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }

            AlertDialog.Builder alert;

            if ( theme.contains("dark") ) {
                alert = new AlertDialog.Builder(context, R.style.DarkDialogStyle);
            }
            else {
                alert = new AlertDialog.Builder(context);
            }

            alert.setTitle(context.getString(R.string.ping_dialog_title));

            alert.setMessage(s);
            alert.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

}
