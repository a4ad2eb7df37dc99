/*
 * Lets a user add a new audio recording or edit an existing one, with a title, content, a cover
 * picture and one to three tags fetched from the server. The "type" extra picks the mode: 1 adds a
 * recording, 2 edits one. Every request reports back through whenAsyncTaskFinished, which routes
 * on the servlet name and starts the next step. When adding, the chain is audio upload, then
 * picture upload, then addRadio. When editing, the audio upload is skipped, so the chain is
 * picture upload, then updateRadio. The activity finishes once the final save succeeds.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.SendQuestionTagAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.CommonVideoAsyncTask;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.common.ListViewUtils;
import com.fennebex.xingfu.common.SelectOrTakePhoto;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.CommonPicAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.makeramen.RoundedImageView;
import com.photoselector.model.PhotoModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendAudioActivity extends Activity implements WhenAsyncTaskFinished, View.OnClickListener {

	private ImageView iv_send;
	private ImageView iv_back;
	private RoundedImageView iv_head_pic;
	private ImageView iv_save;

	private EditText et_title;
	private EditText et_content;

	private GridView gv_tag_list;
	
	/**
	 * Created on each tap of the head picture; it must still be set when the result comes back,
	 * because the request code 200 branch of onActivityResult reads its file.
	 */
	SelectOrTakePhoto selectOrTakePhoto;

	/**
	 * With inSampleSize 4, every preview bitmap is decoded at a quarter of the width and height,
	 * which keeps memory low.
	 */
	BitmapFactory.Options options;

	private SharedPreferences sp;

	private ProgressDialog progressDialog;

	private int user_id;
	/**
	 * Local path of the chosen picture. While it is empty, sendAudio refuses to submit.
	 */
	private String headPic = "";
	/**
	 * Server path returned by the picture upload, later sent as radio_bg_pic.
	 */
	private String net_headPic = "";
	/**
	 * Set to 1 by the send button and 0 by the save button just before sendAudio runs. Only
	 * addRadio reads it.
	 */
	private int status = 1;

	private ArrayList labelList = new ArrayList();
	/**
	 * Holds the same Map objects that labelList holds, so contains and remove in the tag listener
	 * find them by equality.
	 */
	private ArrayList selectLabelList = new ArrayList();

	private SendQuestionTagAdapter sendQuestionTagAdapter;

	/**
	 * Only filled in edit mode, and only when the extra is non-empty. If it stays null, a
	 * successful picture upload leads to no save.
	 */
	private Map old_audio_info;
	private String teacher_id;

	private int type = 1;//1.添加录音   2.修改录音

	/**
	 * The local audio path, duration and byte size come from the intent and are only read in add
	 * mode.
	 */
	private String audio_path;
	private long audio_time;
	private long radio_size;
	/**
	 * Server path returned by the audio upload, then sent as radio_path.
	 */
	private String net_audio_path;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 去除title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_send_audio_view);
		initView();
		initData();
	}
	
	private void initData()
	{
		options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		sp = getSharedPreferences("user", Activity.MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);
		teacher_id = sp.getString("teacher_id", "");

		// A missing "type" reads as 0, which takes the add branch just as 1 does.
		type = getIntent().getExtras().getInt("type");
		if(type==2)
		{
			String jStr = getIntent().getExtras().getString("old_audio_info");
			if(jStr!=null&&jStr.length()>0)
			old_audio_info = GJsonUtils.jsonToMap(jStr);
		}else
		{
			audio_path = getIntent().getExtras().getString("audio_path");
			audio_time = getIntent().getExtras().getLong("audio_time");
			radio_size = getIntent().getExtras().getLong("radio_size");
		}

		// The tag grid stays empty until this request returns.
		queryAllLabel();
	}

	private void initView()
	{
		gv_tag_list = (GridView) findViewById(R.id.gv_tag_list);
		iv_head_pic = (RoundedImageView) findViewById(R.id.iv_head_pic);
		iv_send = (ImageView) findViewById(R.id.iv_send);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		sendQuestionTagAdapter = new SendQuestionTagAdapter(this , labelList);
		
		gv_tag_list.setAdapter(sendQuestionTagAdapter);

		gv_tag_list.setOnItemClickListener(new onTagItemClickListener());

		iv_head_pic.setOnClickListener(this);
		iv_send.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	/**
	 * Checks run in order (title, then tags, then picture), and only the first failure is shown.
	 * Content may be empty.
	 */
	private void sendAudio()
	{
		if(et_title.getText().toString().trim().length()==0)
		{
			Toast.makeText(this, "请添加标题", Toast.LENGTH_SHORT).show();
		}else if(selectLabelList.size()==0)
		{
			Toast.makeText(this, "请选择标签", Toast.LENGTH_SHORT).show();
		}else if(headPic.length()==0)
		{
			Toast.makeText(this, "请上传照片", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Edit mode starts at the picture upload because updateRadio sends no audio fields.
			if(type==2)
			{
				uploadimage();
			}else
			{
				uploadRadio(); 
			}
		}
	}

	private void queryAllLabel()
	{
		Map requestMap = new HashMap();

		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap, this, this, "queryAllLabel.do");
		asyncTask.execute();
	}

	private void uploadRadio()
	{
		// With an empty path nothing happens: no dialog and no request.
		if(audio_path.length()>0)
		{
			progressDialog = CommonUtils.ShowDefaultProgressDialog(
					progressDialog, this, "录音上传中...", false);

			CommonVideoAsyncTask asyncTask = new CommonVideoAsyncTask ( this,
					audio_path, this, "http://www.app.example/api/uploadRadio.do");
			asyncTask.execute();
		}

	}

	private void uploadimage()
	{
		if(headPic.length()>0)
		{
			progressDialog = CommonUtils.ShowDefaultProgressDialog(
					progressDialog, this, "图片上传中...", false);
			Map params = new HashMap();
			params.put("pic_type", "2");

			CommonPicAsyncTask pa = new CommonPicAsyncTask(this, headPic, this,
					"http://www.app.example/api/uploadimage.do");
			pa.prepareDataStr(params);
			pa.execute();
		}
	}

	/**
	 * Runs only after both uploads succeed, so net_audio_path and net_headPic hold server paths.
	 */
	private void addRadio()
	{

		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("radio_path", net_audio_path);
		// Milliseconds to seconds, e.g. 65300 becomes 65.3.
		requestMap.put("radio_time", (float)audio_time/1000f);
		// Bytes to megabytes, truncated to one decimal: 5,400,000 / 1024 / 1024 = 5.149, times 10
		// gives 51.49, cast to 51, divided by 10 gives 5.1.
		requestMap.put("radio_size", (float)((int)(radio_size/1024f/1024f*10))/10f);
		requestMap.put("radio_bg_pic", net_headPic);
		requestMap.put("radio_title", et_title.getText().toString().trim());
		requestMap.put("radio_content", et_content.getText().toString().trim());
		requestMap.put("status", status);

		// Only each label's label_id is sent, not the whole label map.
		ArrayList label_list = new ArrayList();
		for (Object label : selectLabelList) {
			Map tempMap = new HashMap();
			tempMap.put("label_id", ((Map)label).get("label_id"));
			label_list.add(tempMap);
		}
		requestMap.put("label_list", label_list);

		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);

		CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap, this, this, "addRadio.do");
		asyncTask.execute();
	}

	private void updateRadio(Map Item)
	{
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("radio_id", Item.get("radio_id"));
		requestMap.put("radio_bg_pic", net_headPic);
		requestMap.put("radio_title", et_title.getText().toString().trim());
		requestMap.put("radio_content", et_content.getText().toString().trim());
		// An edit always sends status 1, whichever button started it.
		requestMap.put("status", 1);


		ArrayList label_list = new ArrayList();
		for (Object label : selectLabelList) {
			Map tempMap = new HashMap();
			tempMap.put("label_id", ((Map)label).get("label_id"));
			label_list.add(tempMap);
		}
		requestMap.put("label_list", label_list);

		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);

		CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap, this, this, "updateRadio.do");
		asyncTask.execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName)
	{
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// The dialog closes on every response, including failures. For a return code other than
		// "0000", nothing else happens and the user stays on the screen.
		CommonUtils.cancelProgressDialog(progressDialog);

		if (returnCode.equals("0000"))
		{
			if(servletName.equals("queryAllLabel.do"))
			{
				// Appends, so the grid would show duplicates if this ran twice. It is only
				// requested once, from onCreate.
				labelList.addAll((List)resMap.get("labelList"));
				sendQuestionTagAdapter.notifyDataSetChanged();
				ListViewUtils.setListViewHeightBasedOnChildren(gv_tag_list);
			}
			if(servletName.equals("http://www.app.example/api/uploadRadio.do"))
			{
				// The picture is uploaded only if one is still chosen. sendAudio already required
				// one.
				if(headPic.length()>0)
				{
					net_audio_path = CommonUtils.nullToEmpty(resMap.get("radio_path"));
					uploadimage();
				}

			}
			if(servletName.equals("http://www.app.example/api/uploadimage.do"))
			{
				net_headPic = CommonUtils.nullToEmpty(resMap.get("pic_path"));
				// In edit mode this path leads to updateRadio. In add mode it leads to addRadio.
				if(type==2)
				{
					if(old_audio_info!=null)
					{
						updateRadio(old_audio_info);
					}
				}else
				{
					addRadio();
				}
			}
			if(servletName.equals("addRadio.do"))
			{
				finish();
			}
			if(servletName.equals("updateRadio.do"))
			{
				finish();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_head_pic:
			selectOrTakePhoto = new SelectOrTakePhoto(this);
			selectOrTakePhoto.showDialog();
			break;
		case R.id.iv_send:
			status = 1;
			sendAudio();
			break;
		case R.id.iv_save:
			// In edit mode the save button only shows a message and sends nothing.
			if(type==2)//修改过滤掉存草稿箱
			{
				Toast.makeText(this, "该录音已经存在草稿箱", Toast.LENGTH_SHORT).show();
			}else
			{
				status = 0;
				sendAudio();
			}
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Uses the original path of the first returned photo. Extra photos are ignored.
		if (requestCode == 201&&resultCode==Activity.RESULT_OK) {
			if (data != null && data.getExtras() != null) {
				List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
				if (photos != null&&!photos.isEmpty()) {
					headPic = photos.get(0).getOriginalPath();
					Bitmap bitmap1 = BitmapFactory.decodeFile(headPic, options);
					iv_head_pic.setImageBitmap(bitmap1);
				}
			}
		} else if (requestCode == 200 && selectOrTakePhoto != null) {

			// The file is decoded once as a check and again for display. If the path is null or
			// the decode fails, the file is deleted and the previous picture stays.
			if ((selectOrTakePhoto.getFile().getPath() != null)&&(BitmapFactory.decodeFile(selectOrTakePhoto.getFile().getPath(), options)!=null)) {
				headPic = selectOrTakePhoto.getFile().getPath();
				Bitmap bitmap2 = BitmapFactory.decodeFile(
						selectOrTakePhoto.getFile().getPath(), options);
				iv_head_pic.setImageBitmap(bitmap2);
			} else {
				selectOrTakePhoto.getFile().delete();
			}
		}
	}

	
	private class onTagItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Tapping a tag toggles it, and the tag's colours are changed directly on the tapped
			// view.
			if (!selectLabelList.contains(labelList.get(position))) {

				// At most three tags. A fourth tap only shows a message until one tag is
				// deselected.
				if(selectLabelList.size() < 3)
				{
					TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
					tv_tag.setBackgroundResource(R.drawable.corrner_background_10);
					tv_tag.setTextColor(Color.WHITE);
					selectLabelList.add(labelList.get(position));
				}else
				{
					Toast.makeText(SendAudioActivity.this, "最多只能选三个", Toast.LENGTH_SHORT).show();
				}
			}else
			{
				TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
				tv_tag.setBackgroundResource(R.drawable.corrner_background_09);
				tv_tag.setTextColor(Color.parseColor("#888888"));
				selectLabelList.remove(labelList.get(position));
			}

		}

	}

	/**
	 * Starts and ends the MobclickAgent analytics session along with the activity's visible
	 * lifetime.
	 */
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
