// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ), an outside sign-in service:
// hands back the chosen user under QQ's keys.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context, NAME);
	}

	@Override
	protected HashMap<String, Object> userInfo(String nickname, boolean male, String icon) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", nickname);
		res.put("gender", male ? "男" : "女");
		res.put("figureurl_2", icon);
		return res;
	}
}
