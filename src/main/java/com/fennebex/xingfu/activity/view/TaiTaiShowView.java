/*
 * Builds a scrolling feed screen and keeps it filled from four server calls. The list has two
 * headers, an advertisement pager and an event strip, plus a load-more footer, and its adapter
 * draws from dataList (show items grouped in pairs) and ziXunList (info items). The constructor
 * inflates the layout and fires the first requests, and every reply comes back through
 * whenAsyncTaskFinished, which branches on the servlet name. Show items page in until one page
 * returns fewer than 20 items; after that, load-more fetches info items instead, and canAddMore
 * keeps a second load-more from starting while one is pending.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.Activityactivity;
import com.fennebex.xingfu.activity.TaiTaiActivity;
import com.fennebex.xingfu.activity.ZiXunActivity;
import com.fennebex.xingfu.activity.adapter.AdvertismentPagerAdapter;
import com.fennebex.xingfu.activity.adapter.TaiTaiShowListAdapter;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaiTaiShowView implements PLA_AdapterView.OnItemClickListener, WhenAsyncTaskFinished {
	/** 主页ListView **/
	private ListView fall_water_list;
	/** 主页SwipeRefreshLayout **/
	private SwipeRefreshLayout swipeRefreshLayout;
	/** 加载更多View **/
	private View load_more_view;
	/**
	 * || 参数集 ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
	 */
	/** 这个view **/
	private View view;
	/** 上下文环境 **/
	private Context mContext;
	/** 提示对话框 **/
	ProgressDialog progressDialog;
	/** DisplayImageOptions **/
	DisplayImageOptions imOptions;
	/** 按两个一组分好的展示数据 **/
	private ArrayList dataList=new ArrayList();
	/** 未分组的展示数据 **/
	private ArrayList dataList_2=new ArrayList();
	/** 广播 **/
	private ArrayList activityList=new ArrayList();
	/** 广播 **/
	ArrayList<View> imageList=new ArrayList<View>();
	/** 公司的资讯 **/
	private ArrayList ziXunList=new ArrayList();
	/** 是否改为加载资讯 **/
	private boolean isLoadZiXunl=false;
	
	/**
	 * Renders both dataList and ziXunList, so each reply that changes either list calls
	 * notifyDataSetChanged on it.
	 */
	TaiTaiShowListAdapter taiTaiShowListAdapter;
	private TextView tv_company,tv_city;
	private AdvertismentPagerAdapter advertismentPagerAdapter;
	private TextView advertistment_title;
	/**
	 * Blocks further load-more requests while one is pending; any queryShow.do or
	 * selectInformation.do reply sets it back to true.
	 */
	boolean canAddMore = true;
	/**
	 * Events from queryActivity.do; currentCity is the index of the one the tag strip shows and
	 * stays within 0..size-1 through the arrow guards.
	 */
	private ArrayList cityList=new ArrayList();
	private int currentCity=0;
	
	/**
	 * Holds the mode of the queryShow call whose reply is being handled, and is read to decide
	 * whether to replace or append.
	 */
	private boolean mIsRefresh = true;

	/**
	 * || 构造函数 ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
	 * @param context
	 */
	public TaiTaiShowView(Context context) {
		this.mContext = context;
		inflateView();
	}

	/**
	 * || 内部方法 ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
	 */

	/**
	 * 功能: 加载这个View<br/>
	 */
	private void inflateView() {
		view = View.inflate(mContext, R.layout.taitai_show_view, null);
		init();
	}

	/**
	 * 功能: 初始化<br/>
	 */
	private void init() {
		 // Shared by all pager images; an empty or failed URI falls back to the placeholder
		 // drawable.
		 imOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.null_pic_three)
		.showImageOnFail(R.drawable.null_pic_three)
		.cacheInMemory(true)
		.cacheOnDisc(true).build();
		
		fall_water_list=(ListView) view.findViewById(R.id.fall_water_list);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		taiTaiShowListAdapter=new TaiTaiShowListAdapter(mContext, dataList, ziXunList);
		
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());  
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);
		
		View advertisment_view=View.inflate(mContext, R.layout.advertisment_view, null);
		fall_water_list.setDivider(null);
		initAdvertismentView(advertisment_view);
		// The pager header is added first and the tag strip second, so they take list positions 0
		// and 1 and the first data row is at position 2.
		fall_water_list.addHeaderView(advertisment_view);
		fall_water_list.addHeaderView(getTag());
		// The footer is added before setAdapter, so the list wraps the adapter together with its
		// headers and footer.
		setbottom(fall_water_list);
		fall_water_list.setAdapter(taiTaiShowListAdapter);
		fall_water_list.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), false, false));
		
		// dataList_2 is still empty here, so this first request asks for offset 0 in append mode.
		queryShow(false);
		queryActivity();
		selectInformationTuiGuang();
	}
	/**
	 * 功能:加载更多<br/>
	 */
	private void setbottom(ListView view) {
		load_more_view=View.inflate(mContext, R.layout.load_more_view, null);
		view.addFooterView(load_more_view);
	}
	/**
	 * 监听类
	 */
	private class ListScrollListener extends PauseOnScrollListener {

		public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public synchronized void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);	
			// Any scroll state change restores the footer padding and shows it again; the reply
			// handler later collapses it with a negative bottom padding equal to its height.
			load_more_view.setPadding(0, 0, 0, 0);
			// The footer is the last item, so this is true only when the list comes to rest with
			// the footer visible.
			if ((scrollState == SCROLL_STATE_IDLE)&&view.getLastVisiblePosition() == view.getCount()-1) {
				if(canAddMore){
					canAddMore=false;
					if(isLoadZiXunl){
						selectInformation();
					}else{
						// Show items keep paging in until a short page has turned isLoadZiXunl on;
						// after that, load-more fetches info items instead.
						queryShow(false);
					}
				}

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, totalItemCount, totalItemCount, totalItemCount);
		}
	}

	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {  
		  
	    @Override  
	    public void onRefresh() {  
	    	// Only the refresh request carries the true flag, so its reply replaces dataList and
	    	// dataList_2 instead of appending to them.
	    	queryShow(true);
	    	// Info items are cleared at once, before the reply arrives; a reply that again has
	    	// fewer than 20 items refills them from offset 0 through selectInformation.
	    	ziXunList.clear();
	    	taiTaiShowListAdapter.notifyDataSetChanged();
	    } 
	}
	
	private View getTag() {
		View vv=View.inflate(mContext, R.layout.tai_tai_tag_view, null);
		tv_company=(TextView) vv.findViewById(R.id.tv_company);
		tv_city=(TextView) vv.findViewById(R.id.tv_city);
		vv.findViewById(R.id.point_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves back one event only when one exists; at index 0 the tap does nothing.
				if (cityList.size()>0 && currentCity>0 && currentCity<cityList.size()) {
					currentCity-=1;
					tv_company.setText("主办方："+CommonUtils.nullToEmpty(((Map)cityList.get(currentCity)).get("activity_company")));
					tv_city.setText(CommonUtils.nullToEmpty(((Map)cityList.get(currentCity)).get("activity_address")));
				}
			}
		});
		vv.findViewById(R.id.point_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves forward only while currentCity is below size-1, so with 3 events a tap at
				// index 2 does nothing.
				if (cityList.size()>0 && currentCity<cityList.size()-1 && currentCity<cityList.size()) {
					currentCity+=1;
					tv_company.setText("主办方："+CommonUtils.nullToEmpty(((Map)cityList.get(currentCity)).get("activity_company")));
					tv_city.setText(CommonUtils.nullToEmpty(((Map)cityList.get(currentCity)).get("activity_address")));
				}
			}
		});
		vv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the event that the strip shows.
				if (cityList.size()>0) {
					Intent activityIntent=new Intent(mContext,Activityactivity.class);
					// nullToEmpty turns a missing id into an empty string, so the extra is always
					// a String.
					activityIntent.putExtra("activity_id",CommonUtils.nullToEmpty(((Map)cityList.get(currentCity)).get("activity_id")));
					mContext.startActivity(activityIntent);
				}
			}
		});
		return vv;
	}

	private void initAdvertismentView(View view){
		final ViewPager vp_advertisment_pic= (ViewPager) view.findViewById(R.id.vp_advertisment_pic);
		advertistment_title=(TextView) view.findViewById(R.id.advertistment_title);
		// activityList is still empty at construction, so this builds no pages; the
		// selectInformationTuiGuang.do reply calls initActivityList again once data arrives.
		initActivityList();
		advertismentPagerAdapter=new AdvertismentPagerAdapter(imageList);
        vp_advertisment_pic.setAdapter(advertismentPagerAdapter);
        vp_advertisment_pic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
        {
        	public void onPageSelected(int arg0)
            {
        		
            }
          
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            	// The size check keeps a position beyond the loaded items from throwing; the title
            	// shows info_title of the page at that position.
            	if (activityList!=null&&activityList.size()>arg0) {
            		advertistment_title.setText(CommonUtils.nullToEmpty(((Map)activityList.get(arg0)).get("info_title")));
            	}
            }
          
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });


	}
	/**
	 * 功能:广告 <br/>
	 */
	private void initActivityList() {
		// Pages are rebuilt from the whole of activityList each time, so earlier views are dropped
		// rather than duplicated.
		imageList.clear();
		for (int i = 0; i < activityList.size(); i++) {
			View viewPic=View.inflate(mContext, R.layout.activity_page_item, null);
			ImageView iv_page_image=(ImageView) viewPic.findViewById(R.id.iv_page_image);
			// Each item must hold a non-empty "imageList"; only its first entry supplies the
			// picture and the caption.
			String imagePath=CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map)((List)((Map)activityList.get(i)).get("imageList")).get(0)).get("info_pic")));
			final String miaoshu=CommonUtils.nullToEmpty(((Map)((List)((Map)activityList.get(i)).get("imageList")).get(0)).get("miaoshu"));
			ImageLoader.getInstance().displayImage(imagePath, iv_page_image,imOptions);
			if (i==0) {
				advertistment_title.setText(miaoshu);
			}
			// Copied into a final local so each click handler opens the info_id of its own page
			// rather than the last loop value.
			final int page=i;
			iv_page_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent zixunIntent=new Intent(mContext,ZiXunActivity.class);
					zixunIntent.putExtra("info_id",CommonUtils.nullToEmpty(((Map)activityList.get(page)).get("info_id")));
					mContext.startActivity(zixunIntent);
				}
			});
			imageList.add(viewPic);
		}
		
	}

	/**
	 * || 外部方法 ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
	 */
	public View getView() {
		return view;
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		// 前两项是列表头
		if (position<2) {
			return;
		}
		if(((Map)dataList.get(position-2)).get("show_user_id")==null){
			return;
		}
		Intent taiTaiIntent=new Intent(mContext,TaiTaiActivity.class);
		taiTaiIntent.putExtra("show_user_id", (String)((Map)dataList.get(position-2)).get("show_user_id"));
		mContext.startActivity(taiTaiIntent);
	}

	/**
	 * 功能: 获取资讯<br/>
	 */
	private synchronized void selectInformation(){
		Map requestMap = new HashMap();
		// The page value is the count of info items already held, not a page index, so it steps 0,
		// 20, 40 as full pages arrive.
		requestMap.put("page", ziXunList.size());
		requestMap.put("rows", "20");
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, mContext, this, "selectInformation.do");
		commonAsyncTask.execute();
	}
	/**
	 * 功能:查询展示 <br/>
	 */
	private synchronized void queryShow(boolean isRefresh){
		// Set here as well as in the callback, because this method and the reply handler both read
		// the field.
		mIsRefresh = isRefresh;
		Map requestMap = new HashMap();
		if (mIsRefresh) {
			requestMap.put("page", 0);
		} else {
			// As with info items, the offset is the count of show items already held, so after two
			// full pages it is 40.
			requestMap.put("page", dataList_2.size());
		}
		requestMap.put("rows", "20");
		// Captured per request, because a load-more issued while a refresh is pending overwrites
		// mIsRefresh; the callback restores this request's own flag before handling its reply.
		final boolean refresh = isRefresh;
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, mContext, new WhenAsyncTaskFinished() {
			@Override
			public void whenAsyncTaskFinished(Map res, String servletName) {
				mIsRefresh = refresh;
				TaiTaiShowView.this.whenAsyncTaskFinished(res, servletName);
			}
		}, "queryShow.do");
		commonAsyncTask.execute();
	}
	/**
	 * 功能:查询活动 <br/>
	 */
	private void queryActivity(){
		Map requestMap = new HashMap();
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, mContext, this, "queryActivity.do");
		commonAsyncTask.execute();
	}
	/**
	 * 功能: 查询广播<br/>
	 */
	private void selectInformationTuiGuang(){
		Map requestMap = new HashMap();
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, mContext, this, "selectInformationTuiGuang.do");
		commonAsyncTask.execute();
	}

	
	@Override
	public void whenAsyncTaskFinished(Map res, String servletName) {
		// 关闭提示框
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(res.get("returnCode"));
		CommonUtils.nullToEmpty(res.get("returnMsg"));
		// Only a "0000" return code counts as success; failed replies for queryActivity.do and
		// selectInformationTuiGuang.do are ignored.
		if (returnCode.equals("0000")) {
			if(servletName.equals("queryShow.do")){
				canAddMore=true;
				// A page of fewer than 20 items means the show list is used up, so loading
				// switches to info items and fetches the first batch right away; a null showList
				// takes the else branch and keeps paging show items.
				if (res.get("showList") != null && ((List) res.get("showList")).size() < 20) {
					isLoadZiXunl = true;
					
					swipeRefreshLayout.setRefreshing(false);
					load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
					selectInformation();
				} else {
					isLoadZiXunl = false;
					
					swipeRefreshLayout.setRefreshing(false);
					load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());	
				}
				
				// An empty page leaves both lists untouched, even on refresh.
				if (res.get("showList") != null&&((List) res.get("showList")).size()>0) {
					if (mIsRefresh) {
						dataList_2.clear();
						dataList.clear();
					}
					dataList_2.addAll((List) res.get("showList"));
					// dataList_2 keeps the flat items used to work out the next offset, while
					// dataList gets the same items in pairs for the rows.
					dataList.addAll(resetDate((List) res.get("showList")));
					taiTaiShowListAdapter.notifyDataSetChanged();
					swipeRefreshLayout.setRefreshing(false);
					load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
				}
			}
			


			if (servletName.equals("queryActivity.do")) {
				if (res.get("rows") != null&&((List) res.get("rows")).size()>0) {
					// setCompanyInfo reads the first element, so it is called only with a
					// non-empty list.
					setCompanyInfo((List)res.get("rows"));
				}
			}
			if (servletName.equals("selectInformationTuiGuang.do")) {
				if (res.get("infoList") != null&&((List) res.get("infoList")).size()>0) {
					// Items are appended, not replaced, and the pager pages are then rebuilt from
					// the whole list.
					activityList.addAll((List) res.get("infoList"));
					initActivityList();
					advertismentPagerAdapter.notifyDataSetChanged();
				}
			}
			
			if (servletName.equals("selectInformation.do")) {
				canAddMore=true;
				if (res.get("infoList") != null&&((List) res.get("infoList")).size()>0) {
					ziXunList.addAll((List) res.get("infoList"));
					load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
					taiTaiShowListAdapter.notifyDataSetChanged();
				}
				// The footer is collapsed even when the reply has no items, so a reply with no
				// items hides it until the next scroll.
				load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
			}

		} else if (servletName.equals("queryShow.do") || servletName.equals("selectInformation.do")) {
			// Only failures of the two paging calls reset the spinner, footer and load-more gate;
			// otherwise canAddMore would stay false and block every later load-more.
			swipeRefreshLayout.setRefreshing(false);
			load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
			canAddMore=true;
		}
	}
	private void setCompanyInfo(List info) {
		cityList.clear();
		cityList.addAll(info);
		// Each new event list starts the strip again at its first entry.
		currentCity=0;
		tv_company.setText("主办方："+CommonUtils.nullToEmpty(((Map)info.get(0)).get("activity_company")));
		tv_city.setText(CommonUtils.nullToEmpty(((Map)info.get(0)).get("activity_address")));
	}

	/** 把列表按两个一组分开 **/
	private List resetDate(List list){
		List resetList=new ArrayList();
		List mini_list=null;
		// Groups the list into pairs, the last group holding one item when the count is odd: five
		// items a..e become [[a,b],[c,d],[e]]; an empty list gives an empty result.
		for (int i = 0; i < list.size(); i++) {
			if (i%2==0) {
				mini_list=new ArrayList();;
			}
			mini_list.add(list.get(i));
			// A group is added after its second item, or after a lone first item when that item is
			// the last in the list.
			if (i%2==0&&i!=list.size()-1) {
				
			} else {
				resetList.add(mini_list);
			}
		}
		return resetList;
	}
}
