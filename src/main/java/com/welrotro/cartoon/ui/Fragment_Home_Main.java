/*
 * Builds and fills the app's home screen: a list whose header holds an image slider, an ad banner
 * and one featured comic, whose rows are comic categories, and whose footer opens an outside link.
 * getData asks Api_Fanfei.queryMain for the home data and parses the JSON into BannerList,
 * ComicData and ClassList. Each view change goes through handler as a message, which also starts
 * the banner rebuild and the database write. The row adapter reads ClassList directly, so
 * notifyDataSetChanged shows whichever list was stored last. initData uses mListView, so it needs
 * initView to have run first.
 */
package com.welrotro.cartoon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanAppContent;
import com.welrotro.cartoon.bean.BeanBanner;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanHomeClass;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.storage.DXBPrefrences;
import com.welrotro.cartoon.ui.adapter.AdapterRecommGrid;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.ui.web.ActivityWeb;
import com.welrotro.view.BaseFragment;
import com.welrotro.view.CarlListView;
import com.welrotro.view.FullGridView;
import com.welrotro.view.ViewCartoonHead1;
import com.welrotro.view.ViewEmpty;
import com.welrotro.view.ViewPageAd;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.umeng.analytics.MobclickAgent;
import com.telnetec.ads.adview.BannerADListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class Fragment_Home_Main extends BaseFragment {
	/**
	 * Names this page in the MobclickAgent start/end pair and is passed as the source tag when an
	 * ad click is reported.
	 */
	public static final String	TAG	= Fragment_Home_Main.class.getSimpleName();
	private ViewPageAd mSliderPic;
	private LayoutInflater inflater;

	/**
	 * Replaced as a whole by each parsed load; a slider position is used as an index into this
	 * list.
	 */
	private ArrayList<BeanBanner> BannerList = new ArrayList<BeanBanner>();
	/**
	 * One list row per entry; replaced when the "opus" array parses and cleared when it is absent.
	 */
	private ArrayList<BeanHomeClass> ClassList = new ArrayList<BeanHomeClass>();

	private CarlListView mListView;
	private ViewCartoonHead1 mComicInfo;
	private ViewEmpty mViewEmpty;
	/**
	 * Featured comic shown in the header; while null, the header stays hidden and taps on it do
	 * nothing.
	 */
	private BeanComic ComicData;
	private Adapter mAdapter;


	/************************************** Handler **************************************/
	private final int MSG_GETDATA_ERR = 10;
	/**
	 * Codes for the messages the query callback posts to handler.
	 */
	private final int MSG_GETDATA_SUCC = 11;
	private final int MSG_BANNER_ERR = 12;
	private final int MSG_BANNER_SUCC = 13;
	private final int MSG_OPUS_ERR = 14;
	private final int MSG_OPUS_SUCC = 15;
	private final int MSG_PRODUCT_ERR = 16;
	private final int MSG_PRODUCT_SUCC = 17;
	private final int MSG_INSERT_DB = 18;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for Adapter.getView, which inflates rows with it.
		this.inflater=inflater;
		return initView(inflater, R.layout.fragment_home_main);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	private BannerView mGDTBannerView;// 广点通
	private com.telnetec.ads.adview.BannerView mWYBannerView;// 唯易
	private ViewGroup bannerContainer;

	@Override
	public void onDestroyView() {
		// Takes the same SDK branch as initBanner, so the view destroyed is the one initBanner
		// made; nulling it makes the next initBanner start a new one.
		if (Common.isUseTelneTecSDK()) {// 唯易
			if (mWYBannerView != null) {
				bannerContainer.removeAllViews();
				mWYBannerView.destroy();
				mWYBannerView = null;
			}
		} else {
			if (mGDTBannerView != null) {
				bannerContainer.removeAllViews();
				mGDTBannerView.destroy();
				mGDTBannerView = null;
			}
		}
		super.onDestroyView();
	};

	@SuppressLint("NewApi")
	@Override
	public View initView(LayoutInflater inflater,int ResId){
		View v=inflater.inflate(ResId, null);


		mViewEmpty=(ViewEmpty) v.findViewById(R.id.mViewEmpty);
		mViewEmpty.setOnReplyClickListener(new ViewEmpty.OnReplyClickListener() {
			@Override
			public void onClick(View v) {
				// Retry always forces a network request.
				getData(true);
			}
		});
		mListView = (CarlListView) v.findViewById(R.id.mlistview);


		/************** 顶部banner和主页信息 **************/
		View vHead = inflater.inflate(R.layout.listview_home_head, null);
		// 初始化顶部banner（轮播广告图片）
		mSliderPic=(ViewPageAd) vHead.findViewById(R.id.slider);
		//广告
		bannerContainer=(ViewGroup) vHead.findViewById(R.id.bannerContainer);
		// When the view is rebuilt, BannerList may still hold the last load; this message refills
		// the slider from it and does nothing when the list is empty.
		initBanner();
		handler.sendEmptyMessage(MSG_BANNER_SUCC);

		//主页信息
		mComicInfo= (ViewCartoonHead1) vHead.findViewById(R.id.current_cartoon_info);
		// Hides the header until ComicData is set.
		initDataComicInfo();
		mComicInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ComicData != null) {
					Intent intent=new Intent(getActivity(), ActivityComicInfo.class);
					intent.putExtra("ComicData", ComicData);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});

		//Banner点击事件
		mSliderPic.setImageOnClickListener(new ViewPageAd.imageOnClickListener() {
			@Override
			public void onImageClick(int position,String url) {
				// Checked because the list may have been replaced since the slider got its images.
				if(position>=0&&position<BannerList.size()){
					BeanBanner bean = BannerList.get(position);
					// Type 1 opens the comic made from the banner, type 2 opens dest_id as a web
					// page; any other type does nothing.
					if(bean.getDest_type()==1){
						Intent i = new Intent(getActivity(),ActivityComicInfo.class);
						i.putExtra("ComicData", new BeanComic(bean));
						startActivity(i);
						getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}else if(bean.getDest_type()==2){

						Intent intent = new Intent(getActivity(), ActivityWeb.class);
						intent.putExtra("title", Common.doNullStr(bean.getName()));
						intent.putExtra("mImageUrl", ApiPublic.getImageUrl(bean.getPic_name()));
						intent.putExtra("isShowShare", true);
						intent.putExtra("url", bean.getDest_id());
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				}
			}
		});
		// Header and footer are added before initData sets the adapter, the order older ListView
		// versions need.
		mListView.addHeaderView(vHead);
		View vFooter = inflater.inflate(R.layout.listview_home_footer, null);
		vFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the link in whatever app handles ACTION_VIEW, usually a browser.
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.comics-portal.example/index.php?m=client&c=index&a=channel_app&id=10347"));
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		mListView.addFooterView(vFooter);

		/********************** end **********************/
		mListView.setonRefreshListener(new CarlListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh forces a network request; getData's callback ends the refresh
				// state.
				getData(true);
			}
		});

		return v;
	}

	@Override
	public void initData(){
		// A new adapter is set each time initData runs.
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
		//目录、顶部广告或主页漫画为空时加载数据
		if (ClassList==null || ClassList.size()<=0 
				|| BannerList==null || BannerList.size()<=0 
				|| ComicData==null) {
			// Loads only when any of the three is missing, and without forcing the network; when a
			// rebuilt view already has all three, no request is made.
			getData(false);
		}
	}

	@SuppressWarnings("deprecation")
	private void initBanner() {
		// The switch comes from the stored app content, which getData updates before
		// MSG_GETDATA_SUCC calls this method again.
		if (!ConfigPrefrences.getAppContentIsBanner()) {
			if (bannerContainer != null) {
				bannerContainer.removeAllViews();
			}
			return;
		}

		if (Common.isUseTelneTecSDK()) {// 唯易
			// The banner of an earlier load is destroyed before it is replaced, or its refresh
			// keeps running.
			if (mWYBannerView != null) mWYBannerView.destroy();
			// The listener only satisfies the SDK; every callback is empty.
			mWYBannerView = new com.telnetec.ads.adview.BannerView(getActivity());
			mWYBannerView.setADListener(new BannerADListener() {

				@Override
				public void onADShow() {

				}

				@Override
				public void onADRequest() {

				}

				@Override
				public void onADReceive() {

				}

				@Override
				public void onADClosed() {

				}

				@Override
				public void onADClicked() {

				}

				@Override
				public void onNoAD(int eCode) {

				}
			});
			// Cleared before adding, so the container never holds more than one banner.
			bannerContainer.removeAllViews();
			bannerContainer.addView(mWYBannerView);
			mWYBannerView.showAds();
		} else {
			// 广点通SDK和appid相关信息
			if (TextUtils.equals(SoftApplication.getContext().getString(
					R.string.is_home_use_gdt), "1")) {// 0-否，1-是
				String gdt_appid = ConfigPrefrences.getGdt_appid();
				String gdt_bannerid = ConfigPrefrences.getGdt_bannerid();
				// With either id missing, no banner is made and any old one is removed from the
				// container.
				if (TextUtils.isEmpty(gdt_appid)
						|| TextUtils.isEmpty(gdt_bannerid)) {
					if (bannerContainer != null) {
						bannerContainer.removeAllViews();
					}
					return;
				} else {
					if (mGDTBannerView != null) mGDTBannerView.destroy();
					mGDTBannerView = new BannerView(getActivity(),ADSize.BANNER, gdt_appid, gdt_bannerid);
					mGDTBannerView.setRefresh(10);
					mGDTBannerView
							.setADListener(new AbstractBannerADListener() {

								@Override
								public void onNoAD(int eCode) {
								}

								@Override
								public void onADReceiv() {
								}

								@Override
								public void onADClicked() {
									// 漫画id，广点通，操作
									if (ComicData != null) {
										// Reports the click with the featured comic's product id;
										// skipped while no comic is loaded.
										Api_Fanfei.clickAD(ComicData.getProduct_id(),1,TAG, null);
									}
								}
							});
					bannerContainer.removeAllViews();
					bannerContainer.addView(mGDTBannerView);
					/* 发起广告请求，收到广告数据后会展示数据 */
					mGDTBannerView.loadAD();
				}

			}

		}
	}

	//主页漫画
	private void initDataComicInfo() {
		if(ComicData==null){
			mComicInfo.setVisibility(View.GONE);
		}else{
			mComicInfo.setVisibility(View.VISIBLE);
			// With part_all 0 the label reads "更新至N集", otherwise "全N集"; for example part_end 12
			// with part_all 0 gives 更新至12集.
			mComicInfo.setData(ApiPublic.getImageUrl(ComicData.getCover()),ComicData.getName(), ComicData.getPart_all()==0?"更新至"+ComicData.getPart_end()+"集":"全"+ComicData.getPart_end()+"集", ComicData.getDescribe());
		}
	}

	/**
	 * 获取数据
	 * @param isForce 是否直接访问网络
	 */
	private void getData(boolean isForce) {
		// The full-screen progress shows only when there are no rows yet; during a refresh the
		// existing list stays visible.
		if (ClassList==null || ClassList.size()==0) {
			mViewEmpty.showProgress();
		} else {
			mViewEmpty.hide();
		}
		Api_Fanfei.queryMain(isForce,new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				// Runs on success and on failure, so the pull-to-refresh spinner always stops.
				mListView.onRefreshComplete();
				if (!bean.isSuccess()) {
					handler.sendMessage(handler.obtainMessage(MSG_GETDATA_ERR, bean.getErrInfo()));
				} else {
					try {
						// A cast or JSON error in any step below goes to the catch and shows as a
						// load error.
						JSONObject json = (JSONObject)bean.getData();
						//广告
						if (!json.isNull("gdimg")) {
							// A missing "gdimg" key hides the slider but leaves BannerList with
							// its old entries.
							BannerList = ApiPublic.readJsonList(json.getJSONArray("gdimg"), BeanBanner.class);
							if (BannerList==null || BannerList.size()==0) {
								handler.sendEmptyMessage(MSG_BANNER_ERR);
							} else {
								handler.sendEmptyMessage(MSG_BANNER_SUCC);
							}
						} else {
							handler.sendEmptyMessage(MSG_BANNER_ERR);
						}
						//主页漫画
						if (!json.isNull("product")) {
							ComicData = ApiPublic.readJson(json.getJSONObject("product"), BeanComic.class);
							handler.sendEmptyMessage(MSG_PRODUCT_SUCC);
							// Only a fresh result, not a cached one, is saved as the current
							// comic.
							if (!bean.isCache()) {
								DXBPrefrences.setCurrent(ComicData);
							}
						} else {
							handler.sendEmptyMessage(MSG_PRODUCT_ERR);
						}
						//目录
						if (!json.isNull("opus")) {
							ClassList = ApiPublic.readJsonList(json.getJSONArray("opus"), BeanHomeClass.class);
							// Flattens every category's comics into one list; three categories of
							// 6, 8 and 4 give 18.
							ArrayList<BeanComic> bc = new ArrayList<BeanComic>();
							for(BeanHomeClass b:ClassList){
								bc.addAll(b.getProList());
							}
							if(!bean.isCache()){
								// Only fresh results go to the database.
								handler.sendMessage(handler.obtainMessage(MSG_INSERT_DB, bc));
							}
							handler.sendEmptyMessage(MSG_OPUS_SUCC);
						} else {
							handler.sendEmptyMessage(MSG_OPUS_ERR);
						}
						if (!json.isNull("appContent")) {
							BeanAppContent appContent = ApiPublic.readJson(json.getJSONObject("appContent"), BeanAppContent.class);
							// Stored before MSG_GETDATA_SUCC is posted, so the initBanner call it
							// triggers reads the new settings.
							ConfigPrefrences.setAppContent(appContent); 
						}
						handler.sendEmptyMessage(MSG_GETDATA_SUCC);
					} catch (Exception e) {
						// The exception text is shown after a fixed prefix.
						handler.sendMessage(handler.obtainMessage(MSG_GETDATA_ERR,SoftApplication.getDefErrTips("数据异常："+e.getMessage())));
					}
				}

			}
		});
	}

	@Override
	public void onClick(View v){

	}
	//handle设置
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An answer that comes after the screen is gone (turned, closed) has no activity to
			// make banners or load images with; the new screen loads its own.
			if (getActivity() == null) return;
			switch (msg.what) {
			/************** 数据加载 **************/
			case MSG_GETDATA_ERR:
				// The text is the request's error info or the parse message.
				mViewEmpty.showEmpty((String) msg.obj);
				mListView.setVisibility(View.GONE);
				break;
			case MSG_GETDATA_SUCC:
				mViewEmpty.hide();
				mListView.setVisibility(View.VISIBLE);
				// Rebuilds the ad banner after each successful load, using the app content stored
				// with that load.
				initBanner();
				break;
				/************** 顶部广告 **************/
			case MSG_BANNER_ERR:
				mSliderPic.setVisibility(View.GONE);
				break;
			case MSG_BANNER_SUCC:
				if(BannerList != null && BannerList .size()>0) {
					mSliderPic.setVisibility(View.VISIBLE);
					String[] imgs = new String[BannerList.size()];
					int index = 0;
					for(BeanBanner b:BannerList){
						imgs[index++] = b.getPic_name();
					}
					mSliderPic.setData(imgs);
					// Auto-scroll is 5000 ms with more than one image and 0 otherwise; three
					// banners give 5000.
					mSliderPic.startScroll(imgs.length>1? 5000 : 0);
				} 
				break;
				/************** 首页漫画 **************/
			case MSG_PRODUCT_ERR:
				mComicInfo.setVisibility(View.GONE);
				break;
			case MSG_PRODUCT_SUCC:
				// Refills the header on every load, so it shows the comic that a tap on it opens.
				initDataComicInfo();
				break;
				/************** 目录 **************/
			case MSG_OPUS_ERR:
				ClassList.clear();
				// The list then shows only its header and footer.
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_OPUS_SUCC:
				mAdapter.notifyDataSetChanged();
				break;
				/************** 本地存储 **************/
			case MSG_INSERT_DB:
				// The object is the flattened comic list built in getData.
				insertDBSerial((ArrayList<BeanComic>)msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class Adapter extends BaseAdapter {
		private ViewHolder holder = null;

		@Override
		public int getCount(){
			// Null-guarded because ClassList is replaced by whatever readJsonList returns.
			return ClassList==null? 0 : ClassList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are never looked up by item or id, so these return placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder kept in their tag instead of repeating the
			// findViewById calls.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_home,parent,false);
				holder.tvTitle=(TextView) convertView.findViewById(R.id.title);
				holder.btn_more=(TextView) convertView.findViewById(R.id.btn_more);
				holder.sub_name=(TextView) convertView.findViewById(R.id.sub_name);
				holder.mGridView=(FullGridView) convertView.findViewById(R.id.mgridview);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final BeanHomeClass bean = ClassList.get(position);
			holder.tvTitle.setText(Common.doNullStr(bean.getName()));
			holder.sub_name.setText(Common.doNullStr(bean.getSub_name()));
			// For example, 7 comics show "更多" and 6 hide it.
			holder.btn_more.setVisibility(bean.getProList().size()>6?View.VISIBLE:View.GONE);//大于6个才显示“更多”
			// Listeners are set again on each bind because a recycled row may belong to another
			// category.
			holder.btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), ActivityRecommMore.class);
					i.putExtra("data", bean.getProList());
					i.putExtra("title", Common.doNullStr(bean.getName()));
					getActivity().startActivity(i);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});
			holder.mGridView.setAdapter(new AdapterRecommGrid(getActivity(),6, bean.getProList()));//6个以后就丢弃
			holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int posi, long id) {
					Intent intent=new Intent(getActivity(), ActivityComicInfo.class);
					// posi indexes the category's full list; the grid shows only its first items,
					// so posi stays within range.
					intent.putExtra("ComicData", bean.getProList().get(posi));
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});

			return convertView;
		}

		/**
		 * Caches a row's child views between binds.
		 */
		private final class ViewHolder{
			private TextView tvTitle;
			private TextView btn_more;
			private TextView sub_name;
			private FullGridView mGridView;
		}
	}

	/**
	 * Saves on a new thread each time; all category comics are added first, then the featured
	 * comic as it is when the thread runs.
	 */
	private void insertDBSerial(final ArrayList<BeanComic> data) {
		new Thread(new Runnable() {
			public void run() {
				DBHelperSerial.getInstance().addAllTask(data);
				DBHelperSerial.getInstance().addTask(ComicData);//添加当前阅读的漫画
			}
		}).start();

	}
}
