/*
 * Zoomable comic page that loads its image from a URL with Glide once show is called. Each tap is
 * split by screen-width thirds into a direction and reported with the page position, letting a
 * pager turn pages or toggle controls.
 */
package com.welrotro.view;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.icartoons.dxb.wdqk.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ComicImageView extends PhotoView {

    private String mUrl;
    private int position;
    private Context ctx;
    private OnImageClickListener onImageClickListener;

    /**
     * Uses screen width, not view width, with integer division. Example: width 1080 gives x under
     * 360 as -1, over 720 as 1, and 0 between.
     */
    private PhotoViewAttacher.OnViewTapListener onTapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            if (onImageClickListener != null) {
                int w = getResources().getDisplayMetrics().widthPixels;
                if (x < w / 3) {
                    onImageClickListener.onImageClick(position, -1);
                } else if (x > w * 2 / 3) {
                    onImageClickListener.onImageClick(position, 1);
                } else {
                    onImageClickListener.onImageClick(position, 0);
                }
            }
        }
    };

    public ComicImageView(Context context, int position, String url) {
        super(context);
        ctx = context;
        this.position = position;
        this.mUrl = url;
        // The tap listener is attached at construction, but taps are reported only after
        // setOnImageClickListener.
        setOnViewTapListener(onTapListener);
    }

    public void show() {
        // Loading waits until show, so pages can be built before their images are fetched. The
        // same drawable serves as placeholder and error image.
        Glide.with(ctx).load(mUrl)
                .placeholder(R.drawable.default_loadimage)
                .error(R.drawable.default_loadimage).into(ComicImageView.this);
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public interface OnImageClickListener {
        void onImageClick(int position, int direction);
    }
}
