/*
 * Checks the teacher course screen TeacherStyleActivity and the video screen
 * TeacherStyleDetailActivity against the stub backend's tv, attention and discussion tables. The
 * first test opens a teacher's page, follows the teacher and switches seasons through the tab
 * strip. It then takes the video's detail intent and hands it to watch, which primes Robolectric's
 * media player and fake surface before the screen resumes. After that it plays and pauses the
 * video, toggles full screen in landscape and portrait, and posts a comment. The second test seeds
 * extra tv rows to reach eleven seasons and checks the tab count and the last tab's title.
 */
package com.fennebex.xingfu.activity;

import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.next;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;
import com.fennebex.xingfu.view.XvideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** Job 31: a teacher's course page by season, and a video with its comments. */
public class CourseJobsTest extends ServerTestBase {

	/** Opens the video screen with the device's parts: a surface, and a player that knows the video. */
	static TeacherStyleDetailActivity watch(Intent intent, String videoUrl) {
		// The source is registered with a duration of 60000 ms and a preparation delay of 10 ms,
		// so a player given that URL prepares instead of failing as an unknown source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(60000, 10));
		// Only create() runs here, so the surface callbacks can fire before start and resume begin
		// playback.
		ActivityController<TeacherStyleDetailActivity> c = Robolectric.buildActivity(TeacherStyleDetailActivity.class, intent).create();
		XvideoView surface = c.get().findViewById(R.id.x_video_view);
		// Robolectric creates no real surface, so each callback registered on the fake holder is
		// told the surface was created.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// The rest of the lifecycle then runs, leaving the screen resumed and visible.
		return c.start().resume().visible().get();
	}

	@Test
	public void userOpensASeasonAndWatchesAVideoWithComments() {
		logIn("13800000021", "user_name", "小李");
		TeacherStyleActivity course = open(TeacherStyleActivity.class,
				new Intent().putExtra("teacher_img_type", "1").putExtra("teacher_id", "1"));
		ViewPager seasons = course.findViewById(R.id.vp_class_content);
		waitFor(() -> seasons.getAdapter().getCount() == 2);
		TextView title = course.findViewById(R.id.tv_tui_jian_classes_title);
		assertEquals("认识情绪", title.getText().toString());
		// The dot strip holds one dot per season, two here, matching the pager's count.
		assertEquals(2, ((LinearLayout) course.findViewById(R.id.ll_point_bottom)).getChildCount());
		TextView follow = course.findViewById(R.id.tv_guanzhu);
		follow.performClick();
		// The button text changes only after the server answers, and one attention row for teacher
		// 1 must exist by then.
		waitFor(() -> follow.getText().toString().equals("取消关注"));
		assertEquals(1, backend.where("attention", "teacher_id", "1").size());
		// The tab strip's first child is the container of the tab views; child 1 is the second
		// season's tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) course.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("第二季", ((TextView) tabs.getChildAt(1).findViewById(R.id.psts_tab_title)).getText().toString());
		tabs.getChildAt(1).performClick();
		waitFor(() -> seasons.getCurrentItem() == 1);
		// With two pages and the pager's default of keeping one page on either side, both season
		// lists are children, and child 1 is the second season's.
		ListView secondSeason = (ListView) seasons.getChildAt(1);
		waitFor(() -> secondSeason.getAdapter().getCount() == 1);
		secondSeason.performItemClick(secondSeason.getChildAt(0), 0, 0);
		Intent detail = next(course, TeacherStyleDetailActivity.class);
		assertEquals("3", detail.getStringExtra("tv_id"));

		// a 4:3 video
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// Every new shadow player now reports 640x480, so the screen sizes the view for a 4:3
			// picture.
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 480);
		});
		TeacherStyleDetailActivity video = watch(detail, (String) backend.find("tv", "tv_id", "3").get("tv_path"));
		TextView videoTitle = video.findViewById(R.id.tv_video_title);
		waitFor(() -> videoTitle.getText().toString().equals("亲密关系中的沟通"));
		assertEquals("观看：1", ((TextView) video.findViewById(R.id.tv_watch_num)).getText().toString());
		// 100 ms of looper time covers the 10 ms preparation delay given in watch, so the player
		// has prepared and the loading bar is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, video.findViewById(R.id.pb_loading).getVisibility());
		assertTrue(((XvideoView) video.findViewById(R.id.x_video_view)).isPlaying());
		// Tapping this button pauses the video and sets the play drawable on it.
		video.findViewById(R.id.iv_play_or_stop).performClick();
		assertEquals(R.drawable.play_01, shadowOf(((ImageView) video.findViewById(R.id.iv_play_or_stop)).getDrawable()).getCreatedFromResId());

		// full screen on the turned screen keeps the video inside it, and back in portrait inside the 200dp area
		ViewGroup.LayoutParams size = video.findViewById(R.id.x_video_view).getLayoutParams();
		// `size` is the view's LayoutParams object, so its fields are read as each click left
		// them. Switching to landscape swaps the display's width and height before full screen is
		// requested.
		RuntimeEnvironment.setQualifiers("+land");
		DisplayMetrics screen = video.getResources().getDisplayMetrics();
		video.findViewById(R.id.iv_scale).performClick();
		assertTrue(size.width <= screen.widthPixels && size.height <= screen.heightPixels);
		RuntimeEnvironment.setQualifiers("+port");
		screen = video.getResources().getDisplayMetrics();
		video.findViewById(R.id.iv_scale).performClick();
		// Back in portrait, the height is bounded by the video area's layout height rather than by
		// the screen.
		assertTrue(size.width <= screen.widthPixels && size.height <= video.findViewById(R.id.video_layout).getLayoutParams().height);

		((EditText) video.findViewById(R.id.et_pinglun_content)).setText("讲得真好");
		video.findViewById(R.id.tv_send_text).performClick();
		ListView comments = video.findViewById(R.id.lv_content_list);
		// The comment list carries header views, so one posted comment makes the count headers +
		// 1, and that comment sits at position getHeaderViewsCount().
		waitFor(() -> comments.getAdapter().getCount() == comments.getHeaderViewsCount() + 1);
		View comment = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
		assertEquals("讲得真好", ((TextView) comment.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("小李", ((TextView) comment.findViewById(R.id.tv_name)).getText().toString());
		// Floor numbering starts at 1 for the first comment.
		assertEquals("1楼", ((TextView) comment.findViewById(R.id.tv_lou_num)).getText().toString());
		Map<String, Object> stored = backend.where("discussion", "tv_id", "3").get(0);
		// A comment on this course video is stored with type "0".
		assertEquals("0", stored.get("type"));
	}

	/** A teacher with eleven seasons gets a tab for each; the eleventh, past the named ones, reads "第11季". */
	@Test
	public void teacherWithElevenSeasonsShowsANumberedEleventhTab() {
		// Nine rows, seasons 3 to 11, are added for teacher 1. With the two seasons the teacher
		// starts with, that makes the eleven awaited below.
		for (int season = 3; season <= 11; season++) {
			Map<String, Object> tv = new LinkedHashMap<>();
			tv.put("teacher_id", "1");
			tv.put("tv_quarter", season);
			tv.put("tv_title", "第" + season + "季开讲");
			tv.put("tuijian", "0");
			backend.insert("tv", tv);
		}
		TeacherStyleActivity course = open(TeacherStyleActivity.class,
				new Intent().putExtra("teacher_img_type", "1").putExtra("teacher_id", "1"));
		ViewPager seasons = course.findViewById(R.id.vp_class_content);
		waitFor(() -> seasons.getAdapter().getCount() == 11);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) course.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(11, tabs.getChildCount());
		// Index 10 is the eleventh tab; its title is built from the number, unlike the named
		// seasons.
		assertEquals("第11季", ((TextView) tabs.getChildAt(10).findViewById(R.id.psts_tab_title)).getText().toString());
	}
}
