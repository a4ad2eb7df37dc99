/*
 * Validates the form locally, then sends the fields to the server through CommonAsyncTask, which
 * reports back to whenAsyncTaskFinished along with the action name. Three pieces of code share the
 * resend countdown. The Timer thread lowers second once a second while isSetTime is set. The
 * main-thread Handler repaints tv_getcode from second on every tick. getValidationCode starts a
 * run by setting second to 60. The Timer thread and getValidationCode change those two fields
 * under the activity's lock. The timer starts in init and is cancelled in onDestroy.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.Constant;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers a phone number with a password and an SMS code. A one-second timer drives the resend
 * countdown shown on tv_getcode, as on the password reset screen.
 */
public class RegisterActivity extends Activity implements
		OnClickListener, WhenAsyncTaskFinished {
	private EditText et_phone;
	private TextView tv_getcode;//获取验证码文本框
	private EditText et_code;
	private EditText et_password;
	private EditText et_sure_password;
	private CheckBox cb_xieyi;//同意协议
	private Button btn_regist;
	/**
	 * Runs timerTask from init until onDestroy cancels it, ticking even when no countdown is
	 * running.
	 */
	private Timer mTimer = new Timer();
	private int second = -1;// 验证码倒计时剩余秒数, -1 = idle
	/**
	 * True while a countdown runs; the timer lowers second only while this is set.
	 */
	private boolean isSetTime = false;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.register_activity_view);
		init();
	}

	private void init() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_sure_password = (EditText) findViewById(R.id.et_sure_password);
		cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_xieyi).setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		tv_getcode.setOnClickListener(this);
		// With no initial delay, the first tick repaints the label at once, and later ticks follow
		// every 1000 ms.
		mTimer.schedule(timerTask, 0, 1000);
	}

	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			synchronized (RegisterActivity.this) {
				// A trace from 60: ticks take second down through 59 to 1 and then 0. The tick
				// that finds 0 clears isSetTime and sets second to -1, so the decrement below is
				// skipped and the label returns to its idle text. While second is -1, ticks change
				// nothing.
				if (second == 0) {
					isSetTime = false;
					second--;
				}
				if (isSetTime) {
					second--;
				}
			}
			// Views may only be touched on the main thread; the Handler, created there along with
			// the activity, carries each tick across to it.
			handler.sendEmptyMessage(0);
		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// -1 shows the idle label, and 0 to 60 show the seconds left, e.g. 45 shows "45秒".
			if (second < 0) {
				tv_getcode.setText("获得验证码");
			} else {
				tv_getcode.setText(second + "秒");
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 获取验证码
	 */
	private void getValidationCode() {
		if (et_phone.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Blocks only while at least one second remains; at 0 a new request is allowed and
		// restarts the count at 60.
		if (second > 0) {
			Toast.makeText(this, "请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("user_phone", et_phone.getText().toString().trim());
		requestMap.put("purpose_type", "1");
		// Both fields are set under the same lock the timer takes, so a tick never sees one of
		// them changed without the other.
		synchronized (this) {
			second = 60;
			isSetTime = true;
		}
		new CommonAsyncTask(requestMap, this, this,
				Constant.ActionName.GETVALIDATIONCODE).execute();
	}

	/**
	 * 注册
	 */
	private void register() {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("user_phone", et_phone.getText().toString().trim());
		requestMap.put("user_pass", et_password.getText().toString().trim());
		requestMap.put("validation_code", et_code.getText().toString().trim());
		// The dialog is kept in the field so that whenAsyncTaskFinished can cancel it.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				RegisterActivity.this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this,
				Constant.ActionName.REGISTER).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_regist:
			sure();
			break;
		case R.id.tv_getcode:
			getValidationCode();
			break;
		case R.id.tv_xieyi:
			startActivity(new Intent(this, XieYiActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 点击注册按钮: the checks stop at the first failure with a toast.
	 */
	private void sure() {
		// Lengths are measured after trimming, so "  12345 " counts as five characters. With a
		// matching confirmation it gets "输入的密码不得少于6位", and the agreement box is not checked yet.
		String password = et_password.getText().toString().trim();
		String message = null;
		if (et_phone.getText().toString().trim().length() == 0) {
			message = "请输入手机号";
		} else if (et_code.getText().toString().trim().length() == 0) {
			message = "请输入验证码";
		} else if (password.length() == 0) {
			message = "请输入密码";
		} else if (password.length() < 6) {
			message = "输入的密码不得少于6位";
		} else if (!password.equals(et_sure_password.getText().toString().trim())) {
			message = "您两次输入的密码不一样";
		} else if (!cb_xieyi.isChecked()) {
			message = "请先同意用户协议";
		}
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			return;
		}
		register();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Runs for every reply, including the code request, which opened no dialog; progressDialog
		// is still null here if register has not run yet.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// The getValidationCode.do reply is not acted on; the countdown runs whatever it says.
		if (servletName.equals(Constant.ActionName.REGISTER)) {
			// Only success closes the screen; every other code leaves the form as typed for
			// another try.
			if (returnCode.equals(Constant.ReturnCode.RETURN_SUCCESS)) {
				Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (returnCode.equals(Constant.ReturnCode.RETURN_VALIDATION_CODE_WRONG)) {
				Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			} else if (returnCode.equals(Constant.ReturnCode.RETURN_ALREADY_EXISTED)) {
				Toast.makeText(this, "该手机号已注册", Toast.LENGTH_SHORT).show();
			} else {
				CommonUtils.showToast(returnMsg, this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread, which would otherwise keep posting to the handler after the
		// screen is gone.
		mTimer.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
