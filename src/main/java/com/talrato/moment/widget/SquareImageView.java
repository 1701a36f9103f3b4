/*
 * An ImageView whose measured size is made square after normal measuring. A match_parent width is
 * copied to the height; otherwise a match_parent height is copied to the width. Any other layout
 * size keeps the measured result.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
    /**
     * The width wins when both sides are match_parent. super.onMeasure must run first so that a
     * measured size exists to copy.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
	        if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
	        	int width = getMeasuredWidth();
	        	setMeasuredDimension(width, width);
	        }
	        else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
	        	int height = getMeasuredHeight();
	        	setMeasuredDimension(height, height);
	        }
        }
    }
}
