/*
 * Shows one discover channel as a paged list. Each page of items for channelId is requested,
 * appended to discoverData, and drawn by Adapter as rows with a title, subtitle, date and image.
 * Pull-to-refresh, the empty view's retry and the footer's paging callbacks all go through
 * getData, which passes a force flag and a page number to the API. The callback sends outcomes to
 * handler, with the page in arg1 and, on success, the next page or -1 in arg2. handler then sets
 * the footer text, or for a failed first page clears the list and shows the empty view. Tapping a
 * row opens ActivityWeb for that item.
 */
package com.welrotro.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.welrotro.cartoon.bean.BeanDiscoverInfo;
import com.welrotro.cartoon.util.Common;
import com.welrotro.ui.web.ActivityWeb;
import com.welrotro.view.BaseFragment;
import com.welrotro.view.CarlListView;
import com.welrotro.view.ViewEmpty;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class Fragment_Home_Discover_child extends BaseFragment {
    /**
     * Kept from onCreateView so that Adapter.getView can inflate rows.
     */
    private LayoutInflater inflater;
    private CarlListView mListView;
    private Adapter mAdapter;
    /**
     * Accumulates every loaded page. It is cleared only when page 1 is loaded or page 1 fails.
     */
    private ArrayList<BeanDiscoverInfo> discoverData = new ArrayList<BeanDiscoverInfo>();
    private ViewEmpty mViewEmpty;
    public static final String TAG = Fragment_Home_Discover_child.class.getSimpleName();
    private String channelId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The parent's getItem supplies this Bundle. getArguments() returns null when no Bundle
        // was set, and this line would then throw.
        channelId = getArguments().getString("channelId");
        return initView(inflater, R.layout.fragment_home_discover_child);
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

    @Override
    public View initView(LayoutInflater inflater, int ResId) {
        View v = inflater.inflate(ResId, null);
        mListView = (CarlListView) v.findViewById(R.id.mlistview);
        mListView.addFooterPageView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if (position > 0 && discoverData != null) {
                    // Converts the list position to a data index: tapping position 3 reads
                    // discoverData index 2. The size check skips rows past the data, such as the
                    // footer.
                    position--;
                    if (position < discoverData.size()) {
                        BeanDiscoverInfo bean = discoverData.get(position);
                        Intent intent = new Intent(getActivity(), ActivityWeb.class);
                        intent.putExtra("title", bean.getHl());
                        intent.putExtra("mImageUrl", ApiPublic.getImageUrl(bean.getPic_name()));
                        intent.putExtra("isShowShare", true);
                        // The page address handed to the web screen comes from the item's dis_desc
                        // field.
                        intent.putExtra("url", bean.getDis_desc());
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            }
        });
        mListView.setOnPageListViewListener(new CarlListView.OnPageListViewListener() {
            @Override
            public void onScrollLast() {
                // The footer holds the next page number that handler stored. A value of -1 marks
                // the end and skips the load. For example, after page 2 of 5 succeeds the footer
                // holds 3, so reaching the bottom requests page 3 without forcing.
                int page = mListView.getFooterPageNum();
                if (page > 0) {
                    getData(page == 1, page);
                }
            }

            @Override
            public void onPageRefresh(View v, int pageNum) {
                if (pageNum > 0) {
                    getData(pageNum == 1, pageNum);
                }
            }
        });

        mListView.setonRefreshListener(new CarlListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads from page 1 with the force flag set.
                getData(true, 1);
            }
        });
        mViewEmpty = (ViewEmpty) v.findViewById(R.id.mViewEmpty);
        mViewEmpty.setOnReplyClickListener(new ViewEmpty.OnReplyClickListener() {
            @Override
            public void onClick(View v) {
                getData(true, 1);
            }
        });
        return v;
    }

    @Override
    public void initData() {
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        getData(false, 1);
    }

    private void getData(boolean isForce, final int pageNum) {
        // The full-screen progress view appears only while no rows are shown. Loading later pages
        // keeps the current list visible.
        if (mAdapter.getCount() == 0) {
            mViewEmpty.showProgress();
        }
        Api_Fanfei.getFXProList(isForce, channelId, pageNum, new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                // Both indicators are stopped before the result is checked, so a failure also ends
                // the spinner and the pull-to-refresh state.
                mViewEmpty.hide();
                mListView.onRefreshComplete();
                if (!bean.isSuccess()) {
                    handler.sendMessage(handler.obtainMessage(MSG_GET_ERR, pageNum, 0, bean.getErrInfo()));
                    return;
                }
                try {
                    // Unlike the channel request, this parses the raw result string instead of
                    // using getData.
                    JSONObject json = new JSONObject(bean.getResult());
                    if (json.isNull("list")) {
                        handler.sendMessage(handler.obtainMessage(MSG_GET_ERR, pageNum, 0, "木有数据，点击重试"));
                    } else {
                        ArrayList<BeanDiscoverInfo> list = ApiPublic.readJsonList(json.getJSONArray("list"), BeanDiscoverInfo.class);
                        // Page 1 replaces the list and later pages append to it: after pages 1 and
                        // 2 of 10 items each, the list holds 20.
                        if (pageNum == 1) {
                            discoverData.clear();
                        }
                        discoverData.addAll(list);
                        // This fires only when the accumulated list is empty. An empty later page
                        // that follows earlier data still counts as success.
                        if (discoverData == null || discoverData.size() <= 0) {
                            handler.sendMessage(handler.obtainMessage(MSG_GET_ERR, pageNum, 0, "木有数据，点击重试"));
                            return;
                        }
                        BeanPage page = bean.getPage();
                        // With totalPages 5 and pageNumber 2, the message carries arg1 2 and arg2
                        // 3. When this is the last page, or no page info came back, arg2 is -1.
                        if (page != null && page.getTotalPages() > page.getPageNumber()) {
                            handler.sendMessage(handler.obtainMessage(MSG_GET_SUCC, page.getPageNumber(), page.getPageNumber() + 1));
                        } else {
                            handler.sendMessage(handler.obtainMessage(MSG_GET_SUCC, pageNum, -1));
                        }
                    }
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(MSG_GET_ERR, pageNum, 0, "加载失败，点击重试"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private final int MSG_GET_SUCC = 10;
    private final int MSG_GET_ERR = 11;
    // arg1: page number; arg2 on success: next page, or -1 when the last page is reached
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GET_ERR) {
                // A first-page failure drops stale rows and moves the message to the empty view. A
                // later-page failure keeps the rows and shows the message in the footer, together
                // with the failed page number.
                if (msg.arg1 == 1) {
                    discoverData.clear();
                    mAdapter.notifyDataSetChanged();
                    mViewEmpty.showEmpty((String) msg.obj);
                } else {
                    mListView.setFooterMsg((String) msg.obj, msg.arg1);
                }
            } else if (msg.what == MSG_GET_SUCC) {
                mAdapter.notifyDataSetChanged();
                if (msg.arg2 == -1) {
                    // Once the last page is loaded, the footer shows the total row count instead
                    // of a next-page prompt.
                    mListView.setFooterMsg("共" + discoverData.size() + "条记录", -1);
                } else {
                    mListView.setFooterMsg("下一页", msg.arg2);
                }
            }
            super.handleMessage(msg);
        }
    };

    private class Adapter extends BaseAdapter {
        /**
         * A single holder field is shared by all rows and reassigned on each getView call, so it
         * is valid only inside that call.
         */
        private ViewHolder holder = null;

        @Override
        public int getCount() {
            return discoverData == null ? 0 : discoverData.size();
        }

        @Override
        public Object getItem(int position) {
            // This returns null and getItemId returns 0, so the click handler reads discoverData
            // directly instead of going through the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_discover, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.dec = (TextView) convertView.findViewById(R.id.dec);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.photo = (ImageView) convertView.findViewById(R.id.photo);
                holder.tag = (ImageView) convertView.findViewById(R.id.newtag);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BeanDiscoverInfo bean = discoverData.get(position);
            holder.name.setText(Common.doNullStr(bean.getHl()));
            holder.dec.setText(Common.doNullStr(bean.getShl()));
            // Keeps the first ten characters of the update time. A null value, or one shorter than
            // ten characters, throws here.
            holder.time.setText(bean.getUpdate_time().substring(0, 10));
            // Glide loads the image asynchronously and shows the default drawable if the load
            // fails.
            Glide.with(getActivity()).load(ApiPublic.getImageUrl(bean.getPic_name())).error(R.drawable.default_loadimage).into(holder.photo);
            // The new tag is hidden for every row.
            holder.tag.setVisibility(View.GONE);
            return convertView;
        }

        private final class ViewHolder {
            private TextView name, dec, time;
            private ImageView photo, tag;
        }

    }
}
