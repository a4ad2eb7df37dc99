/*
 * Exercises the diary writer WriteDayNoteActivity, the reader DayNoteActivity and the full comment
 * list MoreDayNotePingLunActivity against the stub backend's mindask_log and
 * mindask_log_discussion tables. The writing tests type and click through QuestionJobsTest's
 * helpers. They answer the camera by copying a picture to the Uri the app put in EXTRA_OUTPUT,
 * then check the stored diary, including that the uploaded picture's bytes come back unchanged.
 * The reading test seeds a diary and five comments with diary and comment, then posts from both
 * the reader and the full list and checks counts and floor numbers.
 */
package com.fennebex.xingfu.activity;

import static com.fennebex.xingfu.activity.QuestionJobsTest.click;
import static com.fennebex.xingfu.activity.QuestionJobsTest.shown;
import static com.fennebex.xingfu.activity.QuestionJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Backend;

/** Jobs 16 and 17: a teacher writes a diary with text and a picture; a user reads it and comments. */
public class DiaryJobsTest extends ServerTestBase {

	@Test
	public void teacherWritesADiaryWithTextAndAPicture() throws Exception {
		logIn("13900000001", "teacher_id", "7");
		Intent intent = new Intent(context(), WriteDayNoteActivity.class).putExtra("teacher_id", "7");
		WriteDayNoteActivity a = Robolectric.buildActivity(WriteDayNoteActivity.class, intent).setup().get();
		text(a, R.id.et_title, "今天的感悟");
		click(a, R.id.ll_add_describe);
		text(a, R.id.et_content, "早起跑步，心情很好");
		click(a, R.id.ll_add_image);
		ListView sheet = a.findViewById(R.id.alertButtonListView);
		// Item 0 of the action sheet's list starts the camera for a result, as the intent read
		// next shows.
		sheet.getAdapter().getView(0, null, sheet).performClick();

		// the camera writes its picture where the app asked, then answers
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		File picture = pictureFile("camera.png");
		// The app chooses the output file, and the test fills it, replacing anything already
		// there, before sending the result.
		Files.copy(picture.toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// An empty result intent is enough because the picture already sits at the output path.
		// The content layout then holds two blocks, the text and the picture.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.ll_content)).getChildCount());
		click(a, R.id.tv_send);

		// The screen must be finishing before the table is read, and the diary row must exist by
		// then.
		waitFor(a::isFinishing);
		Map<String, Object> diary = backend.table("mindask_log").get(0);
		assertEquals("今天的感悟", diary.get("mindask_log_title"));
		assertEquals("7", diary.get("teacher_id"));
		// The blocks keep the order they were added: text at index 0, picture at 1. fetch reads
		// the stored picture URL so its bytes can be compared with the source file.
		List<Map<String, Object>> blocks = (List<Map<String, Object>>) diary.get("mindaskLogList");
		assertEquals("早起跑步，心情很好", blocks.get(0).get("log_content"));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch((String) blocks.get(1).get("log_pic")));
	}

	@Test
	public void emptyDiaryIsNotSent() {
		logIn("13900000002", "teacher_id", "7");
		Intent intent = new Intent(context(), WriteDayNoteActivity.class).putExtra("teacher_id", "7");
		WriteDayNoteActivity a = Robolectric.buildActivity(WriteDayNoteActivity.class, intent).setup().get();
		// With nothing written, sending gives the empty-content toast.
		click(a, R.id.tv_send);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// The title is 21 characters, twice ten plus one, which is one past the 20-character limit
		// the toast names.
		text(a, R.id.et_title, "一二三四五六七八九十一二三四五六七八九十一");
		click(a, R.id.tv_send);
		assertEquals("标题不能超过20个字", ShadowToast.getTextOfLatestToast());
		// Neither attempt closes the screen or stores a row.
		assertTrue(!a.isFinishing() && backend.table("mindask_log").isEmpty());
	}

	@Test
	public void userReadsADiaryAndComments() {
		Map<String, Object> teacher = new LinkedHashMap<>();
		teacher.put("user_name", "李老师");
		teacher.put("teacher_id", "7");
		backend.insert("user", teacher);
		String id = diary("7", "春天", "窗外的花开了", "http://www.app-server.example/HappyHui/pic/guide_1.png");
		// All five seeded comments are made by the teacher user inserted above.
		for (int i = 1; i <= 5; i++) {
			comment(id, teacher, "第" + i + "条");
		}
		logIn("13900000003");
		DayNoteActivity a = Robolectric.buildActivity(DayNoteActivity.class,
				new Intent(context(), DayNoteActivity.class).putExtra("mindask_log_id", id)).setup().get();
		// The title appears only once the diary has loaded. lv_info then holds one child per
		// block, with the text at 0 and the picture at 1.
		waitFor(() -> "春天".equals(shown(a.getWindow().getDecorView(), R.id.tv_title)));
		assertEquals("李老师", shown(a.getWindow().getDecorView(), R.id.tv_name));
		ViewGroup content = a.findViewById(R.id.lv_info);
		assertEquals("窗外的花开了", shown(content.getChildAt(0), R.id.tv_text));
		assertTrue(content.getChildAt(1).findViewById(R.id.iv_image) != null);

		// Tapping the comment field opens the message bar, where the comment is typed.
		click(a, R.id.et_ping_lun_content);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_message).getVisibility());
		text(a, R.id.et_message_content, "写得真好");
		click(a, R.id.tv_send);
		View more = a.findViewById(R.id.tv_more_ping_lun);
		waitFor(() -> more.getVisibility() == View.VISIBLE);
		// After the reader posts there are six comments. The reader's list shows one item more
		// than five, and the more button becomes visible.
		assertEquals(5, ((ListView) a.findViewById(R.id.lv_message_list)).getAdapter().getCount() - 1);
		more.performClick();
		Intent all = shadowOf(a).getNextStartedActivity();
		assertEquals(id, all.getStringExtra("mindask_log_id"));

		MoreDayNotePingLunActivity m = Robolectric.buildActivity(MoreDayNotePingLunActivity.class, all).setup().get();
		ListView rows = m.findViewById(R.id.lv_content);
		// Six comments give seven items, so the full list holds one item beyond its comments. The
		// new comment makes eight items. It sits at position 6 with floor 7, and the reader's
		// comment sits at position 5.
		waitFor(() -> rows.getAdapter().getCount() == 7);
		text(m, R.id.et_ping_lun_content, "再看一遍");
		click(m, R.id.tv_send);
		waitFor(() -> rows.getAdapter().getCount() == 8);
		View last = rows.getAdapter().getView(6, null, rows);
		assertEquals("再看一遍", shown(last, R.id.tv_content));
		assertEquals("7楼", shown(last, R.id.tv_lou_num));
		assertEquals("写得真好", shown(rows.getAdapter().getView(5, null, rows), R.id.tv_content));
		// Five seeded comments, one from the reader and one from the full list make seven rows.
		assertEquals(7, backend.table("mindask_log_discussion").size());
	}

	/** A diary as addMindAskLog.do stores it: a text block and a picture block. */
	private static String diary(String teacherId, String title, String text, String picture) {
		Map<String, Object> textBlock = new LinkedHashMap<>();
		textBlock.put("log_index", 0);
		textBlock.put("log_type", 0);
		textBlock.put("log_content", text);
		Map<String, Object> pictureBlock = new LinkedHashMap<>();
		pictureBlock.put("log_index", 1);
		pictureBlock.put("log_type", 1);
		pictureBlock.put("log_pic", picture);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("teacher_id", teacherId);
		row.put("mindask_log_title", title);
		row.put("mindaskLogList", new ArrayList<>(Arrays.asList(textBlock, pictureBlock)));
		row.put("read_num", 0);
		row.put("praise", 0);
		row.put("create_time", Backend.now());
		return String.valueOf(backend.insert("mindask_log", row).get("mindask_log_id"));
	}

	private static void comment(String diaryId, Map<String, Object> user, String text) {
		Map<String, Object> row = new LinkedHashMap<>();
		// The diary id string is parsed back to a Long for the comment row.
		row.put("mindask_log_id", Long.valueOf(diaryId));
		row.put("discussion_user_id", user.get("user_id"));
		row.put("discussion_content", text);
		row.put("discussion_pic", "");
		row.put("create_time", Backend.now());
		backend.insert("mindask_log_discussion", "discussion_id", row);
	}
}
