// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: a plain stand-in.
package com.baidu.location;

public class BDLocation {

	/** A location with an address was found. */
	public static final int TypeNetWorkLocation = 161;
	/** No location could be found. */
	public static final int TypeServerError = 167;

	private final int locType;
	private final String province;
	private final String city;

	BDLocation(int locType, String province, String city) {
		this.locType = locType;
		this.province = province;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
