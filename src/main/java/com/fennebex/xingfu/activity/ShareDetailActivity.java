/*
 * Shows one shared post with its image list, author details, counters and comment thread, and lets
 * the viewer comment with text or a picture, like, collect, follow, report, share or delete it.
 * Setup in init binds the views and fires the detail and comment queries; every server call goes
 * through CommonAsyncTask with a request map and an endpoint name, and each one opens the shared
 * progressDialog first. All replies come back to whenAsyncTaskFinished, which uses the endpoint
 * name to decide which view or flag to update. The string flags iscollection, isAttention and
 * ispraise start empty and are first set from the detail reply; afterwards each toggle's success
 * callback flips them.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.adapter.PunLunMessageListAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.common.SelectOrTakePhoto;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.CommonPicAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXin;
import com.fennebex.xingfu.sharesdk.share.ShareWeiXinFriend;
import com.fennebex.xingfu.view.BottomDialog;
import com.fennebex.xingfu.view.ScaleScreenImageView;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own callback for three things: replies from the network tasks, clicks on its views,
 * and layout changes of the root view, which it uses to detect the soft keyboard closing.
 */
public class ShareDetailActivity extends Activity implements
		WhenAsyncTaskFinished, OnClickListener, OnLayoutChangeListener {
	private LinearLayout lv_info;
	private RoundedImageView iv_head_pic;
	private TextView tv_name;
	private ListView lv_message_list;
	private TextView et_ping_lun_content;
	private ScrollView scrollView;
	private ImageView iv_back;
	private TextView tv_time;
	private InputMethodManager iim;
	private ImageView iv_more;
	private TextView tv_title;
	private SharedPreferences sp;
	private LinearLayout rl_message;
	private TextView tv_send;
	private EditText et_message_content;
	private TextView tv_cancel;
	private View activityRootView;
	private TextView tv_pinlun_num;
	private TextView tv_read_num;
	private ImageView iv_zan;
	private LinearLayout ll_zan;
	private TextView tv_zan_num;
	private TextView tv_address;
	/**
	 * Id of the logged-in user from the "user" preferences, or -1 when none is stored; it is read
	 * again in onResume.
	 */
	private int user_id;
	/**
	 * Raw image entries (maps with "share_pic" and "miaoshu") from the detail reply; replies are
	 * appended to this list, never used to replace it.
	 */
	private ArrayList shareImageList = new ArrayList();
	/**
	 * First row of "shareList" in the detail reply, holding the author's name, avatar, counters,
	 * title and address.
	 */
	private Map userInfo;
	/**
	 * Comments shown by the adapter; its size is also sent as the "page" value, so each query
	 * carries the number of comments already loaded.
	 */
	private ArrayList punLunMessageList = new ArrayList();
	/**
	 * Set to true only in setUserInfo, when the post's owner id matches user_id; it controls
	 * whether the delete entries appear in the menus.
	 */
	private boolean canDelete = false;
	private TextView tv_more_ping_lun;
	private String share_id;
	/**
	 * Plain image paths passed as JSON to the photo viewer; rebuilt from shareImageList on each
	 * setImageList call.
	 */
	private ArrayList imageList = new ArrayList();
	/**
	 * Id of the post's author, taken from the intent; it is used by the detail query and by the
	 * follow and unfollow calls.
	 */
	private int attention_user_id = 0;
	/**
	 * Resolved path of the first image; the share dialog uses it as the share thumbnail and it
	 * stays "" when the post has no images.
	 */
	private String firstImage = "";
	/**
	 * Height change, one third of the screen height, above which a layout change counts as the
	 * keyboard opening or closing.
	 */
	private int keyHeight = 0;
	private int screenHeight = 0;

	/**
	 * "page" intent extra; it is only sent back to the server with the delete request.
	 */
	private int minPage;
	/**
	 * "9" means the viewer has not collected the post: it labels the menu entry "收藏" and makes a
	 * tap add; any other value removes instead.
	 */
	private String iscollection = "";
	/**
	 * Same convention as iscollection, used for following the author.
	 */
	private String isAttention = "";
	/**
	 * Same convention for likes; "9" shows the zan_06 icon and makes a tap on ll_zan send a like.
	 */
	private String ispraise = "";
	PunLunMessageListAdapter punLunMessageListAdapter;
	BitmapFactory.Options options;
	InputMethodManager inputManager;
	ProgressDialog progressDialog;
	DisplayImageOptions imOptions;
	/**
	 * Created on the main thread, so posted runnables run on the UI thread after the current
	 * layout pass.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.share_detail_activity_view);
		init();
	}

	/**
	 * Needs an intent with extras, since getExtras() is dereferenced with no check; missing "page"
	 * or "attention_user_id" ints default to 0.
	 */
	private void init() {
		options = new BitmapFactory.Options();
		// decodeFile is used only to check that a picked file is a readable image; a sample size
		// of 4 decodes it at a quarter of each side, e.g. 4000x3000 becomes 1000x750, which keeps
		// the check cheap in memory.
		options.inSampleSize = 4;

		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// For example, a 1920px screen gives keyHeight 640.
		keyHeight = screenHeight / 3;
		share_id = getIntent().getExtras().getString("share_id");
		minPage = getIntent().getExtras().getInt("page");
		
		// One set of options shared by every ImageLoader call in this class, for post images and
		// the avatar alike.
		imOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.null_pic_three) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();
		
		iim = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);
		attention_user_id = getIntent().getExtras().getInt("attention_user_id");
		lv_info = (LinearLayout) findViewById(R.id.lv_info);
		tv_pinlun_num = (TextView) findViewById(R.id.tv_pinlun_num);
		tv_read_num = (TextView) findViewById(R.id.tv_read_num);
		iv_head_pic = (RoundedImageView) findViewById(R.id.iv_head_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		lv_message_list = (ListView) findViewById(R.id.lv_message_list);
		et_ping_lun_content = (TextView) findViewById(R.id.et_ping_lun_content);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_message = (LinearLayout) findViewById(R.id.rl_message);
		tv_send = (TextView) findViewById(R.id.tv_send);
		et_message_content = (EditText) findViewById(R.id.et_message_content);
		activityRootView = findViewById(R.id.root_layout);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		tv_zan_num = (TextView) findViewById(R.id.tv_zan_num);
		tv_cancel.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		et_ping_lun_content.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		punLunMessageListAdapter = new PunLunMessageListAdapter(this,
				punLunMessageList);
		lv_message_list.setAdapter(punLunMessageListAdapter);
		lv_message_list.setDivider(null);
		ll_zan.setOnClickListener(this);
		inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The footer goes on before the list is filled, so the adapter returned by getAdapter()
		// also counts it, and the height calculation includes it.
		addMoreMessageView();
		// The detail and comment queries run in parallel; both reuse the progressDialog field, and
		// each reply cancels it in whenAsyncTaskFinished.
		newQueryShareDetail();
		newQueryShareDiscussion();

	}

	/**
	 * Adds the "more comments" link as a list footer; its visibility is set later from the number
	 * of loaded comments.
	 */
	private void addMoreMessageView() {
		View view = View.inflate(this, R.layout.more_ping_lun_text_view, null);
		tv_more_ping_lun = (TextView) view.findViewById(R.id.tv_more_ping_lun);
		tv_more_ping_lun.setOnClickListener(this);
		lv_message_list.addFooterView(view);
	}

	/**
	 * Builds a popup under iv_more with report, delete (only when canDelete) and share entries;
	 * report only shows a toast and sends no request.
	 */
	private void showSelectDialog() {
		View view = View.inflate(this, R.layout.common_select_pop, null);
		TextView tv_one = (TextView) view.findViewById(R.id.tv_one);
		TextView tv_two = (TextView) view.findViewById(R.id.tv_two);
		TextView tv_three = (TextView) view.findViewById(R.id.tv_three);
		if (canDelete) {
			tv_two.setVisibility(View.VISIBLE);
		} else {
			tv_two.setVisibility(View.GONE);
		}
		tv_three.setVisibility(View.VISIBLE);
		tv_two.setText("删除分享");
		tv_one.setText("举报");
		tv_three.setText("分享");

		// The popup is 100dp wide and focusable; the empty BitmapDrawable background together with
		// setOutsideTouchable lets a tap outside dismiss it.
		final PopupWindow pop = new PopupWindow(view, dp2px(100),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		tv_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(ShareDetailActivity.this, "已举报",
						Toast.LENGTH_SHORT).show();
				pop.dismiss();
			}
		});
		tv_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteShare();
				pop.dismiss();
			}
		});
		tv_three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popDialog();
				pop.dismiss();
			}
		});
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Shifts the popup 45dp to the left and 3dp down from the more button's bottom-left
		// corner.
		pop.showAsDropDown(iv_more, -dp2px(45), dp2px(3));
	}

	/**
	 * Bottom sheet opened by iv_more: share, follow or unfollow, report, delete (only for the
	 * owner) and collect or uncollect. The labels come from the current flags, so the sheet
	 * reflects the last server reply.
	 */
	private void showMoreDialog() {
		final BottomDialog bottomDialog = new BottomDialog(this);
		View view = View.inflate(this, R.layout.share_more_dialog_view, null);
		TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		if (canDelete) {
			tv_04.setVisibility(View.VISIBLE);
		} else {
			tv_04.setVisibility(View.GONE);
		}
		if (iscollection.equals("9")) {
			tv_05.setText("收藏");
		} else {
			tv_05.setText("取消收藏");
		}

		if (isAttention.equals("9")) {
			tv_02.setText("关注");
		} else {
			tv_02.setText("取消关注");
		}

		tv_01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomDialog.delete();
				popDialog();
			}
		});

		tv_02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				// The choice is made from the flag at tap time; the flag changes only when the
				// server reply succeeds, so a failed call leaves the next tap doing the same
				// action.
				if (isAttention.equals("9")) {
					addUserAttention();
				} else {
					deleteUserAttention();
				}

			}
		});
		tv_03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(ShareDetailActivity.this, "已举报",
						Toast.LENGTH_SHORT).show();
				bottomDialog.hint();
			}
		});
		tv_04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				deleteShare();
			}
		});
		tv_05.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomDialog.hint();
				if (iscollection.equals("9")) {
					addShareCollection();
				} else {
					deleteShareCollection();
				}
			}
		});
		bottomDialog.addContentView(view);
		bottomDialog.show();

	}

	/**
	 * Share sheet with two share targets; both get the trimmed title text, a page link built from
	 * share_id and firstImage, so the share can happen before any image has loaded, with an empty
	 * thumbnail.
	 */
	private void popDialog() {

		final BottomDialog bottomDialog = new BottomDialog(this);

		View view = View.inflate(this, R.layout.share_dialog_view, null);
		RelativeLayout rl_wei_xin = (RelativeLayout) view
				.findViewById(R.id.rl_wei_xin);
		RelativeLayout rl_wei_xin_peng_you = (RelativeLayout) view
				.findViewById(R.id.rl_wei_xin_peng_you);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		final String pageUrl = "http://www.app.example/enterShareDetail.do?share_id=" + share_id + "&type=";
		rl_wei_xin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareWeiXin(ShareDetailActivity.this, tv_title.getText()
						.toString().trim(), pageUrl, firstImage).share();
				bottomDialog.hint();

			}
		});

		rl_wei_xin_peng_you.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareWeiXinFriend(ShareDetailActivity.this, tv_title
						.getText().toString().trim(), pageUrl, firstImage)
						.share();
				bottomDialog.hint();
			}
		});

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomDialog.hint();
			}
		});

		bottomDialog.addContentView(view);
		bottomDialog.show();

	}

	/**
	 * Converts dp to pixels with the display density; at density 3.0, 100dp becomes 300px, and the
	 * cast drops any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * On success the callback shows a toast and finishes the activity; a failed reply leaves the
	 * screen open with no message.
	 */
	private void deleteShare() {
		Map requestMap = new HashMap();
		requestMap.put("share_id", share_id);
		requestMap.put("user_id", user_id);
		requestMap.put("page", minPage);
		requestMap.put("rows", "20");
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "newDeleteShare.do")
				.execute();
	}

	private void queryShareDiscussion() {
		Map requestMap = new HashMap();
		requestMap.put("share_id", share_id);
		requestMap.put("page", punLunMessageList.size());
		requestMap.put("rows", "20");
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "queryShareDiscussion.do")
				.execute();
	}

	/**
	 * This query feeds the on-screen list; page is the number of comments already held (0 on first
	 * load), so a repeat call asks for the ones after them.
	 */
	private void newQueryShareDiscussion() {
		Map requestMap = new HashMap();
		requestMap.put("share_id", share_id);
		requestMap.put("page", punLunMessageList.size());
		requestMap.put("rows", 20);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "newQueryShareDiscussion.do")
				.execute();
	}

	private void queryShareDetail() {
		Map requestMap = new HashMap();
		requestMap.put("share_id", share_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "queryShareDetail.do")
				.execute();
	}

	/**
	 * user_id is sent so the reply can include this viewer's collect, follow and like flags; when
	 * logged out it is -1.
	 */
	private void newQueryShareDetail() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("share_id", share_id);
		requestMap.put("attention_user_id", attention_user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "newQueryShareDetail.do")
				.execute();
	}

	/**
	 * Type "0" is used for text comments from tv_send and "2" for picture comments after an
	 * upload, with the picture path in discussion_pic. The reply's "shareDiscussionList" is
	 * appended to the loaded list.
	 */
	private void newAddShareDiscussion(String discussion_type,
			String discussion_pic, String discussion_content) {
		Map requestMap = new HashMap();
		requestMap.put("page", punLunMessageList.size());
		requestMap.put("rows", 20);
		requestMap.put("share_id", share_id);
		requestMap.put("user_id", user_id);
		requestMap.put("discussion_pic", discussion_pic);
		requestMap.put("discussion_type", discussion_type);
		requestMap.put("discussion_content", discussion_content);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "newAddShareDiscussion.do")
				.execute();
	}

	/**
	 * Uploads only files that decode as a bitmap; otherwise nothing happens and no dialog appears.
	 * The callback's servletName is the full upload address, which is the string
	 * whenAsyncTaskFinished compares against to chain into newAddShareDiscussion.
	 */
	private void uploadimage(String img) {

		if (BitmapFactory.decodeFile(img, options) != null) {
			progressDialog = CommonUtils.ShowDefaultProgressDialog(
					progressDialog, this, "图片上传中...", false);
			Map requestMap = new HashMap();
			requestMap.put("pic_type", "1");

			CommonPicAsyncTask picAsyncTask = new CommonPicAsyncTask(this, img,
					this, "http://www.app.example/HappyHui/uploadimage.do");
			picAsyncTask.prepareDataStr(requestMap);

			picAsyncTask.execute();
		}
	}

	/**
	 * The like and unlike calls change the shown count locally by one on success instead of
	 * reloading the detail.
	 */
	private void newPraiseShare() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("share_id", share_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "newPraiseShare.do")
				.execute();
	}

	private void newDeletePraiseShare() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("share_id", share_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "newDeletePraiseShare.do")
				.execute();
	}

	private void addUserAttention() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("attention_user_id", attention_user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "addUserAttention.do")
				.execute();
	}

	private void deleteUserAttention() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("attention_user_id", attention_user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "deleteUserAttention.do")
				.execute();
	}

	private void addShareCollection() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("share_id", share_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "addShareCollection.do")
				.execute();
	}

	public void deleteShareCollection() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("share_id", share_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "deleteShareCollection.do")
				.execute();
	}

	/**
	 * Holds the camera helper whose file is read when requestCode 200 comes back in
	 * onActivityResult.
	 */
	SelectOrTakePhoto selectOrTakePhoto;

	/**
	 * For each image map, inflates an item into lv_info, shows the "miaoshu" caption only when it
	 * is not empty, and loads the resolved image path. Each click opens the photo viewer at that
	 * item's index.
	 */
	private void setImageList() {
		imageList.clear();

		for (int i = 0; i < shareImageList.size(); i++) {
			// The loop index is copied into a final local so each click listener captures its own
			// position, e.g. the third image opens the viewer at page 2.
			final int page = i;

			View view = LayoutInflater.from(this).inflate(
					R.layout.share_imagelist_item, null);
			ScaleScreenImageView iv_image_item = (ScaleScreenImageView) view
					.findViewById(R.id.iv_image_item);
			TextView tv_image_detail = (TextView) view
					.findViewById(R.id.tv_image_detail);
			if (CommonUtils.nullToEmpty(
					((Map) shareImageList.get(i)).get("miaoshu")).length() == 0) {
				tv_image_detail.setVisibility(View.GONE);
			} else {
				tv_image_detail.setVisibility(View.VISIBLE);
				tv_image_detail.setText(""
						+ CommonUtils.nullToEmpty(((Map) shareImageList.get(i))
								.get("miaoshu")));
			}
			if (i == 0) {
				firstImage = CommonUtils.getImagePath(CommonUtils
						.nullToEmpty(((Map) shareImageList.get(i))
								.get("share_pic")));
			}
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils
							.nullToEmpty(((Map) shareImageList.get(i))
									.get("share_pic"))), iv_image_item, imOptions);
			// The unresolved "share_pic" value is stored here, while the display above uses
			// CommonUtils.getImagePath on the same value.
			imageList.add(CommonUtils.nullToEmpty(((Map) shareImageList.get(i))
					.get("share_pic")));
			if (imageList.size() > 0) {
				iv_image_item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShareDetailActivity.this,
								PhotoViewPagerActivity.class);
						intent.putExtra("page", page);
						// The whole list is serialized when the click happens, so the viewer gets
						// every image added so far.
						intent.putExtra("image_list",
								GJsonUtils.objectToJson(imageList));
						startActivity(intent);
					}
				});
			}
			lv_info.addView(view);
		}
	}

	/**
	 * Counters arrive as numbers that may be null; null2DoubleZero and the int cast turn e.g. 12.0
	 * into "评论:12" and null into 0.
	 */
	private void setUserInfo() {
		tv_pinlun_num.setText("评论:"
				+ (int) CommonUtils.null2DoubleZero(userInfo.get("discussion")));

		tv_read_num
				.setText("浏览:"
						+ (int) CommonUtils.null2DoubleZero(userInfo.get("read_num")));
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils.nullToEmpty(userInfo
						.get("head_img"))), iv_head_pic, imOptions);
		tv_name.setText(CommonUtils.nullToEmpty(userInfo.get("user_name")));
		tv_time.setText(CommonUtils.getBetweenTime(CommonUtils
				.nullToEmpty(userInfo.get("create_time"))));
		tv_zan_num.setText(""
				+ (int) CommonUtils.null2DoubleZero(userInfo.get("praise")));
		// Only the visibility is changed on the empty branch, so the title text keeps whatever the
		// layout gave it and the share sheet reads that text.
		if (CommonUtils.nullToEmpty(userInfo.get("share_title")).length() == 0) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setText(CommonUtils.nullToEmpty(userInfo
					.get("share_title")));
		}
		if (CommonUtils.nullToEmpty(userInfo.get("share_address")).length() == 0) {
			tv_address.setVisibility(View.GONE);
		}
		tv_address.setText(CommonUtils.nullToEmpty(userInfo
				.get("share_address")));
		// The server id is compared as a double against the int user_id, which is widened, so 37.0
		// matches 37.
		if (CommonUtils.null2DoubleZero(userInfo.get("user_id")) == user_id) {
			canDelete = true;
		}

		// The avatar border is red for "女" and blue for every other value, including a missing
		// one.
		if (CommonUtils.nullToEmpty(userInfo.get("sex")).equals("女")) {
			iv_head_pic.setBorderColor(getResources().getColor(
					android.R.color.holo_red_light));
		} else {
			iv_head_pic.setBorderColor(getResources().getColor(
					android.R.color.holo_blue_bright));
		}
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals("0000")) {

			if (servletName.equals("newQueryShareDetail.do")) {
				if (resMap.get("imageList") != null) {
					// Images are appended, so a second detail reply would add the same images
					// again.
					shareImageList.addAll((List) resMap.get("imageList"));
					setImageList();
				}
				if (resMap.get("shareList") != null) {
					if (((List) resMap.get("shareList")).size() > 0) {
						userInfo = (Map) ((List) resMap.get("shareList")).get(0);
						setUserInfo();
					}
				}
				iscollection = CommonUtils.nullToEmpty(resMap
						.get("iscollection"));
				isAttention = CommonUtils
						.nullToEmpty(resMap.get("isAttention"));
				ispraise = CommonUtils.nullToEmpty(resMap.get("ispraise"));
				if (ispraise.equals("9")) {
					iv_zan.setImageResource(R.drawable.zan_06);
				} else {
					iv_zan.setImageResource(R.drawable.zan_05);
				}

			}
			if (servletName.equals("newQueryShareDiscussion.do")) {
				if (resMap.get("shareDiscussionList") != null) {
					punLunMessageList.addAll((List) resMap
							.get("shareDiscussionList"));
					// The "more comments" link shows only when at least 6 comments are loaded: 5
					// hides it and 6 shows it.
					if (punLunMessageList.size() < 6) {
						tv_more_ping_lun.setVisibility(View.GONE);
					} else {
						tv_more_ping_lun.setVisibility(View.VISIBLE);
					}
					punLunMessageListAdapter.notifyDataSetChanged();
					// The list sits inside a ScrollView, so its height is set by hand after every
					// data change.
					setListViewHeightBasedOnChildren();
				}
			}
			if (servletName.equals("newAddShareDiscussion.do")) {
				// The input is cleared only on success, so the text stays for another try if the
				// server rejects it.
				et_message_content.setText("");
				List list = (List) resMap.get("shareDiscussionList");
				if (list != null && list.size() > 0) {
					punLunMessageList.addAll(list);

					if (punLunMessageList.size() < 6) {
						tv_more_ping_lun.setVisibility(View.GONE);
					} else {
						tv_more_ping_lun.setVisibility(View.VISIBLE);
					}
					punLunMessageListAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren();
					// Posted so the scroll runs after the list's new height has been laid out;
					// scrolling at once would stop short of the new comment.
					handler.post(new Runnable() {

						@Override
						public void run() {

							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});

				}

			}
			// Matched against the full upload address, which CommonPicAsyncTask reports as its
			// name; the returned "pic_path" becomes a picture comment of type "2".
			if (servletName
					.equals("http://www.app.example/HappyHui/uploadimage.do")) {
				newAddShareDiscussion("2",
						CommonUtils.nullToEmpty(resMap.get("pic_path")), "");
			}

			if (servletName.equals("newDeleteShare.do")) {
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				finish();
			}

		}
		if (servletName.equals("newPraiseShare.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(this, "点赞成功", Toast.LENGTH_SHORT).show();
				ispraise = "1";
				iv_zan.setImageResource(R.drawable.zan_05);
				// Parses the shown count and adds one, e.g. "8" becomes "9"; a non-numeric label
				// would throw NumberFormatException.
				tv_zan_num.setText(""
						+ (new Integer(tv_zan_num.getText().toString().trim())
								.intValue() + 1));
			} else {
				Toast.makeText(this, "您已经赞过", Toast.LENGTH_SHORT).show();
			}
		}
		if (servletName.equals("newDeletePraiseShare.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
				ispraise = "9";
				iv_zan.setImageResource(R.drawable.zan_06);
				tv_zan_num.setText(""
						+ (new Integer(tv_zan_num.getText().toString().trim())
								.intValue() - 1));
			} else {
				Toast.makeText(this, "取消失败", Toast.LENGTH_SHORT).show();
			}
		}
		if (servletName.equals("addShareCollection.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				iscollection = "1";
			} else {
				Toast.makeText(this, "您已经收藏过", Toast.LENGTH_SHORT).show();
			}
		}
		if (servletName.equals("deleteShareCollection.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
				iscollection = "9";
			} else {
				Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
			}
		}
		if (servletName.equals("addUserAttention.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
				isAttention = "1";
			} else {
				Toast.makeText(this, "您已经关注过", Toast.LENGTH_SHORT).show();
			}
		}

		if (servletName.equals("deleteUserAttention.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
				isAttention = "9";
			} else {
				Toast.makeText(this, "您已经关注过", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				if (data.getExtras() != null) {
					List<PhotoModel> photos = (List<PhotoModel>) data
							.getExtras().getSerializable("photos");

					if (photos != null && !photos.isEmpty()) {
						uploadimage(photos.get(0).getOriginalPath());
					}
				}
			}
		} else if (requestCode == 200) {
			// A cancelled capture leaves a file that does not decode, so it is deleted instead of
			// uploaded.
			if (selectOrTakePhoto.getFile().getPath() != null
					&& BitmapFactory.decodeFile(selectOrTakePhoto.getFile()
							.getPath(), options) != null) {

				uploadimage(selectOrTakePhoto.getFile().getPath());
			} else {
				selectOrTakePhoto.getFile().delete();
			}
		}
	}

	/**
	 * Measures each adapter row with unspecified size and sums the heights, plus one divider
	 * height between each pair of rows. For example, 5 comments plus the footer at 100px each with
	 * a divider height of 0 gives 600px. The rows are measured without a width limit, so wrapped
	 * text can come out shorter than it displays.
	 */
	private void setListViewHeightBasedOnChildren() { // 设置ListView的高度
		ListAdapter listAdapter = lv_message_list.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, lv_message_list);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = lv_message_list.getLayoutParams();
		params.height = totalHeight
				+ (lv_message_list.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		lv_message_list.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.et_ping_lun_content:
			// Commenting needs a stored user id; without one the login screen opens and onResume
			// reads the id again on return.
			if (sp.getInt("user_id", -1) == -1) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);

			} else {
				rl_message.setVisibility(View.VISIBLE);
				et_message_content.requestFocus();
				inputManager.showSoftInput(et_message_content, 0);
			}
			break;
		case R.id.ll_zan:
			// Liking checks the stored password instead of the user id; an empty or missing one
			// sends the user to log in.
			if (getSharedPreferences("user", Context.MODE_PRIVATE).getString(
					"password", "").length() == 0) {

				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				if (ispraise.equals("9")) {
					newPraiseShare();
				} else {
					newDeletePraiseShare();
				}
			}

			break;
		case R.id.iv_more:
			showMoreDialog();
			break;
		case R.id.tv_cancel:
			// Hiding the keyboard makes the root view grow, and onLayoutChange then clears and
			// hides the comment bar.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.tv_send:
			// Blank or whitespace-only input shows a toast and returns without sending a request.
			if (et_message_content.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			} else {
				newAddShareDiscussion("0", "", et_message_content.getText()
						.toString().trim());
			}

			break;
		case R.id.tv_more_ping_lun:
			Intent intent = new Intent(this, MoreSharePingLunActivity.class);
			intent.putExtra("share_id", share_id);
			startActivity(intent);

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		finish();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Read again so a login finished in LoginActivity is used by the next request from this
		// screen.
		user_id = sp.getInt("user_id", -1);
		MobclickAgent.onResume(this);
		// The listener is added on each resume and not removed in onPause, so the view keeps every
		// registration it has been given.
		activityRootView.addOnLayoutChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Both bottoms must be non-zero so the first layout pass is ignored. A shrink of more than
		// keyHeight (keyboard opening) does nothing; a growth of more than keyHeight, e.g. 700px
		// against 640px on a 1920px screen, means the keyboard closed, so the draft is dropped and
		// the bar hidden.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
			// 软键盘弹起，不做处理
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom) > keyHeight) {
			// 软键盘消失
			if (rl_message != null) {
				et_message_content.setText("");
				rl_message.setVisibility(View.GONE);
			}

		}

	}

}
