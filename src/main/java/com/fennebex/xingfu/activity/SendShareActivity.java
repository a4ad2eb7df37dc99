/*
 * Builds a share post from local images, a title and an optional location, then publishes it.
 * Paths come from the intent and later from the photo picker or the camera, and each path is shown
 * as a row where a description can be typed. On send, the images are queued in middleList and
 * uploaded one at a time. Each reply adds the server picture data to inteImageList and starts the
 * next upload. When the queue is empty, newAddShare.do is posted with that list, and the activity
 * closes on success.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.alertview.AlertView;
import com.fennebex.xingfu.alertview.OnItemClickListener;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.common.SelectOrTakePhoto;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.CommonPicAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.view.ScaleScreenImageView;
import com.photoselector.model.PhotoModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SendShareActivity extends Activity implements View.OnClickListener,
		WhenAsyncTaskFinished {

	private LinearLayout ll_image_container;
	private ImageView iv_addimage;
	/**
	 * Local images in display order; each entry maps "image" to a file path and "miaoshu" to the
	 * typed description, and the upload step finds descriptions by position in this list.
	 */
	private ArrayList ImageItemList = new ArrayList();
	/**
	 * Queue of entries still to upload, refilled by share() and consumed from the front.
	 */
	private ArrayList middleList = new ArrayList();
	/**
	 * Server results in upload order, sent as image_list once the queue is empty.
	 */
	private ArrayList inteImageList = new ArrayList();
	private EditText et_title;

	private RelativeLayout rl_if_add_location;
	private ImageView iv_location;
	private TextView tv_location_text;

	private TextView send_share;

	private ProgressDialog progressDialog;

	private boolean isAddLocation = false;

	private SharedPreferences sp;
	/**
	 * Province, city, district and location description from the "user" preferences joined with no
	 * separators; if the trimmed result is empty, turning on the location is refused.
	 */
	private String address = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.send_share_activity_view);
		initView();
	}

	private void initView() {
		options = new BitmapFactory.Options();
		// Decodes at half width and half height (a quarter of the pixels), both for previews and
		// for the camera-file check.
		options.inSampleSize = 2;
		sp = getSharedPreferences("user", 0);
		address = sp.getString("province", "")
				+ sp.getString("city", "")
				+ sp.getString("district", "")
				+ sp.getString("locationDescribe", "");

		Bundle bundle = getIntent().getExtras();
		// The "imageList" extra is a JSON array of file paths; each becomes an entry with an empty
		// description.
		ArrayList<String> list = (ArrayList<String>) GJsonUtils
				.jsonToList(bundle.getString("imageList"));
		Iterator<String> iterator = list.iterator();
		while (iterator.hasNext()) {
			String string = iterator.next();
			Map itemMap = new HashMap();
			itemMap.put("miaoshu", "");
			itemMap.put("image", string);
			ImageItemList.add(itemMap);
		}

		ll_image_container = (LinearLayout) findViewById(R.id.ll_image_container);
		iv_addimage = (ImageView) findViewById(R.id.iv_addimage);
		send_share = (TextView) findViewById(R.id.send_share);
		rl_if_add_location = (RelativeLayout) findViewById(R.id.rl_if_add_location);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		tv_location_text = (TextView) findViewById(R.id.tv_location_text);
		et_title = (EditText) findViewById(R.id.et_title);

		iv_addimage.setOnClickListener(this);
		send_share.setOnClickListener(this);
		rl_if_add_location.setOnClickListener(this);

		refreshImageList();
	}

	public void onBack(View view) {
		finish();
	}

	private void refreshImageList() {
		// Rebuilds every row from ImageItemList, because each row captures its position and that
		// position must match the list after any add or delete.
		ll_image_container.removeAllViews();

		for (int i = 0; i < ImageItemList.size(); i++) {
			final int index = i;
			final View child = View.inflate(this,
					R.layout.share_image_view_item, null);
			ScaleScreenImageView iv_iv = (ScaleScreenImageView) child
					.findViewById(R.id.iv_iv);
			final EditText et_neirong = (EditText) child
					.findViewById(R.id.et_neirong);
			ImageView iv_delete = (ImageView) child.findViewById(R.id.iv_delete);
			et_neirong.setText((String) ((Map) ImageItemList.get(i)).get("miaoshu"));
			
			Bitmap bitmap = BitmapFactory.decodeFile((String) ((Map) ImageItemList.get(i)).get("image"), options);
			iv_iv.setImageBitmap(bitmap);
			iv_delete.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					new AlertView("提示", "您确定要删除该图片么？？", "取消", new String[] { "确定" }, null, SendShareActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
						@Override
						public synchronized void onItemClick(Object o,int position) {
							if(position==0){
								if(ImageItemList.size()>0){
									// index is the row's position at the last rebuild; it is still
									// valid because every removal triggers a rebuild straight
									// away.
									ImageItemList.remove(index);
									refreshImageList();
								}
							}
						}
					}).setCancelable(true).show();
				}
			});
			// Attached after setText, so filling in the saved description does not write back;
			// each edit stores the trimmed text into the same entry.
			et_neirong.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					((Map) ImageItemList.get(index)).put("miaoshu", et_neirong
							.getText().toString().trim());
				}
			});
			ll_image_container.addView(child);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker result: each PhotoModel with a non-null original path is appended with an empty
		// description, and the rows are rebuilt once after the loop.
		if (requestCode == 201 && resultCode == RESULT_OK) {
			if (data != null && data.getExtras() != null) {
				@SuppressWarnings("unchecked")
				List<PhotoModel> s = (List<PhotoModel>) data.getExtras()
						.getSerializable("photos");
				if (s != null && !s.isEmpty()) {
					for (int i = 0; i < s.size(); i++) {
						if (s.get(i).getOriginalPath() != null) {
							Map itemMap = new HashMap();
							itemMap.put("miaoshu", "");
							itemMap.put("image",s.get(i).getOriginalPath());
							ImageItemList.add(itemMap);
						}
					}
					refreshImageList();
				}
			}
		} else if (requestCode == 200 && selectOrTakePhoto != null) {
			// A camera file with no path, or one that cannot be decoded, is deleted and nothing is
			// added.
			if (selectOrTakePhoto.getFile().getPath() == null
					|| BitmapFactory.decodeFile(selectOrTakePhoto.getFile().getPath(),options) == null) {
				selectOrTakePhoto.getFile().delete();
			} else {
				Map itemMap = new HashMap();
				itemMap.put("miaoshu", "");
				itemMap.put("image",selectOrTakePhoto.getFile().getPath());
				ImageItemList.add(itemMap);
				refreshImageList();
			}
		}
	}

	SelectOrTakePhoto selectOrTakePhoto;
	BitmapFactory.Options options;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_share:
			// A title over 20 characters after trimming is refused, and nothing is uploaded.
			if (et_title.getText().toString().trim().length() > 20) {
				Toast.makeText(SendShareActivity.this, "您的标题过长",
						Toast.LENGTH_SHORT).show();
			} else {
				share();
			}
			break;
		case R.id.iv_addimage:
			selectOrTakePhoto = new SelectOrTakePhoto(this);
			selectOrTakePhoto.showDialog();
			break;
		case R.id.rl_if_add_location:
			// Toggles the location: on shows the address with a filled circle; off restores the
			// placeholder text.
			if (isAddLocation == false) {
				if (address.trim().length() == 0) {
					Toast.makeText(SendShareActivity.this, "您的定位异常",
							Toast.LENGTH_SHORT).show();
				} else {
					isAddLocation = true;
					iv_location.setImageResource(R.drawable.solid_circle);
					tv_location_text.setText(address);
				}
			} else {
				isAddLocation = false;
				iv_location.setImageResource(R.drawable.blink_citcle);
				tv_location_text.setText("设置当前位置");
			}
			break;
		}
	}

	private void share() {
		// Starts a fresh chain by clearing earlier results and queuing every image; with no images
		// uploadimage does nothing, so no share is posted.
		middleList.clear();
		inteImageList.clear();
		middleList.addAll(ImageItemList);
		uploadimage();
	}

	private void uploadimage() {
		// Uploads only the head entry; whenAsyncTaskFinished starts the next one, so images go up
		// one at a time in list order.
		if (middleList.size() > 0) {
			String imagePath = (String) ((Map) middleList.get(0)).get("image");
			middleList.remove(0);
			progressDialog = CommonUtils.ShowDefaultProgressDialog(
					progressDialog, this, "图片上传中...", false);
			Map requestMap = new HashMap();
			requestMap.put("pic_type", "1");
			CommonPicAsyncTask commonPicAsyncTask = new CommonPicAsyncTask(
					this, imagePath, this,
					"http://app.example/api/uploadimage.do");
			commonPicAsyncTask.prepareDataStr(requestMap);
			commonPicAsyncTask.execute();
		}
	}

	private void addShare() {

		Map requestMap = new HashMap();

		requestMap.put("share_content", "");

		// Falls back to -1 when no user_id is stored.
		requestMap.put("user_id", sp.getInt("user_id", -1));

		requestMap.put("image_list", inteImageList);

		requestMap.put("share_title", et_title.getText().toString().trim());

		if (isAddLocation) {
			requestMap.put("share_address", address);
		} else {
			requestMap.put("share_address", "");
		}
		requestMap.put("share_type", "1");

		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this,
				this, "newAddShare.do");
		commonAsyncTask.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Every reply closes the dialog; a code other than "0000" shows returnMsg and ends the
		// chain, so later images are not uploaded and no share is posted.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals("0000")) {
			if (servletName.equals("http://app.example/api/uploadimage.do")) {
				Map itemMap = new HashMap();
				itemMap.put("share_pic",
						CommonUtils.nullToEmpty(resMap.get("pic_path")));
				itemMap.put("width", CommonUtils.null2DoubleZero(resMap.get("width")));
				itemMap.put("height", CommonUtils.null2DoubleZero(resMap.get("height")));
				// The entry just uploaded sits at size minus queue length minus 1: with 3 images,
				// the replies find queue sizes 2, 1, 0 and so indexes 0, 1, 2.
				itemMap.put(
						"miaoshu",
						((Map) ImageItemList.get(ImageItemList.size()
								- middleList.size() - 1)).get("miaoshu"));
				itemMap.put("paishe_time", "");
				inteImageList.add(itemMap);
				// More images queued means the next upload; an empty queue means posting the share
				// with every result collected.
				if (middleList.size() > 0) {
					uploadimage();
				} else {
					addShare();
				}
			}
			if (servletName.equals("newAddShare.do")) {
				Toast.makeText(SendShareActivity.this, "成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			CommonUtils.showToast(returnMsg, SendShareActivity.this);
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
}
