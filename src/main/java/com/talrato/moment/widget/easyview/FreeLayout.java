package com.talrato.moment.widget.easyview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Arrays;

/**
 * RelativeLayout built from code. Sizes and margins given without a unit ("layout units") are
 * fractions of the screen width: the width is picSize units across (360 unless setPicSize changes
 * it), so 180 is half the screen. MATCH_PARENT and WRAP_CONTENT pass through unchanged. The
 * *InDp setters take dp and the *InAbs setters pixels. Each rule array holds RelativeLayout verbs;
 * the arrays after an anchor view are verbs relative to that view (BELOW, END_OF...).
 */
public class FreeLayout extends RelativeLayout {
    private int picSize = 360;

    public FreeLayout(Context context) {
        super(context);
    }

    public FreeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPicSize(int picSize) {
        this.picSize = picSize;
    }

    /**
     * Layout units to pixels. With a 1080 px screen and picSize 360, 100 gives 300.
     */
    public int getScaledSize(int size) {
        if (size < 0) return size;
        return Math.round(size * (float) getScreenWidth() / picSize);
    }

    /**
     * Pixels to layout units, the inverse of getScaledSize.
     */
    public int toLayoutUnit(int pixels) {
        return Math.round(pixels * (float) picSize / getScreenWidth());
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    // --==##==-    Adding children    -==##==--

    public <T extends View> T addFreeView(T view, int width, int height) {
        return addFreeView(view, width, height, null, null, null, null, null);
    }

    public <T extends View> T addFreeView(T view, int width, int height, int[] rules) {
        return addFreeView(view, width, height, rules, null, null, null, null);
    }

    public <T extends View> T addFreeView(T view, int width, int height, View anchor, int[] anchorRules) {
        return addFreeView(view, width, height, null, anchor, anchorRules, null, null);
    }

    public <T extends View> T addFreeView(T view, int width, int height, int[] rules, View anchor, int[] anchorRules) {
        return addFreeView(view, width, height, rules, anchor, anchorRules, null, null);
    }

    public <T extends View> T addFreeView(T view, int width, int height, View anchor, int[] anchorRules, View anchor2, int[] anchorRules2) {
        return addFreeView(view, width, height, null, anchor, anchorRules, anchor2, anchorRules2);
    }

    public <T extends View> T addFreeView(T view, int width, int height, int[] rules, View anchor, int[] anchorRules, View anchor2, int[] anchorRules2) {
        addView(view, buildParams(view, width, height, rules, anchor, anchorRules, anchor2, anchorRules2));
        return view;
    }

    // --==##==-    Placing children again    -==##==--

    public void setFreeView(View view, int width, int height) {
        setFreeView(view, width, height, null, null, null);
    }

    public void setFreeView(View view, int width, int height, int[] rules) {
        setFreeView(view, width, height, rules, null, null);
    }

    public void setFreeView(View view, int width, int height, View anchor, int[] anchorRules) {
        setFreeView(view, width, height, null, anchor, anchorRules);
    }

    /**
     * Replaces the child's size and rules; margins set before are dropped. A child that has this
     * size and these rules already is left as it is, margins too: new params ask for another
     * layout, so a caller that places a child on each layout pass would lay it out for ever.
     */
    public void setFreeView(View view, int width, int height, int[] rules, View anchor, int[] anchorRules) {
        LayoutParams params = buildParams(view, width, height, rules, anchor, anchorRules, null, null);
        ViewGroup.LayoutParams old = view.getLayoutParams();
        if (old instanceof LayoutParams && old.width == params.width && old.height == params.height
                && Arrays.equals(((LayoutParams) old).getRules(getLayoutDirection()), params.getRules(getLayoutDirection()))) return;
        view.setLayoutParams(params);
    }

    /**
     * Places the child at (start, top) with the given size, all in layout units.
     */
    public void setFreeView(View view, int start, int top, int width, int height) {
        setFreeView(view, width, height);
        setMarginInAbs(view, getScaledSize(start), getScaledSize(top), 0, 0);
    }

    public void setFreeLayoutFF() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private LayoutParams buildParams(View view, int width, int height, int[] rules, View anchor, int[] anchorRules, View anchor2, int[] anchorRules2) {
        LayoutParams params = new LayoutParams(getScaledSize(width), getScaledSize(height));
        if (rules != null) {
            for (int rule : rules) params.addRule(rule);
        }
        addAnchorRules(params, anchor, anchorRules);
        addAnchorRules(params, anchor2, anchorRules2);
        return params;
    }

    private void addAnchorRules(LayoutParams params, View anchor, int[] anchorRules) {
        if (anchor == null || anchorRules == null) return;
        // A rule relative to a view needs an id to refer to.
        if (anchor.getId() == View.NO_ID) anchor.setId(View.generateViewId());
        for (int rule : anchorRules) params.addRule(rule, anchor.getId());
    }

    // --==##==-    Sizes, margins and padding of a child    -==##==--

    public void setWidthInDp(View view, float width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = dp(width);
        view.setLayoutParams(params);
    }

    public void setHeightInDp(View view, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = dp(height);
        view.setLayoutParams(params);
    }

    public void setMargin(View view, int left, int top, int right, int bottom) {
        setMarginInAbs(view, getScaledSize(left), getScaledSize(top), getScaledSize(right), getScaledSize(bottom));
    }

    public void setMarginInDp(View view, int left, int top, int right, int bottom) {
        setMarginInAbs(view, dp(left), dp(top), dp(right), dp(bottom));
    }

    /**
     * Left and right follow the layout direction (start and end).
     */
    public void setMarginInAbs(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Margins that are the child's already ask for no new layout.
        if (params.getMarginStart() == left && params.topMargin == top && params.getMarginEnd() == right && params.bottomMargin == bottom) return;
        params.setMarginStart(left);
        params.topMargin = top;
        params.setMarginEnd(right);
        params.bottomMargin = bottom;
        view.setLayoutParams(params);
    }

    public void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPaddingRelative(getScaledSize(left), getScaledSize(top), getScaledSize(right), getScaledSize(bottom));
    }

    public void setPaddingInDp(View view, int left, int top, int right, int bottom) {
        view.setPaddingRelative(dp(left), dp(top), dp(right), dp(bottom));
    }
}
