// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (outside sign-in and
// sharing service): the callbacks the app implements.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
