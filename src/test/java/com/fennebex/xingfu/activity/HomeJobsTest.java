package com.fennebex.xingfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Backend;

/** Job 2: the home shell's four tabs and the home feed (HappyHeartView). */
public class HomeJobsTest extends ServerTestBase {

	/** Requests run in place, so a screen's answers have arrived once the main looper has run. */
	@Before
	public void requestsInPlace() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Five list headers come before the questions, the load-more footer after them. */
	private static final int HEADERS = 5;

	@Test
	public void homeFeedShowsTheServersQuestionsPagesAndOpensOne() {
		Map<String, Object> asker = logIn("13900000001");
		for (int i = 1; i <= 25; i++) {
			ask(asker, "问题" + i, "0");
		}
		XingFuExActivity a = Robolectric.buildActivity(XingFuExActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == HEADERS + 20 + 1);
		assertEquals("问题25", title(list, 0));
		assertEquals("问题6", title(list, 19));
		// the header strips: the server's promoted news (one dot each) and its labels
		int promoted = backend.where("information", "tui_guang", "1").size();
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.ll_point_bottom)).getChildCount() == promoted);
		waitFor(() -> "情感".equals(((TextView) a.findViewById(R.id.tv_tag_1)).getText().toString()));

		// scrolled to the bottom, the list asks for the questions after the 20 it holds
		scrollToTheEnd(list);
		waitFor(() -> list.getAdapter().getCount() == HEADERS + 25 + 1);
		assertEquals("问题5", title(list, 20));
		assertEquals("问题1", title(list, 24));

		list.performItemClick(null, HEADERS + 2, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(AnswerDetailActivity.class.getName(), detail.getComponent().getClassName());
		Map<String, Object> third = backend.find("mindask", "mindask_title", "问题23");
		assertTrue(Backend.same(third.get("mindask_id"), detail.getStringExtra("mindask_id")));
		AnswerDetailActivity d = Robolectric.buildActivity(AnswerDetailActivity.class, detail).setup().get();
		waitFor(() -> "问题23".equals(((TextView) d.findViewById(R.id.tv_title)).getText().toString()));
	}

	@Test
	public void theFourTabsOpen() {
		XingFuExActivity a = Robolectric.buildActivity(XingFuExActivity.class).setup().get();
		FrameLayout content = a.findViewById(R.id.fl_content);
		int[] tabs = { R.id.iv_bottom_two, R.id.iv_bottom_three, R.id.iv_bottom_four, R.id.iv_bottom_one };
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			waitFor(() -> true);
			assertEquals(Math.min(i + 2, 4), content.getChildCount());
			int shown = 0;
			for (int c = 0; c < content.getChildCount(); c++) {
				shown += content.getChildAt(c).getVisibility() == View.VISIBLE ? 1 : 0;
			}
			assertEquals(1, shown);
		}
		assertTrue(a.findViewById(R.id.lv_content).isShown());
	}

	/** Questions for teachers only (is_show_all "1") are listed to teachers only. */
	@Test
	public void teacherOnlyQuestionsReachOnlyTeachers() {
		Map<String, Object> asker = logIn("13900000002");
		ask(asker, "给所有人", "0");
		ask(asker, "只给导师", "1");
		ListView list = Robolectric.buildActivity(XingFuExActivity.class).setup().get().findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == HEADERS + 1 + 1);
		assertEquals("给所有人", title(list, 0));

		logIn("13900000003", "teacher_id", "7");
		ListView teachers = Robolectric.buildActivity(XingFuExActivity.class).setup().get().findViewById(R.id.lv_content);
		waitFor(() -> teachers.getAdapter().getCount() == HEADERS + 2 + 1);
		assertEquals("只给导师", title(teachers, 0));
	}

	/** A failed answer (the network down) while loading more keeps the list; the next try asks from the same place. */
	@Test
	public void aFailedLoadMoreKeepsTheListAndIsTriedAgain() {
		Map<String, Object> asker = logIn("13900000004");
		for (int i = 1; i <= 22; i++) {
			ask(asker, "问题" + i, "0");
		}
		ListView list = Robolectric.buildActivity(XingFuExActivity.class).setup().get().findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == HEADERS + 20 + 1);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			scrollToTheEnd(list);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertTrue(ShadowLog.getLogsForTag("CommonAsyncTask").stream().anyMatch(l -> l.msg.startsWith("queryMindAsk.do 请求失败")));
		assertEquals(HEADERS + 20 + 1, list.getAdapter().getCount());
		scrollToTheEnd(list);
		waitFor(() -> list.getAdapter().getCount() == HEADERS + 22 + 1);
		assertEquals(Arrays.asList("问题2", "问题1"), Arrays.asList(title(list, 20), title(list, 21)));
	}

	private static void ask(Map<String, Object> asker, String title, String forTeachersOnly) {
		Map<String, Object> q = new LinkedHashMap<>();
		q.put("mindask_user_id", asker.get("user_id"));
		q.put("mindask_title", title);
		q.put("mindask_content", title + "的内容");
		q.put("is_show_user_name", "1");
		q.put("is_show_all", forTeachersOnly);
		q.put("label_ids", new ArrayList<>(List.of(1L)));
		q.put("read_num", 0);
		q.put("create_time", Backend.now());
		backend.insert("mindask", q);
	}

	/** Moves the list to its last row (the load-more footer) and flings on: the scroll comes to rest at the bottom. */
	private static void scrollToTheEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		list.fling(3000);
		waitFor(() -> true);
	}

	/** The title the list shows for its i-th question. */
	private static String title(ListView list, int i) {
		View row = list.getAdapter().getView(HEADERS + i, null, list);
		return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
	}
}
