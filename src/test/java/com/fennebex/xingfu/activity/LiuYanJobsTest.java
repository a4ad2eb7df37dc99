/*
 * Exercises the LiuYanActivity message board end to end against the stub backend. In the first
 * test a user posts, then a teacher logged in on the same device replies and deletes the post. The
 * second checks that a stranger gets no delete confirmation and that blank text is not sent. The
 * third follows the teacher from the board and hands the result back to the teacher page. The
 * static helpers withText, row, write and openBoard are shared; LearningJobsTest also imports
 * withText.
 */
package com.fennebex.xingfu.activity;

import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.message;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.next;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.open;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.openTeacher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 30: the teacher's message board. */
public class LiuYanJobsTest extends ServerTestBase {

	/** The view showing this text under root, or null. */
	static View withText(View root, String text) {
		// The search is depth-first and pre-order: a match at root wins before any child is looked
		// at, so with duplicate texts the earliest view in tree order is returned.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Recursion reaches nested groups at any depth. A null from a subtree means the
				// search moves on to the next sibling.
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// Null is returned when neither root nor any descendant matches. A leaf that is not a
		// TextView always ends here.
		return null;
	}

	/** The row on screen at this item position (after the list's layout), or null. */
	static View row(ListView list, int position) {
		// Item positions count from the first data item, but getChildAt counts only laid-out
		// children, headers included. Adding the header count and subtracting the first visible
		// position converts one to the other. Example: one header and first visible position 0 put
		// item 0 at child 1. A position off screen gives an index outside the children, and
		// getChildAt returns null.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	static void write(LiuYanActivity board, View opener, String text) {
		// The opener click must reveal the bottom input bar. The assertion fails before any text
		// is typed if it does not.
		opener.performClick();
		assertEquals(View.VISIBLE, board.findViewById(R.id.ll_bottom).getVisibility());
		((EditText) board.findViewById(R.id.et_discussion)).setText(text);
		// Sending is not awaited here; callers wait on the count or on the list changing.
		board.findViewById(R.id.tv_send).performClick();
	}

	static LiuYanActivity openBoard(String teacherId) {
		// The board opens with isAttention false, so both tests that use openBoard start from the
		// same follow state.
		return open(LiuYanActivity.class, new Intent().putExtra("teacher_id", teacherId).putExtra("isAttention", false));
	}

	@Test
	public void userWritesTheTeacherRepliesAndDeletes() {
		Object userId = logIn("13800000011", "user_name", "小王").get("user_id");
		// One message is seeded first, so after the new post the count is expected to read 2.
		message(userId, "1", "第一条");
		TeacherActivityTwo page = openTeacher(new Intent().putExtra("teacher_id", "1"));
		((View) page.findViewById(R.id.lv_liu_yan).getParent()).findViewById(R.id.ll_more).performClick();
		Intent boardIntent = next(page, LiuYanActivity.class);
		assertEquals("1", boardIntent.getStringExtra("teacher_id"));
		LiuYanActivity board = open(LiuYanActivity.class, boardIntent);
		ListView list = board.findViewById(R.id.lv_content);
		write(board, board.findViewById(R.id.tv_ping_lun_content), "老师，怎样缓解焦虑？");
		TextView count = board.findViewById(R.id.tv_liuyan_num);
		// The count reaching 2 shows that the post's round trip has finished. Row 0 is then
		// expected to hold the newest message together with the writer's name.
		waitFor(() -> count.getText().toString().equals("2"));
		assertEquals("老师，怎样缓解焦虑？", ((TextView) row(list, 0).findViewById(R.id.tv_content)).getText().toString());
		assertEquals("小王", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());

		// A second account whose teacher_id is 1 logs in, so this session is the teacher of the
		// board opened next.
		logIn("13900000011", "teacher_id", "1", "user_name", "林静");
		LiuYanActivity teacherBoard = openBoard("1");
		ListView teacherList = teacherBoard.findViewById(R.id.lv_content);
		// Adapter counts here run one above the number of messages: 3 for the two messages here,
		// and 2 for one message in the next test.
		waitFor(() -> teacherList.getAdapter().getCount() == 3);
		write(teacherBoard, row(teacherList, 0).findViewById(R.id.tv_reply), "先试试深呼吸。");
		// The reply appears as the first child of row 0's discussion container. It carries the
		// teacher's name and the name of the user being answered.
		waitFor(() -> ((LinearLayout) row(teacherList, 0).findViewById(R.id.ll_discuss_content)).getChildCount() == 1);
		View reply = ((LinearLayout) row(teacherList, 0).findViewById(R.id.ll_discuss_content)).getChildAt(0);
		assertEquals("先试试深呼吸。", ((TextView) reply.findViewById(R.id.tv_answer_content)).getText().toString());
		assertEquals("林静", ((TextView) reply.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("小王", ((TextView) reply.findViewById(R.id.tv_reply_user_name)).getText().toString());

		// A long click on the message body is what brings up the delete confirmation.
		row(teacherList, 0).findViewById(R.id.message_view).performLongClick();
		withText(teacherBoard.getWindow().getDecorView(), "确定").performClick();
		waitFor(() -> teacherList.getAdapter().getCount() == 2);
		// Only the seeded message is left in the backend, so the row that was deleted is the
		// user's new post.
		assertEquals(1, backend.table("teacher_message").size());
		assertEquals("第一条", backend.table("teacher_message").get(0).get("message_content"));
	}

	@Test
	public void onlyTheWriterOrTheTeacherMayDeleteAndEmptyTextIsNotSent() {
		message(logIn("13800000012").get("user_id"), "1", "别人的留言");
		logIn("13800000013");
		LiuYanActivity board = openBoard("1");
		ListView list = board.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 2);
		row(list, 0).findViewById(R.id.message_view).performLongClick();
		// This user neither wrote the message nor is its teacher, so no confirm button appears.
		assertNull(withText(board.getWindow().getDecorView(), "确定"));
		// Text that is only whitespace. After the main looper idles, the table still holds just
		// the one seeded row.
		write(board, board.findViewById(R.id.tv_ping_lun_content), "  ");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, backend.table("teacher_message").size());
	}

	@Test
	public void followFromTheBoardReachesTheTeacherPage() {
		message(logIn("13800000014").get("user_id"), "2", "你好");
		TeacherActivityTwo page = openTeacher(new Intent().putExtra("teacher_id", "2"));
		((View) page.findViewById(R.id.lv_liu_yan).getParent()).findViewById(R.id.ll_more).performClick();
		Intent boardIntent = next(page, LiuYanActivity.class);
		LiuYanActivity board = open(LiuYanActivity.class, boardIntent);
		board.findViewById(R.id.iv_more).performClick();
		View follow = withText(board.getWindow().getDecorView(), "关注");
		// the follow request runs in place, so its answer is handled when the main looper is idle
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		follow.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, backend.where("attention", "teacher_id", "2").size());
		board.findViewById(R.id.iv_more).performClick();
		assertTrue(withText(board.getWindow().getDecorView(), "取消关注") != null);
		board.findViewById(R.id.iv_back).performClick();
		assertTrue(board.isFinishing());
		// Robolectric does not deliver activity results by itself, so the board's result code and
		// intent are handed to the teacher page by hand. The page must then show the unfollow
		// label.
		shadowOf(page).receiveResult(boardIntent, shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
		assertEquals("取消关注", ((TextView) page.findViewById(R.id.tv_attention)).getText().toString());
	}
}
