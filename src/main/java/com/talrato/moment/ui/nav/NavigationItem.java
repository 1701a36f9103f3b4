/*
 * One drawer entry that inflates its own title layout and shows an optional icon on the left of
 * the title and a badge on the right. Styled attributes give the icon, title text, title color and
 * initial selection; they are read in the constructor and applied once the child views are bound.
 * setBadgeVisibility works only after mTitle is bound.
 */
package com.talrato.moment.ui.nav;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;

public class NavigationItem extends FrameLayout {

    @BindView(R.id.navigation_title)
    TextView mTitle;
    private Drawable icon;
    private String title;
    /**
     * Applied through setSelected once inflation ends, so the drawer can read the state from the
     * item.
     */
    private boolean initiallySelected;
    private ColorStateList titleColor;
    private Drawable badgeDrawable;

    /**
     * Built in code without attributes, this path inflates and binds the title straight away.
     */
    public NavigationItem(Context context) {
        this(context, null);
        LayoutInflater.from(context).inflate(R.layout.navigation_item, this);
        ButterKnife.bind(this);
    }

    public NavigationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationItem);
            if (ta.hasValue(R.styleable.NavigationItem_navIcon)) {
                icon = ta.getDrawable(R.styleable.NavigationItem_navIcon);
                // Bounds come from the drawable's minimum size, because compound drawables are
                // drawn at their set bounds.
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            }
            initiallySelected = ta.getBoolean(R.styleable.NavigationItem_navSelected, false);
            if (ta.hasValue(R.styleable.NavigationItem_navTitle))
                title = ta.getString(R.styleable.NavigationItem_navTitle);
            if (ta.hasValue(R.styleable.NavigationItem_navTitleColor))
                titleColor = ta.getColorStateList(R.styleable.NavigationItem_navTitleColor);
            ta.recycle();
        }

        // This constructor loads the badge, also for items built with Context alone.
        badgeDrawable = getResources().getDrawable(R.drawable.badge_new);
        badgeDrawable.setBounds(0, 0, badgeDrawable.getMinimumWidth(), badgeDrawable.getMinimumHeight());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.navigation_item, this);
        ButterKnife.bind(this);

        // With an icon, this places it on the left without the badge; without one the title starts
        // with no compound drawables.
        if (icon != null) setBadgeVisibility(false);
        if (title != null) mTitle.setText(title);
        if (titleColor != null) mTitle.setTextColor(titleColor);
        setSelected(initiallySelected);
    }

    public void setBadgeVisibility(boolean show) {
        // The icon always stays on the left, and the badge sits on the right only when show is
        // true.
        mTitle.setCompoundDrawables(icon, null, show ? badgeDrawable : null, null);
    }
}
