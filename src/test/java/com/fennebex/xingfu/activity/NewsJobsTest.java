package com.fennebex.xingfu.activity;

import static com.fennebex.xingfu.activity.FamousTeachersJobsTest.item;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.next;
import static com.fennebex.xingfu.activity.TeacherHomeJobsTest.open;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.ServerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 34: a news article and a lecture, with their pictures. */
public class NewsJobsTest extends ServerTestBase {

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void newsArticleShowsItsTextAndOpensItsPictures() {
		ZiXunActivity news = open(ZiXunActivity.class, new Intent().putExtra("info_id", "1"));
		ListView list = news.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 1 + 2 + 1);
		assertEquals("幸福心理沙龙本周开讲", text(news.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("浏览：1", text(news.getWindow().getDecorView(), R.id.read_num));
		View picture = item(list, 2);
		assertEquals("    主讲老师", text(picture, R.id.tv_bottom));
		picture.findViewById(R.id.iv_image_zixun).performClick();
		Intent viewer = next(news, PhotoViewPagerActivity.class);
		assertEquals(1, viewer.getIntExtra("page", -1));
		assertEquals("[\"http://www.app-server.example/HappyHui/pic/class.png\",\"http://www.app-server.example/HappyHui/pic/teacher.png\"]",
				viewer.getStringExtra("image_list"));
	}

	@Test
	public void lectureShowsItsFactsAndAnUnknownOneSaysSo() {
		HeartZiXunActivity lecture = open(HeartZiXunActivity.class, new Intent().putExtra("info_id", "2"));
		ListView list = lecture.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 1 + 1 + 1);
		View header = item(list, 0);
		assertEquals("主讲导师:周明", text(header, R.id.tv_teacher));
		assertEquals("活动地址:上海 徐汇区图书馆", text(header, R.id.tv_address));
		assertEquals("用费资讯:免费", text(header, R.id.tv_fee));
		assertEquals(View.GONE, item(list, 1).findViewById(R.id.tv_bottom).getVisibility());

		open(HeartZiXunActivity.class, new Intent().putExtra("info_id", "99"));
		waitFor(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
