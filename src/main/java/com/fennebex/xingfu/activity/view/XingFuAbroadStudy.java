/*
 * Builds a scrolling page with two image-pager headers, each above a horizontal strip of entries,
 * followed by a divider and a list of feature rows. The constructor inflates the layout and wires
 * the headers and list adapter. It then starts five server requests that all report back to
 * whenAsyncTaskFinished through one shared progress dialog. That callback routes each response by
 * request name into one of five lists and refreshes the pager, strip or list that reads it. The
 * lists are only ever appended to, so repeated successful responses accumulate entries.
 */
package com.fennebex.xingfu.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;
import com.fennebex.xingfu.activity.XinFuYouActivity;
import com.fennebex.xingfu.activity.adapter.AbroadStudyListAdatper;
import com.fennebex.xingfu.common.CommonUtils;
import com.fennebex.xingfu.internet.CommonAsyncTask;
import com.fennebex.xingfu.internet.WhenAsyncTaskFinished;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XingFuAbroadStudy extends CommonActivityView implements WhenAsyncTaskFinished{
	private ListView lv_aboard_study_list;
	private ViewPager vp_pager_01,vp_pager_02; 
	private AbroadStudyListAdatper abroadStudyListAdatper;
	
	/**
	 * Pager data for the two headers; each element is cast to a Map and read for study_pic_path
	 * only.
	 */
	private ArrayList vpDataList1 = new ArrayList(), vpDataList2 = new ArrayList();
	/**
	 * Strip entries are Maps read for study_id, study_address, study_country and study_pic_path;
	 * huaXuList backs the list adapter and also sets the page number that queryFeature sends.
	 */
	private ArrayList studyList1 = new ArrayList(),studyList2 = new ArrayList() ,huaXuList = new ArrayList();
	private LinearLayout ll_horizontal_content1,ll_horizontal_content2;
	private VpAdapter1 vpAdapter1;
	private VpAdapter2 vpAdapter2;
   /**
    * Shared by all five requests: each query passes the current dialog in and stores the one
    * returned, and every response hands it to cancelProgressDialog.
    */
   ProgressDialog progressDialog;
   
	public XingFuAbroadStudy(Context mContext) {
		super(mContext);
		inflateView(R.layout.xing_fu_abroad_study_view);
		initView();
		initData();
	}
	DisplayImageOptions imOptions;
	/**
	 * The order of these requests does not affect where results go, because each response is
	 * routed by its request name rather than by arrival order.
	 */
	private void initData() {
		queryStudy1();
		queryTuiJianStudy1();
		queryStudy2();
		queryTuiJianStudy2();
		queryFeature();
		// Missing and failed image URIs both fall back to the same placeholder drawable, and
		// loaded images are cached in memory and on disk.
		imOptions= new DisplayImageOptions .Builder()
        .showImageForEmptyUri(R.drawable.null_pic_three)
        .showImageOnFail(R.drawable.null_pic_three)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
	}
	/**
	 * Headers are added before setAdapter, which older ListView versions require. Their order
	 * fixes the screen order: pager one, then pager two, then the divider above the feature rows.
	 */
	private void initView() {
		lv_aboard_study_list = (ListView) chView.findViewById(R.id.lv_aboard_study_list);
		addHeaderone();
		addHeaderTwo();
		addHuaXuTag();
		lv_aboard_study_list.setAdapter(abroadStudyListAdatper = new AbroadStudyListAdatper(mContext,huaXuList));
	}
	
	private void addHuaXuTag(){
		View view = View.inflate(mContext, R.layout.hua_xu_divider, null);
		lv_aboard_study_list.addHeaderView(view);
	}

	private void addHeaderTwo(){
		View view = View.inflate(mContext, R.layout.abroad_study_list_item, null);
		vp_pager_02 = (ViewPager) view.findViewById(R.id.vp_pager);
		ll_horizontal_content2 = (LinearLayout) view.findViewById(R.id.ll_horizontal_content);
		vp_pager_02.setAdapter(vpAdapter2=new VpAdapter2());
		lv_aboard_study_list.addHeaderView(view);
		
	}
	private void addHeaderone(){
		View view = View.inflate(mContext, R.layout.abroad_study_list_item, null);
		vp_pager_01 = (ViewPager) view.findViewById(R.id.vp_pager);
		ll_horizontal_content1 = (LinearLayout) view.findViewById(R.id.ll_horizontal_content);
		vp_pager_01.setAdapter(vpAdapter1 = new VpAdapter1());
		lv_aboard_study_list.addHeaderView(view);
	}
	
	
	/**
	 * Rebuilds the first strip from the whole studyList1. Existing children are removed first, so
	 * appending a response and calling this again shows each entry once instead of duplicating
	 * earlier ones.
	 */
	private void initstudy1(){
		ll_horizontal_content1.removeAllViews();
		for (int i = 0; i < studyList1.size(); i++) {
			View view = View.inflate(mContext, R.layout.teacher_list_item, null);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_sign = (TextView) view.findViewById(R.id.tv_sign);
			
			// Copied into a final local on each iteration, so each click listener carries its own
			// entry's id rather than the last one's.
			final String study_id = CommonUtils.nullToEmpty(((Map)studyList1.get(i)).get("study_id"));
			
			view.findViewById(R.id.ll_teacher).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent xinFuYouIntent = new Intent(mContext,
							XinFuYouActivity.class);
					xinFuYouIntent.putExtra("study_id", study_id);
					mContext.startActivity(xinFuYouIntent);
				}
			});
			tv_name.setText(CommonUtils.nullToEmpty(((Map)studyList1.get(i)).get("study_address")));
			tv_sign.setText(CommonUtils.nullToEmpty(((Map)studyList1.get(i)).get("study_country")));
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map)studyList1.get(i)).get("study_pic_path"))),
					iv_image,imOptions);
			
			ll_horizontal_content1.addView(view);
		}
	}
	/**
	 * Does the same as initstudy1 for the second strip and studyList2; setting the text before the
	 * click listener changes nothing visible.
	 */
	private void initstudy2(){
		ll_horizontal_content2.removeAllViews();
		for (int i = 0; i < studyList2.size(); i++) {
			View view = View.inflate(mContext, R.layout.teacher_list_item, null);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_sign = (TextView) view.findViewById(R.id.tv_sign);
			
			tv_name.setText(CommonUtils.nullToEmpty(((Map)studyList2.get(i)).get("study_address")));
			tv_sign.setText(CommonUtils.nullToEmpty(((Map)studyList2.get(i)).get("study_country")));
			final String study_id = CommonUtils.nullToEmpty(((Map)studyList2.get(i)).get("study_id"));
			
			view.findViewById(R.id.ll_teacher).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent xinFuYouIntent = new Intent(mContext,
							XinFuYouActivity.class);
					xinFuYouIntent.putExtra("study_id", study_id);
					mContext.startActivity(xinFuYouIntent);
				}
			});
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map)studyList2.get(i)).get("study_pic_path"))),
					iv_image,imOptions);
			
			ll_horizontal_content2.addView(view);
		}
	}
	
	
	
	
	
	
	
	/**
	 * Pages map one-to-one onto vpDataList1. Because getCount reads the live list size,
	 * notifyDataSetChanged after an append is enough to show the new pages.
	 */
	private class VpAdapter1 extends PagerAdapter{

		@Override
		public int getCount() {
			return vpDataList1.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key object, so an identity
			// comparison matches each page to its key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Map item = (Map) vpDataList1.get(position);
			View view = View.inflate(mContext,
					R.layout.common_image, null);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			String path = CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("study_pic_path")));
			ImageLoader.getInstance().displayImage(path,
					iv_image,imOptions);
			// The view must be added to the container before it is returned; otherwise the pager
			// has nothing to display at that position.
			container.addView(view);
			return view;
		}
		
	}
	
	/**
	 * Mirrors VpAdapter1 over vpDataList2.
	 */
	private class VpAdapter2 extends PagerAdapter{

		@Override
		public int getCount() {
			return vpDataList2.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Map item = (Map) vpDataList2.get(position);
			View view = View.inflate(mContext,
					R.layout.common_image, null);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			String path = CommonUtils.getImagePath(CommonUtils.nullToEmpty(item.get("study_pic_path")));
			ImageLoader.getInstance().displayImage(path,
					iv_image,imOptions);
			container.addView(view);
			return view;
		}
		
	}
	private void queryTuiJianStudy1() {
		Map requestMap = new HashMap();
		progressDialog= CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, this, "queryTuiJianStudy1.do")
				.execute();
	}
	private void queryTuiJianStudy2() {
		Map requestMap = new HashMap();
		progressDialog= CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, this, "queryTuiJianStudy2.do")
				.execute();
	}
	private void queryStudy1() {
		Map requestMap = new HashMap();
		progressDialog= CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, this, "queryStudy1.do")
				.execute();
	}
	private void queryStudy2() {
		Map requestMap = new HashMap();
		progressDialog= CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, this, "queryStudy2.do")
				.execute();
	}
	
	private void queryFeature() {
		Map requestMap = new HashMap();
		// Asks for 20 rows with page set to the current feature count. At construction huaXuList
		// is empty, so the first request is sent with page 0.
		requestMap.put("rows", 20);
		requestMap.put("page", huaXuList.size());
		progressDialog= CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		new CommonAsyncTask(requestMap, mContext, this, "queryFeature.do")
				.execute();
	}
		
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (!returnCode.equals("0000")) {
			CommonUtils.showToast(returnMsg, mContext);
		}
		if(returnCode.equals("0000")) {
			// Each of the four study requests reads its entries from the studyList1 key of the
			// response. Only the request name decides which list and view receive them.
			if (servletName.equals("queryTuiJianStudy1.do") && (resMap.get("studyList1")!=null) && ((List)resMap.get("studyList1")).size()>0) {
				vpDataList1.addAll((List)resMap.get("studyList1"));
				vpAdapter1.notifyDataSetChanged();
			}
			if (servletName.equals("queryTuiJianStudy2.do") && (resMap.get("studyList1")!=null) && ((List)resMap.get("studyList1")).size()>0) {
				vpDataList2.addAll((List)resMap.get("studyList1"));
				vpAdapter2.notifyDataSetChanged();
			}
			if (servletName.equals("queryStudy1.do") && (resMap.get("studyList1")!=null) && ((List)resMap.get("studyList1")).size()>0) {
				studyList1.addAll((List)resMap.get("studyList1"));
				initstudy1();
			}
			if (servletName.equals("queryStudy2.do") && (resMap.get("studyList1")!=null) && ((List)resMap.get("studyList1")).size()>0) {
				studyList2.addAll((List)resMap.get("studyList1"));
				initstudy2();
			}
			// Feature rows come from the featureList key and are appended below the header views.
			if (servletName.equals("queryFeature.do") && (resMap.get("featureList")!=null) && ((List)resMap.get("featureList")).size()>0) {
				huaXuList.addAll((List)resMap.get("featureList"));
				abroadStudyListAdatper.notifyDataSetChanged();
			}
			
		}
	}

}
