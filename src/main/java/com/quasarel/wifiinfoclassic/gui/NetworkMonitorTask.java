/*
 * Samples the connected Wi-Fi link and nearby access points in a background loop, and turns each
 * pass into a DisplayState that the UI thread uses to fill text fields, two meters, two graphs and
 * a channel-rating list. scanLoop runs on the AsyncTask worker and applyProgress runs on the UI
 * thread. They share the setting fields: the UI side rereads these from the checkboxes and radios
 * after drawing, and the worker compares them with a per-pass snapshot to decide whether to skip
 * its long wait. Two extra threads, started in the constructor, keep latencyMs and the DNS flag
 * current until stop() clears their loop flags. Every fifth sampled WifiNetworkInfo is kept in
 * networks, and that list is emptied once it holds more than 300 entries.
 */
package com.quasarel.wifiinfoclassic.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jjoe64.graphview.b.b_2;
import com.jjoe64.graphview.d;
import com.jjoe64.graphview.f;
import com.quasarel.wifi.WifiNetworkInfo.AccessPoint;
import com.quasarel.wifiinfoclassic.DisplayState;
import com.quasarel.wifiinfoclassic.Helpers.VendorDatabase;
import com.quasarel.wifiinfoclassic.HitCounter;
import com.quasarel.wifiinfoclassic.MainActivity;
import com.quasarel.wifiinfoclassic.R;
import com.quasarel.wifiinfoclassic.WifiNetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Raw AsyncTask: execute() arguments are cast to String[], progress values arrive as
 * DisplayState[], and the result is always null.
 */
public class NetworkMonitorTask extends AsyncTask {

    /**
     * BLOCK_LOW keeps the int default 0. The three block values are returned by selectedBandIndex
     * and compared with lastBandIndex in pickChannelLabels.
     */
    private static int BLOCK_LOW;
    private static int BLOCK_MID = 1;
    private static int BLOCK_HIGH = 2;
    /**
     * Each label array gives one horizontal label per slot of the channel graph. In restricted
     * mode, buildChannelSeries uses the index of a channel's text in the chosen array as its slot.
     * In LABELS_5G_LOW_40, for example, channel 36 sits at slot 1 and 40 at slot 3, while 38 has
     * no entry and is not drawn.
     */
    private static String[] CHANNEL_LABELS_2G = {"", "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "", ""};
    private static String[] LABELS_5G_LOW_40 = {"", "36", "", "40", "", "44", "", "48", "", "52", "", "56", "", "60", "", "64", ""};
    /**
     * The CHANNELS_5G_* tables list channels in steps of two. createSeries and updateChannelGraph
     * look up a channel's position or block in them; for example, 42 is at index 4 of
     * CHANNELS_5G_LOW.
     */
    public static String[] CHANNELS_5G_LOW = {"", "36", "38", "40", "42", "44", "46", "48", "50", "52", "54", "56", "58", "60", "62", "64", ""};
    private static String[] LABELS_5G_MID_40 = {"", "100", "", "104", "", "108", "", "112", "", "116", "", "120", "", "124", "", "128", "", "132", "", "136", "", "140", "", "144", ""};
    public static String[] CHANNELS_5G_MID = {"", "100", "102", "104", "106", "108", "110", "112", "114", "116", "118", "120", "122", "124", "126", "128", "130", "132", "134", "136", "138", "140", "142", "144", ""};
    private static String[] LABELS_5G_HIGH_40 = {"", "149", "", "153", "", "157", "", "161", "", "165", ""};
    private static String[] CHANNELS_5G_HIGH = {"", "149", "151", "153", "155", "157", "159", "161", "163", "165", ""};

    /**
     * Set by stop(). scanLoop checks it once per pass, so the loop ends only after the current
     * pass and its sleeps finish.
     */
    private volatile boolean stopRequested = false;
    private com.quasarel.wifi.WifiNetworkInfo wifiState = null;
    /**
     * Wait in milliseconds between passes of the worker loop and of both helper threads. A new
     * value takes effect at each thread's next sleep.
     */
    int pollIntervalMs = 1000;
    /**
     * Host name that checkDns resolves each interval; if resolution fails, DNS is marked as not
     * working.
     */
    String pingHost = "www.google.com";
    /**
     * Signal-over-time curves kept across passes, one per access point, matched by the BSSID given
     * when each curve is created. Only the worker thread changes this list; the UI thread receives
     * a copy.
     */
    ArrayList<d> signalSeries = new ArrayList<d>();

    /**
     * X coordinate for new signal points. It grows by one each time the UI thread redraws the
     * signal graph, not on each worker pass.
     */
    int sweepCount = 0;
    TextView bssidText;
    TextView ipText;
    TextView macText;
    TextView hiddenSsidText;
    TextView frequencyText;
    TextView capabilitiesText;
    TextView channelText;
    private SpeedMeter throughputMeter;

    /**
     * Created on first use by lookupVendor.
     */
    VendorDatabase vendorDb = null;
    int seriesDuration = 60;
    /**
     * Highest channel counted by the ratings list. It also sets the list's row count: one
     * HitCounter for each channel from 1 to maxChannel.
     */
    int maxChannel = 13;
    TextProgressBar signalBar;
    TextView vendorText;
    /**
     * Latest gateway round trip in ms, written by the latency thread; -1 when the last measurement
     * failed. It is volatile because the worker and UI threads read it.
     */
    volatile long latencyMs = -1;
    Context context;
    TextView ssidText;
    TextView gatewayText;
    TextView dnsText1;
    TextView dnsText2;
    TextView dhcpText;
    TextView netmaskText;
    TextView leaseTimeText;

    /**
     * Passed to filterByBssids for every scan list except the own-network-only signal case. It
     * stays null until setBssidFilter is called.
     */
    List<String> bssidFilter = null;
    /**
     * History of samples. Only every fifth pass adds one, and scanLoop clears the list once it
     * exceeds 300 entries.
     */
    List<WifiNetworkInfo> networks = new ArrayList<WifiNetworkInfo>();

    int updateCount = 0;
    /**
     * When true, scanLoop still samples network info and records history, but it builds and
     * publishes no DisplayState.
     */
    boolean paused = false;
    /**
     * Paired with channelSpacing: 4 and 45 when all bands are shown, 2 and 90 when restricted to a
     * 5 GHz block. Both feed the x layout in drawChannelBands and createSeries.
     */
    int labelStep = 4;
    int channelSpacing = 45;
    String colorScheme;
    /**
     * Floor of every channel curve: y runs from -baseRadius at the ends up to the negated signal
     * magnitude at the peak (see createSeries).
     */
    int baseRadius = 100;
    TextView channelWidthText;
    /**
     * Points per channel curve, one per degree from 0 to 180 inclusive.
     */
    int pointCount = 181;
    private SpeedMeter latencyMeter;
    /**
     * Visibility flags for the three views, written by applyProgress at the end of each update.
     * scanLoop builds only the parts whose flag was set in its snapshot.
     */
    boolean channelGraphShown = false;
    boolean listShown = false;
    boolean excludeOwnNetwork = false;
    int lineWidth;
    String themeName;
    ChannelAdapter channelAdapter;
    /**
     * Set by the highlight checkbox listener so that showChannelRatings builds a new adapter
     * instead of reusing the old one.
     */
    boolean adapterStale = false;
    boolean signalGraphShown = false;
    Paint labelPaint;
    /**
     * Measures the longest curve title, whose width plus 50 is passed to each graph's style. Its
     * text size matches the channel graph style.
     */
    Paint measurePaint;
    private f signalGraph;
    private f channelGraph;



    private CheckBox signalOverlapCheck;
    /**
     * Loop flags of the DNS thread and the latency thread respectively; stop() clears both.
     */
    volatile boolean pingRunning;
    volatile boolean latencyRunning;
    private CheckBox signalOwnCheck;
    /**
     * The settings below mirror the controls. The UI thread refreshes them after drawing, and
     * scanLoop compares them with its per-pass snapshot to decide whether the next pass comes
     * quickly.
     */
    boolean allBands;
    private RadioButton lowBlockRadio;
    int lastBandIndex;
    boolean channelOverlapOn;
    boolean channelOwnOn;
    boolean signalOverlapOn;
    boolean signalOwnOn;
    /**
     * Raw SeekBar progress. buildChannelRatings ignores access points weaker than -(30 + this
     * value) dBm.
     */
    int ratingThreshold;
    private CheckBox restrictBandCheck;
    private CheckBox channelOverlapCheck;
    private CheckBox channelOwnCheck;
    private CheckBox smoothCheck;
    private boolean smoothCurves;
    private CheckBox channelLegendCheck;
    private CheckBox signalLegendCheck;
    RatingBar ratingBar;
    ListView ratingsList;
    SeekBar thresholdBar;
    SeekBar alphaBar;
    CheckBox highlightCheck;
    CheckBox excludeOwnCheck;
    private RadioButton midBlockRadio;
    LinearLayout detailsLayout;
    TextView adapter5GhzText;
    TextView adapterRttText;
    TextView adapterPowerText;
    TextView adapterP2pText;
    TextView adapterOffloadText;
    TextView adapterTdlsText;
    MainActivity activity;

    /**
     * Casts the execute() arguments and runs scanLoop on the worker thread; scanLoop does not read
     * them.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return scanLoop((String[]) params);
    }

    /**
     * Receives the DisplayState[] that scanLoop passes to publishProgress, on the UI thread.
     */
    @Override
    protected void onProgressUpdate(Object[] values) {
        applyProgress((DisplayState[]) values);
    }

    /**
     * Stores the views, prepares the meters, seeds the ratings list and reads the initial settings
     * from the controls. It starts the latency and DNS threads immediately, so they run even
     * before execute() and keep running until stop(). It expects the activity layout to contain
     * the adapter-detail views looked up by id.
     */
    public NetworkMonitorTask(com.quasarel.wifi.WifiNetworkInfo wifiState, TextView bssidText, TextView ipText, TextView macText, TextView hiddenSsidText, TextView frequencyText, TextView capabilitiesText, TextView channelText, SpeedMeter throughputMeter, SpeedMeter latencyMeter, TextProgressBar signalBar, TextView vendorText, Context context, TextView ssidText, TextView gatewayText, TextView dnsText1, TextView dnsText2, TextView dhcpText, TextView netmaskText, TextView leaseTimeText, f signalGraph, CheckBox signalOverlapCheck, f channelGraph, CheckBox channelLegendCheck, SeekBar alphaBar, CheckBox restrictBandCheck, RadioButton lowBlockRadio, RatingBar ratingBar, CheckBox channelOwnCheck, CheckBox channelOverlapCheck, int lineWidth, TextView channelWidthText, CheckBox signalOwnCheck, CheckBox signalLegendCheck, ListView ratingsList, String theme, SeekBar thresholdBar, CheckBox highlightCheck, CheckBox excludeOwnCheck, MainActivity activity, RadioButton midBlockRadio, CheckBox smoothCheck) {
        this.wifiState = wifiState;
        this.bssidText = bssidText;
        this.ipText = ipText;
        this.macText = macText;
        this.hiddenSsidText = hiddenSsidText;
        this.frequencyText = frequencyText;
        this.capabilitiesText = capabilitiesText;
        this.channelText = channelText;
        this.throughputMeter = throughputMeter;
        this.latencyMeter = latencyMeter;
        this.signalBar = signalBar;
        this.vendorText = vendorText;
        this.context = context;
        this.ssidText = ssidText;
        this.gatewayText = gatewayText;
        this.dnsText1 = dnsText1;
        this.dnsText2 = dnsText2;
        this.dhcpText = dhcpText;
        this.netmaskText = netmaskText;
        this.leaseTimeText = leaseTimeText;
        this.channelWidthText = channelWidthText;
        this.signalGraph = signalGraph;
        this.channelGraph = channelGraph;
        this.signalOverlapCheck = signalOverlapCheck;
        this.signalOwnCheck = signalOwnCheck;
        this.signalLegendCheck = signalLegendCheck;
        this.channelLegendCheck = channelLegendCheck;
        this.restrictBandCheck = restrictBandCheck;
        this.channelOverlapCheck = channelOverlapCheck;
        this.channelOwnCheck = channelOwnCheck;
        this.smoothCheck = smoothCheck;
        this.alphaBar = alphaBar;
        this.lowBlockRadio = lowBlockRadio;
        this.midBlockRadio = midBlockRadio;
        this.ratingBar = ratingBar;
        this.lineWidth = lineWidth;
        this.ratingsList = ratingsList;
        this.themeName = theme;
        this.thresholdBar = thresholdBar;
        this.highlightCheck = highlightCheck;
        this.excludeOwnCheck = excludeOwnCheck;
        this.activity = activity;

        detailsLayout = ((LinearLayout) activity.findViewById(R.id.linearLayoutAdapterDetails));
        adapter5GhzText = ((TextView) activity.findViewById(R.id.textViewAdapterIs5GHzBandSupported));
        adapterRttText = ((TextView) activity.findViewById(R.id.textViewAdapterIsDeviceToApRttSupported));
        adapterPowerText = ((TextView) activity.findViewById(R.id.textViewAdapterIsEnhancedPowerReportingSupported));
        adapterP2pText = ((TextView) activity.findViewById(R.id.textViewAdapterIsP2pSupported));
        adapterOffloadText = ((TextView) activity.findViewById(R.id.textViewAdapterIsPreferredNetworkOffloadSupported));
        adapterTdlsText = ((TextView) activity.findViewById(R.id.textViewAdapterIsTdlsSupported));

        labelPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
        labelPaint.setTextSize(channelGraph.getGraphViewStyle().j());
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setStyle(Paint.Style.FILL);

        measurePaint = new Paint(Paint.LINEAR_TEXT_FLAG);
        measurePaint.setTextSize(channelGraph.getGraphViewStyle().j());
        measurePaint.setTextAlign(Paint.Align.LEFT);
        measurePaint.setStyle(Paint.Style.FILL);

        // latencyMeter's maximum of 300 matches the divisor used in setNeedle.
        throughputMeter.setMeasureUnitType(context.getString(R.string.link_speed));
        latencyMeter.setMaxSpeed(300);
        latencyMeter.setMeasureUnitPostfix("ms");
        latencyMeter.setMeasureUnitType(context.getString(R.string.apLatency));
        // Both flags must be true before the threads start, or their loops would exit at once.
        pingRunning = true;
        latencyRunning = true;
        startLatencyPolling();
        startDnsPolling();

        // Seeds the list with maxChannel empty counters so that fitListHeight has rows to measure
        // before any scan result exists.
        ArrayList<HitCounter> bestChannels = new ArrayList<HitCounter>();
        for (int i = 1; i <= maxChannel; i++) {
            bestChannels.add(new HitCounter());
        }
        showChannelRatings(bestChannels);
        fitListHeight(ratingsList);

        // Channel width is shown only on API 23 and later, matching the guarded setter in
        // fillNetworkInfo; the adapter details need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            channelWidthText.setVisibility(View.VISIBLE);
        } else {
            channelWidthText.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            detailsLayout.setVisibility(View.VISIBLE);
        } else {
            detailsLayout.setVisibility(View.GONE);
        }

        // init vars
        allBands = !restrictBandCheck.isChecked();
        // Same derivation as the end of updateChannelGraph; the two places must stay in step or
        // the first pass would disagree with later ones.
        lastBandIndex = selectedBandIndex();
        channelOverlapOn = channelOverlapCheck.isChecked();
        channelOwnOn = channelOwnCheck.isChecked();
        signalOverlapOn = signalOverlapCheck.isChecked();
        signalOwnOn = signalOwnCheck.isChecked();
        labelStep = 4;
        channelSpacing = 45;
        if (!allBands) {
            labelStep = 2;
            channelSpacing = 90;
        }
        // All three start true so the first pass builds every part; applyProgress then replaces
        // them with the real visibility.
        channelGraphShown = true;
        listShown = true;
        signalGraphShown = true;
        excludeOwnNetwork = excludeOwnCheck.isChecked();
        ratingThreshold = thresholdBar.getProgress();
        // Marks the ratings adapter stale whenever highlighting is toggled.
        watchHighlightCheck();
        smoothCurves = smoothCheck.isChecked();
    }

    public void setPollInterval(int pollIntervalMs) {
        this.pollIntervalMs = pollIntervalMs;
    }

    public void setPingHost(String pingHost) {
        this.pingHost = pingHost;
    }

    /**
     * Clears all three loop flags. No thread is interrupted, so each one ends only after its
     * current sleep or ping.
     */
    public void stop() {
        pingRunning = false;
        latencyRunning = false;
        stopRequested = true;
    }


    /**
     * Fills the text fields only while throughputMeter is shown, but both meters are refreshed on
     * every call. It is called on the UI thread from applyProgress with the pass's sample.
     */
    private void showNetworkDetails(WifiNetworkInfo currentNetwork) {
        if (throughputMeter.isShown()) {
            ssidText.setText(String.format("%s %s", context.getString(R.string.network_ssid), currentNetwork.getSsid()));
            bssidText.setText(String.format("%s %s", context.getString(R.string.network_details_textViewNetworkDetailsBSSID), currentNetwork.getBssid()));
            capabilitiesText.setText(String.format("%s %s", context.getString(R.string.network_details_textViewNetworkDetailsCapabilities), currentNetwork.getCapabilities()));
            channelText.setText(String.format("%s %s", context.getString(R.string.network_details_textViewNetworkDetailsChannel), currentNetwork.getChannel()));
            frequencyText.setText(String.format("%s %s MHz", context.getString(R.string.network_details_textViewNetworkDetailsFrequency), currentNetwork.getFrequency()));
            hiddenSsidText.setText(String.format("%s %s", context.getString(R.string.network_details_textViewNetworkDetailsHiddenSSID), yesOrNo(wifiState.isHiddenSsid())));
            ipText.setText(String.format("%s %s", context.getString(R.string.network_details_textViewNetworkDetailsIP), currentNetwork.getIpAddress()));
            macText.setText(String.format("%s %s", context.getString(R.string.network_details_textViewNetworkDetailsMAC), currentNetwork.getMacAddress()));
            gatewayText.setText(String.format("%s %s", context.getString(R.string.network_details_textViewNetworkDetailsIP), currentNetwork.getGateway()));
            dnsText1.setText(String.format("%s %s", context.getString(R.string.dns1), currentNetwork.getDns1()));
            dnsText2.setText(String.format("%s %s", context.getString(R.string.dns2), currentNetwork.getDns2()));
            dhcpText.setText(String.format("%s %s", context.getString(R.string.dhcp), currentNetwork.getDhcpServer()));
            netmaskText.setText(String.format("%s %s", context.getString(R.string.netmask), currentNetwork.getNetmask()));
            leaseTimeText.setText(String.format("%s %s %s", context.getString(R.string.leaseTime), Math.round(currentNetwork.getLeaseTime()), context.getString(R.string.minute)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                channelWidthText.setText(context.getString(R.string.channel_width, currentNetwork.getChannelWidth()));
            }
            vendorText.setText(String.format("%s %s", context.getString(R.string.network_details_textViewNetworkDetailsVendor), currentNetwork.getVendor()));
            int percent = wifiState.rssiToQuality(currentNetwork.getSignalStrength());
            // Setting a different value first makes the final call a real change even when percent
            // equals the current progress.
            signalBar.setProgress(percent - 1);
            signalBar.setProgress(percent);
            signalBar.setText(String.format("%s %s dBm", context.getString(R.string.network_details_textViewNetworkDetailsSignalStrength), currentNetwork.getSignalStrength()));
            // Maps quality to stars at 20 points per star; for example, a quality of 70 gives 3.5.
            float stars = percent / 20.0f;
            ratingBar.setRating(stars);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                adapter5GhzText.setText(String.format("%s: %s", activity.getResources().getString(R.string.textViewAdapterIs5GHzBandSupported), yesOrNo(currentNetwork.isFiveGhzSupported())));
                adapterRttText.setText(String.format("%s: %s", activity.getResources().getString(R.string.textViewAdapterIsDeviceToApRttSupported), yesOrNo(currentNetwork.isRttSupported())));
                adapterPowerText.setText(String.format("%s: %s", activity.getResources().getString(R.string.textViewAdapterIsEnhancedPowerReportingSupported), yesOrNo(currentNetwork.isEnhancedPowerReportingSupported())));
                adapterP2pText.setText(String.format("%s: %s", activity.getResources().getString(R.string.textViewAdapterIsP2pSupported), yesOrNo(currentNetwork.isP2pSupported())));
                adapterOffloadText.setText(String.format("%s: %s", activity.getResources().getString(R.string.textViewAdapterIsPreferredNetworkOffloadSupported), yesOrNo(currentNetwork.isPreferredNetworkOffloadSupported())));
                adapterTdlsText.setText(String.format("%s: %s", activity.getResources().getString(R.string.textViewAdapterIsTdlsSupported), yesOrNo(currentNetwork.isTdlsSupported())));
            }
        }
        refreshSpeedMeter();
        setNeedle(latencyMs);
    }

    /**
     * Shows every link field as not connected or not available. The adapter capability lines still
     * show the sample's values, just as in showNetworkDetails.
     */
    private void showNetworkUnavailable(WifiNetworkInfo currentNetwork) {
        ssidText.setText(String.format(context.getString(R.string.network_ssid) + " " + context.getString(R.string.not_connected)));
        bssidText.setText(String.format(context.getString(R.string.network_details_textViewNetworkDetailsBSSID) + " " + context.getString(R.string.not_available)));
        capabilitiesText.setText(String.format(context.getString(R.string.network_details_textViewNetworkDetailsCapabilities) + " " + context.getString(R.string.not_available)));
        channelText.setText(String.format(context.getString(R.string.network_details_textViewNetworkDetailsChannel) + " " + context.getString(R.string.not_available)));
        frequencyText.setText(String.format(context.getString(R.string.network_details_textViewNetworkDetailsFrequency) + " " + context.getString(R.string.not_available)));
        hiddenSsidText.setText(String.format(context.getString(R.string.network_details_textViewNetworkDetailsHiddenSSID) + " " + context.getString(R.string.not_available)));
        ipText.setText(String.format(context.getString(R.string.network_details_textViewNetworkDetailsIP) + " " + context.getString(R.string.not_available)));
        macText.setText(String.format(context.getString(R.string.network_details_textViewNetworkDetailsMAC) + " " + context.getString(R.string.not_available)));
        vendorText.setText(String.format(context.getString(R.string.network_details_textViewNetworkDetailsVendor) + " " + context.getString(R.string.not_available)));
        signalBar.setText(String.format(context.getString(R.string.network_details_textViewNetworkDetailsSignalStrength) + " " + context.getString(R.string.not_available)));
        gatewayText.setText(String.format(context.getString(R.string.network_details_textViewNetworkDetailsIP) + " " + context.getString(R.string.not_available)));
        dnsText1.setText(String.format(context.getString(R.string.dns1) + " " + context.getString(R.string.not_available)));
        dnsText2.setText(String.format(context.getString(R.string.dns2) + " " + context.getString(R.string.not_available)));
        dhcpText.setText(String.format(context.getString(R.string.dhcp) + " " + context.getString(R.string.not_available)));
        netmaskText.setText(String.format(context.getString(R.string.netmask) + " " + context.getString(R.string.not_available)));
        leaseTimeText.setText(String.format(context.getString(R.string.leaseTime) + " " + context.getString(R.string.not_available)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adapter5GhzText.setText(String.format("%s: %s", activity.getResources().getString(R.string.textViewAdapterIs5GHzBandSupported), yesOrNo(currentNetwork.isFiveGhzSupported())));
            adapterRttText.setText(String.format("%s: %s", activity.getResources().getString(R.string.textViewAdapterIsDeviceToApRttSupported), yesOrNo(currentNetwork.isRttSupported())));
            adapterPowerText.setText(String.format("%s: %s", activity.getResources().getString(R.string.textViewAdapterIsEnhancedPowerReportingSupported), yesOrNo(currentNetwork.isEnhancedPowerReportingSupported())));
            adapterP2pText.setText(String.format("%s: %s", activity.getResources().getString(R.string.textViewAdapterIsP2pSupported), yesOrNo(currentNetwork.isP2pSupported())));
            adapterOffloadText.setText(String.format("%s: %s", activity.getResources().getString(R.string.textViewAdapterIsPreferredNetworkOffloadSupported), yesOrNo(currentNetwork.isPreferredNetworkOffloadSupported())));
            adapterTdlsText.setText(String.format("%s: %s", activity.getResources().getString(R.string.textViewAdapterIsTdlsSupported), yesOrNo(currentNetwork.isTdlsSupported())));
        }
        refreshSpeedMeter();
        setNeedle(latencyMs);
    }

    /**
     * Scales the link speed to a needle angle. For example, with a degree of 240 and a router
     * speed of 300, 150 Mbps gives round(150 × 0.8) = 120.
     */
    private void refreshSpeedMeter() {
        throughputMeter.setMaxSpeed(wifiState.getMaxLinkRate());
        float ratio = (float) throughputMeter.getDegree() / (float) throughputMeter.getRouterSpeed();
        int speed = wifiState.getLinkSpeed();
        int needleAngle = Math.round(speed * ratio);
        // Speeds above the router speed are pinned to the full angle instead of overshooting the
        // dial.
        if (speed > throughputMeter.getRouterSpeed()) {
            throughputMeter.setNeedleValue(throughputMeter.getDegree());
        } else {
            throughputMeter.setNeedleValue(needleAngle);
        }
        throughputMeter.setTitle(String.format("%s Mbps", speed));
        // Link speeds that wifiState reports as low turn the dial red; otherwise it uses the
        // meter's own text color.
        if (wifiState.isLinkSpeedLow(speed)) {
            throughputMeter.setLatencyColor(Color.RED);
        } else {
            throughputMeter.setLatencyColor(Color.parseColor(throughputMeter.getTextColor()));
        }
        if (throughputMeter.isShown()) {
            throughputMeter.invalidate();
        }
    }

    /**
     * Opens and prepares the database once, then looks up the BSSID prefix and closes the database
     * after every lookup. fillNetworkInfo calls this once per pass.
     */
    private String lookupVendor() {
        if (vendorDb == null) {
            vendorDb = new VendorDatabase(context);
            vendorDb.prepareDatabase();
        }

        String vendorName = vendorDb.lookupVendor(wifiState.getBssidPrefix());
        vendorDb.close();
        return vendorName;
    }

    /**
     * Stores the raw RSSI and a rating of quality / 20; for example, a quality of 80 gives 4.0.
     */
    private void fillSignalQuality(WifiNetworkInfo network) {
        int rssi = wifiState.getRssi();
        int quality = wifiState.rssiToQuality(rssi);

        // An RSSI of 0 forces quality to 0, whatever rssiToQuality returns for it.
        if (rssi == 0) {
            quality = 0;
        }

        network.setSignalStrength(rssi);
        network.setRating((float) quality / 20);
    }

    /**
     * Each pass takes a sample, snapshots the settings, builds whichever of the channel graph,
     * signal graph and ratings list was shown, requests a new scan and publishes the state. It
     * then waits 100 ms, plus pollIntervalMs if no setting changed during the pass.
     */
    protected String scanLoop(String... target) {
        boolean channelOwnPrev;
        boolean allBandsPrev;
        boolean channelOverlapPrev;
        int lastBandIndexPrev;
        boolean channelGraphShownPrev;
        boolean signalGraphShownPrev;
        boolean listShownPrev;
        boolean signalOwnOnPrev;
        boolean signalOverlapOnPrev;
        boolean smoothCurvesPrev;

        while (!stopRequested) {
            // Keeps the history bounded: at 301 entries the whole list is dropped, not just the
            // oldest entry.
            if (networks.size() > 300) {
                clearNetworks();
            }

            WifiNetworkInfo network = new WifiNetworkInfo();
            // Local time to the second, formatted with a fresh SimpleDateFormat each pass.
            network.setTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            fillNetworkInfo(network);

            // Snapshot of the settings, compared after the short sleep with the values the UI
            // thread may have written in the meantime.
            channelOwnPrev = channelOwnOn;
            allBandsPrev = allBands;
            channelOverlapPrev = channelOverlapOn;
            lastBandIndexPrev = lastBandIndex;
            channelGraphShownPrev = channelGraphShown;
            signalGraphShownPrev = signalGraphShown;
            listShownPrev = listShown;
            signalOwnOnPrev = signalOwnOn;
            signalOverlapOnPrev = signalOverlapOn;
            smoothCurvesPrev = smoothCurves;
            if (!paused) {
                DisplayState displayState = new DisplayState();
                // Each part built below overwrites the mode, so the last one wins. With only the
                // channel and signal graphs shown, for example, the mode ends as MODE_SECONDARY.
                displayState.setMode(DisplayState.MODE_DEFAULT);
                displayState.setNetwork(network);
                String[] labels = pickChannelLabels(allBands, lastBandIndex);
                displayState.setLabels(labels);

                if (channelGraphShownPrev) {
                    displayState.setMode(DisplayState.MODE_TERTIARY);
                    String currentBssid = wifiState.getBssid();
                    // Passes channelOverlapOn as scanNew, so a fresh scan is requested only when
                    // that series is enabled.
                    ArrayList<AccessPoint> accessPoints = loadAccessPoints(channelOverlapOn, bssidFilter);
                    // The connected network's signal strength is replaced by its RSSI from the
                    // scan list, and that access point is kept for the graph title.
                    for (AccessPoint accessPoint : accessPoints) {
                        if (accessPoint.getBssid().equals(currentBssid)) {
                            network.setSignalStrength(accessPoint.getRssi());
                            displayState.setCurrentAccessPoint(accessPoint);
                        }
                    }

                    // Built from the live setting fields rather than the snapshot.
                    ArrayList<d> series = buildChannelSeries(accessPoints, channelOwnOn, channelOverlapOn, allBands, channelSpacing, baseRadius, labels, smoothCurves);
                    String longestTitle = longestLabel(series);
                    displayState.setChannelSeries(series);
                    displayState.setLongestTitle(longestTitle);
                }

                if (signalGraphShownPrev) {
                    displayState.setMode(DisplayState.MODE_SECONDARY);
                    String currentBssid = wifiState.getBssid();
                    ArrayList<AccessPoint> accessPoints;
                    // With only the own-network box on, the list is filtered by the connected BSSID.
                    if (signalOwnOnPrev && !signalOverlapOnPrev) {
                        accessPoints = loadAccessPoints(signalOverlapOnPrev, Collections.singletonList(wifiState.getBssid()));
                    } else {
                        accessPoints = loadAccessPoints(signalOverlapOnPrev, bssidFilter);
                    }
                    // Curves already known get a point at sweepCount; access points without a
                    // curve get a new one starting there.
                    for (int index = 0; index < accessPoints.size(); index++) {
                        AccessPoint accessPoint = accessPoints.get(index);
                        if (accessPoint.getBssid().equals(currentBssid)) {
                            network.setSignalStrength(accessPoint.getRssi());
                            displayState.setCurrentAccessPoint(accessPoint);
                        }
                        if (!updateSignalSeries(signalSeries, accessPoint, sweepCount)) {
                            addSignalSeries(accessPoint, signalSeries, sweepCount);
                        }
                    }
                    // Curves for access points absent from this scan are dropped, so a network
                    // that disappears loses its history.
                    removeMissingSeries(signalSeries, accessPoints);
                    String longestTitle = longestLabel(signalSeries);
                    // The UI thread draws a copy, since the next pass changes this list.
                    displayState.setSignalSeries(new ArrayList<d>(signalSeries));
                    displayState.setLongestTitle(longestTitle);
                }

                if (listShownPrev) {
                    displayState.setMode(DisplayState.MODE_QUATERNARY);
                    displayState.setChannelRatings(buildChannelRatings(excludeOwnNetwork, ratingThreshold));
                }

                // The scan is requested after reading, so its results feed a later pass.
                if (channelGraphShownPrev || listShownPrev || signalGraphShownPrev) {
                    wifiState.startScan();
                }
                // With all three views shown, MODE_NONE makes applyProgress update every part.
                if (channelGraphShownPrev && listShownPrev && signalGraphShownPrev) {
                    displayState.setMode(DisplayState.MODE_NONE);
                }
                publishProgress(new DisplayState[]{displayState});
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A setting changed during the pass, such as a toggle read back by updateChannelGraph,
            // skips this wait, so the next pass starts about 100 ms later.
            if (channelOwnPrev == channelOwnOn &&
                    allBandsPrev == allBands &&
                    channelOverlapPrev == channelOverlapOn &&
                    lastBandIndexPrev == lastBandIndex &&
                    channelGraphShownPrev == channelGraphShown &&
                    signalGraphShownPrev == signalGraphShown &&
                    listShownPrev == listShown &&
                    signalOwnOnPrev == signalOwnOn &&
                    signalOverlapOnPrev == signalOverlapOn &&
                    smoothCurvesPrev == smoothCurves) {
                try {
                    Thread.sleep(pollIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Copies the connection state from wifiState into the sample, adds the vendor and signal
     * rating, and stores every fifth sample in networks.
     */
    private void fillNetworkInfo(WifiNetworkInfo network) {
        // Quote characters are removed from the SSID, so "Home" in quotes becomes Home.
        network.setSsid(wifiState.getSsid().replace("\"", ""));
        network.setBssid(wifiState.getBssid());
        network.setCapabilities(wifiState.getCurrentCapabilities());
        network.setChannel(wifiState.getCurrentChannel());
        network.setFrequency(wifiState.getCurrentFrequency());
        network.setIpAddress(wifiState.getIpAddress());
        network.setMacAddress(wifiState.getAnyMacAddress());
        network.setGateway(wifiState.getGateway());
        network.setDns1(wifiState.getDns1());
        network.setDns2(wifiState.getDns2());
        network.setDhcpServer(wifiState.getServerAddress());
        network.setNetmask(wifiState.getNetmask());
        // The lease duration is divided by 60 and rounded; showNetworkDetails shows it with the
        // minute unit.
        network.setLeaseTime(Math.round(wifiState.getLeaseDuration() / 60));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            network.setChannelWidth(wifiState.getCurrentChannelWidth());
        }
        network.setLinkSpeed(wifiState.getLinkSpeed());
        network.setLatency(latencyMs);
        network.setDnsFlag(wifiState.isDnsWorking());
        // WPA is detected by the security type text containing "WPA".
        network.setWpa(wifiState.getSecurityType().contains("WPA"));
        network.setScanCount(wifiState.getScanCount());
        network.setVendor(lookupVendor());
        fillSignalQuality(network);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            network.setFiveGhzSupported(wifiState.isFiveGhzSupported());
            network.setRttSupported(wifiState.isRttSupported());
            network.setEnhancedPowerReportingSupported(wifiState.isEnhancedPowerReportingSupported());
            network.setP2pSupported(wifiState.isP2pSupported());
            network.setPreferredNetworkOffloadSupported(wifiState.isPreferredNetworkOffloadSupported());
            network.setTdlsSupported(wifiState.isTdlsSupported());
        }
        // Emulators count as connected so that the detail view can be shown there.
        if (wifiState.isNetworkConnected() || isEmulator()) {
            network.setConnected(true);
        }
        // Stores samples from passes 0, 5, 10 and so on; the first sample is always kept.
        if (updateCount % 5 == 0) {
            addNetwork(network);
        }
        updateCount++;
    }

    /**
     * Runs on the UI thread. It shows the sample, redraws the parts the mode selects, and finally
     * reads the views' visibility back for the worker's next snapshot.
     */
    protected void applyProgress(DisplayState... stateUpdate) {
        super.onProgressUpdate(stateUpdate);
        DisplayState displayState = stateUpdate[0];
        // A missing state or sample leaves the views and visibility flags unchanged.
        if (displayState == null) {
            return;
        }

        WifiNetworkInfo currentConnection = displayState.getNetwork();
        if (currentConnection == null) {
            return;
        }

        if (wifiState.isNetworkConnected() || isEmulator()) {
            showNetworkDetails(currentConnection);
        } else {
            showNetworkUnavailable(currentConnection);
        }

        // Because && binds tighter than ||, MODE_NONE passes each of these tests whatever the
        // visibility flags say.
        if (signalGraph.isShown() && displayState.getMode() == DisplayState.MODE_SECONDARY || displayState.getMode() == DisplayState.MODE_NONE) {
            updateSignalGraph(displayState);
        }

        if (channelGraphShown && displayState.getMode() == DisplayState.MODE_TERTIARY || displayState.getMode() == DisplayState.MODE_NONE) {
            updateChannelGraph(displayState);
        }

        // The threshold and exclusion setting are reread here and used by the next worker pass.
        if (listShown && displayState.getMode() == DisplayState.MODE_QUATERNARY || displayState.getMode() == DisplayState.MODE_NONE) {
            ratingThreshold = thresholdBar.getProgress();
            excludeOwnNetwork = excludeOwnCheck.isChecked();
            ArrayList<HitCounter> ratings = displayState.getChannelRatings();
            if (ratings != null) {
                showChannelRatings(ratings);
            }
        }
        // Read back after drawing; a change here makes the worker skip its long wait.
        channelGraphShown = channelGraph.isShown();
        listShown = ratingsList.isShown();
        signalGraphShown = signalGraph.isShown();
    }

    /**
     * A fresh scan result when scanNew is true, otherwise the stored list. Either way it is
     * filtered by bssidFilter and sorted by AccessPoint's natural order.
     */
    private ArrayList<AccessPoint> loadAccessPoints(boolean scanNew, List<String> bssidFilter) {
        ArrayList<AccessPoint> accessPoints;
        if (scanNew) {
            accessPoints = wifiState.scanAccessPoints(scanNew).filterByBssids(bssidFilter);
        } else {
            accessPoints = wifiState.getAccessPointList().filterByBssids(bssidFilter);
        }
        Collections.sort(accessPoints);
        return accessPoints;
    }

    /**
     * Callers pass allBands as the first argument; true always gives the 2.4 GHz labels. Otherwise
     * BLOCK_LOW (0) picks the low 5 GHz labels, BLOCK_MID (1) the middle ones, and anything else
     * the 149–165 set.
     */
    private String[] pickChannelLabels(boolean is2GhzBand, int activeDrawnBand) {
        String[] labels = CHANNEL_LABELS_2G;

        if (is2GhzBand) {
            labels = CHANNEL_LABELS_2G;
        } else if (activeDrawnBand == BLOCK_LOW) {
            labels = LABELS_5G_LOW_40;
        } else if (activeDrawnBand == BLOCK_MID) {
            labels = LABELS_5G_MID_40;
        } else {
            labels = LABELS_5G_HIGH_40;
        }
        return labels;
    }

    /**
     * Sets the labels, legend and background alpha, then adds one flat two-point series at y =
     * -radius spanning the label range.
     */
    private void drawChannelBands(String[] labels, boolean allBands, int radius) {
        channelGraph.setHorizontalLabels(labels);
        channelGraph.setDrawBackground(true);
        channelGraph.setSeriesBackgroundAlpha(alphaBar.getProgress());

        if (channelLegendCheck.isChecked()) {
            channelGraph.setShowLegend(true);
        } else {
            channelGraph.setShowLegend(false);
        }

        // Right end example: with all bands (17 labels, step 4, spacing 45) it is 181 + 13 × 45 =
        // 766; in a restricted low block (17 labels, step 2, spacing 90) it is 181 + 15 × 90 =
        // 1531.
        b_2[] bandPoints = new b_2[]{new b_2(channelSpacing, radius * -1),
                new b_2(pointCount + (labels.length - labelStep) * channelSpacing, radius * -1)};
        d series = new d("",
                new d.a_2(android.R.color.transparent, 0), bandPoints);
        channelGraph.a(series);
    }

    /**
     * Returns the first of the longest titles, since ties do not replace it; an empty list gives
     * "".
     */
    private String longestLabel(ArrayList<d> series) {
        String longestTitle = "";
        int longestLen = 0;
        for (d curve : series) {
            String title = curve.a();
            int titleLen = title.length();
            if (titleLen > longestLen) {
                longestTitle = title;
                longestLen = titleLen;
            }
        }
        return longestTitle;
    }

    /**
     * Turns the scan list into channel curves. In all-bands mode only access points below 3000 MHz
     * are drawn, at their channel number. Otherwise the slot is the channel's index in labels, and
     * channels without a label are skipped.
     */
    private ArrayList<d> buildChannelSeries(ArrayList<AccessPoint> accessPoints, boolean ownOn, boolean overlapOn, boolean allBands, int channelSpacing, int baseRadius, String[] labels, boolean smoothCurves) {
        ArrayList<d> series = new ArrayList<d>();
        int index;
        for (index = 0; index < accessPoints.size(); index++) {
            AccessPoint ap = accessPoints.get(index);
            if (smoothCurves) {
                // With smoothing on, center frequency 0 is set to 0 before the curve is built;
                // createSeries chooses its shape through hasCenterFreq0().
                ap.setCenterFreq0(0);
            }
            // RSSI is negated into a positive magnitude, so -60 dBm becomes 60.
            int rssi = ap.getRssi() * -1;
            int channel = ap.getChannel();

            // Every access point is drawn except when the own-network box is on and the overlap box
            // is off; then only the connected BSSID is drawn.
            if (!ownOn || overlapOn || isOwnBssid(ap.getBssid())) {

                d curve = null;
                if (allBands) {
                    if (accessPoints.get(index).getFrequency() < 3000) {
                        curve = createSeries(baseRadius, rssi, channel, channelSpacing, ap);
                    }
                } else {
                    int number = Arrays.asList(labels).indexOf(Integer.toString(channel));
                    if (number > -1) {
                        curve = createSeries(baseRadius, rssi, number, channelSpacing, ap);
                    }
                }
                if (curve != null) {
                    series.add(curve);
                }
            }
        }
        return series;
    }

    /**
     * Rebuilds the channel graph from the state, sizes the legend from the longest title, and then
     * adjusts the band controls to follow the connected network. Finally it rereads the settings
     * the worker compares.
     */
    private void updateChannelGraph(DisplayState displayState) {
        channelGraph.e();
        drawChannelBands(displayState.getLabels(), allBands, baseRadius);
        String longestTitle = displayState.getLongestTitle();
        float titleWidth = measurePaint.measureText(longestTitle);
        channelGraph.getGraphViewStyle().c((int) (titleWidth + 50.0f));
        ArrayList<d> series = displayState.getChannelSeries();
        // No curves while hasPermission reports false is shown as a permission problem in the
        // title.
        boolean gpsFailed = (series.size() == 0) && !MainActivity.hasPermission(activity, false);
        for (d curve : series) {
            channelGraph.b(curve);
        }
        applyGraphTitle(channelGraph, displayState, gpsFailed);
        channelGraph.c();

        // Follow the band and channel block of the connected network
        WifiNetworkInfo currentNetwork = displayState.getNetwork();
        // While either channel box is on, the band box follows the connected link: 5 GHz checks it
        // and 2.4 GHz clears it. The low or middle radio is then picked from the channel tables;
        // channels in neither table leave the radios as they are.
        if (currentNetwork != null && currentNetwork.isConnected() && (channelOwnCheck.isChecked() || channelOverlapCheck.isChecked())) {
            if (currentNetwork.isFiveGhz() && !restrictBandCheck.isChecked()) {
                restrictBandCheck.setChecked(true);
            } else if (!currentNetwork.isFiveGhz() && restrictBandCheck.isChecked()) {
                restrictBandCheck.setChecked(false);
            }
            if (restrictBandCheck.isChecked()) {
                if (Arrays.asList(CHANNELS_5G_LOW).indexOf(String.valueOf(currentNetwork.getChannel())) > -1) {
                    lowBlockRadio.setChecked(true);
                } else if (Arrays.asList(CHANNELS_5G_MID).indexOf(String.valueOf(currentNetwork.getChannel())) > -1) {
                    midBlockRadio.setChecked(true);
                }
            }
        }
        // Same derivation as in the constructor; a change from the adjustment above shortens the
        // worker's next wait.
        allBands = !restrictBandCheck.isChecked();
        lastBandIndex = selectedBandIndex();
        channelOverlapOn = channelOverlapCheck.isChecked();
        channelOwnOn = channelOwnCheck.isChecked();
        labelStep = 4;
        channelSpacing = 45;
        if (!allBands) {
            labelStep = 2;
            channelSpacing = 90;
        }
        smoothCurves = smoothCheck.isChecked();
    }

    /**
     * Without a permission problem, the title changes only while connected and with a current
     * access point. Channels are ordered low/up; for example, channel 6 with secondary channel 2
     * shows low 2 and up 6.
     */
    private void applyGraphTitle(f graph, DisplayState displayState, boolean gpsFailed) {
        if (gpsFailed) {
            graph.setTitle(activity.getString(R.string.permission_problem));
        } else {
            AccessPoint current = displayState.getCurrentAccessPoint();
            if (wifiState.isNetworkConnected() && current != null) {
                if (current.hasCenterFreq0()) {
                    int channel = current.getChannel();
                    int upperChannel = current.getSecondaryChannel();
                    int lowerChannel;
                    if (upperChannel > channel) {
                        lowerChannel = current.getChannel();
                    } else {
                        lowerChannel = upperChannel;
                        upperChannel = channel;
                    }

                    if (current.is24GHz()) {
                        graph.setTitle(context.getString(R.string.channels_title, displayState.getNetwork().getChannel(), displayState.getNetwork().getSignalStrength()) + String.format(" (%s MHz, low ch.: %s, up ch.:%s)", current.getChannelWidth(), lowerChannel, upperChannel));
                    } else {
                        graph.setTitle(context.getString(R.string.channels_title, displayState.getNetwork().getChannel(), displayState.getNetwork().getSignalStrength()) + String.format(" (%s MHz, %s/%s)", current.getChannelWidth(), lowerChannel, upperChannel));
                    }
                } else {
                    graph.setTitle(context.getString(R.string.channels_title, displayState.getNetwork().getChannel(), displayState.getNetwork().getSignalStrength()) + String.format(" (%s MHz)", current.getChannelWidth()));
                }
            }
        }
    }

    /**
     * Redraws the signal graph from the copied curves and advances sweepCount, then rereads both
     * signal boxes for the worker's snapshot.
     */
    private void updateSignalGraph(DisplayState displayState) {
        if (signalLegendCheck.isChecked()) {
            signalGraph.setShowLegend(true);
        } else {
            signalGraph.setShowLegend(false);
        }
        ArrayList<d> series = displayState.getSignalSeries();
        boolean gpsFailed = (series.size() == 0) && !MainActivity.hasPermission(activity, false);
        applyGraphTitle(signalGraph, displayState, gpsFailed);

        signalGraph.e();
        for (d curve : series) {
            signalGraph.b(curve);
        }
        String legend = displayState.getLongestTitle();
        float legendWidth = measurePaint.measureText(legend);
        signalGraph.getGraphViewStyle().c((int) (legendWidth + 50));
        signalGraph.c();
        // Moves the x position for the next points by one per redraw.
        sweepCount++;

        signalOverlapOn = signalOverlapCheck.isChecked();
        signalOwnOn = signalOwnCheck.isChecked();
    }

    /**
     * Creates a curve with one point at xCoordinate and the RSSI. The title is the two-digit
     * channel and SSID, so channel 6 on Home gives "06. ch. Home"; a hidden SSID gets a bracketed
     * placeholder.
     */
    private void addSignalSeries(AccessPoint accessPoint, ArrayList<d> seriesArrayList, int xCoordinate) {
        d.a_2 style = new d.a_2();
        style.a = seriesColor(accessPoint.getBssid());
        style.b = lineWidth;
        String ssid = accessPoint.getSsid();
        if (ssid.isEmpty()) {
            ssid = String.format("<%s>", context.getString(R.string.ssid_is_hidden));
        }
        String title = String.format(java.util.Locale.US, "%02d. ch. %s", accessPoint.getChannel(), ssid);
        d series = new d(title, style, new b_2[]{new b_2(xCoordinate, accessPoint.getRssi())}, accessPoint.getBssid());

        if (isOwnBssid(series.b())) {
            series.a(style.a);
        }
        seriesArrayList.add(series);
    }

    /**
     * Appends a point to the first curve whose b() equals the access point's BSSID, passing
     * seriesDuration. It returns false when no curve matches so that the caller adds one.
     */
    private boolean updateSignalSeries(ArrayList<d> series, AccessPoint update, int xPoint) {
        for (int i = 0; i < series.size(); i++) {
            d curve = series.get(i);
            if (curve.b().equals(update.getBssid())) {
                curve.a(new b_2(xPoint, update.getRssi()), false, seriesDuration);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes each curve whose b() matches no BSSID in the current list; the cost is curves ×
     * access points.
     */
    private void removeMissingSeries(ArrayList<d> seriesArrayList, ArrayList<AccessPoint> accessPoints) {
        Iterator<d> iterator = seriesArrayList.iterator();
        while (iterator.hasNext()) {
            d series = iterator.next();
            boolean foundSeries = false;

            for (int index = 0; index < accessPoints.size() && !foundSeries; index++) {
                AccessPoint accessPoint = accessPoints.get(index);
                if (series.b().equals(accessPoint.getBssid())) {
                    foundSeries = true;
                }
            }
            if (!foundSeries) {
                iterator.remove();
            }
        }
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    private String yesOrNo(boolean isSupported) {
        return isSupported ? context.getString(R.string.yes) : context.getString(R.string.no);
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * Counts, for each channel from 1 to maxChannel, how many usable access points lie within two
     * channels of it. The connected BSSID is always skipped, as are channels above maxChannel and
     * signals that are too weak. With ignoreOwnSsid set, access points with the same SSID on the
     * same channel are skipped too.
     */
    private ArrayList<HitCounter> buildChannelRatings(boolean ignoreOwnSsid, int ignoreBelowRssi) {
        ArrayList<AccessPoint> accessPoints = wifiState.getAccessPointList().getAccessPoints();
        Collections.sort(accessPoints);
        ArrayList<HitCounter> ratings = new ArrayList<HitCounter>();
        for (int i = 1; i <= maxChannel; i++) {
            ratings.add(new HitCounter());
        }

        for (int index = 0; index < accessPoints.size(); index++) {
            AccessPoint currentAp = accessPoints.get(index);
            boolean invalid = isOwnBssid(currentAp.getBssid());
            invalid = invalid || ignoreOwnSsid && currentAp.getSsid().equals(wifiState.getSsid()) && currentAp.getChannel() == wifiState.getCurrentChannel();
            invalid = invalid || currentAp.getChannel() > maxChannel;
            // For example, a progress of 60 ignores anything below -90 dBm.
            invalid = invalid || currentAp.getRssi() < ((30 + ignoreBelowRssi) * -1);

            if (!invalid) {
                int currentChannel = currentAp.getChannel();
                // An access point on channel 1 increments channels 1 to 3, and one on channel 13
                // increments channels 11 to 13; slots outside 1..maxChannel are skipped.
                for (int channel = currentChannel - 2; channel <= currentChannel + 2; channel++) {
                    if (channel > 0 && channel <= maxChannel) {
                        ratings.get(channel - 1).increment();
                    }
                }
            }
        }
        return ratings;
    }

    /**
     * Sizes the list to show every row without scrolling. The height is the sum of the measured
     * row heights plus the dividers; for example, 13 rows of 40 px with 1 px dividers give 520 +
     * 12 = 532. It does nothing when no adapter is set.
     */
    private void fitListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // One row view is reused for every position while measuring.
            view = adapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Reuses the adapter unless the highlight box changed. A new adapter picks the light layout
     * only for the theme "light" and otherwise the dark one, and it takes the current highlight
     * state.
     */
    private void showChannelRatings(ArrayList<HitCounter> ratings) {
        if (channelAdapter != null && !adapterStale) {
            channelAdapter.setChannels(ratings);
            channelAdapter.notifyDataSetChanged();
        } else {
            if (themeName.equals("light")) {
                channelAdapter = new ChannelAdapter(context, R.layout.listview_content_best_channel_rating_line, ratings, "light", highlightCheck.isChecked());
            } else {
                channelAdapter = new ChannelAdapter(context, R.layout.listview_content_best_channel_rating_line_dark, ratings, "dark", highlightCheck.isChecked());
            }
            ratingsList.setAdapter(channelAdapter);
            adapterStale = false;
        }
    }

    public void setSeriesDuration(int seriesDuration) {
        this.seriesDuration = seriesDuration;
    }

    /**
     * Compares with the BSSID wifiState reports now, not the one in the sample.
     */
    boolean isOwnBssid(String BSSID) {
        return wifiState.getBssid().equals(BSSID);
    }

    /**
     * Resolves pingHost every pollIntervalMs until pingRunning is cleared; the result reaches
     * samples through wifiState.isDnsWorking.
     */
    private void startDnsPolling() {
        new Thread(new Runnable() {
            public void run() {
                while (pingRunning) {
                    checkDns();
                    try {
                        Thread.sleep(pollIntervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * DNS counts as working when resolution succeeds; an unknown host or a security exception
     * marks it failed.
     */
    private void checkDns() {
        boolean dnsWorking = true;
        try {
            InetAddress.getByName(pingHost);
        } catch (UnknownHostException | SecurityException e) {
            Log.e("WII", "DNS does not work");
            dnsWorking = false;
        }
        wifiState.setDnsWorking(dnsWorking);
    }

    /**
     * Stores a new gateway latency every pollIntervalMs until latencyRunning is cleared.
     */
    private void startLatencyPolling() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (latencyRunning) {
                    latencyMs = measureLatency();
                    try {
                        Thread.sleep(pollIntervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Pings the gateway once and returns the average round trip rounded to whole ms. It returns -1
     * if the ping fails, the host is unreachable or the text does not parse.
     */
    private long measureLatency() {
        long latency = -1;
        String apIp = wifiState.getGateway();
        try {
            if (ping(apIp, 1, false) != null) {
                String latencyText = null;
                try {
                    latencyText = ping(apIp, 1, false);
                    if (latencyText != null) {
                        latency = Math.round(Float.valueOf(latencyText));
                    }
                } catch (NumberFormatException e) {
                }
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (UnknownHostException e) {
            Log.e("WI", String.format("Not reachable: %s", e.getMessage()));
        } catch (IOException e) {
            Log.e("WI", String.format("Not reachable: %s", e.getMessage()));
        }
        return latency;
    }

    /**
     * Runs the system ping for the given count and waits for it to exit. With getString, the full
     * output is returned whatever the exit code; otherwise only a zero exit is read, and only the
     * parsed average is returned. Other cases return null.
     */
    public static String ping(String url, int pings, boolean getString) throws IOException, InterruptedException {
        StringBuffer echo = new StringBuffer();
        Runtime runtime = Runtime.getRuntime();
        // Pass the host as a single argument so it cannot add options
        Process process = runtime.exec(new String[]{"ping", "-c", String.valueOf(pings), String.valueOf(url)});
        try {
            process.waitFor();
            int exit = process.exitValue();
            if (exit == 0 || getString) {
                InputStreamReader reader = new InputStreamReader(process.getInputStream());
                BufferedReader buffer = new BufferedReader(reader);
                String line = "";
                while ((line = buffer.readLine()) != null) {
                    echo.append(line + "\n");
                }

                if (getString) {
                    return echo.toString();
                }
                // The average comes back as text, as in "3.4" from the summary line.
                return parsePingAverage(echo.toString());
            }
            return null;
        } finally {
            // Closes the process's streams.
            process.destroy();
        }
    }

    /**
     * Expects the summary line "rtt min/avg/max/mdev = a/b/c/d ms" and skips the 8 characters of
     * "/mdev = ". For "... = 1.2/3.4/5.6/0.7 ms\n" the substring is "1.2/3.4/5.6/0.7" and stats[1]
     * returns "3.4", the average. Text without "0% packet loss" gives null.
     */
    public static String parsePingAverage(String pingText) {
        if (pingText.contains("0% packet loss")) {
            int start = pingText.indexOf("/mdev = ");
            int end = pingText.indexOf(" ms\n", start);
            pingText = pingText.substring(start + 8, end);
            String[] stats = pingText.split("/");
            return stats[1];
        }
        return null;
    }

    /**
     * Scales latency to a needle angle on the 300 ms dial; for example, 150 ms gives half of
     * getDegree(). Values above the router speed pin the needle at the full angle.
     */
    private void setNeedle(float value) {
        int needleValue = Math.round(throughputMeter.getDegree() / 300.0f * value);
        if (value > latencyMeter.getRouterSpeed()) {
            latencyMeter.setNeedleValue(latencyMeter.getDegree());
        } else {
            latencyMeter.setNeedleValue(needleValue);
        }
        // An unmeasured latency of -1 shows "N/A".
        if (value >= 0) {
            latencyMeter.setTitle(String.format(Locale.US, "%s ms", value));
        } else {
            latencyMeter.setTitle(String.format(Locale.US, "N/A", value));
        }

        latencyMeter.setLatencyInt(value);
        // Up to 40 ms, including -1, uses the meter's text color; up to 100 ms is blue; anything
        // higher is red.
        if (value <= 40) {
            latencyMeter.setLatencyColor(Color.parseColor(throughputMeter.getTextColor()));
        } else if (value <= 100) {
            latencyMeter.setLatencyColor(Color.BLUE);
        } else {
            latencyMeter.setLatencyColor(Color.RED);
        }
        if (latencyMeter.isShown()) {
            latencyMeter.invalidate();
        }
    }

    public void setBssidFilter(List<String> bssidFilter) {
        this.bssidFilter = bssidFilter;
    }

    /**
     * Returns the live list, to which the worker thread keeps adding entries and which it clears
     * when full.
     */
    public List<WifiNetworkInfo> getNetworks() {
        return networks;
    }

    /**
     * Later samples are added to the given list, and it is the one cleared at the size cap.
     */
    public void setNetworks(List<WifiNetworkInfo> networks) {
        this.networks = networks;
    }

    public void clearNetworks() {
        networks.clear();
    }

    private void addNetwork(WifiNetworkInfo info) {
        networks.add(info);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Toggling only marks the adapter stale; the rebuild happens at the next showChannelRatings.
     */
    private void watchHighlightCheck() {
        // Rebuild the ratings adapter once highlighting is toggled
        highlightCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapterStale = true;
            }
        });
    }

    /**
     * Evaluated as a "generic" fingerprint prefix, or an x86 ABI together with "generic" anywhere
     * in the fingerprint, since && binds tighter than ||.
     */
    private boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.CPU_ABI.contains("x86")
                && Build.FINGERPRINT.contains("generic");
    }

    /**
     * The connected BSSID always gets a fixed orange. Otherwise the "Normal" scheme derives a
     * color from the MAC, and any other scheme uses the palette; colorScheme must have been set
     * before any curve is built.
     */
    private int seriesColor(String BSSID) {
        int colorInt = Color.parseColor("#ff9800");
        if (isOwnBssid(BSSID)) {
            return colorInt;
        }
        if (colorScheme.equals("Normal")) {
            return colorFromMac(BSSID);
        }
        return paletteColor(BSSID);
    }

    /**
     * Uses the sixth, second and fourth BSSID octets as red, green and blue. For 00:1a:2b:3c:4d:5e
     * the values 94, 26 and 60 are all even, so each is shifted to 124, 56 and 90. The BSSID needs
     * six colon-separated hex parts.
     */
    private int colorFromMac(String BSSID) {
        String[] bssidParts = BSSID.split(":");
        int r = Integer.parseInt(bssidParts[5], 16);
        int g = Integer.parseInt(bssidParts[1], 16);
        int b = Integer.parseInt(bssidParts[3], 16);
        r = adjustColorChannel(r);
        g = adjustColorChannel(g);
        b = adjustColorChannel(b);
        return Color.rgb(r, g, b);
    }

    /**
     * Reduces the last octet to a digit sum below 10 and uses it as the palette index. For "3c", 3
     * + 12 = 15 and 1 + 5 = 6 gives index 6. For "5e", 19 reduces to 10, which is still too large,
     * so the MAC color is used instead.
     */
    private int paletteColor(String BSSID) {
        String[] palette = {"#f44336", "#2196f3", "#bdbdbd", "#ffd54f", "#9575cd", "#d32f2f", "#8d6e63", "#FF00B7", "#78909c", "#388e3c", "#CC6600"};
        String[] bssidParts = BSSID.split(":");
        int x = sumHexDigits(bssidParts[5]);
        if (x >= 10) {
            x = sumHexDigits(String.valueOf(x));
        }
        if (x >= 10) {
            return colorFromMac(BSSID);
        }
        return Color.parseColor(palette[x]);
    }

    /**
     * Adds each character as a hex digit, so "3c" gives 15. Decimal digits parse to the same
     * values, which makes the second reduction step work.
     */
    private int sumHexDigits(String str) {
        int i = 0;
        for (int x = 0; x < str.length(); x++) {
            i = i + Integer.parseInt(String.valueOf(str.charAt(x)), 16);
        }
        return i;
    }

    /**
     * Only even values move, by 30, upward unless that would reach 255. For example, 224 becomes
     * 254 and 254 becomes 224, while odd values are unchanged.
     */
    private int adjustColorChannel(int rgb) {
        if (rgb % 2 == 0) {
            if (rgb + 30 < 255) {
                rgb += 30;
            } else {
                rgb -= 30;
            }
        }
        return rgb;
    }

    /**
     * BLOCK_LOW is 0 by static default; neither radio checked gives BLOCK_HIGH.
     */
    private int selectedBandIndex() {
        if (lowBlockRadio.isChecked()) {
            return BLOCK_LOW;
        } else if (midBlockRadio.isChecked()) {
            return BLOCK_MID;
        } else {
            return BLOCK_HIGH;
        }
    }

    /**
     * Builds a half-sine arch of pointCount points rising from -baseRadius to -magnitude at 90
     * degrees. Without a center frequency, the arch spans 180 x units from channelSpacing ×
     * posInSurface. With one, the arch is stretched by the channel width and repositioned around
     * the center channel.
     */
    private d createSeries(int baseRadius, int magnitude, int posInSurface, int channelSpacing, AccessPoint ap) {
        b_2[] points = new b_2[pointCount];

        int centerChannel = 0;
        int channelBw = 0;
        boolean sweepArc = ap.hasCenterFreq0();
        if (sweepArc) {
            centerChannel = ap.getCenterChannel();
            if (ap.is24GHz()) {
                posInSurface = centerChannel;
            } else {
                // 5 GHz arcs take the center channel's index in the low, middle or high table plus
                // one. A center channel found in none of the three tables ends at position 0.
                posInSurface = Arrays.asList(CHANNELS_5G_LOW).indexOf(String.valueOf(centerChannel));
                if (posInSurface == -1) {
                    posInSurface = Arrays.asList(CHANNELS_5G_MID).indexOf(String.valueOf(centerChannel));
                    if (posInSurface == -1) {
                        posInSurface = Arrays.asList(CHANNELS_5G_HIGH).indexOf(String.valueOf(centerChannel));
                    }
                }
                posInSurface += 1;
            }
            // Width in 20 MHz units, so 40 MHz gives 2 and the arch spans 2 × 180 = 360 x units.
            channelBw = ap.getChannelWidth() / 20;
        }

        int i = 0;
        for (int degree = 0; degree < pointCount; degree++) {
            double y = magnitude;
            double px = channelSpacing * posInSurface + degree;
            // For a magnitude of 60 and a radius of 100, y is -100 at 0 and 180 degrees and (100 -
            // 60) - 100 = -60 at 90 degrees, so the peak sits at the RSSI.
            y = (baseRadius - y) * Math.sin(Math.toRadians(degree)) - baseRadius;
            if (sweepArc) {
                i = degree * channelBw;
                // For a 2.4 GHz center channel of 3 at width 2 and spacing 45, x runs from (3 - 2)
                // × 45 = 45 to 45 + 360 = 405.
                px = (double) (posInSurface - channelBw) * channelSpacing + i;
            }

            points[degree] = new b_2(px, y);
        }

        String title = "";
        String ssid = ap.getSsid();
        if (ssid.isEmpty()) {
            ssid = String.format("<%s>", context.getString(R.string.ssid_is_hidden));
        }
        title = String.format(Locale.US, "%02d. ch. %s", ap.getChannel(), ssid);
        // Arc curves also show the center channel, the width and the low/up channel pair, ordered
        // as in applyGraphTitle.
        if (sweepArc) {
            int channel = ap.getChannel();
            int upperChannel = ap.getSecondaryChannel();
            int lowerChannel;
            if (upperChannel > channel) {
                lowerChannel = ap.getChannel();
            } else {
                lowerChannel = upperChannel;
                upperChannel = channel;
            }

            if (ap.is24GHz()) {
                title = String.format(Locale.US, "%02d. ch (%02d) %s (%s MHz, low ch.: %s, up: %s)", ap.getChannel(), centerChannel, ssid, ap.getChannelWidth(), lowerChannel, upperChannel);
            } else {
                title = String.format(Locale.US, "%02d. ch (%02d) %s (%s MHz, %s/%s)", ap.getChannel(), centerChannel, ssid, ap.getChannelWidth(), lowerChannel, upperChannel);
            }
        }

        int color = seriesColor(ap.getBssid());
        d series = new d(title, new d.a_2(color, lineWidth), points);
        if (isOwnBssid(ap.getBssid())) {
            series.a(color);
        }

        return series;
    }
}
