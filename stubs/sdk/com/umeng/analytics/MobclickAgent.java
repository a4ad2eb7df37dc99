// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): an outside analytics
// service that cannot be had here. Only the members the app calls; they do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
