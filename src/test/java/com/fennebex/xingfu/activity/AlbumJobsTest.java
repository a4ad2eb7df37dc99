/*
 * Drives the album screen MyImagesActivity and the profile's picture strip against the stub
 * backend's user_image table. Each test logs in, then either seeds rows or uploads pictures
 * through the picker. It starts the screen with a teacher_id and works the grid cells and the
 * select, cancel and delete buttons. Results are checked in both the grid adapter's count and the
 * rows left on the server.
 */
package com.fennebex.xingfu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.GJsonUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Job 8: the photo album: add, view, delete; and the album strip of the profile. */
public class AlbumJobsTest extends AccountTestBase {

	private static View cell(GridView grid, int position) {
		// Idling lets the grid lay out its cells first. getChildAt counts visible children, so the
		// index matches the adapter position only while the grid is unscrolled.
		shadowOf(Looper.getMainLooper()).idle();
		return grid.getChildAt(position);
	}

	@Test
	public void addsViewsAndDeletesAlbumPictures() throws Exception {
		logIn("13800000001");
		MyImagesActivity album = start(MyImagesActivity.class,
				new Intent(context(), MyImagesActivity.class).putExtra("teacher_id", pref("teacher_id")));
		album.findViewById(R.id.tv_add_image).performClick();
		pickPhotos(album, pictureFile("a.png").getPath(), pictureFile("b.png").getPath());

		GridView grid = album.findViewById(R.id.gv_imageList);
		// Both conditions are awaited because the server rows and the grid's reload reach two
		// separately.
		waitFor(() -> backend.table("user_image").size() == 2 && grid.getAdapter().getCount() == 2);
		// Clicking cell 1 opens the viewer at page 1. The path list the viewer gets is in the
		// grid's order, and the assertion below shows that order is the reverse of insertion,
		// newest first.
		grid.performItemClick(cell(grid, 1), 1, 0);
		Intent viewer = shadowOf(album).getNextStartedActivity();
		assertEquals(PhotoViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("page", -1));
		List<?> paths = GJsonUtils.jsonToList(viewer.getStringExtra("image_list"));
		assertEquals(Arrays.asList(backend.table("user_image").get(1).get("image_path"),
				backend.table("user_image").get(0).get("image_path")), paths);
		// Starting the viewer with the album's own intent must not throw.
		start(PhotoViewPagerActivity.class, viewer);

		// In select mode, a tap marks cell 0, the newest picture, and delete removes it. The
		// remaining row is therefore the older picture, paths.get(1).
		album.findViewById(R.id.tv_select).performClick();
		grid.performItemClick(cell(grid, 0), 0, 0);
		album.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> backend.table("user_image").size() == 1 && grid.getAdapter().getCount() == 1);
		assertEquals(paths.get(1), backend.table("user_image").get(0).get("image_path"));
	}

	/** A mark the owner cancelled is forgotten: a later delete removes only the picture marked then. */
	@Test
	public void cancelledMarkIsNotDeletedLater() {
		Object me = logIn("13800000001").get("user_id");
		// Rows are seeded a then b; shown newest first, cell 0 is b and cell 1 is a.
		row("user_image", "user_id", me, "teacher_id", "", "image_path", "http://x.example/pic/a.png");
		row("user_image", "user_id", me, "teacher_id", "", "image_path", "http://x.example/pic/b.png");
		MyImagesActivity album = start(MyImagesActivity.class,
				new Intent(context(), MyImagesActivity.class).putExtra("teacher_id", pref("teacher_id")));
		GridView grid = album.findViewById(R.id.gv_imageList);
		waitFor(() -> grid.getAdapter().getCount() == 2);

		album.findViewById(R.id.tv_select).performClick();
		grid.performItemClick(cell(grid, 0), 0, 0);
		// Cancel must drop the mark on cell 0 (b). If the mark survived, the delete would remove
		// both rows and the size check would see 0.
		album.findViewById(R.id.tv_cancel).performClick();
		album.findViewById(R.id.tv_select).performClick();
		grid.performItemClick(cell(grid, 1), 1, 0);
		album.findViewById(R.id.tv_delete).performClick();
		// The toast is awaited rather than the row count, since the count starts at two and the
		// toast marks the delete request's return.
		waitForToast("删除成功");
		assertEquals(1, backend.table("user_image").size());
		assertEquals("http://x.example/pic/b.png", backend.table("user_image").get(0).get("image_path"));
	}

	@Test
	public void onlyTheOwnerMayChangeAnAlbum() {
		// The first login creates the album's owner with teacher_id 3. The second login makes a
		// different user the one viewing that album.
		Object teacher = logIn("13800000002", "teacher_id", "3").get("user_id");
		row("user_image", "user_id", teacher, "teacher_id", "3", "image_path", "http://x.example/pic/t.png");
		logIn("13800000001");
		MyImagesActivity album = start(MyImagesActivity.class,
				new Intent(context(), MyImagesActivity.class).putExtra("teacher_id", "3"));
		GridView grid = album.findViewById(R.id.gv_imageList);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		// A viewer who does not own the album gets neither the select button nor the add button.
		assertEquals(View.GONE, album.findViewById(R.id.tv_select).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.tv_add_image).getVisibility());
	}

	@Test
	public void profileStripAddsEveryPickedPictureAndOpensTheAlbum() throws Exception {
		logIn("13800000001");
		UserInfoActivity profile = start(UserInfoActivity.class);
		GridView strip = profile.findViewById(R.id.gv_imageList);
		// Cell 0 of the strip acts as the add cell. After two uploads the strip holds three items,
		// the two pictures plus that cell, while the album grid below holds only the two.
		strip.performItemClick(cell(strip, 0), 0, 0);
		pickPhotos(profile, pictureFile("a.png").getPath(), pictureFile("b.png").getPath());
		waitFor(() -> backend.table("user_image").size() == 2 && strip.getAdapter().getCount() == 3);

		profile.findViewById(R.id.tv_more_image).performClick();
		MyImagesActivity album = next(profile, MyImagesActivity.class);
		GridView grid = album.findViewById(R.id.gv_imageList);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// The owner sees the add button in the album opened from the profile.
		assertEquals(View.VISIBLE, album.findViewById(R.id.tv_add_image).getVisibility());
	}
}
