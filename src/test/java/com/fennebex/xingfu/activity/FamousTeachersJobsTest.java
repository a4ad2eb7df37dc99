/*
 * Walks the classes list in MingShiClassesActivity and the screens it leads to: the famous-teacher
 * grid, the school grid, a school's class list and a school video. item builds a fresh view for
 * any position through the adapter, so contents can be checked without scrolling. classRoom waits
 * until the pager page holding the list exists. The school test reuses CourseJobsTest.watch with
 * an upright 360x640 video. It checks the player's width, that playback pauses and resumes with
 * the screen, and that the other-classes strip opens a teacher.
 */
package com.fennebex.xingfu.activity;

import static com.fennebex.xingfu.activity.CourseJobsTest.watch;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.next;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;
import com.fennebex.xingfu.view.XvideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 32: famous teachers and schools, their lists, a school's classes and a school video. */
public class FamousTeachersJobsTest extends ServerTestBase {

	/** The list's item (headers counted) as the list shows it. */
	static View item(ListView list, int position) {
		// The convertView is null, so each call binds a new, unattached view; findViewById on it
		// reads what the adapter set.
		return list.getAdapter().getView(position, null, list);
	}

	/** The classes list of the learning page that the classes screen hosts, once its pager holds it. */
	static ListView classRoom(MingShiClassesActivity classes) {
		// The list sits in a pager page and is absent until that page is built; findViewById
		// searches the whole window.
		waitFor(() -> classes.findViewById(R.id.lv_content_list) != null);
		return classes.findViewById(R.id.lv_content_list);
	}

	@Test
	public void userBrowsesFamousTeachersAndOpensOne() {
		MingShiClassesActivity classes = LearningJobsTest.learningPage();
		ListView list = classRoom(classes);
		// The list has 4 + 4 + 1 items. Item 1 is the teachers strip, and item 4 is a video row
		// whose click sends tv_id 4.
		waitFor(() -> list.getAdapter().getCount() == 4 + 4 + 1);
		assertEquals("倾听孩子", ((TextView) item(list, 4).findViewById(R.id.tv_title)).getText().toString());
		View teachers = item(list, 1);
		// The strip's three teacher views appear only after data loads, so the count is awaited
		// before child 1 is read.
		waitFor(() -> ((LinearLayout) teachers.findViewById(R.id.horizontal_content)).getChildCount() == 3);
		assertEquals("周明", ((TextView) ((LinearLayout) teachers.findViewById(R.id.horizontal_content)).getChildAt(1)
				.findViewById(R.id.tv_text_one)).getText().toString());
		list.performItemClick(item(list, 4), 4, 0);
		assertEquals("4", next(classes, TeacherStyleDetailActivity.class).getStringExtra("tv_id"));

		teachers.findViewById(R.id.tv_more).performClick();
		// The intent that next returns is handed to open, which starts the more-teachers screen
		// with it.
		MoreTeacherActivity more = open(MoreTeacherActivity.class, next(classes, MoreTeacherActivity.class));
		assertEquals("更多名师", ((TextView) more.findViewById(R.id.tv_top_title)).getText().toString());
		GridView grid = more.findViewById(R.id.gv_teachers);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// Grid position 1 is the second teacher, and clicking it sends teacher_id 2.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		assertEquals("2", next(more, TeacherActivityTwo.class).getStringExtra("teacher_id"));
	}

	@Test
	public void userOpensASchoolAndWatchesOneOfItsClasses() {
		MingShiClassesActivity classes = open(MingShiClassesActivity.class, new Intent());
		ListView list = classRoom(classes);
		// Item 2 is the schools strip, which holds two schools once loaded.
		LinearLayout schools = item(list, 2).findViewById(R.id.horizontal_content);
		waitFor(() -> schools.getChildCount() == 2);
		item(list, 2).findViewById(R.id.tv_more).performClick();
		MoreClassesActivity more = open(MoreClassesActivity.class, next(classes, MoreClassesActivity.class));
		GridView grid = more.findViewById(R.id.gv_classes);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent school = next(more, AdvancedClassesActivity.class);
		assertEquals("1", school.getStringExtra("school_id"));

		AdvancedClassesActivity advanced = open(AdvancedClassesActivity.class, school);
		ListView videos = advanced.findViewById(R.id.lv_classes_list);
		// The school's list has 1 + 2 + 1 items; item 2 is a video row, and its click sends
		// tv_type 2.
		waitFor(() -> videos.getAdapter().getCount() == 1 + 2 + 1);
		assertEquals("心理学入门", ((TextView) advanced.findViewById(R.id.tv_tui_jian_classes_title)).getText().toString());
		assertEquals("#免费/40:00", ((TextView) advanced.findViewById(R.id.tv_info)).getText().toString());
		assertEquals("时长:45:30", ((TextView) item(videos, 2).findViewById(R.id.tv_length)).getText().toString());
		videos.performItemClick(item(videos, 2), 2, 0);
		Intent detail = next(advanced, TeacherStyleDetailActivity.class);
		assertEquals("2", detail.getStringExtra("tv_type"));

		// a video filmed upright
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// Every new player reports 360x640, taller than it is wide.
			ReflectionHelpers.setField(shadow, "videoWidth", 360);
			ReflectionHelpers.setField(shadow, "videoHeight", 640);
		});
		TeacherStyleDetailActivity video = watch(detail, (String) backend.find("school_tv", "school_tv_id", "2").get("school_tv_path"));
		TextView title = video.findViewById(R.id.tv_video_title);
		waitFor(() -> title.getText().toString().equals("情绪管理进阶"));
		XvideoView player = video.findViewById(R.id.x_video_view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// as wide as the area's height gives it
		assertEquals(video.findViewById(R.id.video_layout).getHeight() * 360 / 640, player.getLayoutParams().width);
		// A positive width rules out an area of height 0, which would also satisfy the equality
		// with a width of 0.
		assertTrue(player.getLayoutParams().width > 0);
		// after a pause the school video plays again
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(video);
		assertFalse(player.isPlaying());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(video);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(player.isPlaying());
		assertEquals("进阶学堂", ((TextView) video.findViewById(R.id.tv_top_title)).getText().toString());
		LinearLayout others = video.findViewById(R.id.ll_classes);
		waitFor(() -> others.getChildCount() == 3);
		// Of the three other-class views, the third opens teacher 3.
		others.getChildAt(2).performClick();
		assertEquals("3", next(video, TeacherActivityTwo.class).getStringExtra("teacher_id"));
	}
}
