/*
 * Checks the personal list screens built on ViewPager pages: MineManager for posts, comments and
 * bookings, GuanZhuActivity for follows and MineCollectionActivity for collections. Backend rows
 * are seeded first and then each screen is started. page() finds the list of the page in view, and
 * rows are rendered straight from the adapter. Tab clicks switch the pager, so page() is called
 * again after every switch.
 */
package com.fennebex.xingfu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

/** Jobs 9 and 10: my posts, comments and bookings; my follows and my collections. */
public class MineListsJobsTest extends AccountTestBase {

	/** The list of the pager's page that shows now (its scroll run to the end, as drawing would). */
	private static ListView page(ViewPager pager) {
		// Idling for a second lets the pager's scroll run. computeScroll then applies the
		// scroller's position, as a draw pass would, so getScrollX reflects the page switched to.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// The page whose left edge equals the scroll offset is the one in view. Example: with
			// page width w, page 1 sits at left w once scrollX is w.
			if (child.getLeft() == pager.getScrollX()) {
				return child.findViewById(R.id.lv_content);
			}
		}
		// No child being aligned with the scroll offset means no page is in view.
		throw new AssertionError("no page shown");
	}

	private static String row(ListView list, int position, int id) {
		// A row is rendered fresh from the adapter, so its text can be read without the list being
		// laid out or the row being on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void showsMyPostsCommentsAndBookings() {
		Object me = logIn("13800000001", "user_name", "小王").get("user_id");
		Object share = row("share", "user_id", me, "share_type", "1", "share_title", "春游", "share_content", "山上",
				"create_time", "2024-04-01 10:00:00", "imageList",
				Collections.singletonList(Collections.singletonMap("share_pic", "http://x.example/pic/s.png")))
				.get("share_id");
		Object other = row("user", "user_name", "别人").get("user_id");
		Object theirs = row("share", "user_id", other, "share_type", "1", "share_title", "他的").get("share_id");
		// A comment written by me on another user's share, so the comments page has a row that
		// links to that share's owner.
		row("discussion", "user_id", me, "type", 1, "tv_id", theirs, "_title", "他的",
				"discussion_content", "真好", "create_time", "2024-04-02 10:00:00");

		MineManager manager = start(MineManager.class,
				new Intent(context(), MineManager.class).putExtra("type", "0"));
		waitFor(() -> text(manager, R.id.tv_fabu_num).equals("1") && text(manager, R.id.tv_pinglun_num).equals("1"));
		assertEquals("小王", text(manager, R.id.tv_user_name));
		ViewPager pager = manager.findViewById(R.id.vp_content);
		ListView posts = page(pager);
		waitFor(() -> posts.getAdapter().getCount() == 1);
		assertEquals("春游", row(posts, 0, R.id.tv_title));
		posts.performItemClick(null, 0, 0);
		Intent detail = shadowOf(manager).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(share), detail.getStringExtra("share_id"));

		manager.findViewById(R.id.rl_pinglun).performClick();
		assertEquals("我的评论", text(manager, R.id.tv_title));
		ListView comments = page(pager);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		// The comment text is expected with a leading dash.
		assertEquals("-真好", row(comments, 0, R.id.tv_discuss));
		assertEquals("他的", row(comments, 0, R.id.tv_content));
		comments.performItemClick(null, 0, 0);
		detail = shadowOf(manager).getNextStartedActivity();
		// Opening the comment passes the share owner's id as an int extra.
		assertEquals(((Long) other).intValue(), detail.getIntExtra("attention_user_id", 0));

		manager.findViewById(R.id.rl_yuyue).performClick();
		assertEquals("我的预约", text(manager, R.id.tv_title));
		// Nothing was seeded for bookings, so that page's list is empty.
		assertEquals(0, page(pager).getCount());
	}

	@Test
	public void showsMyFollowsAndMyCollections() {
		Object me = logIn("13800000001").get("user_id");
		Object teacher = row("teacher", "teacher_name", "李老师", "teacher_introduce", "心理").get("teacher_id");
		Object friend = row("user", "user_name", "小红", "introduce", "爱画画").get("user_id");
		Object share = row("share", "user_id", friend, "share_type", "2", "share_title", "舞蹈",
				"share_pic_path", "http://x.example/pic/d.png").get("share_id");
		Object radio = row("radio", "user_id", friend, "radio_title", "晚安", "radio_time", 65).get("radio_id");
		// One follow of each attention type and, below, one collection of each of two types.
		row("attention", "user_id", me, "attention_type", "1", "teacher_id", teacher);
		row("attention", "user_id", me, "attention_type", "2", "attention_user_id", friend);
		row("collection", "user_id", me, "collection_type", "1", "share_id", share);
		row("collection", "user_id", me, "collection_type", "3", "radio_id", radio);

		GuanZhuActivity follows = start(GuanZhuActivity.class);
		ViewPager pager = follows.findViewById(R.id.vp_content);
		ListView teachers = page(pager);
		waitFor(() -> teachers.getAdapter().getCount() == 1);
		assertEquals("李老师", row(teachers, 0, R.id.tv_name));
		teachers.performItemClick(null, 0, 0);
		assertEquals(String.valueOf(teacher), shadowOf(follows).getNextStartedActivity().getStringExtra("teacher_id"));
		follows.findViewById(R.id.rl_showke).performClick();
		ListView users = page(pager);
		waitFor(() -> users.getAdapter().getCount() == 1);
		assertEquals("小红", row(users, 0, R.id.tv_name));

		// unfollowed from one of her shares
		ShareDetailActivity detail = start(ShareDetailActivity.class, new Intent(context(), ShareDetailActivity.class)
				.putExtra("share_id", String.valueOf(share)).putExtra("attention_user_id", ((Long) friend).intValue()));
		waitFor(() -> text(detail, R.id.tv_name).equals("小红"));
		detail.findViewById(R.id.iv_more).performClick();
		detail.findViewById(R.id.tv_02).performClick();
		waitForToast("取消成功");
		// After the unfollow, no follow of type 2 remains in the backend.
		assertEquals(0, backend.filter("attention", a -> "2".equals(a.get("attention_type"))).size());

		MineCollectionActivity kept = start(MineCollectionActivity.class);
		ViewPager keptPager = kept.findViewById(R.id.vp_content);
		ListView shows = page(keptPager);
		// The wait is for 2 rows although only one share is collected. Row 0 holds that share.
		waitFor(() -> shows.getAdapter().getCount() == 2);
		assertEquals("舞蹈", row(shows, 0, R.id.tv_title));
		kept.findViewById(R.id.rl_two).performClick();
		ListView programmes = page(keptPager);
		waitFor(() -> programmes.getAdapter().getCount() == 2);
		// The collected radio row shows its title and its owner's name.
		assertEquals("晚安", row(programmes, 0, R.id.tv_title));
		assertEquals("小红", row(programmes, 0, R.id.tv_name));
	}
}
