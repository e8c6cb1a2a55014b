/*
 * Holds what one screen shows: the current mode, two lists of d, labels, network info, the
 * selected access point, a list of HitCounter ratings and the longest title. Getters hand out the
 * stored list and array references themselves, so a change a caller makes through them is seen by
 * every other reader of this state.
 */
package com.quasarel.wifiinfoclassic;

import java.util.ArrayList;

import com.jjoe64.graphview.d;
import com.quasarel.wifi.WifiNetworkInfo.AccessPoint;

/**
 * Data structure for storing display mode and shown data sets
 */
public class DisplayState {

	/**
	 * Mode values are plain ints; mode starts at MODE_DEFAULT (1), and setMode accepts any int
	 * without checking it against these values.
	 */
	public static int	MODE_NONE		= 0;
	public static int	MODE_DEFAULT	= 1;
	public static int	MODE_SECONDARY	= 2;
	public static int	MODE_TERTIARY	= 3;
	public static int MODE_QUATERNARY = 4;	

	// Fields
	private ArrayList<d>	 channelSeries	 = new ArrayList<d>();
	private ArrayList<d> signalSeries = new ArrayList<d>();
	/**
	 * labels, network and currentAccessPoint stay null until set.
	 */
	private String[]        labels;
	private WifiNetworkInfo network;
	private String			longestTitle	= "";
	private ArrayList<HitCounter> channelRatings = new ArrayList<HitCounter>();
	private int				mode			= DisplayState.MODE_DEFAULT;
	private AccessPoint currentAccessPoint;

	public String[] getLabels() {
		return labels;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public WifiNetworkInfo getNetwork() {
		return network;
	}

	public void setNetwork(WifiNetworkInfo network) {
		this.network = network;
	}

	public ArrayList<d> getChannelSeries() {
		return channelSeries;
	}

	/**
	 * Setters store the reference they are given rather than copying its contents, so a list
	 * passed in stays shared with the caller.
	 */
	public void setChannelSeries(ArrayList<d> channelSeries) {
		this.channelSeries = channelSeries;
	}

	public String getLongestTitle() {
		return longestTitle;
	}

	public void setLongestTitle(String longestTitle) {
		this.longestTitle = longestTitle;
	}

	public ArrayList<HitCounter> getChannelRatings() {
		return channelRatings;
	}

	public void setChannelRatings(ArrayList<HitCounter> channelRatings) {
		this.channelRatings = channelRatings;
	}

	public ArrayList<d> getSignalSeries() {
		return signalSeries;
	}

	public void setSignalSeries(
			ArrayList<d> signalSeries) {
		this.signalSeries = signalSeries;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public AccessPoint getCurrentAccessPoint() {
		return currentAccessPoint;
	}

	public void setCurrentAccessPoint(AccessPoint currentAccessPoint) {
		this.currentAccessPoint = currentAccessPoint;
	}

}
