// Stand-in for Baidu location's address parts (com.baidu.location.Address), an outside location
// service: the fields the app reads. A field stays null where the device knows no such part.
package com.baidu.location;

public class Address {
	public String address;
	public String country;
	public String province;
	public String city;
	public String cityCode;
	public String district;
	public String street;
	public String streetNumber;
}
