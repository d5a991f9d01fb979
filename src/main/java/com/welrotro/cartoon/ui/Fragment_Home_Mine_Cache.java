/*
 * Shows the cached serials stored in DBHelperDownloadSerial as a list. From each row the user can
 * pause or resume that serial's download, and an edit mode supports multi-select deletion.
 * onResume reloads the list and registers for download events, and onPause unregisters again; a
 * finished selection download reloads the list while the fragment is visible. Edit mode is entered
 * through switchEditType or setEditType, and both call editTypeShow, which clears the selection
 * and wires the host ActivityMain's bottom buttons to select-all and delete. onClickBtnDelete then
 * removes the chosen rows locally and from three database tables.
 */
package com.welrotro.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.bean.BeanDownloadSerial;
import com.welrotro.cartoon.controller.DownloadEventHandle;
import com.welrotro.cartoon.db.DBHelperComicPic;
import com.welrotro.cartoon.db.DBHelperDownloadSelection;
import com.welrotro.cartoon.db.DBHelperDownloadSerial;
import com.welrotro.cartoon.server.DownComicServer;
import com.welrotro.cartoon.util.DataCleanManager;
import com.welrotro.cartoon.util.UtilToast;
import com.welrotro.view.BaseFragment;
import com.welrotro.view.CarlListView;
import com.welrotro.view.ViewControlBtns;
import com.welrotro.view.ViewEmpty;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

public class Fragment_Home_Mine_Cache extends BaseFragment implements DownloadEventHandle.InterfaceDownloadEvent {

	public static final String TAG = Fragment_Home_Mine_Cache.class.getSimpleName();
	/**
	 * Kept from onCreateView so the adapter can inflate rows with it.
	 */
	private LayoutInflater inflater;
	private CarlListView mListView;
	private ViewEmpty mViewEmpty;
	private Adapter mAdapter;
	/**
	 * Replaced as a whole by each getData call; it may be null if selectList returns null, which
	 * getCount and getDataCount both allow for.
	 */
	private ArrayList<BeanDownloadSerial> cartoonData = new ArrayList<BeanDownloadSerial>();//漫画数据
	//编辑状态相关
	private boolean isEditType = false; //是否是 编辑状态 默认false  true 为是
	/**
	 * Indices into cartoonData, kept highest first by the comparator in editTypeShow. Created on
	 * the first entry into edit mode and emptied whenever editTypeShow shows edit mode.
	 */
	private TreeSet<Integer> choosePosition; //选中项

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater=inflater;
		return initView(inflater, R.layout.fragment_home_mine_child);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made to the cache while the fragment was
		// paused.
		getData();
		DownloadEventHandle.getInstance().regDownloadEventListener(this);

		MobclickAgent.onPageStart(TAG); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here balances the registration in onResume, so download events only reach
		// this fragment while it is resumed.
		DownloadEventHandle.getInstance().unRegDownloadEventListener(this);

		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		View v=inflater.inflate(ResId, null);
		this.mListView=(CarlListView)v.findViewById(R.id.mlistview);
		this.mListView.addFooterPageView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of data indices, so list position 1 is cartoonData
				// index 0; anything outside the data range, such as the footer row after the last
				// item, is ignored.
				position = position -1;
				if(position<0||position>=cartoonData.size() ) return;
				if(isEditType){
					// Toggles the row; the delete button then reads plain "删除" in the light colour
					// when nothing is chosen, or shows the count, e.g. "删除(3)" after three rows
					// are picked.
					if(choosePosition.contains(position))choosePosition.remove(position);
					else choosePosition.add(position);
					mAdapter.notifyDataSetChanged();
					if(getActivity() instanceof ActivityMain){
						if(choosePosition.size()==0) ((ActivityMain)getActivity()).mViewControlBtns.setRight("删除", getResources().getColor(R.color.default_color_light));
						else ((ActivityMain)getActivity()).mViewControlBtns.setRight("删除("+choosePosition.size()+")", getResources().getColor(R.color.default_color));
					}
				} else {
					// Outside edit mode a tap opens the selection screen for that serial, passing
					// its title and serial_id.
					Intent i = new Intent(getActivity(),ActivityCacheSelection.class);
					i.putExtra("title", cartoonData.get(position).getTitle());
					i.putExtra("serial_id", cartoonData.get(position).getSerial_id());
					getActivity().startActivity(i);
					getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}
			}
		});
		mViewEmpty=(ViewEmpty)v.findViewById(R.id.mViewEmpty);
		// The retry action on the empty view simply reloads from the database.
		mViewEmpty.setOnReplyClickListener(new ViewEmpty.OnReplyClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		return v;
	}
	
	@Override
	public void initData() {
		mAdapter=new Adapter();
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {

	}
	
	private void getData(){
		cartoonData = DBHelperDownloadSerial.getInstance().selectList();
		// The footer shows the record count when there is data and is blanked otherwise.
		if(cartoonData!=null && cartoonData.size()>0){
			mViewEmpty.hide();
			mListView.setFooterMsg("共"+cartoonData.size()+"条记录", -1);
		} else {
			mListView.setFooterMsg("", -1);
			mViewEmpty.showEmpty("没有缓存记录");
		}
		// editTypeShow runs after the reload so selected indices from the old list are dropped and
		// the parent's edit button follows the new count.
		editTypeShow();
		mAdapter.notifyDataSetChanged();
	}
	
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cartoonData==null?0:cartoonData.size();
		}

		@Override
		public Object getItem(int position) { return null; }

		@Override
		public long getItemId(int position) { return 0; }

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// holder is an adapter field reassigned on every call, so it only describes the row
			// being bound right now.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_mine_cache, parent, false);
				holder.tvName = (TextView)convertView.findViewById(R.id.name);
				holder.tvDec1 = (TextView)convertView.findViewById(R.id.dec1);
				holder.tvDec2 = (TextView)convertView.findViewById(R.id.dec2);
				holder.check = (ImageView)convertView.findViewById(R.id.checkbox);
				holder.photo = (ImageView)convertView.findViewById(R.id.photo);
				holder.mProgress = (ProgressBar)convertView.findViewById(R.id.progress);
				holder.btnStatus = (TextView)convertView.findViewById(R.id.btnStatus);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			final BeanDownloadSerial bean = cartoonData.get(position);
			holder.tvName.setText(bean.getTitle());
			Glide.with(getActivity()).load(ApiPublic.getImageUrl(bean.getCover())).error(R.drawable.default_loadimage).into(holder.photo);
			// Type 1 gets the comic icon; every other type gets the animation icon.
			if(bean.getType()==1)
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_comic, 0, 0, 0);
			else
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_animation, 0, 0, 0);
			// Each branch sets every widget because recycled rows keep whatever the previous item
			// left; e.g. the hidden progress bar is reset to 0 of 1.
			switch (bean.getDownload_status()) {
			// Status 0 is waiting: grey progress of current over total episodes and a resume
			// button.
			case 0: //等待下载 
				holder.tvDec1.setText("缓存中："+bean.getSelection_current()+"/"+bean.getSelection_count()+"集");
				holder.tvDec2.setText("");
				holder.tvDec2.setVisibility(View.GONE);
				holder.mProgress.setVisibility(View.VISIBLE);
				holder.mProgress.setMax(bean.getSelection_count());
				holder.mProgress.setProgress(bean.getSelection_current());
				holder.mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_download_grey));
				holder.btnStatus.setText("继续");
				holder.btnStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_continue, 0, 0);
				holder.btnStatus.setTextColor(getResources().getColor(R.color.default_color));
				break;
			// Status 1 is active: coloured progress and a pause button.
			case 1: //下载中 0 等待下载 1下载中 2下载完成
				holder.tvDec1.setText("缓存中："+bean.getSelection_current()+"/"+bean.getSelection_count()+"集");
				holder.tvDec2.setText("");
				holder.tvDec2.setVisibility(View.GONE);
				holder.mProgress.setVisibility(View.VISIBLE);
				holder.mProgress.setMax(bean.getSelection_count());
				holder.mProgress.setProgress(bean.getSelection_current());
				holder.mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_download));
				holder.btnStatus.setText("暂停");
				holder.btnStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_pause_nor, 0, 0);
				holder.btnStatus.setTextColor(getResources().getColor(R.color.text_grey));
				break;
			case 2: //下载完成
				// Status 2 shows the episode count and the total disk size formatted by
				// DataCleanManager.
				holder.tvDec1.setText("已缓存："+bean.getSelection_count()+"集");
				holder.tvDec2.setText("共占用："+DataCleanManager.getFormatSize(bean.getCount_disk_size()));
				holder.tvDec2.setVisibility(View.VISIBLE);
				holder.mProgress.setVisibility(View.GONE);
				holder.mProgress.setProgress(0);
				holder.mProgress.setMax(1);
				holder.mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_download));
				// Blank button text marks the button as inactive for the click listener below.
				holder.btnStatus.setText("");
				holder.btnStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.trans, 0, 0);
				holder.btnStatus.setTextColor(getResources().getColor(R.color.text_grey));
				break;
			default:
				holder.tvDec1.setText("");
				holder.tvDec2.setText("");
				holder.tvDec2.setVisibility(View.GONE);
				holder.mProgress.setVisibility(View.GONE);
				holder.mProgress.setProgress(0);
				holder.mProgress.setMax(1);
				holder.mProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_download));
				holder.btnStatus.setText("");
				holder.btnStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.trans, 0, 0);
				holder.btnStatus.setTextColor(getResources().getColor(R.color.text_grey));
				break;
			}
			if(isEditType){
				holder.check.setVisibility(View.VISIBLE);
				if(choosePosition!=null && choosePosition.contains(position)) holder.check.setImageResource(R.drawable.checkbox2_on);
				else holder.check.setImageResource(R.drawable.checkbox2_off);
			} else holder.check.setVisibility(View.GONE);
			// A new listener per bind captures the bean of the row currently shown in this
			// recycled view.
			holder.btnStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// v is this row's status button
					if(TextUtils.isEmpty(((TextView) v).getText().toString())) return;
					// Rows with status 2 or an unknown status have blank text and have already
					// returned; resuming writes status 1 to bean and database and starts
					// DownComicServer, while pausing only writes status 0.
					if(bean.getDownload_status()==0){ //继续
						bean.setDownload_status(1);
						DBHelperDownloadSerial.getInstance().updateTaskStatusSerial(bean.getSerial_id(), 1);
						getActivity().startService(new Intent(getActivity(),DownComicServer.class));
					} else if(bean.getDownload_status()==1){ //暂停
						bean.setDownload_status(0);
						DBHelperDownloadSerial.getInstance().updateTaskStatusSerial(bean.getSerial_id(), 0);
					} else if(bean.getDownload_status()==2){ //完成
					}
					// Redraws so the button swaps between resume and pause.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		private ViewHolder holder = null;
		private  final class ViewHolder {
			private TextView tvName,tvDec1,tvDec2,btnStatus;
			private ImageView check,photo;
			private ProgressBar mProgress;
		}
	}
	
	/***************************************** 编辑状态 相关  *****************************************/
	public boolean isEditType(){
		return isEditType;
	}
	/**
	 * Used by editTypeShow to decide whether the parent's edit button is visible.
	 */
	public int getDataCount(){
		return cartoonData==null?0:cartoonData.size();
	}
	public void switchEditType(){
		isEditType = !isEditType;
		editTypeShow();
	}
	public void setEditType(boolean isEdit){
		isEditType = isEdit;
		editTypeShow();
	}
	
	/**
	 * Applies the current isEditType to the UI: in edit mode it creates or clears choosePosition
	 * and sets up the bottom buttons, otherwise it hides them. In both cases it refreshes the
	 * parent's edit button and the list.
	 */
	public void editTypeShow(){
		if(isEditType){
			if(choosePosition==null)
				choosePosition = new TreeSet<Integer>(new Comparator<Integer>() {
					@Override
					public int compare(Integer lhs, Integer rhs) {
						// Highest index first, so onClickBtnDelete removes later rows before
						// earlier ones and the remaining indices stay valid; indices are never
						// negative, so the subtraction cannot overflow.
						return rhs-lhs; //按照position倒叙排列
					}
				});
			// The buttons below start from nothing chosen, and indices into an older list must not
			// survive a reload.
			choosePosition.clear();
			if(getActivity() instanceof ActivityMain) {
				ActivityMain am = (ActivityMain) getActivity();
				am.mViewControlBtns.show();
				am.mViewControlBtns.setLeftText("全选");
				am.mViewControlBtns.setRight("删除", getResources().getColor(R.color.default_color_light));
				am.mViewControlBtns.setOnBtnsClickListener(new ViewControlBtns.OnBtnsClickListener() {
					@Override
					public void onClickRight() {
						onClickBtnDelete();
					}

					@Override
					public void onClickLeft() {
						onClickBtnSelectAll();
					}
				});
			}
		} else {
			if (getActivity() instanceof ActivityMain)
				((ActivityMain) getActivity()).mViewControlBtns.hide();
		}
		// The parent's edit button is only updated while its pager shows page 1; it is hidden when
		// the list is empty and reads "取消" in edit mode, "编辑" otherwise.
		if (getActivity() instanceof ActivityMain) {
			Fragment f = ((ActivityMain) getActivity()).getSupportFragmentManager().findFragmentByTag(Fragment_Home_Mine.TAG);
			if (f != null && f instanceof Fragment_Home_Mine && ((Fragment_Home_Mine) f).mViewPager.getCurrentItem() == 1)
				((Fragment_Home_Mine) f).setBtnEditShow(getDataCount() > 0 ? View.VISIBLE : View.GONE, isEditType() ? "取消" : "编辑");
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The left button's own text holds the toggle state: "取消全选" means everything is chosen, so the
	 * selection stays cleared; otherwise every index from 0 to size-1 is added. Outside
	 * ActivityMain the selection is only cleared.
	 */
	private void onClickBtnSelectAll(){
		if(isEditType){
			choosePosition.clear();
			if(getActivity() instanceof ActivityMain) {
				ActivityMain am = (ActivityMain) getActivity();
				if (TextUtils.equals(am.mViewControlBtns.getLeftText(), "取消全选")) {
					am.mViewControlBtns.setLeftText("全选");
					am.mViewControlBtns.setRight("删除", getResources().getColor(R.color.default_color_light));
				} else {
					for (int i = 0, size = cartoonData.size(); i < size; i++)
						choosePosition.add(i);
					am.mViewControlBtns.setLeftText("取消全选");
					am.mViewControlBtns.setRight("删除(" + choosePosition.size() + ")", getResources().getColor(R.color.default_color));
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadComicEntity(String serial_id, String set_id, int sizeCount) { }
	@Override
	public void onDownloadComicPicOver(String serial_id, String set_id, int size) { }
	@Override
	public void onDownloadSelectionOver(String serial_id, String set_id) {
		// Events arriving while the fragment is hidden are skipped; the next onResume reloads
		// anyway.
		if(!isVisible()) return;
		getData();
	}
	/**
	 * Walks the chosen indices highest first, collecting quoted serial ids and removing each row
	 * from cartoonData. With ids s0, s1, s2 and rows 0 and 2 chosen, it visits 2 then 0 and builds
	 * "'s2','s0'". That list goes to all three database helpers.
	 */
	private void onClickBtnDelete(){
		if(!isEditType || choosePosition==null || choosePosition.size()==0)return;
		StringBuffer ids = new  StringBuffer();
		for(int position:choosePosition){
			ids.append("'").append(cartoonData.get(position).getSerial_id()).append("',");
			cartoonData.remove(cartoonData.get(position));
		}

		choosePosition.clear();
		// Drops the trailing comma; the guard above ensures at least one id was appended.
		String serial_ids =  ids.toString().substring(0, ids.length()-1);
		DBHelperDownloadSerial.getInstance().deleteBySerialId(serial_ids);
		DBHelperDownloadSelection.getInstance().deleteBySerialId(serial_ids);
		DBHelperComicPic.getInstance().deleteByMoreId(serial_ids);
		UtilToast.show("已删除");

		// Deleting the last row leaves edit mode; otherwise edit mode stays on, and editTypeShow
		// resets the buttons for a new selection.
		if(cartoonData.size()==0) {
			mListView.setFooterMsg("", -1);
			mViewEmpty.showEmpty("没有任何缓存记录");
			isEditType=false;
		} else {
			mListView.setFooterMsg("共" + cartoonData.size() + "条记录", -1);
			isEditType=true;
		}
		editTypeShow();
	}
}
