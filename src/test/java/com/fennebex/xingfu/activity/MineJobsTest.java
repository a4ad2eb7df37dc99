/*
 * Checks the Mine tab and the profile settings screen against seeded backend rows. The first test
 * seeds two follows and one collection, opens the fourth tab and reads the counts from the last
 * child of the tab container. It then logs out through settings. The second test edits name, sex,
 * birthday and avatar in turn, and each time waits until the backend row and, where checked, the
 * screen show the new value.
 */
package com.fennebex.xingfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennebex.xingfu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Jobs 6 and 7: the Mine tab with its counts, log out; edit the profile and settings, avatar upload. */
public class MineJobsTest extends AccountTestBase {

	@Test
	public void mineTabShowsTheProfileAndCountsThenLogsOut() {
		Object me = logIn("13800000001", "user_name", "小王", "introduce", "你好").get("user_id");
		// The two follows have different attention types, and both count toward the follow number
		// of 2 checked below.
		row("attention", "user_id", me, "attention_type", "1", "teacher_id", "1");
		row("attention", "user_id", me, "attention_type", "2", "attention_user_id", 99);
		row("collection", "user_id", me, "collection_type", "3", "radio_id", 5);
		XingFuExActivity home = start(XingFuExActivity.class);
		home.findViewById(R.id.iv_bottom_four).performClick();
		FrameLayout tabs = home.findViewById(R.id.fl_content);
		// The tab just opened is taken as the container's last child.
		View mine = tabs.getChildAt(tabs.getChildCount() - 1);

		TextView follows = mine.findViewById(R.id.tv_guan_zhu_num);
		waitFor(() -> follows.getText().toString().equals("2"));
		assertEquals("1", ((TextView) mine.findViewById(R.id.tv_collection_num)).getText().toString());
		assertEquals("小王", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("你好", ((TextView) mine.findViewById(R.id.tv_introduice)).getText().toString());

		mine.findViewById(R.id.rl_users).performClick();
		UserInfosActivity settings = next(home, UserInfosActivity.class);
		settings.findViewById(R.id.ll_quit).performClick();
		clickText(settings, "确定");
		// Logging out resets user_id to -1 and clears the password preference.
		assertEquals(-1, prefInt("user_id"));
		assertEquals("", pref("password"));
		next(settings, LoginActivity.class);
		// With nobody logged in, the publish entry leads to LoginActivity.
		mine.findViewById(R.id.rl_mine_send).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editsNameSexBirthdayAndAvatarInTheSettings() throws Exception {
		logIn("13800000001");
		UserInfosActivity settings = start(UserInfosActivity.class);
		settings.findViewById(R.id.rl_name).performClick();
		type(settings, R.id.etName, "新名字");
		clickText(settings, "完成");
		// The waits below poll this same backend map, so changes made through the server show up
		// in it.
		Map<String, Object> user = backend.find("user", "user_phone", "13800000001");
		waitFor(() -> "新名字".equals(user.get("user_name")));
		waitFor(() -> text(settings, R.id.tv_name).equals("新名字"));

		settings.findViewById(R.id.rl_sex).performClick();
		PopupWindow pop = shadowOf(settings.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tv_man).performClick();
		waitFor(() -> "1".equals(user.get("sex")) && text(settings, R.id.tv_sex).equals("男"));

		settings.findViewById(R.id.rl_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month index 4 is stored as 05.
		date.updateDate(1990, 4, 6);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1990-05-06".equals(user.get("birth_date")));

		settings.findViewById(R.id.iv_head_pic).performClick();
		pickPhotos(settings, pictureFile("head.png").getPath());
		// The new avatar URL must sit under the backend's upload path. Only then is the preference
		// compared with it.
		waitFor(() -> String.valueOf(user.get("head_img")).startsWith("http://www.shop.example/app/upload/"));
		waitFor(() -> pref("head_img").equals(user.get("head_img")));
		assertEquals("新名字", user.get("user_name"));
		// Fetching the stored URL returns bytes, which shows the upload really stored a file.
		assertTrue(fetch(pref("head_img")).length > 0);
	}
}
