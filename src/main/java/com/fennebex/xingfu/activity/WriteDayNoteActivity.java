/*
 * Builds a diary entry from an ordered list of text blocks and local images, then publishes it
 * with a title for the teacher id passed in the starting Intent. contentList is the single source
 * of truth: the add buttons and the photo results append to it, and refreshContent rebuilds every
 * row from it. Sending first uploads the images one at a time, each upload started from the
 * previous one's callback, and writes each returned picture path and size back into its bean. It
 * then flattens contentList into inputDataList and posts one addMindAskLog.do request. Any
 * response other than "0000" clears the working lists so that the next send starts fresh.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.bean.DayNoteBean;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.ImageLoaderUtils;
import com.fennebex.xingfu.common.SelectOrTakePhoto;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.CommonPicAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description：日志发布界面
 */
public class WriteDayNoteActivity extends Activity implements OnClickListener,
		WhenAsyncTaskFinished {
	private LinearLayout ll_add_describe, ll_add_image, ll_content;
	private TextView tv_send;
	private ImageView iv_back;
	private EditText et_title;
	// 图片选择器
	private SelectOrTakePhoto selectOrTakePhoto;
	/**
	 * Decode options with inSampleSize 4, so a decode reads a quarter of the width and height;
	 * they are used only to check that a taken photo can be decoded.
	 */
	private BitmapFactory.Options options;
	private DisplayImageOptions imOptions;
	// 数据源
	private ArrayList<DayNoteBean> contentList = new ArrayList<DayNoteBean>();
	/**
	 * Image beans copied out of contentList at send time; their order decides which bean each
	 * upload response is written back to.
	 */
	private ArrayList<DayNoteBean> imageList = new ArrayList<DayNoteBean>();
	/**
	 * Local paths still waiting to be uploaded, consumed from the front by uploadimage.
	 */
	private ArrayList<String> inputImageList = new ArrayList<String>();
	/**
	 * One map per contentList entry, in list order, sent as mindask_log_list.
	 */
	private ArrayList inputDataList = new ArrayList();
	
	private ProgressDialog progressDialog;
	private String teacher_id = "";
	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置禁止横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_write_day_note);

		// 初始化
		initView();
		initData();
	}

	/**
	 * 填充数据源
	 */
	private void initData() {
		options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		imOptions = ImageLoaderUtils.getOptions();
		// The starting Intent must carry extras holding teacher_id; without extras, getExtras()
		// returns null and this line throws.
		teacher_id = getIntent().getExtras().getString("teacher_id");
	}

	/**
	 * 初始化页面
	 */
	private void initView() {

		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_add_describe = (LinearLayout) findViewById(R.id.ll_add_describe);
		ll_add_image = (LinearLayout) findViewById(R.id.ll_add_image);
		tv_send = (TextView) findViewById(R.id.tv_send);
		et_title = (EditText) findViewById(R.id.et_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		ll_add_describe.setOnClickListener(this);
		ll_add_image.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_send:
			send();
			break;
		case R.id.ll_add_describe:
			addDeacribe();
			break;
		case R.id.ll_add_image:
			// A new picker is created on every tap, so onActivityResult always reads the file of
			// the most recent picker.
			selectOrTakePhoto = new SelectOrTakePhoto(WriteDayNoteActivity.this);
			selectOrTakePhoto.showDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送
	 */
	private void send() {
		// The title is trimmed before counting, so a title with more than 20 characters is
		// rejected, with or without images.
		if(et_title.getText().toString().trim().length() > 20){
			Toast.makeText(getApplicationContext(), "标题不能超过20个字", 0).show();
			return;
		}
		// Collects the image beans before uploading. With images, publishing waits until the last
		// upload has returned, and the list is built in whenAsyncTaskFinished.
		for (DayNoteBean dayNoteBean : contentList) {
			if (dayNoteBean.getType() == 1) {
				imageList.add(dayNoteBean);
			}
		}
		if (imageList.size() > 0) {
			for (DayNoteBean dayNoteBean : imageList) {
				inputImageList.add(dayNoteBean.getContent());
			}
			progressDialog = CommonUtils.ShowDefaultProgressDialog(
					progressDialog, WriteDayNoteActivity.this, "发布中...", false);
			uploadimage();
		} else {
			// Without images, a post is allowed when there is at least one block or a non-blank
			// title; for example, a title with an empty block list still posts an empty
			// mindask_log_list.
			if (contentList.size() != 0  || et_title.getText().toString().trim().length() != 0) {
				for (int i = 0; i < contentList.size(); i++) {
					Map dataMap = new HashMap();
					// log_index keeps each block's position, so the text and images are rebuilt in
					// the order they were shown.
					dataMap.put("log_index", i);
					dataMap.put("log_type", contentList.get(i).getType() );
					if (contentList.get(i).getType() == 0
							) {
						dataMap.put("log_content",
								CommonUtils.nullToEmpty(contentList.get(i)
										.getContent()));
					} else {
						dataMap.put("log_pic",
								CommonUtils.nullToEmpty(contentList.get(i)
										.getNetImage()));
						dataMap.put("log_pic_width",
								CommonUtils.nullToEmpty(contentList.get(i)
										.getWidth()));
						dataMap.put("log_pic_height",
								CommonUtils.nullToEmpty(contentList.get(i)
										.getHeight()));
					}
					inputDataList.add(dataMap);
				}
				progressDialog = CommonUtils.ShowDefaultProgressDialog(
						progressDialog, WriteDayNoteActivity.this, "发布中...",
						false);
				addMindAskLog();
			} else {
				Toast.makeText(getApplicationContext(), "内容不能为空", 0).show();
			}
		}
	}


	
	/**
	 * 添加一条文字输入框
	 */
	private void addTitle() {
		// 初始化一条EditText
		View view = View
				.inflate(this, R.layout.activity_write_day_note_edittext, null);
		// 添加到内容布局
		ll_content.addView(view);
	}

	/**
	 * "添加文字内容"按钮监听方法
	 */
	private void addDeacribe() {
		// A new text block starts empty, and its text is filled in later by the TextWatcher that
		// refreshContent attaches.
		DayNoteBean dayNoteBean = new DayNoteBean()
				.setType(0).setContent("");
		contentList.add(dayNoteBean);

		// 刷新内容布局
		refreshContent();
	}

	/**
	 * 刷新内容布局
	 */
	private void refreshContent() {
		// 清空容器
		ll_content.removeAllViews();

		// 遍历数据源 动态添加view
		for (int i = 0; i < contentList.size(); i++) {
			// Captured per row for the listeners; this stays valid because every deletion calls
			// refreshContent, which rebuilds all rows with new indexes.
			final int index = i;
			if (contentList.get(i).getType() == 0) {
				View view = View.inflate(this,
						R.layout.activity_write_day_note_edittext, null);
				EditText et_content = (EditText) view
						.findViewById(R.id.et_content);
				ImageView iv_delete = (ImageView) view
						.findViewById(R.id.iv_delete);
				et_content.setText(contentList.get(index).getContent());
				// EditText输入监听,用于给控件赋值
				et_content.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Each keystroke writes straight into the bean, so send() reads the
						// current text without reading the views.
						contentList.get(index).setContent(s.toString());

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				// 删除按钮监听
				iv_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 删除数据源
						contentList.remove(index);
						// 刷新
						refreshContent();
					}
				});
				ll_content.addView(view);
			} else if (contentList.get(i).getType() == 1) {
				View view = View.inflate(this,
						R.layout.activity_write_day_note_image, null);
				ImageView iv_image = (ImageView) view
						.findViewById(R.id.iv_image);
				ImageView iv_delete = (ImageView) view
						.findViewById(R.id.iv_delete);
				// 删除监听
				iv_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						contentList.remove(index);
						refreshContent();
					}
				});

				// 图片
				String url = "file://" + contentList.get(i).getContent();
				ImageLoader.getInstance().displayImage(url, iv_image, imOptions);
				ll_content.addView(view);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker result carries a serializable list of PhotoModel under "photos"; each photo
		// becomes one image block, added at the end in the order received.
		if (requestCode == 201
				&& resultCode == Activity.RESULT_OK) {
			if (data == null || data.getExtras() == null) {
				return;
			}
			List<PhotoModel> photos = (List<PhotoModel>) data
					.getExtras()
					.getSerializable("photos");
			if (photos == null || photos.isEmpty()) {
				return;
			}
			for (PhotoModel photoModel : photos) {
				DayNoteBean dayNoteBean = new DayNoteBean()
						.setType(1)
						.setContent(photoModel.getOriginalPath());
				contentList.add(dayNoteBean);
			}

			// 刷新内容布局
			refreshContent();
		} else if (requestCode == 200 && selectOrTakePhoto != null) {

			// A taken photo is added only if its path is set and the file decodes at the reduced
			// sample size; otherwise the file is deleted so no unusable image is left behind.
			if (selectOrTakePhoto.getFile().getPath() != null
					&& null != BitmapFactory.decodeFile(selectOrTakePhoto
							.getFile().getPath(), options)) {
				// 添加一条数据
				DayNoteBean dayNoteBean = new DayNoteBean()
						.setType(1)
						.setContent(selectOrTakePhoto.getFile().getPath());
				contentList.add(dayNoteBean);
				refreshContent();
			} else {
				// 删除文件
				selectOrTakePhoto.getFile().delete();
			}
		}
	}

	/**
	 * 发布日志
	 */
	private void addMindAskLog() {
		Map requestMap = new HashMap();
		requestMap.put("mindask_log_title", et_title.getText().toString().trim());
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("mindask_log_list", inputDataList);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap,
				WriteDayNoteActivity.this, this, "addMindAskLog.do");
		commonAsyncTask.execute();
	}

	/**
	 * 上传图片
	 */
	private void uploadimage() {
		// Uploads only the head of the queue; the next upload is started from
		// whenAsyncTaskFinished, so there is at most one upload in flight.
		if (inputImageList.size() > 0) {
			String path = inputImageList.get(0);
			inputImageList.remove(0);
			Map requestMap = new HashMap();
			// Every upload is sent with pic_type "1", added through prepareDataStr before the task
			// runs.
			requestMap.put("pic_type", "1");
			CommonPicAsyncTask commonPicAsyncTask = new CommonPicAsyncTask(
					WriteDayNoteActivity.this, path, this,
					"http://www.app.example/App/uploadimage.do");
			commonPicAsyncTask.prepareDataStr(requestMap);
			commonPicAsyncTask.execute();
		}

	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Only the "0000" return code continues the upload and publish; any other code stops them.
		if (returnCode.equals("0000")) {
			if (servletName.equals("http://www.app.example/App/uploadimage.do")) {
				// Maps the response to its bean by counting the uploads already done; with 3
				// images, the first response arrives with 2 still queued, so index is 3-2-1=0, and
				// the last arrives with 0 queued, so index is 2.
				int index = imageList.size() - inputImageList.size() - 1;
				DayNoteBean dayNoteBean = imageList.get(index);
				dayNoteBean
						.setNetImage(CommonUtils.nullToEmpty(resMap
								.get("pic_path")));
				dayNoteBean.setHeight(CommonUtils.null2DoubleZero(resMap
						.get("height")));
				dayNoteBean.setWidth(CommonUtils.null2DoubleZero(resMap
						.get("width")));
				
				// After the last upload, every image bean holds its server path and size, so the
				// whole list can be flattened in order and published.
				if (inputImageList.size() <= 0) {
					for (int i = 0; i < contentList.size(); i++) {
						Map dataMap = new HashMap();
						dataMap.put("log_index", i);
						dataMap.put("log_type", contentList.get(i).getType() );
						if (contentList.get(i).getType() == 0
								) {
							dataMap.put("log_content",
									CommonUtils.nullToEmpty(contentList.get(i)
											.getContent()));
						} else {
							dataMap.put("log_pic",
									CommonUtils.nullToEmpty(contentList.get(i)
											.getNetImage()));
							dataMap.put("log_pic_width",
									CommonUtils.nullToEmpty(contentList.get(i)
											.getWidth()));
							dataMap.put("log_pic_height",
									CommonUtils.nullToEmpty(contentList.get(i)
											.getHeight()));
						}
						inputDataList.add(dataMap);
					}
					addMindAskLog();
				}else{
					uploadimage();
				}

			}
			if (servletName.equals("addMindAskLog.do")) {
				// The progress dialog shown in send() stays up through all the uploads and is
				// closed only here or on an error.
				CommonUtils.cancelProgressDialog(progressDialog);
				Toast.makeText(getApplicationContext(), "发布日志成功", 0).show();
				this.finish();
			}
		} else {
			CommonUtils.cancelProgressDialog(progressDialog);
			// Clearing these lists keeps a retried send from appending a second copy of the images
			// or blocks.
			imageList.clear();
			inputImageList.clear();
			inputDataList.clear();
			CommonUtils.showToast(returnMsg, getApplicationContext());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
