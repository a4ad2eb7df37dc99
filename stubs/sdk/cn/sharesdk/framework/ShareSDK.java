// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): an outside sign-in and sharing service
// that cannot be had here. Only the members the app calls, plus the switch that chooses how the
// platforms answer (setOutcome); nothing leaves the device.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	public static final int DONE = 0;
	public static final int ERROR = 1;
	public static final int CANCEL = 2;

	static int outcome = DONE;
	static String userId = "10000";
	static String nickname = "user";
	static boolean male = true;
	static String icon = "";

	private static Context context;

	/**
	 * How every platform answers from now on: DONE (with this user for sign-in), ERROR or CANCEL.
	 */
	public static void setOutcome(int outcome, String userId, String nickname, boolean male, String icon) {
		ShareSDK.outcome = outcome;
		ShareSDK.userId = userId;
		ShareSDK.nickname = nickname;
		ShareSDK.male = male;
		ShareSDK.icon = icon;
	}

	public static void initSDK(Context context) {
		ShareSDK.context = context;
	}

	public static Platform getPlatform(String name) {
		if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		}
		return new Wechat(context);
	}
}
