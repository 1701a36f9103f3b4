/*
 * Builds a hint bubble: a FreeLayout child with a gradient background that holds a bold label on a
 * white rounded background and a small up-pointing arrow view. setup creates the three views once
 * and keeps them in fields. The setTrianglePosition methods later lay out the same views again
 * with new RelativeLayout rules, so the arrow lands at a chosen horizontal spot over the label.
 * setText and setBubbleBackground return this, so calls can be chained after construction. Each
 * positioning method sets the label's minimum height, padding and top margin again, and also the
 * arrow's 16dp by 8dp size, using the values from setup.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.util.UserContactUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.easyview.FreeLayout;

public class HintDialogView2 extends FreeLayout {
    private TextView label;
    private View arrow;

    /**
     * Parent of both label and arrow; where it is aligned inside this view decides which side the
     * whole bubble sits against.
     */
    private FreeLayout bubbleLayout;

    public HintDialogView2(Context context) {
        super(context);
        setup(context);
    }

    public HintDialogView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public HintDialogView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public void setup(Context context) {
        setPaddingInDp(this, 0, 8, 0, 8);

        // bubble layout
        bubbleLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleLayout.setBackgroundResource(R.drawable.gradient_top_down_round_bg);

        // label
        label = bubbleLayout.addFreeView(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setBackgroundResource(R.drawable.round_corner_white_bg_8);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(14);
        label.setTypeface(null, Typeface.BOLD);
        label.setMinHeight(ViewUtils.dpToPixels(36));
        setPaddingInDp(label, 8, 8, 8, 8);
        // The label's 8dp top margin leaves a band for the 8dp-tall arrow above it. The
        // positioning methods give the arrow a 1dp top margin, so it spans 1dp to 9dp and overlaps
        // the top of the label by 1dp.
        setMarginInDp(label, 0, 8, 0, 0);

        // arrow
        arrow = bubbleLayout.addFreeView(new View(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrow.setBackgroundResource(R.drawable.arrow_up_white);
        setWidthInDp(arrow, 16);
        setHeightInDp(arrow, 8);
    }

    public HintDialogView2 setText(String text) {
        label.setText(text);
        return this;
    }

    /**
     * alignLeft picks the side that the bubble and arrow align to, and pos is an offset in dp from
     * that side. The side also depends on UserContactUtils.isDefaultLocale(): with alignLeft true,
     * a true result gives ALIGN_PARENT_LEFT and a false result gives ALIGN_PARENT_RIGHT, and the
     * else branch swaps them the same way.
     */
    public void setTrianglePosition(boolean alignLeft, int pos) {
        if (alignLeft) {
            setFreeView(bubbleLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{UserContactUtils.isDefaultLocale() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT});

            // label
            setFreeView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            label.setMinHeight(ViewUtils.dpToPixels(36));
            setPaddingInDp(label, 8, 8, 8, 8);
            setMarginInDp(label, 0, 8, 0, 0);

            // arrow
            setFreeView(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{UserContactUtils.isDefaultLocale() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT});
            setWidthInDp(arrow, 16);
            setHeightInDp(arrow, 8);
            // Here pos goes into the third margin argument, while the else branch puts it into the
            // first.
            setMarginInDp(arrow, 0, 1, pos, 0);
        } else {
            setFreeView(bubbleLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{UserContactUtils.isDefaultLocale() ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT});

            // label
            setFreeView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            label.setMinHeight(ViewUtils.dpToPixels(36));
            setPaddingInDp(label, 8, 8, 8, 8);
            setMarginInDp(label, 0, 8, 0, 0);

            // arrow
            setFreeView(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{UserContactUtils.isDefaultLocale() ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT});
            setWidthInDp(arrow, 16);
            setHeightInDp(arrow, 8);
            setMarginInDp(arrow, pos, 1, 0, 0);
        }
    }

    /**
     * Centres the bubble, label and arrow horizontally, so the arrow sits over the middle of the
     * label with no offset.
     */
    public void setTrianglePositionInCenter() {
        setFreeView(bubbleLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL});

        // label
        setFreeView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL});
        label.setMinHeight(ViewUtils.dpToPixels(36));
        setPaddingInDp(label, 8, 8, 8, 8);
        setMarginInDp(label, 0, 8, 0, 0);

        // arrow
        setFreeView(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL});
        setWidthInDp(arrow, 16);
        setHeightInDp(arrow, 8);
        setMarginInDp(arrow, 0, 1, 0, 0);
    }

    /**
     * pos is in pixels and is measured from the label's start edge, because the arrow is aligned
     * to the label with ALIGN_START. Subtracting 8dp, half the arrow's 16dp width, puts the
     * arrow's middle at pos. For example, at 3x density pos 60px gives a 36px margin, and the
     * 48px-wide arrow spans 36px to 84px, centred on 60px.
     */
    public void setTrianglePositionAbs(int pos) {
        // bubble layout
        setFreeView(bubbleLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // label
        setFreeView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setMinHeight(ViewUtils.dpToPixels(36));
        setPaddingInDp(label, 8, 8, 8, 8);
        setMarginInDp(label, 0, 8, 0, 0);

        // arrow
        setFreeView(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, label, new int[]{RelativeLayout.ALIGN_START});
        setWidthInDp(arrow, 16);
        setHeightInDp(arrow, 8);
        setMarginInAbs(arrow, pos - ViewUtils.dpToPixels(8), 1, 0, 0);
    }

    /**
     * Mirror of setTrianglePositionAbs: the arrow is aligned to the label with ALIGN_END, and pos,
     * again in pixels and reduced by half the arrow width, is measured back from the label's end
     * edge.
     */
    public void setTrianglePositionFromEndAbs(int pos) {
        // bubble layout
        setFreeView(bubbleLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // label
        setFreeView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setMinHeight(ViewUtils.dpToPixels(36));
        setPaddingInDp(label, 8, 8, 8, 8);
        setMarginInDp(label, 0, 8, 0, 0);

        // arrow
        setFreeView(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, label, new int[]{RelativeLayout.ALIGN_END});
        setWidthInDp(arrow, 16);
        setHeightInDp(arrow, 8);
        setMarginInAbs(arrow, 0, 1, pos - ViewUtils.dpToPixels(8), 0);
    }

    /**
     * true restores the gradient set in setup, while false leaves only a transparent colour, so
     * just the label's and arrow's own backgrounds show.
     */
    public HintDialogView2 setBubbleBackground(boolean enabled) {
        if (enabled) {
            bubbleLayout.setBackgroundResource(R.drawable.gradient_top_down_round_bg);
        } else {
            bubbleLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        return this;
    }
}
