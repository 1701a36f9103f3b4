/*
 * A RelativeLayout that keeps one child, the binding view, centered and sized as a square by
 * default. Size and margin requests made while no binding view exists are stored in
 * bindingLayoutParams and copied onto the view in onAttachedToWindow. Once a binding view exists,
 * the same requests go straight to its layout params. On attach, the first RelativeLayout child is
 * adopted; if there is none, a new empty RelativeLayout is added at index 0. The default side
 * length is MATCH_PARENT when fullScreen is set, 512dp on tablets and the screen width otherwise.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.util.ViewUtils;

/*
 * Hosts a centered binding view with configurable size and margins.
 * */
public class ProjectorView extends RelativeLayout {

    private static final String TAG = ProjectorView.class.getSimpleName();

    private View bindingView;
    /**
     * This holds pending size and margins while bindingView is null. It stays null if nothing was
     * requested before attach.
     */
    private ViewGroup.MarginLayoutParams bindingLayoutParams;
    
    /**
     * This is the margin in pixels for all four sides, used at attach when no pending params
     * exist.
     */
    private int bindingPadding;
    private boolean fullScreen;
    
    /**
     * No attributes are read, so bindingPadding stays 0 and fullScreen stays false.
     */
    public ProjectorView(Context context) {
        super(context);
    }

    public ProjectorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public ProjectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }
    
    private void readAttributes(Context context, AttributeSet attrs) {
    	if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProjectorView);

            // indices into R.styleable.ProjectorView
            if (a.hasValue(R.styleable.ProjectorView_bindingPadding)) {
            	bindingPadding = a.getDimensionPixelSize(R.styleable.ProjectorView_bindingPadding, 0);
            }
                
            if (a.hasValue(R.styleable.ProjectorView_fullScreen)) {
            	fullScreen  = a.getBoolean(R.styleable.ProjectorView_fullScreen, false);
            }

            a.recycle();
        }
    }

    @Override    
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	
		// Only the first RelativeLayout child is adopted; any other children remain ordinary
		// children.
		for (int i=0, count = getChildCount(); i < count; ++i) {
			
			View child = getChildAt(i);
			if (child instanceof RelativeLayout) { // the first RelativeLayout child becomes the binding view
			    bindingView = child;
			    // With a binding view present, setBindingViewSize writes to the view directly, so
			    // bindingLayoutParams stays null and the padding branch below runs.
			    if (bindingLayoutParams == null) {
	    			int size = getBindingViewSize();
	    			setBindingViewSize(size, size);
	            }
			    break;
			}
		}
		
		if (bindingView == null) {
		    // create a layout for binding
			setBindingView(new RelativeLayout(getContext()));
			
			if (bindingLayoutParams == null) {
    			int size = getBindingViewSize();
    			setBindingViewSize(size, size);
            }
		}
		
		Logger2.debug(TAG, "onAttachedToWindow ... " + bindingView);
		// Example: setViewPadding(20) before attach creates pending WRAP_CONTENT params with 20px
		// margins. That skips the default size above, and this else branch copies wrap_content and
		// the 20px margins onto the view.
		if (bindingLayoutParams == null) {
			setViewPadding(bindingPadding);
		}
		else {
			MarginLayoutParams layoutParams = (MarginLayoutParams) bindingView.getLayoutParams();
			layoutParams.width  = bindingLayoutParams.width;
	        layoutParams.height = bindingLayoutParams.height;
	        layoutParams.setMargins(bindingLayoutParams.leftMargin, bindingLayoutParams.topMargin, bindingLayoutParams.rightMargin, bindingLayoutParams.bottomMargin);
		}
    }

    private int getBindingViewSize() {
    	// Example: on a non-tablet screen 1080px wide this returns 1080, giving a 1080x1080
    	// square.
    	return this.fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewUtils.isTablet() ? ViewUtils.dpToPixels(512f) : ViewUtils.getScreenWidth();
    }
    
    /**
     * Before a binding view exists this does nothing, and fullScreen is not set either.
     */
    public void setBindingViewFullScreen() {
    	if (bindingView != null) {
    		fullScreen = true;
    		int size = getBindingViewSize();
    		setBindingViewSize(size, size);
    	}
    }
    
    public void setSize(int width, int height) {
    	// This needs this view's layout params to be set already, since getLayoutParams returns
    	// null otherwise.
    	ViewGroup.LayoutParams layoutParams = getLayoutParams();
    	layoutParams.width  = width;
    	layoutParams.height = height;
    	setLayoutParams(layoutParams);
    }
    
    /**
     * The view goes in at index 0 with CENTER_IN_PARENT and a 0x0 size, so it draws beneath the
     * other children. A previous binding view is not removed.
     */
    public void setBindingView(View v) {
    	bindingView = v;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        
        addView(bindingView, 0, lp);
    }
    
    public View getBindingView() {
    	return bindingView;
    }
    
    public void setBindingViewSize(int width, int height) {
    	Logger2.debug(TAG, "setViewPadding ... " + "(" + width + ", " + height + ") @ " + bindingView);
    	if (bindingView != null) {
    		// With a binding view, the size goes straight to its params. Otherwise it waits in
    		// bindingLayoutParams for onAttachedToWindow.
    		ViewGroup.LayoutParams lp = bindingView.getLayoutParams();
    		lp.width  = width;
    		lp.height = height;
    		bindingView.setLayoutParams(lp);
    	}
    	else if (bindingLayoutParams != null) {
    		bindingLayoutParams.width  = width;
    		bindingLayoutParams.height = height;
    	}
    	else {
    		bindingLayoutParams = new MarginLayoutParams(width, height);
    	}
    }
    
    /**
     * The rect sits at the origin and its size includes the margins. Negative lp sizes such as
     * match_parent fall back to the measured size, which is 0 before layout. Example: a width of
     * 500 with 20px margins gives 540.
     */
    public Rect getBindingRect() {
    	MarginLayoutParams lp = (MarginLayoutParams) bindingView.getLayoutParams();
    	int width  = (lp.width >= 0 ? lp.width : bindingView.getWidth()) + lp.leftMargin + lp.rightMargin;
    	int height = (lp.height >= 0 ? lp.height : bindingView.getHeight()) + lp.topMargin + lp.bottomMargin;
    	
    	return new Rect(0, 0, width, height);
    }
    
    /**
     * Before a binding view exists, the margins are stored instead, creating wrap_content params
     * if none exist yet.
     */
    public void setViewPadding(int padding) {
    	Logger2.debug(TAG, "setViewPadding ... " + padding + " @ " + bindingView);
    	if (bindingView != null) {
    		MarginLayoutParams overlayLayoutParames = (MarginLayoutParams) bindingView.getLayoutParams();
	        overlayLayoutParames.setMargins(padding, padding, padding, padding);
	        bindingView.setLayoutParams(overlayLayoutParames);
    	}
    	else {
    		if (bindingLayoutParams == null) {
    			bindingLayoutParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		}
    		bindingLayoutParams.setMargins(padding, padding, padding, padding);
    	}
    }
}
