package com.fennebex.xingfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.xingfu.activity.XingFuExActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Job 1: the launch: intro, the guide pages, the countdown, skip and enter, then home. */
public class LaunchJobsTest extends ServerTestBase {

	/** Requests run in place, so the launcher's answer has arrived when its screen is up. */
	@Before
	public void requestsInPlace() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The 2 s intro has run when the screen is up (Robolectric moves the clock along its frames). */
	@Test
	public void countdownAfterTheIntroOpensHome() {
		MainActivity a = launch();
		TextView skip = a.findViewById(R.id.tv_scap);
		assertTrue(a.findViewById(R.id.rl_page_two).isShown());
		assertEquals("跳过3", skip.getText().toString());
		idle(1000);
		assertEquals("跳过2", skip.getText().toString());
		idle(1000);
		assertNull(shadowOf(a).getNextStartedActivity());
		idle(1000);
		assertTrue(a.isFinishing());
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(XingFuExActivity.class.getName(), home.getComponent().getClassName());
		XingFuExActivity h = Robolectric.buildActivity(XingFuExActivity.class, home).setup().get();
		assertTrue(h.findViewById(R.id.lv_content).isShown());
	}

	/** Skip and the last page's enter button open home at once; the countdown then opens it no second time. */
	@Test
	public void skipAndEnterOpenHomeOnce() {
		MainActivity a = launch();
		a.findViewById(R.id.tv_scap).performClick();
		assertHome(a);
		idle(6000);
		assertNull(shadowOf(a).getNextStartedActivity());

		MainActivity b = launch();
		ViewPager pager = b.findViewById(R.id.vp_first_page);
		assertFalse(pager.getChildAt(0).findViewById(R.id.iv_enter).isShown());
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(b.findViewById(R.id.ll_point_bottom).isShown());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View enter = pager.getChildAt(i).findViewById(R.id.iv_enter);
			if (enter.isShown()) {
				enter.performClick();
			}
		}
		assertHome(b);
	}

	/** No guide pages (the server has none, or its answer fails): no pages, no dots, and the countdown still opens home. */
	@Test
	public void withoutGuidePagesTheCountdownStillOpensHome() {
		backend.table("begin_image").clear();
		noPagesThenHome(launch());

		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			noPagesThenHome(Robolectric.buildActivity(MainActivity.class).setup().get());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	private static void noPagesThenHome(MainActivity a) {
		assertEquals(0, ((ViewPager) a.findViewById(R.id.vp_first_page)).getAdapter().getCount());
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.ll_point_bottom)).getChildCount());
		idle(3100);
		assertHome(a);
	}

	/** Starts the launcher; its answer is in when it is up: the server's guide pages, one dot each. */
	private static MainActivity launch() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		int guides = backend.table("begin_image").size();
		assertEquals(guides, ((ViewPager) a.findViewById(R.id.vp_first_page)).getAdapter().getCount());
		assertEquals(guides, ((LinearLayout) a.findViewById(R.id.ll_point_bottom)).getChildCount());
		return a;
	}

	private static void assertHome(MainActivity a) {
		assertTrue(a.isFinishing());
		assertEquals(XingFuExActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
