/*
 * Follows a video share across screens. The show tab's share sheet leads either to recording or to
 * the device video list, and both end at ShareVideoActivity, whose published row is checked in the
 * backend and then played from the feed. click, sheet, row and text come from ShareJobsTest, and
 * touch presses the record button. Each video file gets the VIDEO bytes and a frame registered
 * with the metadata shadow, which the byte and width checks rely on.
 */
package com.fennebex.xingfu.activity;

import static com.fennebex.xingfu.activity.ShareJobsTest.click;
import static com.fennebex.xingfu.activity.ShareJobsTest.row;
import static com.fennebex.xingfu.activity.ShareJobsTest.sheet;
import static com.fennebex.xingfu.activity.ShareJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;
import com.fennebex.xingfu.view.MovieRecorderView;
import com.fennebex.xingfu.view.XvideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Job 20: a video share is recorded or picked from the device, published, and plays from the show feed. */
public class VideoJobsTest extends ServerTestBase {

	/**
	 * Written as the video file, then compared byte for byte with what the share path serves.
	 */
	static final byte[] VIDEO = "a recorded mp4".getBytes();

	@Test
	public void userRecordsAVideoPublishesItAndItPlaysFromTheFeed() throws Exception {
		logIn("13800000011", "user_name", "小周");
		XingFuExActivity home = Robolectric.buildActivity(XingFuExActivity.class).setup().get();
		click(home, R.id.iv_bottom_two);
		click(home, R.id.iv_share);
		// Sheet entry 2 starts recording; entry 3, in the next test, picks a local video.
		sheet(home, 2);
		RecordViewActivity rec = Robolectric.buildActivity(RecordViewActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		// held for more than 15 s; the camera writes the video file
		MovieRecorderView recorder = rec.findViewById(R.id.movieRecorderView);
		touch(rec, MotionEvent.ACTION_DOWN);
		// Holding the press lets the timer pass 15 s within the 25 s wait; a shorter hold is
		// refused, as the last test shows.
		waitFor(() -> recorder.getTimeCount() > 15, 25000);
		File video = recorder.getVecordFile();
		// File content and a 32x24 frame are in place before release, so the share screen can take
		// its thumbnail from them.
		Files.write(video.toPath(), VIDEO);
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		touch(rec, MotionEvent.ACTION_UP);
		waitFor(rec::isFinishing);

		ShareVideoActivity send = Robolectric.buildActivity(ShareVideoActivity.class,
				shadowOf(rec).getNextStartedActivity()).setup().get();
		((EditText) send.findViewById(R.id.et_title)).setText("海边跑步");
		click(send, R.id.tv_send);
		waitFor(send::isFinishing);
		Map<String, Object> share = backend.table("share").get(0);
		// share_type 2 is a video share, and the uploaded picture's width is the 32 px of the
		// frame.
		assertEquals("2", share.get("share_type"));
		assertArrayEquals(VIDEO, fetch((String) share.get("share_tv_path")));
		assertEquals(32, ((Number) backend.where("upload", "kind", "pic").get(0).get("width")).intValue());

		// the show feed lists it; its detail plays it
		XingFuExActivity again = Robolectric.buildActivity(XingFuExActivity.class).setup().get();
		click(again, R.id.iv_bottom_two);
		// The new share is at list position 1 of the feed.
		assertEquals("海边跑步", row(again, R.id.lv_xin_fu_list, 1, R.id.tv_title));
		ListView feed = again.findViewById(R.id.lv_xin_fu_list);
		feed.performItemClick(null, 1, 0);
		// Players get a 20000 ms duration for the share path and a 320x240 size on creation, so
		// the video view can prepare and lay out.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) share.get("share_tv_path")),
				new ShadowMediaPlayer.MediaInfo(20000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 320);
			ReflectionHelpers.setField(shadow, "videoHeight", 240);
		});
		// the video surface is there when the screen first draws, before the server answers
		ActivityController<XinFuShowDetail> screen = Robolectric.buildActivity(XinFuShowDetail.class,
				shadowOf(again).getNextStartedActivity()).create();
		// Only create has run. Each surface callback is told by hand that the surface exists,
		// before start and before the server answers.
		XinFuShowDetail detail = screen.get();
		ShadowSurfaceView surface = Shadow.extract(detail.findViewById(R.id.x_video_view));
		for (SurfaceHolder.Callback c : surface.getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getFakeSurfaceHolder());
		}
		screen.start().resume().visible();
		// Loading is over once the progress bar is gone and the author name has come back from the
		// server.
		waitFor(() -> detail.findViewById(R.id.pb_loading_progress).getVisibility() == View.GONE
				&& "小周".equals(text(detail, R.id.tv_name)));
		XvideoView player = detail.findViewById(R.id.x_video_view);
		assertTrue(player.isPlaying());
		// a tap on the video pauses it and shows the play button, which plays it again
		assertEquals(View.GONE, detail.findViewById(R.id.iv_play).getVisibility());
		click(detail, R.id.rl_contral);
		assertFalse(player.isPlaying());
		// Play restarts the video and hides the button again.
		click(detail, R.id.iv_play);
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, detail.findViewById(R.id.iv_play).getVisibility());
	}

	@Test
	public void userPicksALocalVideoAndPublishesIt() throws Exception {
		logIn("13800000013", "user_name", "小林");
		File video = new File(context().getCacheDir(), "beach.mp4");
		Files.write(video.toPath(), VIDEO);
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// The picked video is a cache file listed by RadioPublishJobsTest's media provider; its
		// 65000 ms duration is shown below as 01:05.
		Robolectric.setupContentProvider(RadioPublishJobsTest.DeviceMedia.class, "media");
		RadioPublishJobsTest.DeviceMedia.rows.add(new Object[] { video.getPath(), "beach.mp4", "海边", "", 65000L, video.length() });

		XingFuExActivity home = Robolectric.buildActivity(XingFuExActivity.class).setup().get();
		click(home, R.id.iv_bottom_two);
		click(home, R.id.iv_share);
		sheet(home, 3);
		NativeVideoListActivity list = Robolectric.buildActivity(NativeVideoListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView videos = list.findViewById(R.id.lv_content);
		View item = videos.getAdapter().getView(0, null, videos);
		assertEquals("海边", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("01:05", ((TextView) item.findViewById(R.id.tv_time)).getText().toString());
		videos.performItemClick(item, 0, 0);
		// Picking the row finishes the list and passes the file path to the share screen.
		assertTrue(list.isFinishing());

		Intent pick = shadowOf(list).getNextStartedActivity();
		assertEquals(video.getPath(), pick.getStringExtra("path"));
		ShareVideoActivity send = Robolectric.buildActivity(ShareVideoActivity.class, pick).setup().get();
		((EditText) send.findViewById(R.id.et_title)).setText("本地的海");
		click(send, R.id.tv_send);
		waitFor(send::isFinishing);
		Map<String, Object> share = backend.find("share", "share_title", "本地的海");
		assertEquals("2", share.get("share_type"));
		assertArrayEquals(VIDEO, fetch((String) share.get("share_tv_path")));
		// share_pic_width 40 is the width of the frame registered for this file.
		assertEquals(40, ((Number) share.get("share_pic_width")).intValue());
	}

	@Test
	public void aRecordingOfFifteenSecondsOrLessIsDropped() {
		logIn("13800000012");
		RecordViewActivity rec = Robolectric.buildActivity(RecordViewActivity.class).setup().get();
		MovieRecorderView recorder = rec.findViewById(R.id.movieRecorderView);
		// The press is released at once, so the timer is below 15 s: a toast, no video file, and
		// the record screen stays open.
		touch(rec, MotionEvent.ACTION_DOWN);
		// a finger that stays on the button does not cancel
		touch(rec, MotionEvent.ACTION_MOVE);
		touch(rec, MotionEvent.ACTION_UP);
		assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
		assertFalse(recorder.getVecordFile().exists());
		assertFalse(rec.isFinishing());
	}

	/** A finger on the button's centre: the event keeps its place on the screen, and the button gets it in its own coordinates. */
	static void touch(RecordViewActivity rec, int action) {
		View shoot = rec.findViewById(R.id.shoot_button);
		int[] onScreen = new int[2];
		shoot.getLocationOnScreen(onScreen);
		// The event is built at the button's centre in screen coordinates, then shifted into the
		// button's own. A 100 px wide button at screen x 20 gets 70, then 50, while getRawX stays
		// 70.
		MotionEvent event = MotionEvent.obtain(0, 0, action, onScreen[0] + shoot.getWidth() / 2f, onScreen[1] + shoot.getHeight() / 2f, 0);
		event.offsetLocation(-onScreen[0], -onScreen[1]);
		shoot.dispatchTouchEvent(event);
	}
}
