// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: a plain stand-in.
package com.baidu.location;

/** Only the scan span and the address switch change what the stand-in client reports. */
public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving
	}

	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between reports; below 1000 the client reports once per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}
}
