/*
 * Shows the signed-in user's paged order list and opens a product's detail screen when an order is
 * tapped. getData asks Api_Fanfei for one page, merges the rows into orderData and posts a message
 * to the handler. The handler then refreshes the adapter and sets the list footer to either the
 * next page number or a record count. getSerialData looks up the tapped order's product and goes
 * through the same handler to start ActivityComicInfo. initView must run before initData, which
 * must run before any getData call, because getData reads mAdapter and mViewEmpty.
 */
package com.welrotro.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.welrotro.cartoon.api.BeanPage;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanOrder;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.cartoon.util.UtilToast;
import com.welrotro.view.BaseFragment;
import com.welrotro.view.CarlListView;
import com.welrotro.view.ViewEmpty;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class Fragment_Home_Mine_Order extends BaseFragment {

	public static final String TAG = Fragment_Home_Mine_Order.class.getSimpleName();

	private LayoutInflater inflater;

	private ViewEmpty mViewEmpty;
	private CarlListView mListView;
	private Adapter mAdapter;

	private ArrayList<BeanOrder> orderData = new ArrayList<BeanOrder>();

	/**
	 * Message codes for the handler: a page loaded, a page failed, or a detail screen is ready to
	 * open.
	 */
	private final int MSG_GET_SUCC = 10;
	private final int MSG_GET_ERR = MSG_GET_SUCC + 1;
	private final int MSG_JUMP_INFO = MSG_GET_SUCC + 2;
	/**
	 * The network callbacks report their outcome only through messages to this handler, so every
	 * view update from those outcomes happens in handleMessage.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// For errors, arg1 is the page that was requested and obj is the text to show.
			if (msg.what == MSG_GET_ERR) {
				if (msg.arg1 == 1) {// 刷新第一页 出错，则显示view empty
					orderData.clear();
					mAdapter.notifyDataSetChanged();
					mViewEmpty.showEmpty((String) msg.obj);
				} else {
					// A later page failed, so the rows already loaded stay on screen and the
					// footer keeps arg1 as its page number; onScrollLast reads that number back
					// and asks for the same page again.
					mListView.setFooterMsg((String) msg.obj, msg.arg1);
				}
			} else if (msg.what == MSG_GET_SUCC) {
				mAdapter.notifyDataSetChanged();
				// arg2 is the next page to load, or -1 when the server reports no further page, in
				// which case the footer shows the total row count.
				if (msg.arg2 == -1)
					mListView
							.setFooterMsg("共" + orderData.size() + "条记录", -1);
				else
					mListView.setFooterMsg("下一页", msg.arg2);
			} else if (msg.what == MSG_JUMP_INFO && getActivity() != null) {
				// The getActivity() check in the condition skips the jump when the fragment is no
				// longer attached.
				Intent i = new Intent(getActivity(), ActivityComicInfo.class);
				i.putExtra("ComicData", (BeanComic) msg.obj);
				getActivity().startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		return initView(inflater, R.layout.fragment_home_mine_child);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		editTypeShow();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId) {

		View v = inflater.inflate(ResId, null);

		mViewEmpty = (ViewEmpty) v.findViewById(R.id.mViewEmpty);

		mListView = (CarlListView) v.findViewById(R.id.mlistview);
		// The footer holds the next page number that the scroll listener reads.
		mListView.addFooterPageView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list's header row, so list positions are shifted down by one
				// to index orderData; the size check ignores taps on the footer row.
				if (position > 0) {
					position -= 1;// 剔除 header view
					if (position < orderData.size()) {
						getSerialData(orderData.get(position).getProduct()
								.getDx_id());
					}
				}
			}

		});
		mListView.setOnPageListViewListener(new CarlListView.OnPageListViewListener() {

			@Override
			public void onScrollLast() {
				// The footer page is 0 or below when there is nothing more to load, so no request
				// is sent.
				int page = mListView.getFooterPageNum();
				if (page > 0)
					getData(page);
			}

			@Override
			public void onPageRefresh(View v, int pageNum) {
				if (pageNum > 0)
					getData(pageNum);
			}

		});
		mListView.setonRefreshListener(new CarlListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh always reloads from page 1, which clears orderData when the
				// result arrives.
				getData(1);
			}

		});

		mViewEmpty = (ViewEmpty) v.findViewById(R.id.mViewEmpty);
		mViewEmpty.setOnReplyClickListener(new ViewEmpty.OnReplyClickListener() {

			@Override
			public void onClick(View v) {
				getData(1);
			}

		});

		return v;
	}

	@Override
	public void initData() {

		// The adapter has to exist before getData runs, because getData calls mAdapter.getCount().
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
		getData(1);
	}

	/**
	 * 获取数据
	 * 
	 * @param pageNum
	 *            跳转的页码 1--刷新第一页的数据
	 */
	private void getData(final int pageNum) {
		// The full-screen progress view is shown only while the list is empty; later pages load
		// with the rows still visible.
		if (mAdapter.getCount() == 0)
			mViewEmpty.showProgress();
		Api_Fanfei.getOrderList(pageNum, new ApiRequest() {

			@Override
			public void onResult(BeanRequest bean) {
				mViewEmpty.hide();
				mListView.onRefreshComplete();
				if (bean.isSuccess()) {

					try {
						JSONObject json = new JSONObject(bean.getResult());
						if (json.isNull("list"))// 没有list字段
							handler.sendMessage(handler.obtainMessage(
									MSG_GET_ERR, pageNum, 0, "没有任何订购记录"));
						else {
							ArrayList<BeanOrder> list = ApiPublic.readJsonList(
									json.getJSONArray("list"),
									BeanOrder.class);

							// Page 1 replaces the list and any other page appends, so a refresh
							// cannot duplicate rows.
							if (pageNum == 1)// 刷新时，清空以前的值
								orderData.clear();

							orderData.addAll(list);

							// With totalPages 3 and pageNumber 1, arg2 becomes 2 and the footer
							// offers page 2; on page 3 of 3 the else branch sends -1.
							if (orderData != null && orderData.size() > 0) {
								BeanPage page = bean.getPage();
								if (page != null
										&& page.getTotalPages() > page
												.getPageNumber())
									handler.sendMessage(handler.obtainMessage(
											MSG_GET_SUCC,
											page.getPageNumber(),
											page.getPageNumber() + 1));
								else
									handler.sendMessage(handler.obtainMessage(
											MSG_GET_SUCC, pageNum, -1));
							} else {
								handler.sendMessage(handler.obtainMessage(
										MSG_GET_ERR, pageNum, 0, "没有任何订购记录"));
							}

						}
					} catch (Exception e) {
						// Parse failures are reported like server errors, so a bad page 1 shows
						// the empty view with a retry button.
						handler.sendMessage(handler.obtainMessage(MSG_GET_ERR,
								pageNum, 0,
								SoftApplication.getDefErrTips(e.getMessage())));
					}

				} else
					handler.sendMessage(handler.obtainMessage(MSG_GET_ERR,
							pageNum, 0, bean.getErrInfo()));

			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Reads rows straight from orderData, so the list follows whatever getData has merged in.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderData == null ? 0 : orderData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * The holder is kept in a field but reassigned on every getView call, so it always points
		 * at the row being bound.
		 */
		private ViewHolder holder = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = Fragment_Home_Mine_Order.this.inflater.inflate(
						R.layout.listview_mine_order, parent, false);

				holder.tvName = (TextView) convertView.findViewById(R.id.name);
				holder.tvDec1 = (TextView) convertView.findViewById(R.id.dec1);
				holder.tvDec2 = (TextView) convertView.findViewById(R.id.dec2);
				holder.update_tag = (TextView) convertView
						.findViewById(R.id.update_tag);
				holder.photo = (ImageView) convertView
						.findViewById(R.id.photo);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BeanOrder bean = orderData.get(position);

			holder.tvName.setText(bean.getProduct().getName());
			// Pay types 0, 1 and 2 get a label; any other value leaves only the tab separator.
			String payType = "\t";
			if (bean.getPayType() == 0) {
				payType = "\t" + "话费";
			} else if (bean.getPayType() == 1) {
				payType = "\t" + "支付宝";
			} else if (bean.getPayType() == 2) {
				payType = "\t" + "微信";
			}
			// Only the first ten characters of the order time are shown, so the order time must be
			// at least ten characters long.
			holder.tvDec1.setText(bean.getOrderTime().substring(0, 10) + payType
					+ "支付");
			holder.tvDec2.setText(bean.getExpDate() + "\t到期");

			Glide.with(getActivity())
					.load(ApiPublic.getImageUrl(bean.getProduct().getCover()))
					.error(R.drawable.default_loadimage).into(holder.photo);
			// Product type 1 gets the comic icon and every other type gets the animation icon.
			if (bean.getProduct().getType() == 1) {
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_left_comic, 0, 0, 0);
			} else {
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_left_animation, 0, 0, 0);
			}
			holder.update_tag.setVisibility(View.GONE);
			return convertView;
		}

		private final class ViewHolder {
			private TextView tvName;
			private TextView tvDec1;
			private TextView tvDec2;
			private TextView update_tag;

			private ImageView photo;
		}
	}

	/**
	 * Called on every resume: it hides the main activity's control buttons and, when the parent
	 * fragment's pager is on page 2, hides its edit button.
	 */
	public void editTypeShow() {
		if (getActivity() instanceof ActivityMain) {
			((ActivityMain) getActivity()).mViewControlBtns.hide();
			Fragment f = ((ActivityMain) getActivity())
					.getSupportFragmentManager().findFragmentByTag(
							Fragment_Home_Mine.TAG);
			if (f != null && f instanceof Fragment_Home_Mine
					&& ((Fragment_Home_Mine) f).mViewPager.getCurrentItem() == 2) {
				((Fragment_Home_Mine) f).setBtnEditShow(View.GONE, "编辑");
			}
		}
	}

	/**
	 * 获取作品信息并跳转到详情页
	 * 
	 * @param serial_id
	 */
	private void getSerialData(String serial_id) {
		// The dialog stays up until the query callback runs, whatever the result.
		showProgressDialog();
		Api_Fanfei.queryMultiSerild(serial_id, new ApiRequest() {

			@Override
			public void onResult(BeanRequest bean) {
				hideProgressDialog();
				if (bean.isSuccess()) {
					try {
						JSONObject json = new JSONObject(bean.getResult());
						if (json.isNull("list"))
							UtilToast.show(SoftApplication.getDefErrTips("没有list字段"));
						else {
							ArrayList<BeanComic> list = ApiPublic.readJsonList(
									json.getJSONArray("list"),
									BeanComic.class);
							// Only the first comic returned is opened.
							if (list != null && list.size() > 0)
								handler.sendMessage(handler.obtainMessage(
										MSG_JUMP_INFO, list.get(0)));
							else
								UtilToast.show(SoftApplication
										.getDefErrTips("没有数据"));
						}

					} catch (Exception e) {
						UtilToast.show(SoftApplication.getDefErrTips(e
								.getMessage()));
					}
				} else
					UtilToast.show(bean.getErrInfo());

			}
		});
	}
}
