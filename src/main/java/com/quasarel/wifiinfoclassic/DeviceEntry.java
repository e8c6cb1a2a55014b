package com.quasarel.wifiinfoclassic;

/**
 * Data structure used for storing information about discovered network device
 */
public class DeviceEntry implements Comparable {

	// Properties
	private String		ipAddress	= null;
	private String		macAddress	= null;
	private String		hostName	= null;
	private String		vendorName	= null;
	private String		deviceType	= null;
	/**
	 * Type 4 is the starting value and has no isType predicate. Rank 100 marks the entry, and
	 * nothing in this class clears the mark.
	 */
	private int			type		= 4;
	private int			rank		= 4;
	/**
	 * Stays -1 until setTimestamp is called.
	 */
	private long		timestamp	= -1;
	private String		note		= "";
	private boolean		enabled		= true;

	@Override
	public int compareTo(Object object) {		
		return compareLastOctet((DeviceEntry)object);							
	}
	
	public int compareLastOctet(DeviceEntry deviceEntry){
		// Plain difference, e.g. 7 - 12 = -5 puts .7 before .12; for octets in 0..255 the
		// subtraction cannot overflow.
		return getLastOctet()-deviceEntry.getLastOctet();
	}
	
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

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public boolean isTypeOne() {
		return this.type == 1;
	}
	
	public boolean isTypeZero() {
		return this.type == 0;
	}	
	
	public boolean isTypeTwo() {
		return this.type == 2;
	}	
	
	public boolean isTypeThree() {
		return this.type == 3;
	}		
	
	public boolean isTypeFive() {
		return this.type == 5;
	}
	
	public boolean isTypeSeven() {
		return this.type == 7;
	}	
	
	public boolean isTypeEight() {
		return this.type == 8;
	}
	
	public boolean isTypeSix() {
		return this.type == 6;
	}
	
	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public boolean isTypeNine() {
		return this.type == 9;
	}
	
	public boolean isTypeTen() {
		return this.type == 10;
	}		
	
	public boolean isTypeEleven() {
		return this.type == 11;
	}			

	public boolean isMarked(){
		return this.rank == 100;
	}
	
	public void mark(){
		this.rank = 100;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isTypeTwelve() {
		return this.type == 12;
	}	

	public boolean isTypeThirteen() {
		return this.type == 13;
	}		
	
	public boolean isTypeFourteen() {
		return this.type == 14;
	}	
}
