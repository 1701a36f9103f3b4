/*
 * Builds a fixed settings row for the claimed-place setting. The row is a 64dp rounded, bordered
 * card with the title at the start, an arrow icon at the end and a value text between them. Each
 * of the three constructors calls setup, so the row is built the same way from code or from XML
 * inflation. Callers fill in the value through the public valueView.
 */
package com.talrato.moment.ui.profile.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.widget.color.ColorIcon;
import com.talrato.moment.widget.easyview.FreeLayout;

public class SettingClaimedPlaceView extends FreeLayout {

    public TextView valueView;

    public SettingClaimedPlaceView(Context context) {
        super(context);
        setup(context);
    }

    public SettingClaimedPlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SettingClaimedPlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public void setup(Context context) {

        FreeLayout layout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setBackgroundResource(R.drawable.round_corner_white_bg_gray_border);
        setHeightInDp(layout, 64);

        TextView title = layout.addFreeView(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
        title.setTextSize(14);
        title.setTextColor(0xff2D2D2D);
        title.setText(R.string.setting_claimed_geoinfo);
        setMarginInDp(title, 16, 0, 0, 0);

        // The arrow is pinned to the parent end and centred vertically; valueView anchors to it,
        // so the arrow must be added first.
        ColorIcon arrowIcon = layout.addFreeView(new ColorIcon(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_END});
        arrowIcon.setImageResourceId(R.drawable.arrow_location_post_alpha);
        arrowIcon.setColor(0xff000000);
        setWidthInDp(arrowIcon, 20);
        setHeightInDp(arrowIcon, 20);
        setMarginInDp(arrowIcon, 0, 0, 8, 0);

        // Bounded by END_OF title and START_OF arrow, so a long value is cut to one line with an
        // ellipsis instead of overlapping either neighbour.
        valueView = layout.addFreeView(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, title, new int[]{RelativeLayout.END_OF}, arrowIcon, new int[]{RelativeLayout.START_OF});
        valueView.setTextSize(12);
        valueView.setTextColor(0xff9b9b9b);
        valueView.setSingleLine();
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        // Gravity END keeps a short value flush against the arrow rather than next to the title.
        valueView.setGravity(Gravity.END);
        setMarginInDp(valueView, 16, 0, 8, 0);
    }
}
