/*
 * Shows a paged grid of a teacher's album images; when the album is the signed-in user's own, it
 * also lets them multi-select images to delete and add new ones from the gallery or camera. Every
 * server call runs in an async task that reports to whenAsyncTaskFinished, which branches on the
 * endpoint name. userImageList holds the loaded image maps shared with the adapter,
 * deleteImageList the maps picked for deletion, and middleList the local paths waiting to be
 * uploaded. Uploads run as a chain: an upload success calls adduserimage, and an add success, or
 * an upload or add failure, starts the next queued path.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.MyImagesAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.common.SelectOrTakePhoto;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.CommonPicAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.photoselector.model.PhotoModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyImagesActivity extends Activity implements WhenAsyncTaskFinished,View.OnClickListener{
	
	/**
	 * Image maps with at least an "image_path" entry, appended page by page; the adapter holds
	 * this same instance, so it is changed in place and then notifyDataSetChanged is called.
	 */
	private ArrayList userImageList = new ArrayList();
	private String teacher_id = "";
	private SharedPreferences sp;
	private int user_id;
	private GridView gv_imageList;
	private MyImagesAdapter myImagesAdapter;
	ProgressDialog progressDialog;
	private TextView tv_add_image;
	private TextView tv_select;
	private TextView tv_cancel;
	private TextView tv_all;
	private ImageView iv_back;
	private TextView tv_delete;
	
	/**
	 * Queue of local file paths still to upload; uploadimage_ always takes the head.
	 */
	private ArrayList middleList = new ArrayList();
	SelectOrTakePhoto selectOrTakePhoto;
	/**
	 * Paths from the current pick, cleared each time the add button is pressed so an earlier pick
	 * is not queued again.
	 */
	private ArrayList ImageItemList = new ArrayList();
	/**
	 * Used only to check that a camera file decodes; inSampleSize 4 decodes it at a quarter of its
	 * width and height.
	 */
	BitmapFactory.Options options;
	/**
	 * Holds the same map objects as userImageList, so contains and remove match by those entries.
	 */
	private ArrayList deleteImageList = new ArrayList();
	
	/**
	 * In selection mode, grid taps toggle marks instead of opening the viewer.
	 */
	private boolean isCanDeleteImage = false;
	
	/**
	 * Makes the "all" button alternate between selecting every loaded image and clearing the
	 * selection.
	 */
	private boolean isSelectAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.my_images_activity_view);
		init();
		
	}

	private void init() {
		this.options = new BitmapFactory.Options();
		/*** 指定图像的缩小比例 */
		this.options.inSampleSize = 4;
		sp = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);
		
		teacher_id = getIntent().getExtras().getString("teacher_id");
		
		gv_imageList = (GridView)findViewById(R.id.gv_imageList);
		tv_add_image = (TextView)findViewById(R.id.tv_add_image);
		tv_all = (TextView)findViewById(R.id.tv_all);
		tv_select = (TextView)findViewById(R.id.tv_select);
		tv_cancel = (TextView)findViewById(R.id.tv_cancel);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_delete = (TextView)findViewById(R.id.tv_delete);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_add_image.setOnClickListener(this);
		tv_select.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		// The adapter gets both lists by reference, so it sees later changes after
		// notifyDataSetChanged.
		gv_imageList.setAdapter(myImagesAdapter = new MyImagesAdapter(MyImagesActivity.this,userImageList,deleteImageList));
		gv_imageList.setOnItemClickListener(new ImageListClickListener());
		// true keeps the empty list, so the first request asks from page value 0.
		queryuserimage(true);
		
		// Only the owner of the album may select, delete or add images
		if(teacher_id.equals(sp.getString("teacher_id", ""))){
			tv_select.setVisibility(View.VISIBLE);
			tv_add_image.setVisibility(View.VISIBLE);
		}else{
			tv_select.setVisibility(View.GONE);
			tv_add_image.setVisibility(View.GONE);
		}
	}

	private class ImageListClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The visibility of the item's iv_tag acts as its toggle state: hidden means show it
			// and add the map, shown means hide it and remove the map.
			if(isCanDeleteImage){
			ImageView iv_tag = (ImageView) view.findViewById(R.id.iv_tag);
			if(!iv_tag.isShown()){
				iv_tag.setVisibility(View.VISIBLE);
				deleteImageList.add(userImageList.get(position));
			}else{
				iv_tag.setVisibility(View.GONE);
				if(deleteImageList.contains(userImageList.get(position))){
					deleteImageList.remove(userImageList.get(position));
				}
			}
			}else{
				// The viewer gets the tapped position and a JSON array of image paths; missing
				// paths become "" so the positions still line up with the grid.
				Intent intent = new Intent(MyImagesActivity.this, PhotoViewPagerActivity.class);
				intent.putExtra("page", position);
				intent.putExtra("image_list", GJsonUtils.objectToJson(getViewPagerImageList()));
				startActivity(intent);
			}
		}
		
	}
	
	private ArrayList getViewPagerImageList(){
		ArrayList result = new ArrayList();
		for(Object image:userImageList){
			 result.add(CommonUtils.nullToEmpty(((Map) image).get("image_path")));
		}
		return result;
	}
	
	/**
	 * Sends the selected maps as image_list; the list itself is cleared only after a successful
	 * reply.
	 */
	private void deleteuserimage() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("page", userImageList.size());
		requestMap.put("rows", 20);
		requestMap.put("image_list", deleteImageList);
		requestMap.put("teacher_id", teacher_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				MyImagesActivity.this, "请稍后...", false);
		CommonAsyncTask task = new CommonAsyncTask(requestMap,
				MyImagesActivity.this, this, "deleteuserimage.do");
		task.execute();
	}
	
	/**
	 * page carries the number of images already loaded, e.g. with 20 loaded it sends page 20 and
	 * rows 20; false clears first, so the reload starts at 0.
	 */
	private void queryuserimage(boolean isAddMore) {
		if(!isAddMore){
			userImageList.clear();
		}
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("page", userImageList.size());
		requestMap.put("rows", 20);
		requestMap.put("teacher_id", teacher_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				MyImagesActivity.this, "请稍后...", false);
		CommonAsyncTask task = new CommonAsyncTask(requestMap,
				MyImagesActivity.this, this, "queryuserimage.do");
		task.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals("0000")) {
			if (servletName.equals("queryuserimage.do")) {
				// A missing or empty "userImages" adds nothing, but the grid is still refreshed.
				if(resMap.get("userImages") != null && ((List)resMap.get("userImages")).size()>0){
					userImageList.addAll((List)resMap.get("userImages"));
				}
				myImagesAdapter.notifyDataSetChanged();
			}
			// The upload reply carries pic_path, width and height; missing numbers are sent on as
			// 0.
			if (servletName.equals("http://www.upload-server.example/app/uploadimage.do")) {
				adduserimage(CommonUtils.nullToEmpty(resMap.get("pic_path")),(int)CommonUtils.null2DoubleZero(resMap.get("width")),(int)CommonUtils.null2DoubleZero(resMap.get("height")));
			}
			if (servletName.equals("adduserimage.do")) {
				Toast.makeText(MyImagesActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				// Reloads the grid from scratch, then moves the upload chain on to the next queued
				// path.
				queryuserimage(false);
				uploadimage_();
			}
			if (servletName.equals("deleteuserimage.do")) {
				Toast.makeText(MyImagesActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// The reload has only been sent here, so clearing the selection does not wait for
				// its reply.
				queryuserimage(false);
				deleteImageList.clear();
			}
		} else if (!servletName.equals("queryuserimage.do")) {
			CommonUtils.showToast(returnMsg, MyImagesActivity.this);
			if (servletName.equals("http://www.upload-server.example/app/uploadimage.do") || servletName.equals("adduserimage.do")) {
				uploadimage_();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
			
		// Leaves selection mode, brings back the select and back buttons and drops every mark.
		case R.id.tv_cancel:
			if(isCanDeleteImage){
				isCanDeleteImage = false;
				tv_cancel.setVisibility(View.GONE);
				tv_all.setVisibility(View.GONE);
				tv_delete.setVisibility(View.GONE);
				
				tv_select.setVisibility(View.VISIBLE);
				iv_back.setVisibility(View.VISIBLE);
				
				if(isSelectAll){
					isSelectAll = false;
				}
				deleteImageList.clear();
				myImagesAdapter.notifyDataSetChanged();
			}
			break;
		// Select-all copies every loaded map, not only the visible ones; a second tap clears them
		// all.
		case R.id.tv_all:
			if(!isSelectAll){
				isSelectAll = true;
				deleteImageList.clear();
				deleteImageList.addAll(userImageList);
				myImagesAdapter.notifyDataSetChanged();
			}else{
				isSelectAll = false;
				deleteImageList.clear();
				myImagesAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_select:
			if(!isCanDeleteImage){
				isCanDeleteImage = true;
				tv_cancel.setVisibility(View.VISIBLE);
				tv_all.setVisibility(View.VISIBLE);
				tv_delete.setVisibility(View.VISIBLE);
				
				tv_select.setVisibility(View.GONE);
				iv_back.setVisibility(View.GONE);
			}
			break;

		case R.id.tv_add_image:
			ImageItemList.clear();
			// Kept in a field so onActivityResult can read the camera's output file.
			selectOrTakePhoto = new SelectOrTakePhoto(MyImagesActivity.this);
			selectOrTakePhoto.showDialog();
			break;
			
		case R.id.tv_delete:
			// With nothing selected it only shows a hint and sends no request.
			if(deleteImageList.size()>0){
				deleteuserimage();
			}else{
				Toast.makeText(MyImagesActivity.this, "请选择照片", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 201: picked from gallery, 200: taken with camera
		if (requestCode == 201
				&& resultCode == RESULT_OK) {
			if (data != null) {
				if (data.getExtras() != null) {
					List<PhotoModel> photos = (List<PhotoModel>) data
							.getExtras().getSerializable("photos");
					// A missing or empty result queues nothing.
					if (photos == null || photos.isEmpty()) {
						return;
					}
					for (int i = 0; i < photos.size(); i++) {
						// Entries without an original path are skipped.
						if(photos.get(i).getOriginalPath() != null){
							ImageItemList.add(photos.get(i).getOriginalPath());
						}
					}
					// New paths go to the end of the queue, and uploadimage_ starts the chain.
					middleList.addAll(ImageItemList);
					uploadimage_();
				}
			}
		} else if (requestCode == 200 && selectOrTakePhoto != null) {
			// 拍照上传
			String imagePath = selectOrTakePhoto.getFile().getPath();
			// The photo is queued only if the file decodes to a bitmap.
			if (imagePath != null
					&& BitmapFactory.decodeFile(imagePath, options) != null) {
				ImageItemList.add(imagePath);
				middleList.addAll(ImageItemList);
				uploadimage_();
			} else {
				// 拍照未成功，则直接删除存储的文件
				selectOrTakePhoto.getFile().delete();
			}
		}

	}
	
	/**
	 * Removes the head of the queue and uploads it with pic_type "1"; when the queue is empty it
	 * does nothing, which ends the chain.
	 */
	private void uploadimage_(){
		if(middleList.size()>0){
			String imagePath = (String) middleList.get(0);
			middleList.remove(0);
			progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
					MyImagesActivity.this, "图片上传中...", false);
			Map requestMap = new HashMap();
			requestMap.put("pic_type", "1");
			CommonPicAsyncTask picTask = new CommonPicAsyncTask(MyImagesActivity.this,
					imagePath, this, "http://www.upload-server.example/app/uploadimage.do");
			picTask.prepareDataStr(requestMap);
			picTask.execute();
		}
	}
	
	/**
	 * Links an uploaded path and its size to the teacher's album; its reply reloads the grid and
	 * continues the queue.
	 */
	private void adduserimage(String image_path,int width,int height) {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("image_path", image_path);
		requestMap.put("width", width);
		requestMap.put("height", height);
		requestMap.put("teacher_id", teacher_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				MyImagesActivity.this, "请稍后...", false);
		CommonAsyncTask task = new CommonAsyncTask(requestMap,
				MyImagesActivity.this, this, "adduserimage.do");
		task.execute();
	}
	
	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the MobclickAgent analytics session, which onPause closes.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
