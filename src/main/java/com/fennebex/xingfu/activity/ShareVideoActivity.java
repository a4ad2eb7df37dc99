/*
 * Lets the user share a recorded video. On creation it takes a frame from the video at the "path"
 * extra, shows it, and writes it to external storage as a JPEG to use as the default cover.
 * Tapping send starts three server calls that whenAsyncTaskFinished chains together: cover upload,
 * then video upload, then share creation. Each call starts only after the previous one returns
 * "0000" along with its path field. A cover picked in onActivityResult replaces the extracted
 * frame, and the delete button restores the frame. Any other return code shows returnMsg as a
 * toast, and the chain stops.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.CommonVideoAsyncTask;
import com.fennebex.xingfu.common.SelectOrTakePhoto;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.CommonPicAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.photoselector.model.PhotoModel;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareVideoActivity extends Activity implements
		WhenAsyncTaskFinished, View.OnClickListener {

	private TextView tv_send, tv_cancel;
	private ImageView iv_video_pic,iv_feng_mian, iv_delete;
	private RelativeLayout rl_add_image,rl_feng_mian;
	/**
	 * Local video file from the "path" extra; it is used both for the thumbnail and for the
	 * upload.
	 */
	private String videoPath;
	private EditText et_title;
	/**
	 * Absolute path of the JPEG written from the video frame, or null if writing failed; it is
	 * uploaded only when no custom cover is set.
	 */
	private String imagePath;
	private int user_id;
	private SharedPreferences sp;
	/**
	 * Server paths returned by the two uploads; whenAsyncTaskFinished fills them before
	 * newAddShare reads them.
	 */
	private String interPath,interVideoPath;
	/**
	 * Cover size reported by the image upload response; it stays 0 until that response arrives.
	 */
	private int share_pic_width = 0;
	private int share_pic_height = 0;
	/**
	 * An empty fengMianNativePath means no custom cover, which uploadimage tests by length.
	 */
	private String fengMianNativePath="",fengMianInterPath="";
	/**
	 * Set up in initData with inSampleSize 2, so both dimensions are halved when decoding, e.g.
	 * 4000x3000 decodes to 2000x1500.
	 */
	BitmapFactory.Options options;
	/**
	 * Created again on each tap of the add-image area; onActivityResult reads its file for request
	 * code 200.
	 */
	SelectOrTakePhoto selectOrTakePhoto;


	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置成无标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏 
		setContentView(R.layout.share_video_activity_view);
		// initView must run first, because initData sets a bitmap on iv_video_pic.
		initView();
		initData();
	}
	
	private void initData() {
		videoPath = this.getIntent().getExtras().getString("path");
		iv_video_pic.setImageBitmap(getVideoThumb(videoPath));
		// The current time in milliseconds is the file name, so each opening writes a new file;
		// the frame is extracted a second time here.
		imagePath = bitmap2File(getVideoThumb(videoPath), System.currentTimeMillis() + "");
		 options = new BitmapFactory.Options();
		 options.inSampleSize = 2;
		sp = getSharedPreferences("user", MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);
	}

	private void initView(){
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		iv_video_pic = (ImageView) findViewById(R.id.iv_video_pic);
		et_title = (EditText) findViewById(R.id.et_title);
		iv_feng_mian = (ImageView) findViewById(R.id.iv_feng_mian);
		rl_add_image = (RelativeLayout) findViewById(R.id.rl_add_image);
		rl_feng_mian = (RelativeLayout) findViewById(R.id.rl_feng_mian);
		iv_delete=(ImageView) findViewById(R.id.iv_delete);
		
		tv_send.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		rl_add_image.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
	}

	/**
	 * Returns the frame the retriever picks when no time is given; the retriever is released in
	 * finally even if setDataSource throws.
	 */
	private Bitmap getVideoThumb(String path) {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(path);
			return media.getFrameAtTime();
		} finally {
			try {
				media.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any existing file with the same name is deleted first. A null bitmap still produces an empty
	 * file and returns its path, while an IOException returns null.
	 */
	public String bitmap2File(Bitmap bitmap, String name) {
		File f = new File(Environment.getExternalStorageDirectory(), name
				+ ".jpg");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			return null;
		}
		return f.getAbsolutePath();
	}

	/**
	 * 发布视频分享
	 */
	private void newAddShare() {
		// Builds the share record from the two server paths stored by the earlier upload
		// callbacks, plus the trimmed title.
		Map requestMap = new HashMap();
		requestMap.put("share_content", "");
		requestMap.put("share_title", et_title.getText().toString().trim());
		requestMap.put("user_id", user_id);
		requestMap.put("image_list", "");
		requestMap.put("share_address", "");
		requestMap.put("share_pic_path", interPath);
		requestMap.put("share_pic_width", share_pic_width);
		requestMap.put("share_pic_height", share_pic_height);
		requestMap.put("share_tv_path", interVideoPath);
		requestMap.put("share_type", "2");
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, ShareVideoActivity.this, "请稍后...", false);
		// On completion the callback receives "newAddShare.do" as servletName and closes the
		// activity.
		new CommonAsyncTask(requestMap, this ,
				ShareVideoActivity.this, "newAddShare.do")
				.execute();
	}

	/**
	 * 上传图片
	 */
	private void uploadimage() {
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, ShareVideoActivity.this, "视频上传中...", false);
		Map requestMap = new HashMap();
		requestMap.put("pic_type", "1");
		CommonPicAsyncTask picAsyncTask=null;
		// A chosen cover takes priority over the frame extracted from the video.
		if(fengMianNativePath.length()>0){
			picAsyncTask = new CommonPicAsyncTask(
					ShareVideoActivity.this, fengMianNativePath, this,
					"http://www.share-app.example/HappyHui/uploadimage.do");
		}else{
			picAsyncTask = new CommonPicAsyncTask(
					ShareVideoActivity.this, imagePath, this,
					"http://www.share-app.example/HappyHui/uploadimage.do");
		}
		
		// Adds the pic_type field to the multipart upload before it runs.
		picAsyncTask.prepareDataStr(requestMap);
		picAsyncTask.execute();
	}

	/**
	 * 上传视频
	 */
	private void upLoadVideo() {
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, ShareVideoActivity.this, "视频上传中...", false);
		CommonVideoAsyncTask asyncTask = new CommonVideoAsyncTask(
				ShareVideoActivity.this, videoPath,this,
				"http://www.share-app.example/HappyHui/uploadtv.do");
		asyncTask.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is closed first, whatever the outcome.
		CommonUtils.cancelProgressDialog(progressDialog);
		//根据返回的服务器code
		String returnCode = CommonUtils.nullToEmpty(resMap
				.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap
				.get("returnMsg"));
		if (returnCode.equals("0000")) {
			// The match uses the exact string passed to the upload task's constructor, so the two
			// must stay identical.
			if (servletName.equals("http://www.share-app.example/HappyHui/uploadimage.do")) {
				if (resMap.get("pic_path") != null) {
					interPath = CommonUtils.nullToEmpty(resMap.get("pic_path"));
					// Sizes are read as doubles and truncated, e.g. 720.0 becomes 720.
					share_pic_width = (int) CommonUtils.null2DoubleZero(resMap.get("width"));
					share_pic_height = (int) CommonUtils.null2DoubleZero(resMap.get("height"));
					// The video upload starts only once the cover path is known.
					upLoadVideo();
				}
			}
			
			if(servletName.equals("http://www.share-app.example/HappyHui/uploadtv.do")){
				if (resMap.get("tv_path") != null) {
					interVideoPath = CommonUtils.nullToEmpty(resMap.get("tv_path"));
					// The share is created only after both server paths exist.
					newAddShare();
				}
				
			}
			
			if (servletName.equals("newAddShare.do")) {
				finish();
			}
		} else {
			CommonUtils.showToast(returnMsg, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 201, the first entry of the serialized "photos" list becomes the cover.
		if (requestCode == 201 && resultCode == RESULT_OK) {
			if (data != null && data.getExtras() != null) {
				List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
				if (photos != null && !photos.isEmpty()) {
					fengMianNativePath=photos.get(0).getOriginalPath();
					setSelfFengMian();
				}
			}
		} else if (requestCode == 200 && selectOrTakePhoto != null) {
			if (selectOrTakePhoto.getFile().getPath() != null
					&& BitmapFactory.decodeFile(selectOrTakePhoto.getFile().getPath(), options) != null) {
				fengMianNativePath=selectOrTakePhoto.getFile().getPath();
				setSelfFengMian();
			} else {
				selectOrTakePhoto.getFile().delete();
			}
		}
	}
	/**
	 * Swaps the add button for the cover preview, decoding the image at half size.
	 */
	private void setSelfFengMian() {
		if (fengMianNativePath.length() != 0) {
			rl_add_image.setVisibility(View.GONE);
			rl_feng_mian.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapFactory.decodeFile(fengMianNativePath, options);
			iv_feng_mian.setImageBitmap(bitmap);
		}
	}
	/**
	 * Clearing the path makes the next upload fall back to imagePath; the preview is only hidden.
	 */
	private void deletefengmian(){
		fengMianNativePath="";
		rl_add_image.setVisibility(View.VISIBLE);
		rl_feng_mian.setVisibility(View.GONE);
	}
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_send:
			// Send starts the upload chain with the cover image.
			uploadimage();
			break;
		case R.id.iv_delete:
			deletefengmian();
			break;
		case R.id.rl_add_image:
			selectOrTakePhoto=new SelectOrTakePhoto(this);
			selectOrTakePhoto.showDialog();
			break;
		default:
			break;
		}
	}
	
	public void onResume() {
		super.onResume();
		// Paired with onPause for Umeng session tracking.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
