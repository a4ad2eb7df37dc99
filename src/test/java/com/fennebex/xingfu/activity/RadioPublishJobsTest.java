/*
 * Tests the teacher's publishing paths against the test backend. These are recording a take over a
 * background track, picking a device MP3, filling SendAudioActivity, and the programme manager's
 * drafts, publishing and swipe-to-delete. Robolectric shadows play the device: Microphone feeds
 * ShadowAudioRecord a real-time tone, DeviceMedia answers media store queries, and each
 * MediaPlayer reports 33 seconds and is kept in players. recorder sets the static opened time,
 * microphone and screen, which takes and the level checks read, so it runs first. fill and publish
 * then carry a take's intent through the send screen.
 */
package com.fennebex.xingfu.activity;

import static com.fennebex.xingfu.activity.QuestionJobsTest.click;
import static com.fennebex.xingfu.activity.QuestionJobsTest.shown;
import static com.fennebex.xingfu.activity.QuestionJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;
import com.fennebex.xingfu.service.NativeMusicService;
import com.fennebex.xingfu.view.WaveView;
import com.photoselector.model.PhotoModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;


/** Jobs 26 to 28: record a programme over background music and publish it; publish a local MP3; manage my programmes. */
public class RadioPublishJobsTest extends ServerTestBase {

	/**
	 * An instance field, so each test starts with an empty list of the players created during it.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * The static fields hold the latest recorder's state: they are set by recorder and read by
	 * takes and the level and shutdown checks.
	 */
	private static Microphone microphone;
	private static ActivityController<AudioRecoderActivity> screen;
	/**
	 * The wall-clock time at which recorder began. Take files whose names start with an earlier
	 * time are ignored.
	 */
	private static long opened;

	@Before
	public void devicePlayer() {
		// the device's player knows each source's length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(33000, 0));
		// Registered before each test, so players receives only the players created during that
		// test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void teacherRecordsOverABackgroundTrackAndPublishes() throws Exception {
		logIn("13900000031", "teacher_id", "1");
		AudioRecoderActivity rec = recorder();
		click(rec, R.id.rl_add_music_one);
		// The recorder asks for a track with startActivityForResult, and the same intent builds
		// the picker screen.
		Intent pick = shadowOf(rec).getNextStartedActivityForResult().intent;
		AddBackgroundMusicActivity music = Robolectric.buildActivity(AddBackgroundMusicActivity.class, pick).setup().get();
		ListView tracks = music.findViewById(R.id.lv_music_list);
		// Tapping add on track row 1 returns that track and finishes the picker.
		tracks.getAdapter().getView(1, null, tracks).findViewById(R.id.tv_add_music).performClick();
		assertTrue(music.isFinishing());
		// Hands the picker's result code and intent back to the recorder, as the framework would.
		shadowOf(rec).receiveResult(pick, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
		assertEquals("悲伤", shown(rec.getWindow().getDecorView(), R.id.tv_music_name_one));
		click(rec, R.id.iv_play_one);
		// Waits on the newest player, the one started for the background track's preview.
		waitFor(() -> players.get(players.size() - 1).isPlaying());

		click(rec, R.id.iv_record);
		// Records until the timer reads 00:31. The microphone delivers samples in real time, so
		// this wait is given a longer limit of 45000.
		waitFor(() -> "00:31".equals(shown(rec.getWindow().getDecorView(), R.id.tv_audio_time)), 45000);
		click(rec, R.id.iv_record);
		// Stopping the recording also stops the background track.
		assertFalse(players.get(players.size() - 1).isPlaying());
		click(rec, R.id.ll_save);
		Intent send = shadowOf(rec).getNextStartedActivity();
		// Saving finishes the recorder and starts the send screen with the take's path and length.
		assertTrue(rec.isFinishing());
		File take = new File(send.getStringExtra("audio_path"));
		long millis = send.getLongExtra("audio_time", 0);
		// The length is at least 31000 ms and a whole number of seconds in milliseconds.
		assertTrue(millis >= 31000 && millis % 1000 == 0);
		// settled waits until the encoder has stopped growing the file before its bytes are read.
		byte[] mp3 = settled(take);
		// MPEG audio frames from the first byte
		assertEquals(0xff, mp3[0] & 0xff);
		// The first byte is all ones and the top three bits of the second are set: the 11-bit MPEG
		// frame sync.
		assertEquals(0xe0, mp3[1] & 0xe0);

		// Grid positions 0 and 2 are picked, and they are stored as label_ids 1 and 3, one more
		// than each position.
		SendAudioActivity s = publish(send, "晚安故事", 0, 2);
		waitFor(s::isFinishing, 20000);
		Map<String, Object> radio = backend.find("radio", "radio_title", "晚安故事");
		assertEquals("1", radio.get("status"));
		assertEquals("1", radio.get("teacher_id"));
		// radio_time is stored in seconds as a double, millis / 1000.0, so 31000 gives 31.0.
		assertEquals(millis / 1000.0, radio.get("radio_time"));
		assertEquals(List.of(1L, 3L), radio.get("label_ids"));
		// The uploaded audio must match the take byte for byte, and the cover must match the
		// picked picture.
		assertArrayEquals(mp3, fetch((String) radio.get("radio_path")));
		assertArrayEquals(Files.readAllBytes(pictureFile("cover.png").toPath()), fetch((String) radio.get("radio_bg_pic")));
		take.delete();

		HeartFMActivity home = Robolectric.buildActivity(HeartFMActivity.class).setup().get();
		ListView list = home.findViewById(R.id.lv_content);
		// The radio home showed nine rows for the seeds. The new programme makes ten and, as the
		// newest, sits at position 5.
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("晚安故事", shown(list.getAdapter().getView(5, null, list), R.id.tv_audio_name));
		ProgramManagerActivity m = Robolectric.buildActivity(ProgramManagerActivity.class).setup().get();
		ListView mine = m.findViewById(R.id.listView);
		// Two rows: the new programme first, then the seed programme that teacher 1 already owns.
		waitFor(() -> mine.getAdapter().getCount() == 2);
		assertEquals("晚安故事", shown(mine.getAdapter().getView(0, null, mine), R.id.tv_title));
		assertEquals("已发布", shown(mine.getAdapter().getView(0, null, mine), R.id.tv_send));
	}

	@Test
	public void recorderShowsLevelsRefusesAShortTakeAndDropsItOnReRecord() throws Exception {
		logIn("13900000032", "teacher_id", "1");
		AudioRecoderActivity rec = recorder();
		click(rec, R.id.iv_record);
		// Only about two seconds are recorded before stopping.
		waitFor(() -> "00:02".equals(shown(rec.getWindow().getDecorView(), R.id.tv_audio_time)));
		click(rec, R.id.iv_record);
		click(rec, R.id.ll_save);
		assertEquals("您的录音太短，至少30S", ShadowToast.getTextOfLatestToast());
		// The short take is refused with a toast, and nothing is started.
		assertNull(shadowOf(rec).getNextStartedActivity());
		File[] first = takes();
		// Exactly one take file exists for this recorder, and it is kept after the refusal.
		assertEquals(1, first.length);
		settled(first[0]);
		// the waveform has one bar per level the microphone thread sent (every second read), none for its other messages
		WaveView wave = rec.findViewById(R.id.wv_wave);
		// The scroll is bar width times bars minus the view width. With 200 reads there are 100
		// bars, so the scroll is dip2px(8) times 100 minus the width.
		waitFor(() -> wave.getScrollX() == wave.dip2px(8) * (microphone.reads / 2) - wave.getWidth());
		// re-recording while the preview's time from the last tick is still on its way
		click(rec, R.id.ll_test_play);
		// The preview has started once the time text contains a slash.
		waitFor(() -> shown(rec.getWindow().getDecorView(), R.id.tv_audio_time).contains("/"));
		// Sleeps until the main looper has a task queued, then runs only one of them, so the
		// restart click comes while later tasks may still be waiting.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).runOneTask();
		click(rec, R.id.ll_stop_or_restart);
		// Re-recording deletes the refused take, and a new take file then appears and grows.
		assertFalse(first[0].exists());
		waitFor(() -> takes().length == 1 && takes()[0].length() > 0);

		// leaving while recording ends the take, the timer and the phone listener with the screen
		rec.onBackPressed();
		assertTrue(rec.isFinishing());
		// After the back press, the recorder is taken through pause, stop and destroy.
		screen.pause().stop().destroy();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The read count and the time are sampled after half a second and compared 1.5 s later.
		// Unchanged values show that the microphone thread and the timer have stopped.
		int reads = microphone.reads;
		String time = shown(rec.getWindow().getDecorView(), R.id.tv_audio_time);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(reads, microphone.reads);
		assertEquals(time, shown(rec.getWindow().getDecorView(), R.id.tv_audio_time));
		// No receiver for phone-state changes remains registered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)).isEmpty());
		// Deletes the take files this test left in /sdcard.
		for (File f : takes()) {
			f.delete();
		}
	}

	@Test
	public void teacherPublishesALocalMp3AndPlaysIt() throws Exception {
		logIn("13900000033", "teacher_id", "2");
		File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
		song.getParentFile().mkdirs();
		// Copies a bundled MP3 onto external storage so the media row can point at a real file.
		Files.copy(Paths.get("src/main/assets/bb.mp3"), song.toPath());
		// Registers DeviceMedia under the authority media, which MediaStore URIs use.
		Robolectric.setupContentProvider(DeviceMedia.class, "media");
		// The row's values follow DeviceMedia's column order: path, display name, title, artist, a
		// duration of 33000 ms and the file's real size.
		DeviceMedia.rows.add(new Object[] { song.getPath(), "song.mp3", "海边", "歌手", 33000L, song.length() });

		HeartFMActivity home = Robolectric.buildActivity(HeartFMActivity.class).setup().get();
		click(home, R.id.iv_lu_yin);
		// For a teacher the record entry is visible. tv_02 in its sheet leads to the local-file
		// list, while recorder uses tv_01.
		click(home, R.id.tv_02);
		Intent intent = shadowOf(home).getNextStartedActivity();
		NativeAudioActivity a = Robolectric.buildActivity(NativeAudioActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.lv_music_list);
		assertEquals("海边", shown(list.getAdapter().getView(0, null, list), R.id.tv_music_name));
		// 33000 ms shows as 00:33.
		assertEquals("00:33", shown(list.getAdapter().getView(0, null, list), R.id.tv_time));
		// Picking the row starts the send screen and finishes the list.
		list.performItemClick(null, 0, 0);
		Intent send = shadowOf(a).getNextStartedActivity();
		assertTrue(a.isFinishing());

		// An otherLabel of -1 picks no second label.
		SendAudioActivity s = publish(send, "海边的声音", 1, -1);
		waitFor(s::isFinishing, 20000);
		Map<String, Object> radio = backend.find("radio", "radio_title", "海边的声音");
		// The stored duration is 33.0 seconds, the length both the media row and the player
		// report.
		assertEquals(33.0, radio.get("radio_time"));
		assertArrayEquals(Files.readAllBytes(song.toPath()), fetch((String) radio.get("radio_path")));

		// the local player service, bound through its manifest entry, plays the file
		Intent bind = new Intent(context(), NativeMusicService.class);
		// The service resolves only if it is declared in the manifest.
		assertTrue(context().getPackageManager().resolveService(bind, 0) != null);
		NativeMusicService service = Robolectric.buildService(NativeMusicService.class, bind).create().get();
		// The service's own onBind result is registered with the shadow application for its
		// component, so bindService delivers that binder.
		shadowOf((Application) context()).setComponentNameAndServiceForBindService(
				new ComponentName(context(), NativeMusicService.class), service.onBind(bind));
		// A one-element array lets the anonymous connection hand back the binder, because a
		// captured local must be effectively final.
		NativeMusicService.MusivBinder[] binder = new NativeMusicService.MusivBinder[1];
		context().bindService(bind, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder b) {
				binder[0] = (NativeMusicService.MusivBinder) b;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, 0);
		waitFor(() -> binder[0] != null);
		binder[0].setPath(song.getPath());
		// isPlay is polled until the shadow player started by setPath reports that it is playing.
		waitFor(() -> binder[0].isPlay());
		assertTrue(binder[0].isCurrentMusic(song.getPath()));
		binder[0].pause();
		assertFalse(binder[0].isPlay());
	}

	@Test
	public void teacherSavesADraftSendsItLaterAndDeletesAProgramme() {
		logIn("13900000034", "teacher_id", "1");
		// A draft built directly: 40000 ms long and 2000000 bytes in size.
		Intent draft = new Intent(context(), SendAudioActivity.class).putExtra("audio_path", localFile().getPath())
				.putExtra("audio_time", 40000L).putExtra("radio_size", 2000000L);
		SendAudioActivity s = fill(draft, "草稿一篇", 3);
		click(s, R.id.iv_save);
		waitFor(s::isFinishing, 20000);
		assertEquals("0", backend.find("radio", "radio_title", "草稿一篇").get("status"));
		// radio_size is stored in megabytes with one decimal: 2000000 / 1048576 is about 1.907,
		// stored as 1.9.
		assertEquals(1.9, backend.find("radio", "radio_title", "草稿一篇").get("radio_size"));

		ProgramManagerActivity m = Robolectric.buildActivity(ProgramManagerActivity.class).setup().get();
		ListView mine = m.findViewById(R.id.listView);
		waitFor(() -> mine.getAdapter().getCount() == 2);
		View draftRow = mine.getAdapter().getView(0, null, mine);
		assertEquals("草稿一篇", shown(draftRow, R.id.tv_title));
		assertEquals("发布", shown(draftRow, R.id.tv_send));
		// 40000 ms shows as 00:40.
		assertEquals("00:40", shown(draftRow, R.id.tv_time));
		// The draft's action reads as publish and the seed's as already published.
		assertEquals("已发布", shown(mine.getAdapter().getView(1, null, mine), R.id.tv_send));

		mine.performItemClick(draftRow, 0, 0);
		// Tapping a draft row asks for confirmation, and confirming starts the send screen with
		// type 2.
		tap(m, "确定");
		Intent again = shadowOf(m).getNextStartedActivity();
		assertEquals(2, again.getIntExtra("type", 0));
		SendAudioActivity resend = fill(again, "草稿一篇", 3);
		click(resend, R.id.iv_save);
		// Saving the reopened draft again is refused with a toast. Sending it sets its status to
		// 1.
		assertEquals("该录音已经存在草稿箱", ShadowToast.getTextOfLatestToast());
		click(resend, R.id.iv_send);
		waitFor(resend::isFinishing, 20000);
		assertEquals("1", backend.find("radio", "radio_title", "草稿一篇").get("status"));

		// swipe the published seed programme's row open and tap its delete button
		m.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		m.getWindow().getDecorView().layout(0, 0, 480, 800);
		// Child 1 is the seed's row, below the now-published draft in row 0.
		ViewGroup row = (ViewGroup) mine.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A leftward drag at the row's middle, from x 400 to 250 in 20 ms steps, swipes the row
		// open.
		mine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		mine.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, y, 0));
		mine.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 250, y, 0));
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		tap(m, "确定");
		waitFor(() -> backend.find("radio", "radio_id", 1) == null);
		// One programme is left: the published draft.
		assertEquals(1, mine.getAdapter().getCount());
	}

	@Test
	public void publishingNeedsATitleALabelAndACover() {
		logIn("13900000035", "teacher_id", "1");
		Intent intent = new Intent(context(), SendAudioActivity.class).putExtra("audio_path", localFile().getPath())
				.putExtra("audio_time", 40000L).putExtra("radio_size", 9000L);
		SendAudioActivity s = Robolectric.buildActivity(SendAudioActivity.class, intent).setup().get();
		GridView tags = s.findViewById(R.id.gv_tag_list);
		// The five labels must have arrived before any are picked.
		waitFor(() -> tags.getAdapter().getCount() == 5);
		click(s, R.id.iv_send);
		assertEquals("请添加标题", ShadowToast.getTextOfLatestToast());
		text(s, R.id.et_title, "标题");
		click(s, R.id.iv_send);
		assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
		// Four labels are picked in turn. The fourth is refused with a toast.
		for (int i = 0; i < 4; i++) {
			tags.performItemClick(tags.getAdapter().getView(i, null, tags), i, 0);
		}
		assertEquals("最多只能选三个", ShadowToast.getTextOfLatestToast());
		// Saving a draft with a title and labels but no cover is refused as well.
		click(s, R.id.iv_save);
		assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
		// The three seeded programmes remain, and nothing was uploaded.
		assertTrue(backend.table("radio").size() == 3 && backend.table("upload").isEmpty());
	}

	/** AudioRecoderActivity as the radio home's record sheet opens it for a teacher, with the device's microphone. */
	private static AudioRecoderActivity recorder() {
		// Set before the screen opens, so takes this recorder starts have names at or after this
		// time.
		opened = System.currentTimeMillis();
		// Each recorder gets a new Microphone, whose tone starts again at sample 0.
		microphone = new Microphone();
		ShadowAudioRecord.setSource(microphone);
		// the device's storage, where the app writes its take
		new File("/sdcard").mkdirs();
		// Opens through the radio home's record entry and the first item of its sheet, so the
		// recorder gets the intent that path builds.
		HeartFMActivity home = Robolectric.buildActivity(HeartFMActivity.class).setup().get();
		click(home, R.id.iv_lu_yin);
		click(home, R.id.tv_01);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The controller is kept in screen so a test can destroy the recorder later.
		screen = Robolectric.buildActivity(AudioRecoderActivity.class, intent).setup();
		return screen.get();
	}

	/** The file once the encoder has written its last frames. */
	private static byte[] settled(File f) throws Exception {
		long size;
		// Samples the length, sleeps 300 ms and repeats until the file is non-empty and unchanged
		// across one sleep. A length of 0 then 0 loops, 4096 then 8192 loops, and 8192 then 8192
		// stops.
		do {
			size = f.length();
			Thread.sleep(300);
		} while (size == 0 || f.length() != size);
		return Files.readAllBytes(f.toPath());
	}

	/** The takes the recorder opened by this test started (their names hold the start time). */
	private static File[] takes() {
		// Only names ending in _recording.mp3 are kept. The part before the first underscore is
		// parsed as a long and compared with opened, so such a name needs a numeric prefix.
		File[] files = new File("/sdcard").listFiles((dir, name) -> name.endsWith("_recording.mp3")
				&& Long.parseLong(name.substring(0, name.indexOf('_'))) >= opened);
		// listFiles gives null when the directory cannot be listed, and an empty array is returned
		// in that case.
		return files == null ? new File[0] : files;
	}

	/** Fills SendAudioActivity: a title, a label and a cover from the photo picker. */
	private static SendAudioActivity fill(Intent intent, String title, int label) {
		SendAudioActivity s = Robolectric.buildActivity(SendAudioActivity.class, intent).setup().get();
		GridView tags = s.findViewById(R.id.gv_tag_list);
		waitFor(() -> tags.getAdapter().getCount() == 5);
		text(s, R.id.et_title, title);
		text(s, R.id.et_content, title + "的简介");
		// label is a grid position, and the label id stored is that position plus one.
		tags.performItemClick(tags.getAdapter().getView(label, null, tags), label, 0);
		click(s, R.id.iv_head_pic);
		ListView sheet = s.findViewById(R.id.alertButtonListView);
		// Row 1 of the cover sheet starts the photo picker for a result.
		sheet.getAdapter().getView(1, null, sheet).performClick();
		Intent picker = shadowOf(s).getNextStartedActivityForResult().intent;
		ArrayList<PhotoModel> photos = new ArrayList<>();
		try {
			// The checked exception is rethrown unchecked, so fill needs no throws clause.
			photos.add(new PhotoModel(pictureFile("cover.png").getPath()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The picker's result carries one PhotoModel for the test cover, under the photos extra.
		shadowOf(s).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
		return s;
	}

	private static SendAudioActivity publish(Intent intent, String title, int label, int otherLabel) {
		SendAudioActivity s = fill(intent, title, label);
		// A negative otherLabel skips the second label.
		if (otherLabel >= 0) {
			GridView tags = s.findViewById(R.id.gv_tag_list);
			tags.performItemClick(tags.getAdapter().getView(otherLabel, null, tags), otherLabel, 0);
		}
		click(s, R.id.iv_send);
		return s;
	}

	private static File localFile() {
		File f = new File(context().getCacheDir(), "local.mp3");
		try {
			// Replaces an earlier copy, so repeated calls in one run succeed.
			Files.copy(Paths.get("src/main/assets/ccc.mp3"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	/** Taps the shown button with this text (an AlertView's), and lets the alert close. */
	private static void tap(Activity a, String label) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, so
		// the next line keeps only exact matches.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(v -> !label.equals(((TextView) v).getText().toString()));
		// The first exact match is clicked. With no match, get(0) throws
		// IndexOutOfBoundsException.
		found.get(0).performClick();
		// One second on the main looper lets the alert finish closing.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** The device's microphone: a voice-like 16-bit signal, delivered in real time. */
	static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Seeded with 1, so the noise is the same in every run.
		 */
		private final Random noise = new Random(1);
		/**
		 * The running sample index across reads, so the sine continues without a jump between
		 * buffers.
		 */
		private long n;
		/**
		 * Incremented on the recording thread and read by the test thread, and volatile so the
		 * test sees the latest count.
		 */
		volatile int reads;

		@Override
		public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
			for (int i = 0; i < size; i++, n++) {
				// A 220 Hz sine at 44100 samples a second with amplitude 6000, plus noise from 0
				// to 1499. The peak is 7499, well within a short.
				buffer[offset + i] = (short) (6000 * Math.sin(n * 2 * Math.PI * 220 / 44100) + noise.nextInt(1500));
			}
			try {
				// Sleeps as long as the samples last: 4410 samples take 100 ms, which keeps
				// recording at real-time pace.
				Thread.sleep(size * 1000L / 44100);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the recording thread can still see the interrupt.
				Thread.currentThread().interrupt();
			}
			reads++;
			return size;
		}
	}

	/** The device's media store: the audio files it holds, as MediaStore.Audio.Media lists them. */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * Static so the test can add rows after setupContentProvider has created the provider.
		 * onCreate clears the list, so rows are added only after registration.
		 */
		static final List<Object[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			rows.clear();
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are in the order each row array lists its values.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.SIZE });
			// Every query returns all rows and ignores the uri, projection, selection and order.
			for (Object[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

		/**
		 * Only query returns data. The other operations return null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
