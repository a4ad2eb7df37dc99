// Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat), an outside sign-in
// and sharing service: hands back the chosen user under WeChat's keys (sex "1" is male).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context, NAME);
	}

	@Override
	protected HashMap<String, Object> userInfo(String nickname, boolean male, String icon) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", nickname);
		res.put("sex", male ? "1" : "2");
		res.put("headimgurl", icon);
		return res;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
