/*
 * Shows a comic episode's pages either as a swipeable pager of fragments or as a vertically
 * scrolling image list, and joins neighbouring episodes onto the page list so reading carries on
 * across episode boundaries. Each episode's page list is fetched by serial position through
 * Api_iCarton.queryEntityPlay, parsed with Gson, cached in ComicSetDataMap and announced to
 * handlerGetSucc. The handler then replaces, prepends to or appends to ComicSetData according to
 * the message kind. ComicSetData is the one list both adapters read, mPagerNow indexes into it,
 * and current_selection_position names the serial entry being read, so every edit to the list
 * resets mPagerNow and refreshes the visible view together. Page and scroll callbacks prefetch
 * neighbours near either end of the list, call fragChooseSelection.getOrderSeridSelection when a
 * neighbour is gated, and onPause records the reading position in the look-history database.
 */
package com.welrotro.cartoon.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_iCarton;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanComicSet;
import com.welrotro.cartoon.db.DBHelperLookHistory;
import com.welrotro.cartoon.util.SoftApplication;
import com.welrotro.cartoon.util.UtilToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityComicPlay extends ComicPlayController implements ViewPager.OnPageChangeListener
{

    /**
     * Zero-based index into ComicSerialData of the episode being read. After page moves it is
     * recomputed as the shown page's getSelection() - 1, which relies on getSelection() holding
     * the serial entry's sort.
     */
    private int current_selection_position;
    /**
     * Index of the page shown before the last page change, kept so a settled swipe can tell
     * whether the page really changed.
     */
    private int mPagerPre = 0;
    /**
     * Index into ComicSetData of the page shown, shared by pager mode and list mode.
     */
    private int mPagerNow;

    private PagerAdapter mAdapterPager;
    private AdapterImages mAdapterList;

    /**
     * Page index to open at on the first current-episode load. Extras overwrite the -1, and once
     * it has been used it is reset to 0, so only the first MSG_SUCC_CURR honours it.
     */
    private int pageHistory = -1;

    /**
     * Pages on screen: the current episode, possibly joined with the previous or the next one.
     */
    private ArrayList<BeanComicSet> ComicSetData = new ArrayList<BeanComicSet>();
    /**
     * Page lists by serial position, created on the first getData call. Entries are only added
     * here, so they act as a cache for moving back and forth between episodes.
     */
    private HashMap<Integer, ArrayList<BeanComicSet>> ComicSetDataMap;
    /**
     * Keyed by serial position. An entry is set true just before a request and removed when its
     * result arrives, so repeated calls for the same episode while a request is pending are
     * dropped.
     */
    private HashMap<Integer, Boolean> GetDataStatus = new HashMap<Integer, Boolean>();// 是否正在获取数据中

    /**
     * Set by checkAccess on each getData call that passes the range check, so it reflects the last
     * position checked, which is often a neighbour rather than the current episode.
     */
    private boolean isNeedPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The extras are read before super.onCreate, and mViewPager and mListView are used only
        // after it.
        setContentView(R.layout.activity_comic_play);

        Bundle b = getIntent().getExtras();
        if (b == null)
        {
            finish();
        }
        // position is a serial index, while pageHistory is a page index within that episode.
        current_selection_position = b.getInt("position");
        pageHistory = b.getInt("pageHistory");
        ComicData = (BeanComic) getIntent().getSerializableExtra("ComicData");
        ComicSerialData = (ArrayList) b.getSerializable("ComicSerialData");
        super.onCreate(savedInstanceState);

        mAdapterPager = new PagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapterPager);
        mViewPager.setOnPageChangeListener(this);

        mAdapterList = new AdapterImages();
        mListView.setAdapter(mAdapterList);
        mListView.setOnScrollListener(this);
        mListView.setOnTouchListener(mListViewOnTouch);

        // The result reaches the screen through MSG_SUCC_CURR, because the position equals
        // current_selection_position.
        getData(current_selection_position);

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // ComicSetData stays empty until the first load, so the guard keeps the index in range.
        // For page sort 5 of 20 in episode selection 3, the values stored are 3, 4 and 20, which
        // makes the page zero-based.
        if (mPagerNow < ComicSetData.size())
        {
            int selection = ComicSetData.get(mPagerNow).getSelection();
            int sort = ComicSetData.get(mPagerNow).getSort();
            int pageCount = ComicSetData.get(mPagerNow).getPageCount();

            DBHelperLookHistory.getInstance().addTask(ComicData, selection, sort - 1, pageCount);
        }

    }

    /**
     * Payment is needed only for an episode other than the current one, at or past getFreePart(),
     * whose set_id is not in SelectionCacheData, while getPayStatus() is nonzero. For example,
     * with free part 3, a non-cached position 5 and pay status 1, isNeedPay becomes true. The
     * current episode never needs payment here.
     */
    private void checkAccess(int selectionPosition)
    {

        if (selectionPosition != current_selection_position && selectionPosition >= fragChooseSelection.getFreePart()
                && (fragChooseSelection.SelectionCacheData == null || !fragChooseSelection.SelectionCacheData.containsKey(ComicSerialData.get(selectionPosition)
                        .getSet_id())) && fragChooseSelection.getPayStatus() != 0)
        {
            isNeedPay = true;
        }
        else
        {
            isNeedPay = false;
        }
    }

    /**
     * The checks run in order: range, access, pending request, cached copy, and only then a
     * network request. Only results for the current episode, the one before it or the one after it
     * produce a message. Any other position is cached without being shown.
     */
    private void getData(int selectionPosition)
    {
        if (selectionPosition < 0 || selectionPosition >= ComicSerialData.size())
        {
            return;
        }
        checkAccess(selectionPosition);

        // When payment is needed, no request is made and no entry is cached. Callers read
        // isNeedPay afterwards to decide whether to ask for an order.
        if (isNeedPay)
        {
            return;
        }
        if (GetDataStatus != null && GetDataStatus.containsKey(selectionPosition) && GetDataStatus.get(selectionPosition))
        {
            return;
        }
        // Because the map is created empty, the first call always falls through to a request.
        if (ComicSetDataMap == null)
        {
            ComicSetDataMap = new HashMap<Integer, ArrayList<BeanComicSet>>();
        }
        else if (ComicSetDataMap.containsKey(selectionPosition))
        {
            // A cached episode is routed to the same message a fresh result would get, so callers
            // can call getData without checking the cache first.
            if (selectionPosition == current_selection_position)
            {
                handlerGetSucc.sendMessage(handlerGetSucc.obtainMessage(MSG_SUCC_CURR, selectionPosition));
            }
            else if (selectionPosition == current_selection_position - 1)
            {
                handlerGetSucc.sendMessage(handlerGetSucc.obtainMessage(MSG_SUCC_PREV, selectionPosition));
            }
            else if (selectionPosition == current_selection_position + 1)
            {
                handlerGetSucc.sendMessage(handlerGetSucc.obtainMessage(MSG_SUCC_NEXT, selectionPosition));
            }
            return;
        }

        // The episode is marked as pending before the request, so a second call made before the
        // result arrives returns at the check above.
        GetDataStatus.put(selectionPosition, true);
        Api_iCarton.queryEntityPlay(ComicData.getDx_id(), ComicSerialData.get(selectionPosition).getSet_id(), new ApiRequest() {

            @Override
            public void onResult(BeanRequest bean)
            {
                // The pending mark is cleared on every result, including failures, so a failed
                // episode can be requested again.
                GetDataStatus.remove(selectionPosition);
                if (!bean.isSuccess())
                {
                    // Errors are shown only for the current episode. Failed neighbour prefetches
                    // stay silent.
                    if (selectionPosition == current_selection_position)
                    {
                        UtilToast.show(bean.getErrInfo());
                    }
                }
                else
                {
                    try
                    {
                        JSONObject obj = new JSONObject(bean.getResult());
                        ArrayList<BeanComicSet> list = new ArrayList<BeanComicSet>();
                        Gson gson = new Gson();
                        JSONArray array = obj.getJSONArray("items");
                        final int size = array.length();
                        // Every page is stamped with its episode's serial sort and with the item
                        // count. For a response of 24 items, each page gets pageCount 24, and its
                        // own sort gives its place within the episode.
                        final int selection = ComicSerialData.get(selectionPosition).getSort();
                        for (int i = 0; i < size; i++)
                        {
                            BeanComicSet set = gson.fromJson(array.getString(i), BeanComicSet.class);
                            set.setSelection(selection);
                            set.setPageCount(size);
                            list.add(set);
                        }
                        // An empty list is not cached, so a later call requests that episode
                        // again.
                        if (list != null && list.size() > 0)
                        {
                            ComicSetDataMap.put(selectionPosition, list);
                            // The message kind is decided against current_selection_position at
                            // the moment the result arrives, which may differ from the moment the
                            // request was made.
                            if (selectionPosition == current_selection_position)
                            {
                                handlerGetSucc.sendMessage(handlerGetSucc.obtainMessage(MSG_SUCC_CURR, selectionPosition));
                            }
                            else if (selectionPosition == current_selection_position - 1)
                            {
                                handlerGetSucc.sendMessage(handlerGetSucc.obtainMessage(MSG_SUCC_PREV, selectionPosition));
                            }
                            else if (selectionPosition == current_selection_position + 1)
                            {
                                handlerGetSucc.sendMessage(handlerGetSucc.obtainMessage(MSG_SUCC_NEXT, selectionPosition));
                            }

                        }
                        else
                        {
                            if (selectionPosition == current_selection_position)
                            {
                                UtilToast.show("没有找到这一集的漫画哟~");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        if (selectionPosition == current_selection_position)
                        {
                            UtilToast.show("没有找到您的漫画哟~");
                        }
                    }
                }

            }
        });

    }

    /**
     * Message codes for an episode that is loaded, relative to the current one. msg.obj carries
     * its serial position.
     */
    private final int MSG_SUCC_PREV = 10;
    private final int MSG_SUCC_CURR = 11;
    private final int MSG_SUCC_NEXT = 12;

    /**
     * Created as a field of the activity, the handler runs its messages on the main thread, where
     * it is safe to change ComicSetData and the adapters.
     */
    public Handler handlerGetSucc = new Handler() {
        public void handleMessage(Message msg)
        {
            // Results that arrive after the activity has begun finishing are dropped.
            if (isFinishing())
            {
                return;
            }
            final int position = (Integer) msg.obj;
            if (msg.what == MSG_SUCC_PREV)
            {
                // The previous episode is prepended only when the view is at index 0 and
                // ComicSetData holds exactly the current episode. With 20 pages now and 18 before,
                // the list grows to 38 and mPagerNow becomes 18, which is still the same page.
                if (mPagerNow == 0 && current_selection_position > 0 && ComicSetData != null && ComicSetDataMap != null
                        && ComicSetDataMap.containsKey(current_selection_position)
                        && ComicSetData.size() == ComicSetDataMap.get(current_selection_position).size())
                {
                    mPagerNow = ComicSetDataMap.get(current_selection_position - 1).size();
                    ComicSetData.addAll(0, ComicSetDataMap.get(current_selection_position - 1));
                    if (mViewPager.getVisibility() == View.VISIBLE)
                    {
                        mAdapterPager.notifyDataSetChanged();
                        // The jump is made without animation, and updateData then refreshes the
                        // fragments at the new index and on either side of it.
                        mViewPager.setCurrentItem(mPagerNow, false);
                        mAdapterPager.updateData(mPagerNow);
                    }
                    else if (mListView.getVisibility() == View.VISIBLE)
                    {

                        // The top row's offset is captured before the list changes and restored
                        // with setSelectionFromTop, so the visible image does not jump when rows
                        // are inserted above it.
                        int y = getTopItemScrollY();
                        mAdapterList.notifyDataSetChanged();
                        mListView.setSelectionFromTop(mPagerNow, y);

                        handlerGetSucc.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                scrollVertical((int) (dm.density));
                            }
                        }, 100);
                    }
                }
            }
            else if (msg.what == MSG_SUCC_CURR)
            {
                // The list is replaced with the loaded episode, starting at page 0, or at
                // pageHistory once.
                mPagerNow = 0;
                if (pageHistory > 0)
                {
                    mPagerNow = pageHistory;
                    pageHistory = 0;
                }

                ComicSetData.clear();
                ComicSetData.addAll(ComicSetDataMap.get(position));

                int size = ComicSetData.size();

                // Near either end of the episode, the neighbour is prefetched. With 20 pages,
                // index 0 or 1 fetches the previous episode, and index 18 or 19 fetches the next
                // one.
                if (mPagerNow == 0 || mPagerNow == 1)
                {
                    getData(current_selection_position - 1);
                }
                else if (mPagerNow == size - 1 || mPagerNow == size - 2)
                {
                    getData(current_selection_position + 1);
                }

                if (mListView.getVisibility() == View.VISIBLE)
                {
                    mAdapterList.notifyDataSetChanged();
                    mListView.setSelection(mPagerNow);
                }
                else if (mViewPager.getVisibility() == View.VISIBLE)
                {
                    Log.i("info", "------->mPagerNow=" + mPagerNow);
                    // A fresh adapter is set rather than notifying the old one, so the pager
                    // builds its pages again from the replaced list.
                    mAdapterPager = new PagerAdapter(getSupportFragmentManager());
                    mViewPager.setAdapter(mAdapterPager);
                    mViewPager.setCurrentItem(mPagerNow, false);
                }
                showPageProgress(ComicSetData.get(mPagerNow), mPagerNow);
            }
            else if (msg.what == MSG_SUCC_NEXT)
            {

                // The next episode is appended only when the shown page is the last of its
                // episode and of the pages held (else the next episode is held already).
                if (ComicSetData.get(mPagerNow).getSort() == ComicSetData.get(mPagerNow).getPageCount() && mPagerNow == ComicSetData.size() - 1)
                {
                    // The next episode is appended behind the current pages, so mPagerNow stays
                    // valid and only a notify is needed.
                    if (ComicSetDataMap.containsKey(current_selection_position + 1))
                    {
                        ComicSetData.addAll(ComicSetDataMap.get(current_selection_position + 1));
                        if (mViewPager.getVisibility() == View.VISIBLE)
                        {
                            mAdapterPager.notifyDataSetChanged();
                        }
                        else if (mListView.getVisibility() == View.VISIBLE)
                        {
                            mAdapterList.notifyDataSetChanged();
                        }
                    }
                }
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // This runs once the swipe has settled.
        if (state == ViewPager.SCROLL_STATE_IDLE)
        {
            // Work is done only when the settled page differs from the one before the swipe.
            if (mPagerPre != mPagerNow)
            {
                if (isShowControl)
                {
                    isShowControl = false;
                    hideControl();
                }

                // The neighbour is prefetched when the page is within four of either end. With 20
                // pages, indexes 16 to 19 fetch the next episode, and 0 to 3 fetch the previous
                // one.
                if (mPagerNow >= ComicSetData.size() - 4)
                {
                    getData(current_selection_position + 1);
                }
                else if (mPagerNow <= 3)
                {
                    getData(current_selection_position - 1);
                }

                // isNeedPay here comes from the getData call just above. At the very first or last
                // held page, the gated neighbour is passed to getOrderSeridSelection.
                if (isNeedPay)
                {
                    if (mPagerNow == ComicSetData.size() - 1)
                    {
                        int p = current_selection_position + 1;
                        if (ComicSerialData.size() > p)
                        {
                            fragChooseSelection.getOrderSeridSelection(p);
                        }
                    }
                    else if (mPagerNow == 0 && current_selection_position > 0)
                    {
                        int p = current_selection_position - 1;
                        fragChooseSelection.getOrderSeridSelection(p);
                    }

                }
            }

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    /**
     * Runs for both user swipes and setCurrentItem calls, which is why mPagerPre is kept before
     * mPagerNow is overwritten.
     */
    @Override
    public void onPageSelected(int position)
    {
        mPagerPre = mPagerNow;
        mPagerNow = position;

        if (position < mPagerPre)
        {// 向上一页滑动

            // Moving back onto an episode's first page, with both episodes cached, rebuilds the
            // list as previous plus current. With 18 previous pages, the same page sits at index
            // 18.
            if (ComicSetData.get(mPagerNow).getSort() == 1 && current_selection_position > 0
                    && ComicSetDataMap.containsKey(current_selection_position) && ComicSetDataMap.containsKey(current_selection_position - 1))
            {
                ComicSetData.clear();
                ComicSetData.addAll(ComicSetDataMap.get(current_selection_position - 1));
                mPagerNow = ComicSetData.size();
                ComicSetData.addAll(ComicSetDataMap.get(current_selection_position));
                mAdapterPager.updateData(mPagerNow);
                mViewPager.setCurrentItem(mPagerNow, false);
            }

            // The current episode is recomputed from the page itself, so it follows the page even
            // across the join between two episodes.
            current_selection_position = ComicSetData.get(mPagerNow).getSelection() - 1;
        }
        else
        {// 向下一页滑动
            // Moving forward onto an episode's last page rebuilds the list as current plus next.
            // With 20 current pages, the index becomes 19 and the next episode starts at 20.
            if (ComicSetData.get(mPagerNow).getSort() == ComicSetData.get(mPagerNow).getPageCount() && current_selection_position < ComicSerialData.size() - 1
                    && ComicSetDataMap.containsKey(current_selection_position) && ComicSetDataMap.containsKey(current_selection_position + 1))
            {
                ComicSetData.clear();
                ComicSetData.addAll(ComicSetDataMap.get(current_selection_position));
                mPagerNow = ComicSetData.size() - 1;
                ComicSetData.addAll(ComicSetDataMap.get(current_selection_position + 1));
                mAdapterPager.updateData(mPagerNow);
                mViewPager.setCurrentItem(mPagerNow, false);
            }

            current_selection_position = ComicSetData.get(mPagerNow).getSelection() - 1;
        }

        showPageProgress(ComicSetData.get(mPagerNow), mPagerNow);

    }

    /**
     * Moves one page forward in either mode. In list mode, it scrolls a screen height less 20 dp.
     */
    @Override
    void nextPage()
    {
        if (mViewPager.getVisibility() == View.VISIBLE)
        {
            int cur = mViewPager.getCurrentItem();
            if (cur >= ComicSetData.size() - 1)
            {// 最后一页
                // At the last held page, the next episode is joined on only if it is cached.
                // Otherwise the call does nothing.
                if (current_selection_position < ComicSerialData.size() - 1 && ComicSetDataMap.containsKey(current_selection_position)
                        && ComicSetDataMap.containsKey(current_selection_position + 1))
                {
                    // 从第一页开始
                    ComicSetData.clear();
                    ComicSetData.addAll(ComicSetDataMap.get(current_selection_position));
                    ComicSetData.addAll(ComicSetDataMap.get(current_selection_position + 1));
                    // The view lands on the next episode's first page. With 20 current pages, that
                    // is index 20, and current_selection_position moves forward by one.
                    mPagerNow = ComicSetDataMap.get(current_selection_position).size();
                    current_selection_position++;
                    mAdapterPager.updateData(mPagerNow);
                    mViewPager.setCurrentItem(mPagerNow, false);

                }
            }
            else
            {
                mViewPager.setCurrentItem(cur + 1);
            }
        }
        else if (mListView.getVisibility() == View.VISIBLE)
        {
            scrollVertical((int) (dm.heightPixels - 20 * dm.density));
        }
    }

    /**
     * Moves one page back in either mode. List mode scrolls up by the same amount nextPage scrolls
     * down.
     */
    @Override
    void previousPage()
    {
        if (mViewPager.getVisibility() == View.VISIBLE)
        {
            int cur = mViewPager.getCurrentItem();
            if (cur == 0)
            {// 第一页
                if (current_selection_position > 0 && ComicSetDataMap.containsKey(current_selection_position)
                        && ComicSetDataMap.containsKey(current_selection_position - 1))
                {
                    ComicSetData.clear();
                    ComicSetData.addAll(ComicSetDataMap.get(current_selection_position - 1));
                    // The view lands on the previous episode's last page. With 18 pages before,
                    // that is index 17.
                    mPagerNow = ComicSetData.size() - 1;
                    ComicSetData.addAll(ComicSetDataMap.get(current_selection_position));
                    current_selection_position--;
                    mAdapterPager.updateData(mPagerNow);
                    mViewPager.setCurrentItem(mPagerNow, false);
                }
            }
            else
            {
                mViewPager.setCurrentItem(cur - 1);
            }
        }
        else if (mListView.getVisibility() == View.VISIBLE)
        {
            scrollVertical((int) (-dm.heightPixels + 20 * dm.density));
        }
    }

    /**
     * progress is a zero-based page within the current episode, compared with the shown page's
     * sort - 1. The view moves by the difference from the current item: from sort 5 at item 24,
     * progress 9 goes to item 29. No bounds are applied to the result.
     */
    @Override
    void jumpToPage(int progress)
    {
        int current_page = ComicSetData.get(mPagerNow).getSort() - 1;
        if (progress != current_page)
        {
            if (mViewPager.getVisibility() == View.VISIBLE)
            {
                int oldItem = mViewPager.getCurrentItem();
                if (current_page > progress)
                {
                    mPagerNow = oldItem - (current_page - progress);
                    mViewPager.setCurrentItem(mPagerNow, false);
                }
                else
                {
                    mPagerNow = oldItem + progress - current_page;
                    mViewPager.setCurrentItem(mPagerNow, false);
                }
            }
            else if (mListView.getVisibility() == View.VISIBLE)
            {
                int oldItem = mListView.getFirstVisiblePosition();
                if (current_page > progress)
                {
                    // In list mode the offset is taken from the first visible row.
                    mPagerNow = oldItem - (current_page - progress);
                    mListView.setSelection(mPagerNow);
                }
                else
                {
                    mPagerNow = oldItem + (progress - current_page);
                    mListView.setSelection(mPagerNow);
                }
            }
        }
    }

    /**
     * current_selection_position is set before getData, so the access check passes and the result
     * arrives as MSG_SUCC_CURR, which replaces the whole page list.
     */
    @Override
    public void openSelection(int serialPosition)
    {
        current_selection_position = serialPosition;
        getData(serialPosition);
    }

    @Override
    public void setReadType(boolean isRoll)
    {
        // Switching to list mode keeps the same page index and then scrolls by one dp after 100
        // ms.
        if (isRoll)
        {
            mViewPager.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            mListView.setSelection(mPagerNow);
            handlerGetSucc.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    scrollVertical((int) (dm.density));
                }
            }, 100);
        }
        else
        {
            mViewPager.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);

            // When switching to the pager at index 0 with only the current episode shown and the
            // previous one loaded, the previous episode is prepended and the index shifted so the
            // same page shows.
            if (mPagerNow == 0 && current_selection_position > 0 && ComicSetData != null && ComicSetDataMap != null
                    && ComicSetDataMap.containsKey(current_selection_position) && ComicSetDataMap.containsKey(current_selection_position - 1)
                    && ComicSetData.size() == ComicSetDataMap.get(current_selection_position).size())
            {
                mPagerNow = ComicSetDataMap.get(current_selection_position - 1).size();
                ComicSetData.addAll(0, ComicSetDataMap.get(current_selection_position - 1));
                mAdapterPager.updateData(mPagerNow);
                mViewPager.setCurrentItem(mPagerNow, false);
            }
            else
            {
                // The fragments around the index are refreshed before the jump, so the pager shows
                // current data when it becomes visible.
                mAdapterPager.updateData(mPagerNow);
                mViewPager.setCurrentItem(mPagerNow, false);
            }

        }
    }

    /**
     * Called with the list's first visible row. Nothing happens until that row differs from
     * mPagerNow.
     */
    @Override
    public void ListViewScrollCallbacks(int firstVisibleItem, boolean isDown)
    {
        if (mPagerNow != firstVisibleItem)
        {
            mPagerPre = mPagerNow;
            mPagerNow = firstVisibleItem;

            // isDown false means the reader is moving back towards earlier pages.
            if (!isDown)
            {
                // 向上一页滑动
                if (ComicSetData.get(mPagerNow).getSort() == 1 && current_selection_position > 0 && ComicSetDataMap.containsKey(current_selection_position)
                        && ComicSetDataMap.containsKey(current_selection_position - 1))
                {
                    // The previous episode is placed before the current one, and the row offset is
                    // kept. With 18 previous pages, the same row sits at index 18.
                    int y = getTopItemScrollY();
                    ComicSetData.clear();
                    ComicSetData.addAll(ComicSetDataMap.get(current_selection_position - 1));
                    mPagerNow = ComicSetData.size();
                    ComicSetData.addAll(ComicSetDataMap.get(current_selection_position));
                    mAdapterList.notifyDataSetChanged();
                    mListView.setSelectionFromTop(mPagerNow, y);
                }

            }
            else
            {
                // 向下一页滑动
                if (ComicSetData.get(mPagerNow).getSort() == ComicSetData.get(mPagerNow).getPageCount() - 1 && current_selection_position < ComicSerialData.size() - 1
                        && ComicSetDataMap.containsKey(current_selection_position) && ComicSetDataMap.containsKey(current_selection_position + 1))
                {
                    int y = getTopItemScrollY();
                    ComicSetData.clear();
                    ComicSetData.addAll(ComicSetDataMap.get(current_selection_position));
                    mPagerNow = ComicSetData.size() - 2;
                    ComicSetData.addAll(ComicSetDataMap.get(current_selection_position + 1));
                    mAdapterList.notifyDataSetChanged();
                    mListView.setSelectionFromTop(mPagerNow, y);
                }
            }
            // The current episode follows the first visible row, as in pager mode.
            current_selection_position = ComicSetData.get(mPagerNow).getSelection() - 1;

            showPageProgress(ComicSetData.get(mPagerNow), mPagerNow);
        }
    }

    /**
     * Called when the list reaches its end. The next episode is requested unless it is cached, and
     * a gated neighbour at either end of the list is passed on for ordering.
     */
    @Override
    public void ListViewScrollLast()
    {
        if (!ComicSetDataMap.containsKey(current_selection_position + 1))
        {
            getData(current_selection_position + 1);
        }
        if (isNeedPay)
        {
            if (mPagerNow == ComicSetData.size() - 1)
            {

                int p = current_selection_position + 1;
                if (ComicSerialData.size() > p)
                {
                    fragChooseSelection.getOrderSeridSelection(p);
                }
            }
            else if (mPagerNow == 0 && current_selection_position > 0)
            {
                int p = current_selection_position - 1;
                fragChooseSelection.getOrderSeridSelection(p);
            }
        }
    }

    /**
     * Called at the top of the list. The previous episode is requested unless it is cached, and
     * its result is prepended through MSG_SUCC_PREV.
     */
    @Override
    public void ListViewScrollTop()
    {
        if (!ComicSetDataMap.containsKey(current_selection_position - 1))
        {
            getData(current_selection_position - 1);
        }
    }

    /**
     * The page count and each page's arguments come straight from ComicSetData, so the list must
     * not change without notifyDataSetChanged or a new adapter.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter
    {

        public PagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Refreshes the page at position and its neighbours on either side, on the fragments the
         * pager holds, with the URL a new page would get. Positions outside the list are ignored.
         */
        public void updateData(int position)
        {
            if (position < 0 || position >= ComicSetData.size())
            {
                return;
            }

            if (position > 0)
            {
                // getItem is called here only for its arguments. It builds a new fragment each
                // time to work out the cached-or-remote URL for the page.
                BeanComicSet bean = ComicSetData.get(position - 1);
                ((Fragment_Comic) instantiateItem(mViewPager, position - 1)).update(bean.getSort(), bean.getPageCount(), bean.getSelection(),
                        getItem(position - 1).getArguments().getString("url"));
            }
            if (position < ComicSetData.size() - 1)
            {
                BeanComicSet bean = ComicSetData.get(position + 1);
                ((Fragment_Comic) instantiateItem(mViewPager, position + 1)).update(bean.getSort(), bean.getPageCount(), bean.getSelection(),
                        getItem(position + 1).getArguments().getString("url"));
            }

            BeanComicSet bean = ComicSetData.get(position);
            ((Fragment_Comic) instantiateItem(mViewPager, position)).update(bean.getSort(), bean.getPageCount(), bean.getSelection(),
                    getItem(position).getArguments().getString("url"));
            notifyDataSetChanged();
        }

        @Override
        public Fragment_Comic getItem(int position)
        {
            // The arguments carry the page's sort, pageCount and selection, plus a URL. The
            // episode's set_id is found through selection - 1.
            BeanComicSet bean = ComicSetData.get(position);
            Fragment_Comic fComic = new Fragment_Comic();
            Bundle b = new Bundle();
            b.putInt("sort", bean.getSort());
            b.putInt("pageCount", bean.getPageCount());
            b.putInt("selection", bean.getSelection());
            // A cached file at root/dx_id/set_id/sort is preferred over the remote URL. The set_id
            // is that of the page's own episode.
            String cacheFilePath = SoftApplication.getCacheComicPath() + "/" + ComicData.getDx_id() + "/" + ComicSerialData.get(bean.getSelection() - 1).getSet_id() + "/"
                    + bean.getSort();
            File cacheFile = new File(cacheFilePath);
            // For dx_id 10, set_id 42 and sort 3, the cached file is expected at the cache root
            // /10/42/3.
            if (cacheFile.exists())
            {
                b.putString("url", cacheFilePath);
            }
            else
            {
                b.putString("url", bean.getEnt_url());
            }

            fComic.setArguments(b);
            return fComic;
        }

        @Override
        public int getCount()
        {
            return ComicSetData.size();
        }

    }

    /**
     * Rows for list mode. getItem and getItemId are not used by this code and return placeholders.
     */
    private class AdapterImages extends BaseAdapter
    {

        /**
         * Shared across getView calls, it is valid only during the call that sets it.
         */
        private ViewHolder holder = null;

        @Override
        public int getCount()
        {
            return ComicSetData == null ? 0 : ComicSetData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The holder is stored under the resource id key comic_play_image, so the other tag
            // keys below cannot overwrite it.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_comic_land, parent, false);
                holder.photo = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(R.id.comic_play_image, holder);

            }
            else
            {
                holder = (ViewHolder) convertView.getTag(R.id.comic_play_image);
            }
            BeanComicSet bean = ComicSetData.get(position);
            int w = dm.widthPixels;
            // The image height is scaled to the screen width while keeping the page's aspect
            // ratio. A 800×1200 page on a 1080-pixel-wide screen gets a height of 1620.
            int h = (int) (w * bean.getHeight() / bean.getWidth() * 1.0);

            holder.photo.getLayoutParams().width = w;
            holder.photo.getLayoutParams().height = h;

            String cacheFilePath = SoftApplication.getCacheComicPath() + "/" + ComicData.getDx_id() + "/" + ComicSerialData.get(bean.getSelection() - 1).getSet_id() + "/"
                    + bean.getSort();
            File cacheFile = new File(cacheFilePath);
            // The remote URL is the default, replaced by the local file when a cached copy exists.
            Uri uri = Uri.parse(bean.getEnt_url());
            if (cacheFile.exists())
            {
                uri = Uri.fromFile(cacheFile);
            }

            // The image is loaded at exactly the row size, with the same placeholder drawable used
            // while loading and on error.
            Glide.with(ActivityComicPlay.this).load(uri).placeholder(R.drawable.default_loadimage).override(w, h).error(R.drawable.default_loadimage).fitCenter()
                    .into(holder.photo);

            // The row's sort, pageCount and selection are stored on the view, so code that holds
            // only the row can read its page data.
            convertView.setTag(R.id.comic_play_image_id1, bean.getSort());
            convertView.setTag(R.id.comic_play_image_id2, bean.getPageCount());
            convertView.setTag(R.id.comic_play_image_id3, bean.getSelection());

            return convertView;
        }

        private final class ViewHolder
        {
            private ImageView photo;
        }

    }

}
