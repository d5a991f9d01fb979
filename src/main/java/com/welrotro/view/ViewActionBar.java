/*
 * Custom title bar built from the view_actionbar layout, with a title, a back button and an
 * optional right button. XML attributes set its background colour, title, title colour and right
 * text. Clicks on the title, back and right controls are forwarded to listeners that may be set at
 * any time. An empty title shows the app name, and empty right text hides the right button.
 */
package com.welrotro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;

public class ViewActionBar extends RelativeLayout {

    private TextView tvTitle;
    private Button btnRight;
    private OnBackClickListener onBackClick;
    private OnRightClickListener onRightClick;
    private OnTitleClickListener onTitleClick;

    /**
     * Kept for inflating the layout in init.
     */
    private Context context;

    public ViewActionBar(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public ViewActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public ViewActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    @SuppressWarnings("deprecation")
    private void init(AttributeSet attrs) {

        // With attachToRoot true, the inflated views become children of this layout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_actionbar, this, true);
        tvTitle = (TextView) findViewById(R.id.actionbar_title);
        ImageButton btnBack = (ImageButton) findViewById(R.id.actionbar_back);
        btnRight = (Button) findViewById(R.id.actionbar_right);

        // With a null attribute set from the code constructor, the lookups fall back to the
        // defaults given below.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ActionBar);
        @SuppressWarnings("deprecation")
        int bgColor = typedArray.getColor(R.styleable.ActionBar_ab_0_bgColor, getResources().getColor(R.color.actionbar_bg));
        String title = typedArray.getString(R.styleable.ActionBar_ab_1_title);
        @SuppressWarnings("deprecation")
        int titleColor = typedArray.getColor(R.styleable.ActionBar_ab_2_titleColor, getResources().getColor(R.color.text_black));
        String tvBtnRight = typedArray.getString(R.styleable.ActionBar_ab_3_rightText);
        typedArray.recycle();

        // The colour is applied to the inflated inner R.id.layout, not to this view itself.
        findViewById(R.id.layout).setBackgroundColor(bgColor);
        setText(title, tvBtnRight);
        tvTitle.setTextColor(titleColor);

        // Listener fields are read at click time, so listeners set after init still receive
        // clicks; with none set, a click does nothing.
        tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleClick != null) {
                    onTitleClick.onClick(v);
                }
            }
        });

        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackClick != null) {
                    onBackClick.onClick(v);
                }
            }
        });
        btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightClick != null) {
                    onRightClick.onClick(v);
                }
            }
        });
    }

    public void setText(String title, String tvRight) {

        // An empty or null title falls back to the app name, so the bar never shows a blank title.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText(getResources().getString(R.string.app_name));
        }
        setTextRight(tvRight);
    }

    public void setTextRight(String tvRight) {

        // The button is hidden with GONE, so it takes no space when there is no text.
        if (TextUtils.isEmpty(tvRight)) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(tvRight);
        }
    }

    public String getTextRight() {
        String text = null;
        // Returns null while the button is hidden, even if it still holds old text.
        if (btnRight.getVisibility() == View.VISIBLE) {
            text = btnRight.getText().toString();
        }
        return text;
    }

    /**
     * 返回按钮点击事件
     */
    public void setOnBackClickListener(OnBackClickListener onBackClick) {
        this.onBackClick = onBackClick;
    }

    /**
     * 右侧按钮点击事件
     */
    public void setOnRightClickListener(
            OnRightClickListener onRightClick) {
        this.onRightClick = onRightClick;
    }

    /**
     * 中间标题点击事件
     */
    public void setTvCenterOnClickListener(OnTitleClickListener onTitleClick) {
        this.onTitleClick = onTitleClick;
    }

    public interface OnBackClickListener {
        void onClick(View v);
    }

    public interface OnRightClickListener {
        void onClick(View v);
    }

    public interface OnTitleClickListener {
        void onClick(View v);
    }

}
