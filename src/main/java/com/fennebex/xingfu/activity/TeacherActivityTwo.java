/*
 * Shows one teacher's page as a single ListView. Its headers hold the profile card, a photo strip,
 * the latest messages and an audio/video/log tab bar, and its rows are the chosen tab's items.
 * onCreate builds every view first, then initData starts separate CommonAsyncTask requests, each
 * passing this activity as its WhenAsyncTaskFinished listener. whenAsyncTaskFinished sorts each
 * reply by servlet name into the field lists and refreshes the matching adapter. TYPE, mIsRefresh,
 * dataList and dataListTwo are shared by the tab taps, the scroll listener that asks for the next
 * page and the reply handler, so a content reply whose TYPE no longer matches is dropped. Follow,
 * unfollow and gift sending report back through the same callback, and the gift dialog merges
 * owned counts into the full gift catalogue each time it opens.
 */
package com.fennebex.xingfu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.bean.Gift;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.common.GJsonUtils;
import com.fennebex.xingfu.common.ImageLoaderUtils;
import com.fennebex.xingfu.common.ListViewUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.fennebex.xingfu.view.MiddleDialog;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Every CommonAsyncTask started here passes this activity twice, as context and as result
 * listener. It is also the click listener for the back, write-note, follow, gift and
 * teacher-detail views, which onClick tells apart by view id.
 */
public class TeacherActivityTwo extends Activity implements WhenAsyncTaskFinished, OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_teacher_two);

		// initView must run before initData: initData sets iv_write_note's visibility, and the
		// replies it triggers use contentAdapter, messageListAdapter and load_more_view, which
		// initView creates.
		initView();
		initData();
	}

	private void initData() {
		// The adapters and setTeacherInfo read imOptions, so it is set here before any reply can
		// arrive.
		imOptions = ImageLoaderUtils.getOptions();
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		// -1 means no user is logged in. The follow and gift taps read it again from preferences
		// and store it here, so a login made after this screen opened is sent.
		user_id = sp.getInt("user_id", -1);
		// The starting Intent must carry a teacher_id string extra. Without extras, or with a null
		// value, this line or the next throws.
		teacher_id = getIntent().getExtras().getString("teacher_id");
		// The write-note icon shows only when the page's teacher_id equals the teacher_id saved in
		// the "user" preferences, that is, when the logged-in user is viewing their own page.
		if (teacher_id.equals(sp.getString("teacher_id", ""))) {
			iv_write_note.setVisibility(View.VISIBLE);
		} else {
			iv_write_note.setVisibility(View.GONE);
		}
		// These seven requests run concurrently and their replies may arrive in any order.
		// queryMyRadio(true) also sets TYPE to 0, matching the audio tab that starts selected.
		// queryMyGift and queryTeacherIntroduce send the user_id read above, which is -1 when
		// nobody is logged in.
		queryTeacherIntroduce();
		queryMyRadio(true);
		queryGiftByTeacher();
		queryMyGift();
		queryAllGift();
		queryuserimage();
		queryTeacherMessage();
	}

	private ImageView iv_back;// 返回
	private ImageView iv_write_note;// 写日志
	private int user_id = -1;
	private SharedPreferences sp;
	private String teacher_id = "";
	private ProgressDialog progressDialog;
	/**
	 * True makes the next content reply replace dataList instead of appending to it. Tab taps set
	 * it true and the scroll listener sets it false.
	 */
	private boolean mIsRefresh = true;
	/**
	 * Must match the shape of the rows in dataList, because ContentAdapter.getView casts each row
	 * according to TYPE.
	 */
	private int TYPE = 0;// 0是音频，1是视频，2是日志
	// 列表显示的数据（音频、视频两个一组）
	private ArrayList dataList = new ArrayList();
	// 未分组的原始数据
	private ArrayList dataListTwo = new ArrayList();
	private TextView tv_teacher_detail;// 老师详情
	private TextView tv_da_shang;// 大赏
	private ImageView iv_head_pic;// 老师头像
	private TextView tv_name;// 老师名字
	private ImageView iv_sex;// 老师性别
	private TextView tv_grade;// 老师级别
	private TextView tv_doday_gest_num;// 今日收到的大赏数量
	private TextView tv_totle_gest_num;// 累计收到的大赏数量
	private TextView tv_fans_num;// 老师的粉丝数量
	private TextView tv_attention;// 关注按钮
	/**
	 * Decides whether a follow tap sends addTeacherAttention or cancelTeacherAttention. It is set
	 * by the profile reply, by the follow and unfollow replies, and by the result returned from
	 * LiuYanActivity.
	 */
	private boolean isAttention = false;// 是否关注
	private LinearLayout ll_label_list;// 标签list
	private LinearLayout ll_photo;// 老师相册
	private TextView tv_chenhao_one;// 分享
	private TextView tv_chenhao_two;// tv
	private TextView tv_chenhao_three;// fm
	private TextView tv_chenhao_four;// 日志
	private TextView tv_audio;// 音频
	private TextView tv_video;
	private TextView tv_note;
	// 内容列表
	private ListView lv_content;
	private ContentAdapter contentAdapter;
	// 介绍
	private TextView tv_teacher_introduce;
	/**
	 * Footer below the content rows. Each reply collapses it with a negative bottom padding equal
	 * to its height, and any scroll state change opens it again.
	 */
	private View load_more_view;// 加载视图

	private ListView lv_liu_yan;
	private MessageListAdapter messageListAdapter;
	private TextView tv_liuyan_num;

	// ------------礼物-------------//
	private ArrayList getedGiftList = new ArrayList();// 收到的礼物
	/**
	 * Each entry is a map with gift_id and gift_number. showGiftDialog copies these counts onto
	 * the matching Gift objects in allGiftList. This reply refreshes no adapter, so a new count
	 * shows only from the next dialog opening.
	 */
	private ArrayList myGiftList = new ArrayList();// 我的礼物,类型为Map，自定义
	/**
	 * Catalogue built from the queryAllGift reply. It backs the gift grid, so gifts the user owns
	 * none of are listed too, with count 0.
	 */
	private ArrayList<Gift> allGiftList = new ArrayList<Gift>();// 所有的礼物
	/**
	 * Holds at most one gift, because OnMyGiftListClicKListener clears it before adding.
	 * showGiftDialog does not clear it, so a choice made in an earlier dialog is still what
	 * tv_send sends.
	 */
	private ArrayList<Gift> selectGiftList = new ArrayList<Gift>();// 被选择的礼物
	/**
	 * Set when tv_send is tapped and read by the addTeacherGift reply to lower that gift's owned
	 * count by one.
	 */
	private Gift sendGift;// 正在赠送的礼物
	private DisplayImageOptions imOptions;
	/**
	 * Stays null until the gift dialog first opens, which is why the queryGiftByTeacher reply
	 * checks it before notifying.
	 */
	private GetGiftListAdapter getGiftListAdapter;// 广播了礼物信息适配器
	/**
	 * Points into the most recently opened gift dialog. It is made visible when a gift is sent and
	 * hidden by handler one second later.
	 */
	private LinearLayout ll_finish;// 展示的最外层线性
	private MyGiftListAdapter myGiftListAdapter;

	/**
	 * Any message hides ll_finish; the message's what value is ignored. The handler is built
	 * during activity construction, so it runs on the main thread's looper and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (ll_finish != null) {
				ll_finish.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Headers are added in call order, so from the top the list shows introduction, photos,
	 * messages and then the tab bar, followed by the content rows. The footers follow the rows:
	 * first the blank view, then load_more_view.
	 */
	private void initView() {
		lv_content = (ListView) findViewById(R.id.lv_content);
		iv_write_note = (ImageView) findViewById(R.id.iv_write_note);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		lv_content.setAdapter(contentAdapter = new ContentAdapter());
		// The two true flags pause image loading both while dragging and while flinging. The
		// subclass also loads the next page when scrolling stops at the bottom.
		lv_content.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), true, true));

		lv_content.addFooterView(View.inflate(this, R.layout.blank, null));
		setbottom(lv_content);

		addIntroduction();
		addPhotos();
		addLiuYan();
		addSelector();

		iv_write_note.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	private void setbottom(ListView lv) {
		load_more_view = View.inflate(this, R.layout.load_more_view, null);
		lv.addFooterView(load_more_view);
	}

	/**
	 * 监测listview 是否到底部
	 * 
	 * @param lv
	 * @return true:到底部 false:没到底部
	 */
	public boolean isListViewReachBottomEdge(final ListView lv) {
		boolean result = false;
		if (lv.getLastVisiblePosition() == (lv.getCount() - 1)) {
			// Child indexes count only attached views, so the adapter position is turned into a
			// child index by subtracting the first visible position.
			final View bottomChildView = lv.getChildAt(lv.getLastVisiblePosition() - lv.getFirstVisiblePosition());
			result = (lv.getHeight() >= bottomChildView.getBottom()) ? true : false;
		}
		return result;
	}

	/**
	 * Tapping the tab already shown does nothing. Otherwise resetSelector empties the rows and
	 * restyles the tabs, then the matching query with isRefresh true sets TYPE and asks for the
	 * first page.
	 */
	private void addSelector() {
		View view = View.inflate(this, R.layout.activity_teacher_two_selector, null);
		tv_audio = (TextView) view.findViewById(R.id.tv_audio);
		tv_video = (TextView) view.findViewById(R.id.tv_video);
		tv_note = (TextView) view.findViewById(R.id.tv_note);
		tv_audio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TYPE != 0) {
					resetSelector(0);
					queryMyRadio(true);
				}
			}
		});
		tv_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TYPE != 1) {
					resetSelector(1);
					queryMyMindAsk(true);
				}
			}
		});
		tv_note.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TYPE != 2) {
					resetSelector(2);
					queryMindAskLog(true);
				}
			}
		});
		lv_content.addHeaderView(view);
	}

	/**
	 * Restores all three tabs to the unselected style, then enlarges and darkens only the tab for
	 * tag. A tag outside 0 to 2 leaves all three unselected. The old tab's rows go at once, as the
	 * new TYPE reads rows of another shape.
	 */
	private void resetSelector(int tag) {
		// dataListTwo is left as it is here. For the audio and video tabs it is emptied only when
		// the refresh reply arrives, and the log tab never uses it.
		dataList.clear();
		contentAdapter.notifyDataSetChanged();
		tv_audio.setTextSize(14);
		tv_video.setTextSize(14);
		tv_note.setTextSize(14);

		tv_video.setTextColor(Color.parseColor("#919197"));
		tv_audio.setTextColor(Color.parseColor("#919197"));
		tv_note.setTextColor(Color.parseColor("#919197"));
		switch (tag) {
		case 0:
			tv_audio.setTextSize(18);
			tv_audio.setTextColor(Color.parseColor("#232424"));
			break;
		case 1:
			tv_video.setTextSize(18);
			tv_video.setTextColor(Color.parseColor("#232424"));
			break;
		case 2:
			tv_note.setTextSize(18);
			tv_note.setTextColor(Color.parseColor("#232424"));
			break;

		default:
			break;
		}
	}

	/**
	 * 添加相册
	 */
	private void addPhotos() {
		// Only the photo strip container is kept; initTeacherImages fills it after the
		// queryuserimage reply. The "more" row opens MyImagesActivity for the same teacher_id.
		View view = View.inflate(this, R.layout.activity_teacher_two_photos_view, null);
		ll_photo = (LinearLayout) view.findViewById(R.id.ll_photo);
		view.findViewById(R.id.ll_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myImagesIntent = new Intent(TeacherActivityTwo.this, MyImagesActivity.class);
				myImagesIntent.putExtra("teacher_id", teacher_id);
				startActivity(myImagesIntent);
			}
		});
		lv_content.addHeaderView(view);
	}

	/**
	 * 老师头像区域
	 */
	private void addIntroduction() {
		// Stores every profile view in fields for setTeacherInfo to fill later. The follow, gift
		// and detail views are routed to this activity's onClick.
		View view = View.inflate(this, R.layout.activity_teacher_two_teacher_introduction, null);
		tv_teacher_detail = (TextView) view.findViewById(R.id.tv_teacher_detail);
		tv_da_shang = (TextView) view.findViewById(R.id.tv_da_shang);

		iv_head_pic = (ImageView) view.findViewById(R.id.iv_head_pic);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
		tv_grade = (TextView) view.findViewById(R.id.tv_grade);
		tv_doday_gest_num = (TextView) view.findViewById(R.id.tv_doday_gest_num);
		tv_totle_gest_num = (TextView) view.findViewById(R.id.tv_totle_gest_num);
		tv_fans_num = (TextView) view.findViewById(R.id.tv_fans_num);
		tv_attention = (TextView) view.findViewById(R.id.tv_attention);

		tv_teacher_introduce = (TextView) view.findViewById(R.id.tv_teacher_introduce);

		ll_label_list = (LinearLayout) view.findViewById(R.id.ll_label_list);

		tv_chenhao_one = (TextView) view.findViewById(R.id.tv_chenhao_one);
		tv_chenhao_two = (TextView) view.findViewById(R.id.tv_chenhao_two);
		tv_chenhao_three = (TextView) view.findViewById(R.id.tv_chenhao_three);
		tv_chenhao_four = (TextView) view.findViewById(R.id.tv_chenhao_four);

		tv_attention.setOnClickListener(this);
		tv_da_shang.setOnClickListener(this);
		tv_teacher_detail.setOnClickListener(this);
		lv_content.addHeaderView(view);
	}

	/**
	 * The message preview is a ListView nested inside a header of lv_content. Its "more" row opens
	 * LiuYanActivity with the current follow state and expects the new state back through
	 * onActivityResult.
	 */
	private void addLiuYan() {
		View view = View.inflate(this, R.layout.activity_teacher_two_liu_yan, null);
		lv_liu_yan = (ListView) view.findViewById(R.id.lv_liu_yan);
		tv_liuyan_num = (TextView) view.findViewById(R.id.tv_liuyan_num);
		lv_liu_yan.setAdapter(messageListAdapter = new MessageListAdapter());
		view.findViewById(R.id.ll_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent liuYanIntent = new Intent(TeacherActivityTwo.this, LiuYanActivity.class);
				liuYanIntent.putExtra("teacher_id", teacher_id);
				liuYanIntent.putExtra("isAttention", isAttention);
				startActivityForResult(liuYanIntent, 1001);
			}
		});
		lv_content.addHeaderView(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			isAttention = data.getExtras().getBoolean("isAttention");
			if (isAttention) {
				tv_attention.setText("取消关注");
			} else {
				tv_attention.setText("关注");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_write_note:
			Intent writeDayNoteIntent = new Intent(this, WriteDayNoteActivity.class);
			writeDayNoteIntent.putExtra("teacher_id", teacher_id);
			startActivity(writeDayNoteIntent);
			break;
		// 关注
		case R.id.tv_attention:
			int user_id_01 = getSharedPreferences("user", Context.MODE_PRIVATE).getInt("user_id", -1);
			user_id = user_id_01;
			// A user who is not logged in is sent to LoginActivity and nothing else happens. When
			// logged in, the current isAttention picks the request; isAttention itself changes
			// only in the reply handler.
			if (user_id_01 == -1) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				// 关注
				if (!isAttention) {
					addTeacherAttention();
				} else {
					cancelTeacherAttention();
				}
			}
			break;
		// 大赏
		case R.id.tv_da_shang:
			// Same login check as the follow tap. The dialog opens only when a user_id is stored.
			int user_id_02 = getSharedPreferences("user", Context.MODE_PRIVATE).getInt("user_id", -1);
			user_id = user_id_02;
			if (user_id_02 == -1) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				// 打赏的礼物
				showGiftDialog();
			}
			break;
		// 打开老师详情
		case R.id.tv_teacher_detail:
			Intent teacherDetailIntent = new Intent(this, TeacherDetailActivity.class);
			teacherDetailIntent.putExtra("teacher_id", teacher_id);
			startActivity(teacherDetailIntent);
			break;
		}
	}

	/**
	 * A new MiddleDialog and view are built on every tap, and ll_finish is pointed at the new
	 * view. The grid and recent-gift list use fresh adapters over the same shared lists, so
	 * selection and counts carry over from earlier openings.
	 */
	private void showGiftDialog() {
		final MiddleDialog middleDialog = new MiddleDialog(this);
		View view = View.inflate(this, R.layout.activity_teacher_two_gift_view, null);
		GridView my_gift_list = (GridView) view.findViewById(R.id.my_gift_list);// 展示我的礼物列表
		ListView lv_recently_gift = (ListView) view.findViewById(R.id.lv_recently_gift);// 广播了礼物信息
		TextView tv_send = (TextView) view.findViewById(R.id.tv_send);// 赠送按钮
		ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);// 取消按钮

		ll_finish = (LinearLayout) view.findViewById(R.id.ll_finish);

		// For each catalogue gift, a myGiftList entry with the same gift_id supplies its count,
		// but only while the gift's count is still 0. For example, if gift "5" is owned with
		// gift_number 3.0, it shows 3; after one send it shows 2, and reopening keeps 2 because
		// the count is no longer 0. If the catalogue reply has not arrived yet, the grid opens
		// empty.
		for (Gift item : allGiftList) {
			for (int i = 0; i < myGiftList.size(); i++) {
				if (item.getGift_id().equals(CommonUtils.nullToEmpty(((Map) myGiftList.get(i)).get("gift_id")))) {
					if (item.getGift_num() == 0) {
						item.setGift_num((int) CommonUtils.null2DoubleZero(((Map) myGiftList.get(i)).get("gift_number")));
					}
				}
			}
		}

		lv_recently_gift.setAdapter(getGiftListAdapter = new GetGiftListAdapter());
		my_gift_list.setAdapter(myGiftListAdapter = new MyGiftListAdapter());
		my_gift_list.setOnItemClickListener(new OnMyGiftListClicKListener());
		tv_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends only the first selected gift, one unit at a time.
				// OnMyGiftListClicKListener refuses to select a gift with count 0.
				if (selectGiftList.size() == 0) {
					Toast.makeText(TeacherActivityTwo.this, "请选择礼物!", 0).show();
				} else {
					sendGift = selectGiftList.get(0);
					addTeacherGift(sendGift.getGift_id());
				}
			}
		});
		iv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				middleDialog.hint();
			}
		});
		middleDialog.addContentView(view);
		middleDialog.show();
	}

	/**
	 * 展示老师相册
	 * 
	 * @param list
	 *            图片列表
	 */
	private void initTeacherImages(final List list) {
		ll_photo.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View view = View.inflate(this, R.layout.activity_teacher_two_image_item, null);
			// This local ImageView hides the iv_head_pic field inside the loop; the profile
			// picture is not touched.
			ImageView iv_head_pic = (ImageView) view.findViewById(R.id.iv_head_pic);
			ImageLoader.getInstance().displayImage(CommonUtils.nullToEmpty(((Map) list.get(i)).get("image_path")), iv_head_pic, imOptions);
			final int index = i;
			iv_head_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent photoViewPager = new Intent(TeacherActivityTwo.this, PhotoViewPagerActivity.class);
					photoViewPager.putExtra("page", index);
					photoViewPager.putExtra("image_list", GJsonUtils.objectToJson(getViewPagerImageList(list)));
					TeacherActivityTwo.this.startActivity(photoViewPager);
				}
			});
			ll_photo.addView(view);
		}
	}

	/**
	 * Keeps the order of imageList, so page i in the viewer is the photo whose thumbnail was
	 * tapped. A missing image_path becomes an empty string, so the positions stay aligned.
	 */
	private ArrayList getViewPagerImageList(List imageList) {
		ArrayList result = new ArrayList();
		for (Object item : imageList) {
			result.add(CommonUtils.nullToEmpty(((Map) item).get("image_path")));
		}
		return result;
	}

	/**
	 * 显示老师数据
	 * 
	 * @param resMap
	 * 
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void setTeacherInfo(Map resMap) {

		ImageLoader.getInstance().displayImage(CommonUtils.nullToEmpty(resMap.get("head_img")), iv_head_pic, imOptions);
		tv_name.setText(CommonUtils.nullToEmpty(resMap.get("user_name")));
		if (CommonUtils.nullToEmpty(resMap.get("sex")).equals("2")) {
			iv_sex.setImageResource(R.drawable.sex_woman_01);
		} else {
			iv_sex.setImageResource(R.drawable.sex_man_01);
		}
		tv_grade.setText("LV." + (int) CommonUtils.null2DoubleZero(resMap.get("level")));
		tv_doday_gest_num.setText("" + (int) CommonUtils.null2DoubleZero(resMap.get("day_total")));
		tv_totle_gest_num.setText("" + (int) CommonUtils.null2DoubleZero(resMap.get("total")));
		tv_fans_num.setText("" + (int) CommonUtils.null2DoubleZero(resMap.get("attention_total")));
		tv_teacher_introduce.setText(CommonUtils.nullToEmpty(resMap.get("introduce")));

		// Only the string "1" counts as following. Any other value resets both the button text and
		// isAttention to the follow state.
		if (CommonUtils.nullToEmpty(resMap.get("isAttention")).equals("1")) {
			tv_attention.setText("取消关注");
			isAttention = true;
		} else {
			tv_attention.setText("关注");
			isAttention = false;
		}

		// -----------------标签-------------------//
		List labelList = (List) resMap.get("labelList");
		ll_label_list.removeAllViews();
		if (labelList != null && labelList.size() > 0) {
			for (Object item : labelList) {
				View view = View.inflate(this, R.layout.label_item, null);
				TextView tv_lable = (TextView) view.findViewById(R.id.tv_lable);
				tv_lable.setText(CommonUtils.nullToEmpty(((Map) item).get("label_name")));
				ll_label_list.addView(view);
			}
		}
		// 称号
		if (CommonUtils.nullToEmpty(resMap.get("share_open")).equals("1")) {
			tv_chenhao_one.setVisibility(View.VISIBLE);
			tv_chenhao_one.setText("分享达人");
		} else {
			tv_chenhao_one.setVisibility(View.INVISIBLE);
		}
		if (CommonUtils.nullToEmpty(resMap.get("share")).equals("1")) {
			tv_chenhao_one.setText("分享狂人");
		}

		if (CommonUtils.nullToEmpty(resMap.get("tv_open")).equals("1")) {
			tv_chenhao_two.setVisibility(View.VISIBLE);
			tv_chenhao_two.setText("TV达人");
		} else {
			tv_chenhao_two.setVisibility(View.INVISIBLE);
		}
		if (CommonUtils.nullToEmpty(resMap.get("tv")).equals("1")) {
			tv_chenhao_two.setText("TV狂人");
		}

		if (CommonUtils.nullToEmpty(resMap.get("fm_open")).equals("1")) {
			tv_chenhao_three.setVisibility(View.VISIBLE);
			tv_chenhao_three.setText("FM达人");
		} else {
			tv_chenhao_three.setVisibility(View.INVISIBLE);
		}
		if (CommonUtils.nullToEmpty(resMap.get("fm")).equals("1")) {
			tv_chenhao_three.setText("FM狂人");
		}

		if (CommonUtils.nullToEmpty(resMap.get("log_open")).equals("1")) {
			tv_chenhao_four.setVisibility(View.VISIBLE);
			tv_chenhao_four.setText("日志达人");
		} else {
			tv_chenhao_four.setVisibility(View.INVISIBLE);
		}
		if (CommonUtils.nullToEmpty(resMap.get("log")).equals("1")) {
			tv_chenhao_four.setText("日志狂人");
		}
	}

	/**
	 * 请求数据，老师信息
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void queryTeacherIntroduce() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("teacher_id", teacher_id);
		new CommonAsyncTask(requestMap, this, this, "queryTeacherIntroduce.do").execute();
	}

	// 我的视频
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void queryMyMindAsk(boolean isRefresh) {
		mIsRefresh = isRefresh;
		TYPE = 1;
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		if (mIsRefresh) {
			requestMap.put("page", 0);
		} else {
			// On a follow-up load, page is the number of ungrouped items already held in
			// dataListTwo, not the number of grouped rows. For example, after two replies of 20
			// items it sends 40, while dataList holds 20 pairs.
			requestMap.put("page", dataListTwo.size());
		}
		requestMap.put("rows", 20);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "queryTeacherSelfTV.do").execute();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void queryMyRadio(boolean isRefresh) {
		mIsRefresh = isRefresh;
		TYPE = 0;
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		if (mIsRefresh) {
			requestMap.put("page", 0);
		} else {
			requestMap.put("page", dataListTwo.size());
		}
		requestMap.put("rows", 20);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "queryMyRadio.do").execute();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addTeacherAttention() {
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("user_id", user_id);
		requestMap.put("user_teacher_id", sp.getString("teacher_id", ""));
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "addTeacherAttention.do").execute();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void cancelTeacherAttention() {
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("user_id", user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "cancelTeacherAttention.do").execute();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void queryMindAskLog(boolean isRefresh) {
		mIsRefresh = isRefresh;
		TYPE = 2;
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("user_type", sp.getString("user_type", ""));
		if (mIsRefresh) {
			requestMap.put("page", 0);
		} else {
			requestMap.put("page", dataList.size());
		}
		requestMap.put("rows", 20);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "queryMindAskLog.do").execute();

	}

	/**
	 * 查询老师的礼物
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void queryGiftByTeacher() {
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("page", 0);
		requestMap.put("rows", 900);
		new CommonAsyncTask(requestMap, this, this, "queryGiftByTeacher.do").execute();
	}

	/**
	 * 查询个人的礼物
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void queryMyGift() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		new CommonAsyncTask(requestMap, this, this, "queryMyGift.do").execute();
	}

	/**
	 * 查询所有礼物
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void queryAllGift() {
		Map requestMap = new HashMap();
		new CommonAsyncTask(requestMap, this, this, "queryAllGift.do").execute();
	}

	/**
	 * 打赏一个礼物
	 * 
	 * @param gift_id
	 *            礼物的Id
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addTeacherGift(String gift_id) {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("gift_id", gift_id);
		requestMap.put("amount", 1);
		new CommonAsyncTask(requestMap, this, this, "addTeacherGift.do").execute();
	}

	/**
	 * 查询老师的相册
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void queryuserimage() {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("page", 0);
		requestMap.put("rows", 6);
		requestMap.put("teacher_id", teacher_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);

		new CommonAsyncTask(requestMap, this, this, "queryuserimage.do").execute();

	}

	/**
	 * 查询老师的留言
	 */
	private void queryTeacherMessage() {
		Map requestMap = new HashMap();
		requestMap.put("teacher_id", teacher_id);
		requestMap.put("page", 0);
		requestMap.put("rows", 3);
		new CommonAsyncTask(requestMap, this, this, "queryTeacherMessage.do").execute();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));

		// Collapses the footer by pulling its bottom padding up by its own height. Before the
		// footer has been laid out, getHeight is 0 and nothing changes.
		load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());

		// Inside this success branch each servlet name is checked on its own, so exactly one block
		// runs per reply. The content blocks also require TYPE to match, so a reply for a tab the
		// user has left is dropped.
		if (returnCode.equals("0000")) {
			// 查询老师的信息
			if (servletName.equals("queryTeacherIntroduce.do")) {
				setTeacherInfo(resMap);
			}
			// 我的音频
			if (servletName.equals("queryMyRadio.do") && TYPE == 0) {
				// A refresh empties both lists before appending. dataListTwo receives the raw
				// items, which set the next page value, and dataList receives resetList pairs.
				// Pairing is done per reply: a reply of 3 items adds rows [a,b] and [c], and the
				// next reply's items start new rows.
				if (mIsRefresh) {
					dataList.clear();
					dataListTwo.clear();
				}
				if (resMap.get("radioList") != null) {
					if (((List) resMap.get("radioList")).size() > 0) {
						dataListTwo.addAll((List) resMap.get("radioList"));
						dataList.addAll(resetList((List) resMap.get("radioList")));
					}
				}
				contentAdapter.notifyDataSetChanged();
			}

			// 我的视频
			if (servletName.equals("queryTeacherSelfTV.do") && TYPE == 1) {
				if (mIsRefresh) {
					dataListTwo.clear();
					dataList.clear();
				}
				if (resMap.get("tvList") != null) {
					if (((List) resMap.get("tvList")).size() > 0) {
						dataListTwo.addAll((List) resMap.get("tvList"));
						dataList.addAll(resetList((List) resMap.get("tvList")));
					}
				}
				contentAdapter.notifyDataSetChanged();
			}

			// --------------查询日志，更新ui---------------//
			if (servletName.equals("queryMindAskLog.do") && TYPE == 2) {
				// Logs go into dataList one map per row, without pairing, because ContentAdapter
				// reads a single Map for TYPE 2.
				if (mIsRefresh) {
					dataList.clear();
				}
				if (resMap.get("mindAskLogList") != null) {
					if (((List) resMap.get("mindAskLogList")).size() > 0) {
						dataList.addAll((List) resMap.get("mindAskLogList"));
					}
				}
				contentAdapter.notifyDataSetChanged();
			}

			// -----------------------礼物的操作-----------------------//
			if (servletName.equals("queryGiftByTeacher.do")) {
				getedGiftList.clear();
				if (resMap.get("giftList") != null) {
					if (((List) resMap.get("giftList")).size() > 0) {
						getedGiftList.addAll((List) resMap.get("giftList"));
					}
				}
				if (getGiftListAdapter != null) {
					getGiftListAdapter.notifyDataSetChanged();
				}
			}
			if (servletName.equals("queryMyGift.do")) {
				myGiftList.clear();
				if (resMap.get("giftList") != null) {
					if (((List) resMap.get("giftList")).size() > 0) {
						myGiftList.addAll((List) resMap.get("giftList"));
					}
				}
			}
			// Each reply builds new Gift objects, so owned counts are copied onto them only when
			// the gift dialog next opens.
			if (servletName.equals("queryAllGift.do")) {
				allGiftList.clear();
				if (resMap.get("giftList") != null) {
					if (((List) resMap.get("giftList")).size() > 0) {
						List giftList = (List) resMap.get("giftList");
						for (Object item : giftList) {
							Gift gift = new Gift();
							gift.setGift_name(CommonUtils.nullToEmpty(((Map) item).get("gift_name")));
							gift.setGift_id(CommonUtils.nullToEmpty(((Map) item).get("gift_id")));
							gift.setGift_pic(CommonUtils.nullToEmpty(((Map) item).get("gift_pic")));
							gift.setGift_price(CommonUtils.null2DoubleZero(((Map) item).get("gift_price")));
							allGiftList.add(gift);
						}
					}
				}
			}
			if (servletName.equals("addTeacherGift.do")) {
				// The owned count of the gift last sent drops by one locally without asking the
				// server again. The received-gift list is then queried again.
				sendGift.setGift_num(sendGift.getGift_num() - 1);
				if (myGiftListAdapter != null)
					myGiftListAdapter.notifyDataSetChanged();
				if (ll_finish != null) {
					ll_finish.setVisibility(View.VISIBLE);
				}
				// Lets the success view in ll_finish stay up for 1000 ms before handler hides it.
				handler.sendEmptyMessageDelayed(1, 1000);
				queryGiftByTeacher();
			}

			// An empty or missing userImages list leaves the current thumbnails in place, because
			// only a non-empty list rebuilds the strip.
			if (servletName.equals("queryuserimage.do")) {
				if (resMap.get("userImages") != null) {
					if (((List) resMap.get("userImages")).size() > 0) {
						initTeacherImages((List) resMap.get("userImages"));
					}
				}
			}

			// --------------留言------------//
			if (servletName.equals("queryTeacherMessage.do")) {
				messageList.clear();
				if (resMap.get("messageList") != null) {
					if (((List) resMap.get("messageList")).size() > 0) {
						messageList.addAll((List) resMap.get("messageList"));
					}
				}
				messageListAdapter.notifyDataSetChanged();
				ListViewUtils.setListViewHeightBasedOnChildren_1(lv_liu_yan);
			}

		} else if (returnCode.equals("0003")) {
			if (mIsRefresh) {
				dataList.clear();
			}
			contentAdapter.notifyDataSetChanged();
		}
		// The follow and unfollow replies are handled outside the success branch so that any other
		// return code shows a toast and leaves isAttention unchanged.
		if (servletName.equals("addTeacherAttention.do")) {
			if (returnCode.equals("0000")) {
				tv_attention.setText("取消关注");
				isAttention = true;
			} else {
				Toast.makeText(this, "关注失败", 0).show();
			}
		}
		if (servletName.equals("cancelTeacherAttention.do")) {
			if (returnCode.equals("0000")) {
				tv_attention.setText("关注");
				isAttention = false;
			} else {
				Toast.makeText(this, "你还未关注", 0).show();
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ArrayList resetList(List list) {
		ArrayList resultList = new ArrayList();
		ArrayList minList = null;
		for (int i = 0; i < list.size(); i++) {
			if (i % 2 == 0) {
				minList = new ArrayList();
				minList.add(list.get(i));
				if (i == list.size() - 1) {
					if (minList != null) {
						resultList.add(minList);
					}
				}
			} else {
				minList.add(list.get(i));
				if (minList != null) {
					resultList.add(minList);
				}
			}

		}
		return resultList;
	}

	/**
	 * Renders dataList according to TYPE. For TYPE 0 and 1 each row is a list of one or two maps,
	 * shown in the two-cell layout. For TYPE 2 each row is a single log map, shown in the rl_two
	 * layout. Recycled views get their visibility and listeners set again on every bind.
	 */
	private class ContentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(TeacherActivityTwo.this, R.layout.activity_teacher_list_item, null);
				holder.ll_item_one = (LinearLayout) convertView.findViewById(R.id.ll_item_one);
				holder.ll_item_two = (LinearLayout) convertView.findViewById(R.id.ll_item_two);
				holder.tv_name_one = (TextView) convertView.findViewById(R.id.tv_name_one);
				holder.tv_name_two = (TextView) convertView.findViewById(R.id.tv_name_two);
				holder.iv_head_pic = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
				holder.iv_head_pic_01 = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic_01);

				holder.ll_one = (LinearLayout) convertView.findViewById(R.id.ll_one);
				holder.rl_two = (RelativeLayout) convertView.findViewById(R.id.rl_two);

				holder.tv_time_one = (TextView) convertView.findViewById(R.id.tv_time_one);
				holder.tv_time_two = (TextView) convertView.findViewById(R.id.tv_time_two);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (TYPE == 0) {
				List item = (List) dataList.get(position);
				holder.ll_one.setVisibility(View.VISIBLE);
				holder.rl_two.setVisibility(View.GONE);
				// Visibility is set on each pass; a row holding one item hides the right cell with
				// INVISIBLE, which keeps the left cell at half width. Pass 0 binds the left cell
				// from item 0 and pass 1 binds the right cell from item 1.
				for (int i = 0; i < item.size(); i++) {
					if (item.size() == 1) {
						holder.ll_item_two.setVisibility(View.INVISIBLE);
					} else {
						holder.ll_item_two.setVisibility(View.VISIBLE);
					}
					if (i == 0) {
						holder.tv_name_one.setText(CommonUtils.nullToEmpty(((Map) item.get(0)).get("radio_title")));
						ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty((((Map) item.get(0)).get("radio_bg_pic")))),
								holder.iv_head_pic, imOptions);
						final String radio_id = CommonUtils.nullToEmpty(((Map) item.get(0)).get("radio_id"));
						holder.iv_head_pic.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent audioDetailIntent = new Intent(TeacherActivityTwo.this, AudioDetailActivity.class);
								audioDetailIntent.putExtra("radio_id", radio_id);
								startActivity(audioDetailIntent);
							}
						});
					} else {
						holder.tv_name_two.setText(CommonUtils.nullToEmpty(((Map) item.get(1)).get("radio_title")));
						ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty((((Map) item.get(1)).get("radio_bg_pic")))),
								holder.iv_head_pic_01, imOptions);

						final String radio_id_01 = CommonUtils.nullToEmpty(((Map) item.get(1)).get("radio_id"));
						holder.iv_head_pic_01.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent audioDetailIntent = new Intent(TeacherActivityTwo.this, AudioDetailActivity.class);
								audioDetailIntent.putExtra("radio_id", radio_id_01);
								startActivity(audioDetailIntent);
							}
						});
					}
				}
			} else if (TYPE == 1) {
				// Same two-cell binding as TYPE 0, using the tv_title, tv_pic_path and tv_id keys.
				// Both cells open TeacherStyleDetailActivity with tv_type "1".
				List item = (List) dataList.get(position);
				holder.ll_one.setVisibility(View.VISIBLE);
				holder.rl_two.setVisibility(View.GONE);
				for (int i = 0; i < item.size(); i++) {
					if (item.size() == 1) {
						holder.ll_item_two.setVisibility(View.INVISIBLE);
					} else {
						holder.ll_item_two.setVisibility(View.VISIBLE);
					}
					if (i == 0) {
						holder.tv_name_one.setText(CommonUtils.nullToEmpty(((Map) item.get(0)).get("tv_title")));
						ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty((((Map) item.get(0)).get("tv_pic_path")))),
								holder.iv_head_pic, imOptions);

						final String tv_id_01 = CommonUtils.nullToEmpty(((Map) item.get(0)).get("tv_id"));
						holder.iv_head_pic.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent teacherStyleDetailIntent = new Intent(TeacherActivityTwo.this, TeacherStyleDetailActivity.class);
								teacherStyleDetailIntent.putExtra("tv_type", "1");
								teacherStyleDetailIntent.putExtra("tv_id", tv_id_01);
								startActivity(teacherStyleDetailIntent);
							}
						});
					} else {
						holder.tv_name_two.setText(CommonUtils.nullToEmpty(((Map) item.get(1)).get("tv_title")));
						ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty((((Map) item.get(1)).get("tv_pic_path")))),
								holder.iv_head_pic_01, imOptions);

						final String tv_id_02 = CommonUtils.nullToEmpty(((Map) item.get(1)).get("tv_id"));
						holder.iv_head_pic_01.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent teacherStyleDetailIntent = new Intent(TeacherActivityTwo.this, TeacherStyleDetailActivity.class);
								teacherStyleDetailIntent.putExtra("tv_type", "1");
								teacherStyleDetailIntent.putExtra("tv_id", tv_id_02);
								startActivity(teacherStyleDetailIntent);
							}
						});
					}
				}
			} else if (TYPE == 2) {
				Map item = (Map) dataList.get(position);
				holder.ll_one.setVisibility(View.GONE);
				holder.rl_two.setVisibility(View.VISIBLE);
				if (CommonUtils.nullToEmpty(item.get("create_time")).length() > 0) {
					// The part before the first space is split on "-". A value shaped
					// year-month-day shows month/day in tv_time_one and the year in tv_time_two. A
					// value with fewer than two dashes throws ArrayIndexOutOfBoundsException.
					String[] b = CommonUtils.nullToEmpty(item.get("create_time")).split(" ")[0].split("-");
					holder.tv_time_one.setText(b[1] + "/" + b[2]);
					holder.tv_time_two.setText(b[0]);
				} else {
					holder.tv_time_one.setText("");
					holder.tv_time_two.setText("");
				}
				if (CommonUtils.nullToEmpty(item.get("mindask_log_title")).length() == 0) {
					holder.tv_title.setVisibility(View.GONE);
				} else {
					holder.tv_title.setVisibility(View.VISIBLE);
					holder.tv_title.setText(CommonUtils.nullToEmpty(item.get("mindask_log_title")));
				}
				List mindaskLogList = (List) item.get("mindaskLogList");
				if (mindaskLogList != null && mindaskLogList.size() > 0) {
					// Only the first entry of the nested mindaskLogList supplies the preview text;
					// a blank log_content hides the view.
					if ((int) CommonUtils.nullToEmpty(((Map) mindaskLogList.get(0)).get("log_content")).length() > 0) {
						holder.tv_content.setVisibility(View.VISIBLE);
						holder.tv_content.setText(CommonUtils.nullToEmpty(((Map) mindaskLogList.get(0)).get("log_content")));
					} else {
						holder.tv_content.setVisibility(View.GONE);
					}
				} else {
					holder.tv_content.setVisibility(View.GONE);
				}

				// The row's background must be a GradientDrawable for this cast. It is recoloured
				// with a random pick on every bind, so a row may change colour when it scrolls
				// back into view.
				GradientDrawable grad2 = (GradientDrawable) holder.ll_left.getBackground();
				grad2.setColor(Color.parseColor(getgetRandomColot()));

				final String mindask_log_id = (String) item.get("mindask_log_id");
				holder.rl_two.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent dayNoteIntent = new Intent(TeacherActivityTwo.this, DayNoteActivity.class);
						dayNoteIntent.putExtra("mindask_log_id", mindask_log_id);
						startActivity(dayNoteIntent);
					}
				});
			}
			return convertView;
		}

		/**
		 * nextInt(6) returns 0 to 5, which are exactly the indexes of the six entries in colors.
		 */
		private String getgetRandomColot() {
			Random ran = new Random();
			int s = ran.nextInt(6);
			return colors[s];
		}

		String[] colors = { "#8ea4b9", "#9fbfd6", "#e1cca1", "#e3989f", "#9c9ce4", "#95d5a3" };

		/**
		 * Holds every view looked up once per inflated row, for both the two-cell layout and the
		 * log layout.
		 */
		private class ViewHolder {
			private LinearLayout ll_item_one, ll_item_two;
			private TextView tv_name_one, tv_name_two;
			private RoundedImageView iv_head_pic, iv_head_pic_01;

			private LinearLayout ll_one;
			private RelativeLayout rl_two;

			private TextView tv_time_one;
			private TextView tv_time_two;
			private TextView tv_title;
			private TextView tv_content;

			private LinearLayout ll_left;
		}
	}

	/**
	 * 老师收到的礼物列表
	 */
	private class GetGiftListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getedGiftList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(TeacherActivityTwo.this, R.layout.get_gift_list_item, null);
			}
			Map item = (Map) getedGiftList.get(position);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_gift_name = (TextView) convertView.findViewById(R.id.tv_gift_name);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
			tv_gift_name.setText(CommonUtils.nullToEmpty(item.get("gift_name")) + "*" + (int) CommonUtils.null2DoubleZero(item.get("amount")));
			tv_time.setText(CommonUtils.getBetweenTime(CommonUtils.nullToEmpty(item.get("create_time"))));
			return convertView;
		}
	}

	/**
	 * MyGiftListAdapter 我的礼物
	 * 
	 * @complete 我的礼物列表
	 * 
	 */
	private class MyGiftListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return allGiftList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(TeacherActivityTwo.this, R.layout.activity_teacher_my_gift_list, null);
			}
			Gift item = allGiftList.get(position);
			ImageView iv_gift_image = (ImageView) convertView.findViewById(R.id.iv_gift_image);
			TextView tv_gift_name = (TextView) convertView.findViewById(R.id.tv_gift_name);
			TextView tv_ji_fen = (TextView) convertView.findViewById(R.id.tv_ji_fen);
			TextView tv_my_num = (TextView) convertView.findViewById(R.id.tv_my_num);
			tv_gift_name.setText(CommonUtils.nullToEmpty(item.getGift_name()));
			ImageLoader.getInstance().displayImage(CommonUtils.nullToEmpty(item.getGift_pic()), iv_gift_image, imOptions);
			// The price is printed as a double, so a price of 5 shows as "¥5.0".
			tv_ji_fen.setText("价值   ¥" + CommonUtils.null2DoubleZero(item.getGift_price()));
			tv_my_num.setText("(" + (int) CommonUtils.null2DoubleZero(item.getGift_num()) + ")");
			return convertView;
		}
	}

	/**
	 * 为grid 添加 Listener
	 * 
	 * @complete OnMyGiftListClicKListener
	 * 
	 */
	private class OnMyGiftListClicKListener implements AdapterView.OnItemClickListener {
		/**
		 * Tapping the selected gift deselects it. Tapping another gift with a non-zero count
		 * replaces the selection, hides the mark on every visible grid child and marks the tapped
		 * cell. A gift with count 0 only shows a toast.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < allGiftList.size()) {
				if (selectGiftList.contains(allGiftList.get(position))) {
					selectGiftList.remove(allGiftList.get(position));
					view.findViewById(R.id.iv_selected).setVisibility(View.GONE);
				} else {
					if (allGiftList.get(position).getGift_num() != 0) {
						selectGiftList.clear();
						selectGiftList.add(allGiftList.get(position));
						for (int i = 0; i < parent.getChildCount(); i++) {
							parent.getChildAt(i).findViewById(R.id.iv_selected).setVisibility(View.GONE);
						}
						view.findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(TeacherActivityTwo.this, "您没有该礼物！", 0).show();
					}
				}
			}
		}
	}

	// 滚动监听
	private class ListScrollListener extends PauseOnScrollListener {
		public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// Every scroll state change opens the footer again by resetting its padding; the next
			// reply collapses it.
			load_more_view.setPadding(0, 0, 0, 0);
			// 0 is AbsListView.SCROLL_STATE_IDLE. When scrolling stops at the bottom edge, the
			// query for the current tab runs with isRefresh false, so its reply is appended.
			if (scrollState == 0) {
				if (isListViewReachBottomEdge(lv_content)) {
					if (TYPE == 0) {
						queryMyRadio(false);
					}
					if (TYPE == 1) {
						queryMyMindAsk(false);
					}
					if (TYPE == 2) {
						queryMindAskLog(false);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}
	}

	// --------------留言本--------------//
	private ArrayList messageList = new ArrayList();

	/**
	 * Reuses an item layout from another screen and hides its title, message-count and view-count
	 * fields. Each row shows the head image, name, content and relative time.
	 */
	private class MessageListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(TeacherActivityTwo.this, R.layout.happy_heart_answer_item_two, null);
			}
			Map item = (Map) messageList.get(position);
			RoundedImageView iv_head_pic = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			TextView tv_message_num = (TextView) convertView.findViewById(R.id.tv_message_num);
			TextView tv_scan_num = (TextView) convertView.findViewById(R.id.tv_scan_num);
			
			tv_title.setVisibility(View.GONE);
			tv_message_num.setVisibility(View.GONE);
			tv_scan_num.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("head_img"))), iv_head_pic, imOptions);
			tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
			tv_content.setText(CommonUtils.nullToEmpty(item.get("message_content")));
			tv_time.setText(CommonUtils.getBetweenTime(CommonUtils.nullToEmpty(item.get("create_time"))));
			return convertView;
		}
	}

	/**
	 * MobclickAgent.onResume here and MobclickAgent.onPause in onPause are called as a pair on
	 * each visible period of the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
