// Stand-in for Baidu location's com.baidu.location.BDLocationListener (an outside location
// service): the one callback the app implements.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
