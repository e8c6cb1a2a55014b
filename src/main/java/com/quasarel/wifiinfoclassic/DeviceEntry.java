/*
 * Holds what is known about one device found on the network: addresses, names, a numeric type code
 * tested by one-value predicates, a mark flag, a ping time, a text note and a new flag. Entries
 * sort by the last number of their dotted IP address, so a sorted list runs from .1 upward. Any
 * address that cannot be read this way sorts as 0, ahead of every readable one.
 */
package com.quasarel.wifiinfoclassic;

/**
 * Data structure used for storing information about discovered network device
 */
public class DeviceEntry implements Comparable {

	// Properties; their names are the keys of the stored JSON
	private String		ipAddress	= null;
	private String		macAddress	= null;
	private String		hostName	= null;
	private String		vendorName	= null;
	private String		deviceType	= null;
	/**
	 * Type 4 is the starting value and has no predicate. Rank 100 marks the entry, and
	 * nothing in this class clears the mark.
	 */
	private int			type		= 4;
	private int			rank		= 4;
	/**
	 * Stays -1 until setPingTime is called.
	 */
	private long		timestamp	= -1;
	private String		note		= "";
	private boolean		enabled		= true;

	@Override
	public int compareTo(Object object) {		
		// The cast means an entry can only be compared with another DeviceEntry; any other object
		// throws ClassCastException.
		return compareLastOctet((DeviceEntry)object);							
	}
	
	public int compareLastOctet(DeviceEntry deviceEntry){
		return getLastOctet()-deviceEntry.getLastOctet();
	}
	
	/**
	 * Gives 20 for 192.168.1.20. A null or empty address gives 0, and so does any string that does
	 * not split into exactly four dot-separated parts, such as an IPv6 string or 1.2.3. (split
	 * drops the trailing empty part). A non-numeric fourth part prints the stack trace and also
	 * gives 0.
	 */
	public int getLastOctet(){		
		if (ipAddress != null && !ipAddress.isEmpty()) {											
			String[] octets = ipAddress.split("\\.");
			if (octets.length != 4) return 0;
			int lastOctet = 0;
			try {
				lastOctet = Integer.parseInt(octets[3]);
			} catch (NumberFormatException ne) {				
				ne.printStackTrace();								
			}
			return lastOctet;
		}		
		return 0;
	}	
	
	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	/**
	 * Reads and writes the deviceType field.
	 */
	public String getDeviceName() {
		return deviceType;
	}

	public void setDeviceName(String deviceType) {
		this.deviceType = deviceType;
	}

	public boolean isGateway() {
		// Each predicate tests one exact code, so at most one of them is true for an entry; code 4
		// and any code outside 0 to 14 match none of them.
		return this.type == 1;
	}
	
	public boolean isThisDevice() {
		return this.type == 0;
	}	
	
	public boolean isPrinter() {
		return this.type == 2;
	}	
	
	public boolean isComputer() {
		return this.type == 3;
	}		
	
	public boolean isPhone() {
		return this.type == 5;
	}
	
	public boolean isNas() {
		return this.type == 7;
	}	
	
	public boolean isSmartTv() {
		return this.type == 8;
	}
	
	public boolean isUseDetected() {
		return this.type == 6;
	}
	
	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public boolean isIpCamera() {
		return this.type == 9;
	}
	
	public boolean isIphone() {
		return this.type == 10;
	}		
	
	public boolean isMacBook() {
		return this.type == 11;
	}			

	public boolean isMarked(){
		return this.rank == 100;
	}
	
	public void mark(){
		this.rank = 100;
	}
	
	public long getPingTime() {
		return timestamp;
	}

	public void setPingTime(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Reads the note field, which starts as an empty string rather than null.
	 */
	public String getFirstSeen() {
		return note;
	}

	public void setFirstSeen(String note) {
		this.note = note;
	}

	/**
	 * Backed by enabled, which starts true.
	 */
	public boolean isNew() {
		return enabled;
	}

	public void setNew(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isRaspberry() {
		return this.type == 12;
	}	

	public boolean isAirConditioner() {
		return this.type == 13;
	}		
	
	public boolean isEbook() {
		return this.type == 14;
	}	
}
