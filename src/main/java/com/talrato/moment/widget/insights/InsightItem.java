/*
 * Builds an insight card. An inner layout 140 dp tall with 40 dp side padding holds a 67 dp trend
 * chart on top and a centred black 18 sp label below it. setYDataList hands the values to the
 * chart, and the two setText overloads set the label.
 */
package com.talrato.moment.widget.insights;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.widget.easyview.FreeLayout;

import java.util.List;

public class InsightItem extends FreeLayout {
    private InsightTrendView trendView;
    private TextView textView;

    public InsightItem(Context context) {
        super(context);
        setup(context);
    }

    public InsightItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public InsightItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * Every constructor calls this, so the chart and label exist however the card is created and
     * the setters never meet null children.
     */
    private void setup(Context context) {
        FreeLayout freeLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeightInDp(freeLayout, 140);
        setPaddingInDp(freeLayout, 40, 0, 40, 0);

        trendView = freeLayout.addFreeView(new InsightTrendView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{RelativeLayout.CENTER_HORIZONTAL});
        setHeightInDp(trendView, 67);

        // Placed below trendView, so its match-parent height takes what is left of the 140 dp
        // after the 67 dp chart.
        textView = freeLayout.addFreeView(new TextView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                new int[]{RelativeLayout.CENTER_HORIZONTAL}, trendView, new int[]{RelativeLayout.BELOW});
        textView.setTextColor(0xFF000000);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
    }

    public void setYDataList(List<Integer> list) {
        trendView.setData(list);
    }

    public void setText(int resid) {
        textView.setText(resid);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
