/*
 * Signs a user in either with phone number and password or through QQ or Wechat authorization,
 * then caches the returned profile in the "user" preferences and closes. Clicks route to login_ or
 * to authorize; authorize hands control to the ShareSDK platform, whose onComplete callback feeds
 * loginByThirdParty. Both paths send their request through CommonAsyncTask, and
 * whenAsyncTaskFinished tells the two replies apart by servlet name. sp is the shared store: init
 * reads the last phone number from it, and a successful reply overwrites the profile keys before
 * finish().
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener
		,WhenAsyncTaskFinished, PlatformActionListener, Handler.Callback {

	private EditText et_login_num;// 登录账号
	private EditText et_password;// 登录密码
	private Button btn_sure;// 确定
	private TextView tv_forget_password;// 忘记密码
	private TextView tv_register;// 立即注册

	private LinearLayout ll_qq_login;// qq登录
	private LinearLayout ll_weixin_login;// weixin登录
	ProgressDialog progressDialog;

	/**
	 * Opened in init from the "user" file; holds the cached profile and the phone number used to
	 * prefill the account field.
	 */
	SharedPreferences sp;// 共享对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both window calls run before setContentView, which Android requires for
		// requestWindowFeature; orientation is locked to portrait.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity_view);
		init();
	}

	private void init() {
		sp = getSharedPreferences("user", 0);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_register = (TextView) findViewById(R.id.tv_register);
		et_password = (EditText) findViewById(R.id.et_password);
		et_login_num = (EditText) findViewById(R.id.et_login_num);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		ll_qq_login = (LinearLayout) findViewById(R.id.ll_qq_login);
		ll_weixin_login = (LinearLayout) findViewById(R.id.ll_weixin_login);

		// Prefills the account field with the phone number saved by the last successful login; it
		// stays empty on first launch because of the "" default.
		et_login_num.setText(sp.getString("user_phone", ""));

		tv_register.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		ll_qq_login.setOnClickListener(this);
		ll_weixin_login.setOnClickListener(this);

	}

	//登录方法
	public void login_() {
		// Raw map whose keys are the request parameters; both values are trimmed so spaces typed
		// around the phone number or password are not sent.
		Map requestMap = new HashMap();
		requestMap.put("user_phone", et_login_num.getText().toString().trim());
		requestMap.put("password", et_password.getText().toString().trim());
		// The returned dialog is kept in the field so whenAsyncTaskFinished can dismiss it once
		// the reply arrives.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,LoginActivity.this, "请稍后...", false);
		// Runs asynchronously; the reply comes back to whenAsyncTaskFinished with servletName
		// "login.do".
		new CommonAsyncTask(requestMap, this, this, "login.do").execute();
	}

	//第三方登录接口
	private void loginByThirdParty(String plat,String id,String name,String sex,String headimgurl) {
		// plat is the platform code chosen in onComplete ("1" for QQ, "2" for Wechat); unlike
		// login_, no progress dialog is shown for this request.
		Map requestMap = new HashMap();
		requestMap.put("user_type", plat);
		requestMap.put("id", id);
		requestMap.put("nickname", name);
		requestMap.put("sex", sex);
		requestMap.put("headimgurl", headimgurl);
		new CommonAsyncTask(requestMap, this, this, "loginByThirdParty.do").execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:// 确定
			login_();
			break;
		case R.id.tv_register:// 注册
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.tv_forget_password:// 忘记密码
			Intent forgetPassWordIntent = new Intent(this,
					ForgetPassWordActivity.class);
			startActivity(forgetPassWordIntent);
			break;
		case R.id.ll_qq_login:// qq登录授权
			authorize(new QQ(this));
			break;
		case R.id.ll_weixin_login:// weixin登录授权
			authorize(new Wechat(this));
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Cancelled before the code is checked, so the dialog closes on every reply, success or
		// failure.
		CommonUtils.cancelProgressDialog(progressDialog);

		// For both servlets "0000" is the success code; every other code is handled as a failure.
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));

		// 正常登录时
		if (servletName.equals("login.do")) {
			//成功
			if (returnCode.equals("0000")) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("user_name",
						CommonUtils.nullToEmpty(resMap.get("user_name")));
				edit.putString("sex",
						CommonUtils.nullToEmpty(resMap.get("sex")));
				edit.putString("user_phone",
						CommonUtils.nullToEmpty(resMap.get("user_phone")));
				edit.putString("create_time",
						CommonUtils.nullToEmpty(resMap.get("create_time")));
				edit.putString("head_img",
						CommonUtils.nullToEmpty(resMap.get("head_img")));
				edit.putString("introduce",
						CommonUtils.nullToEmpty(resMap.get("introduce")));
				// age and user_id arrive as numbers, are read as a double and truncated to int,
				// e.g. 25.0 is stored as 25.
				edit.putInt("age",
						(int) CommonUtils.null2DoubleZero(resMap.get("age")));
				edit.putInt("user_id", (int) CommonUtils.null2DoubleZero(resMap.get("user_id")));
				edit.putString("birth_date",
						CommonUtils.nullToEmpty(resMap.get("birth_date")));
				edit.putString("teacher_id",
						CommonUtils.nullToEmpty(resMap.get("teacher_id")));
				edit.putString("user_type",
						CommonUtils.nullToEmpty(resMap.get("user_type")));
				// Stores the passwordHash of the same trimmed text that was sent, not the text as
				// typed.
				edit.putString("password", CommonUtils.passwordHash(this, et_password.getText().toString()
						.trim()));
				// commit writes synchronously, so the profile is saved before finish() closes this
				// screen.
				edit.commit();
				this.finish();
				
			} else if (returnCode.equals("1003")) {
				// Code 1003 gets a fixed wrong-account-or-password message; other failure codes
				// show the server's returnMsg.
				Toast.makeText(this, "您输入的账号或者密码错误", Toast.LENGTH_SHORT).show();
				return;
			} else {
				CommonUtils.showToast(returnMsg, this);
				return;
			}
		}
		
		//第三方登录时
		if (servletName.equals("loginByThirdParty.do")) {
			//成功
			if (returnCode.equals("0000")) {
				// Writes the same keys as the password login, so the stored profile has one layout
				// whichever way the user signed in.
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("user_name",
						CommonUtils.nullToEmpty(resMap.get("user_name")));
				edit.putString("sex",
						CommonUtils.nullToEmpty(resMap.get("sex")));
				edit.putString("user_phone",
						CommonUtils.nullToEmpty(resMap.get("user_phone")));
				edit.putString("create_time",
						CommonUtils.nullToEmpty(resMap.get("create_time")));
				edit.putString("head_img",
						CommonUtils.nullToEmpty(resMap.get("head_img")));
				edit.putString("introduce",
						CommonUtils.nullToEmpty(resMap.get("introduce")));
				edit.putInt("age",
						(int) CommonUtils.null2DoubleZero(resMap.get("age")));
				edit.putInt("user_id", (int) CommonUtils.null2DoubleZero(resMap.get("user_id")));
				edit.putString("birth_date",
						CommonUtils.nullToEmpty(resMap.get("birth_date")));
				edit.putString("teacher_id",
						CommonUtils.nullToEmpty(resMap.get("teacher_id")));
				edit.putString("user_type",
						CommonUtils.nullToEmpty(resMap.get("user_type")));
				// No password was typed on this path, so the password key gets the fixed string
				// "000000" instead of a hash.
				edit.putString("password", "000000");
				edit.commit();
				this.finish();
			//失败
			}else{
				// Any code other than 0000 shows returnMsg directly; there is no special case like
				// 1003 here.
				Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can time this page.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 第三方登录
	private static final int MSG_USERID_FOUND = 1;

	// 授权
	private void authorize(Platform plat) {
		// The listener must be set before showUser, since onComplete, onError and onCancel report
		// the outcome to this activity.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		// Requests the current user's profile; it arrives in onComplete with action
		// ACTION_USER_INFOR.
		plat.showUser(null);
	}

	// 取消返回
	@Override
	public void onCancel(Platform arg0, int arg1) {
		Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
	}

	// 授权成功返回信息
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the user-info action leads to a login request; other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			// QQ passes its gender field through unchanged and uses figureurl_2 as the avatar; the
			// id comes from the platform's stored user id, not from res.
			if (platform.getName().equals("QQ")) {
				loginByThirdParty("1",
						platform.getDb().getUserId(),
						CommonUtils.nullToEmpty(res.get("nickname")),
						CommonUtils.nullToEmpty(res.get("gender")),
						CommonUtils.nullToEmpty(res.get("figureurl_2")));
				// Clears the platform's stored authorization after the request is sent, so the
				// next tap authorizes again.
				platform.removeAccount();
			}
			if (platform.getName().equals("Wechat")) {
				// Wechat reports sex as a code: "1" maps to 男, and anything else, including a
				// missing value, maps to 女.
				if (CommonUtils.nullToEmpty(res.get("sex")).equals("1")) {
					loginByThirdParty("2",
							platform.getDb().getUserId(),
							CommonUtils.nullToEmpty(res.get("nickname")),
							"男",
							CommonUtils.nullToEmpty(res.get("headimgurl")));
				} else {
					loginByThirdParty("2",
							platform.getDb().getUserId(),
							CommonUtils.nullToEmpty(res.get("nickname")),
							"女",
							CommonUtils.nullToEmpty(res.get("headimgurl")));
				}
				platform.removeAccount();
			}
		}
	}

	// 授权失败
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
