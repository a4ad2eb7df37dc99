/*
 * Checks that the question list adapter, given a row with is_show_user_name "0", shows the
 * anonymous label instead of user_name, the title as given, and the count 3.0 in its message label
 * as 3.
 */
package com.fennebex.xingfu.activity.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fennebex.xingfu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HappyHeartListAdapterTest {

	@Test
	public void anonymousQuestionRowHidesTheAuthor() {
		// A bare activity is enough for the adapter to inflate its row layout.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		Map<String, Object> item = new HashMap<>();
		item.put("is_show_user_name", "0");
		item.put("user_name", "Li");
		item.put("mindask_title", "How to rest");
		item.put("count", 3.0);
		item.put("read_num", 12.0);
		list.add(item);
		View row = new HappyHeartListAdapter(activity, list).getView(0, null, null);
		assertEquals("匿名", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("How to rest", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("留言:3", ((TextView) row.findViewById(R.id.tv_message_num)).getText().toString());
	}
}
