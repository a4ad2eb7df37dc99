package com.fennebex.xingfu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennebex.xingfu.activity.SendShareActivity;
import com.fennebex.xingfu.common.GJsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** Issue 3: screens reach the stand-in backend through CommonAsyncTask and CommonPicAsyncTask. */
public class NetworkLayerTest extends ServerTestBase {

	@Test
	public void launchShowsTheGuidePagesTheServerHolds() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout dots = activity.findViewById(R.id.ll_point_bottom);
		int guides = backend.table("begin_image").size();
		waitFor(() -> dots.getChildCount() == guides);
		ViewPager pager = activity.findViewById(R.id.vp_first_page);
		assertEquals(guides, pager.getAdapter().getCount());

		// after the 2 s intro the pager shows the first guide picture, loaded from the server
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ImageView page = pager.getChildAt(0).findViewById(R.id.iv_page);
		waitFor(() -> page.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.iv_enter).getVisibility());
	}

	@Test
	public void sharedPictureIsUploadedAndServedBack() throws Exception {
		File picture = pictureFile("share.png");
		Intent intent = new Intent(context(), SendShareActivity.class)
				.putExtra("imageList", GJsonUtils.objectToJson(Arrays.asList(picture.getPath())));
		SendShareActivity activity = Robolectric.buildActivity(SendShareActivity.class, intent).setup().get();
		activity.findViewById(R.id.send_share).performClick();

		waitFor(() -> !backend.table("upload").isEmpty());
		Map<String, Object> upload = backend.table("upload").get(0);
		assertEquals("1", upload.get("pic_type"));
		assertEquals(64, upload.get("width"));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch((String) upload.get("url")));
	}
}
