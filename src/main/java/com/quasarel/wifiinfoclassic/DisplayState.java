package com.quasarel.wifiinfoclassic;

import java.util.ArrayList;

import com.jjoe64.graphview.d;
import com.quasarel.wifi.AccessPoint;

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

	public WifiNetworkInfo getSelectedNetwork() {
		return selectedNetwork;
	}

	public void setSelectedNetwork(WifiNetworkInfo selectedNetwork) {
		this.selectedNetwork = selectedNetwork;
	}

	public ArrayList<d> getPrimarySeries() {
		return primarySeries;
	}

	public void setPrimarySeries(ArrayList<d> primarySeries) {
		this.primarySeries = primarySeries;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<HitCounter> getCounters() {
		return counters;
	}

	public void setCounters(ArrayList<HitCounter> counters) {
		this.counters = counters;
	}

	public ArrayList<d> getSecondarySeries() {
		return secondarySeries;
	}

	public void setSecondarySeries(
			ArrayList<d> secondarySeries) {
		this.secondarySeries = secondarySeries;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public AccessPoint getFilter() {
		return filter;
	}

	public void setFilter(AccessPoint filter) {
		this.filter = filter;
	}

}
