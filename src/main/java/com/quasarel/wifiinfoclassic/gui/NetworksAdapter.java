/*
 * Shows scanned access points as themed rows with SSID, BSSID, channel, frequency, signal level,
 * capabilities, vendor, a quality rating and a security icon. The connected network's BSSID, SSID
 * and channel are captured at construction and compared with each access point to tag its SSID
 * line as connected, possible WDS or possible guest network. The vendor is found by passing the
 * first three BSSID octets, reformatted by formatBssidPrefix, to a VendorDatabase that the
 * constructor prepares.
 */
package com.quasarel.wifiinfoclassic.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quasarel.wifi.WifiNetworkInfo;
import com.quasarel.wifi.WifiNetworkInfo.AccessPoint;
import com.quasarel.wifiinfoclassic.R;
import com.quasarel.wifiinfoclassic.Helpers.VendorDatabase;

import java.util.ArrayList;

public class NetworksAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<AccessPoint> networks;

    private String theme;

    private String connectedBssid;
    private String connectedSsid;
    private int connectedChannel;
    private WifiNetworkInfo networkInfo;

    private VendorDatabase vendorLookup;

    public NetworksAdapter(Context context, int textViewResourceId, ArrayList<AccessPoint> networks, WifiNetworkInfo networkInfo, String theme) {
        super(context, textViewResourceId, networks);
        this.context = context;
        this.networks = networks;
        this.connectedBssid = networkInfo.getBssid();
        this.connectedSsid = networkInfo.getSsid();
        this.connectedChannel = networkInfo.getCurrentChannel();

        // The vendor database is prepared once here, before any getView call looks up a vendor.
        vendorLookup = new VendorDatabase(context);
        vendorLookup.prepareDatabase();

        this.networkInfo = networkInfo;
        this.theme = theme;
    }

    @Override
    public int getCount() {
        return networks.size();
    }

    @Override
    public Object getItem(int position) {
        return getNetwork(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public AccessPoint getNetwork(int position) {
        return networks.get(position);
    }

    private class NetworkViewHolder {
        TextView channel;
        TextView ssid;
        TextView bssid;
        TextView capabilities;
        TextView frequency;
        TextView signalLevel;
        TextView vendor;
        RatingBar quality;
        ImageView securityIcon;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored in a recycled row's tag, and every field is rewritten below
        // because a recycled row still shows its previous access point.
        NetworkViewHolder holder;
        View view = convertView;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if ( theme.equals("dark") ) {
                view = mInflater.inflate(R.layout.dialog_networks_listview_textviews_dark, null);
            }
            else {
                view = mInflater.inflate(R.layout.dialog_networks_listview_textviews, null);
            }


            holder = new NetworkViewHolder();
            holder.bssid = (TextView)view.findViewById(R.id.tvDialogNetworksBSSID);
            holder.channel = (TextView)view.findViewById(R.id.tvDialogNetworksChannel);
            holder.ssid = (TextView)view.findViewById(R.id.tvDialogNetworksSSID);
            holder.capabilities = (TextView)view.findViewById(R.id.tvDialogNetworksCapabilities);
            holder.frequency = (TextView)view.findViewById(R.id.tvDialogNetworksFrequency);
            holder.signalLevel = (TextView)view.findViewById(R.id.tvDialogNetworksLevel);
            holder.vendor = (TextView)view.findViewById(R.id.tvDialogNetworksVendor);
            holder.quality = (RatingBar)view.findViewById(R.id.rbDialogNetworksQuality);
            holder.securityIcon = (ImageView)view.findViewById(R.id.iwDialogNetworksSafe);

            view.setTag(holder);
        }
        else {
            holder = (NetworkViewHolder)view.getTag();
        }

        // csakkülönben: dark
        int color1 = R.drawable.alterselector1;
        int color2 = R.drawable.alterselector2;
        if ( theme.equals("dark") ) {
            color1 = R.color.dark_altercolor1;
            color2 = R.color.dark_altercolor2;
        }

        if (position % 2 == 0) {
            view.setBackgroundResource(color2);
        }
        else {
            view.setBackgroundResource(color1);
        }

        AccessPoint accessPoint = networks.get(position);

        holder.bssid.setText(context.getString(R.string.network_details_textViewNetworkDetailsBSSID) + " " +  accessPoint.getBssid());

        holder.channel.setText(accessPoint.getChannel() + ". ch.");
        String ssid = context.getString(R.string.network_details_textViewNetworkDetailsSSID) + " " + accessPoint.getSsid();

        // The current frequency text colour is used as the default, so non-connected rows keep the
        // layout's colour and a recycled row that was once the connected one loses the highlight.
        int textColor = holder.frequency.getCurrentTextColor();

        // The WDS test comes first. The connected access point never passes it, because its own
        // BSSID contains connectedBssid.
        if ( isPossibleWds(accessPoint) ) // ha WDS
        {
            ssid = context.getString(R.string.network_details_textViewNetworkDetailsSSID) + " " + accessPoint.getSsid() + " " + context.getString(R.string.possibleWDS);
        }
        else if ( isConnectedNetwork(accessPoint) ) {
            ssid = context.getString(R.string.network_details_textViewNetworkDetailsSSID) + " " + accessPoint.getSsid() + " " + context.getString(R.string.connected);
            textColor = Color.parseColor("#33B5E5");
        }
        // guest network
        else if ( networkInfo.isNearbyDuplicate(accessPoint) ) { // ha guest network/akár több is lehet
            ssid = context.getString(R.string.network_details_textViewNetworkDetailsSSID) + " " + accessPoint.getSsid() + " " + context.getString(R.string.possibleGuest);
        }

        holder.ssid.setText( ssid );
        holder.ssid.setTextColor(textColor);


        holder.frequency.setText(context.getString(R.string.network_details_textViewNetworkDetailsFrequency) +  " " + + accessPoint.getFrequency() + " Mhz");
        holder.signalLevel.setText(context.getString(R.string.network_details_textViewNetworkDetailsSignalStrength) + " " + accessPoint.getRssi() + " dBm");
        holder.capabilities.setText(context.getString(R.string.network_details_textViewNetworkDetailsCapabilities) + " " + accessPoint.getCapabilities());

        holder.vendor.setText(context.getString(R.string.network_details_textViewNetworkDetailsVendor) + " " + vendorLookup.lookupVendor(formatBssidPrefix(accessPoint.getBssid())) );

        // The signal quality is divided by 20 to give the rating, so a quality of 80 shows 4.0.
        float wifiQuality = accessPoint.getSignalQuality() / 20.0f;
        holder.quality.setRating(wifiQuality);

        // WPA is tested before open, and a network that is neither has its icon hidden with GONE
        // so it takes no space.
        if ( accessPoint.isWpa() ) {
            holder.securityIcon.setVisibility(View.VISIBLE);
            holder.securityIcon.setImageResource(R.drawable.safe_wifi_icon);
        }
        else if ( accessPoint.isOpen() ) {
            holder.securityIcon.setVisibility(View.VISIBLE);
            holder.securityIcon.setImageResource(R.drawable.open_wifi_icon);
        }
        else {
            holder.securityIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Keeps at most the first 8 characters, upper-cases them and swaps colons for dashes:
     * "aa:bb:cc:dd:ee:ff" becomes "AA-BB-CC", and a shorter string is kept whole.
     */
    static String formatBssidPrefix(String bssid) {
        return bssid.substring(0, Math.min(bssid.length(), 8) ).toUpperCase().replace(":", "-");
    }

    /**
     * True for an access point with the connected SSID on the connected channel whose BSSID does
     * not contain the connected BSSID.
     */
    private boolean isPossibleWds(AccessPoint network) {
        return ( network.getSsid().equals(connectedSsid) && network.getChannel() == connectedChannel && !network.getBssid().contains(connectedBssid) );
    }

    /**
     * Exact BSSID match against the BSSID captured at construction.
     */
    private boolean isConnectedNetwork(AccessPoint current) {
        return ( current.getBssid().equals(connectedBssid) );
    }

}
