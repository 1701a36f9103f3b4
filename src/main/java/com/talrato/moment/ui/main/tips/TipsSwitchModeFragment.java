/*
 * Shows a tip overlay for the project mode switch, sized to the main page, whose text names the
 * other mode. onCreateContent inflates the layout and sizes the switch button by screen scale. It
 * reads the current mode from the parent MainPage's project to pick the button image and tip text,
 * then pins the overlay to the bottom. Clicks go to a SwitchModeClickListener built with this
 * fragment; the static markSwitchModeTipShown records the tip state in TipsPreferences.
 */
package com.talrato.moment.ui.main.tips;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.prefs.TipsPreferences;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.ScreenUtil;

public class TipsSwitchModeFragment extends TipsBaseFragment {
    public static final String TAG = TipsSwitchModeFragment.class.getSimpleName();
    private ImageView switchButton;
    private RelativeLayout layout;

    @Override
    @SuppressLint("NewApi")
    protected final void onCreateContent(ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateContent(parent, savedInstanceState);

        inflateContent(R.layout.tips_switch_mode, parent, false);

        switchButton = findView(R.id.tips_switch_mode_button);
        layout = findView(R.id.tips_switch_mode_layout);

        // Scale is applied twice after the dp-to-pixel conversion, then truncated by the int cast;
        // e.g. 150 px at a scale of 0.8 gives 150 × 0.64 = 96 px wide.
        int wd = (int) (ScreenUtil.toPixels(getActivity(), 75.0F) * ScreenUtil.getScale(getActivity()) * ScreenUtil.getScale(getActivity()));
        int ht = (int) (ScreenUtil.toPixels(getActivity(), 44.0F) * ScreenUtil.getScale(getActivity()) * ScreenUtil.getScale(getActivity()));
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(wd, ht);
        // The resized button keeps its place at the right edge of its RelativeLayout parent,
        // because new LayoutParams drop any rules set in XML.
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchButton.setLayoutParams(param);

        // The parent fragment must be a MainPage, or this cast throws ClassCastException.
        BackgroundSelection project = ((MainPage)getParentFragment()).getProject();
        // The button image matches the current mode while the text names the other mode; any mode
        // other than SINGLE or DOUBLE keeps the layout's defaults.
        switch (project.getMode()) {
            case SINGLE:
                ((ImageView)findView(R.id.tips_switch_mode_button)).setImageResource(R.drawable.switch_single_btn);
                ((TextView)findView(R.id.tips_switch_mode_textview)).setText(R.string.tips_switch_mode_double);
                break;
            case DOUBLE:
                ((ImageView)findView(R.id.tips_switch_mode_button)).setImageResource(R.drawable.switch_multi_btn);
                ((TextView)findView(R.id.tips_switch_mode_textview)).setText(R.string.tips_switch_mode_single);
                break;
        }

        // The overlay fills the width and takes mainPageHeight, inherited from TipsBaseFragment,
        // so it covers the main page area from the bottom up.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                mainPageHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.setLayoutParams(layoutParams);

        switchButton.setOnClickListener(clickListener);
    }

    /**
     * Set when the fragment is constructed, so it is already non-null when onCreateContent
     * attaches it.
     */
    private View.OnClickListener clickListener = new SwitchModeClickListener(this);

    /**
     * Callable without an instance; it writes state 4 to the shared TipsPreferences held by
     * AppContext.
     */
    public static void markSwitchModeTipShown() {
        TipsPreferences tp = AppContext.get(TipsPreferences.class);
        tp.setTipsState(4);
    }
}
