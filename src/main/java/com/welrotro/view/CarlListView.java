/*
 * List view that adds a pull-to-refresh header, an optional paging footer and scroll-direction
 * callbacks. Touch events move state through DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and
 * REFRESHING. The header is revealed through a negative top padding, and the refresh listener
 * fires on release past full height. Pulling works only after setonRefreshListener, and the list
 * returns to DONE only when onRefreshComplete is called. The footer keeps its page number as a
 * view tag, which its click passes to onPageRefresh. onScrollLast fires when scrolling stops at
 * the final position.
 */
package com.welrotro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.util.Common;

public class CarlListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Header states; the current one is held in state and checked by both onTouchEvent and
     * changeHeaderViewByState.
     */
    private static final int RELEASE_To_REFRESH = 0;
    private static final int PULL_To_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    private static final int LOADING = 4;
    /**
     * Finger travel is divided by this before moving the header. Example: a 60 px header needs a
     * 180 px drag to reach release.
     */
    private static final int RATIO = 3;
    private final static String TAG = CarlListView.class.getSimpleName();
    /**
     * These titles are static, so custom titles read from one instance's XML also apply to every
     * instance created after it.
     */
    private static String STR_STATE_SHOW = "(๑• ₃ •๑) 再拉就刷给你看";
    private static String STR_STATE_BEING = "(￢_￢) 涮涮涮..表着急嘛";
    private static String STR_STATE_DOWN = "(￣︿￣) 别拉我，我要刷新";
    private View headView;
    private TextView tipsTextview;
    private int state;
    /**
     * Set when a pull first reaches release height, and cleared by changeHeaderViewByState on the
     * next switch to PULL_To_REFRESH.
     */
    private boolean isBack;
    private boolean isRefreshable;
    private OnRefreshListener refreshListener;
    private OnPageListViewListener onListener;
    private int headContentWidth;
    private int headContentHeight;
    /**
     * Y at which the current pull began; all drag distances are measured from it.
     */
    private int startY;
    /**
     * Updated in onScroll; 0 means the header row is first, the only case where a pull may start.
     */
    private int firstItemIndex;
    /**
     * True once startY is recorded for the current gesture; reset on up or cancel.
     */
    private boolean isRecored;
    private View footerView;
    private LinearLayout footerBtn;
    private TextView footerMsg;
    private ProgressBar footerProg;
    private OnScrollCallbacks onScroll;
    /**
     * Left at its default of 0 here, so any change in the first row's top offset counts as a
     * direction change.
     */
    private int mScrollThreshold;
    private int mPreviousFirstVisibleItem;
    private int mLastScrollY;

    public CarlListView(Context context) {
        super(context);
        init(context, null);
    }

    public CarlListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CarlListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        setCacheColorHint(context.getResources().getColor(R.color.transparent));
        headView = LayoutInflater.from(context).inflate(R.layout.view_pullrefresh_head, this, false);

        tipsTextview = (TextView) headView.findViewById(R.id.head_tips);

        // The header is measured before any layout pass so its height is known for hiding it.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        headContentWidth = headView.getMeasuredWidth();

        // A top padding of minus its own height pushes the header fully above the list.
        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        headView.invalidate();

        // Attributes are read only when inflated from XML; otherwise the default tips and look
        // stay.
        if (attrs != null) {
            TypedArray styled = getContext().obtainStyledAttributes(attrs,
                    R.styleable.pullRefresh);
            int TextColor = styled
                    .getColor(R.styleable.pullRefresh_pr_6_textColor,
                            getResources().getColor(R.color.text_grey));
            // getDimension gives pixels; the default is the header's 14sp.
            float TextSize = styled.getDimension(
                    R.styleable.pullRefresh_pr_5_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
            String titleshow = styled
                    .getString(R.styleable.pullRefresh_pr_2_titleShow);
            String titledown = styled
                    .getString(R.styleable.pullRefresh_pr_3_titleDown);
            String titlebeing = styled
                    .getString(R.styleable.pullRefresh_pr_4_titleBeing);

            if (!TextUtils.isEmpty(titleshow))
                STR_STATE_SHOW = titleshow;
            if (!TextUtils.isEmpty(titledown))
                STR_STATE_DOWN = titledown;
            if (!TextUtils.isEmpty(titlebeing))
                STR_STATE_BEING = titlebeing;

            tipsTextview.setText(STR_STATE_SHOW);

            tipsTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);

            tipsTextview.setTextColor(TextColor);
            styled.recycle();
        }

        // Added as a non-selectable header, it takes list position 0.
        addHeaderView(headView, null, false);
        setOnScrollListener(this);

        state = DONE;
        // Pulling stays off until setonRefreshListener is called.
        isRefreshable = false;

        footerView = LayoutInflater.from(context).inflate(R.layout.view_pullrefresh_footer, this, false);
        footerBtn = (LinearLayout) footerView.findViewById(R.id.mprogress_layout);
        footerProg = (ProgressBar) footerView.findViewById(R.id.mprogress_prog);
        footerMsg = (TextView) footerView.findViewById(R.id.mprogress_msg);

        footerBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onListener != null) {
                    // Sends the page number stored on the footer; this is 1 if none was set.
                    onListener.onPageRefresh(v, getFooterPageNum());
                }
            }
        });
    }

    /**
     * The footer is not shown until this is called. It starts empty with page -1, so a click
     * before setFooterMsg reports -1.
     */
    public void addFooterPageView() {
        addFooterView(footerView, null, false);
        setFooterMsg("", -1);
    }

    public void setOnScrollCallbacks(OnScrollCallbacks onScrollListener) {
        onScroll = onScrollListener;
    }

    public void setOnPageListViewListener(OnPageListViewListener onListener) {
        this.onListener = onListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When refreshing is off, every event goes straight to the list's own handling.
        if (isRefreshable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A start point is only recorded when the list is scrolled to the top.
                    if (firstItemIndex == 0 && !isRecored) {
                        isRecored = true;
                        startY = (int) event.getY();
                    }
                    break;

                // A cancel deliberately falls through to the up handling below.
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled pull starts no refresh; it snaps back as an unfinished one.
                    if (state == RELEASE_To_REFRESH) {
                        state = PULL_To_REFRESH;
                    }
                case MotionEvent.ACTION_UP:

                    // A REFRESHING state ignores the release, so a second pull during a refresh
                    // cannot start another one.
                    if (state != REFRESHING && state != LOADING) {
                        if (state == PULL_To_REFRESH) {
                            state = DONE;
                            changeHeaderViewByState();
                        }

                        if (state == RELEASE_To_REFRESH) {
                            state = REFRESHING;
                            changeHeaderViewByState();
                            onRefresh();
                        }
                    }

                    isRecored = false;
                    isBack = false;

                    break;

                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();
                    // If the finger went down mid-list, recording starts on the first move that
                    // finds the list at the top.
                    if (!isRecored && firstItemIndex == 0) {
                        isRecored = true;
                        startY = tempY;
                    }
                    if (state != REFRESHING && isRecored && state != LOADING) {

                        if (state == RELEASE_To_REFRESH) {
                            // setSelection(0) keeps the list pinned to the top while the header is
                            // pulled.
                            setSelection(0);

                            // Example with a 60 px header: a 150 px drag gives 50, under 60, so it
                            // drops back to pulling. A drag back to 0 or above returns to DONE.
                            if (((tempY - startY) / RATIO < headContentHeight)
                                    && (tempY - startY) > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();

                            } else if (tempY - startY <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        }

                        if (state == PULL_To_REFRESH) {
                            setSelection(0);

                            // Example: a 180 px drag gives 60, which reaches the 60 px header
                            // height and arms the refresh.
                            if ((tempY - startY) / RATIO >= headContentHeight) {
                                state = RELEASE_To_REFRESH;
                                isBack = true;
                                changeHeaderViewByState();

                            } else if (tempY - startY <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        }

                        if (state == DONE) {
                            // Any downward movement from rest begins a pull.
                            if (tempY - startY > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            }
                        }
                        if (state == PULL_To_REFRESH) {
                            // Example: a 60 px header with a 90 px drag gives -60 + 30 = -30,
                            // showing half the header.
                            headView.setPadding(0, -1 * headContentHeight
                                    + (tempY - startY) / RATIO, 0, 0);
                        }
                        if (state == RELEASE_To_REFRESH) {
                            // Same formula while armed; past full height, the padding turns
                            // positive and the header drops further.
                            headView.setPadding(0,
                                    (tempY - startY) / RATIO - headContentHeight, 0, 0);
                        }

                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Applies the tips text and header padding for the current state. Only REFRESHING and DONE
     * change the padding; the pull states leave it to onTouchEvent.
     */
    private void changeHeaderViewByState() {
        switch (state) {
            case RELEASE_To_REFRESH:
                tipsTextview.setText(STR_STATE_DOWN);
                break;
            case PULL_To_REFRESH:
                // Both branches set the same text; this branch also clears isBack.
                if (isBack) {
                    isBack = false;
                    tipsTextview.setText(STR_STATE_SHOW);
                } else {
                    tipsTextview.setText(STR_STATE_SHOW);
                }
                break;

            case REFRESHING:
                // Zero padding keeps the whole header visible for the refresh.
                headView.setPadding(0, 0, 0, 0);
                tipsTextview.setText(STR_STATE_BEING);
                break;
            case DONE:
                headView.setPadding(0, -1 * headContentHeight, 0, 0);
                tipsTextview.setText(STR_STATE_SHOW);
                break;
        }
    }

    /**
     * Setting a listener is what turns pulling on.
     */
    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        isRefreshable = true;
    }

    public interface OnPageListViewListener {
        public void onScrollLast();

        public void onPageRefresh(View v, int mPageNum);
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public interface OnScrollCallbacks {
        void onScrollUp();

        void onScrollDown();

        void onScrollChanged(int mFirstVisibleItem);
    }

    /**
     * Must be called when loading ends. Until then, state stays REFRESHING and touch pulls are
     * ignored.
     */
    public void onRefreshComplete() {
        state = DONE;
        changeHeaderViewByState();
    }

    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Measures a view that has not been laid out yet. With no layout params, it assumes full width
     * and wrap-content height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
                p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; wrap or match heights are measured
        // unconstrained so the view reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void showProgress(String msg, int mPageNum, boolean pullFooterRefresh) {
        // When true, the spinner is hidden and the text is cleared; otherwise the spinner shows
        // with msg. The page number is stored in both cases.
        if (pullFooterRefresh) {
            footerProg.setVisibility(View.GONE);
            footerMsg.setText("");
        } else {
            footerProg.setVisibility(View.VISIBLE);
            footerMsg.setText(Common.doNullStr(msg));
        }
        footerMsg.setTag(R.id.carllistview_pagenum, mPageNum);
    }

    public void hideProgress(String msg) {
        footerMsg.setText(Common.doNullStr(msg));
        footerProg.setVisibility(View.GONE);
    }

    /**
     * Shows a message with no spinner and stores the page the next footer click will report.
     */
    public void setFooterMsg(String msg, int pageNum) {
        footerMsg.setText(Common.doNullStr(msg));
        footerMsg.setTag(R.id.carllistview_pagenum, pageNum);
        footerProg.setVisibility(View.GONE);
    }

    public int getFooterPageNum() {
        // Returns 1 when there is no tag; a tag that is not an Integer is caught and also yields
        // 1.
        int pageNum = 1;
        Object tag = footerMsg.getTag(R.id.carllistview_pagenum);
        if (tag != null) {
            try {
                pageNum = (Integer) tag;
            } catch (Exception e) {
            }
        }
        return pageNum;
    }

    /**
     * 滚动状态改变事件
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Positions count the header and footer, so this fires only when the very last
                // row, the footer if added, is visible at rest.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (onListener != null) {
                        onListener.onScrollLast();
                    }
                } else if (view.getFirstVisiblePosition() == 0) {
                }
                break;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScroll != null) {
            onScroll.onScrollChanged(getFirstVisiblePosition());
        }
    }

    /**
     * 滚动监听
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Records where the list is so onTouchEvent knows whether a pull may start.
        firstItemIndex = firstVisibleItem;

        // Direction callbacks are skipped while the list is empty.
        if (onScroll != null && totalItemCount != 0) {
            // Within the same first row, direction comes from the first child's top offset.
            // Example: top moving from 0 to -20 means content went up, so onScrollUp fires.
            if (isSameRow(firstVisibleItem)) {
                int newScrollY = getTopItemScrollY();
                boolean isSignificantDelta = Math.abs(mLastScrollY - newScrollY) > mScrollThreshold;
                if (isSignificantDelta) {
                    if (mLastScrollY > newScrollY) {
                        onScroll.onScrollUp();
                    } else {
                        onScroll.onScrollDown();
                    }
                }
                mLastScrollY = newScrollY;
            } else {
                // When the first row changes, a higher index means the content moved up. The
                // baseline offset is then reset for the new row.
                if (firstVisibleItem > mPreviousFirstVisibleItem) {
                    onScroll.onScrollUp();
                } else {
                    onScroll.onScrollDown();
                }
                mLastScrollY = getTopItemScrollY();
                mPreviousFirstVisibleItem = firstVisibleItem;
            }
        }
    }

    private boolean isSameRow(int firstVisibleItem) {
        return firstVisibleItem == mPreviousFirstVisibleItem;
    }

    private int getTopItemScrollY() {
        int topItemScrollY = 0;
        // Returns 0 when no child is laid out yet.
        if (this == null || getChildAt(0) == null)
            return topItemScrollY;
        View firstChild = getChildAt(0);
        topItemScrollY = firstChild.getTop();
        return topItemScrollY;
    }
}
