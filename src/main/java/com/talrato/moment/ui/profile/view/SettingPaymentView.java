/*
 * Builds a fixed settings row for the payment setting. The row is a 64dp rounded, bordered card
 * holding the title, an alert icon right after it and an arrow icon at the end. Each of the three
 * constructors calls setup, so the row is the same from code or from XML inflation. The alert
 * starts hidden and is exposed through the public alertView field.
 */
package com.talrato.moment.ui.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.widget.color.ColorIcon;
import com.talrato.moment.widget.easyview.FreeLayout;

public class SettingPaymentView extends FreeLayout {

    public ImageView alertView;

    public SettingPaymentView(Context context) {
        super(context);
        setup(context);
    }

    public SettingPaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SettingPaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public void setup(Context context) {
        FreeLayout layout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setBackgroundResource(R.drawable.round_corner_white_bg_gray_border);
        setHeightInDp(layout, 64);

        TextView title = layout.addFreeView(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
        title.setTextSize(14);
        title.setTextColor(0xff2d2d2d);
        title.setText(R.string.setting_ads_builder_payment);
        setMarginInDp(title, 16, 0, 0, 0);

        // alert icon next to the title, hidden by default
        alertView = layout.addFreeView(new ImageView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, title, new int[]{RelativeLayout.END_OF});
        alertView.setImageResource(R.drawable.alert_icon_dm);
        // INVISIBLE still reserves the 20 by 20 box in layout; set alertView to VISIBLE to show
        // the alert.
        alertView.setVisibility(INVISIBLE);
        setWidthInDp(alertView, 20);
        setHeightInDp(alertView, 20);
        setMarginInDp(alertView, 7, 0, 0, 0);

        // The arrow is placed only by the parent's end edge and vertical centre; nothing else in
        // this row anchors to it.
        ColorIcon arrowIcon = layout.addFreeView(new ColorIcon(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_END});
        arrowIcon.setImageResourceId(R.drawable.arrow_location_post_alpha);
        arrowIcon.setColor(0xff000000);
        setWidthInDp(arrowIcon, 20);
        setHeightInDp(arrowIcon, 20);
        setMarginInDp(arrowIcon, 0, 0, 8, 0);
    }
}
