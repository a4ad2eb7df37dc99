package com.fennebex.xingfu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fennebex.xingfu.common.CommonUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Backend;

/**
 * Base of the tests that talk to the stand-in backend: the server runs for the test class (the app's
 * URLs reach it through the JVM's proxy setting) and is back to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected static Backend backend;

	@Before
	public void startBackend() {
		if (backend == null) {
			backend = Backend.start();
		} else {
			backend.reset();
		}
	}

	@AfterClass
	public static void stopBackend() {
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	/** Runs the main looper's due tasks until the condition holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 10000);
	}

	protected static void waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out after " + timeoutMillis + " ms");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Adds a user to the server's "user" table (password 123456, plus the given key/value pairs) and
	 * writes the "user" preferences as LoginActivity does on login.do; returns the row.
	 */
	protected static Map<String, Object> logIn(String phone, Object... keyValues) {
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("user_phone", phone);
		user.put("password", "123456");
		user.put("user_name", "user" + phone);
		user.put("create_time", Backend.now());
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			user.put((String) keyValues[i], keyValues[i + 1]);
		}
		backend.insert("user", user);
		SharedPreferences.Editor edit = context().getSharedPreferences("user", 0).edit();
		for (String key : new String[] { "user_name", "sex", "user_phone", "create_time", "head_img",
				"introduce", "birth_date", "teacher_id", "user_type" }) {
			edit.putString(key, user.get(key) == null ? "" : user.get(key).toString());
		}
		Long age = Backend.number(user.get("age"));
		edit.putInt("age", age == null ? 0 : age.intValue());
		edit.putInt("user_id", Backend.number(user.get("user_id")).intValue());
		edit.putString("password", CommonUtils.passwordHash(context(), user.get("password").toString()));
		edit.commit();
		return user;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A small PNG picture file on the device (a copy of a seed picture), for uploads. */
	protected static File pictureFile(String name) throws IOException {
		File f = new File(context().getCacheDir(), name);
		Files.copy(new File("stubs/seed/pics/guide_1.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	/** Fetches a URL the way the app does (through the proxy to the server); null on 404. */
	protected static byte[] fetch(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (con.getResponseCode() != 200) {
			return null;
		}
		try (InputStream in = con.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
