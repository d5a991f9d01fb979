/*
 * Shows one comic's detail page: a header with cover, name, author and episode count, a foldable
 * description, an episode-list fragment below, and an optional banner ad. The comic arrives as a
 * serialized "ComicData" extra, and its id keys the reading-history lookup. That lookup drives
 * both the read button's label and the resume position. Ordering, downloading, caching, paying and
 * opening an episode all go through the fragment created in showSet. These actions are ignored, or
 * end in a toast, while its episode list is null or empty. Opening an episode always passes
 * through getDataAndJumpToPlay, which bounds-checks the index before starting the reader.
 */
package com.welrotro.cartoon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanLookHistory;
import com.welrotro.cartoon.db.DBHelperLookHistory;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.UtilToast;
import com.welrotro.view.BaseActivity;
import com.welrotro.view.ViewCartoonHead2;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

public class ActivityComicInfo extends BaseActivity implements Fragment_Choose_Selection.OnChooseClickListener{
	/**
	 * Comic id taken from ComicData; it is the key for every reading-history query here.
	 */
	private String serial_id;
	private BeanComic ComicData;
	private Fragment_Choose_Selection fragChooseSelection;
	
	private ViewCartoonHead2 mComicInfo;
	private TextView tvDes;
	private ImageView imgFold;
	private Button btnOrder;
	private Button btnDownload;
	private BannerView mGDTBannerView;
	private ViewGroup bannerContainer;
	
	private final int MSG_JUMP_PLAY = 11;
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_JUMP_PLAY:
				
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_comic_info);
		ComicData=(BeanComic) getIntent().getSerializableExtra("ComicData");
		serial_id=ComicData.getDx_id();
		super.onCreate(savedInstanceState);
		super.initActionbar();
	}
	
	@Override
	public void onResume() {
		// History is re-read on each resume, so the label follows any history written since the
		// page was created; a stored selection of 4 gives the resume label with 4.
		BeanLookHistory his=DBHelperLookHistory.getInstance().selectBySerialId(serial_id);
		mComicInfo.setBtnRead((his==null?"免费试看":("续看"+his.getSelection_current()+"集")));
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The banner exists only when the TelneTec SDK is off, the same condition initBanner checks.
		// It is removed from its container before being destroyed.
		if(!Common.isUseTelneTecSDK() && mGDTBannerView!=null){
			bannerContainer.removeAllViews();
			mGDTBannerView.destroy();
			mGDTBannerView=null;
		}
		super.onDestroy();
	}

	@Override
	public void initView() {
		mComicInfo=(ViewCartoonHead2) findViewById(R.id.current_cartoon_info);
		tvDes=(TextView) findViewById(R.id.info_tv_des);
		imgFold=(ImageView) findViewById(R.id.info_ic_fold);
		btnOrder=(Button) findViewById(R.id.btn_order);
		btnDownload=(Button) findViewById(R.id.btn_menu_download);
		bannerContainer=(ViewGroup) findViewById(R.id.bannerContainer);
		
		tvDes.setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		
		mComicInfo.setOnBtnClickListener(new ViewCartoonHead2.OnBtnClickListener() {
			@Override
			public void read(int position) {
				// History selection is 1-based while the player index is 0-based, so selection 3
				// at page 7 opens index 2 at page 7. With no history, reading starts at index 0,
				// page 0.
				BeanLookHistory his=DBHelperLookHistory.getInstance().selectBySerialId(serial_id);
				if(his==null){
					getDataAndJumpToPlay(0, 0);
				}else{
					getDataAndJumpToPlay(his.getSelection_current()-1, his.getPage_current());
				}
			}
			
			@Override
			public void download() {
				// Acts only once the fragment has a non-empty episode list. A pay status of 0
				// caches every episode; any other value starts payment.
				if(fragChooseSelection!=null && fragChooseSelection.getComicSerialData()!=null){
					if(fragChooseSelection.getComicSerialData().size()!=0){
						if(fragChooseSelection.getPayStatus()==0){
							//缓存全集
							fragChooseSelection.cacheAllSet();
						}else{
							//支付
							fragChooseSelection.pay();
						}
					}
				}
			}
		});
	}

	@Override
	public void initData() {
		// showSet must run first so that initDataComicInfo finds the fragment and can mark the
		// last-read episode on it.
		showSet();
		initBanner();
		
		initDataComicInfo();
	}

	private void initBanner(){
		// No banner when it is disabled in config, when the TelneTec SDK is used, or when either id
		// is empty.
		if(!ConfigPrefrences.getAppContentIsBanner()) return;
		if(Common.isUseTelneTecSDK()) return;
		String appId=ConfigPrefrences.getGdt_appid();
		String bannerid=ConfigPrefrences.getGdt_bannerid();
		if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(bannerid)) return;
		
		mGDTBannerView=new BannerView(this, ADSize.BANNER, appId, bannerid);
		mGDTBannerView.setRefresh(10);
		mGDTBannerView.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(int eCode) {
			}
			
			@Override
			public void onADReceiv() {
			}
			
			@Override
			public void onADClicked() {
				// Reports the click with the comic's product id and this activity's simple class
				// name as the source.
				Api_Fanfei.clickAD(ComicData.getProduct_id(), 1, ActivityComicInfo.class.getSimpleName(), null);
			}
		});
		bannerContainer.addView(mGDTBannerView);
		mGDTBannerView.loadAD();
	}
	
	private void initDataComicInfo(){
		// Without a comic the header is hidden and nothing else is filled.
		if(ComicData==null){
			mComicInfo.setVisibility(View.GONE);
		}else{
			tvDes.setText(ComicData.getDescribe());
			BeanLookHistory his=DBHelperLookHistory.getInstance().selectBySerialId(serial_id);
			// Same label rule as onResume: no history gives the trial label, otherwise the resume
			// label with the stored selection.
			mComicInfo.setBtnRead((his==null?"免费试看":("续看"+his.getSelection_current()+"集")));
			
			mComicInfo.setVisibility(View.VISIBLE);
			// The count label depends on part_all: 0 gives the "updated to" form, any other value
			// the "all N" form. For example, part_all 0 and part_end 12 gives "更新至12集".
			mComicInfo.setData(
					ApiPublic.getImageUrl(ComicData.getCover()), 
					ComicData.getName(), 
					"作者："+ComicData.getAuthor(), 
					(ComicData.getPart_all()==0?("更新至"+ComicData.getPart_end()+"集"):("全"+ComicData.getPart_end()+"集"))
			);
			
			if(fragChooseSelection!=null && his!=null){
				fragChooseSelection.setCurrentSelectionSort(his.getSelection_current());
			}
		}
	}
	
	private void showSet(){
		// The fragment shows episodes in 5 columns, with a light theme and no top bar. Because
		// isNeedChoose is false, a tap opens the episode instead of selecting it.
		fragChooseSelection=new Fragment_Choose_Selection();
		Bundle bundle=new Bundle();
		bundle.putBoolean("isNeedTopbar", false);
		bundle.putBoolean("isNeedChoose", false);//true点击编辑。false点击跳转到漫画
		bundle.putBoolean("isLightTheme", true);
		bundle.putInt("numColumns", 5);
		bundle.putSerializable("ComicData", ComicData);
		fragChooseSelection.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.selection_layout, fragChooseSelection, Fragment_Choose_Selection.TAG).commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if(v==tvDes){
			// A line count of exactly 2 is taken as the folded state, so the text expands to 999
			// lines. Any other count folds it back to 2 lines, and the arrow icon is swapped to
			// match.
			if(tvDes.getLineCount()==2){
				tvDes.setMaxLines(999);
				imgFold.setImageResource(R.drawable.ic_shrinkage);
			}else{
				tvDes.setMaxLines(2);
				imgFold.setImageResource(R.drawable.ic_unfold);
			}
		}else if(v==btnOrder){
			if(fragChooseSelection!=null && fragChooseSelection.getComicSerialData()!=null){
				if(fragChooseSelection.getComicSerialData().size()!=0){
					// The button's own text holds the order state: "正序" switches to "倒序" with
					// setOrder(true), and anything else switches back with setOrder(false).
					if(TextUtils.equals(btnOrder.getText().toString(), "正序")){
						//倒序
						btnOrder.setText("倒序");
						btnOrder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_order_inverse, 0, 0, 0);
						fragChooseSelection.setOrder(true);
					}else{
						//正序
						btnOrder.setText("正序");
						btnOrder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_order, 0, 0, 0);
						fragChooseSelection.setOrder(false);
					}
				}
			}
		}else if(v.getId()==R.id.btn_menu_download){
			if(fragChooseSelection!=null && fragChooseSelection.getComicSerialData()!=null){
				if(fragChooseSelection.getComicSerialData().size()!=0){
					// Toggles the fragment's selection mode, only when episodes are loaded.
					fragChooseSelection.switchNeedChoose();
				}
			}
		}
	}

	private void getDataAndJumpToPlay(int position, int pageHistory){
		// A missing comic, a missing fragment, or a null or empty episode list all end in the same
		// "not found" toast.
		if(ComicData==null || fragChooseSelection==null || (fragChooseSelection!=null && fragChooseSelection.getComicSerialData()==null) || (fragChooseSelection!=null &&fragChooseSelection.getComicSerialData()!=null && fragChooseSelection.getComicSerialData().size()<=0)){
			UtilToast.show("没有找到您的漫画哟~");
		}else{
			// Rejects indexes outside the list, e.g. -1 from a history selection of 0, or 10 when
			// 10 episodes are loaded.
			if(position<0 || position>=fragChooseSelection.getComicSerialData().size()){
				UtilToast.show("没有找到您的漫画哟~");//数组越界
			}else{
				Intent intent=new Intent(this, ActivityComicPlay.class);
				intent.putExtra("position", position);
				intent.putExtra("pageHistory", pageHistory);
				intent.putExtra("ComicData", ComicData);
				// The player gets the start index, the page to resume on, the comic and the
				// fragment's full episode list.
				intent.putExtra("ComicSerialData", fragChooseSelection.getComicSerialData());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		}
	}
	
	@Override
	public void onSelectionItemClick(int position) {
		// Taps in the episode list always start at page 0.
		getDataAndJumpToPlay(position, 0);
	}
}
