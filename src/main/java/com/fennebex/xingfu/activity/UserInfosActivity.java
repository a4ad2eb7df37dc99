/*
 * Shows the signed-in user's profile, read from the "user" SharedPreferences, and lets them edit
 * name, sex, birthday, introduction and head picture. Each edit stores the new value in an
 * activity field and calls updateUserInfo, which sends every profile field in one request;
 * whenAsyncTaskFinished then writes the fields back to preferences and redraws through setData. A
 * head picture change takes two requests: uploadimage sends the file, and only its successful
 * reply sets head_img and starts the profile update. The camera file path survives activity
 * recreation through the saved instance state.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.alertview.AlertView;
import com.fennebex.xingfu.alertview.OnItemClickListener;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.SelectOrTakePhoto;
import com.fennebex.xingfu.common.ViewCommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.CommonPicAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 用户信息
public class UserInfosActivity extends Activity implements View.OnClickListener,
		WhenAsyncTaskFinished {
	private RoundedImageView iv_head_pic;
	private TextView tv_introduice, tv_name, tv_sex, tv_birthday;
	private ImageView iv_back;// 返回
	private RelativeLayout rl_name;// 姓名
	private RelativeLayout rl_sex;// 性别
	private RelativeLayout rl_introduice;// 自我介绍
	private LinearLayout ll_quit;// 退出登录
	private RelativeLayout rl_birthday;// 生日
	private RelativeLayout rl_address_manage;// 地址管理
	private RelativeLayout rl_fan_kui;// 意见反馈
	private RelativeLayout rl_vip;// vip工室
	private RelativeLayout rl_change_pass_word;

	/**
	 * Working copy of the profile. setData loads it from preferences, the edit dialogs change it,
	 * updateUserInfo sends it, and it is written back to preferences only after the server reports
	 * success.
	 */
	private String user_phone;
	private String user_name;
	private String sex;
	int age;
	private String head_img;
	private String introduce;
	private String birth_date;
	/**
	 * Read once in initData; it is -1 when no user id is stored.
	 */
	int user_id;
	/**
	 * Sample size 4 decodes at a quarter of each dimension, so a 4000x3000 photo becomes 1000x750.
	 * It is used only to check that a chosen file decodes as an image.
	 */
	BitmapFactory.Options options;
	/**
	 * Local path of the picture to upload, set from the picker or camera result just before
	 * uploadimage runs.
	 */
	private String headPic = "";
	ProgressDialog progressDialog;
	DisplayImageOptions imOptions;
	private SharedPreferences sp;
	/**
	 * Created anew on each head-picture click, so it is null after the activity is recreated;
	 * cameraPhotoPath covers that case.
	 */
	SelectOrTakePhoto selectOrTakePhoto;
	private String cameraPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file path saved in onSaveInstanceState, so a camera result that
		// arrives after recreation can still find the file.
		if (savedInstanceState != null) {
			cameraPhotoPath = savedInstanceState.getString("camera_photo_path");
		}
		// The title feature must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.user_infos_activity);
		// initView runs first because initData ends in setData, which writes into the views.
		initView();
		initData();
	}

	private void initData() {
		options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		imOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_one)
				.showImageOnFail(R.drawable.null_pic_one).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// sp must be assigned here, because setData and the logout and save paths all read or edit
		// it.
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);
		setData();
	}

	private void initView() {
		iv_head_pic = (RoundedImageView) findViewById(R.id.iv_head_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_introduice = (TextView) findViewById(R.id.tv_introduice);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		rl_introduice = (RelativeLayout) findViewById(R.id.rl_introduice);
		rl_change_pass_word = (RelativeLayout) findViewById(R.id.rl_change_pass_word);
		ll_quit = (LinearLayout) findViewById(R.id.ll_quit);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		rl_address_manage = (RelativeLayout) findViewById(R.id.rl_address_manage);
		rl_fan_kui = (RelativeLayout) findViewById(R.id.rl_fan_kui);
		rl_vip = (RelativeLayout) findViewById(R.id.rl_vip);
		iv_head_pic.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_introduice.setOnClickListener(this);
		rl_change_pass_word.setOnClickListener(this);
		ll_quit.setOnClickListener(this);
		rl_birthday.setOnClickListener(this);
		rl_address_manage.setOnClickListener(this);
		rl_fan_kui.setOnClickListener(this);
		rl_vip.setOnClickListener(this);

	}

	/**
	 * Reloads every field from preferences, overwriting any edited value that has not been saved
	 * yet. On first start it runs twice, from initData and again from onResume.
	 */
	private void setData() {
		user_phone = sp.getString("user_phone", "");
		user_name = sp.getString("user_name", "");
		sex = sp.getString("sex", "");
		age = sp.getInt("age", 0);
		head_img = sp.getString("head_img", "");
		introduce = sp.getString("introduce", "");
		birth_date = sp.getString("birth_date", "");

		tv_name.setText(user_name);
		// Any value other than "1", including the empty default, shows the second label.
		if (sex.equals("1")) {
			tv_sex.setText("男");
		} else {
			tv_sex.setText("女");
		}
		// The three leading spaces are only for display; the field itself keeps the unpadded text.
		tv_introduice.setText("   " + introduce);
		tv_birthday.setText(birth_date);
		// The placeholder set in imOptions is shown when the path is empty or loading fails.
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils.nullToEmpty(head_img)),
				iv_head_pic, imOptions);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reading preferences again on resume picks up changes made on other screens, such as a
		// login in LoginActivity.
		setData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_head_pic:// 更改头像
			// An empty stored password counts as signed out and opens LoginActivity. The password
			// is read fresh on each click, and the same check guards most entries below.
			if (getSharedPreferences("user", Context.MODE_PRIVATE).getString(
					"password", "").length() == 0) {
				Intent loginIntent = new Intent(UserInfosActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				selectOrTakePhoto = new SelectOrTakePhoto(UserInfosActivity.this);
				selectOrTakePhoto.showDialog();
			}
			break;
		case R.id.rl_name:
			if (getSharedPreferences("user", Context.MODE_PRIVATE).getString(
					"password", "").length() == 0) {
				Intent loginIntent = new Intent(UserInfosActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				showNameDialog();
			}
			break;
		case R.id.rl_sex:
			if (getSharedPreferences("user", Context.MODE_PRIVATE).getString(
					"password", "").length() == 0) {
				Intent loginIntent = new Intent(UserInfosActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				showSexDialog();
			}
			break;
		case R.id.rl_birthday:
			if (getSharedPreferences("user", Context.MODE_PRIVATE).getString(
					"password", "").length() == 0) {
				Intent loginIntent = new Intent(UserInfosActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				showBirthDialog();
			}
			break;
		case R.id.rl_introduice:
			if (getSharedPreferences("user", Context.MODE_PRIVATE).getString(
					"password", "").length() == 0) {
				Intent loginIntent = new Intent(UserInfosActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				showIntroductionDialog();
			}
			break;
		// This entry and the two others that use the same text only show a toast.
		case R.id.rl_address_manage:
			Toast.makeText(UserInfosActivity.this, "该服务尚未开通，敬请期待！！！",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_change_pass_word:
			if (getSharedPreferences("user", Context.MODE_PRIVATE).getString(
					"password", "").length() == 0) {
				Intent loginIntent = new Intent(UserInfosActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				Intent changePassWordIntent = new Intent(UserInfosActivity.this,
						ChangePassWordAcitvity.class);
				startActivity(changePassWordIntent);
			}
			break;
		case R.id.rl_fan_kui:
			Toast.makeText(UserInfosActivity.this, "该服务尚未开通，敬请期待！！！",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_vip:
			Toast.makeText(UserInfosActivity.this, "该服务尚未开通，敬请期待！！！",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_quit:
			if (getSharedPreferences("user", Context.MODE_PRIVATE).getString(
					"password", "").length() == 0) {
				Intent loginIntent = new Intent(UserInfosActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				// The confirm label is the single entry in the others array, so it arrives as
				// position 0 in onItemClick.
				new AlertView("提示", "您确定要退出登录么？？？？", "取消", new String[] { "确定" },
						null, UserInfosActivity.this, AlertView.Style.Alert,
						new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position == 0) {
									// Logout blanks the profile keys and the password, sets
									// user_id to -1, and then opens LoginActivity without
									// finishing this activity.
									SharedPreferences.Editor edit = sp.edit();
									edit.putString("user_name", "");
									edit.putString("sex", "");
									edit.putString("user_phone", "");
									edit.putString("create_time", "");
									edit.putString("head_img", "");
									edit.putInt("age", 0);
									edit.putInt("user_id", -1);
									edit.putString("password", "");
									edit.putString("introduce", "");
									edit.putString("teacher_id", "");
									// commit writes synchronously, so the cleared values are
									// stored before LoginActivity reads them.
									edit.commit();
									Intent loginIntent = new Intent(
											UserInfosActivity.this,
											LoginActivity.class);
									startActivity(loginIntent);
								}
							}
						}).setCancelable(true).show();
			}
			break;
		default:
			break;
		}
	}

	// 更改性别
	private void showSexDialog() {
		// The popup is 100dp wide, is focusable, and is anchored below the sex label.
		View view = View.inflate(this, R.layout.common_sex_pop, null);
		TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		TextView tv_woman = (TextView) view.findViewById(R.id.tv_woman);
		final PopupWindow pop = new PopupWindow(view,
				ViewCommonUtils.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT,
				true);

		tv_man.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The server receives "1" or "2"; setData maps only "1" to the first label.
				sex = "1";
				updateUserInfo();
				pop.dismiss();

			}
		});

		tv_woman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "2";
				updateUserInfo();
				pop.dismiss();
			}
		});
		pop.setOutsideTouchable(true);
		// A non-null background, together with setOutsideTouchable, lets a touch outside close the
		// popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAsDropDown(tv_sex);
	}

	// 自我介绍
	private void showIntroductionDialog() {
		// The extra input view is added to the AlertView before show, so its text can be read when
		// "完成" is pressed.
		final ViewGroup extView = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.alertext_form, null);
		final EditText etName = (EditText) extView.findViewById(R.id.etName);
		etName.setHint("说点什么吧!");

		AlertView nameAlertView = new AlertView("提示", "自我介绍!", "取消", null,
				new String[] { "完成" }, this, AlertView.Style.Alert,
				new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// -1 is the cancel button
						if (position != -1) {
							// Trimmed input is sent even when empty, so an empty entry replaces
							// the stored introduction.
							introduce = etName.getText().toString().trim();

							updateUserInfo();
						}
					}
				}).setCancelable(true);
		nameAlertView.addExtView(extView);
		nameAlertView.show();
	}

	private void showBirthDialog() {
		Calendar c = Calendar.getInstance();

		new DatePickerDialog(UserInfosActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The picker's month is zero-based, hence the +1. Month and day are
						// zero-padded to two digits, so monthOfYear 2 and day 5 give "03" and "05"
						// in the year-month-day string.
						String sYear = year + "";
						String sMonth = (monthOfYear + 1) + "";
						String sDay = dayOfMonth + "";
						if ((monthOfYear + 1) < 10) {
							sMonth = "0" + (monthOfYear + 1);
						}
						if (dayOfMonth < 10) {
							sDay = "0" + dayOfMonth;
						}
						birth_date = sYear + "-" + sMonth + "-" + sDay;

						updateUserInfo();
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	// 输入姓名
	private void showNameDialog() {
		final ViewGroup extView = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.alertext_form, null);
		final EditText etName = (EditText) extView.findViewById(R.id.etName);

		AlertView nameAlertView = new AlertView("提示", "您要修改个人资料么！", "取消", null,
				new String[] { "完成" }, this, AlertView.Style.Alert,
				new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// -1 is the cancel button
						if (position != -1) {
							// Only user_name changes here; updateUserInfo resends every other
							// field unchanged.
							user_name = etName.getText().toString().trim();
							updateUserInfo();
						}
					}
				}).setCancelable(true);
		nameAlertView.addExtView(extView);
		nameAlertView.show();
	}

	/**
	 * Picker results are taken only with RESULT_OK. Camera results are judged by whether the file
	 * decodes instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 201: photo picker result, 200: camera result
		if (requestCode == 201
				&& resultCode == RESULT_OK) {

			if (data != null && data.getExtras() != null) {
				@SuppressWarnings("unchecked")
				List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
						.getSerializable("photos");
				if (photos != null && !photos.isEmpty()) {
					// Only the first selected photo is used.
					headPic = photos.get(0).getOriginalPath();
					uploadimage();
				}
			}
		} else if (requestCode == 200) {
			// After recreation selectOrTakePhoto is null, so the path restored in onCreate is used
			// instead.
			String photoPath = selectOrTakePhoto != null ? selectOrTakePhoto
					.getFile().getPath() : cameraPhotoPath;
			if (photoPath != null
					&& BitmapFactory.decodeFile(photoPath, options) != null) {

				headPic = photoPath;
				uploadimage();
			} else if (photoPath != null) {
				// A file that exists but does not decode, for example from a cancelled capture, is
				// deleted.
				new File(photoPath).delete();
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Prefers the live helper's file and falls back to a path that was restored earlier, so
		// the path survives more than one recreation.
		if (selectOrTakePhoto != null && selectOrTakePhoto.getFile() != null) {
			outState.putString("camera_photo_path", selectOrTakePhoto.getFile().getPath());
		} else if (cameraPhotoPath != null) {
			outState.putString("camera_photo_path", cameraPhotoPath);
		}
	}

	private void uploadimage() {
		// Decoding the file again gates the upload; if it fails, nothing is sent and no message is
		// shown.
		if (BitmapFactory.decodeFile(headPic, options) != null) {
			progressDialog = CommonUtils.ShowDefaultProgressDialog(
					progressDialog, UserInfosActivity.this, "图片上传中...", false);
			// The file is sent with "pic_type" set to "1" as an extra form field.
			Map requestMap = new HashMap();
			requestMap.put("pic_type", "1");

			// whenAsyncTaskFinished compares the reply against this same string, so the two values
			// must stay identical.
			String name = "http://www.shop.example/app/uploadimage.do";
			CommonPicAsyncTask picAsyncTask = new CommonPicAsyncTask(
					UserInfosActivity.this, headPic, UserInfosActivity.this,
					name);
			// The form fields must be prepared before execute starts the upload.
			picAsyncTask.prepareDataStr(requestMap);
			picAsyncTask.execute();

		}
	}

	private void updateUserInfo() {
		// Every field is sent on each edit, so one change resends the rest as they stand. The
		// phone number goes under both "user_phone" and "phone".
		Map requestMap = new HashMap();
		requestMap.put("user_phone", user_phone);
		requestMap.put("user_id", user_id);
		requestMap.put("type", "0");
		requestMap.put("user_name", user_name);
		requestMap.put("head_img", head_img);
		requestMap.put("sex", sex);
		requestMap.put("birth_date", birth_date);
		requestMap.put("phone", user_phone);
		requestMap.put("introduce", introduce);
		// The dialog stays up until whenAsyncTaskFinished cancels it.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "updateUserInfo.do")
				.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Both the upload and the profile update reply here; servletName tells them apart.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));

		// Only "0000" counts as success. Any other code, including the empty string that
		// nullToEmpty gives for a missing code, shows returnMsg.
		if (returnCode.equals("0000")) {
			if (servletName
					.equals("http://www.shop.example/app/uploadimage.do")) {
				// After an upload, the returned path becomes head_img and a profile update
				// follows. Preferences change only when that second reply also succeeds.
				head_img = CommonUtils.nullToEmpty(resMap.get("pic_path"));
				updateUserInfo();
			}
			if (servletName.equals("updateUserInfo.do")) {

				Toast.makeText(UserInfosActivity.this, "更新数据成功",
						Toast.LENGTH_SHORT).show();
				// The new values are persisted first, and setData then reloads them from
				// preferences to redraw the screen.
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("user_name", user_name);
				edit.putString("sex", sex);
				edit.putString("user_phone", user_phone);
				edit.putString("head_img", head_img);
				edit.putString("birth_date", birth_date);
				// age is never edited on this screen; the value read in setData is written back.
				edit.putInt("age", age);
				edit.putString("introduce", introduce);
				edit.commit();
				setData();
			}
		} else {
			// On failure the edited fields keep their new values but the screen is not redrawn.
			// The next setData, for example on resume, restores the stored values.
			CommonUtils.showToast(returnMsg, UserInfosActivity.this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onResume call above so the analytics session is closed on each pause.
		MobclickAgent.onPause(this);
	}
}
