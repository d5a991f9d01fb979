/*
 * Shows a comic's chapters as a grid of numbered cells. From the grid the reader can open a
 * chapter, mark several for offline download, or pay to unlock chapters beyond the free range. The
 * chapter list comes from the arguments, or from Api_iCarton.querySet when that list is empty, and
 * reaches the main thread through handler; getFreeSet then sets part_free and payStatus, which
 * both the click listener and the adapter read to decide what is locked. Selected chapters are
 * kept by sort number in choosePosition and handed to the download tables and DownComicServer,
 * while SelectionCacheData tracks downloaded or queued chapters from the database and from
 * DownloadEventHandle callbacks. Payment runs from DialogPay through createOrder and handlerPay to
 * SMS or Alipay, and each outcome ends in paySucc or payFail.
 */
package com.welrotro.cartoon.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.Api_iCarton;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanComicSerial;
import com.welrotro.cartoon.bean.BeanDownloadSelection;
import com.welrotro.cartoon.controller.DownloadEventHandle;
import com.welrotro.cartoon.db.DBHelperDownloadSelection;
import com.welrotro.cartoon.db.DBHelperDownloadSerial;
import com.welrotro.cartoon.db.DBHelperValidity;
import com.welrotro.cartoon.dialog.DialogInterstitialAD;
import com.welrotro.cartoon.dialog.DialogPay;
import com.welrotro.cartoon.dialog.DialogTips;
import com.welrotro.cartoon.server.DownComicServer;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.storage.UserPrefrences;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.cartoon.util.UtilToast;
import com.welrotro.pay.alipay.PayResult;
import com.welrotro.pay.sms.SmsPay;
import com.welrotro.view.BaseFragment;
import com.welrotro.view.ViewControlBtns;
import com.welrotro.view.ViewEmpty;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Implements the download event interface so finished chapters get their cache tag while the
 * fragment is resumed and registered.
 */
public class Fragment_Choose_Selection extends BaseFragment implements DownloadEventHandle.InterfaceDownloadEvent {

    public static final String TAG = Fragment_Choose_Selection.class.getSimpleName();

    private boolean isNeedTopbar = false;// 是否需要顶部标题栏
	private boolean isNeedChoose=false;// 是否需要显示选择
    private boolean isLightTheme = false;// true，白色主体；false，黑色主体
	/**
	 * Must be positive, since initData divides the available width by it to size the cells.
	 */
	private int numColumns=4;//列显示数
	
    private GridView mListView;
	/*titlebar*/
    private TextView tvTitle;
	/*end*/
    private ViewControlBtns mViewControlBtns;
	private ViewEmpty mViewEmpty;
	
	/*data*/
	private BeanComic ComicData;
	/**
	 * Keyed by set id and filled from the download database; a key present means the chapter is
	 * queued or downloaded, so outside choose mode it opens directly and it can never be selected
	 * again.
	 */
	HashMap<String, BeanDownloadSelection> SelectionCacheData;
	private ArrayList<BeanComicSerial> ComicSerialData=new ArrayList<BeanComicSerial>();
	/**
	 * Chapters whose sort is between 1 and part_free are free; getFreeSet keeps it at 1 or more.
	 */
	private int part_free=1;//1,前一章是免费的。
	/**
	 * Set to 0 by a valid subscription or a successful payment, which unlocks every chapter;
	 * otherwise it takes any non-negative code from getOrderSerial, and 3 also shows payStatusTips
	 * as a toast when a locked chapter is tapped.
	 */
	private int payStatus = 1;//0,无限制；1,有限制
	private String payStatusTips ="";
	private SelectionAdapter mAdapter;
	private LayoutInflater inflater;
	/**
	 * Holds chapter sort numbers rather than grid positions, so a selection survives setOrder
	 * reversing the list.
	 */
	private TreeSet<Integer> choosePosition;//当前选择的章节集合
	/**
	 * Side length in pixels of each square cell, computed in initData and applied by the adapter.
	 */
	private int cellSize;
	private OnChooseClickListener onChooseClickListener;	

	/**
	 * Sort number of the chapter being read; it is highlighted only outside choose mode.
	 */
	private int current_selection_sort=-1;
	
	/*order*/
	private ImageButton btnOrder;//order
    /*end*/
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Only these three host activities supply a listener; any other host leaves it null, and
		// every path that opens a chapter checks for null first.
		if (activity instanceof ActivityComicPlay) {
			this.onChooseClickListener = (ActivityComicPlay)activity;
		}else if (activity instanceof ActivityComicInfo) {
			this.onChooseClickListener = (ActivityComicInfo)activity;
		}else if (activity instanceof ActivityChooseSelection) {
			this.onChooseClickListener = (ActivityChooseSelection)activity;
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	this.inflater=inflater;
        // All of these argument keys are read unconditionally, so the fragment must be created
        // with arguments, and ComicData must be non-null because most methods dereference it.
        isNeedTopbar = getArguments().getBoolean("isNeedTopbar");
		isNeedChoose = getArguments().getBoolean("isNeedChoose");
        isLightTheme = getArguments().getBoolean("isLightTheme");
		numColumns=getArguments().getInt("numColumns");
		ComicData = (BeanComic) getArguments().getSerializable("ComicData");
		// May be null or empty; getDataSerial then fetches the list from the server and handler
		// replaces this field.
		ComicSerialData = (ArrayList<BeanComicSerial>) getArguments().getSerializable("ComicSerialData");
		
		// Descending comparator, so iteration yields higher sort numbers first.
		choosePosition=new TreeSet<Integer>(new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return rhs-lhs;//逆序
			}
		});
		
        return initView(inflater, R.layout.fragment_choose_selection);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Registration here is undone in onPause, so download events and SMS results are only
		// handled while the page is in the foreground.
		DownloadEventHandle.getInstance().regDownloadEventListener(this);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SENT_SMS_ACTION");
		// Listens for the SMS-sent broadcast whose result code SmsPayReceiver turns into success
		// or failure.
		getActivity().registerReceiver(SmsPayReceiver, intentFilter);  
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		DownloadEventHandle.getInstance().unRegDownloadEventListener(this);
		// Must stay paired with the registration in onResume, since unregistering a receiver that
		// is not registered throws.
		getActivity().unregisterReceiver(SmsPayReceiver);  
	}

    /**
     * 获取免费部末尾ID
     */
	public int getFreePart(){
		// Meaningful only after getFreeSet has run on loaded chapter data; before that it is the
		// initial 1.
		return part_free;
	}
    /**
     * 获取付费状态
     */
	public int getPayStatus(){
		// Returns 0 when unrestricted and any other value when chapters beyond part_free are
		// locked.
		return payStatus;
	}
	
	public String getPayStatusTips(){
		return payStatusTips;
	}
	
	public interface OnChooseClickListener {
		void onSelectionItemClick(int position);
	}
	
    /**
     * 设置是否显示多选框，默认不显示(此方法的调用不会触发notifyDataSetChanged())
     */
	public void setNeedChoose(boolean isNeedChoose) {
		// Updates the flag before the private overload reads it; cells keep their old highlight
		// until the next adapter redraw.
		this.isNeedChoose = isNeedChoose;
		setNeedChoose();
	}

	/**
	 * Needs mViewControlBtns from initView; initView calls it so the bar starts matching the
	 * isNeedChoose argument.
	 */
	private void setNeedChoose(){
		if(isNeedChoose){
			if(mViewControlBtns.getVisibility()!=View.VISIBLE){
				mViewControlBtns.setVisibility(View.VISIBLE);
			}
			mViewControlBtns.show();
		}else{
			mViewControlBtns.hide();
		}
	}
	
	/**
	 * Decides from the bar's visibility rather than the flag, then sets the flag to match what is
	 * shown.
	 */
	public void switchNeedChoose(){
		if(mViewControlBtns.getVisibility()!=View.VISIBLE){
			isNeedChoose=true;
			mViewControlBtns.show();
		}else{
			isNeedChoose=false;
			mViewControlBtns.hide();
		}
	}
    /**
     * 获取当前章节列表的内容
     */
	public ArrayList<BeanComicSerial> getComicSerialData(){
		return ComicSerialData;
	}
	
	public void setCurrentSelectionSort(int current_selection_sort){
		// Redraws only when the value changes; the highlight appears only while not in choose
		// mode.
		if(this.current_selection_sort!=current_selection_sort){
			this.current_selection_sort=current_selection_sort;
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
    @Override
    public View initView(LayoutInflater inflater, final int ResId) {
        View v = inflater.inflate(ResId, null);

        tvTitle = (TextView) v.findViewById(R.id.topbar_title);
        btnOrder=(ImageButton) v.findViewById(R.id.topbar_btn_order);
		mListView = (GridView) v.findViewById(R.id.listView_set);
		mViewControlBtns=(ViewControlBtns) v.findViewById(R.id.mViewControlBtns);
		mViewEmpty=(ViewEmpty) v.findViewById(R.id.mViewEmpty);
		// The retry button on the empty view reruns the whole load, including the cache lookup.
		mViewEmpty.setOnReplyClickListener(new ViewEmpty.OnReplyClickListener() {
			@Override
			public void onClick(View v) {
				getDataSerial();
			}
		});
		

		mListView.setNumColumns(numColumns);
		setNeedChoose();

		View topbar = v.findViewById(R.id.topbar);
		View topbarLine = v.findViewById(R.id.topbar_line);
		// The title comes from ComicData, so the top bar needs the comic passed in the arguments.
		if (isNeedTopbar) {
			topbar.setVisibility(View.VISIBLE);
			topbarLine.setVisibility(View.VISIBLE);
			tvTitle.setText(Common.doNullStr(ComicData.getName()));
		} else {
			topbar.setVisibility(View.GONE);
			topbarLine.setVisibility(View.GONE);
		}
		
		if (!isLightTheme) {// 黑色主体
			mViewControlBtns.setThemeDark();
		}


        return v;
    }

    @Override
    public void initData() {
		// Example: with a 1080-pixel screen, 4 columns and Common.getPixels(8) giving 24, the cell
		// is (1080 - 5*24) / 4 = 240 pixels, leaving one gap on each side of every column.
		if(isLightTheme){
			cellSize=(getResources().getDisplayMetrics().widthPixels-(numColumns+1)*Common.getPixels(8))/numColumns;
		}else{
			// The dark theme sizes cells from a fixed dimension resource instead of the screen
			// width.
			cellSize=(int) ((getResources().getDimension(R.dimen.choose_selection_width)-(numColumns+1)*Common.getPixels(8))/numColumns);
		}
		
		mAdapter=new SelectionAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// 列表点击事件
				BeanComicSerial bean = ComicSerialData.get(position);
				
				// Branch order matters: outside choose mode, a cached chapter opens directly even
				// if it lies beyond the free range.
				if(!isNeedChoose && SelectionCacheData!=null && SelectionCacheData.containsKey(bean.getSet_id())){
					if (onChooseClickListener != null) {
						onChooseClickListener.onSelectionItemClick(position);
					}
				}else if(bean.getSort()>=1 && bean.getSort()<=part_free || payStatus==0){
					if(isNeedChoose){
						//计入选择集合中
						if (SelectionCacheData == null || !SelectionCacheData.containsKey(bean.getSet_id())) {
							// Tapping toggles the chapter's sort number in or out of the
							// selection; cached chapters are skipped by the check above.
							if(choosePosition.contains(bean.getSort())){
								choosePosition.remove(bean.getSort());
							}else{
								choosePosition.add(bean.getSort());
							}
							mAdapter.notifyDataSetChanged();
							
							// The label flips to "deselect all" once the selection count reaches
							// part_free, e.g. 5 chosen with part_free 5, matching what select-all
							// would choose.
							if(choosePosition.size()>=part_free){
								mViewControlBtns.setLeftText("取消全选");
								mViewControlBtns.setRightTextColor(getResources().getColor(R.color.default_to_white));
							}else{
								mViewControlBtns.setLeftText("全选");
								// The start button looks active only while something is selected.
								mViewControlBtns.setRightTextColor(getResources().getColor(choosePosition.size()>0?R.color.default_to_white:R.color.text_grey));
							}
						}
					}else{
						if (onChooseClickListener != null) {
							onChooseClickListener.onSelectionItemClick(position);
						}
					}
				} else {
					// A locked chapter asks the server again through getOrderSeridSelection, which
					// either opens it or shows the payment dialog.
					if(payStatus==3) {
						UtilToast.show(payStatusTips);
					}
					getOrderSeridSelection(position);
				} 
			}
		});
        // onClick below handles this button.
        btnOrder.setOnClickListener(this);
		
		// Both buttons start grey because nothing is selected.
		mViewControlBtns.setLeft("全选",getResources().getColor(R.color.text_grey));
		mViewControlBtns.setRight("开始缓存",getResources().getColor(R.color.text_grey));
		mViewControlBtns.setOnBtnsClickListener(new ViewControlBtns.OnBtnsClickListener() {
			@Override
			public void onClickRight() {
				onClickBtnStartCache();
			}

			@Override
			public void onClickLeft() {
				onClickBtnSelectAll();
			}	
		});

		// Loading starts only after the adapter and listeners exist, since the load path redraws
		// through mAdapter.
		getDataSerial();
    }

    @Override
    public void onClick(View v) {
        if (v == btnOrder) {
			if(ComicSerialData!=null && ComicSerialData.size()>1){
				// The current direction is read from the first two items: ascending sort numbers
				// mean the list is flipped to descending, and otherwise back to ascending.
				if(ComicSerialData.get(0).getSort()<ComicSerialData.get(1).getSort()){
					btnOrder.setImageResource(R.drawable.icon_left_order_inverse);
					setOrder(true);
				}else{
					btnOrder.setImageResource(R.drawable.icon_left_order);
					setOrder(false);
				}
			}
        }
    }

	/**
	 * Sorts ComicSerialData in place, so positions later passed to the listener index into the new
	 * order; choosePosition holds sort numbers and is unaffected.
	 */
	public void setOrder(final boolean isReverse){
		if(ComicSerialData==null || ComicSerialData.size()==0) return;
		Collections.sort(ComicSerialData, new Comparator<BeanComicSerial>(){
            public int compare(BeanComicSerial lhs, BeanComicSerial rhs) {
                if( isReverse ) {
                	return (int) (rhs.getSort()-lhs.getSort());
                }else  {
                	return (int) (lhs.getSort()-rhs.getSort());
                }
            }
        });
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Unlike select-all, this picks every chapter not yet cached, whatever part_free is, and
	 * queues them at once.
	 */
	public void cacheAllSet(){
		choosePosition.clear();
		int part=ComicSerialData.size();

		// i runs from 1 to the list size, so each list element is read at index i-1.
		for(int i=1;i<=part;i++){
			if (SelectionCacheData == null || !SelectionCacheData.containsKey(ComicSerialData.get(i-1).getSet_id())) {
				choosePosition.add(ComicSerialData.get(i-1).getSort());
			}
		}
		onClickBtnStartCache();
	}
	
	public void onClickBtnSelectAll(){
		// Select-all only applies in choose mode and with a loaded list.
		if(!isNeedChoose) return;
		
		if(ComicSerialData ==null || ComicSerialData.size()<=0) return;
		choosePosition.clear();
		// The button's own label serves as the state: "取消全选" (deselect all) means the selection
		// was full, so the else branch leaves it cleared.
		if(!TextUtils.equals(mViewControlBtns.getLeftText(), "取消全选")){
			int part;
			// part is the smaller of the list size and part_free, e.g. 20 chapters with part_free
			// 5 selects sorts 1 to 5, minus any already cached.
			if(ComicSerialData.size()<part_free){
				part=ComicSerialData.size();
			}else{
				part=part_free;
			}
			for(BeanComicSerial bean:ComicSerialData){
				if (bean.getSort()>=1 && bean.getSort()<=part && (SelectionCacheData == null || !SelectionCacheData.containsKey(bean.getSet_id()))) {
					choosePosition.add(bean.getSort());
				}
			}
			mViewControlBtns.setLeftText("取消全选");
			mViewControlBtns.setRightTextColor(getResources().getColor(R.color.default_to_white));
		}else{
			mViewControlBtns.setLeftText("全选");
			mViewControlBtns.setRightTextColor(getResources().getColor(R.color.text_grey));
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Collects the selected chapters in list order, records the comic and its chapters as download
	 * tasks, and starts DownComicServer.
	 */
	private void onClickBtnStartCache(){
		if(choosePosition ==null || choosePosition.size()==0) return;
		
		ArrayList<BeanComicSerial> data =new ArrayList<BeanComicSerial>();
		for(BeanComicSerial bean:ComicSerialData){
			if(choosePosition.contains(bean.getSort())) data.add(bean);
		}
		DBHelperDownloadSerial.getInstance().addTask(ComicData.getType(), ComicData.getDx_id());
		DBHelperDownloadSelection.getInstance().addTask(ComicData.getDx_id(),data);
		UtilToast.show("已加入缓存队列");
		getActivity().startService(new Intent(getActivity(), DownComicServer.class));
		// Reloading the map makes the new chapters show the cache tag and blocks them from being
		// selected again.
		SelectionCacheData = DBHelperDownloadSelection.getInstance().selectSelectionToMap(ComicData.getDx_id());
		choosePosition.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Message codes for chapter loading, posted from the request callback to the main thread.
	 */
	private final int MSG_SERIAL_ERR = 11;
	private final int MSG_SERIAL_SUCC = 12;

	/**
	 * Created on the fragment's thread, so list and view updates run on the UI thread whatever
	 * thread the API callback used.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SERIAL_ERR:
				mViewEmpty.showEmpty((String)msg.obj);
				break;
			case MSG_SERIAL_SUCC:
				mViewEmpty.hide();
				ComicSerialData=(ArrayList<BeanComicSerial>) msg.obj;
				// Needs the new list in place first, because the fallback free count is derived
				// from its size.
				getFreeSet();
				mAdapter.notifyDataSetChanged();
				break;	
			}
			super.handleMessage(msg);
		}
	};
	
	private void getDataSerial(){
		//在加载/..显示之前判断缓存数据。
		SelectionCacheData = DBHelperDownloadSelection.getInstance().selectSelectionToMap(ComicData.getDx_id());
		
		// A list passed in the arguments is used as is, with no network request.
		if(ComicSerialData!=null&&ComicSerialData.size()>0){
			mViewEmpty.hide();
			getFreeSet();
			mAdapter.notifyDataSetChanged();	
		}else{
			mViewEmpty.showProgress();
			Api_iCarton.querySet(ComicData.getDx_id(), new ApiRequest(){
				@Override
				public void onResult(BeanRequest bean) {
					if (!bean.isSuccess()) {
						handler.sendMessage(handler.obtainMessage(MSG_SERIAL_ERR, bean.getErrInfo()));
					}else{
						try {
							JSONObject json=new JSONObject(bean.getResult());
							ArrayList<BeanComicSerial> data=ApiPublic.readJsonList(json.getJSONArray("items"), BeanComicSerial.class);
							// A null parse result is shown as the empty state with a fixed message
							// rather than an empty grid.
							if(data == null){
								handler.sendMessage(handler.obtainMessage(MSG_SERIAL_ERR, "没有数据哟~"));
							}else{
								handler.sendMessage(handler.obtainMessage(MSG_SERIAL_SUCC, data));
							}
						} catch (Exception e) {
							handler.sendMessage(handler.obtainMessage(MSG_SERIAL_ERR,SoftApplication.getDefErrTips("数据异常："+e.getMessage())));
						}
					}
				}
				});
		}
	}
	
	private void getOrderSerial(){
		// Only non-negative codes overwrite payStatus; a negative code keeps the current value.
		// The grid is not redrawn here, so lock tags change on the next redraw.
		Api_Fanfei.getOrderSerid(ComicData.getDx_id(), new ApiRequest(){
			@Override
			public void onResult(BeanRequest bean) {
				if(bean.getErrCode()>=0){
					payStatus=bean.getErrCode();
					payStatusTips=bean.getErrInfo();
				}	
			}
		});
	}
	
	private void getFreeSet(){
		//已订阅
		boolean isValid=DBHelperValidity.getInstance().isValid(ComicData.getDx_id());
		
		// A valid subscription stored locally lifts all limits and skips the server query.
		if(isValid){
			payStatus=0;
		}else{
			if(ComicData.getPart_free()>0){
				part_free=ComicData.getPart_free();
			}else{
				// Fallback when the comic gives no free count: e.g. 40 chapters times a factor of
				// 0.2 gives 8; a result below 1 is raised to 1.
				part_free=(int) (ComicSerialData.size() * UserPrefrences.getFreeSet());
				if(part_free<1){
					part_free=1;
				}
			}
			
			getOrderSerial();
			
		}
		
	}
	
	/**
	 * A server code of 0 opens the chapter; any other code opens the payment dialog for the same
	 * position.
	 */
	public void getOrderSeridSelection(final int position){
		Api_Fanfei.getOrderSerid2(ComicData.getDx_id(), new ApiRequest(){
			@Override
			public void onResult(final BeanRequest bean) {
				// A page closed before the answer came has nothing to open or pay from.
				if (getActivity() == null) return;
				// The result is handled on the UI thread because it may open an activity or a
				// dialog.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(bean.getErrCode()==0){
							if (onChooseClickListener != null) {
								onChooseClickListener.onSelectionItemClick(position);
							}
						}else{
							pay(position);
						}
					}
				});
			}
		});
	}
	
	/**实现虚方法:method of Interface-DownloadEventHandle,下载的选集完成事件，当缓存服务缓存时触发*/
	@Override
	public void onDownloadSelectionOver(String serial_id, String set_id) {
		// Events for other comics are ignored; the record is re-read so the tag reflects its
		// stored status.
		if(TextUtils.equals(ComicData.getDx_id(), serial_id)){
			BeanDownloadSelection bean=DBHelperDownloadSelection.getInstance().selectSelectionSet(serial_id, set_id);
			if(bean!=null){
				// The map may still be null if no chapters were loaded, so it is created on first
				// use.
				if(SelectionCacheData==null){
					SelectionCacheData=new HashMap<String, BeanDownloadSelection>();
				}
				SelectionCacheData.put(set_id, bean);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	/**实现虚方法:method of Interface-DownloadEventHandle,下载的选集页数事件*/
	@Override
	public void onDownloadComicPicOver(String serial_id, String set_id, int size) {
		//当前没使用
	}
	/**实现虚方法:method of Interface-DownloadEventHandle,下载的选集实体事件*/
	@Override
	public void onDownloadComicEntity(String serial_id, String set_id, int sizeCount) {
		//当前没使用
	}
	
	/**
	 * Reads the fragment's list, selection, cache map and pay state directly, so any change to
	 * them needs notifyDataSetChanged to show.
	 */
	public class SelectionAdapter  extends BaseAdapter{
		private ViewHolder holder = null;
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView=inflater.inflate(R.layout.listview_choose_selection, parent, false);
				holder.set=(TextView) convertView.findViewById(R.id.set);
				holder.tag_free=(ImageView) convertView.findViewById(R.id.tag_free);
				holder.tag_cache=(ImageView) convertView.findViewById(R.id.tag_cache);
				// Width and height are both set to cellSize, making every cell square.
				holder.set.getLayoutParams().width=holder.set.getLayoutParams().height=cellSize;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			BeanComicSerial bean = ComicSerialData.get(position);
			// Shows the chapter's sort number, not its grid position.
			holder.set.setText(""+bean.getSort());
			
			if(isLightTheme){
				// The && binds tighter than ||: a cell is highlighted when selected, or when it is
				// the current chapter outside choose mode.
				if(choosePosition.contains(bean.getSort()) || current_selection_sort==bean.getSort() && !isNeedChoose){
					holder.set.setBackgroundResource(R.drawable.choose_selection_white_sel);
					holder.set.setTextColor(getResources().getColor(R.color.default_color));
				}else{
					holder.set.setBackgroundResource(R.drawable.choose_selection_white);
					holder.set.setTextColor(getResources().getColor(R.color.text_black));
				}
					
			}else{
				if(choosePosition.contains(bean.getSort()) || current_selection_sort==bean.getSort() && !isNeedChoose){
					holder.set.setBackgroundResource(R.drawable.choose_selection_black_sel);
					holder.set.setTextColor(getResources().getColor(R.color.default_color));
				}else{
					holder.set.setBackgroundResource(R.drawable.choose_selection_black);
					holder.set.setTextColor(getResources().getColor(R.color.white));
				}
			}
			
			// Mirrors the click test: the lock tag shows for sorts outside 1..part_free unless
			// payStatus is 0.
			if(payStatus!=0 && 
					(bean.getSort()<1 || bean.getSort()>part_free)){
				holder.tag_free.setVisibility(View.VISIBLE);
			}else{
				holder.tag_free.setVisibility(View.GONE);
			}

			if (SelectionCacheData != null && SelectionCacheData.containsKey(bean.getSet_id())) {
				holder.tag_cache.setVisibility(View.VISIBLE);
				// Status 3 gets the finished icon; any other status gets the plain cache icon.
				if (SelectionCacheData.get(bean.getSet_id()).getStatus() == 3) {
					holder.tag_cache.setImageResource(R.drawable.ic_choose_selection_cache_ok);
				} else {
					holder.tag_cache.setImageResource(R.drawable.ic_choose_selection_cache);
				}
			} else {
				// The image is cleared before hiding so a recycled cell does not keep a previous
				// chapter's icon.
				holder.tag_cache.setImageResource(R.drawable.trans);
				holder.tag_cache.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return ComicSerialData==null?0:ComicSerialData.size();
		}

		@Override
		public Object getItem(int position) {
			// Item lookups are not used; clicks read ComicSerialData by position directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
	    private final class ViewHolder {
	    	private TextView set;
	    	private ImageView tag_free;
	    	private ImageView tag_cache;
	    }
	}

	/*----------- sms pay--------------*/
	private void smsPayTips(final String orderId) {
		// Falls back to a fixed label when the phone number is unknown.
		String phone = Common.getMsisdn();
		if(TextUtils.isEmpty(phone)) {
			phone = "电信手机";
		}
        final DialogTips dialog = new DialogTips(getActivity());
        dialog.setData( "《"+ComicData.getName()+"》", "你将使用"+phone+"话费支付"+Common.double2string(ComicData.getPrice())+"元", "取消","确定");
        dialog.setBtnClickListener(new DialogTips.ResultDialog() {
			@Override
			public void resultOk() {
				// A true result means the SMS was sent; the progress dialog then stays until
				// SmsPayReceiver hides it.
				boolean status = SmsPay.getInstance().pay(ComicData.getPrice(), ComicData.getDx_id(), orderId);
				if(status) {
					showProgressDialog("短信支付中...");
				}else {
					payFail();
				}
				dialog.dismiss();
			}
			
			@Override
			public void resultCancel() {
				dialog.dismiss();
			}
		});
        dialog.show();
	};
	
	/**
	 * Handles the SMS-sent broadcast while registered; the broadcast result code decides success,
	 * and a null intent counts as failure.
	 */
	private BroadcastReceiver SmsPayReceiver = new BroadcastReceiver() {  
              
            @Override  
            public void onReceive(Context context, Intent intent) {  
            	hideProgressDialog();
            	if(intent == null) {
            		payFail();
            		return;
            	}
                switch(getResultCode()) {  
		              case Activity.RESULT_OK: 
		            	  String action = intent.getAction();
		            	  String phoneNumber = intent.getStringExtra("phoneNumber");
		            	  String serial_id = intent.getStringExtra("serial_id");
		            	  double money = intent.getDoubleExtra("money", 0);
		            	  Log.e("info", "收到短信收发的广播事件："+action+","+phoneNumber+","+serial_id+","+money);
		            	  // Uses the serial id carried in the broadcast, not ComicData.
		            	  paySucc(serial_id);
		                  break;  
		              default:
		            	  payFail();
		                  break;  
                }  
            }  
  
        };  
		
	/*----------buy ----------*/
    private void paySucc(String serial_id){
		// Records the subscription locally so getFreeSet treats the comic as valid later; the grid
		// is not redrawn here.
		UtilToast.show("订购成功");
		// 订购成功后要更新本地数据库
		DBHelperValidity.getInstance().addTask(serial_id, 0);
		payStatus=0;//0,无限制；1,有限制
	}
	
	private void payFail() {
		payFail("订购失败，请稍候重试！");
	}
	 
	private void payFail(String errInfo) {
		// Returns when the fragment is detached, since the dialog needs an activity.
		if(getActivity() == null) return;
		final DialogTips dialog = new DialogTips(getActivity());
        dialog.setData( null, errInfo, "返回","重新订购");
        dialog.setBtnClickListener(new DialogTips.ResultDialog() {
			@Override
			public void resultOk() {
				// The retry calls pay() with position -1, so it never offers the free-watch
				// option.
				pay();
				dialog.dismiss();
			}		
			@Override
			public void resultCancel() {
				dialog.dismiss();
			}
		});
        dialog.show();
	};
	
	public void pay() {
		// Position -1 means no chapter, so the ad option is not shown and nothing can be opened
		// afterwards.
		pay(-1);
	};
	
	/**
	 * Both buttons are checked by label, because setBtnText below can place "订购" (order) on either
	 * side; type 0 is SMS, 1 is Alipay, and 2 only shows a toast.
	 */
	public void pay(final int position) {
		final DialogPay dialog = new DialogPay(getActivity());
		dialog.setBtnClickListener(new DialogPay.ResultDialog() {
			@Override
			public void callback(boolean isBtnLeft, int type) {
				if(isBtnLeft) {
					if(TextUtils.equals(dialog.getBtnLeft(), "免费看")) {
						DialogInterstitialAD ad = new DialogInterstitialAD(getActivity());
						ad.setAdClickListener(new DialogInterstitialAD.ResultAd() {
							@Override
							public void AdClick() {
								if (onChooseClickListener != null) {
									onChooseClickListener.onSelectionItemClick(position);
								}
							}
						});
						ad.showInterstitialAD(ComicData.getProduct_id());
						ad.show();
					}else if(TextUtils.equals(dialog.getBtnLeft(), "订购")) {
						if (type == 0) {
							createOrder(0);
						}else if(type == 1){
							createOrder(1);
						}else if(type == 2) {
							UtilToast.show("微信支付，后续支持");
						}
					}
					dialog.dismiss();
				}else {
					if(TextUtils.equals(dialog.getBtnRight(), "免费看")) {
						DialogInterstitialAD ad = new DialogInterstitialAD(getActivity());
						ad.setAdClickListener(new DialogInterstitialAD.ResultAd() {
							@Override
							public void AdClick() {
								if (onChooseClickListener != null) {
									onChooseClickListener.onSelectionItemClick(position);
								}
							}
						});
						ad.showInterstitialAD(ComicData.getProduct_id());
						ad.show();
					}else if(TextUtils.equals(dialog.getBtnRight(), "订购")) {
						if (type == 0) {
							createOrder(0);
						}else if(type == 1){
							createOrder(1);
						}else if(type == 2) {
							UtilToast.show("微信支付，后续支持");
						}
					}
					dialog.dismiss();
				}
			}
		});
		
		dialog.setContent("《" + ComicData.getName() + "》", Common.double2string(ComicData.getPrice()) + "元/部，自订购时间起"
				+ ComicData.getValidity() + "天内有效。");
		boolean isPopupAd = ConfigPrefrences.getAppContentIsPopup();
		// The free-watch ad is offered only when every condition holds and both ad ids are
		// configured; otherwise the dialog gets cancel and order.
		if(!Common.isUseTelneTecSDK() && payStatus != 0 && position>=0 &&isPopupAd && !(getActivity() instanceof ActivityChooseSelection)) {
			String gdt_appid = ConfigPrefrences.getGdt_appid();
			String gdt_popupid = ConfigPrefrences.getGdt_popupid();
			if(TextUtils.isEmpty(gdt_appid) || TextUtils.isEmpty(gdt_popupid)) {
				dialog.setBtnText("取消", "订购");
			} else {
				dialog.setBtnText("订购","免费看");
			}
		} else {
			dialog.setBtnText("取消", "订购");
		}
		dialog.show();
	}
	
	private final int MSG_CREATEORDER_ERR = 21;
	private final int MSG_CREATEORDER_SUCC = 22;
	private final int MSG_ALIPAY = 23;
	/**
	 * Payment messages: arg1 carries the pay type chosen in createOrder, and obj carries the order
	 * id or the signed payment string.
	 */
	public Handler handlerPay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CREATEORDER_ERR:
				hideProgressDialog();
				payFail();
				break;
			case MSG_CREATEORDER_SUCC:
				hideProgressDialog();
				String paySign = (String) msg.obj;
				// Type 0 asks to confirm the SMS charge; type 1 hands the signed string to Alipay.
				if(msg.arg1 == 0) {
					smsPayTips(paySign); 
				}else if(msg.arg1 == 1){
					alipay(paySign);
				}
				break;
			case MSG_ALIPAY:
				// Parses the raw string returned by PayTask to get the status code.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					paySucc(ComicData.getDx_id());
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					// 9000——订单支付成功
					// 8000——正在处理中
					// 4000——订单支付失败
					// 6001——用户中途取消
					// 6002——网络连接出错
					if (TextUtils.equals(resultStatus, "8000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						paySucc(ComicData.getDx_id());
					}else {
						// Any other status opens the failure dialog, which offers another try.
						payFail();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void createOrder(final int pay_type) {
		// The progress dialog is closed by handlerPay on both the success and the error message.
		showProgressDialog("订单创建中...");
		Api_Fanfei.createOrder(ComicData, pay_type, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				if (!bean.isSuccess()) {
					handlerPay.sendEmptyMessage(MSG_CREATEORDER_ERR);
				} else {
					try {
						JSONObject json = new JSONObject(bean.getResult());
						if(pay_type == 0) {
							// For SMS the order id comes from the parsed data object; an empty id
							// counts as failure.
							String orderId = ((JSONObject)bean.getData()).getString("orderId");
							if(TextUtils.isEmpty(orderId)) {
								handlerPay.sendEmptyMessage(MSG_CREATEORDER_ERR);
							}else {
								handlerPay.sendMessage(handler.obtainMessage(MSG_CREATEORDER_SUCC,pay_type, 0, orderId));
							}
						}else if(pay_type == 1){
							// For Alipay a missing or empty paySign counts as failure.
							if(json.isNull("paySign")) {
								handlerPay.sendEmptyMessage(MSG_CREATEORDER_ERR);
							} else {
								String paySign = json.getString("paySign");
								if(TextUtils.isEmpty(paySign)) {
									handlerPay.sendEmptyMessage(MSG_CREATEORDER_ERR);
								}else {
									handlerPay.sendMessage(handler.obtainMessage(MSG_CREATEORDER_SUCC,pay_type, 0, paySign));
								}
							}
						}else {
							// Any other pay type is treated as an order error.
							handlerPay.sendEmptyMessage(MSG_CREATEORDER_ERR);
						}
					} catch (Exception e) {
						handlerPay.sendEmptyMessage(MSG_CREATEORDER_ERR);
					}
				}
			}
		});
	}
	
	/* ----------- alipay--------------- */
	private void alipay(final String payInfo) {
		// PayTask.pay blocks until the payment ends, so it runs on its own thread and posts its
		// result back.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(getActivity());
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				// The result goes to handlerPay so PayResult parsing and any dialogs run on the
				// main thread.
				Message msg = new Message();
				msg.what = MSG_ALIPAY;
				msg.obj = result;
				handlerPay.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
