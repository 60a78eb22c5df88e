/*
 * Base pager for picture galleries that sizes its own height to the page being shown. A
 * page-change listener is attached to an optional circle indicator when the pager joins a window.
 * It records the selected page and requests a new layout, and onMeasure then measures one child
 * chosen from that page to set the height.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

public class ViewPagerForPictureGallery extends ViewPager {
	
	protected final static int TYPE_LIVE_HIGHLIGHTED = 1; 
	
	protected class OnPageChangeListener extends SimpleOnPageChangeListener {
		
		protected int currentPage;

		@Override
		public void onPageSelected(int position) {
			currentPage = position;

			// Layout is redone so that onMeasure picks up the height of the newly selected page.
			ViewPagerForPictureGallery.this.requestLayout();
		}

		public final int getCurrentPage() {
			return currentPage;
		}

	}

	protected OnPageChangeListener onPageChangeListener = new OnPageChangeListener();

	protected CirclePageIndicator indicator;
	
	protected int type = 0;

	public ViewPagerForPictureGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewPagerForPictureGallery(Context context) {
		super(context);
		init();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (indicator != null) {
			indicator.setOnPageChangeListener(onPageChangeListener);
		}		
	}

	private void init() {

	}

	public void setIndicator(CirclePageIndicator indicator) {
		this.indicator = indicator;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Children are counted from the end: with 3 children and page 0, the child at index 2 is
		// used. An out-of-range index gives null, which leaves the height at 0 unless the spec is
		// EXACTLY.
		int childIndex = getChildCount() - onPageChangeListener.getCurrentPage() - 1;
		View view = getChildAt(childIndex);
		if (view != null) {
			view.measure(widthMeasureSpec, heightMeasureSpec);
		}

		int w = getMeasuredWidth();
		int h = measureHeight(heightMeasureSpec, view);

		setMeasuredDimension(w, h);
	}

	private int measureHeight(int measureSpec, View view) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// EXACTLY uses the given size. Otherwise the child's height is taken and capped under
		// AT_MOST; for example, a child of 600 with AT_MOST 400 gives 400.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			if (view != null) {
				result = view.getMeasuredHeight();
			}
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

}
