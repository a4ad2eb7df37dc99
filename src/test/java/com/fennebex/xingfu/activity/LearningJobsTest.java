/*
 * Drives the learning screen through its UI, starting from the home activity. learningPage clicks
 * the teacher strip's more link and opens the MingShiClassesActivity that home started. studyPage
 * builds on it: it clicks the second child of the top tab bar and checks that the pager moved to
 * page index 1. One test opens a sheet from the first page and expects a CaiJiActivity start. The
 * other reads the study list's abroad card, follows its first entry into XinFuYouActivity and
 * checks the detail fields loaded from the server.
 */
package com.fennebex.xingfu.activity;

import static com.fennebex.xingfu.activity.FamousTeachersJobsTest.item;
import static com.fennebex.xingfu.activity.LiuYanJobsTest.withText;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.next;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;

import org.junit.Test;

/**
 * Job 33: the learning page, which the classes page opened from the home feed's teacher strip
 * hosts, and the study tours on its second page.
 */
public class LearningJobsTest extends ServerTestBase {

	/** From the home feed's teacher strip (更多) to the learning page. */
	static MingShiClassesActivity learningPage() {
		XingFuExActivity home = open(XingFuExActivity.class, new Intent());
		home.findViewById(R.id.ll_more_teacher).performClick();
		// The intent is taken from what home actually started, so the classes screen opens with
		// whatever extras the strip click put into it.
		return open(MingShiClassesActivity.class, next(home, MingShiClassesActivity.class));
	}

	/** The learning page, switched by its second title to the study page. */
	static MingShiClassesActivity studyPage() {
		MingShiClassesActivity learning = learningPage();
		((ViewGroup) learning.findViewById(R.id.top_tap)).getChildAt(1).performClick();
		// Index 1 is the second page, so this fails at once if the tab click does not switch the
		// pager.
		assertEquals(1, ((ViewPager) learning.findViewById(R.id.vp_content)).getCurrentItem());
		return learning;
	}

	@Test
	public void learningPageSheetStartsTheLiveCapture() {
		MingShiClassesActivity learning = learningPage();
		ViewPager pages = learning.findViewById(R.id.vp_content);
		// The sheet opener is clicked only once the pager holds both of its pages.
		waitFor(() -> pages.getChildCount() == 2);
		learning.findViewById(R.id.tv_zhibo).performClick();
		// Idling the main looper lets the sheet show, so its button is then present in the
		// window's view tree for withText to find.
		shadowOf(Looper.getMainLooper()).idle();
		withText(learning.getWindow().getDecorView(), "开始直播").performClick();
		next(learning, CaiJiActivity.class);
	}

	@Test
	public void studyTourCardOpensItsDetails() {
		MingShiClassesActivity learning = studyPage();
		ListView list = learning.findViewById(R.id.lv_aboard_study_list);
		// The wait ends only when the adapter holds 3 + 2, that is five, rows.
		waitFor(() -> list.getAdapter().getCount() == 3 + 2);
		LinearLayout abroad = item(list, 1).findViewById(R.id.ll_horizontal_content);
		assertEquals(2, abroad.getChildCount());
		// The same list item also carries a pager with exactly one page.
		assertEquals(1, ((ViewPager) item(list, 1).findViewById(R.id.vp_pager)).getAdapter().getCount());
		assertEquals("牛津", ((TextView) abroad.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		abroad.getChildAt(0).findViewById(R.id.ll_teacher).performClick();

		// The tour screen opens with the intent the card click started, so it receives that card's
		// extras.
		XinFuYouActivity tour = open(XinFuYouActivity.class, next(learning, XinFuYouActivity.class));
		TextView title = tour.findViewById(R.id.tv_title);
		waitFor(() -> title.getText().toString().equals("牛津积极心理学夏校"));
		assertEquals("¥26000", ((TextView) tour.findViewById(R.id.tv_pay)).getText().toString());
		assertEquals("出团日期:2017-07-05", ((TextView) tour.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("浏览：1", ((TextView) tour.findViewById(R.id.tv_scan_num)).getText().toString());
		assertEquals("订购：3", ((TextView) tour.findViewById(R.id.tv_buy_num)).getText().toString());
	}
}
