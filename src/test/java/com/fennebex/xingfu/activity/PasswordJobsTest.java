/*
 * Exercises the forgotten-password and change-password screens, asserting both the toast shown and
 * the password held in the backend's user row. forgetScreen walks from the login screen to the
 * reset screen and requests a code. It returns only once a validation_code row exists for the
 * phone, so the caller can read that code back from the backend. change opens the change screen
 * directly and submits one form. Refusals made on the device are read at once with toast(), while
 * a refusal from the server needs waitForToast.
 */
package com.fennebex.xingfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fennebex.xingfu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 5: reset a forgotten password with an SMS code; change the password. */
public class PasswordJobsTest extends AccountTestBase {

	private static ForgetPassWordActivity forgetScreen(String phone) {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_forget_password).performClick();
		ForgetPassWordActivity forget = next(login, ForgetPassWordActivity.class);
		type(forget, R.id.et_phone, phone);
		forget.findViewById(R.id.tv_get_code).performClick();
		// Returning before the code row exists would let the reset test read a null row.
		waitFor(() -> backend.find("validation_code", "user_phone", phone) != null);
		return forget;
	}

	private static void fill(ForgetPassWordActivity forget, String code, String password) {
		type(forget, R.id.et_code, code);
		type(forget, R.id.et_password, password);
		type(forget, R.id.et_sure_password, password);
		// The new password and its confirmation are always typed the same, so these tests never
		// reach a mismatch check.
		forget.findViewById(R.id.btn_sure).performClick();
	}

	@Test
	public void resetsAForgottenPasswordWithTheSmsCode() {
		row("user", "user_phone", "13800000001", "password", "old123");
		ForgetPassWordActivity forget = forgetScreen("13800000001");
		// Reads back the code the backend stored for this phone, so the test does not depend on
		// how codes are generated.
		fill(forget, (String) backend.find("validation_code", "user_phone", "13800000001").get("validation_code"),
				"new123");

		waitFor(forget::isFinishing);
		assertEquals("找回成功", toast());
		assertEquals("new123", backend.find("user", "user_phone", "13800000001").get("password"));
	}

	@Test
	public void resetRefusesAWrongCode() {
		row("user", "user_phone", "13800000001", "password", "old123");
		ForgetPassWordActivity forget = forgetScreen("13800000001");
		fill(forget, "wrong", "new123");

		waitForToast("验证码错误");
		// A wrong code keeps the screen open and leaves the stored password at its seeded value.
		assertFalse(forget.isFinishing());
		assertEquals("old123", backend.find("user", "user_phone", "13800000001").get("password"));
	}

	private static ChangePassWordAcitvity change(String phone, String old, String password) {
		ChangePassWordAcitvity change = start(ChangePassWordAcitvity.class);
		type(change, R.id.et_phone, phone);
		type(change, R.id.et_old_password, old);
		type(change, R.id.et_new_password, password);
		type(change, R.id.et_sure_new_password, password);
		change.findViewById(R.id.btn_sure).performClick();
		return change;
	}

	@Test
	public void changesThePasswordFromTheAccountSettingsTwice() {
		logIn("13800000001");
		UserInfosActivity settings = start(UserInfosActivity.class);
		settings.findViewById(R.id.rl_change_pass_word).performClick();
		ChangePassWordAcitvity change = next(settings, ChangePassWordAcitvity.class);
		type(change, R.id.et_phone, "13800000001");
		// The old password typed here is the one this test expects logIn to have stored for the
		// user.
		type(change, R.id.et_old_password, "123456");
		type(change, R.id.et_new_password, "654321");
		type(change, R.id.et_sure_new_password, "654321");
		change.findViewById(R.id.btn_sure).performClick();
		waitFor(change::isFinishing);
		// The stored password is checked only after the screen finishes.
		assertEquals("654321", backend.find("user", "user_phone", "13800000001").get("password"));

		// the app's own check of the old password now knows the new one
		ChangePassWordAcitvity again = change("13800000001", "654321", "777777");
		waitFor(again::isFinishing);
		assertEquals("777777", backend.find("user", "user_phone", "13800000001").get("password"));
	}

	@Test
	public void changeChecksEmptyFieldsAndTheOldPassword() {
		logIn("13800000001");
		// Each refusal is read with toast() straight after the click, without waiting, so each one
		// is expected before any request is sent. Each call overwrites the latest toast, so the
		// order of these calls matters.
		change("", "123456", "654321");
		assertEquals("请输入账号", toast());
		change("13800000001", "123450", "654321");
		assertEquals("您输入的原密码错误", toast());
		// Only the new password's length differs from a valid submission: four characters trips
		// the minimum-length check.
		change("13800000001", "123456", "6543");
		assertEquals("密码最少为6位", toast());

		// the server checks the old password too
		backend.find("user", "user_phone", "13800000001").put("password", "elsewhere");
		// Clears the earlier toasts, so waitForToast cannot be satisfied by the identical local
		// refusal made above.
		ShadowToast.reset();
		ChangePassWordAcitvity change = change("13800000001", "123456", "654321");
		waitForToast("您输入的原密码错误");
		// The server's refusal keeps the screen open and the password at the value the test wrote
		// into the row.
		assertFalse(change.isFinishing());
		assertEquals("elsewhere", backend.find("user", "user_phone", "13800000001").get("password"));
	}
}
