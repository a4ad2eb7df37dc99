/*
 * Tests the radio screens against the backend's seeded programmes. It covers the radio home list
 * and its label pages, a programme's detail screen with its playback service, comments, the
 * collection sheet and deletion, and the redirect to log in. Playback is checked through
 * Robolectric's MediaPlayer shadow, with each source given a 33-second length. The music service
 * is built from the intent the detail screen started and is driven one startCommand at a time.
 * sheet and answered advance or wait on the main looper, so sheets and progress dialogs settle
 * between steps.
 */
package com.fennebex.xingfu.activity;

import static com.fennebex.xingfu.activity.QuestionJobsTest.click;
import static com.fennebex.xingfu.activity.QuestionJobsTest.shown;
import static com.fennebex.xingfu.activity.QuestionJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;
import com.fennebex.xingfu.service.InternetMusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Backend;

/** Jobs 24 and 25: the radio home and its label pages; playing a programme, its comments, collecting, deleting one's own. */
public class RadioListenJobsTest extends ServerTestBase {

	@Test
	public void radioHomeListsProgrammesAndALabelOpensItsPage() {
		logIn("13900000021");
		HeartFMActivity a = Robolectric.buildActivity(HeartFMActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_content);
		ViewGroup labels = a.findViewById(R.id.ll_horizontal_type_contener);
		// five headers, the three seeded programmes newest first, the load-more footer
		waitFor(() -> list.getAdapter().getCount() == 9 && labels.getChildCount() == 5);
		// Position 5 holds the newest seeded programme and position 7 the oldest.
		assertEquals("压力来了怎么办", shown(list.getAdapter().getView(5, null, list), R.id.tv_audio_name));
		assertEquals("学会倾听", shown(list.getAdapter().getView(7, null, list), R.id.tv_audio_name));
		assertEquals("夜听", shown(a.getWindow().getDecorView(), R.id.tv_fm_top_text_01));
		// The record entry is hidden for this user, who logged in without a teacher_id.
		assertEquals(View.GONE, a.findViewById(R.id.iv_lu_yin).getVisibility());
		// a tap on the load-more footer opens nothing
		list.performItemClick(null, 8, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		// Position 6, the middle programme, opens radio_id 2.
		list.performItemClick(null, 6, 0);
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("radio_id"));

		// The third label, at index 2, opens FmTypesActivity on pager page 2.
		labels.getChildAt(2).findViewById(R.id.ll_type).performClick();
		Intent byLabel = shadowOf(a).getNextStartedActivity();
		FmTypesActivity f = Robolectric.buildActivity(FmTypesActivity.class, byLabel).setup().get();
		ViewPager pager = f.findViewById(R.id.vp_container);
		waitFor(() -> pager.getCurrentItem() == 2);
		// The tab strip's first child is the row that holds one view per tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) f.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("亲子", shown(tabs.getChildAt(2), R.id.psts_tab_title));
		// the label's page lists its programme
		ListView page = currentPage(pager);
		// Only row 0 is checked as the label's programme.
		waitFor(() -> page.getAdapter().getCount() == 2);
		assertEquals("和孩子聊聊天", shown(page.getAdapter().getView(0, null, page), R.id.tv_audio_name));
		page.performItemClick(null, 0, 0);
		assertEquals("2", shadowOf(f).getNextStartedActivity().getStringExtra("radio_id"));
	}

	/** With a single banner the radio home shows it still, with its title, and lists the programmes. */
	@Test
	public void radioHomeWithOneBannerShowsItsTitle() {
		// Deletes every banner row except image 1, leaving a single banner.
		backend.delete("radio_bg_image", image -> !Backend.same(image.get("image_id"), 1));
		logIn("13900000025");
		HeartFMActivity a = Robolectric.buildActivity(HeartFMActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 9);
		// With one banner, the top text shows that banner's title, which differs from the text
		// checked in the test with several banners.
		assertEquals("心灵电台", shown(a.getWindow().getDecorView(), R.id.tv_fm_top_text_01));
		assertEquals("压力来了怎么办", shown(list.getAdapter().getView(5, null, list), R.id.tv_audio_name));
	}

	/** The list of the pager's current page: pages sit side by side, a page's width apart. */
	private static ListView currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page is current when its left edge equals currentItem times the pager width. On a
			// 480-wide pager, page 2 sits at 960. Before layout the width is 0, so any child at
			// left 0 matches. Null comes back when no child matches.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i).findViewById(R.id.lv_container);
			}
		}
		return null;
	}

	@Test
	public void userPlaysAProgrammeCommentsCollectsAndUncollects() {
		Map<String, Object> user = logIn("13900000022");
		// Every media source reports 33000 ms, which the screen shows as 00:33.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(33000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Collects each MediaPlayer as it is created, so the service's player can be inspected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AudioDetailActivity a = open("1");
		View screen = a.getWindow().getDecorView();
		waitFor(() -> "《学会倾听》".equals(shown(screen, R.id.tv_audio_name)));
		assertEquals("浏览：13", shown(screen, R.id.tv_scan_num));

		// the programme streams in InternetMusicService, which reports its progress back
		Intent play = shadowOf(a).getNextStartedService();
		assertEquals(2001, play.getIntExtra("action", 0));
		assertEquals("http://www.app-server.example/HappyHui/pic/programme.mp3", play.getStringExtra("radio_path"));
		// The service is created from the exact intent the activity started, with start id 1. The
		// pause command later uses start id 2.
		ServiceController<InternetMusicService> service = Robolectric.buildService(InternetMusicService.class, play).create().startCommand(0, 1);
		// Advancing the main looper two seconds lets the shadow player run for two seconds and the
		// progress reach the screen as 00:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:33", shown(screen, R.id.tv_totle_time));
		assertEquals("00:02", shown(screen, R.id.tv_progress_time));
		assertTrue(players.get(0).isPlaying());
		// Tapping the programme image while it plays starts the pause intent, which is then handed
		// to the service.
		click(a, R.id.iv_audio_image);
		Intent pause = shadowOf(a).getNextStartedService();
		assertEquals(2002, pause.getIntExtra("action", 0));
		service.withIntent(pause).startCommand(0, 2);
		assertFalse(players.get(0).isPlaying());
		// rl_paly is visible once playback has paused.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_paly).getVisibility());

		click(a, R.id.tv_ping_lun_content);
		text(a, R.id.et_discussion, "讲得真好");
		click(a, R.id.tv_send);
		ListView list = a.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 5);
		// The new comment is expected at adapter position 3.
		assertEquals("讲得真好", shown(list.getAdapter().getView(3, null, list), R.id.tv_content));
		// The stored comment's author is the logged-in user's id.
		assertEquals(user.get("user_id"), backend.table("radio_discussion").get(0).get("discussion_user_id"));

		// The text of tv_05 switches between two labels as the collection row is added and
		// removed.
		assertEquals("添加收藏", sheet(a, R.id.tv_05));
		click(a, R.id.tv_05);
		// answered waits for the progress dialog to close, so the collection table is read only
		// after the request has ended.
		answered();
		assertEquals(1, backend.table("collection").size());
		assertEquals("取消收藏", sheet(a, R.id.tv_05));
		// The tv_04 delete entry is hidden for this user, who has no teacher_id.
		assertEquals(View.GONE, a.findViewById(R.id.tv_04).getVisibility());
		click(a, R.id.tv_05);
		answered();
		assertTrue(backend.table("collection").isEmpty());
		assertEquals("添加收藏", sheet(a, R.id.tv_05));
	}

	@Test
	public void moreCommentsPageShowsTheThreadAndTakesAComment() {
		logIn("13900000023");
		AudioDetailActivity a = open("2");
		View more = a.findViewById(R.id.tv_more_ping_lun);
		for (int i = 1; i <= 6; i++) {
			text(a, R.id.et_discussion, "第" + i + "条");
			click(a, R.id.tv_send);
			// count copies i because the lambda can only capture an effectively final local.
			int count = i;
			// Each send waits for its row and for the input box to clear, so no send overlaps the
			// previous one.
			waitFor(() -> backend.table("radio_discussion").size() == count && "".equals(shown(a.getWindow().getDecorView(), R.id.et_discussion)));
		}
		// the page shows five comments, and the way to the others from the sixth on
		waitFor(() -> more.getVisibility() == View.VISIBLE);
		assertEquals(9, ((ListView) a.findViewById(R.id.lv_content)).getAdapter().getCount());
		more.performClick();
		Intent all = shadowOf(a).getNextStartedActivity();
		MoreAudioPingLunActivity m = Robolectric.buildActivity(MoreAudioPingLunActivity.class, all).setup().get();
		ListView rows = m.findViewById(R.id.lv_content);
		waitFor(() -> rows.getAdapter().getCount() == 7);
		text(m, R.id.et_ping_lun_content, "再听一遍");
		click(m, R.id.tv_send);
		waitFor(() -> rows.getAdapter().getCount() == 8);
		// The seventh comment, at position 6, shows as floor 7.
		assertEquals("7楼", shown(rows.getAdapter().getView(6, null, rows), R.id.tv_lou_num));
		assertEquals("再听一遍", shown(rows.getAdapter().getView(6, null, rows), R.id.tv_content));
	}

	@Test
	public void teacherDeletesOwnProgrammeFromItsPage() {
		logIn("13900000024", "teacher_id", "3");
		// The controller is kept so the screen can be taken through pause, stop and destroy after
		// it finishes.
		ActivityController<AudioDetailActivity> page = Robolectric.buildActivity(AudioDetailActivity.class,
				new Intent(context(), AudioDetailActivity.class).putExtra("radio_id", "3")).setup();
		AudioDetailActivity a = page.get();
		waitFor(() -> "《压力来了怎么办》".equals(shown(a.getWindow().getDecorView(), R.id.tv_audio_name)));
		// sheet is called only to open the menu, and its returned text is not needed here.
		sheet(a, R.id.tv_04);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_04).getVisibility());
		click(a, R.id.tv_04);
		waitFor(a::isFinishing);
		// Teacher 3 deleting programme 3 removes its radio row.
		assertNull(backend.find("radio", "radio_id", 3));
		// the closed page no longer takes the player's progress
		page.pause().stop().destroy();
		// No receiver remains registered for the progress action once the screen is destroyed.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("xingfu.audio.progress.action")).isEmpty());
	}

	@Test
	public void loggedOutListenerIsSentToLogIn() {
		// No logIn call comes first, so the device has no logged-in user.
		AudioDetailActivity a = open("1");
		click(a, R.id.iv_more);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		text(a, R.id.et_discussion, "你好");
		click(a, R.id.tv_send);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Neither the menu nor sending a comment gets past the log-in redirect, and no comment is
		// stored.
		assertTrue(backend.table("radio_discussion").isEmpty());
	}

	/** Waits until the screen has the server's answer: its progress dialog is gone. */
	private static void answered() {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static AudioDetailActivity open(String radioId) {
		Intent intent = new Intent(context(), AudioDetailActivity.class).putExtra("radio_id", radioId);
		return Robolectric.buildActivity(AudioDetailActivity.class, intent).setup().get();
	}

	/** Opens the "more" sheet (after the last one has gone) and answers the text of one of its items. */
	private static String sheet(AudioDetailActivity a, int id) {
		// The one-second idle lets the previous sheet finish closing, so the click opens a fresh
		// sheet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(a, R.id.iv_more);
		// The item is searched for in the whole window, and null comes back if the sheet has no
		// view with that id.
		return shown(a.getWindow().getDecorView(), id);
	}
}
