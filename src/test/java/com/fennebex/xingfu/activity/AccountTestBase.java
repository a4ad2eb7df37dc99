/*
 * Static helpers shared by the account and Mine tests on top of ServerTestBase. They start
 * activities through Robolectric with the intent a caller would send, and follow the intent a
 * screen started last. They also fill and read text views, find and click views by their shown
 * text, answer the photo picker with chosen paths, seed server rows and read the "user" shared
 * preferences. The view-searching helpers idle the main looper first, so posted work such as a
 * dialog being shown has run before views are inspected.
 */
package com.fennebex.xingfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fennebex.xingfu.ServerTestBase;
import com.photoselector.model.PhotoModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Helpers of the account and Mine tests: screens started as their callers start them, and driven. */
public abstract class AccountTestBase extends ServerTestBase {

	/**
	 * setup() runs create, start, post-create, resume and visible, so the returned screen has laid
	 * out its views and been resumed once.
	 */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> type) {
		// The default intent names the class itself, as an explicit start from the app's own
		// context would.
		return start(type, new Intent(context(), type));
	}

	/** The screen that `from` started last, checked to be of that type, started in turn. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the recorded intent; when the screen started nothing it
		// returns null and the next line throws instead of asserting.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** Clicks the shown view whose text is `text` (an AlertView button, say). */
	static void clickText(Activity a, String text) {
		// Idling first runs any posted work, such as a dialog being shown, so its buttons are
		// already in the decor view when the search runs.
		shadowOf(Looper.getMainLooper()).idle();
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) {
			fail("no view shows " + text);
		}
		v.performClick();
		// Advancing the looper one second lets the click's posted and delayed work run before the
		// caller checks the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static boolean shows(Activity a, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		return find(a.getWindow().getDecorView(), text) != null;
	}

	/**
	 * Depth-first in child order, returning the first match. Buttons and EditTexts match too,
	 * since they are TextViews. A match must equal the whole text and be shown, which means it and
	 * its ancestors are visible. A hidden match is skipped and the search carries on through the
	 * remaining children.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View hit = find(((ViewGroup) v).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** Picks pictures in the photo picker that SelectOrTakePhoto's sheet opens from `a`. */
	static void pickPhotos(Activity a, String... paths) {
		clickText(a, "从本地获取图片");
		// The sheet button starts the picker for a result; receiveResult must be handed this same
		// recorded intent to reach the activity's onActivityResult.
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		ArrayList<PhotoModel> photos = new ArrayList<>();
		for (String path : paths) {
			photos.add(new PhotoModel(path));
		}
		// Each given path becomes one PhotoModel in the "photos" list. Calling with no paths sends
		// an empty list.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
	}

	/** A server row (what another screen or the operator put there). */
	static Map<String, Object> row(String table, Object... keyValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		// Keys and values alternate, and `i + 1 < length` drops a trailing key with no value:
		// ("a", 1, "b") stores only a=1.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			row.put((String) keyValues[i], keyValues[i + 1]);
		}
		// Returns the map that backend.insert gives back; the tests read generated ids such as
		// teacher_id and user_id from it.
		return backend.insert(table, row);
	}

	static int prefInt(String key) {
		// Reads the "user" preferences in mode 0. A missing key gives -1 here, and pref below
		// gives an empty string instead.
		return context().getSharedPreferences("user", 0).getInt(key, -1);
	}

	static String pref(String key) {
		return context().getSharedPreferences("user", 0).getString(key, "");
	}
}
