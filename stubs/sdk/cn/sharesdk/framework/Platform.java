// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (outside sign-in and sharing service).
// Only the members the app calls. It answers the listener on the main thread, as ShareSDK's
// setOutcome chose: done (with the chosen user), error or cancel.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		answer(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		answer(ACTION_SHARE);
	}

	public void removeAccount() {
		db.userId = null;
	}

	/** The user data this platform hands back on sign-in, under its own keys. */
	protected HashMap<String, Object> userInfo(String nickname, boolean male, String icon) {
		return new HashMap<String, Object>();
	}

	private void answer(final int action) {
		final int outcome = ShareSDK.outcome;
		final String userId = ShareSDK.userId;
		final HashMap<String, Object> res = action == ACTION_USER_INFOR
				? userInfo(ShareSDK.nickname, ShareSDK.male, ShareSDK.icon) : new HashMap<String, Object>();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (outcome == ShareSDK.ERROR) {
					listener.onError(Platform.this, action, new Throwable("error"));
				} else if (outcome == ShareSDK.CANCEL) {
					listener.onCancel(Platform.this, action);
				} else {
					if (action == ACTION_USER_INFOR) {
						db.userId = userId;
					}
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	public static class ShareParams {
		private int shareType;
		private String title;
		private String url;
		private String imageUrl;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
