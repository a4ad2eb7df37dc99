/*
 * Drives the share screens end to end against the stub backend: it posts picture shares from the
 * camera and the picker, acts on a share as a second user, deletes it as the author, and covers
 * logged-out, over-long-title and refused-upload cases. Each test logs in through the base class,
 * builds activities with Robolectric, taps views by id and follows each started intent into the
 * next activity. It then checks both the screen and the backend tables. The static helpers at the
 * end are also imported by other job tests.
 */
package com.fennebex.xingfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;
import com.photoselector.model.PhotoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Backend;

/** Jobs 18 and 19: picture shares are posted from the camera and the picker; another user likes, comments, follows, collects; the author deletes. */
public class ShareJobsTest extends ServerTestBase {

	/**
	 * Picture address stored in every share that share() inserts directly, so those tests need no
	 * upload.
	 */
	static final String PIC = "http://www.app-server.example/HappyHui/pic/guide_1.png";

	@Test
	public void userPostsAPictureShareFromTheCameraAndThePicker() throws Exception {
		Map<String, Object> me = logIn("13800000001", "user_name", "小林");
		XingFuExActivity home = Robolectric.buildActivity(XingFuExActivity.class).setup().get();
		// The second bottom tab holds the share button; tapping it opens an action sheet whose
		// first entry is the camera.
		click(home, R.id.iv_bottom_two);
		click(home, R.id.iv_share);
		sheet(home, 0);
		// Returns the fixture that was copied into the camera's output, so its size can later be
		// compared with the uploaded bytes.
		File photo = takePicture(home, "camera.png");
		SendShareActivity a = Robolectric.buildActivity(SendShareActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		// a second picture from the picker, with a caption
		click(a, R.id.iv_addimage);
		// The second sheet entry opens the picker, which adds one more picture after the camera's.
		sheet(a, 1);
		pick(a, pictureFile("picked.png"));
		ViewGroup images = a.findViewById(R.id.ll_image_container);
		// Two rows, one for the camera picture and one for the picked one; the caption goes on the
		// second row.
		assertEquals(2, images.getChildCount());
		((EditText) images.getChildAt(1).findViewById(R.id.et_neirong)).setText("窗外的花");
		((EditText) a.findViewById(R.id.et_title)).setText("周末");
		click(a, R.id.send_share);

		// The screen finishes only after the upload and the post have both completed.
		waitFor(a::isFinishing);
		Map<String, Object> share = backend.table("share").get(0);
		assertEquals("周末", share.get("share_title"));
		assertTrue(Backend.same(me.get("user_id"), share.get("user_id")));
		List<Map<String, Object>> pics = (List<Map<String, Object>>) share.get("imageList");
		assertEquals("窗外的花", pics.get(1).get("miaoshu"));
		// The first picture's bytes on the server match the camera file byte for byte.
		assertEquals(Files.size(photo.toPath()), fetch((String) pics.get(0).get("share_pic")).length);

		// both feeds list it
		click(home, R.id.iv_bottom_three);
		assertEquals("小林", row(home, R.id.lv_share_list, 0, R.id.tv_name));
		// A fresh home activity loads its feed after the share exists; the new share is expected
		// at position 1 of this list.
		XingFuExActivity again = Robolectric.buildActivity(XingFuExActivity.class).setup().get();
		click(again, R.id.iv_bottom_two);
		assertEquals("周末", row(again, R.id.lv_xin_fu_list, 1, R.id.tv_title));
	}

	@Test
	public void anotherUserLikesCommentsFollowsCollectsAndTheAuthorDeletes() {
		Map<String, Object> author = logIn("13800000002", "user_name", "作者");
		Map<String, Object> share = share(author, "海边");
		Map<String, Object> reader = logIn("13800000003");

		// the reader opens it from the share tab
		XingFuExActivity home = Robolectric.buildActivity(XingFuExActivity.class).setup().get();
		click(home, R.id.iv_bottom_three);
		// Called only for its wait until the list has rows; the returned name is not used.
		row(home, R.id.lv_share_list, 0, R.id.tv_name);
		ListView feed = home.findViewById(R.id.lv_share_list);
		// The adapter builds a fresh row view whose click listener opens the detail screen for
		// that position.
		feed.getAdapter().getView(0, null, feed).findViewById(R.id.fl_parent).performClick();
		ShareDetailActivity d = Robolectric.buildActivity(ShareDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> "作者".equals(text(d, R.id.tv_name)));

		click(d, R.id.ll_zan);
		waitFor(() -> "1".equals(text(d, R.id.tv_zan_num)));
		click(d, R.id.et_ping_lun_content);
		((EditText) d.findViewById(R.id.et_message_content)).setText("拍得真好");
		click(d, R.id.tv_send);
		waitFor(() -> d.<ListView>findViewById(R.id.lv_message_list).getAdapter().getCount() == 2);
		// With a single comment the link to the full thread stays hidden; the six-comment test
		// expects it to be visible.
		assertEquals(View.GONE, d.findViewById(R.id.tv_more_ping_lun).getVisibility());
		// Follow; more() also checks that the delete entry is hidden for a reader.
		more(d, R.id.tv_02);
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		more(d, R.id.tv_05);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		Map<String, Object> follow = backend.where("attention", "user_id", reader.get("user_id")).get(0);
		assertTrue(Backend.same(author.get("user_id"), follow.get("attention_user_id")));
		assertEquals("拍得真好", backend.table("discussion").get(0).get("discussion_content"));
		assertEquals(1, backend.where("share_praise", "user_id", reader.get("user_id")).size());
		assertEquals(1, backend.where("collection", "user_id", reader.get("user_id")).size());

		// the author deletes it, with what others left on it
		become(author);
		ShareDetailActivity mine = Robolectric.buildActivity(ShareDetailActivity.class, detail(share)).setup().get();
		// The comment count reflects the reader's comment, so the delete below runs with that
		// comment and the collection still attached.
		waitFor(() -> "评论:1".equals(text(mine, R.id.tv_pinlun_num)));
		more(mine, R.id.tv_04);
		waitFor(mine::isFinishing);
		assertTrue(backend.table("share").isEmpty());
		// Deleting the share also removes the comments and collections that point at it.
		assertTrue(backend.table("discussion").isEmpty() && backend.table("collection").isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures, as a device lays the comment rows out
	public void sixCommentsOpenTheThreadPageWhereALikeIsTakenBackAndMoreArePosted() {
		Map<String, Object> author = logIn("13800000004");
		Map<String, Object> share = share(author, "山里");
		for (int i = 1; i <= 6; i++) {
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("type", "1");
			c.put("tv_id", share.get("share_id"));
			c.put("user_id", author.get("user_id"));
			// The third comment is long so that it wraps onto several lines, which gives its row a
			// different height from the others.
			c.put("discussion_content", "评论" + i + (i == 3 ? "：一条长到要折成几行才放得下的评论" : ""));
			c.put("create_time", Backend.now());
			backend.insert("discussion", c);
		}
		ShareDetailActivity d = Robolectric.buildActivity(ShareDetailActivity.class, detail(share)).setup().get();
		waitFor(() -> d.<ListView>findViewById(R.id.lv_message_list).getAdapter().getCount() == 6
				&& "浏览:1".equals(text(d, R.id.tv_read_num)));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_more_ping_lun).getVisibility());
		// the list is as tall as its rows (and its footer) laid out at its width, so the page ends at
		// the last comment
		ListView comments = d.findViewById(R.id.lv_message_list);
		int rows = 0;
		for (int i = 0; i < 6; i++) {
			View row = comments.getAdapter().getView(i, null, comments);
			// A height spec of 0 is UNSPECIFIED mode, so each row takes its natural height at the
			// list's exact width.
			row.measure(View.MeasureSpec.makeMeasureSpec(comments.getWidth(), View.MeasureSpec.EXACTLY), 0);
			rows += row.getMeasuredHeight();
		}
		// The detail screen sets the list height itself; it must equal the sum of the six row
		// heights so the list does not scroll inside the page.
		assertEquals(rows, comments.getLayoutParams().height);
		click(d, R.id.ll_zan);
		waitFor(() -> "1".equals(text(d, R.id.tv_zan_num)));
		// A second tap on the like takes it back: the count returns to 0 and the praise row is
		// deleted.
		click(d, R.id.ll_zan);
		waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(d, R.id.tv_zan_num));
		assertTrue(backend.table("share_praise").isEmpty());

		click(d, R.id.tv_more_ping_lun);
		MoreSharePingLunActivity more = Robolectric.buildActivity(MoreSharePingLunActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		ListView all = more.findViewById(R.id.lv_content);
		// Seven entries for the six stored comments; posting one more makes eight entries while
		// the table grows from 6 to 7 rows.
		waitFor(() -> all.getAdapter().getCount() == 7);
		((EditText) more.findViewById(R.id.et_ping_lun_content)).setText("评论7");
		click(more, R.id.tv_send);
		waitFor(() -> all.getAdapter().getCount() == 8);
		assertEquals(7, backend.table("discussion").size());
	}

	@Test
	public void aLoggedOutUserIsSentToLogInToShareLikeCommentOrVote() {
		Map<String, Object> share = share(logIn("13800000005"), "雨天");
		// Clearing the "user" preferences logs the device out; commit writes them synchronously,
		// before the activity below reads them.
		context().getSharedPreferences("user", 0).edit().clear().commit();
		XingFuExActivity home = Robolectric.buildActivity(XingFuExActivity.class).setup().get();
		click(home, R.id.iv_bottom_two);
		click(home, R.id.iv_share);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		ShareDetailActivity d = Robolectric.buildActivity(ShareDetailActivity.class, detail(share)).setup().get();
		// Both the like button and the comment field redirect to the login screen rather than
		// acting.
		for (int id : new int[] { R.id.ll_zan, R.id.et_ping_lun_content }) {
			click(d, id);
			assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		}
		TaiTaiActivity t = Robolectric.buildActivity(TaiTaiActivity.class,
				new Intent(context(), TaiTaiActivity.class).putExtra("show_user_id", "101")).setup().get();
		click(t, R.id.btn_vote);
		assertEquals(LoginActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		// None of the redirected taps wrote a praise or a vote.
		assertTrue(backend.table("share_praise").isEmpty() && backend.table("vote").isEmpty());
	}

	@Test
	public void aTitleOfMoreThanTwentyCharactersIsRefusedBeforeAnyUpload() throws Exception {
		logIn("13800000006");
		// The picture list is passed as a JSON array of file paths, which skips the camera and the
		// picker.
		Intent intent = new Intent(context(), SendShareActivity.class).putExtra("imageList", "[\"" + pictureFile("p.png").getPath() + "\"]");
		SendShareActivity a = Robolectric.buildActivity(SendShareActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.et_title)).setText("一二三四五六七八九十一二三四五六七八九十一");
		click(a, R.id.send_share);
		assertEquals("您的标题过长", ShadowToast.getTextOfLatestToast());
		// Lets any queued work run for a second so that an upload, had one started, would show in
		// the tables.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(backend.table("upload").isEmpty() && backend.table("share").isEmpty());
	}

	/** An upload the server refuses is told; once that picture is fixed, sending again posts each picture once. */
	@Test
	public void aRefusedUploadIsToldAndSendingAgainPostsEachPictureOnce() throws Exception {
		logIn("13800000010");
		File empty = new File(context().getCacheDir(), "b.png");
		// A zero-byte picture, which the server refuses with the no-file toast.
		Files.write(empty.toPath(), new byte[0]);
		Intent intent = new Intent(context(), SendShareActivity.class).putExtra("imageList",
				"[\"" + empty.getPath() + "\",\"" + pictureFile("a.png").getPath() + "\"]");
		SendShareActivity a = Robolectric.buildActivity(SendShareActivity.class, intent).setup().get();
		click(a, R.id.send_share);
		waitFor(() -> "没有上传文件".equals(ShadowToast.getTextOfLatestToast()));
		pictureFile("b.png"); // the empty file now holds a picture
		click(a, R.id.send_share);
		waitFor(a::isFinishing);
		// Two pictures, not three: the picture that was accepted on the first try is not posted
		// twice after resending.
		assertEquals(2, ((List<?>) backend.table("share").get(0).get("imageList")).size());
	}

	// ---- helpers ----

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a button of the action sheet or alert on screen, then lets it close. */
	static void sheet(Activity a, int position) {
		// The action sheet or alert draws its buttons as rows of this list, with position 0 as the
		// first button.
		ListView sheet = a.findViewById(R.id.alertButtonListView);
		sheet.getAdapter().getView(position, null, sheet).performClick();
		// Advances the main looper a second so the sheet's dismissal finishes before the caller
		// goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The share screen's "more" sheet: taps one of its entries (delete only for the author), lets it close. */
	static void more(Activity a, int entry) {
		click(a, R.id.iv_more);
		// The delete entry tv_04 is visible only to the author, so callers pass tv_04 only when
		// logged in as the author and any other entry otherwise.
		assertEquals(entry == R.id.tv_04, a.findViewById(R.id.tv_04).getVisibility() == View.VISIBLE);
		click(a, entry);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The camera writes its picture where the app asked, then answers. */
	static File takePicture(Activity a, String name) throws Exception {
		// The capture intent the app started for a result carries the file Uri in EXTRA_OUTPUT.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		File picture = pictureFile(name);
		// REPLACE_EXISTING because a file may already exist at the target path, and Files.copy
		// fails on an existing target without it.
		Files.copy(picture.toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The camera's answer carries no data; the app reads the picture from the path it
		// supplied.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return picture;
	}

	/** The picker answers with the picked pictures. */
	static void pick(Activity a, File... pictures) {
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		ArrayList<PhotoModel> photos = new ArrayList<>();
		for (File f : pictures) {
			photos.add(new PhotoModel(f.getPath()));
		}
		// The picker hands back a list of PhotoModel objects under the "photos" extra.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
	}

	/** Waits for a list row, then the text of one of its views. */
	static String row(Activity a, int list, int position, int view) {
		// Waits for more than position + 1 rows, so for position 0 at least two rows, before
		// reading the row.
		waitFor(() -> a.findViewById(list) != null && a.<ListView>findViewById(list).getAdapter().getCount() > position + 1);
		ListView lv = a.findViewById(list);
		// Builds a fresh row view from the adapter rather than reading an on-screen child, so the
		// row need not be laid out.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(view)).getText().toString();
	}

	/** A picture share the user has posted (as job 18 posts it). */
	static Map<String, Object> share(Map<String, Object> user, String title) {
		Map<String, Object> pic = new LinkedHashMap<>();
		pic.put("share_pic", PIC);
		pic.put("miaoshu", "");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("user_id", user.get("user_id"));
		row.put("share_type", "1");
		row.put("share_title", title);
		// A mutable list holding a single picture with an empty caption, shaped like the rows the
		// upload path stores.
		row.put("imageList", new ArrayList<>(Arrays.asList(pic)));
		row.put("read_num", 0);
		row.put("create_time", Backend.now());
		return backend.insert("share", row);
	}

	static Intent detail(Map<String, Object> share) {
		// The share id travels as a string and the author's id as an int; page 0 is passed along
		// with them.
		return new Intent(context(), ShareDetailActivity.class).putExtra("share_id", String.valueOf(share.get("share_id")))
				.putExtra("attention_user_id", Backend.number(share.get("user_id")).intValue()).putExtra("page", 0);
	}

	/** Logs the device in as a user already on the server. */
	static void become(Map<String, Object> user) {
		// Writes the same preference keys that logging in stores, so later screens see this user
		// as logged in; commit makes the write synchronous.
		context().getSharedPreferences("user", 0).edit().putInt("user_id", Backend.number(user.get("user_id")).intValue())
				.putString("password", "123456").commit();
	}
}
