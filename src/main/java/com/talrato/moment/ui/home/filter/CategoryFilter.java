/*
 * A horizontal bar of the seven fixed map categories, shown at the top of the screen. The bar
 * builds its own layout once, on inflation or first attach, and fills a RecyclerView with an
 * adapter over the static categories list. A row tap goes through the adapter's shared click
 * listener to selectCategory, which logs the key, remembers it, slides the bar out and hands the
 * item to the selected callback. show and hide animate the bar in and out from the top, making it
 * visible when the slide in starts and GONE when the slide out ends.
 */
package com.talrato.moment.ui.home.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;

import java.util.Arrays;
import java.util.List;

public class CategoryFilter extends ConstraintLayout {
    /**
     * Holds the icon and title of one row; its fields are filled by the matching binding class
     * when ButterKnife binds the row.
     */
    static class ItemViewHolder extends AppRecyclerView.BaseViewHolder {
        @BindView(R.id.iv_icon)
        ImageView icon;
        @BindView(R.id.tv_title) TextView title;

        ItemViewHolder(View itemView) { super(itemView); }
    }

    static class CategoryAdapter extends AppRecyclerView.BaseListAdapter {
        /**
         * One listener is shared by every holder this adapter creates; it turns the tapped
         * position back into a CategoryItem.
         */
        private AppRecyclerView.OnItemClickListener clickListener = (view, pos) -> onItemClicked(view, pos);
        private CategoryFilter owner;

        CategoryAdapter(CategoryFilter owner, List<CategoryItem> items) {
            super(owner.getContext(), items);
            this.owner = owner;
        }

        private void onItemClicked(View view, int pos) {
            CategoryItem item = (CategoryItem) getItem(pos);
            owner.selectCategory(item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        /**
         * Inflates main_filter_item_view and attaches the shared listener, so a tap on any row
         * reaches onItemClicked with that row's position.
         */
        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = createItemView(parent, R.layout.main_filter_item_view);
            ItemViewHolder itemHolder = new ItemViewHolder(itemView);
            itemHolder.setOnItemClickListener(this.clickListener);

            return itemHolder;
        }

        public void bindItem(ItemViewHolder holder, int pos) {
            CategoryItem item = (CategoryItem) getItem(pos);

            // iconRes and titleRes are resource ids, so each row shows the drawable and string
            // given for it in the categories list.
            holder.icon.setImageResource(item.iconRes);
            holder.title.setText(item.titleRes);
        }
    }

    @BindView(R.id.categories_listview) RecyclerView categoriesListView;
    @BindView(R.id.indicator) View indicatorView;

    private static final String TAG = "CategoryFilter";
    /**
     * The order here is the display order in the bar. Each key is what analytics logs and what
     * getSelectedCategory returns, and SubFilter compares it against "framyers" and "rewards".
     * Arrays.asList gives a fixed-size list.
     */
    public static final List<CategoryItem> categories = Arrays.asList(
        new CategoryItem("food", R.drawable.food_icon_map_filter_56, R.string.map_filter_food),
        new CategoryItem("drinks", R.drawable.bars_icon_map_filter_56, R.string.map_filter_drinks),
        new CategoryItem("things_to_do", R.drawable.things_to_do_icon_map_filter_56, R.string.map_filter_things_to_do),
        new CategoryItem("shopping", R.drawable.shopping_icon_map_filter_56, R.string.map_filter_shopping),
        new CategoryItem("framyers", R.drawable.avatar_icon_map_filter_56, R.string.map_filter_framyers),
        new CategoryItem("following", R.drawable.following_icon_map_filter_56, R.string.map_filter_following),
        new CategoryItem("rewards", R.drawable.rewards_icon_map_filter_56, R.string.map_filter_rewards));

    static class CategoryItem {
        final String key;
        final int iconRes;
        final int titleRes;

        CategoryItem(String key, int iconRes, int titleRes) {
            this.key = key;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }

    private Action dismissCallback;
    private ValueConsumer<CategoryItem> categorySelectedCallback;
    /**
     * Key of the last tapped category; it stays null until a row has been tapped.
     */
    private String selectedCategory;

    public CategoryFilter(Context context) {
        super(context);
    }

    public CategoryFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryFilter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // views created in code are never inflated, so set up the layout here
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs both after XML inflation and from every onAttachedToWindow, so a
        // bound list view marks setup as done and stops the layout from being inflated a second
        // time.
        if (categoriesListView != null) return;

        // With this as root, inflate adds map_category_filter's views into this layout and returns
        // this, so ButterKnife binds the fields from those children.
        ButterKnife.bind(this, inflate(getContext(), R.layout.map_category_filter, this));

        setBackgroundColor(Color.WHITE);
        setPadding(0, ViewUtils.dpToPixels(16.0F), 0, ViewUtils.dpToPixels(6.0F));

        setElevation(ViewUtils.dpToPixels(12.0F));

        ViewUtils.applyStatusBarOffset(this, true);

        categoriesListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoriesListView.setItemAnimator(new DefaultItemAnimator());
        categoriesListView.addItemDecoration(new AppRecyclerView.ItemSpacingDecoration(ViewUtils.dpToPixels(8.0F)));
        categoriesListView.setAdapter(new CategoryAdapter(this, categories));

        indicatorView.setClipToOutline(true);
        indicatorView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // A corner radius of half the height gives the indicator round ends; for example,
                // a view 6 px high gets a radius of 3 px.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() / 2.0F);
            }
        });
    }

    /**
     * Without animation only the visibility changes and callback is never run. With animation the
     * bar turns visible when the slide starts and callback runs when it ends.
     */
    public void show(boolean animate, Action callback) {
        if (animate) AnimHelper.slideInFromTop(this,
            anim -> onShowStart(anim),
            anim -> runCallback(callback, anim));
        else setVisibility(View.VISIBLE);
    }

    private void onShowStart(Animation anim) {
        setVisibility(View.VISIBLE);
    }

    private static void runCallback(Action callback, Animation anim) {
        if (callback != null) callback.call();
    }

    private void onHideEnd(Animation anim) {
        setVisibility(View.GONE);
    }

    /**
     * hide always animates, and the bar stays VISIBLE until onHideEnd sets it to GONE at the end
     * of the slide.
     */
    public void hide() {
        AnimHelper.slideOutToTop(this,
            null,
            anim -> onHideEnd(anim));
    }

    public void setOnCategorySelectedCallback(ValueConsumer<CategoryItem> callback) {
        this.categorySelectedCallback = callback;
    }

    public void setDismissCallback(Action callback) {
        this.dismissCallback = callback;
    }

    /**
     * The key is stored before the callback runs, so a listener that calls getSelectedCategory, as
     * MapFilter does, already sees the new key. A null item throws at the logging call.
     */
    public void selectCategory(CategoryItem item) {
        AnalyticsHelper.logEvent("FilterMap", item.key);

        this.selectedCategory = item.key;
        hide();

        if (this.categorySelectedCallback != null) {
            this.categorySelectedCallback.accept(item);
        }
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }
}
