/*
 * Drives the teacher home screens against the test backend. Each test seeds rows with hold and
 * message, builds a screen with open, and checks and takes the intent it launched with next.
 * openTeacher blocks until the message list has rows, so later reads of the name, follow state and
 * photos do not race the page's requests. The tests cover both teacher screens: TeacherActivityTwo
 * for follow, gifts, photos, diaries, audio and video, and the older TeacherActivity for follow
 * and paging.
 */
package com.fennebex.xingfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** Job 29: a teacher's home page, reached from the home strip; follow, gifts, profile facts. */
public class TeacherHomeJobsTest extends ServerTestBase {

	/**
	 * Runs the activity through setup (create, start, resume, visible) with the given intent, so
	 * its views can be found and clicked at once.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Takes the next started intent off the shadow's queue and fails unless it targets the
	 * expected class. Because each call consumes one intent, two launches need two calls.
	 */
	static Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The user owns number of this gift; the gift test reads two of gift 2 as "(2)" on the grid
	 * and expects one after a send.
	 */
	static void hold(Object userId, String giftId, int number) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("user_id", userId);
		row.put("gift_id", giftId);
		row.put("gift_number", number);
		backend.insert("user_gift", row);
	}

	/** A message on the teacher's board; the home page asks for messages last, so it shows when all have answered. */
	static void message(Object userId, String teacherId, String text) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("teacher_id", teacherId);
		row.put("user_id", userId);
		row.put("message_content", text);
		row.put("create_time", Backend.now());
		backend.insert("teacher_message", "message_id", row);
	}

	/**
	 * Every caller here seeds a message first, since the wait needs at least one row in the
	 * message list.
	 */
	static TeacherActivityTwo openTeacher(Intent intent) {
		TeacherActivityTwo page = open(TeacherActivityTwo.class, intent);
		ListView messages = page.findViewById(R.id.lv_liu_yan);
		waitFor(() -> messages.getAdapter().getCount() > 0);
		return page;
	}

	@Test
	public void userOpensTeacherFromHomeStripFollowsAndSendsAGift() {
		// The user holds two of gift 2 and has a message on teacher 1's board, so the send has
		// stock and openTeacher can finish.
		Object userId = logIn("13800000001").get("user_id");
		hold(userId, "2", 2);
		message(userId, "1", "老师好");
		XingFuExActivity home = open(XingFuExActivity.class, new Intent());
		LinearLayout strip = home.findViewById(R.id.ll_teacher_horizontal_content);
		// The strip is filled from the server. The test waits for three children, and the first of
		// them opens teacher 1, as the attention check below confirms.
		waitFor(() -> strip.getChildCount() == 3);
		strip.getChildAt(0).findViewById(R.id.iv_head_pic).performClick();

		TeacherActivityTwo page = openTeacher(next(home, TeacherActivityTwo.class));
		assertEquals("林静", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
		TextView follow = page.findViewById(R.id.tv_attention);
		follow.performClick();
		// Following is done once the label has switched to the unfollow text; by then exactly one
		// attention row for teacher 1 exists.
		waitFor(() -> follow.getText().toString().equals("取消关注"));
		assertEquals(1, backend.where("attention", "teacher_id", "1").size());

		page.findViewById(R.id.tv_da_shang).performClick();
		// The gift panel's views are looked up through the window's decor view rather than the
		// page.
		View root = page.getWindow().getDecorView();
		GridView gifts = root.findViewById(R.id.my_gift_list);
		waitFor(() -> gifts.getChildCount() == 4);
		// Grid position 1 is gift 2, seeded above, so its count label reads "(2)". The item click
		// selects it before the send.
		assertEquals("(2)", ((TextView) gifts.getChildAt(1).findViewById(R.id.tv_my_num)).getText().toString());
		gifts.performItemClick(gifts.getChildAt(1), 1, 0);
		root.findViewById(R.id.tv_send).performClick();
		ListView received = root.findViewById(R.id.lv_recently_gift);
		// After the send the recent-gift list holds one row, and the held count goes from 2 to 1
		// both in the backend and on the grid label.
		waitFor(() -> received.getAdapter().getCount() == 1);
		assertEquals("咖啡*1", ((TextView) received.getAdapter().getView(0, null, received).findViewById(R.id.tv_gift_name)).getText().toString());
		assertEquals(1L, (long) Backend.number(backend.where("user_gift", "user_id", userId).get(0).get("gift_number")));
		assertEquals("(1)", ((TextView) gifts.getChildAt(1).findViewById(R.id.tv_my_num)).getText().toString());
	}

	@Test
	public void aGiftTheUserDoesNotHoldIsNotSent() {
		// This user holds no gifts. Picking the first one shows the not-held toast and selects
		// nothing, so send shows the choose-a-gift toast and no teacher_gift row is written.
		message(logIn("13800000002").get("user_id"), "1", "老师好");
		TeacherActivityTwo page = openTeacher(new Intent().putExtra("teacher_id", "1"));
		page.findViewById(R.id.tv_da_shang).performClick();
		GridView gifts = page.getWindow().getDecorView().findViewById(R.id.my_gift_list);
		waitFor(() -> gifts.getChildCount() == 4);
		gifts.performItemClick(gifts.getChildAt(0), 0, 0);
		assertEquals("您没有该礼物！", ShadowToast.getTextOfLatestToast());
		page.getWindow().getDecorView().findViewById(R.id.tv_send).performClick();
		assertEquals("请选择礼物!", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.table("teacher_gift").isEmpty());
	}

	@Test
	public void teacherDetailShowsTheProfileFacts() {
		message(logIn("13800000003").get("user_id"), "1", "老师好");
		TeacherActivityTwo page = openTeacher(new Intent().putExtra("teacher_id", "1"));
		page.findViewById(R.id.tv_teacher_detail).performClick();
		TeacherDetailActivity detail = open(TeacherDetailActivity.class, next(page, TeacherDetailActivity.class));
		TextView labels = detail.findViewById(R.id.tv_type);
		// Only tv_type is waited for. The other fields are read right after it, so they must be
		// set no later than the labels.
		waitFor(() -> labels.getText().length() > 0);
		assertEquals("情感,家庭", labels.getText().toString());
		assertEquals("女", ((TextView) detail.findViewById(R.id.tv_sex)).getText().toString());
		assertEquals("杭州", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
		assertEquals("2016-03-01 09:00:00", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
		detail.findViewById(R.id.rl_gride).performClick();
		// The grade row passes teacher id 1 on to MyGradeActivity.
		assertEquals("1", next(detail, MyGradeActivity.class).getStringExtra("teacher_id"));
	}

	@Test
	public void teacherOnOwnPageShowsPhotosWritesNotesAndTheVideoTabOpensAVideo() {
		// This account carries teacher_id 1, so the viewer is the page's own teacher; that is the
		// case in which the write-note button is visible.
		Object teacherUser = logIn("13900000001", "teacher_id", "1").get("user_id");
		Map<String, Object> photo = new LinkedHashMap<>();
		photo.put("user_id", teacherUser);
		photo.put("teacher_id", "1");
		photo.put("image_path", "http://www.app-server.example/HappyHui/pic/teacher.png");
		backend.insert("user_image", photo);
		message(teacherUser, "1", "欢迎留言");
		TeacherActivityTwo page = openTeacher(new Intent().putExtra("teacher_id", "1"));
		LinearLayout photos = page.findViewById(R.id.ll_photo);
		assertEquals(1, photos.getChildCount());
		photos.getChildAt(0).findViewById(R.id.iv_head_pic).performClick();
		// The photo tap hands the image paths over as a JSON array string; with one photo seeded,
		// the array has one entry.
		assertEquals("[\"http://www.app-server.example/HappyHui/pic/teacher.png\"]",
				next(page, PhotoViewPagerActivity.class).getStringExtra("image_list"));
		page.findViewById(R.id.ll_more).performClick();
		assertEquals("1", next(page, MyImagesActivity.class).getStringExtra("teacher_id"));
		View write = page.findViewById(R.id.iv_write_note);
		assertEquals(View.VISIBLE, write.getVisibility());
		write.performClick();
		assertEquals("1", next(page, WriteDayNoteActivity.class).getStringExtra("teacher_id"));

		page.findViewById(R.id.tv_video).performClick();
		ListView list = page.findViewById(R.id.lv_content);
		// The video tab refills lv_content. Header and footer views are added to the count, so the
		// rest means exactly two video rows.
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 2);
		// Position getHeaderViewsCount() is the first content row, not a header.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("亲密关系中的沟通", ((TextView) row.findViewById(R.id.tv_name_one)).getText().toString());
		row.findViewById(R.id.iv_head_pic).performClick();
		// The first video's picture opens the style detail with tv_id 3 and tv_type 1.
		Intent video = next(page, TeacherStyleDetailActivity.class);
		assertEquals("3", video.getStringExtra("tv_id"));
		assertEquals("1", video.getStringExtra("tv_type"));
	}

	@Test
	public void followAndGiftAskAGuestToLogIn() {
		// No one is logged in and no message is seeded, so openTeacher is not used. Each guarded
		// tap starts LoginActivity, and no attention row appears.
		TeacherActivityTwo page = open(TeacherActivityTwo.class, new Intent().putExtra("teacher_id", "2"));
		page.findViewById(R.id.tv_attention).performClick();
		next(page, LoginActivity.class);
		page.findViewById(R.id.tv_da_shang).performClick();
		next(page, LoginActivity.class);
		assertTrue(backend.table("attention").isEmpty());
	}

	@Test
	public void olderTeacherPageFollowsUnfollowsAndListsVideos() {
		logIn("13800000004");
		TeacherActivity page = open(TeacherActivity.class, new Intent().putExtra("teacher_id", "1"));
		ListView list = page.findViewById(R.id.lv_content);
		// The older page lists videos by default: header, two video rows, footer.
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 2);
		assertEquals("林静", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
		page.findViewById(R.id.iv_guan_zhu).performClick();
		waitFor(() -> backend.where("attention", "teacher_id", "1").size() == 1);
		// Following is read from the icon, comparing the resource id its drawable was created
		// from.
		waitFor(() -> shadowOf(((android.widget.ImageView) page.findViewById(R.id.iv_guan_zhu)).getDrawable())
				.getCreatedFromResId() == R.drawable.guan_zhu_05);
		// A second tap unfollows, and the attention table empties again.
		page.findViewById(R.id.iv_guan_zhu).performClick();
		waitFor(() -> backend.table("attention").isEmpty());
	}

	@Test
	public void diaryTabListsTheTeachersNotesAndOpensOne() {
		// One diary with a single log entry. The last assertion reads mindask_log_id back from
		// this same map, so the insert is expected to set it there.
		Map<String, Object> note = new LinkedHashMap<>();
		note.put("teacher_id", "1");
		note.put("mindask_log_title", "周末随笔");
		note.put("mindaskLogList", java.util.Arrays.asList(java.util.Collections.singletonMap("log_content", "今天天气很好。")));
		note.put("create_time", "2016-09-05 10:00:00");
		backend.insert("mindask_log", note);
		message(logIn("13800000005").get("user_id"), "1", "老师好");
		TeacherActivityTwo page = openTeacher(new Intent().putExtra("teacher_id", "1"));
		ListView list = page.findViewById(R.id.lv_content);
		// The default tab shows one audio row between header and footer.
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
		// the user scrolls down to the rows before the diaries come: the audio rows are gone at once
		page.findViewById(R.id.tv_note).performClick();
		list.setSelection(list.getHeaderViewsCount());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The diary tab also ends with one row, now the seeded note.
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The time column shows only month and day of create_time.
		assertEquals("09/05", ((TextView) row.findViewById(R.id.tv_time_one)).getText().toString());
		assertEquals("今天天气很好。", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		row.findViewById(R.id.rl_two).performClick();
		assertEquals(String.valueOf(note.get("mindask_log_id")), next(page, DayNoteActivity.class).getStringExtra("mindask_log_id"));
	}

	@Test
	public void audioTabOpensAProgrammeWhoseAuthorLeadsBackToThisTeacher() {
		// Every media source reports a 33000 ms duration, so the audio detail's player can
		// prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(33000, 0));
		// The viewer's account is tied to teacher 2, while the page and the programme belong to
		// teacher 1; the author tap must still lead to 1.
		message(logIn("13900000006", "teacher_id", "2").get("user_id"), "1", "老师好");
		TeacherActivityTwo page = openTeacher(new Intent().putExtra("teacher_id", "1"));
		ListView list = page.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("学会倾听", ((TextView) row.findViewById(R.id.tv_name_one)).getText().toString());
		row.findViewById(R.id.iv_head_pic).performClick();
		AudioDetailActivity programme = open(AudioDetailActivity.class, next(page, AudioDetailActivity.class));
		TextView title = programme.findViewById(R.id.tv_audio_name);
		// The programme title is shown inside book-title brackets.
		waitFor(() -> title.getText().toString().equals("《学会倾听》"));
		programme.findViewById(R.id.iv_head_pic).performClick();
		assertEquals("1", next(programme, TeacherActivityTwo.class).getStringExtra("teacher_id"));
	}

	@Test
	public void olderTeacherPageLoadsTheNextProgrammesOnTheAudioTab() {
		// Twenty-one programmes for teacher 1 are added to the audio the backend already holds.
		for (int i = 1; i <= 21; i++) {
			Map<String, Object> radio = new LinkedHashMap<>();
			radio.put("teacher_id", "1");
			radio.put("radio_title", "节目" + i);
			radio.put("status", "1");
			radio.put("create_time", Backend.now());
			backend.insert("radio", radio);
		}
		TeacherActivity page = open(TeacherActivity.class, new Intent().putExtra("teacher_id", "1"));
		ListView list = page.findViewById(R.id.lv_content);
		// Before the tab switch, the older page shows header, two videos, footer.
		waitFor(() -> list.getAdapter().getCount() == 1 + 2 + 1);
		page.findViewById(R.id.tv_audio).performClick();
		// The audio tab's first page shows ten rows between header and footer.
		waitFor(() -> list.getAdapter().getCount() == 1 + 10 + 1);
		// Selecting the last position and waiting until it is visible puts the list at its end, so
		// the fling asks for more.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		list.fling(3000);
		// After the fling the list holds eleven content rows; position 11, the last of them, is
		// the programme the backend started with.
		waitFor(() -> list.getAdapter().getCount() == 1 + 11 + 1);
		View last = list.getAdapter().getView(11, null, list);
		assertEquals("学会倾听", ((TextView) last.findViewById(R.id.tv_name_two)).getText().toString());
	}
}
