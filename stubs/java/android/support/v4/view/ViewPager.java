// Stand-in for the support library's ViewPager: a ViewGroup that shows the pages of a
// PagerAdapter side by side, keeps the current page and its neighbours instantiated, and
// changes page on setCurrentItem or on a horizontal swipe.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private static class ItemInfo {
		Object object;
		int position;
	}

	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private PagerAdapter mAdapter;
	private int mCurItem;
	private OnPageChangeListener mListener;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mDragging;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			destroyAll();
		}
		mAdapter = adapter;
		mCurItem = 0;
		scrollTo(0, 0);
		if (mAdapter != null) {
			populate();
		}
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		populate();
		// smoothScroll is ignored and the page jumps at once with scrollTo. The support ViewPager
		// animates the scroll and reports onPageScrolled along the way.
		scrollTo(mCurItem * getPageWidth(), 0);
		if (changed && mListener != null) {
			mListener.onPageSelected(item);
		}
	}

	private int getPageWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/** 实例化当前页及其左右相邻页，销毁其余页 */
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		mAdapter.startUpdate(this);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < mCurItem - 1 || ii.position > mCurItem + 1 || ii.position >= count) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int pos = Math.max(0, mCurItem - 1); pos <= Math.min(count - 1, mCurItem + 1); pos++) {
			if (infoForPosition(pos) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = mAdapter.instantiateItem(this, pos);
				mItems.add(ii);
			}
		}
		ItemInfo cur = infoForPosition(mCurItem);
		if (cur != null) {
			mAdapter.setPrimaryItem(this, mCurItem, cur.object);
		}
		mAdapter.finishUpdate(this);
		requestLayout();
	}

	private void destroyAll() {
		if (mItems.isEmpty()) {
			return;
		}
		mAdapter.startUpdate(this);
		for (ItemInfo ii : mItems) {
			mAdapter.destroyItem(this, ii.position, ii.object);
		}
		mItems.clear();
		mAdapter.finishUpdate(this);
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : mItems) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int childH = Math.max(0, height - getPaddingTop() - getPaddingBottom());
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(MeasureSpec.makeMeasureSpec(childW, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(childH, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageW = getPageWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = mAdapter == null ? null : infoForChild(child);
			if (child.getVisibility() == GONE || ii == null) {
				continue;
			}
			int left = getPaddingLeft() + ii.position * pageW;
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
		if (!mDragging) {
			scrollTo(mCurItem * pageW, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				startDrag();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		int pageW = getPageWidth();
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				startDrag();
			}
			if (mDragging && pageW > 0) {
				int max = (mAdapter.getCount() - 1) * pageW;
				int x = (int) Math.max(0, Math.min(max, mCurItem * pageW - dx));
				scrollTo(x, 0);
				if (mListener != null) {
					mListener.onPageScrolled(x / pageW, (x % pageW) / (float) pageW, x % pageW);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				int target = mCurItem;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && pageW > 0) {
					// Only drag distance decides the page: more than a quarter of the page width
					// turns it, for example 100 px on a 400 px page. The support ViewPager also
					// weighs fling velocity, so a quick short swipe that turns the page there
					// stays put here.
					if (dx < -pageW / 4f) {
						target++;
					} else if (dx > pageW / 4f) {
						target--;
					}
				}
				setCurrentItem(target, true);
				scrollTo(mCurItem * pageW, 0);
				if (mListener != null) {
					// The state goes straight from DRAGGING to IDLE. The support ViewPager passes
					// through SCROLL_STATE_SETTLING, which this stub does not define.
					mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
				}
			}
			return true;
		}
		return true;
	}

	private void startDrag() {
		if (mDragging) {
			return;
		}
		mDragging = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (mListener != null) {
			mListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
		}
	}
}
