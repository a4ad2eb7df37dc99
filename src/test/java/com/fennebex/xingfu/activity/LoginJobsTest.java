/*
 * Covers the login and registration screens against the stub backend through AccountTestBase
 * helpers. Rows are seeded with row and fields are filled with type. Outcomes are read from shared
 * preferences, toasts and backend tables. Third-party login is steered by ShareSDK.setOutcome. The
 * QQ test ends by putting back a DONE outcome after its cancel case.
 */
package com.fennebex.xingfu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;
import android.widget.EditText;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Jobs 3 and 4: log in by phone or through QQ / WeChat; register with an SMS code, read the agreement. */
public class LoginJobsTest extends AccountTestBase {

	@Test
	public void logsInByPhoneAndPassword() {
		Map<String, Object> user = row("user", "user_phone", "13800000001", "password", "secret1", "user_name", "小王",
				"teacher_id", "");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_login_num, "13800000001");
		type(login, R.id.et_password, "secret1");
		login.findViewById(R.id.btn_sure).performClick();

		// The activity finishing is the success signal, so preferences are read only after it.
		waitFor(login::isFinishing);
		// The backend stores ids as Long while the preference holds an int, hence the conversion.
		assertEquals(((Long) user.get("user_id")).intValue(), prefInt("user_id"));
		assertEquals("小王", pref("user_name"));
		// the device keeps a hash, not the password, and the next login screen starts empty
		assertNotEquals("secret1", pref("password"));
		// The stored value must equal CommonUtils.passwordHash of the typed password, which ties
		// the device value to that function.
		assertEquals(CommonUtils.passwordHash(login, "secret1"), pref("password"));
		// A fresh LoginActivity shows an empty password field.
		assertEquals("", ((EditText) start(LoginActivity.class).findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void wrongPasswordIsRefused() {
		row("user", "user_phone", "13800000001", "password", "secret1");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_login_num, "13800000001");
		type(login, R.id.et_password, "secret2");
		login.findViewById(R.id.btn_sure).performClick();

		waitForToast("您输入的账号或者密码错误");
		assertFalse(login.isFinishing());

		// an empty phone is refused by the server ("1005"), whose message the screen shows
		type(login, R.id.et_login_num, "");
		login.findViewById(R.id.btn_sure).performClick();
		// The latest dialog closing is waited on before the toast is checked.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		waitForToast("请输入手机号");
		assertFalse(login.isFinishing());
		// user_id still reads -1, so neither refused attempt stored a login.
		assertEquals(-1, prefInt("user_id"));
	}

	@Test
	public void qqLoginCreatesTheUserOnceAndWeChatCancelStays() {
		ShareSDK.setOutcome(ShareSDK.DONE, "qq-openid-1", "阿青", false, "http://q.example/a.png");
		// The same openid is used for two logins. The count check below shows the second login
		// reused the user instead of inserting another.
		for (int i = 0; i < 2; i++) {
			LoginActivity login = start(LoginActivity.class);
			login.findViewById(R.id.ll_qq_login).performClick();
			waitFor(login::isFinishing);
		}
		Map<String, Object> user = backend.find("user", "third_id", "qq-openid-1");
		assertEquals(1, backend.where("user", "third_id", "qq-openid-1").size());
		assertEquals("2", user.get("sex"));
		assertEquals("阿青", pref("user_name"));
		assertEquals("1", pref("user_type"));
		// For this third-party login the password preference is a fixed six-digit value, not the
		// hash kept for phone login.
		assertEquals("000000", pref("password"));

		ShareSDK.setOutcome(ShareSDK.CANCEL, null, null, true, null);
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.ll_weixin_login).performClick();
		// A cancelled authorization shows a toast and keeps the screen open.
		waitForToast("取消");
		assertFalse(login.isFinishing());
		ShareSDK.setOutcome(ShareSDK.DONE, "10000", "user", true, "");
	}

	@Test
	public void registersWithTheSmsCodeAndReadsTheAgreement() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_register).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.et_phone, "13900000002");
		register.findViewById(R.id.tv_getcode).performClick();
		// The SMS code is read back from the backend's validation_code table and typed in as the
		// user would type it.
		waitFor(() -> backend.find("validation_code", "user_phone", "13900000002") != null);
		String code = (String) backend.find("validation_code", "user_phone", "13900000002").get("validation_code");

		type(register, R.id.et_code, code);
		type(register, R.id.et_password, "abc123");
		type(register, R.id.et_sure_password, "abc123");
		((CheckBox) register.findViewById(R.id.cb_xieyi)).setChecked(true);
		register.findViewById(R.id.btn_regist).performClick();
		waitFor(register::isFinishing);
		// The backend row holds the typed password as entered, while the device preference in the
		// first test holds a hash.
		assertEquals("abc123", backend.find("user", "user_phone", "13900000002").get("password"));
		// After a successful registration the code row is removed.
		assertNull(backend.find("validation_code", "user_phone", "13900000002"));

		// The agreement link still starts XieYiActivity even though the register screen is
		// finishing.
		register.findViewById(R.id.tv_xieyi).performClick();
		assertNotNull(next(register, XieYiActivity.class));
	}

	@Test
	public void registerRefusesAWrongCodeAndAKnownPhone() {
		row("user", "user_phone", "13900000003", "password", "abc123");
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.et_phone, "13900000004");
		register.findViewById(R.id.tv_getcode).performClick();
		waitFor(() -> backend.find("validation_code", "user_phone", "13900000004") != null);
		// This typed code is expected to be refused with the wrong-code toast.
		type(register, R.id.et_code, "000000x");
		type(register, R.id.et_password, "abc123");
		type(register, R.id.et_sure_password, "abc123");
		((CheckBox) register.findViewById(R.id.cb_xieyi)).setChecked(true);
		register.findViewById(R.id.btn_regist).performClick();
		waitForToast("验证码错误");

		// Switching to the phone seeded at the start makes the same form fail on the
		// already-registered check instead.
		type(register, R.id.et_phone, "13900000003");
		register.findViewById(R.id.btn_regist).performClick();
		waitForToast("该手机号已注册");
		// Neither attempt created a user for the fresh phone, and the screen stays open.
		assertNull(backend.find("user", "user_phone", "13900000004"));
		assertFalse(register.isFinishing());
	}
}
