/*
 * Drives the home screen's two carousels through to the detail screens they open, and checks what
 * those screens list once the test backend has answered. firstPage waits until a carousel's
 * ViewPager holds a page and returns that page, so a click lands on real content. text reads a
 * TextView's string for the assertions. Each test opens an activity, clicks, and then opens the
 * next screen from the intent that next returns for the previous screen, so the screens are opened
 * in that order.
 */
package com.fennebex.xingfu.activity;

import static com.fennebex.xingfu.activity.FamousTeachersJobsTest.item;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.next;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.open;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 34: a news article and a lecture, with their pictures. */
public class NewsJobsTest extends ServerTestBase {

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView, and
	 * NullPointerException if the view has no such id.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The first page of a carousel on the home screen, once the server has filled it. */
	static View firstPage(XingFuExActivity home, int pagerId) {
		View screen = home.getWindow().getDecorView();
		// Checks both conditions because the pager can exist before the server's answer fills it,
		// and getChildAt(0) returns null until it has a child.
		waitFor(() -> screen.findViewById(pagerId) != null && ((ViewPager) screen.findViewById(pagerId)).getChildCount() > 0);
		return ((ViewPager) screen.findViewById(pagerId)).getChildAt(0);
	}

	@Test
	public void newsFromTheShowCarouselShowsItsTextAndOpensItsPicture() {
		XingFuExActivity home = open(XingFuExActivity.class, new Intent());
		// The second bottom tab is selected first, and vp_advertisement is looked up in the window
		// only after this click.
		home.findViewById(R.id.iv_bottom_two).performClick();
		firstPage(home, R.id.vp_advertisement).findViewById(R.id.iv_page_image).performClick();
		ZiXunActivity news = open(ZiXunActivity.class, next(home, ZiXunActivity.class));
		ListView list = news.findViewById(R.id.lv_content);
		// The count is written as three ones, and only rows 0 and 1 are checked below: the title
		// row and the picture row.
		waitFor(() -> list.getAdapter().getCount() == 1 + 1 + 1);
		assertEquals("周末讲座：和家人好好说话", text(item(list, 0), R.id.tv_title));
		assertEquals("浏览：13", text(item(list, 0), R.id.read_num));
		View picture = item(list, 1);
		// The caption is expected with its four leading spaces, so a trimmed caption fails this
		// assertion.
		assertEquals("    讲座海报", text(picture, R.id.tv_bottom));
		picture.findViewById(R.id.iv_image_zixun).performClick();
		Intent viewer = next(news, PhotoViewPagerActivity.class);
		// The default of -1 makes an absent extra fail, instead of passing as the expected page 0.
		assertEquals(0, viewer.getIntExtra("page", -1));
		// image_list is a JSON array string holding the one picture's address.
		assertEquals("[\"http://www.app-server.example/HappyHui/pic/info_1.png\"]", viewer.getStringExtra("image_list"));
	}

	@Test
	public void lectureFromTheHomeCarouselShowsItsFactsAndAnUnknownOneSaysSo() {
		XingFuExActivity home = open(XingFuExActivity.class, new Intent());
		// This carousel is on the screen as it first opens, so no tab click comes before it.
		firstPage(home, R.id.vp_adv_calss).findViewById(R.id.iv_image).performClick();
		HeartZiXunActivity lecture = open(HeartZiXunActivity.class, next(home, HeartZiXunActivity.class));
		ListView list = lecture.findViewById(R.id.lv_content);
		// Rows 0 and 1 are checked below: the header with the lecture's facts, and the picture
		// row.
		waitFor(() -> list.getAdapter().getCount() == 1 + 1 + 1);
		View header = item(list, 0);
		assertEquals("主讲导师:王老师", text(header, R.id.tv_teacher));
		assertEquals("活动地址:市图书馆三楼报告厅", text(header, R.id.tv_address));
		assertEquals("用费资讯:免费", text(header, R.id.tv_fee));
		assertEquals("讲座海报", text(item(list, 1), R.id.tv_bottom));

		// A second screen opened for an id with no content is expected to report that in a toast
		// instead of listing rows.
		open(HeartZiXunActivity.class, new Intent().putExtra("info_id", "99"));
		waitFor(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
