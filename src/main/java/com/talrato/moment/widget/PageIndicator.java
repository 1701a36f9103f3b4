/*
 * Shows one dot per page of a ViewPager's adapter in a horizontal, centred row, with the current
 * page at full opacity and the rest dimmed. setViewPager attaches a page-change listener and
 * builds the dots. Each page selection then notifies the listener set here and updates the dots
 * through setCurrentItem. setCurrentItem and setViewPager require a pager that has an adapter.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrato.moment.R;
import com.talrato.moment.util.ViewUtils;

public class PageIndicator extends LinearLayout {
	private static final String 	TAG 					= "PageIndicator";
	private static final int		DEFAULT_COLOR			= Color.parseColor("#9B5BAA");
	private static final int 		DEFAULT_DOT_SIZE		= ViewUtils.dpToPixels(8.0F);
	
	private OnPageSelectListener pageSelectListener;
	private int 		dotSize 		= DEFAULT_DOT_SIZE;
	private int 		dotSpacing		= DEFAULT_DOT_SIZE;
	private int			dotColor		= DEFAULT_COLOR;
	private ViewPager	viewPager;
	private int 		currentItem;
	
	/**
	 * Only page selection is handled; the external listener hears of it before the dots and pager
	 * are updated.
	 */
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {			
		}

		@Override
		public void onPageSelected(int position) {
			if (pageSelectListener != null) {
				pageSelectListener.onSelected(position);
			}
			setCurrentItem(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
	};
	
	public PageIndicator(Context context) {
		this(context, null);
	}
	
	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);
		
		// Each attribute replaces its default only when set in XML; the array is recycled once
		// read.
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
			
			// Attribute indices within R.styleable.PageIndicator.
			if (typedArray.hasValue(R.styleable.PageIndicator_indicatorDotSize)) {
				dotSize = typedArray.getDimensionPixelSize(R.styleable.PageIndicator_indicatorDotSize, DEFAULT_DOT_SIZE);
			}
			
			if (typedArray.hasValue(R.styleable.PageIndicator_dotSpacing)) {
				dotSpacing = typedArray.getDimensionPixelSize(R.styleable.PageIndicator_dotSpacing, DEFAULT_DOT_SIZE);
			}
			
			if (typedArray.hasValue(R.styleable.PageIndicator_dotColor)) {
				dotColor = typedArray.getColor(R.styleable.PageIndicator_dotColor, DEFAULT_COLOR);
			}
			
			typedArray.recycle();
		}
	}
	
	public void setViewPager(ViewPager viewPager) {
		// Detaches from the previous pager first, so it stops driving this indicator.
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		
		// populateDots reads the adapter's count, so a pager without one is refused.
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager doesn't have adapter instance.");
		}
		
		this.viewPager = viewPager;
		this.viewPager.addOnPageChangeListener(pageChangeListener);
		populateDots();
	}
	
	public void setViewPager(ViewPager viewPager, int initialPosition) {
		setViewPager(viewPager);
		setCurrentItem(initialPosition);
	}
	
	public int getCurrentItem() {
		return currentItem;
	}
	
	public void setCurrentItem(int position) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager must be instantiated first");
		}
		
		// Also moves the pager, so setting a position here changes the shown page.
		currentItem = position;

		viewPager.setCurrentItem(position);
		
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Dots beyond the child count are ignored, and a position outside the range leaves
			// every dot dimmed at 0.3.
			child.setAlpha(i == position ? 1.0f : 0.3f);
		}

	}
	
	public void setOnPageSelectListener(OnPageSelectListener pageSelectListener) {
		this.pageSelectListener = pageSelectListener;
	}
	
	public void setColor(int color) {
		this.dotColor = color;
		populateDots();
	}
	
	public void populateDots() {
		// Dots are rebuilt from scratch each call, so a change in the adapter's count or in the
		// color shows after this runs.
		removeAllViews();
		
		if (viewPager == null) {
			return;
		}
		
		final int itemCount = viewPager.getAdapter().getCount();

		for (int i = 0; i < itemCount; i++) {
			RelativeLayout relativeLayout = new RelativeLayout(getContext());
			// Each cell is the dot plus half the spacing, with the dot centred in it; dotSize 16
			// and spacing 16 give a 24 px cell and 4 px either side.
			addView(relativeLayout, new LinearLayout.LayoutParams(dotSize + dotSpacing / 2, dotSize + dotSpacing / 2));
			
			ImageView imageView = new ImageView(getContext());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dotSize, dotSize);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		    imageView.setBackgroundResource(R.drawable.purple_dot_1);
		    // The drawable's own color is kept for the default, so only other colors are applied
		    // as a tint.
		    if (dotColor != DEFAULT_COLOR) {
		    	imageView.getBackground().setColorFilter(dotColor, PorterDuff.Mode.SRC_IN);
		    }
		    relativeLayout.addView(imageView, lp);
		}
		
		// Pulls the position back into range after the count shrinks, e.g. page 5 with 3 items
		// becomes 2; no items gives 0.
		if (currentItem >= itemCount) {
			currentItem = Math.max(itemCount - 1, 0);
		}
		
		setCurrentItem(currentItem);
		requestLayout();
	}
	
	public static interface OnPageSelectListener {
		public void onSelected(int position);
	}
}
