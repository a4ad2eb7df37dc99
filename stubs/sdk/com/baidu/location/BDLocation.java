// Stand-in for Baidu location's com.baidu.location.BDLocation (an outside location service): the
// result the app reads. With no location on the device its address parts are all null.
package com.baidu.location;

public class BDLocation {
	Address address = new Address();
	String locationDescribe;

	public Address getAddress() {
		return address;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}
}
