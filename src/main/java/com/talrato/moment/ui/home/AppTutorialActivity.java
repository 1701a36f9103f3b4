/*
 * Shows a swipeable three-page introduction and records that it was seen once the user taps the
 * bottom button. onFragmentCreated wires the pager, its page indicator and the button. The
 * indicator's page-select callback restyles the button. A tap stores the tutorial flag in
 * MiscPrefs and then calls finish2. Page content comes from the nested adapter's two parallel
 * resource arrays.
 */
package com.talrato.moment.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.PageIndicator;

public class AppTutorialActivity extends LayerFragment {

    public static final String TAG = "AppTutorialActivity";

    @BindView(R.id.viewpager) ViewPager viewPager;
    @BindView(R.id.indicator) PageIndicator indicator;
    @BindView(R.id.button_go) Button goButton;

    @Override
    public int getLayoutResId() {
        return R.layout.app_tutorial_activity;
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        ViewUtils.applyStatusBarOffset(viewPager, true);
        viewPager.setAdapter(new IntroPagerAdapter(getContext()));
        indicator.setViewPager(viewPager);
        // The button is restyled from the indicator's callback, not from a ViewPager listener, so
        // its state follows whatever positions the indicator reports.
        indicator.setOnPageSelectListener(this::updateGoButton);
        goButton.setOnClickListener(this::onGoClick);
    }

    private void updateGoButton(int position) {
        // The last-page test compares against the adapter count minus one. With three pages, only
        // position 2 gets the "lets go" text, white colour and selected state. Positions 0 and 1
        // show skip.
        boolean isLast = position == viewPager.getAdapter().getCount() - 1;
        if (isLast) {
            goButton.setText(R.string.lets_go);
            goButton.setTextColor(Color.WHITE);
            goButton.setSelected(true);
        } else {
            goButton.setText(R.string.skip);
            goButton.setTextColor(getColor(R.color.text_primary));
            goButton.setSelected(false);
        }
    }

    private void onGoClick(View view) {
        // Skip and "lets go" share this path, so the tutorial is marked shown whether or not the
        // user reached the last page.
        MiscPrefs.getInstance(getContext()).markTutorialShown("app_tutorial");
        finish2();
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbarController) {
        toolbarController.showBackIcon().hideAppBar();
    }

    @Override
    public boolean handleBackPress() {
        // Always returns true, whatever page is showing.
        return true;
    }

    /**
     * Supplies one inflated intro view per position, built from titleIds[position] and
     * imageIds[position]. Both arrays must keep the same length, because getCount reads only
     * titleIds and a shorter imageIds would throw on the last pages.
     */
    private static class IntroPagerAdapter extends PagerAdapter {

        private final int[] titleIds = new int[] { R.string.app_intro01, R.string.app_intro02, R.string.app_intro03 };
        private final int[] imageIds = new int[] { R.drawable.intro_page01, R.drawable.intro_page02, R.drawable.intro_page03 };

        IntroPagerAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return titleIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.app_intro_view, container, false);
            ((TextView) contentView.findViewById(R.id.textview)).setText(titleIds[position]);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.imageview);
            imageView.setImageResource(imageIds[position]);
            // The view is added to the container here and removed in destroyItem. Returning the
            // view itself as the page key is what lets isViewFromObject compare by identity.
            container.addView(contentView);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
