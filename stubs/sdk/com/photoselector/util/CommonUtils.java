// Stand-in for the photo picker library's com.photoselector.util.CommonUtils (outside code that
// cannot be had here): the one helper the app calls.
package com.photoselector.util;

import android.app.Activity;
import android.content.Intent;

public class CommonUtils {

	public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}
}
