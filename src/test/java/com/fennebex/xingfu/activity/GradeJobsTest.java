/*
 * Checks the points screens against credit rows on the stub backend: today's points in
 * TodayGetActivity, the level screen MyGradeActivity with its level table, and the about pages
 * reached from AboutXinFuHui. Points come from seeded credit rows, from two logins through
 * LoginActivity, and from a comment request sent straight to the server. Each screen is then read
 * through its text views.
 */
package com.fennebex.xingfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.Constant;

import org.junit.Test;

import java.io.IOException;

import stubserver.Backend;

/** Jobs 11 and 12: grade and points; the about pages. */
public class GradeJobsTest extends AccountTestBase {

	@Test
	public void todayShowsThePointsOfTodaysDeeds() throws IOException {
		Object teacher = row("teacher", "teacher_name", "李老师").get("teacher_id");
		Object me = row("user", "user_phone", "13800000001", "password", "123456", "teacher_id",
				String.valueOf(teacher)).get("user_id");
		// The type 1 row is stamped now, so it counts for today. The type 4 row carries an old
		// fixed time, so it falls outside today.
		row("credit", "user_id", me, "credit_type", "1", "credit_number", 10, "create_time", Backend.now());
		row("credit", "user_id", me, "credit_type", "4", "credit_number", 5, "create_time", "2020-01-01 08:00:00");
		// Each pass logs in through the real login screen and waits for it to finish before
		// starting the next pass.
		for (int i = 0; i < 2; i++) {
			LoginActivity login = start(LoginActivity.class);
			type(login, R.id.et_login_num, "13800000001");
			type(login, R.id.et_password, "123456");
			login.findViewById(R.id.btn_sure).performClick();
			waitFor(login::isFinishing);
		}
		// a comment on a class video, as TeacherStyleDetailActivity sends it
		fetch(Constant.ActionName.HOSTNAME + "addTvDiscussion.do?user_id=" + me + "&tv_id=3&discussion_content=good");

		TodayGetActivity today = start(TodayGetActivity.class, new Intent(context(), TodayGetActivity.class)
				.putExtra("teacher_id", pref("teacher_id")));
		// The other fields are read only after fm has reached +10.
		waitFor(() -> text(today, R.id.fm).equals("+10"));
		assertEquals("+2", text(today, R.id.start));
		assertEquals("+10", text(today, R.id.video));
		assertEquals("已达成", text(today, R.id.video_two));
		assertEquals("+0", text(today, R.id.share));
		assertEquals("已达成", text(today, R.id.fm_two));
		assertEquals("已达成", text(today, R.id.share_one));
		assertEquals("未达成", text(today, R.id.share_two));
	}

	@Test
	public void gradeShowsTheLevelAndItsTable() {
		Object teacher = row("teacher", "teacher_name", "李老师").get("teacher_id");
		Object me = logIn("13800000001", "teacher_id", String.valueOf(teacher)).get("user_id");
		row("credit", "user_id", me, "credit_type", "1", "credit_number", 25, "create_time", Backend.now());
		MyGradeActivity grade = start(MyGradeActivity.class, new Intent(context(), MyGradeActivity.class)
				.putExtra("teacher_id", String.valueOf(teacher)));
		// 25 points give LV2 with 15 to go, so on these numbers the next level starts at 40.
		waitFor(() -> text(grade, R.id.tv_grade).equals("LV2"));
		assertEquals("25", text(grade, R.id.tv_current_jifen));
		assertEquals("15", text(grade, R.id.tv_margin_jifen_num));
		assertEquals("已达成", text(grade, R.id.fm_one));

		grade.findViewById(R.id.rl_grade_introduce).performClick();
		GradeIntroduceActivity table = next(grade, GradeIntroduceActivity.class);
		ListView levels = table.findViewById(R.id.lv_content);
		// Row 2 of the level table is LV2, the user's level; it is shown expanded, with the
		// current points.
		View level2 = levels.getAdapter().getView(2, null, levels);
		assertEquals(View.VISIBLE, level2.findViewById(R.id.ll_two).getVisibility());
		assertEquals("当前积分25分", ((TextView) level2.findViewById(R.id.current_jifen)).getText().toString());
		grade.findViewById(R.id.rl_today_get).performClick();
		next(grade, TodayGetActivity.class);
	}

	@Test
	public void aboutPagesOpenFromMine() {
		AboutXinFuHui about = start(AboutXinFuHui.class);
		about.findViewById(R.id.rl_xieyi).performClick();
		// shows idles the looper and then looks for a shown view whose text equals the page's
		// string resource exactly.
		assertTrue(shows(next(about, XieYiActivity.class), about.getString(R.string.xie_yi)));
		about.findViewById(R.id.rl_law).performClick();
		assertTrue(shows(next(about, Loywer.class), about.getString(R.string.loywer)));
		about.findViewById(R.id.rl_about_us).performClick();
		AboutUsActivity us = next(about, AboutUsActivity.class);
		us.findViewById(R.id.iv_back).performClick();
		// The back button finishes the screen.
		assertTrue(us.isFinishing());
	}
}
