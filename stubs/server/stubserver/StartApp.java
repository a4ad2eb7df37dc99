// The start command's runner (README, "Start the app"), not a test: runs the app as a user's device
// would, under Robolectric (its host here), with the stand-in backend up: the launcher activity, its
// intro, the guide pages the server sends and the countdown, then the home screen and each of its
// four tabs. It says on the console which screen it shows and writes a PNG of each to target/screens/.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private final File dir = new File("target/screens");
	private int shots;

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start();
		try {
			run(backend);
		} finally {
			backend.stop();
		}
	}

	private void run(Backend backend) throws Exception {
		dir.mkdirs();
		for (File old : dir.listFiles()) {
			old.delete();
		}
		say("stand-in backend on 127.0.0.1:" + backend.port());

		// the clock moves only as this runner says (idleFor), frame by frame
		ShadowChoreographer.setPaused(true);
		// the launcher, as the device's home screen starts it
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		idleFor(1000);
		show(main, "intro", "intro");

		// the intro ends after 2 s; then the guide pages that the server sent, and the countdown
		LinearLayout dots = main.findViewById(R.id.ll_point_bottom);
		int guides = backend.table("begin_image").size();
		waitFor(() -> dots.getChildCount() == guides, 10000);
		View guidePages = main.findViewById(R.id.rl_page_two);
		while (guidePages.getVisibility() != View.VISIBLE) {
			idleFor(16);
		}
		ViewPager pager = main.findViewById(R.id.vp_first_page);
		TextView skip = main.findViewById(R.id.tv_scap);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			settle();
			show(main, "guide-" + (page + 1), "guide page " + (page + 1) + " of " + guides + ", " + skip.getText());
			if (page + 1 < pager.getAdapter().getCount()) {
				idleFor(1000);
			}
		}
		while (!main.isFinishing()) {
			idleFor(1000);
		}
		Intent next = shadowOf(main).getNextStartedActivity();
		say("countdown over: " + main.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());

		// the home screen with its home tab, then each of the four tabs
		Activity home = Robolectric.buildActivity(activityClass(next), next).setup().get();
		idleFor(100);
		settle();
		show(home, "home", "home, tab 1 (home feed)");
		ListView feed = home.findViewById(R.id.lv_content);
		feed.setSelection(3);
		show(home, "home-scrolled", "home, tab 1 scrolled down: teachers, labels, questions");
		int[] tabs = { R.id.iv_bottom_two, R.id.iv_bottom_three, R.id.iv_bottom_four, R.id.iv_bottom_one };
		String[] names = { "tab-2-shows", "tab-3-shares", "tab-4-mine", "tab-1-home" };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			idleFor(100);
			settle();
			show(home, names[i], "home, " + names[i].replace('-', ' '));
		}
		say("done: " + shots + " screens in " + dir.getPath() + "/");
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	/** Lets a few frames run, lays the window out at the display's size, draws it into a bitmap and writes it as a PNG. */
	private void show(Activity activity, String name, String screen) throws Exception {
		idleFor(48);
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("screen: " + screen + " - " + activity.getClass().getSimpleName() + " -> " + file.getPath());
	}

	private static void say(String line) {
		System.out.println("[start] " + line);
	}

	/** Lets answers and pictures arrive (the clock stands still): the main looper's due tasks, for 1.5 s. */
	private static void settle() {
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
	}

	/** Moves the clock on frame by frame (the choreographer is paused: frames come as the clock moves). */
	private static void idleFor(long millis) {
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - t)));
		}
	}

	private static void waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
