/*
 * Lists access points with a checkbox per row whose checked state mirrors the BSSIDs stored under
 * "pref_stored_networks" in the default shared preferences. Checking a box appends its BSSID to
 * that text and unchecking removes it. Each time a row is bound, the stored text is read again, so
 * checkbox state survives view recycling. Rows alternate backgrounds by position and use dark or
 * light resources by theme.
 */
package com.quasarel.wifiinfoclassic.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quasarel.wifi.WifiNetworkInfo;
import com.quasarel.wifi.WifiNetworkInfo.AccessPoint;
import com.quasarel.wifiinfoclassic.R;

import java.util.ArrayList;
import java.util.Locale;

public class NetworkSelectAdapter extends ArrayAdapter {
	
	private Context context;
	private ArrayList<AccessPoint> networks;
	private String connectedBssid;
	private String connectedSsid;
	private int connectedChannel;
	private WifiNetworkInfo networkInfo;
	private SharedPreferences preferences;
	private String theme;
	
	@Override
	public Object getItem(int position) {
		return getNetwork(position);
	}

	/**
	 * The connected BSSID, SSID and channel are read from networkInfo once here and are not
	 * refreshed later.
	 */
	public NetworkSelectAdapter(Context context, int resource, ArrayList<AccessPoint> networks, WifiNetworkInfo networkInfo, String theme) {
		super(context, resource, networks);
		this.context = context;
		this.networks = networks;
		this.connectedBssid = networkInfo.getBssid();
		this.connectedSsid = networkInfo.getSsid();
		this.connectedChannel = networkInfo.getCurrentChannel();
		this.networkInfo = networkInfo;
		this.theme = theme;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public int getCount() {
		return networks.size();
	}

	public AccessPoint getNetwork(int position) {
		return networks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(theme.equals("dark")) {
				convertView = inflater.inflate(R.layout.dialog_select_networks_listview_dark, null);
			} else {
				convertView = inflater.inflate(R.layout.dialog_select_networks_listview, null);
			}
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkboxDialogSelectNetworksBSSID);
			holder.label = (TextView) convertView.findViewById(R.id.tvDialogSelectNetworks);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its ViewHolder in its tag, which avoids repeated
			// findViewById calls.
			holder = (ViewHolder) convertView.getTag();
		}
		int altercolor1 = R.drawable.alterselector1;
		int altercolor2 = R.drawable.alterselector2;
		if(theme.equals("dark")) {
			altercolor1 = R.color.dark_altercolor1;
			altercolor2 = R.color.dark_altercolor2;
		}
		
		// Even positions get altercolor2 and odd positions get altercolor1; for example, row 0
		// uses altercolor2 and row 1 uses altercolor1. The dark theme swaps in plain colors for
		// the selectors.
		if(position % 2 == 0) {
			convertView.setBackgroundResource(altercolor2);
		} else {
			convertView.setBackgroundResource(altercolor1);
		}
		
		AccessPoint ap = networks.get(position);
		
		final String bssid = ap.getBssid();
		holder.label.setText(String.format(Locale.US, "%s ch. %s", ap.getChannel(), ap.getSsid()));
		holder.checkBox.setText(bssid);
		// The text is set before setChecked, so a listener left from an earlier bind acts on this
		// row's BSSID. Because the checked value comes from the stored list, that write leaves the
		// list as it was.
		holder.checkBox.setChecked(isStored(bssid));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The BSSID is taken from the checkbox text, which is set to the row's BSSID when
				// the row is bound.
				String tag = buttonView.getText().toString();
				if(buttonView.isChecked()) {
					storeNetwork(tag);
				} else {
					removeNetwork(tag);
				}
			}
		});
		return convertView;
	}
	
	// Stored networks are kept as one semicolon-separated list of BSSIDs
	private void storeNetwork(String bssid) {
		String networkPreferenceText = preferences.getString("pref_stored_networks", "");
		// This guard stops duplicates. For example, "aa;" with "cc" stored becomes "aa;cc;".
		if(!networkPreferenceText.contains(bssid)) {
			networkPreferenceText = networkPreferenceText + String.format(Locale.US, "%s;", bssid);
		}
		// The preference is written even when nothing changed; apply() saves it asynchronously.
		preferences.edit().putString("pref_stored_networks", networkPreferenceText).apply();
	}
	
	private void removeNetwork(String bssid) {
		String networkPreferenceText = preferences.getString("pref_stored_networks", "");
		if(networkPreferenceText.contains(bssid)) {
			// Every "bssid;" occurrence is removed; for example, "aa;cc;" without "cc" becomes
			// "aa;".
			networkPreferenceText = networkPreferenceText.replace(bssid + ";", "");
		}
		preferences.edit().putString("pref_stored_networks", networkPreferenceText).apply();
	}
	
	private boolean isStored(String bssid) {
		String networkPreferenceText = preferences.getString("pref_stored_networks", "");
		// A plain substring test on the stored text decides the checkbox state.
		return networkPreferenceText.contains(bssid);
	}

	private class ViewHolder {
		TextView label;
		CheckBox checkBox;
	}
}
