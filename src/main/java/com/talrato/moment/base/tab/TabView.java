/*
 * Builds one tab from XML attributes and an inner layout: the constructor reads the background,
 * title text, color and size, plus a content name, and onFinishInflate inflates the tab layout
 * into this view and applies them. The tab handles its own touches. A press marks it selected, and
 * a release either reports the selection to the listener or clears the mark. A bound TalratoTabBar
 * is asked to update its tab size bounds when the height is set.
 */
package com.talrato.moment.base.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;

/**
 * One tab of a TalratoTabBar, made of a title and a badge that starts hidden. It handles its own
 * touches and reports selection through a TabSelectListener.
 */
public class TabView extends RelativeLayout implements View.OnTouchListener {
    @SuppressWarnings("unused")
    private static final String TAG = TabView.class.getSimpleName();

    /**
     * Set by the tab bar; while it is null, a release only clears the selected state.
     */
    private TabSelectListener selectListener;

    private Drawable background;
    private ColorStateList titleColors;
    private TextView titleView;
    private String titleText;
    private float titleSize;
    private ImageView badgeView;
    /**
     * Stays null when the tabContent attribute or the whole attribute set is missing, and then the
     * bar creates no content for this tab.
     */
    private String tabTag;
    private TalratoTabBar tabBar;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes every field keeps its default, so no title is set later and titleSize
        // stays zero.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TalratoTabView);
            if (a.hasValue(R.styleable.TalratoTabView_tabContent)) {
                // The package name is prefixed to the attribute text. TalratoTabBar uses the result
                // as the content name, separate from the view tag.
                tabTag = context.getPackageName() + a.getString(R.styleable.TalratoTabView_tabContent);
            }
            if (a.hasValue(R.styleable.TalratoTabView_tabViewBackground)) {
                background = a.getDrawable(R.styleable.TalratoTabView_tabViewBackground);
            }
            if (a.hasValue(R.styleable.TalratoTabView_tabTitle)) {
                titleText = a.getString(R.styleable.TalratoTabView_tabTitle);
            }
            if (a.hasValue(R.styleable.TalratoTabView_tabTitleColor)) {
                titleColors = a.getColorStateList(R.styleable.TalratoTabView_tabTitleColor);
            }
            if (a.hasValue(R.styleable.TalratoTabView_tabTitleSize)) {
                titleSize = a.getDimension(R.styleable.TalratoTabView_tabTitleSize, 2.1311652E09F);
            } else {
                // getDimension returns pixels, which is why onFinishInflate applies the size in
                // COMPLEX_UNIT_PX.
                titleSize = getResources().getDimension(R.dimen.app_theme_text_medium);
            }
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        // The attributes were read in the constructor, but they can only be applied once the
        // tab_layout children exist inside this view.
        inflate(getContext(), R.layout.tab_layout, this);

        setBackground(background);

        titleView = (TextView) findViewById(R.id.tab_textview_icon);
        // Size and color are applied only together with a title, so a color or size attribute
        // without tabTitle has no effect.
        if (titleText != null) {
            titleView.setText(titleText);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            if (titleColors != null) titleView.setTextColor(titleColors);
        }

        badgeView = (ImageView) findViewById(R.id.tab_imageview_badge);
        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        badgeView.setVisibility(View.INVISIBLE);

        setOnTouchListener(this);
    }

    public final TabView bindTabBar(TalratoTabBar tabBar) {
        this.tabBar = tabBar;
        return this;
    }

    /**
     * The view needs layout params, so it must already have a parent; the bound bar then
     * recomputes its min and max from this tab's measured size.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);

        if (tabBar != null) tabBar.updateTabSize(this);
     }

     public void setOnTabSelectListener(TabSelectListener l) {
         this.selectListener = l;
    }
    
    public final String getTabTag() {
        return tabTag;
    }

    public void setBadgeVisibility(boolean visible) {
        badgeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        // Passing the state on lets a selector color list from tabTitleColor follow it.
        super.setSelected(selected);
        titleView.setSelected(selected);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for every event keeps the whole gesture coming here, including ACTION_UP;
        // a disabled view does not have its OnTouchListener called.
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            setSelected(true);
            break;

        case MotionEvent.ACTION_UP:
            // After a handled release the tab stays selected, and onClickHandled is reported only
            // after the callback.
            if (selectListener != null && AppContext.getInstance().canHandleClick()) {
                selectListener.onTabSelected();
                AppContext.getInstance().onClickHandled();
            } else {
                setSelected(false);
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            setSelected(false);
            break;
        }
        return true;
    }
}
