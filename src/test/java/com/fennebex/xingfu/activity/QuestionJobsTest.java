/*
 * Drives the question screens against the test backend: the two-step wizard and the one-page form
 * that post a question, the label pager and the list of one's own questions, and the detail screen
 * with its comments, replies, praise and delete. The browse and detail tests seed questions and
 * comments straight into backend tables with ask and comment, in the shape the app's requests
 * store, so they do not depend on the posting screens. Lists are read through adapters: the first
 * and last rows are skipped as the question header and the load-more footer. click, text and shown
 * are package-visible and reused by the radio tests.
 */
package com.fennebex.xingfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Backend;

/** Jobs 13-15: ask a question (wizard and form), browse questions, a question's comments, praise and delete. */
public class QuestionJobsTest extends ServerTestBase {

	@Test
	public void askThroughTheWizard() {
		logIn("13800000001");
		// setup() takes the activity through create, start and resume, so its views exist before
		// the clicks.
		SendQuestionActivityTwo a = Robolectric.buildActivity(SendQuestionActivityTwo.class).setup().get();
		// Steps through the wizard in order: mood, title, content, the yes/no choice, who may see
		// the question, then labels. Each tv_sure click comes after its step's input.
		click(a, R.id.ll_heart_two);
		// The title is typed with spaces around it, and both the preview and the stored title are
		// asserted without them.
		text(a, R.id.et_title, "  睡不着怎么办 ");
		click(a, R.id.tv_sure);
		text(a, R.id.et_content, "最近总是失眠");
		click(a, R.id.tv_sure);
		click(a, R.id.tv_no);
		click(a, R.id.tv_show_teacher);
		AbsListView tags = a.findViewById(R.id.gv_tags);
		// Five labels come from the server, and picking before they arrive would click an empty
		// grid.
		waitFor(() -> tags.getAdapter().getCount() == 5);
		// Grid positions 2 and 4 are picked, and the stored label_ids are expected to be 3 and 5,
		// one more than each position.
		pick(tags, 2);
		pick(tags, 4);
		click(a, R.id.tv_sure);
		// After the last tv_sure, the preview is the first child of rl_content, and its own
		// tv_sure posts the question.
		View preview = ((ViewGroup) a.findViewById(R.id.rl_content)).getChildAt(0);
		assertEquals("睡不着怎么办", shown(preview, R.id.tv_title));
		assertEquals("导师可见可回复", shown(preview, R.id.tv_show_power));
		assertEquals(2, ((ViewGroup) preview.findViewById(R.id.ll_tabs)).getChildCount());
		preview.findViewById(R.id.tv_sure).performClick();

		waitFor(a::isFinishing);
		Map<String, Object> q = backend.table("mindask").get(0);
		assertEquals("睡不着怎么办", q.get("mindask_title"));
		// A mood of 2 follows from ll_heart_two. An is_show_all of 1 follows from choosing
		// tv_show_teacher, the same value ask stores for a teachers-only question.
		assertEquals("2", q.get("mood"));
		assertEquals("1", q.get("is_show_all"));
		assertTrue(Backend.same(3, ((List<?>) q.get("label_ids")).get(0)) && Backend.same(5, ((List<?>) q.get("label_ids")).get(1)));
	}

	/** The one-page form, which no screen starts: it opens from its manifest entry. */
	@Test
	public void askThroughTheForm() {
		Map<String, Object> user = logIn("13800000002");
		SendQuestionActivity a = Robolectric.buildActivity(SendQuestionActivity.class).setup().get();
		AbsListView tags = a.findViewById(R.id.gv_tag_list);
		waitFor(() -> tags.getAdapter().getCount() == 5);
		text(a, R.id.et_title, "孩子不爱说话");
		// cb_is_niming is ticked, and the question is expected to be stored with is_show_user_name
		// 0.
		click(a, R.id.cb_is_niming);
		pick(tags, 2);
		click(a, R.id.tv_sure);

		waitFor(a::isFinishing);
		Map<String, Object> q = backend.table("mindask").get(0);
		assertEquals("孩子不爱说话", q.get("mindask_title"));
		assertEquals("0", q.get("is_show_user_name"));
		assertTrue(Backend.same(user.get("user_id"), q.get("mindask_user_id")));
		assertTrue(Backend.same(3, ((List<?>) q.get("label_ids")).get(0)));
	}

	@Test
	public void questionNeedsATitleAndALabel() {
		logIn("13800000003");
		SendQuestionActivity form = Robolectric.buildActivity(SendQuestionActivity.class).setup().get();
		AbsListView tags = form.findViewById(R.id.gv_tag_list);
		waitFor(() -> tags.getAdapter().getCount() == 5);
		// Submitted with nothing filled, the title check answers first. Once a title is set, the
		// label check answers next. Both toasts are read without waiting.
		click(form, R.id.tv_sure);
		assertEquals("请添加标题", ShadowToast.getTextOfLatestToast());
		text(form, R.id.et_title, "标题");
		click(form, R.id.tv_sure);
		assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());

		SendQuestionActivityTwo wizard = Robolectric.buildActivity(SendQuestionActivityTwo.class).setup().get();
		click(wizard, R.id.ll_heart_one);
		click(wizard, R.id.tv_sure);
		assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
		text(wizard, R.id.et_title, "标题");
		click(wizard, R.id.tv_sure);
		// This second tv_sure passes the content step with the content left empty.
		click(wizard, R.id.tv_sure);
		// tv_yes and tv_show_all take the other branches from the ones askThroughTheWizard takes.
		click(wizard, R.id.tv_yes);
		click(wizard, R.id.tv_show_all);
		click(wizard, R.id.tv_sure);
		assertEquals("请选择标签！", ShadowToast.getTextOfLatestToast());
		// The wizard stays on the label step, whose heading is in the window's tv_title.
		assertEquals("选择标签", shown(wizard.getWindow().getDecorView(), R.id.tv_title));
		// None of the refusals reached the server.
		assertTrue(backend.table("mindask").isEmpty());
	}

	@Test
	public void browseQuestionsByLabelAndMine() {
		Map<String, Object> me = logIn("13800000004");
		// The user's own question is in label 3, and another user's question is in label 4.
		String mine = ask(me, "如何和孩子沟通", 3, "0");
		ask(user("13800000005", ""), "工作压力大", 4, "0");
		// Label 3 is passed as the string 3.0, and the pager is expected to open on index 2, which
		// is the label id minus one.
		Intent byLabel = new Intent(context(), MoreQuestionActivity.class).putExtra("label_id", "3.0");
		MoreQuestionActivity more = Robolectric.buildActivity(MoreQuestionActivity.class, byLabel).setup().get();
		ViewPager pager = more.findViewById(R.id.vp_container);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5 && pager.getCurrentItem() == 2);
		assertEquals("亲子", pager.getAdapter().getPageTitle(2));
		// the pages of labels 3 and 4 (its neighbour), each with its own question
		waitFor(() -> titles(pager).size() == 2);
		// The titles are compared as sets, so the order of the pager's children does not matter.
		assertEquals(new HashSet<>(Arrays.asList("如何和孩子沟通", "工作压力大")), new HashSet<>(titles(pager)));

		MineAnswerActivity list = Robolectric.buildActivity(MineAnswerActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.lv_content);
		// Only row 0, the user's own question, is checked.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("如何和孩子沟通", shown(row, R.id.tv_title));
		assertEquals("亲子", shown(row, R.id.tv_lable));
		// After the row click, the next started intent carries the same id string that ask
		// returned.
		rows.performItemClick(row, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(AnswerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(mine, detail.getStringExtra("mindask_id"));
	}

	/** Questions for teachers only are listed to teachers, not to other users. */
	@Test
	public void questionForTeachersOnlyIsListedToTeachers() {
		Map<String, Object> asker = logIn("13800000006");
		ask(asker, "只想问导师", 1, "1");
		ask(asker, "大家一起聊", 1, "0");
		// A user without a teacher_id sees only the open question in label 1.
		assertEquals(Arrays.asList("大家一起聊"), titlesOfLabel1());
		// logIn's extra key/value pair gives this login teacher_id 3.
		logIn("13800000007", "teacher_id", "3");
		// As a teacher, the same label lists both questions, the open one first.
		assertEquals(Arrays.asList("大家一起聊", "只想问导师"), titlesOfLabel1());
	}

	@Test
	public void teacherCommentsAskerRepliesPraisesAndDeletes() {
		// The asker exists only on the server and is not logged in on the device.
		Map<String, Object> asker = user("13800000008", "");
		String id = ask(asker, "总是焦虑", 5, "0");
		logIn("13800000009", "teacher_id", "2", "user_name", "王老师");
		AnswerDetailActivity teacher = detail(id);
		// tv_ping_lun_content opens the comment box before et_discussion is filled.
		click(teacher, R.id.tv_ping_lun_content);
		text(teacher, R.id.et_discussion, "试试每天散步");
		click(teacher, R.id.tv_send);
		// Three rows: the header, the one comment and the footer.
		waitFor(() -> comments(teacher).getCount() == 3);
		teacher.finish();

		// Switches the device to the asker by writing the user preferences directly: user_id from
		// the asker's row and an empty teacher_id.
		context().getSharedPreferences("user", 0).edit().putInt("user_id", ((Number) asker.get("user_id")).intValue())
				.putString("teacher_id", "").commit();
		AnswerDetailActivity a = detail(id);
		waitFor(() -> comments(a).getCount() == 3);
		View row = row(a);
		assertEquals("王老师", shown(row, R.id.tv_name));
		// tv_reply on the teacher's comment row aims the next send at that comment.
		row.findViewById(R.id.tv_reply).performClick();
		text(a, R.id.et_discussion, "谢谢老师");
		click(a, R.id.tv_send);
		// Waits for three things together: the reply stored as a second discussion row, a praise
		// number on the comment row, and one reply view under the last comment row. With one
		// comment the count is 3, and 3 minus 2 gives position 1, the same row that row(a) reads.
		waitFor(() -> backend.table("mindask_discussion").size() == 2 && !shown(row(a), R.id.tv_praise_num).isEmpty()
				&& ((ViewGroup) row(comments(a), a, comments(a).getCount() - 2).findViewById(R.id.ll_discuss_content)).getChildCount() == 1);
		// The reply nests under the comment, so the list still has three rows.
		assertEquals(3, comments(a).getCount());
		View reply = ((ViewGroup) row(a).findViewById(R.id.ll_discuss_content)).getChildAt(0);
		assertEquals("谢谢老师", shown(reply, R.id.tv_answer_content));
		assertEquals("王老师", shown(reply, R.id.tv_reply_user_name));

		row(a).findViewById(R.id.ll_zan).performClick();
		// The first praise shows a count of 1. The second tap below is answered with a toast.
		waitFor(() -> "1".equals(shown(row(a), R.id.tv_praise_num)));
		row(a).findViewById(R.id.ll_zan).performClick();
		waitFor(() -> "您已经赞过了！！".equals(ShadowToast.getTextOfLatestToast()));

		click(a, R.id.iv_more);
		// The asker's menu shows the tv_04 delete entry, which onlyTheAskerIsOfferedDelete checks
		// is hidden from another user.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_04).getVisibility());
		click(a, R.id.tv_04);
		waitFor(a::isFinishing);
		assertTrue(backend.table("mindask").isEmpty());
		// Deleting the question also leaves no discussion rows.
		assertTrue(backend.table("mindask_discussion").isEmpty());
	}

	@Test
	public void onlyTheAskerIsOfferedDelete() {
		String id = ask(user("13800000010", ""), "失眠", 1, "0");
		logIn("13800000011");
		AnswerDetailActivity a = detail(id);
		// Waits for the header to show the question's title, so the menu is opened after the data
		// has loaded.
		waitFor(() -> "失眠".equals(shown(comments(a).getView(0, null, a.findViewById(R.id.lv_content)), R.id.tv_title)));
		click(a, R.id.iv_more);
		assertEquals(View.GONE, a.findViewById(R.id.tv_04).getVisibility());
		// The question is still stored.
		assertEquals(1, backend.table("mindask").size());
	}

	/** Load-more fetches the general comments past the first page: each is listed once, the teacher's once, on top. */
	@Test
	public void loadMoreListsEveryCommentOnce() {
		Map<String, Object> asker = logIn("13800000012");
		String id = ask(asker, "压力太大", 2, "0");
		// expected begins with the teacher's comment. Each general comment is inserted at index 1,
		// so after i = 2 it reads teacher, comment 2, comment 1. It ends as the teacher's comment,
		// then comment 22 down to comment 1.
		List<String> expected = new ArrayList<>(Arrays.asList("老师的建议"));
		// The teacher_id 4 on this user makes this the teacher's comment, because comment copies
		// teacher_id into the row.
		comment(id, user("13800000013", "4"), "老师的建议");
		for (int i = 1; i <= 22; i++) {
			comment(id, asker, "评论" + i);
			expected.add(1, "评论" + i);
		}
		AnswerDetailActivity a = detail(id);
		ListView list = a.findViewById(R.id.lv_content);
		// The first load gives 1 + 21 + 1 rows: the header, 21 comment rows (the teacher's and 20
		// general ones) and the footer.
		waitFor(() -> comments(a).getCount() == 1 + 21 + 1);
		// Selecting the footer row and waiting for it to be visible puts the list at its end
		// before the fling triggers load-more.
		list.setSelection(comments(a).getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == comments(a).getCount() - 1);
		list.fling(3000);
		// All 23 comments are expected after load-more: the teacher's and all 22 general ones.
		waitFor(() -> comments(a).getCount() == 1 + 23 + 1);
		List<String> shown = new ArrayList<>();
		// Positions 1 to count minus 2 skip the header and the footer.
		for (int p = 1; p < comments(a).getCount() - 1; p++) {
			shown.add(shown(row(comments(a), a, p), R.id.tv_content));
		}
		assertEquals(expected, shown);
	}

	// ---- helpers ----

	/** A user row on the server, not logged in on the device. */
	private static Map<String, Object> user(String phone, String teacherId) {
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("user_phone", phone);
		u.put("user_name", "user" + phone);
		u.put("teacher_id", teacherId);
		// Returns the inserted row, from which callers read the assigned user_id.
		return backend.insert("user", u);
	}

	/** A question on the server as addMindAsk.do stores it; returns its id as the app passes it. */
	private static String ask(Map<String, Object> user, String title, int labelId, String teachersOnly) {
		Map<String, Object> q = new LinkedHashMap<>();
		q.put("mindask_user_id", user.get("user_id"));
		q.put("mindask_title", title);
		q.put("mindask_content", title + "，怎么办？");
		q.put("is_show_user_name", "1");
		// is_show_all carries the teachersOnly value. A value of 1 hides the question from users
		// without a teacher_id, as questionForTeachersOnlyIsListedToTeachers shows.
		q.put("is_show_all", teachersOnly);
		q.put("mood", "1");
		// label_ids is a list of one label id, in the same shape the posting tests read back.
		q.put("label_ids", new ArrayList<>(Arrays.asList(labelId)));
		q.put("read_num", 0);
		q.put("create_time", Backend.now());
		// The id is returned as a string, the form the detail screen takes in its mindask_id
		// extra.
		return String.valueOf(backend.insert("mindask", q).get("mindask_id"));
	}

	/** A first comment on the question as addMindAskDiscussion.do stores it; a teacher's when the user has a teacher_id. */
	private static void comment(String mindaskId, Map<String, Object> user, String content) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("mindask_id", mindaskId);
		d.put("discussion_user_id", user.get("user_id"));
		// The commenter is both the author and the reply target, which is how a first comment is
		// stored.
		d.put("reply_discussion_user_id", user.get("user_id"));
		// teacher_id is the user's teacher_id as a string, or empty when the row has none.
		d.put("teacher_id", user.get("teacher_id") == null ? "" : String.valueOf(user.get("teacher_id")));
		d.put("discussion_content", content);
		d.put("discussion_pic", "");
		d.put("discussion_type", "0");
		d.put("praise", 0);
		d.put("create_time", Backend.now());
		backend.insert("mindask_discussion", "discussion_id", d);
	}

	private static List<String> titlesOfLabel1() {
		Intent byLabel = new Intent(context(), MoreQuestionActivity.class).putExtra("label_id", "1.0");
		ViewPager pager = Robolectric.buildActivity(MoreQuestionActivity.class, byLabel).setup().get()
				.findViewById(R.id.vp_container);
		// Also waits for at least one title, so the callers rely on label 1 always having a
		// visible question.
		waitFor(() -> pager.getAdapter().getCount() == 5 && !titles(pager).isEmpty());
		return titles(pager);
	}

	/** The question titles the pager's pages list, page by page. */
	private static List<String> titles(ViewPager pager) {
		List<String> out = new ArrayList<>();
		// Only the pages the pager has created are among its children, not all five labels.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = pager.getChildAt(i).findViewById(R.id.lv_container);
			Adapter rows = list.getAdapter();
			// The first and last rows of each page are skipped, and only the rows between them
			// count as question titles.
			for (int p = 1; p < rows.getCount() - 1; p++) {
				out.add(shown(rows.getView(p, null, list), R.id.tv_title));
			}
		}
		return out;
	}

	private static AnswerDetailActivity detail(String id) {
		Intent intent = new Intent(context(), AnswerDetailActivity.class).putExtra("mindask_id", id);
		return Robolectric.buildActivity(AnswerDetailActivity.class, intent).setup().get();
	}

	/** The question's list: its header, the comments, the load-more footer. */
	private static Adapter comments(Activity a) {
		return ((ListView) a.findViewById(R.id.lv_content)).getAdapter();
	}

	/** The first comment's row. */
	private static View row(Activity a) {
		// Position 1 is the first comment, because row 0 is the question header.
		return row(comments(a), a, 1);
	}

	private static View row(Adapter rows, Activity a, int position) {
		return rows.getView(position, null, a.findViewById(R.id.lv_content));
	}

	private static void pick(AbsListView grid, int position) {
		// A fresh view from the adapter is clicked, so picking works whether or not the grid has
		// laid out its children.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void text(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String shown(View parent, int id) {
		TextView v = parent.findViewById(id);
		// Returns null instead of throwing when the parent has no view with this id.
		return v == null ? null : v.getText().toString();
	}
}
