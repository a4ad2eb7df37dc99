/*
 * Lets a user request a verification code for a phone number and then reset the password with that
 * code. A one-second Timer runs for the whole life of the activity. Its task counts the shared
 * second field down while isSetTime is on and posts to a Handler, which redraws the code button on
 * the main thread as either a countdown or its idle label. getValidationCode starts a 60-second
 * count and sends getValidationCode.do. sure validates the form, and resetPassword then sends
 * resetPassword.do, whose reply closes the screen on success. onDestroy stops the timer and drops
 * pending messages.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassWordActivity extends Activity implements
		OnClickListener, WhenAsyncTaskFinished {
	private EditText et_phone;
	private TextView tv_get_code;//获取验证码文本框
	private EditText et_code;
	private EditText et_password;
	private EditText et_sure_password;
	private Button btn_sure;
	// 监视获取验证码
	private Timer mTimer = new Timer();
	/**
	 * The value -1 means idle: the button shows its idle label whenever second is below 0.
	 */
	private int second = -1;// 验证码倒计时剩余秒数
	/**
	 * Read and written only inside blocks synchronized on the activity, because the timer thread
	 * and the UI thread both change it together with second.
	 */
	private boolean isSetTime = false;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.forget_password_activity_view);
		init();
	}

	private void init() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_sure_password = (EditText) findViewById(R.id.et_sure_password);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		findViewById(R.id.tv_back).setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		tv_get_code.setOnClickListener(this);
		// Starts at once and ticks every 1000 ms whether or not a countdown is active; idle ticks
		// only repaint the idle label.
		mTimer.schedule(timerTask, 0, 1000);

	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		finish();
	}

	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Trace from 1 with isSetTime on: the tick drops second to 0 and the button shows 0.
			// The next tick sees 0, clears isSetTime and moves second to -1, so the button goes
			// idle one tick after showing 0.
			synchronized (ForgetPassWordActivity.this) {
				if (second == 0) {
					isSetTime = false;
					second--;
				}
				if (isSetTime) {
					second--;
				}
			}
			// Posts on every tick, so the TextView is touched only from the thread that owns the
			// Handler.
			handler.sendEmptyMessage(0);
		}
	};
	/**
	 * Created during construction on the main thread, so handleMessage runs there. It ignores the
	 * message contents and reads second fresh each time.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (second < 0) {
				tv_get_code.setText("获得验证码");
			} else {
				tv_get_code.setText(second + "秒");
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
		// Blocks a repeat request while the countdown is above zero; at 0 or -1 a new code can be
		// requested.
		if (second > 0) {
			Toast.makeText(this, "请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("user_phone", et_phone.getText().toString().trim());
		requestMap.put("purpose_type", "2");
		// The countdown starts before the request is sent and runs whatever the outcome, since the
		// reply to this request is never inspected.
		synchronized (this) {
			second = 60;
			isSetTime = true;
		}
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this,
				this, "getValidationCode.do");
		commonAsyncTask.execute();
	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {

		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("user_phone", et_phone.getText().toString().trim());
		requestMap.put("user_pass", et_password.getText().toString().trim());
		requestMap.put("validation_code", et_code.getText().toString().trim());
		// Only the reset request shows a dialog, but whenAsyncTaskFinished cancels progressDialog
		// on every reply.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				ForgetPassWordActivity.this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this,
				this, "resetPassword.do");
		commonAsyncTask.execute();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_back:
			back();
			break;
		case R.id.btn_sure:
			sure();
			break;
		case R.id.tv_get_code:
			getValidationCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击确定按钮
	 */
	private void sure() {
		// Checks run in order and stop at the first failure, so at most one toast appears. Lengths
		// use trimmed text, so an all-space password counts as empty and " abc123 " passes the
		// six-character check.
		if (et_phone.getText().toString().trim().length() == 0) {
			Toast.makeText(ForgetPassWordActivity.this, "请输入手机号",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (et_code.getText().toString().trim().length() == 0) {
			Toast.makeText(ForgetPassWordActivity.this, "请输入验证码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (et_password.getText().toString().trim().length() == 0) {
			Toast.makeText(ForgetPassWordActivity.this, "请输入密码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (et_password.getText().toString().trim().length() < 6) {
			Toast.makeText(ForgetPassWordActivity.this, "输入的密码不得少于6位",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (et_sure_password.getText().toString().trim().length() == 0) {
			Toast.makeText(ForgetPassWordActivity.this, "请再次输入密码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Both values are trimmed before comparing, so a difference only in outer spaces still
		// matches.
		if (!et_password.getText().toString().trim()
				.equals(et_sure_password.getText().toString().trim())) {
			Toast.makeText(ForgetPassWordActivity.this, "您两次输入的密码不一样",
					Toast.LENGTH_SHORT).show();
			return;
		}
		resetPassword();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Only the reset reply is acted on; the getValidationCode.do reply is ignored. "0000"
		// closes the screen and "1001" reports a wrong code. Other codes show the server's message.
		if (servletName.equals("resetPassword.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(ForgetPassWordActivity.this, "找回成功", Toast.LENGTH_SHORT)
						.show();
				// finish() only schedules the close and execution carries on; the else-if below
				// keeps a 0000 reply from also showing returnMsg.
				finish();
			}
			if (returnCode.equals("1001")) {
				Toast.makeText(ForgetPassWordActivity.this, "验证码错误",
						Toast.LENGTH_SHORT).show();
			} else if (!returnCode.equals("0000")) {
				CommonUtils.showToast(returnMsg, ForgetPassWordActivity.this);
			}
		}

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

	@Override
	protected void onDestroy() {
		// Cancelling the timer ends the ticks, and removing callbacks then discards any ticks
		// already queued for the Handler.
		mTimer.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
