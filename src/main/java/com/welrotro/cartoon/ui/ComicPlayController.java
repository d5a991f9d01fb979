/*
 * Holds the shared screen logic for a fullscreen comic reader: a top action bar, a side menu, a
 * sliding episode panel and a bottom control bar that hide together after a delay or on a centre
 * tap. Subclasses supply paging and reading-mode behaviour through the abstract methods, and this
 * class turns taps, key presses and list scrolls into calls to them. Tap areas are coded as -1 for
 * previous, 0 for toggling the bars and 1 for next, both from Fragment_Comic and from the list
 * touch listener. isShowControl is the flag the hide and show paths here keep in step with the
 * bars.
 */
package com.welrotro.cartoon.ui;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanComicSerial;
import com.welrotro.cartoon.bean.BeanComicSet;
import com.welrotro.cartoon.dialog.DialogControlBright;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.util.Common;
import com.welrotro.view.BaseActivity;
import com.welrotro.view.ViewCartoonPlayActionbar;
import com.welrotro.view.ViewCartoonPlayControl;
import com.welrotro.view.ViewCartoonPlayMenu;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

abstract public class ComicPlayController extends BaseActivity implements Fragment_Comic.OnImageClickListener,
		Fragment_Choose_Selection.OnChooseClickListener, AbsListView.OnScrollListener {

	private RelativeLayout mViewControls;
	private View mViewSelection;
	ViewPager mViewPager;
	ListView mListView;

	private ViewCartoonPlayActionbar mPlayActionbar;
	ViewCartoonPlayControl mPlayControl;
	private ViewCartoonPlayMenu mPlayMenu;

	/**
	 * True while the bars are on screen; each path here that calls hideControl or showControl sets
	 * it first, so the toggle in onImageClick stays in step.
	 */
	boolean isShowControl = true;
	Fragment_Choose_Selection fragChooseSelection;
	ArrayList<BeanComicSerial> ComicSerialData = new ArrayList<BeanComicSerial>();
	BeanComic ComicData;
	/**
	 * Width of the episode panel in pixels; close moves the panel to this offset and open moves it
	 * to 0.
	 */
	float mViewSelectionWidth;
	DisplayMetrics dm;
	int mShortAnimTime;
	LayoutInflater inflater;

	private TextView tvViewProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		inflater = LayoutInflater.from(this);

		mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		mViewSelectionWidth = getResources().getDimension(R.dimen.choose_selection_width);
		dm = getResources().getDisplayMetrics();

		// A threshold of 0 means any change in the top row's pixel offset counts as a scroll in
		// onScroll.
		mScrollThreshold = 0;

		// The fields above are set before super.onCreate, so they are ready if the base class
		// reaches code that uses them during creation.
		super.onCreate(savedInstanceState);

	}

	// 启动后延时隐藏控制栏
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		delayedHide(1500);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ConfigPrefrences.isBrightWakelock()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public Handler handlerController = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private void delayedHide(int delayMillis) {
		// Removing the pending runnable first makes a repeated call restart the countdown instead
		// of queueing a second hide.
		handlerController.removeCallbacks(mHideRunnable);
		handlerController.postDelayed(mHideRunnable, delayMillis);
	}

	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			// The hide is skipped only while the selection button is checked; an open cache panel
			// does not block it.
			if (!mPlayMenu.isCheckedSelection()) {
				isShowControl = false;
				hideControl();
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new bottom control keeps the old one's place, shown or hidden, and its page.
		ViewCartoonPlayControl old = mPlayControl;
		// addViewPlayControl replaces mPlayControl, so the old reference is kept to copy its
		// offset and seek position from.
		addViewPlayControl();
		mPlayControl.setTranslationY(old.getTranslationY());
		SeekBar from = (SeekBar) old.findViewById(R.id.ctr_seek), to = (SeekBar) mPlayControl.findViewById(R.id.ctr_seek);
		to.setMax(from.getMax());
		to.setProgress(from.getProgress());
	}

	@Override
	public void initView() {
		mViewControls = (RelativeLayout) findViewById(R.id.fullscreen_content_controls);
		// 将顶部和底部添加进去
		mPlayActionbar = (ViewCartoonPlayActionbar) findViewById(R.id.control_actionbar);
		mPlayMenu = (ViewCartoonPlayMenu) findViewById(R.id.control_menu);
		addViewPlayControl();
		// 右侧选集
		mViewSelection = findViewById(R.id.control_selection_layout);
		// Starts the episode panel pushed off to the right at once, with no animation.
		mViewSelection.animate().translationX(Common.getPixels(240)).setDuration(0);

		fragChooseSelection = new Fragment_Choose_Selection();
		Bundle bundle = new Bundle();
		// Sets the panel fragment's options: top bar on, choose mode off, light theme off, four
		// columns, and the comic and its serial list.
		bundle.putBoolean("isNeedTopbar", true);
		bundle.putBoolean("isNeedChoose", false);
		bundle.putBoolean("isLightTheme", false);
		bundle.putInt("numColumns", 4);
		bundle.putSerializable("ComicData", ComicData);
		bundle.putSerializable("ComicSerialData", ComicSerialData);
		fragChooseSelection.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.control_selection_layout, fragChooseSelection, Fragment_Choose_Selection.TAG)
				.commitAllowingStateLoss();

		tvViewProgress = (TextView) findViewById(R.id.viewpager_progress);
		// The small page counter stays hidden while the bars are visible; hideControl shows it.
		tvViewProgress.setVisibility(View.GONE);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mListView = (ListView) findViewById(R.id.mListView);
	}

	@Override
	public void initData() {
		mPlayActionbar.setOnFinishListener(new ViewCartoonPlayActionbar.OnFinishListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransitionFinish();
			}
		});
		// 目录栏
		mPlayMenu.setOnSelectionClickListener(new ViewCartoonPlayMenu.OnSelectionClickListener() {
			@Override
			public void open() {
				// Selection and cache share one panel and the same slide; only the setNeedChoose
				// flag differs, false here and true for cache.
				fragChooseSelection.setNeedChoose(false);
				mViewSelection.animate().translationX(0).setDuration(mShortAnimTime);
				// The menu moves left by the panel width so it sits beside the open panel.
				mPlayMenu.animate().translationX(-mViewSelectionWidth).setDuration(mShortAnimTime);
			}

			@Override
			public void close() {
				mViewSelection.animate().translationX(mViewSelectionWidth).setDuration(mShortAnimTime);
				mPlayMenu.animate().translationX(0).setDuration(mShortAnimTime);
			}
		});
		// 缓存栏
		mPlayMenu.setOnCacheClickListener(new ViewCartoonPlayMenu.OnCacheClickListener() {
			public void open() {
				fragChooseSelection.setNeedChoose(true);
				mViewSelection.animate().translationX(0).setDuration(mShortAnimTime);
				mPlayMenu.animate().translationX(-mViewSelectionWidth).setDuration(mShortAnimTime);
			};

			public void close() {
				mViewSelection.animate().translationX(mViewSelectionWidth).setDuration(mShortAnimTime);
				mPlayMenu.animate().translationX(0).setDuration(mShortAnimTime);
			};
		});
	}

	/**
	 * 显示页面和进度条
	 */
	void showPageProgress(BeanComicSet bean, int current_alldata_position) {
		// sort and pageCount are both lowered by one for setSeekBar. For selection 3, sort 5 and
		// pageCount 20, the counter reads 第3话 5/20 and setSeekBar gets 4, 19 and the overall
		// position.
		int selection = bean.getSelection();
		int sort = bean.getSort();
		int pageCount = bean.getPageCount();

		tvViewProgress.setText("第" + selection + "话 " + sort + "/" + pageCount);

		mPlayControl.setSeekBar(sort - 1, pageCount - 1, current_alldata_position);

		mPlayActionbar.setTitle(ComicData.getName() + " " + "第" + selection + "集");

		// Tells the episode panel which episode is now current.
		fragChooseSelection.setCurrentSelectionSort(selection);
	}

	private void addViewPlayControl() {

		// Null only on the first call, from initView; the call from onConfigurationChanged
		// detaches the previous bar first.
		if (mPlayControl != null) {
			mViewControls.removeView(mPlayControl);
		}

		// 底部播放控制条
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// A new instance is made on each call, so the listener below has to be attached every
		// time.
		mPlayControl = new ViewCartoonPlayControl(this);
		mPlayControl.setLayoutParams(lp);
		mPlayControl.setOnControlListener(new ViewCartoonPlayControl.OnControlListener() {
			@Override
			public void orientation() {
				// Switches between portrait and landscape and ties the reading mode to it:
				// landscape sets setReadType(true) and portrait sets it false. Any requested
				// orientation other than landscape, including unspecified, leads to landscape.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					setPageType(false);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					setPageType(true);
				}
			}

			@Override
			public void setPageType(boolean isRoll) {
				setReadType(isRoll);
			}

			@Override
			public void brightness() {
				DialogControlBright dialog = new DialogControlBright(ComicPlayController.this);
				dialog.setOnWakeLockListener(new DialogControlBright.OnWakeLockListener() {
					@Override
					public void WakeLockChange(boolean isChecked) {
						// Applies the keep-screen-on flag at once; onResume adds it back only when
						// ConfigPrefrences reports it enabled.
						if (isChecked) {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						} else {
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					}
				});
				dialog.show();
			}

			@Override
			public void jumpPage(int progress) {
				jumpToPage(progress);
			}
		});
		// Index 0 puts the bar below the other children of mViewControls in drawing order.
		mViewControls.addView(mPlayControl, 0);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键时，如果侧栏展开则先关闭侧栏
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& (mPlayMenu.isCheckedSelection() || mPlayMenu.isCheckedCache())) {
			mViewSelection.animate().translationX(mViewSelectionWidth).setDuration(mShortAnimTime);
			mPlayMenu.animate().translationX(0).setDuration(mShortAnimTime);
			mPlayMenu.setCheckedSelection(false);
			mPlayMenu.setCheckedCache(false);
			// Returning true consumes Back, so the activity stays open after the panel closes.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	abstract void nextPage();

	abstract void previousPage();

	abstract void jumpToPage(int page);

	/**
	 * 设置阅读方式 TRUE：滚动，FALSE：翻页
	 */
	public abstract void setReadType(boolean isRoll);

	abstract void ListViewScrollLast();

	abstract void ListViewScrollTop();

	abstract void ListViewScrollCallbacks(int firstVisibleItem, boolean isDown);

	abstract void openSelection(int serialPosition);

	void hideControl() {
		// Each bar slides off by its own measured height or width, and the counter appears in
		// their place. Both panel checks are cleared so that the next tap is handled as a page
		// tap.
		tvViewProgress.setVisibility(View.VISIBLE);
		mPlayActionbar.animate().translationY(-mPlayActionbar.getHeight()).setDuration(mShortAnimTime);
		mPlayControl.animate().translationY(mPlayControl.getHeight()).setDuration(mShortAnimTime);
		mPlayMenu.animate().translationX(mPlayMenu.getWidth()).setDuration(mShortAnimTime);
		mViewSelection.animate().translationX(mViewSelectionWidth).setDuration(mShortAnimTime);
		mPlayMenu.setCheckedSelection(false);
		mPlayMenu.setCheckedCache(false);
	}

	void showControl() {
		tvViewProgress.setVisibility(View.GONE);
		mPlayActionbar.animate().translationY(0).setDuration(mShortAnimTime);
		mPlayControl.animate().translationY(0).setDuration(mShortAnimTime);
		// The episode panel is not reopened here; it stays off screen until the menu opens it
		// again.
		mPlayMenu.animate().translationX(0).setDuration(mShortAnimTime);
	}

	@Override
	public void onImageClick(int area) {
		// 菜单栏未展开时按点击区域处理，否则关闭菜单栏
		if (!mPlayMenu.isCheckedSelection() && !mPlayMenu.isCheckedCache()) {
			// Any area value other than -1, 0 or 1 is ignored.
			if (area == 0) {
				isShowControl = !isShowControl;
				if (isShowControl) {
					showControl();
				} else {
					hideControl();
				}
			} else if (area == 1) {
				nextPage();
			} else if (area == -1) {
				previousPage();
			}
		} else {
			// While a panel is open, a tap in any area only closes it.
			mViewSelection.animate().translationX(mViewSelectionWidth).setDuration(mShortAnimTime);
			mPlayMenu.animate().translationX(0).setDuration(mShortAnimTime);
			mPlayMenu.setCheckedSelection(false);
			mPlayMenu.setCheckedCache(false);
		}
	}

	@Override
	public void onSelectionItemClick(int serialPosition) {
		openSelection(serialPosition);
		// Only the checked state is cleared here; this method does not change the panel's slide
		// position.
		mPlayMenu.setCheckedSelection(false);
	}

	/**
	 * 列表点击：上部翻上一页，下部翻下一页，中间切换控制栏
	 */
	public View.OnTouchListener mListViewOnTouch = new View.OnTouchListener() {
		private float x, y;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = event.getX();
				y = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				float x1 = event.getX();
				float y1 = event.getY();

				// A move of more than 10 pixels on either axis between down and up counts as a
				// drag, and returning false leaves the event to the list.
				if (Math.abs(x - x1) > 10 || Math.abs(y - y1) > 10) {
					return false;
				} else {
					// The screen height is split into thirds. On a 1920-pixel screen, a release
					// above 640 goes to area -1, one below 1280 to area 1, and anything between
					// them to 0.
					int h = getResources().getDisplayMetrics().heightPixels;
					if (y1 < (h / 3)) {
						onImageClick(-1);
					} else if (y1 > (h * 2 / 3)) {
						onImageClick(1);
					} else {
						onImageClick(0);
					}
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * 将列表垂直滚动指定的像素
	 */
	@SuppressLint("NewApi")
	public void scrollVertical(int val) {
		// Acts only while the list is present and visible, and first hides the bars if they are
		// shown; otherwise the call does nothing.
		boolean listShown = (mListView != null && mListView.getVisibility() == View.VISIBLE);
		if (listShown) {
			if (isShowControl) {
				isShowControl = false;
				hideControl();
			}
		} else {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// scrollListBy exists from API 19. Below that, the private trackMotionScroll is called
			// by reflection with the delta negated, and any failure is printed and the scroll is
			// skipped.
			mListView.scrollListBy(val);// API >=19
		} else {
			Class<?> absListViewClass = AbsListView.class;
			Method trackMotionScroll;
			try {
				trackMotionScroll = absListViewClass.getDeclaredMethod("trackMotionScroll", int.class, int.class);
				trackMotionScroll.setAccessible(true);
				trackMotionScroll.invoke(mListView, -val, -val);
			} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// When scrolling stops, being within three rows of the end calls ListViewScrollLast.
			// With 10 rows and last visible position 7, 7 >= 7 triggers it. The end is checked
			// first, so the top callback runs only when the end test fails.
			if (view.getLastVisiblePosition() >= view.getCount() - 3) {
				ListViewScrollLast();
			} else if (view.getFirstVisiblePosition() <= 2) {
				ListViewScrollTop();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// A fling hides the bars if they are shown.
			if (isShowControl) {
				isShowControl = false;
				hideControl();
			}
			break;
		}
	}

	/**
	 * The top child's offset and the first visible index from the previous onScroll, used to tell
	 * the scroll direction.
	 */
	private int mLastScrollY, mPreviousFirstVisibleItem;
	private int mScrollThreshold;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount == 0) {
			return;
		}

		boolean isSignificantDelta = false;
		// Within the same top row, direction comes from the pixel offset. A drop from -100 to -140
		// gives isDown true, while an equal offset fails the threshold test and makes no call.
		if (isSameRow(firstVisibleItem)) {
			int newScrollY = getTopItemScrollY();
			if (Math.abs(mLastScrollY - newScrollY) > mScrollThreshold) {
				isSignificantDelta = true;
			}

			if (isSignificantDelta) {
				if (mLastScrollY >= newScrollY) {
					ListViewScrollCallbacks(firstVisibleItem, true);
				} else {
					ListViewScrollCallbacks(firstVisibleItem, false);
				}
			}
			mLastScrollY = newScrollY;
		} else {
			// After the top row changes, direction comes from the index alone, and both stored
			// values are reset to the new top row.
			if (firstVisibleItem >= mPreviousFirstVisibleItem) {
				ListViewScrollCallbacks(firstVisibleItem, true);
			} else {
				ListViewScrollCallbacks(firstVisibleItem, false);
			}
			mLastScrollY = getTopItemScrollY();
			mPreviousFirstVisibleItem = firstVisibleItem;
		}
	}

	private boolean isSameRow(int firstVisibleItem) {
		return firstVisibleItem == mPreviousFirstVisibleItem;
	}

	public int getTopItemScrollY() {
		if (this == null || mListView.getChildAt(0) == null)
			return 0;
		View topChild = mListView.getChildAt(0);
		// Returns the first visible child's top edge in list coordinates, or 0 when the list has
		// no child.
		return topChild.getTop();
	}

}
