/*
 * Splits a list of SlideGridItem into pages of mGridItemsInPage items. Each page is a GridView
 * with its own GridItemsAdapter, added as a child of this ViewFlipper. One GestureDetector
 * receives touches from the flipper and from every grid. A horizontal fling shows the neighbouring
 * page and reports the new index. A tapped item has its selected state toggled and reported, and
 * the page is redrawn. setGridList must run before setGridNum, because building pages reads
 * mLocalList.
 */
package com.honeywell.tools.honeywelllauncher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.honeywell.tools.honeywelllauncher.R;
import com.honeywell.tools.honeywelllauncher.util.CheckLicense;
import com.honeywell.tools.honeywelllauncher.util.SlideGridItem;
import com.honeywell.tools.honeywelllauncher.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserGridFlipper extends ViewFlipper implements GestureDetector.OnGestureListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "UserGridFlipper";
	private Context mContext;
	/**
	 * Page size, first taken from resources and later replaceable by setGridNum.
	 */
	private int mGridItemsInPage;
	private int mDrawableSize;
	private OnClickSlideGridItemListener mClickListener;
	/**
	 * One adapter per page, where the list position equals the page index; updateCurrenAdapter
	 * relies on this.
	 */
	private ArrayList<GridItemsAdapter> mCurrentAdapter = new ArrayList<GridItemsAdapter>();

	/**
	 * Shown page index, re-read from the current adapter at each fling.
	 */
	private int mCurrentPagIndex = 0;
	private List<SlideGridItem> mLocalList;
	private GestureDetector myGestureDetector;
	private int mTextColor = Color.BLACK;
	/**
	 * Stays false until setTextColor runs, so getView keeps the layout's own text colour until
	 * then.
	 */
	private boolean mBeNeedSetColor = false;
	private OnPageIndexChangedListener mPageChangeListener;

	private int mTotalPage = 0;

	public UserGridFlipper(Context context) {
		super(context);
		initStatus(context);
	}

	public UserGridFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);

		initStatus(context);
	}

	public UserGridFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		initStatus(context);
	}

	/**
	 * provide API to got grid item list
	 * 
	 * @param list
	 *            grid item list
	 */
	public void setGridList(List<SlideGridItem> list) {
		mLocalList = list;
		addViewFlipper();
	}

	public int getCurrentPageIndex() {
		return mCurrentPagIndex;
	}

	public int getTotalPageNum() {
		return mTotalPage;
	}

	private void initStatus(Context context) {
		mContext = context;
		mGridItemsInPage = mContext.getResources().getInteger(
				R.integer.app_num_per_page);

		// Target icon size in pixels depends on a device check in Utils; getView rescales icons
		// that are not this height.
		if (Utils.isPhoenixDevice())
			mDrawableSize = mContext.getResources().getInteger(
					R.integer.app_icon_size_phoenix);
		else
			mDrawableSize = mContext.getResources().getInteger(
					R.integer.app_icon_size);
		myGestureDetector = new GestureDetector(mContext,this);
		
	}

	private void addViewFlipper() {
		int page, offset;
		// Ceiling division. For example, 20 items at 9 per page gives 2 pages plus a remainder of
		// 2, so 3 pages. An empty list gives 0 pages and adds no children.
		page = mLocalList.size() / mGridItemsInPage;
		offset = mLocalList.size() % mGridItemsInPage;

		if (offset != 0) {
			page += 1;
		}

		mTotalPage = page;

		for (int i = 0; i < mTotalPage; i++) {
			this.addView(addViews(i));
		}
	}
	
	public void setTextColor(int color){
	    mTextColor = color;
        mBeNeedSetColor = true;
	}
	
	public GestureDetector getGestureDector(){
		return myGestureDetector;
	}

	public void setGridNum(int gridnum) {
		// Takes effect on the full rebuild below; any page count is recomputed from mLocalList.
		mGridItemsInPage = gridnum;
		removeAllViews();
		// removeAllViews shows the first page again, and the pages are rebuilt with new adapters.
		mCurrentAdapter.clear();
		mCurrentPagIndex = 0;
		addViewFlipper();
	}

	private View addViews(int pageIndex) {
		// onFling casts getCurrentView to GridView, so the root of this layout has to be the grid
		// itself.
		View contentview = LinearLayout.inflate(mContext, R.layout.item_grid,
				null);

		GridView gridview = (GridView) contentview.findViewById(R.id.grid);

		GridItemsAdapter adapter = new GridItemsAdapter(mContext, dividePage(
				pageIndex, mGridItemsInPage), pageIndex);
		gridview.setAdapter(adapter);

		// Pages are built in ascending order, so the insert index always equals the current size.
		mCurrentAdapter.add(pageIndex, adapter);
		gridview.setOnItemClickListener(this);
		// Forwards grid touches to the gesture detector, so flings that start over grid cells
		// still change pages.
		gridview.setOnTouchListener(mGridViewOnTouchListener);

		return contentview;
	}

	/**
	 * Returns the slice for one page, shortened on the last page. For example, with 20 items at 9
	 * per page, page 2 takes 20 - 18 = 2 items, indices 18 and 19.
	 */
	private List<SlideGridItem> dividePage(int pageIndex, int dataPage) {
		ArrayList<SlideGridItem> showList = new ArrayList<SlideGridItem>();

		if (mLocalList.size() - pageIndex * dataPage >= dataPage) {
			for (int i = 0; i < dataPage; i++) {
				showList.add(mLocalList.get(pageIndex * dataPage + i));
			}
		} else {
			for (int i = 0; i < (mLocalList.size() - pageIndex * dataPage); i++) {
				showList.add(mLocalList.get(pageIndex * dataPage + i));
			}
		}

		return showList;
	}

	View.OnTouchListener mGridViewOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Returns the detector's result, which is false on a down press because onDown returns
			// false, so the grid still handles taps.
			return onTouchEvent(event);
		}
	};

	public void setonSlideGridItemClickListener(
			OnClickSlideGridItemListener listener) {
		mClickListener = listener;
	}

	public void setOnPageChangeListener(OnPageIndexChangedListener listener) {
		mPageChangeListener = listener;
	}

	/**
	 * Works on a new drawable from the constant state, so a saturation-0 filter turns only the
	 * copy grey.
	 */
	Drawable porBecomeGrey(Drawable drawable) {
		Drawable newdrawable = drawable.getConstantState().newDrawable();

		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
		newdrawable.setColorFilter(cf);
		return newdrawable;
	}

	/**
	 * Renders at intrinsic size, using a config without alpha only when the drawable reports
	 * itself opaque.
	 */
	Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap
				.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Scales each side independently to mDrawableSize, so aspect ratio is not kept. For example, a
	 * 96x72 icon at size 72 scales by 0.75 and 1.0 to become 72x72.
	 */
	Drawable zoomDrawable(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(drawable);
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) mDrawableSize / width);
		float scaleHeight = ((float) mDrawableSize / height);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
				matrix, true);
		return new BitmapDrawable(mContext.getResources(), newbmp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return myGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Marked clickable on press and unmarked after a page-changing fling.
		setClickable(true);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.d(TAG, "onFling");

		boolean bResult = false;
     	
		GridView gv = (GridView) getCurrentView();
		GridItemsAdapter adapter = (GridItemsAdapter) gv.getAdapter();
		// Taking the index from the shown page's adapter keeps it correct even if the page changed
		// without a fling.
		mCurrentPagIndex = adapter.currentindex;

		// A horizontal travel of more than 20 px is needed; a leftward swipe (start x greater than
		// end x) moves forward.
		if (e1.getX() - e2.getX() > 20) {
			// No wraparound: the last child stays put on a forward fling, and page 0 stays put on
			// a backward one.
			if (mCurrentPagIndex < getChildCount() - 1) {
				setInAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.left_in));
				setOutAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.left_out));
				showNext();
				mCurrentPagIndex++;
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageChanged(mCurrentPagIndex);
				}

				updateCurrenAdapter();
				setClickable(false);
				bResult = true;
				
			}
			
		} else if (e1.getX() - e2.getX() < -20) {
			if (mCurrentPagIndex > 0) {
				setInAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.right_in));
				setOutAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.right_out));
				showPrevious();
				mCurrentPagIndex--;
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageChanged(mCurrentPagIndex);
				}
				updateCurrenAdapter();
				setClickable(false);
				bResult = true;								
				
			}
			
		}

		// Returns true only when a page change happened.
		return bResult;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {

		SlideGridItem mCurrentAPPItem = (SlideGridItem) adapterView
				.getItemAtPosition(position);

		String appName = mCurrentAPPItem.getItemName();
		String className = mCurrentAPPItem.getClassName();

		Log.d(TAG, "onItemClick: Selected app name=" + appName
				+ ", class name=" + className);

		boolean bSelect = false;

		// Flips the item's stored selection state, so a second tap deselects it.
		if (!mCurrentAPPItem.getItemStatus()) {
			bSelect = true;
		} else {
			bSelect = false;
		}

		mCurrentAPPItem.setItemStatus(bSelect);

		if (mClickListener != null)
			mClickListener.onSlideGridItemClick(appName, className, bSelect,
					mCurrentAPPItem.mProfile,mCurrentAPPItem.mUserId);

		// Redraws the shown page so the changed background appears; this assumes the tapped grid
		// is the current page.
		updateCurrenAdapter();
	}

	private void updateCurrenAdapter() {
		// mCurrentPagIndex must be within the adapter list, or get throws.
		mCurrentAdapter.get(mCurrentPagIndex).notifyDataSetChanged();
	}

	/**
	 * customized data adapter used for gridview
	 * 
	 * 
	 */
	class GridItemsAdapter extends ArrayAdapter<SlideGridItem> {
		private final LayoutInflater mInflater;
		private List<SlideGridItem> curPageList;
		/**
		 * Page index of this adapter, read by onFling.
		 */
		private int currentindex;

		public GridItemsAdapter(Context context,
				List<SlideGridItem> curPageitems, int index) {
			super(context, 0, curPageitems);
			curPageList = curPageitems;
			mInflater = LayoutInflater.from(context);
			currentindex = index;
		}

		@Override
		public boolean isEnabled(int position) {
			SlideGridItem mCurrentAPPItem = getItem(position);
			String className = mCurrentAPPItem.getClassName();
			
			boolean bEnabled = true;
			// When CheckLicense.mSupportInternalAppsOnly is set, only items whose class name
			// contains the fixed fragment stay enabled. GridView sends no clicks for the rest.
			if(CheckLicense.mSupportInternalAppsOnly && (!className.contains("honeywell.enterprisebrowser")))
				bEnabled = false;
			else 
				bEnabled = true;
			
			return bEnabled;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when present; otherwise one is inflated. The root of that
			// layout is cast to TextView.
			final SlideGridItem info = curPageList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.application_boxed,
						parent, false);
			}

			TextView textView = (TextView) convertView;

			Drawable icon = info.getItemDrawable();

			if (icon == null) {
				icon = getResources().getDrawable(R.drawable.ic_launcher_default);
			}

			// The background is set on every call, so a recycled row does not keep another item's
			// selection.
			if (info.getItemStatus()) {
				convertView.setBackgroundResource(R.drawable.app_bg_selected);
			} else {
				convertView.setBackground(null);
			}

			// Only the height is compared; an icon already mDrawableSize tall keeps its width
			// unchanged.
			if (icon.getIntrinsicHeight() != mDrawableSize) {
				icon = zoomDrawable(icon);
			}

			textView.setCompoundDrawablesWithIntrinsicBounds(null, icon,
					null, null);

			textView.setText(info.getItemName());
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setMaxLines(2);

			// On devices matched by the Utils checks, rows get a fixed height of 130 px.
			if (Utils.isPhoenixDevice() || Utils.isVM1ADevice()) {
				FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, 130);
				textView.setLayoutParams(para);
			}

			if(mBeNeedSetColor){
    			textView.setTextColor(mTextColor);
                textView.setShadowLayer(12.0f, 1, 1, Color.WHITE);
            }
			
			// This runs last, so a disabled item shows light grey even when it is selected.
			if (!isEnabled(position)){
				convertView.setBackgroundColor(Color.LTGRAY);
			}
			return convertView;
		}
	}

}
