/*
 * Shows a paged grid of items (a UserGridFlipper inflated from a layout) with a page-position
 * indicator image below it. The inner flipper reports page changes to onPageChanged, which records
 * the index and posts a message to ScrollingHandler. The handler then calls
 * showScrollingIndicator, which moves the indicator for that index and fades it in. setGridNum
 * rebuilds the pages and posts the same message after a delay. mTotalPage is copied from the inner
 * flipper after each rebuild, and the indicator is only shown or hidden when it is greater than 1.
 */
package com.honeywell.tools.honeywelllauncher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.SlideGridItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class GridViewFlipper extends RelativeLayout implements
		OnPageIndexChangedListener {
	/**
	 * Message code posted after a page change and after a regrid, and handled by showing the
	 * indicator.
	 */
	private static final int SHOW_SCROLLING_INDICATOR = 1;

	private UserGridFlipper mGridFlipper;
	private ImageView mScrollIndicator;
	private Context mContext;
	private ScrollingHandler mHandler;
	private ValueAnimator mScrollIndicatorAnimator;
	/**
	 * Kept in step with the inner flipper by setGridList and setGridNum; 0 or 1 pages leaves the
	 * indicator untouched.
	 */
	private int mTotalPage = 0;

	/**
	 * Page index last reported by the flipper, used as the step count when placing the indicator.
	 */
	private int mPrePageIndex = 0;

	public GridViewFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initStatus(context);
	}

	public GridViewFlipper(Context context, List<SlideGridItem> list) {
		super(context);
		initStatus(context);

		// initStatus has already run, so mGridFlipper is set and the list is passed straight
		// through.
		setGridList(list);

	}

	public GridViewFlipper(Context context) {
		this(context, null, 0);
	}

	public GridViewFlipper(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setGridList(List<SlideGridItem> list) {
		if (mGridFlipper != null) {
			mGridFlipper.setGridList(list);
			mTotalPage = mGridFlipper.getTotalPageNum();
		}
	}

	/**
	 * The layout is inflated without a parent and then added as the only child, so the flipper and
	 * indicator are found in it. Registering this view as the page listener is what routes flings
	 * to onPageChanged.
	 */
	private void initStatus(Context context) {
		mContext = context;
		mHandler = new ScrollingHandler(this);

		View contentView = inflate(mContext, R.layout.gridflipper, null);
		mGridFlipper = (UserGridFlipper) contentView
				.findViewById(R.id.gridpage);
		mGridFlipper.setOnPageChangeListener(this);

		mScrollIndicator = (ImageView) contentView.findViewById(R.id.pageindex);
		mScrollIndicator.setVisibility(View.INVISIBLE);
		addView(contentView);
	}

	/**
	 * Sizes the indicator to one page's share of the width and shifts it by page index. Example:
	 * 720 px wide with 3 pages gives a slot of 240. With an inner width of 200, the remaining 520
	 * is split into 260 per step, so page 2 sits at 520. The division is integer, so any remainder
	 * is dropped.
	 */
	private void updateScrollingIndicatorPosition() {
		if (mScrollIndicator != null) {
			int numPages = mGridFlipper.getTotalPageNum();
			final int pageWidth = getMeasuredWidth();
			int indicatorWidth = 0;

			indicatorWidth = mScrollIndicator.getMeasuredWidth()
					- mScrollIndicator.getPaddingLeft()
					- mScrollIndicator.getPaddingRight();

			// Before the first measure both widths are 0, and the indicator keeps its last
			// position.
			if (pageWidth == 0 || indicatorWidth == 0) {
				return;
			}

			Log.d("updateScrollingIndicatorPosition", "pageWidth="
					+ getMeasuredWidth() + ", indicatorWidth=" + indicatorWidth);

			final int indicatorSpace = pageWidth / numPages;

			// The slot equals the full width only for a single page.
			if (pageWidth != indicatorSpace) {
				ViewGroup.LayoutParams lp = mScrollIndicator.getLayoutParams();
				lp.width = indicatorSpace;
				mScrollIndicator.requestLayout();
			}

			// With one page there is no step to take, and the guard also avoids dividing by
			// numPages - 1 = 0.
			if (numPages != 1) {
				final int availableWidth = pageWidth - indicatorWidth;
				final float nudge = availableWidth / (numPages - 1);
				float newPosition = nudge * mPrePageIndex;
				mScrollIndicator.setTranslationX(newPosition);
			}

			mScrollIndicator.invalidate();
		}
	}

	public void setonSlideGridItemClickListener(
			OnClickSlideGridItemListener listener) {
		if (mGridFlipper != null)
			mGridFlipper.setonSlideGridItemClickListener(listener);
	}

	public void setTextColor(int color) {
		if (mGridFlipper != null) {
			mGridFlipper.setTextColor(color);
		}
	}

	public void setNeedChangeColor(boolean needChangeColor) {
	}

	public void setGridNum(int gridNum) {
		if (mGridFlipper != null) {
			mGridFlipper.setGridNum(gridNum);
			mTotalPage = mGridFlipper.getTotalPageNum();

			// Posted 500 ms later rather than shown at once, so the width check above sees
			// measured sizes.
			Message msg = new Message();
			msg.what = SHOW_SCROLLING_INDICATOR;
			mHandler.sendMessageDelayed(msg, 500);
		}
	}

	@Override
	public void onPageChanged(int pageIndex) {
		// Repeating the current index posts nothing, so the indicator does not re-fade.
		if (mPrePageIndex != pageIndex) {
			mPrePageIndex = pageIndex;
			mHandler.sendEmptyMessage(SHOW_SCROLLING_INDICATOR);
		}
	}

	Runnable mHideScrollingIndicatorRunnable = new Runnable() {
		@Override
		public void run() {
			hideScrollingIndicator(false);
		}
	};

	protected void showScrollingIndicator() {
		if (mTotalPage > 1 && (mScrollIndicator != null)) {
			updateScrollingIndicatorPosition();
			mScrollIndicator.setVisibility(View.VISIBLE);
			// Any running fade-out is cancelled first, so it cannot finish and hide the indicator
			// after this call.
			cancelScrollingIndicatorAnimations();
			// With only one target value, the animator runs from the current alpha to 1.
			mScrollIndicatorAnimator = ObjectAnimator.ofFloat(mScrollIndicator,
					"alpha", new float[] { 1f });

			mScrollIndicatorAnimator.setDuration(300);
			mScrollIndicatorAnimator.start();
		}
	}

	protected void cancelScrollingIndicatorAnimations() {
		if (mScrollIndicatorAnimator != null) {
			mScrollIndicatorAnimator.cancel();
		}
	}

	protected void hideScrollingIndicator(boolean immediately) {
		if (mTotalPage > 1 && mScrollIndicator != null) {
			updateScrollingIndicatorPosition();
			cancelScrollingIndicatorAnimations();
			if (immediately) {
				mScrollIndicator.setVisibility(View.INVISIBLE);
				mScrollIndicator.setAlpha(0f);
			} else {
				mScrollIndicatorAnimator = ObjectAnimator.ofFloat(
						mScrollIndicator, "alpha", new float[] { 0f });
				mScrollIndicatorAnimator.setDuration(150);
				mScrollIndicatorAnimator
						.addListener(new AnimatorListenerAdapter() {
							// A cancelled fade still calls onAnimationEnd. This flag stops that
							// call from hiding an indicator that a later show has made visible.
							private boolean cancelled = false;

							@Override
							public void onAnimationCancel(Animator animation) {
								cancelled = true;
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								if (!cancelled) {
									mScrollIndicator
											.setVisibility(View.INVISIBLE);
								}
							}
						});
				mScrollIndicatorAnimator.start();
			}
		}
	}

	/**
	 * define handler for ScrollingIndicator
	 * 
	 */
	static class ScrollingHandler extends Handler {
		WeakReference<GridViewFlipper> mViewFlipper;

		ScrollingHandler(GridViewFlipper view) {
			// Weak, so a queued message does not keep a closed screen's view alive.
			mViewFlipper = new WeakReference<GridViewFlipper>(
					view);

		}

		public void handleMessage(Message msg) {

			// Only the show code is handled; if the view has been collected, the message is
			// dropped.
			switch (msg.what) {
			case SHOW_SCROLLING_INDICATOR:
				GridViewFlipper viewFlipper = mViewFlipper.get();
				if (viewFlipper != null)
					viewFlipper.showScrollingIndicator();
				break;
			}
		}
	}

}
