package com.quasarel.wifiinfoclassic;

import java.util.ArrayList;

import com.jjoe64.graphview.d;
import com.quasarel.wifi.WifiNetworkInfo.AccessPoint;

/**
 * Data structure for storing display mode and shown data sets
 */
public class DisplayState {

	/**
	 * Mode values run from 0 to 4; a new state starts in MODE_DEFAULT.
	 */
	public static int	MODE_NONE		= 0;
	public static int	MODE_DEFAULT	= 1;
	public static int	MODE_SECONDARY	= 2;
	public static int	MODE_TERTIARY	= 3;
	public static int MODE_QUATERNARY = 4;	

	// Fields
	private ArrayList<d>	 primarySeries	 = new ArrayList<d>();
	private ArrayList<d> secondarySeries = new ArrayList<d>();
	/**
	 * labels, selectedNetwork and filter stay null until set.
	 */
	private String[]        labels;
	private WifiNetworkInfo selectedNetwork;
	private String			title			= "";
	private ArrayList<HitCounter> counters = new ArrayList<HitCounter>();
	private int				mode			= DisplayState.MODE_DEFAULT;
	private AccessPoint filter;

	public String[] getLabels() {
		return labels;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public WifiNetworkInfo getNetwork() {
		return selectedNetwork;
	}

	public void setNetwork(WifiNetworkInfo selectedNetwork) {
		this.selectedNetwork = selectedNetwork;
	}

	public ArrayList<d> getChannelSeries() {
		return primarySeries;
	}

	public void setChannelSeries(ArrayList<d> primarySeries) {
		this.primarySeries = primarySeries;
	}

	public String getLongestTitle() {
		return title;
	}

	public void setLongestTitle(String title) {
		this.title = title;
	}

	public ArrayList<HitCounter> getChannelRatings() {
		return counters;
	}

	public void setChannelRatings(ArrayList<HitCounter> counters) {
		this.counters = counters;
	}

	public ArrayList<d> getSignalSeries() {
		return secondarySeries;
	}

	public void setSignalSeries(
			ArrayList<d> secondarySeries) {
		this.secondarySeries = secondarySeries;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public AccessPoint getCurrentAccessPoint() {
		return filter;
	}

	public void setCurrentAccessPoint(AccessPoint filter) {
		this.filter = filter;
	}

}
