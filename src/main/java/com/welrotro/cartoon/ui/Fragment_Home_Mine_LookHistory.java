/*
 * Shows the user's viewing history from the local DBHelperLookHistory table in a list, and lets
 * the user open an entry or delete entries in an edit mode driven by ActivityMain's control
 * buttons. Each onResume reloads historyData from the database, then asks Api_Fanfei for current
 * details of the saved serials. Those details land in cartonData and let the adapter flag entries
 * whose episode counts have changed. Tapping an entry fetches its episode list through Api_iCarton
 * and opens the comic reader. Network answers become messages on handler, so list refreshes,
 * toasts and activity launches run in handleMessage.
 */
package com.welrotro.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.Api_iCarton;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanComicSerial;
import com.welrotro.cartoon.bean.BeanLookHistory;
import com.welrotro.cartoon.db.DBHelperLookHistory;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.cartoon.util.UtilToast;
import com.welrotro.view.BaseFragment;
import com.welrotro.view.CarlListView;
import com.welrotro.view.ViewControlBtns;
import com.welrotro.view.ViewEmpty;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONObject;

public class Fragment_Home_Mine_LookHistory extends BaseFragment {

	public final static String TAG = Fragment_Home_Mine_LookHistory.class.getSimpleName();

	private CarlListView mListView;
	private ViewEmpty mViewEmpty;

	/**
	 * Rows shown by the adapter, where a row's index equals its adapter position; getData replaces
	 * the list wholesale, and a null result is treated as empty by getCount and getDataCount.
	 */
	private ArrayList<BeanLookHistory> historyData = new ArrayList<BeanLookHistory>();

	/**
	 * Latest server copy of each serial keyed by dx_id, compared against the copy stored with the
	 * history row to decide the new tag.
	 */
	private HashMap<String, BeanComic> cartonData = new HashMap<String, BeanComic>();

	/**
	 * While true, taps toggle checkboxes instead of opening an entry, and every row shows its
	 * checkbox.
	 */
	private boolean isEditType = false;

	/**
	 * Stays null until edit mode is first shown; descending order lets deletion remove by index
	 * from the end without shifting indices still to be removed.
	 */
	private TreeSet<Integer> choosePosition; // 勾选的下标，降序排列

  /**
   * Kept from onCreateView so Adapter.getView can inflate rows.
   */
  private LayoutInflater inflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  this.inflater = inflater;
		return initView(inflater, R.layout.fragment_home_mine_child);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the database on every resume, not once, so the list matches the table
		// whenever the page returns to the front.
		getData();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId) {

		View v = inflater.inflate(ResId, null);
		mListView = (CarlListView) v.findViewById(R.id.mlistview);

		mListView.addFooterPageView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not a history row, so rows start at 1: position 3 maps to
				// historyData index 2.
				if (position <= 0)
					return;
				final int item = position - 1;
				// Ignores clicks past the data, such as the footer row.
				if (item < historyData.size()) {
					if (isEditType) {
						// Toggling updates the delete button to show the count, e.g. two ticked
						// gives "删除(2)", and it falls back to the light colour when nothing is
						// ticked.
						if (choosePosition.contains(item)) {
							choosePosition.remove(item);
						} else {
							choosePosition.add(item);
						}
						mAdapter.notifyDataSetChanged();
						if (getActivity() instanceof ActivityMain) {
							if (choosePosition.size() == 0) {
								((ActivityMain) getActivity()).mViewControlBtns.setRight("删除", getResources().getColor(R.color.default_color_light));
							} else {
								((ActivityMain) getActivity()).mViewControlBtns.setRight("删除(" + choosePosition.size() + ")", getResources().getColor(R.color.default_color));
							}
						}
					} else {
						getSerialSelection(item);
					}
				}
			}
		});

		mViewEmpty = (ViewEmpty) v.findViewById(R.id.mViewEmpty);
		// Retrying from the empty view reruns the same local load.
		mViewEmpty.setOnReplyClickListener(new ViewEmpty.OnReplyClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		return v;
	}

	private Adapter mAdapter;

	@Override
	public void initData() {
		// getData calls mAdapter.getCount, so this must have run before the first onResume.
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
	}

	private void getData() {

		// The spinner appears only when nothing is listed yet, so a reload does not cover rows
		// already on screen.
		if (mAdapter.getCount() == 0) {
			mViewEmpty.showProgress();
		}
		DBHelperLookHistory db = DBHelperLookHistory.getInstance();
		historyData = db.selectList();
		if (historyData != null && historyData.size() > 0) {
			mViewEmpty.hide();
			mListView.setFooterMsg("共" + historyData.size() + "条记录", -1);
			// The server answer arrives later; cartonData fills then, and the list redraws on
			// MSG_GET_SERIAL_SUCC.
			getSerialData(db.selectSerialIds());
		} else {
			mListView.setFooterMsg("", -1);

			mViewEmpty.showEmpty("没有观看记录");
		}
		// Refreshes the control buttons and the parent's edit button for the new record count.
		editTypeShow();
		mAdapter.notifyDataSetChanged();
	}

  @Override
  public void onClick(View v) {
  }

	public boolean isEditType() {
		return isEditType;
	}

	public int getDataCount() {
		return historyData == null ? 0 : historyData.size();
	}

	public void switchEditType() {
		isEditType = !isEditType;
		editTypeShow();
	}

	public void setEditType(boolean isEdit) {
		isEditType = isEdit;
		editTypeShow();
	}

	public void editTypeShow() {

		if (isEditType) {
			// Created lazily on first entry to edit mode; the adapter and click handler only touch
			// it while isEditType is set, or after a null check.
			if (choosePosition == null) {
				choosePosition = new TreeSet<Integer>(new Comparator<Integer>() {
					@Override
					public int compare(Integer lhs, Integer rhs) { // 降序排列
						// Sorts from largest to smallest, e.g. {0, 2, 5} iterates 5, 2, 0.
						return rhs - lhs;
					}
				});
			}

			// The buttons belong to ActivityMain; under another host the mode still changes, but
			// no buttons are shown.
			if (getActivity() instanceof ActivityMain) {
	      final ActivityMain am = ((ActivityMain) getActivity());
				am.mViewControlBtns.show();
        am.mViewControlBtns.setLeftText("全选");
        if (choosePosition.size() == 0) {
          am.mViewControlBtns.setRight("删除", getResources().getColor(R.color.default_color_light));
        } else {
          am.mViewControlBtns.setRight("删除(" + choosePosition.size() + ")", getResources().getColor(R.color.default_color));
        }
        // The listener is set again each time edit mode is shown.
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
		
		// The parent's edit button is updated only while its pager is on page 0. The button is
		// hidden with no records and reads 取消 while editing, otherwise 编辑.
		if (getActivity() instanceof ActivityMain) {
			Fragment f = ((ActivityMain) getActivity()).getSupportFragmentManager().findFragmentByTag(Fragment_Home_Mine.TAG);
			if( f != null && f instanceof Fragment_Home_Mine && ((Fragment_Home_Mine)f).mViewPager.getCurrentItem() == 0){
				((Fragment_Home_Mine)f).setBtnEditShow(getDataCount()>0 ? View.VISIBLE : View.GONE ,isEditType() ? "取消" : "编辑");
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 全选/取消全选 点击
	 */
	private void onClickBtnSelectAll() {
		if (!isEditType)
			return;
		// Both branches start from an empty selection. Select-all state is read from the left
		// button's label: unless it already reads 取消全选, indices 0 to size-1 are added; otherwise
		// the selection stays empty.
		choosePosition.clear();
		if (getActivity() instanceof ActivityMain) {
			ActivityMain am = ((ActivityMain) getActivity());
			if (!TextUtils.equals(am.mViewControlBtns.getLeftText(), "取消全选")) {
				int size = historyData.size();
				for (int i = 0; i < size; i++) {
					choosePosition.add(i);
				}
				am.mViewControlBtns.setLeftText("取消全选");
				am.mViewControlBtns.setRight("删除(" + choosePosition.size() + ")", getResources().getColor(R.color.default_color));
			} else {
				am.mViewControlBtns.setLeftText("全选");
				am.mViewControlBtns.setRight("删除", getResources().getColor(R.color.default_color_light));
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除 点击
	 */
	private void onClickBtnDelete() {
		if (!isEditType || choosePosition == null || choosePosition.size() == 0)
			return;
		StringBuffer ids = new StringBuffer();
		// Descending iteration keeps the remaining indices valid: with {1, 3} ticked, index 3 goes
		// first, then 1. In ascending order, removing 1 first would shift the old row 3 down to
		// index 2.
		for (int position : choosePosition) {
			ids.append("'").append(historyData.get(position).getComic().getDx_id()).append("',");
			historyData.remove(position);
		}
		choosePosition.clear();
		// Drops the trailing comma, turning 'a','b', into 'a','b'; the guard above ensures at
		// least one id was appended. Rows are deleted by serial id.
		DBHelperLookHistory.getInstance().deleteBySerialId(ids.toString().substring(0, ids.length() - 1));
		UtilToast.show("已删除");
		// An empty list leaves edit mode; otherwise edit mode stays on with nothing ticked.
		if (historyData.size() == 0) {
			mListView.setFooterMsg("", -1);
			mViewEmpty.showEmpty("没有任何观看记录");
			isEditType = false;
		} else {
			mListView.setFooterMsg("共" + historyData.size() + "条记录", -1);
			isEditType = true;
		}
		editTypeShow();
	}

	private class Adapter extends BaseAdapter {

		/**
		 * A single holder field is reused across getView calls and is only meaningful within one
		 * call.
		 */
		private ViewHolder holder = null;

		@Override
		public int getCount() {
			return historyData == null ? 0 : historyData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, and getItemId returns 0, so rows are always looked up in historyData
			// by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private final class ViewHolder {
			private TextView tvName;
			private TextView tvDec1;
			private TextView tvDec2;
			private TextView tvDec3;
			private ImageView photo;
			private ImageView check;
			private ImageView newtag;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_mine_lookhistory, parent, false);
				holder.tvName = (TextView) convertView.findViewById(R.id.name);
				holder.tvDec1 = (TextView) convertView.findViewById(R.id.dec1);
				holder.tvDec2 = (TextView) convertView.findViewById(R.id.dec2);
				holder.tvDec3 = (TextView) convertView.findViewById(R.id.dec3);
				holder.check = (ImageView) convertView.findViewById(R.id.checkbox);
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				holder.newtag = (ImageView) convertView.findViewById(R.id.newtag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final BeanLookHistory bean = historyData.get(position);
			final BeanComic comic = bean.getComic();

			holder.tvName.setText(Common.doNullStr(comic.getName()));
			holder.tvDec2.setText("观看至第" + bean.getSelection_current() + "集");

			// The new tag shows when the server's part_all or part_end differs from the stored
			// copy; without server data it stays hidden.
			if (cartonData.containsKey(comic.getDx_id())) {
				int part_all = cartonData.get(comic.getDx_id()).getPart_all();
				int part_end = cartonData.get(comic.getDx_id()).getPart_end();
				if (part_all == comic.getPart_all() && part_end == comic.getPart_end()) {
					holder.newtag.setVisibility(View.GONE);
				} else {
					holder.newtag.setVisibility(View.VISIBLE);
				}
				// A part_all of 0 gives the ongoing form, e.g. part_end 12 shows "更新至12集"; any
				// other value shows "全12集".
				holder.tvDec1.setText(part_all == 0 ? "更新至" + part_end + "集" : "全" + part_end + "集");
			} else {
				holder.tvDec1.setText(comic.getPart_all() == 0 ? "更新至" + comic.getPart_end() + "集" : "全" + comic.getPart_end() + "集");
				holder.newtag.setVisibility(View.GONE);
			}

			Glide.with(getActivity()).load(ApiPublic.getImageUrl(comic.getCover())).error(R.drawable.default_loadimage).into(holder.photo);

			if (comic.getType() == 1) {
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_comic, 0, 0, 0);
				// One is added to page_current, so 0 of 20 shows as "1/20页".
				holder.tvDec3.setText((bean.getPage_current() + 1) + "/" + bean.getPage_count() + "页");
			} else {
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_animation, 0, 0, 0);
				holder.tvDec3.setText("00:00/00:00(0%)");
			}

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
			return convertView;
		}
	}

	// =========================================================================================================
	// 获取集选
	// =========================================================================================================

	private final int MSG_GET_SELECTION_ERR = 11;
	/**
	 * Message codes for handler. Error messages carry text in obj. Selection success carries the
	 * row index in arg1 and the episode list in obj. Serial success only signals that cartonData
	 * was refreshed.
	 */
	private final int MSG_GET_SELECTION_SUCC = 12;
	private final int MSG_GET_SERIAL_SUCC = 13;

	private void getSerialSelection(final int item) {
		// Every outcome below posts either the error or the success message, and both hide this
		// dialog.
		showProgressDialog();
		Api_iCarton.querySet(historyData.get(item).getComic().getDx_id(), new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				if (!bean.isSuccess()) {
					handler.sendMessage(handler.obtainMessage(MSG_GET_SELECTION_ERR, bean.getErrInfo()));
				} else {
					try {
						ArrayList<BeanComicSerial> data = ApiPublic.readJsonList(new JSONObject(bean.getResult()).getJSONArray("items"), BeanComicSerial.class);
						// A null parse result is reported as an error, the same as a parse
						// exception.
						if (data == null) {
							handler.sendMessage(handler.obtainMessage(MSG_GET_SELECTION_ERR, SoftApplication.getDefErrTips("返回的数据为空")));
						} else {
							// The row index travels in arg1, and the handler looks up historyData
							// at that index once the answer arrives.
							handler.sendMessage(handler.obtainMessage(MSG_GET_SELECTION_SUCC, item, 0, data));
						}
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(MSG_GET_SELECTION_ERR, SoftApplication.getDefErrTips(e.getMessage())));
					}
				}
			}
		});
	}

	private void getSerialData(String serial_id) {
		// Failures, a missing "list" field and parse errors are all ignored silently, leaving the
		// previous cartonData in place.
		if (TextUtils.isEmpty(serial_id))
			return;
		Api_Fanfei.queryMultiSerild(serial_id, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				if (bean.isSuccess()) {
					try {
						JSONObject json = new JSONObject(bean.getResult());
						if (!json.isNull("list")) {
							ArrayList<BeanComic> list = ApiPublic.readJsonList(json.getJSONArray("list"), BeanComic.class);
							// Returning before clear keeps the old entries when the server sends
							// nothing.
							if (list == null || list.size() == 0)
								return;
							cartonData.clear();
							for (BeanComic comic : list) {
								cartonData.put(comic.getDx_id(), comic);
							}
							handler.sendEmptyMessage(MSG_GET_SERIAL_SUCC);
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Created without a Looper, so it handles messages on the thread that constructed the
	 * fragment.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_SELECTION_ERR:
				hideProgressDialog();
				UtilToast.show((String) msg.obj);
				break;
			case MSG_GET_SELECTION_SUCC:
				hideProgressDialog();
				// A page left before the answer came has no activity to open the reader from.
				if (getActivity() == null) break;
				BeanLookHistory bean = historyData.get(msg.arg1);
				if (bean.getComic().getType() == 1) {
					Intent intent = new Intent(getActivity(), ActivityComicPlay.class);
					// Passes selection_current minus one, e.g. episode 3 becomes position 2.
					intent.putExtra("position", bean.getSelection_current() - 1);
					intent.putExtra("pageHistory", bean.getPage_current());
					if (cartonData.containsKey(bean.getComic().getDx_id())) {
						intent.putExtra("ComicData", cartonData.get(bean.getComic().getDx_id()));
						BeanComic comic = bean.getComic();
						int part_all = cartonData.get(comic.getDx_id()).getPart_all();
						int part_end = cartonData.get(comic.getDx_id()).getPart_end();
						// When the server counts differ from the stored copy, they are written
						// back to the history and serial tables before the reader opens.
						if (part_all != comic.getPart_all() || part_end != comic.getPart_end()) {
							DBHelperLookHistory.getInstance().updatePart(comic.getDx_id(), part_all, part_end);
							DBHelperSerial.getInstance().updateSerial(cartonData.get(comic.getDx_id()));
						}
					} else {
						// Without a server copy, the reader gets the comic stored with the history
						// row.
						intent.putExtra("ComicData", bean.getComic());
					}
					intent.putExtra("ComicSerialData", (ArrayList<BeanComicSerial>) msg.obj);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else if (bean.getComic().getType() == 2) {
					// Type 2 only shows a toast, and any other type does nothing.
					UtilToast.show("视频还得等一等");
				}
				break;
			case MSG_GET_SERIAL_SUCC:
				// Redraws rows so the new tags and episode counts use the refreshed cartonData.
				mAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
