// Stand-in for Baidu location's com.baidu.location.LocationClient (an outside location service).
// start() hands the listener, once and on the main thread, the device's last known location from
// Android's LocationManager (any provider) with the address the device's Geocoder gives for it;
// where there is none, a result whose address parts are all null. stop() drops a result not yet handed.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class LocationClient {
	private final Context context;
	private BDLocationListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReceiveLocation(locate());
				}
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		Location last = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			if (last == null || !Geocoder.isPresent()) {
				return result;
			}
			List<android.location.Address> found = new Geocoder(context)
					.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return result;
			}
			android.location.Address a = found.get(0);
			result.address.address = a.getAddressLine(0);
			result.address.country = a.getCountryName();
			result.address.province = a.getAdminArea();
			result.address.city = a.getLocality();
			result.address.district = a.getSubLocality();
			result.address.street = a.getThoroughfare();
			result.address.streetNumber = a.getSubThoroughfare();
			result.locationDescribe = a.getFeatureName();
		} catch (Exception e) {
			// no permission or no geocoder answer: no location
		}
		return result;
	}
}
