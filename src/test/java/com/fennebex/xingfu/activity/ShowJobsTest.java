/*
 * Drives the show-contest, event, feature and older-home screens against the stub backend, reusing
 * the share tests' tap, sheet, pick and row helpers plus a next() helper that yields the intent an
 * activity started. It votes for a contestant, repeats the vote within the same day, and votes
 * after a login made from the contestant page. It opens an event and a feature from their lists
 * and posts a located picture from the second launcher activity. Each test checks both the screen
 * text and the backend rows.
 */
package com.fennebex.xingfu.activity;

import static com.fennebex.xingfu.activity.ShareJobsTest.click;
import static com.fennebex.xingfu.activity.ShareJobsTest.pick;
import static com.fennebex.xingfu.activity.ShareJobsTest.row;
import static com.fennebex.xingfu.activity.ShareJobsTest.sheet;
import static com.fennebex.xingfu.activity.ShareJobsTest.text;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.fennebex.xingfu.MainActivity;
import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.Backend;

/** Jobs 21 to 23: the show contest, an event and a feature, the older home with its drawer. */
public class ShowJobsTest extends ServerTestBase {

	@Test
	public void aContestantFromTheShowWallIsVotedForOnceADay() {
		logIn("13800000021");
		XingFuExActivity home = Robolectric.buildActivity(XingFuExActivity.class).setup().get();
		click(home, R.id.iv_bottom_two);
		// The wall's row at position 2 holds the first contestant.
		assertEquals("NO.1:李芳", row(home, R.id.fall_water_list, 2, R.id.tv_name));
		waitFor(() -> text(home, R.id.tv_company).equals("主办方：幸福会杭州站"));
		// Stepping right moves the organiser strip to the next event, whose city is expected to be
		// the one checked below.
		click(home, R.id.point_right);
		assertEquals("南京", text(home, R.id.tv_city));

		ListView wall = home.findViewById(R.id.fall_water_list);
		wall.getAdapter().getView(2, null, wall).findViewById(R.id.rl_left).performClick();
		TaiTaiActivity t = Robolectric.buildActivity(TaiTaiActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The contestant starts at 12 votes; one vote brings her to 13.
		waitFor(() -> "12".equals(text(t, R.id.get_vote_num)));
		assertEquals(2, t.<GridView>findViewById(R.id.gv_imageList).getAdapter().getCount());
		click(t, R.id.btn_vote);
		waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13", text(t, R.id.get_vote_num));
		click(t, R.id.btn_vote);
		// The second vote on the same day is refused and leaves the count and the stored
		// show_votes at 13.
		waitFor(() -> "您今天已经投过票了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13", text(t, R.id.get_vote_num));
		assertEquals(13L, (long) Backend.number(backend.find("show", "show_user_id", "101").get("show_votes")));
	}

	/** A visitor sent to log in from a contestant's page votes as herself when she comes back. */
	@Test
	public void aVoteAfterLoggingInFromTheContestantsPageIsStored() {
		// The controller is kept so that the same activity can be paused and resumed after logging
		// in elsewhere.
		ActivityController<TaiTaiActivity> c = Robolectric.buildActivity(TaiTaiActivity.class,
				new Intent(context(), TaiTaiActivity.class).putExtra("show_user_id", "101")).setup();
		click(c.get(), R.id.btn_vote);
		next(c.get(), LoginActivity.class);
		Map<String, Object> me = logIn("13800000024");
		// Resuming lets the page pick up the login that happened while it was in the background;
		// the vote below is then stored under this user.
		c.pause().resume();
		click(c.get(), R.id.btn_vote);
		waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.where("vote", "user_id", me.get("user_id")).size());
	}

	@Test
	public void anEventAndAFeatureOpenFromTheirLists() {
		// the event that the show tab's organiser strip shows, then after a step right the next one
		XingFuExActivity home = Robolectric.buildActivity(XingFuExActivity.class).setup().get();
		click(home, R.id.iv_bottom_two);
		waitFor(() -> text(home, R.id.tv_company).equals("主办方：幸福会杭州站"));
		// The grandparent of the organiser text is the strip that carries the click listener.
		View strip = (View) home.findViewById(R.id.tv_company).getParent().getParent();
		strip.performClick();
		Activityactivity a = Robolectric.buildActivity(Activityactivity.class, next(home, Activityactivity.class)).setup().get();
		waitFor(() -> "幸福会杭州站".equals(text(a, R.id.tv_activity_company)));
		assertEquals("2016-10-01-2016-10-07", text(a, R.id.tv_activity_time));
		GridView pictures = a.findViewById(R.id.gv_imageList);
		assertEquals(2, pictures.getAdapter().getCount());
		// Tapping the second picture opens the viewer at page 1 with the whole image list.
		pictures.performItemClick(null, 1, 0);
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(1, viewer.getIntExtra("page", -1));
		assertTrue(viewer.getStringExtra("image_list").contains("guide_2.png"));
		click(home, R.id.point_right);
		strip.performClick();
		// After one step right the strip opens the second activity row in the table.
		assertEquals(String.valueOf(backend.table("activity").get(1).get("activity_id")),
				next(home, Activityactivity.class).getStringExtra("activity_id"));

		// a feature from the study page's list
		MingShiClassesActivity host = LearningJobsTest.studyPage();
		ListView features = host.findViewById(R.id.lv_aboard_study_list);
		// The study list must have more than four rows before its row at position 3, a feature, is
		// tapped.
		waitFor(() -> features.getAdapter().getCount() > 4);
		features.getAdapter().getView(3, null, features).findViewById(R.id.rl_hua_xu_item).performClick();
		HuaXuDetail h = Robolectric.buildActivity(HuaXuDetail.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView content = h.findViewById(R.id.lv_content);
		waitFor(() -> content.getAdapter().getCount() == 2);
		Map<String, Object> feature = backend.find("feature", "feature_id", h.getIntent().getStringExtra("feature_id"));
		assertEquals(feature.get("feature_title"), text(h, R.id.tv_title));
		// The feature page uses a full-width colon, unlike the share detail's view count.
		assertEquals("浏览：1", text(h, R.id.read_num));
	}

	@Test
	public void theOlderHomePostsAPictureWithTheLocationAndShowsItsDrawer() throws Exception {
		Map<String, Object> me = logIn("13800000023", "user_name", "老王");
		// the launcher's second entry, beside MainActivity's
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
		List<ResolveInfo> entries = context().getPackageManager().queryIntentActivities(launcher, 0);
		// The manifest declares two launcher activities, MainActivity first and this older home
		// second.
		assertEquals(MainActivity.class.getName(), entries.get(0).activityInfo.name);
		assertEquals(XingFuActivity.class.getName(), entries.get(1).activityInfo.name);
		XingFuActivity x = Robolectric.buildActivity(XingFuActivity.class,
				launcher.setClassName(context(), entries.get(1).activityInfo.name)).setup().get();
		waitFor(() -> x.findViewById(R.id.fall_water_list) != null);
		// the location service reports where the device is
		BDLocation here = new BDLocation();
		here.getAddress().province = "浙江";
		here.getAddress().city = "杭州";
		here.getAddress().district = "西湖区";
		// Calls the location listener directly with a made-up fix instead of waiting for the
		// location service to report one.
		x.new MyLocationListener().onReceiveLocation(here);
		ListView drawer = x.findViewById(R.id.left_drawer);
		assertEquals("杭州", ((android.widget.TextView) drawer.getAdapter().getView(0, null, drawer)
				.findViewById(R.id.tv_city)).getText().toString());

		click(x, R.id.tv_top_share_tag);
		click(x, R.id.tv_send_share);
		sheet(x, 1);
		pick(x, pictureFile("lake.png"));
		SendShareActivity s = Robolectric.buildActivity(SendShareActivity.class, shadowOf(x).getNextStartedActivity()).setup().get();
		click(s, R.id.rl_if_add_location);
		// The location line joins province, city and district with no separator, and the stored
		// share_address keeps the same text.
		assertEquals("浙江杭州西湖区", text(s, R.id.tv_location_text));
		((EditText) s.findViewById(R.id.et_title)).setText("西湖");
		click(s, R.id.send_share);
		waitFor(s::isFinishing);
		Map<String, Object> share = backend.table("share").get(0);
		assertEquals("浙江杭州西湖区", share.get("share_address"));
		assertTrue(Backend.same(me.get("user_id"), share.get("user_id")));
	}
}
