/*
 * An image carousel: setData builds one ImageView per URL in a fresh MainPagerAdapter, loads each
 * through Glide from ApiPublic.getImageUrl, and links the dot indicator. startScroll posts a
 * handler timer that pages forward every ScrollTime milliseconds and wraps from the last page to
 * the first. stopScroll and reStart only flip the isScroll flag that the timer checks, and
 * detaching from the window removes the timer.
 */
package com.welrotro.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.MainPagerAdapter;

/**
 * 带有图片滚动效果的ViewPager
 *
 */
public class ViewPageAd extends RelativeLayout {

    private Context context;
    private ViewPager mViewPager;
    private CirclePageIndicator indicator;
    private MainPagerAdapter mAdapter;
    private imageOnClickListener onImageClick;
    private boolean isScroll = true;
    private Handler handler = new Handler();
    private String[] photoData = null;
    /**
     * Delay between pages in milliseconds, 4000 until startScroll sets it.
     */
    private int ScrollTime = 4000;
    /**
     * Auto-advance tick. It always reposts itself, even while paused or with no data, so reStart
     * resumes without a new post; startScroll and onDetachedFromWindow remove it.
     */
    private Runnable scrollTimer = new Runnable() {
        @Override
        public void run() {
            if (isScroll && photoData != null && photoData.length > 0) {
                // With 3 urls, page 2 jumps to 0 without animation; the earlier pages step forward
                // one page.
                if (mViewPager.getCurrentItem() >= photoData.length - 1) {
                    mViewPager.setCurrentItem(0, false);
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
            handler.postDelayed(scrollTimer, ScrollTime);
        }
    };

    public ViewPageAd(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ViewPageAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ViewPageAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {

        LayoutInflater.from(context).inflate(R.layout.view_page_ad, this, true);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mAdapter = new MainPagerAdapter();
        mViewPager.setAdapter(mAdapter);
    }


    public void setData(String[] urls) {
        photoData = urls;

        // INVISIBLE rather than GONE keeps the indicator's space; it shows only with two or more
        // urls.
        if (photoData != null && photoData.length > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.INVISIBLE);
        }
        // With null or empty urls, the previous pages stay in the pager.
        createPhotoItem();
    }

    private void createPhotoItem() {
        if (photoData != null && photoData.length > 0) {
            // A new adapter on each call drops the pages of any earlier data.
            mAdapter = new MainPagerAdapter();
            mViewPager.setAdapter(mAdapter);
            int size = photoData.length;
            for (int i = 0; i < size; i++) {
                // Copies for the click listener, which reports the page index and the raw url, not
                // the one built by ApiPublic.
                final int position = i;
                final String url = photoData[i];

                ImageView img = new ImageView(context);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onImageClick != null) {
                            onImageClick.onImageClick(position, url);
                        }
                    }
                });
                // Off the main thread, the ImageView is added with no image loaded.
                if (Util.isOnMainThread())
                    Glide.with(getContext()).load(ApiPublic.getImageUrl(url)).placeholder(R.drawable.default_loadimage)
                            .error(R.drawable.default_loadimage)
                            .into(img);
                mAdapter.addView(img);
            }
            mAdapter.notifyDataSetChanged();
            indicator.setViewPager(mViewPager);
            // Each new data set starts at the first page.
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * 开始数据更新显示状态
     */
    public void startScroll(int ScrollTime) {
        // The timer is posted right away only with two or more urls. A running one is removed
        // first, so repeated calls keep a single timer.
        this.ScrollTime = ScrollTime;
        handler.removeCallbacks(scrollTimer);
        // isScroll is left as is, so a carousel stopped by stopScroll stays still until reStart.
        if (photoData != null && photoData.length > 1) {
            handler.post(scrollTimer);
        }
    }

    /**
     * 停止数据更新显示状态
     */
    public void stopScroll() {
        // The current page stays until reStart.
        isScroll = false;
    }

    /**
     * 开始数据更新显示状态
     */
    public void reStart() {
        // Paging resumes at the next tick only if a timer is running; reStart posts none, so after
        // a detach or without startScroll nothing moves.
        isScroll = true;
    }


    @Override
    protected void onDetachedFromWindow() {
        // Reattaching does not repost the timer; call startScroll again to resume.
        handler.removeCallbacks(scrollTimer);
        super.onDetachedFromWindow();
    }

    public void setImageOnClickListener(imageOnClickListener onImageClick) {
        this.onImageClick = onImageClick;
    }

    public interface imageOnClickListener {
        void onImageClick(int position, String imgUrl);
    }

}
