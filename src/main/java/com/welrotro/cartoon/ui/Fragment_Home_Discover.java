/*
 * Shows a tabbed discover screen. It fetches a list of channels from the server, then builds one
 * ViewPager page and one TabPageIndicator tab per channel, and each page hosts a child list
 * fragment keyed by that channel's source id. initView binds the views and makes the empty view's
 * retry button reload the channels. initData must run after initView, because it attaches the
 * adapter to mViewPager and indicator before starting the fetch. The request callback parses the
 * reply into discoverData and reports through handler, which either hides the tabs and shows the
 * error or reveals the tabs and refreshes them.
 */
package com.welrotro.cartoon.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanDiscover;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.view.BaseFragment;
import com.welrotro.view.ViewEmpty;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.json.JSONObject;

public class Fragment_Home_Discover extends BaseFragment {
    public static final String TAG=Fragment_Home_Discover.class.getSimpleName();
    private ViewPager mViewPager;
    private ViewEmpty mViewEmpty;
    private TabPageIndicator indicator;
    /**
     * Starts empty, so the adapter reports zero pages and no tabs exist before data arrives. A
     * parse replaces the whole list rather than appending to it.
     */
    private ArrayList<BeanDiscover> discoverData=new ArrayList<BeanDiscover>();
    private PagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initView(inflater, R.layout.fragment_home_discover);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics session for this page spans exactly
        // the resumed period.
        MobclickAgent.onPageStart(TAG);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
    @Override
    @SuppressLint("NewApi")
    public View initView(LayoutInflater inflater, int ResId) {
        View v = inflater.inflate(ResId, null);
        mViewEmpty=(ViewEmpty) v.findViewById(R.id.mViewEmpty);
        mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
        indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
        mViewEmpty.setOnReplyClickListener(new ViewEmpty.OnReplyClickListener() {
            @Override
            public void onClick(View v) {
                getChannelData();
            }
        });
        return v;
    }

    @Override
    public void initData() {
        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        mAdapter=new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        indicator.setViewPager(mViewPager);
        getChannelData();
    }
    @Override
    public void onClick(View v) {
    }
    private void getChannelData(){
        // The progress view stays up until handler receives a success or an error message.
        mViewEmpty.showProgress();
        Api_Fanfei.queryDiscover(false, new ApiRequest() {		
            @Override
            public void onResult(BeanRequest bean) {
                if (!bean.isSuccess()) {
                    handler.sendMessage(handler.obtainMessage(MSG_GET_ERR, bean.getErrInfo()));
                    return;
                }
                try {
                    // This assumes getData returns a JSONObject. A null or a different type
                    // throws, which falls into the catch below and is reported as a data error.
                    JSONObject json = (JSONObject) bean.getData();
                    if (json.isNull("discover")) {
                        handler.sendMessage(handler.obtainMessage(MSG_GET_ERR, SoftApplication.getDefErrTips("没有discover字段")));
                    } else {
                        // discoverData is reassigned before the emptiness check, so a null or
                        // empty parse replaces any earlier channels and the adapter then reports 0
                        // pages.
                        discoverData = ApiPublic.readJsonList(json.getJSONArray("discover"), BeanDiscover.class);
                        if (discoverData == null || discoverData.size() == 0) {
                            handler.sendMessage(handler.obtainMessage(MSG_GET_ERR, SoftApplication.getDefErrTips("返回的数据为空")));
                            return;
                        }
                        handler.sendEmptyMessage(MSG_GET_SUCC);
                    }
                } catch (Exception e) {
                    // Any JSON or cast failure ends here, and the exception text is appended to
                    // the error tips shown in the empty view.
                    handler.sendMessage(handler.obtainMessage(MSG_GET_ERR, SoftApplication.getDefErrTips("数据异常：" + e.getMessage())));
                }	
            }
        });
    }
    private final int MSG_GET_SUCC = 10;
    private final int MSG_GET_ERR = 11;
    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so every
     * view change below runs on that thread whichever thread onResult is called on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GET_ERR) {
                indicator.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                mViewEmpty.showEmpty((String) msg.obj);
            } else if (msg.what == MSG_GET_SUCC) {
                mViewEmpty.hide();
                indicator.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                // Both must be told: the adapter recomputes getCount, and the indicator rebuilds
                // its tabs from getPageTitle.
                mAdapter.notifyDataSetChanged();
                indicator.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };
    class PagerAdapter extends FragmentPagerAdapter{
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // so a later data change does not recreate pages that are already built.
            Fragment_Home_Discover_child frag=new Fragment_Home_Discover_child();
            Bundle b=new Bundle();
            // String concatenation turns the source id into text whatever its type. The child
            // reads this key in its onCreateView.
            b.putString("channelId", ""+discoverData.get(position).getSource_id());
            frag.setArguments(b);
            return frag;
        }

        @Override
        public int getCount() {
            return discoverData==null?0:discoverData.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return discoverData.get(position).getName();		
        }

    }
    private final int REQ_DETAIL = 11;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that are RESULT_OK and carry an Intent reach the superclass. Every other
        // result stops here.
        if (resultCode == Activity.RESULT_OK&&data!=null) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
