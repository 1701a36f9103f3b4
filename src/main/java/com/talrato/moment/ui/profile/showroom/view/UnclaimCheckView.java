/*
 * A tappable row that acts like a checkbox, with a text label on the left and a 40dp check icon on
 * the right. Each constructor calls setup, which lays out both views and makes a tap toggle the
 * state through setChecked. setChecked swaps the icon and tells an optional listener only when the
 * value actually changes.
 */
package com.talrato.moment.ui.profile.showroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.widget.easyview.FreeLayout;

public class UnclaimCheckView extends FreeLayout {

    public ImageView checkIcon;
    public TextView label;
    /**
     * Starts false, matching the unselected icon that setup installs.
     */
    private boolean checked = false;

    private CompoundButton.OnCheckedChangeListener checkedListener;

    public UnclaimCheckView(Context context) {
        super(context);
        setup(context);
    }

    public UnclaimCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public UnclaimCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        checkIcon = addFreeView(new ImageView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { ALIGN_PARENT_RIGHT, CENTER_VERTICAL });
        checkIcon.setImageResource(R.drawable.unselect_chat_room_list);
        setWidthInDp(checkIcon, 40);
        setHeightInDp(checkIcon, 40);

        // The label fills the width to the left of checkIcon, so long text stops at the icon
        // instead of running under it.
        label = addFreeView(new TextView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { CENTER_VERTICAL }, checkIcon, new int[] { LEFT_OF });
        label.setTextSize(14);
        label.setTextColor(0xFF000000);

        setOnClickListener(v -> onToggleClick(v));
    }

    private void onToggleClick(View v) {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    public void setChecked(boolean checked) {
        // notify is computed before the field changes. Setting the same value again redraws the
        // icon but fires no callback, so a listener calling setChecked with the current value does
        // not loop.
        boolean notify = this.checked != checked;
        this.checked = checked;
        checkIcon.setImageResource(checked ? R.drawable.select_chat_room_list : R.drawable.unselect_chat_room_list);
        // The listener receives null as its CompoundButton because this view is not one, so
        // listeners must rely only on the boolean.
        if (notify && checkedListener != null)
            checkedListener.onCheckedChanged(null, checked);
    }

    public boolean isChecked() {
        return checked;
    }
}
