/*
 * Lists the cached episodes of one serial from the download-selection database, showing each row's
 * status, size and progress. From here the user can pause, resume or read an episode, or pick rows
 * in edit mode and delete them. getData rebuilds selectionData and the set_id-to-row map on every
 * resume and on download-finish events, while picture-finish events raise one row's progress in
 * place through that map. choosePosition keeps picked rows in descending order so rows can be
 * removed by index. The "more" button and reading both query the network and pass the result to
 * the handler, which starts ActivityChooseSelection or ActivityComicPlay.
 */
package com.welrotro.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.welrotro.cartoon.db.DBHelperComicPic;
import com.welrotro.cartoon.db.DBHelperDownloadSelection;
import com.welrotro.cartoon.db.DBHelperDownloadSerial;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.server.DownComicServer;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.DataCleanManager;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.cartoon.util.UtilToast;
import com.welrotro.view.BaseActivity;
import com.welrotro.view.ViewActionBar;
import com.welrotro.view.ViewControlBtns;
import com.welrotro.view.ViewControlDisk;
import com.welrotro.view.ViewEmpty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONObject;

/***
 * 缓存选集
 */
public class ActivityCacheSelection extends BaseActivity implements DownloadEventHandle.InterfaceDownloadEvent {

	/**
	 * Read from the "serial_id" intent extra; every database call and download-event filter on
	 * this screen is scoped by it.
	 */
	private String serial_id;
	private ViewControlDisk mViewControlDisk;
	private ViewControlBtns mViewControlBtns;
	private ListView mListView;
	private ViewEmpty mViewEmpty;

	/**
	 * Replaced wholesale by getData, and the adapter indexes it directly, so row positions here
	 * are the list positions.
	 */
	private ArrayList<BeanDownloadSelection> selectionData = new ArrayList<BeanDownloadSelection>();
	/**
	 * Maps set_id to an index in selectionData; it must be rebuilt after any change to the rows,
	 * or onDownloadComicPicOver adds progress to the wrong row.
	 */
	private HashMap<String, Integer> SetIdPosition = new HashMap<String, Integer>();
	/**
	 * True while the action bar shows "取消"; only then does the adapter draw checkboxes and do item
	 * taps toggle picks.
	 */
	private boolean isEditType = false;
	/**
	 * Stays null until edit mode is first entered; item taps and the bottom buttons, which are
	 * shown only in edit mode, reach it only after that.
	 */
	private TreeSet<Integer> choosePosition;
	private LayoutInflater inflater;
	private CacheSelectionAdapter mAdapter;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cache_selection);
		super.initActionbar();
		serial_id = getIntent().getStringExtra("serial_id");
		inflater = LayoutInflater.from(this);
		String title = getIntent().getStringExtra("title");
		mActionBar.setText(title, null);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.mlistview);
		mViewControlDisk = (ViewControlDisk) findViewById(R.id.mViewControlDisk);
		mViewControlBtns = (ViewControlBtns) findViewById(R.id.mViewControlBtns);
		mViewEmpty = (ViewEmpty) findViewById(R.id.mViewEmpty);
		findViewById(R.id.cache_selection_btn_more).setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The bottom bar starts hidden, with "全选" (select all) and a light-coloured "删除" (delete)
		// that gains a count once rows are picked.
		mViewControlDisk.refresh();
		mViewControlBtns.hide();
		mViewControlBtns.setLeftText("全选");
		mViewControlBtns.setRight("删除", R.color.default_color_light);
		mViewControlBtns.setOnBtnsClickListener(new ViewControlBtns.OnBtnsClickListener() {

			@Override
			public void onClickRight() {
				onClickBtnDelete();
			}

			@Override
			public void onClickLeft() {
				onClickBtnSelectAll();
			}
		});

		mViewEmpty.setOnReplyClickListener(new ViewEmpty.OnReplyClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});

		mActionBar.setTextRight("编辑");
		mActionBar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {

			@Override
			public void onClick(View v) {
				// The right action-bar label doubles as the mode flag: "编辑" means not editing, so
				// a tap enters edit mode, and any other label leaves it.
				if (TextUtils.equals(mActionBar.getTextRight(), "编辑")) {
					mActionBar.setTextRight("取消");
					if (mViewControlBtns.getVisibility() != View.VISIBLE) {
						mViewControlBtns.setVisibility(View.VISIBLE);
					}
					mViewControlBtns.show();
					isEditType = true;
					if (choosePosition == null) {
						// Descending order: picks {1, 4, 2} iterate as 4, 2, 1, which
						// onClickBtnDelete relies on. The values are small row indexes, so the
						// subtraction cannot overflow.
						choosePosition = new TreeSet<Integer>(new Comparator<Integer>() {
							@Override
							public int compare(Integer lhs, Integer rhs) {
								return rhs - lhs;
							}
						});
					}
					mAdapter.notifyDataSetChanged();
				} else {
					mActionBar.setTextRight("编辑");
					mViewControlBtns.hide();
					isEditType = false;
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		View vFooter = new View(this);
		// A blank footer of Common.getPixels(40) height adds space below the last row.
		vFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Common.getPixels(40)));
		mListView.addFooterView(vFooter);

		mAdapter = new CacheSelectionAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer sits at position selectionData.size(), so this range check ignores
				// taps on it; with 5 rows the footer is position 5.
				if (position >= 0 && position < selectionData.size()) {
					if (isEditType) {
						if (choosePosition.contains(position)) {
							choosePosition.remove(position);
						} else {
							choosePosition.add(position);
						}
						mAdapter.notifyDataSetChanged();

						// The delete label tracks the pick count: three picks show "删除(3)" in the
						// default colour, and no picks show plain "删除" in the light colour.
						if (choosePosition.size() == 0) {
							mViewControlBtns.setRight("删除", getResources().getColor(R.color.default_color_light));
						} else {
							mViewControlBtns.setRight("删除(" + choosePosition.size() + ")", getResources().getColor(R.color.default_color));
						}
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		// The list is reread from the database each time the screen resumes. The download listener
		// registered here is removed in onStop, so no events arrive while the screen is stopped.
		getData();
		DownloadEventHandle.getInstance().regDownloadEventListener(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		DownloadEventHandle.getInstance().unRegDownloadEventListener(this);
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cache_selection_btn_more) {
			getSerialData(serial_id);
		}
	}

	//数据
	private void getData() {
		// The list is replaced with a fresh database read on every call, and the set_id-to-position
		// map is rebuilt from it.
		selectionData = DBHelperDownloadSelection.getInstance().selectSelection(serial_id);
		// A null result from the database helper is treated as an empty list.
		if (selectionData == null) {
			selectionData = new ArrayList<BeanDownloadSelection>();
		}
		if (SetIdPosition == null) {
			SetIdPosition = new HashMap<String, Integer>();
		}
		mapSetIdPositions();
		if (selectionData != null && selectionData.size() > 0) {
			mViewEmpty.hide();
		} else {
			// With no rows, the empty view shows "没有缓存记录" (no cache records).
			mViewEmpty.showEmpty("没有缓存记录");
		}
		mAdapter.notifyDataSetChanged();
	}

	// set_id -> row of selectionData, rebuilt whenever its rows change
	private void mapSetIdPositions() {
		SetIdPosition.clear();
		int size = selectionData.size();
		for (int i = 0; i < size; i++) {
			// If a set_id appears twice, the later row's index overwrites the earlier one.
			SetIdPosition.put(selectionData.get(i).getSet_id(), i);
		}
	}

	//底部按钮
	private void onClickBtnSelectAll() {
		// Picks are always cleared first. The left label then decides the toggle: unless it reads
		// "取消全选" (deselect all), every index from 0 to size-1 is picked; otherwise the picks stay
		// empty.
		choosePosition.clear();
		if (!TextUtils.equals(mViewControlBtns.getLeftText(), "取消全选")) {
			int size = selectionData.size();
			for (int i = 0; i < size; i++) {
				choosePosition.add(i);
			}
			mViewControlBtns.setLeftText("取消全选");
			mViewControlBtns.setRight("删除(" + choosePosition.size() + ")", R.color.default_color);
		} else {
			mViewControlBtns.setLeftText("全选");
			mViewControlBtns.setRight("删除", R.color.default_color_light);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void onClickBtnDelete() {
		if (choosePosition == null || choosePosition.size() == 0) {
			return;
		}
		// When every row is picked, the else branch drops the whole serial's records instead of
		// listing set_ids.
		if (choosePosition.size() != selectionData.size()) {
			//删除选集数据
			StringBuffer ids = new StringBuffer();
			BeanDownloadSelection bean;
			int finishCount = 0;
			// positions are iterated in descending order, so removing by index stays valid
			for (int position : choosePosition) {
				bean = selectionData.get(position);
				ids.append("'").append(bean.getSet_id()).append("',");
				selectionData.remove(position);
				// Status 3 is the state the adapter renders as "已完成" (finished); these rows are
				// counted so the serial's finished-set tally can be lowered.
				if (bean.getStatus() == 3) {
					finishCount += 1;
				}
			}
			// Each id is quoted and followed by a comma, and the trailing comma is cut, so picks a
			// and b give "'a','b'". At least one pick is guaranteed here, so the buffer is never
			// empty.
			String set_ids = ids.toString().substring(0, ids.length() - 1);
			DBHelperDownloadSelection.getInstance().deleteBySetId(serial_id, set_ids);
			DBHelperComicPic.getInstance().deleteBySetId(serial_id, set_ids);
			if (finishCount > 0) {
				//减去已完成集数记录
				DBHelperDownloadSerial.getInstance().updateSerialCurrentSet(serial_id, "-" + finishCount);
			}
		} else {
			//删除该作品缓存
			DBHelperDownloadSelection.getInstance().deleteBySerialId(serial_id);
			DBHelperDownloadSerial.getInstance().deleteBySerialId(serial_id);
			DBHelperComicPic.getInstance().deleteByMoreId(serial_id);
			selectionData.clear();
		}
		// Stored positions referred to rows before removal, so they must not survive it, and the
		// set_id-to-position map is rebuilt for the rows that moved up.
		choosePosition.clear();
		mapSetIdPositions();
		UtilToast.show("已删除");
		mViewControlBtns.setLeftText("全选");
		mViewControlBtns.setRight("删除", R.color.default_color_light);

		// If deleting left nothing, the bottom bar is hidden and the action-bar label is reset to
		// "编辑".
		if (selectionData != null && selectionData.size() > 0) {
			mViewEmpty.hide();
		} else {
			mViewEmpty.showEmpty("没有缓存记录");
			mViewControlBtns.hide();
			mActionBar.setTextRight("编辑");
		}
		mAdapter.notifyDataSetChanged();
	}

	//整部作品
	private void getSerialData(String serial_id) {
		// The progress dialog is hidden first thing in the callback, whatever the outcome.
		showProgressDialog();
		Api_Fanfei.queryMultiSerild(serial_id, new ApiRequest() {
			public void onResult(BeanRequest bean) {
				hideProgressDialog();
				if (!bean.isSuccess()) {
					UtilToast.show(bean.getErrInfo());
				} else {
					try {
						JSONObject json = new JSONObject(bean.getResult());
						// A missing or null "list", an empty list and any parse exception all end
						// in the generic data-error tip; only the first comic in the list is
						// passed on.
						if (json.isNull("list")) {
							UtilToast.show(getString(R.string.get_data_err_tips));
						} else {
							ArrayList<BeanComic> list = ApiPublic.readJsonList(json.getJSONArray("list"), BeanComic.class);
							if (list != null && list.size() > 0) {
								// The comic travels as msg.obj, and the activity start runs on the
								// handler's thread, the main thread that built this activity.
								handler.sendMessage(handler.obtainMessage(MSG_JUMP_INFO, list.get(0)));
							} else {
								UtilToast.show(getString(R.string.get_data_err_tips));
							}
						}
					} catch (Exception e) {
						UtilToast.show(getString(R.string.get_data_err_tips));
					}
				}
			}
		});
	}

	//点击跳转
	private final int MSG_JUMP_INFO = 12;
	private final int MSG_JUMP_PLAY = 13;
	/**
	 * MSG_JUMP_INFO opens ActivityChooseSelection with msg.obj as the comic. MSG_JUMP_PLAY loads
	 * the serial from the local serial table and opens ActivityComicPlay, with msg.arg1 as the
	 * start position and msg.obj as the episode list.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_JUMP_INFO) {
				Intent i = new Intent(ActivityCacheSelection.this, ActivityChooseSelection.class);
				i.putExtra("ComicData", (BeanComic) msg.obj);
				startActivity(i);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			} else if (msg.what == MSG_JUMP_PLAY) {
				BeanComic comic = DBHelperSerial.getInstance().selectBySerialId(serial_id);
				// If the serial is not stored locally, a tip ("数据库中没有该作品") is shown and the player
				// is not opened.
				if (comic == null) {
					UtilToast.show(SoftApplication.getDefErrTips("数据库中没有该作品"));
					return;
				}
				Intent intent = new Intent(ActivityCacheSelection.this, ActivityComicPlay.class);
				intent.putExtra("position", msg.arg1);
				intent.putExtra("ComicData", comic);
				intent.putExtra("ComicSerialData", (ArrayList<BeanComicSerial>) msg.obj);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			super.handleMessage(msg);
		}
	};

	// ADAPTER 
	private int getProgress(BeanDownloadSelection bean) {
		// Gives a whole percent. Multiplying by 100.0 keeps the fraction until the cast, so 500 of
		// 2000 gives 25, and a zero size gives 0 instead of dividing by zero.
		return (bean.getSize() == 0) ? 0 : (int) (bean.getSize_progress() * 100.0 / bean.getSize());
	}

	@Override
	public void onDownloadSelectionOver(String serial_id, String set_id) {
		// Events for other serials are ignored; a finished episode triggers a full reread, so
		// status and sizes come from the database.
		if (TextUtils.equals(ActivityCacheSelection.this.serial_id, serial_id)) {
			getData();
		}
	}

	@Override
	public void onDownloadComicEntity(String serial_id, String set_id, int sizeCount) {
		if (TextUtils.equals(ActivityCacheSelection.this.serial_id, serial_id)) {
			getData();
		}
	}

	@Override
	public void onDownloadComicPicOver(String serial_id, String set_id, int size) {
		if (TextUtils.equals(ActivityCacheSelection.this.serial_id, serial_id)) {
			// A finished picture adds its size to the row's progress in memory only, with no
			// database read; for example, 1000 plus 250 gives 1250. A set_id not in the map is
			// ignored.
			if (null != SetIdPosition && SetIdPosition.size() != 0) {
				if (SetIdPosition.containsKey(set_id)) {
					int position = SetIdPosition.get(set_id);
					selectionData.get(position).setSize_progress(selectionData.get(position).getSize_progress() + size);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/***
	 * 点击阅读
	 * 
	 * @param sort
	 *            集数
	 */
	private void getSetDataAndPlay(final int sort) {
		showProgressDialog();
		// The serial's full episode list is fetched from the network rather than the local cache.
		Api_iCarton.querySet(serial_id, new ApiRequest() {
			public void onResult(BeanRequest bean) {
				hideProgressDialog();
				if (!bean.isSuccess()) {
					UtilToast.show(bean.getErrInfo());
				} else {
					try {
						// Episodes are parsed from the "items" array; a null parse result shows
						// the "没有数据" (no data) tip.
						ArrayList<BeanComicSerial> data = ApiPublic.readJsonList(new JSONObject(bean.getResult()).getJSONArray("items"), BeanComicSerial.class);
						if (data == null) {
							UtilToast.show(SoftApplication.getDefErrTips("没有数据"));
						} else {
							// arg1 is sort minus one, so episode sort 1 opens at position 0 of the
							// fetched list.
							handler.sendMessage(handler.obtainMessage(MSG_JUMP_PLAY, sort - 1, 0, data));
						}
					} catch (Exception e) {
						UtilToast.show(SoftApplication.getDefErrTips("数据异常：" + e.getMessage()));
					}
				}
			}
		});
	}

	/**
	 * Rows mirror selectionData by index. getItem and getItemId return null and 0, so callers must
	 * read selectionData by position themselves.
	 */
	public class CacheSelectionAdapter extends BaseAdapter {

		/**
		 * A scratch reference that each getView call reassigns, either to a new holder or to the
		 * recycled view's tag.
		 */
		private ViewHolder holder = null;

		@Override
		public int getCount() {
			return selectionData == null ? 0 : selectionData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_cache_selection, parent, false);
				holder.check = (ImageView) convertView.findViewById(R.id.checkbox);
				holder.name = (TextView) convertView.findViewById(R.id.cache_name);
				holder.dec = (TextView) convertView.findViewById(R.id.cache_dec);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.cache_progress);
				holder.btnStatus = (TextView) convertView.findViewById(R.id.btnStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//check 
			if (isEditType) {
				holder.check.setVisibility(View.VISIBLE);
				if (choosePosition != null && choosePosition.contains(position)) {
					holder.check.setImageResource(R.drawable.checkbox2_on);
				} else {
					holder.check.setImageResource(R.drawable.checkbox2_off);
				}
			} else {
				holder.check.setVisibility(View.GONE);
			}

			//detail
			final BeanDownloadSelection bean = selectionData.get(position);
			holder.name.setText("第 " + bean.getSort() + "集");
			final int status = bean.getStatus();
			// Status drives each row's look: 0 is not started ("等待" button), 1 is caching ("暂停"),
			// 2 is paused ("继续"), 3 is finished ("阅读" at 100%), and any other value shows a blank
			// row.
			if (status == 0) {
				holder.dec.setText("未开始");
				holder.btnStatus.setText("等待");
				holder.btnStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_wait, 0, 0);
				holder.btnStatus.setTextColor(getResources().getColor(R.color.text_grey));
				holder.progress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_download_grey));
				holder.progress.setProgress(0);
			} else if (status == 1) {
				holder.dec.setText("缓存中：" + DataCleanManager.getFormatSize(bean.getSize_progress()) + "/" + DataCleanManager.getFormatSize(bean.getSize()));
				holder.btnStatus.setText("暂停");
				holder.progress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_download));
				holder.btnStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_pause_nor, 0, 0);
				holder.btnStatus.setTextColor(getResources().getColor(R.color.text_grey));
				holder.progress.setProgress(getProgress(bean));
			} else if (status == 2) {
				holder.dec.setText("已暂停：" + DataCleanManager.getFormatSize(bean.getSize_progress()) + "/" + DataCleanManager.getFormatSize(bean.getSize()));
				holder.btnStatus.setText("继续");
				holder.progress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_download_grey));
				holder.btnStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_continue, 0, 0);
				holder.btnStatus.setTextColor(getResources().getColor(R.color.default_color));
				holder.progress.setProgress(getProgress(bean));
			} else if (status == 3) {
				holder.dec.setText("已完成：" + DataCleanManager.getFormatSize(bean.getSize_progress()) + "/" + DataCleanManager.getFormatSize(bean.getSize()));
				holder.btnStatus.setText("阅读");
				holder.btnStatus.setTextColor(getResources().getColor(R.color.default_color));
				holder.btnStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_play, 0, 0);
				holder.progress.setProgress(100);
				holder.progress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_download));
			} else {
				holder.dec.setText("");
				holder.btnStatus.setText("");
				holder.btnStatus.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.trans, 0, 0);
				holder.btnStatus.setTextColor(getResources().getColor(R.color.text_grey));
				holder.progress.setProgress(0);
				holder.progress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_download));
			}
			// The listener captures the status seen at bind time. Each notifyDataSetChanged
			// rebinds the row and installs a new listener with the current status.
			holder.btnStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (status == 3) {//完成->阅读
						// Reading passes the episode's sort number, which getSetDataAndPlay turns
						// into a zero-based position.
						getSetDataAndPlay(bean.getSort());
					} else {
						// Both waiting and caching rows move to paused (2) in memory and in the
						// database. Only the waiting case and the resume case start
						// DownComicServer.
						if (status == 0) {//等待->暂停
							bean.setStatus(2);
							DBHelperDownloadSelection.getInstance().updateSelectionStatus(serial_id, bean.getSet_id(), 2);
							startService(new Intent(ActivityCacheSelection.this, DownComicServer.class));
						} else if (status == 1) {//缓存->暂停
							bean.setStatus(2);
							DBHelperDownloadSelection.getInstance().updateSelectionStatus(serial_id, bean.getSet_id(), 2);
						} else if (status == 2) {//暂停->继续
							bean.setStatus(1);
							DBHelperDownloadSelection.getInstance().updateSelectionStatus(serial_id, bean.getSet_id(), 1);
							startService(new Intent(ActivityCacheSelection.this, DownComicServer.class));
						}
						// Redraws so the row shows its new status label and button at once.
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		private final class ViewHolder {
			private ImageView check;
			private TextView name;
			private TextView dec;
			private ProgressBar progress;
			private TextView btnStatus;
		}
	}
}
