// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (outside sign-in service): the signed-in
// user's id, as the app reads it.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;

	public String getUserId() {
		return userId;
	}
}
