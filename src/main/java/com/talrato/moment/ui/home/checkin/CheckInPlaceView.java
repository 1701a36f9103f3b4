/*
 * Shows a list of nearby check-in places in a panel that grows and shrinks with a height
 * animation, and drives a record button that is enabled only when the user is close enough to the
 * selected place. The caller fills the list through setLoading or setCheckInPlaces, and places
 * already used by publish tasks are removed first. While places exist and the view is attached, a
 * handler reruns distance checks every 15 seconds. User actions are forwarded to the optional
 * ActionDelegate.
 */
package com.talrato.moment.ui.home.checkin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.Editable;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ViewFragment;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.KeyboardHelper;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.SearchEditText;
import com.google.common.collect.Lists;
import com.google.maps.android.SphericalUtil;

import java.util.List;

public class CheckInPlaceView extends ViewFragment {

    private static final String TAG = "CheckInPlaceView";

    /**
     * Holds the last places passed to setCheckInPlaces, minus published ones; scheduleRefresh and
     * onCollapseFinished decide by whether it is empty.
     */
    private final List<GeoInfo> checkInPlaces = Lists.newArrayList();
    /**
     * Set by a row tap or to the first place on each setCheckInPlaces call; while null,
     * updateRecordButton does nothing.
     */
    GeoInfo selectedPlace;

    /**
     * Starts true and is flipped at the start of expand or collapse rather than at the end, so a
     * tap during an animation already takes the opposite branch.
     */
    boolean collapsed = true;
    String searchKeyword;

    /**
     * Only the periodic refresh is posted here, which lets cancelRefresh clear the whole queue.
     */
    private final Handler handler = new Handler();

    /**
     * Created on first expand and reused; while attached it routes touches below its 48dp top
     * margin to touchListener.
     */
    private View spacerView;
    private ActionDelegate actionDelegate;
    private CheckInPlaceAdapter adapter;

    @BindView(R.id.listview)
    RecyclerView listView;

    @BindView(R.id.header_view)
    View headerView;
    @BindView(R.id.iv_qa_icon)
    View qaIcon;
    @BindView(R.id.tv_record)
    TextView recordTextView;


    /**
     * Returns true for every event, so the header and spacer consume all touches; only ACTION_UP
     * toggles between expanded and collapsed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = (v, event) -> {
        Logger.debug(TAG, "OnTouchListener:: " + event.getAction());
        if (MotionEvent.ACTION_UP == event.getAction()) {
            if (collapsed)
                expand();
            else
                collapse();
        }
        return true;
    };

    public CheckInPlaceView(LayerFragment parent) {
        super(parent.getContext());
        setParentFragment(parent);
        // A generated id is needed because attachToPage aligns the shadow view to getId().
        setId(ViewCompat.generateViewId());
    }

    @Override public int getLayoutResource() { return R.layout.checkin_place_view; }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        qaIcon.setOnClickListener(this::onQaIconClick);
        recordTextView.setOnClickListener(this::onRecordClick);
        // Starts with no rows; rows arrive through setLoading or setCheckInPlaces.
        adapter = new CheckInPlaceAdapter(getParentFragment(), this, Lists.newArrayList());
        adapter.setOnItemClickListener(this::onPlaceSelected);
        adapter.setSearchListener(new SearchEditText.OnEditTextChangedListener() {
            @Override public void onEditableChanged(Editable editable) {}

            @Override public void onFocusChanged(boolean hasFocus) {
                // Focusing search pauses the distance refresh, and losing focus restarts it;
                // scheduleRefresh posts nothing when there are no places or the view is detached.
                if (hasFocus) {
                    if (actionDelegate != null) actionDelegate.onSearchFocused();
                    AnalyticsHelper.logEvent("Studio", "SearchLocation");
                    cancelRefresh();
                }
                else
                    scheduleRefresh();
            }

            @Override
            public void onSearchSubmitted(String keyword) {
                searchKeyword = keyword;
                if (actionDelegate != null) actionDelegate.onKeywordChanged(keyword);
            }

            @Override public void onBackPressed() {
                // Leaving search resets the keyword to empty, shows the record button again and
                // reports the empty keyword.
                searchKeyword = "";
                recordTextView.setVisibility(VISIBLE);
                if (actionDelegate != null) actionDelegate.onKeywordChanged("");
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemAnimator(new DefaultItemAnimator());
        // 20dp edge spacing applies to every view type except SPACER and ARROW.
        listView.addItemDecoration(new AppRecyclerView.EdgeSpacingDecoration(
                ViewUtils.dpToPixels(20)).excludeViewType(GeoinfoAdapter.ItemId.SPACER.ordinal())
                .excludeViewType(GeoinfoAdapter.ItemId.ARROW.ordinal()));

        listView.setAdapter(adapter);
        listView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override public boolean onFling(int velocityX, int velocityY) {
                // Only positive vertical velocity hides the keyboard; returning false leaves the
                // fling to RecyclerView.
                if (velocityY > 0)
                    KeyboardHelper.hideKeyboardFrom(getActivity());
                return false;
            }
        });

        headerView.setOnTouchListener(touchListener);
    }

    private void onQaIconClick(View view) {
        if (actionDelegate != null) actionDelegate.onQaClick();
    }

    private void onRecordClick(View view) {
        // The selected state is set by updateRecordButton only when the place is in range, so taps
        // out of range are ignored.
        if (view.isSelected()) {
            if (actionDelegate != null) actionDelegate.onRecordClick(selectedPlace);
        }
    }

    private void onPlaceSelected(Pair pair) {
        // The pair's second value is the place; all rows are rebound after the selection changes.
        selectedPlace = (GeoInfo) pair.second;
        updateRecordButton();
        adapter.notifyDataSetChanged();
        if (actionDelegate != null) actionDelegate.onPlaceConfirmed((GeoInfo) pair.second);
    }

    /////////////////////////////
    // Lifecycle
    /////////////////////////////

    @Override public void onDetached() {
        super.onDetached();
        // scheduleRefresh cancels pending callbacks first and posts again only if the view is
        // still attached to a window.
        scheduleRefresh();
    }

    @Override public void onAttached() {
        super.onAttached();
        // Stops any pending refresh.
        cancelRefresh();
    }

    /////////////////////////////
    // Expand/Collapse
    /////////////////////////////

    private int getExpandedHeight() { return getParentFragment().getRootView().getHeight() * 2/3; }
    /**
     * Expanded height is two thirds of the parent's root height, e.g. a 1800px root gives 1200px;
     * collapsed height is a fixed 144dp.
     */
    private int getCollapsedHeight() { return ViewUtils.dpToPixels(144); }


    public void collapse() {
        // Acts only when expanded and enabled.
        if (!collapsed && isEnabled()) {
            collapsed = true;
            animateHeight(getCollapsedHeight(), getExpandedHeight(), this::onCollapseFinished);
        }
    }

    /**
     * Runs when the height animation ends: drops the spacer and shows the record button only if
     * places exist.
     */
    private void onCollapseFinished() {
        removeSpacerView();
        recordTextView.setVisibility(checkInPlaces.isEmpty() ? GONE : VISIBLE);

        if (actionDelegate != null) actionDelegate.onCollapsed();
    }

    public void expand() {
        // Acts only when collapsed and enabled. Focus moves here and the keyboard hides before
        // animating; onExpanded is reported right away, while the spacer is added only when the
        // animation ends.
        if (collapsed && isEnabled()) {
            collapsed = false;
            requestFocus();
            ViewUtils.hideKeyboard(this);
            recordTextView.setVisibility(GONE);

            animateHeight(getExpandedHeight(), getCollapsedHeight(), this::addSpacerView);
            if (actionDelegate != null) actionDelegate.onExpanded();
        }
    }

    private void animateHeight(int From, int to, Action action) {
        // A 200ms int animation writes the height on every frame; the action runs from
        // onAnimationEnd, which Animator also calls after a cancel.
        ValueAnimator va = ValueAnimator.ofInt(From, to).setDuration(200);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(this::applyAnimatedHeight);
        va.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) { if (action != null) action.call(); }
        });
        va.start();
    }

    private void applyAnimatedHeight(ValueAnimator animation) {
        // The cast needs margin layout params; the RelativeLayout params set in attachToPage
        // qualify.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.height = (int) animation.getAnimatedValue();
        setLayoutParams(params);
    }

    private void addSpacerView() {
        if (spacerView == null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.topMargin = ViewUtils.dpToPixels(48);
            spacerView = new View(getContext());
            spacerView.setLayoutParams(lp);
            spacerView.setOnTouchListener(touchListener);
        }

        // Added on each expand and detached again in onCollapseFinished.
        addView(spacerView);
    }

    private void removeSpacerView() {
        ViewUtils.detachView(spacerView);
    }

    /////////////////////////////
    // Data & ActionListener
    /////////////////////////////

    public void updateRecordButton() {
        if (selectedPlace == null) return;

        boolean enabled = true;
        // Distance is in meters. Over 100 m disables the button; otherwise a place with a pop-in
        // must also pass its area's inRange check. Example: at 80 m inRange(80) decides, while at
        // 150 m the text shows walk_closer with 150 formatted.
        final double distance = SphericalUtil.computeDistanceBetween(LocationService.getInstance(getContext()).getCurrentLatLng(), selectedPlace.getPosition());
        if (distance > 100) enabled = false;

        if (selectedPlace.hasPopIn() && enabled)
            enabled = selectedPlace.popIn.area.inRange(distance);

        // The selected state doubles as the enabled flag that onRecordClick reads.
        recordTextView.setSelected(enabled);
        if (enabled)
            recordTextView.setText(R.string.record_and_earn);
        else
            recordTextView.setText(getContext().getString(R.string.walk_closer, TextDecorator.formatDecimal(distance)));
    }

    public void setLoading() {
        // The list is replaced by a single 4096 row, the button is hidden and refresh stops.
        recordTextView.setVisibility(GONE);

        adapter.clearItems();
        adapter.addItem(new Pair<>(4096, null));

        cancelRefresh();
    }

    public void setCheckInPlaces(List<GeoInfo> places) {
        // exclude already published
        final List<GeoInfo> publishedPlaces = Lists.newArrayList();
        // For each publish task, any place equal to the task's feed geo is collected; removeAll
        // then removes all equal entries, editing the caller's list.
        Stream.fromList(Publisher.getInstance(getContext()).getAllTasks()).forEach(task -> findPublishedPlaces(places, publishedPlaces, task));

        places.removeAll(publishedPlaces);

        checkInPlaces.clear();
        checkInPlaces.addAll(places);

        // items are pairs of (view type, data)
        final List<Pair<Integer, GeoInfo>> items = Lists.newArrayList();
        // Rows are 4097 first, then either one 4100 row or one 4098 row per place, then 4099 last;
        // two places give 4097, 4098, 4098, 4099.
        items.add(0, new Pair<>(4097, null));
        if (places.isEmpty()) {
            items.add(new Pair<>(4100, null));
            cancelRefresh();
        } else {
            items.addAll(Stream.fromList(places).map(CheckInPlaceView::toPairItem).collect(Collectors.toList()));
            // The first place becomes the selection on every call, replacing an earlier tap.
            selectedPlace = places.get(0);
            scheduleRefresh();
        }
        items.add(new Pair<>(4099, null));

        adapter.clearItems();
        adapter.addItems(items);
        // The current search keyword is reapplied to the rebuilt rows.
        adapter.setSearchText(searchKeyword);

        recordTextView.setVisibility(places.isEmpty() ? GONE : VISIBLE);

        updateRecordButton();
    }

    private static void findPublishedPlaces(List<GeoInfo> places, List<GeoInfo> publishedPlaces, PublishTask task) {
        for (int i = 0; i < places.size(); i++)
            if (places.get(i).equals(task.feed.geo)) {
                publishedPlaces.add(places.get(i));
            }
    }

    private static Pair<Integer, GeoInfo> toPairItem(GeoInfo geoInfo) {
        return new Pair<>(4098, geoInfo);
    }

    ////////////////////////////////////
    // Periodic refresh on distance
    ////////////////////////////////////

    private void scheduleRefresh() {
        cancelRefresh();

        // Posts only when places exist and the view is attached; periodicRefresh reschedules
        // itself, so the 15-second loop runs until cancelRefresh.
        if (!checkInPlaces.isEmpty() && isAttachedToWindow())
            handler.postDelayed(this::periodicRefresh, 15 * 1000);
    }

    private void periodicRefresh() {
        updateVisibleHolders();
        updateRecordButton();
        scheduleRefresh();
    }

    private void cancelRefresh() { handler.removeCallbacksAndMessages(null); }

    private void updateVisibleHolders() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
        // Only the rows on screen are bound again, so the list is not fully notified every cycle.
        final int first = layoutManager.findFirstVisibleItemPosition();
        final int last = layoutManager.findLastVisibleItemPosition();
        for (int i=first; i<=last; i++) {
            AppRecyclerView.BaseViewHolder holder = (AppRecyclerView.BaseViewHolder) listView.findViewHolderForAdapterPosition(i);
            Pair pair = (Pair) adapter.getItem(i);
            // The holder may be null for positions not laid out; instanceof rejects null, and only
            // 4098 rows are rebound.
            if (holder instanceof CheckInPlaceAdapter.CheckInPlaceHolder && 4098 == (int) pair.first) {
                ((CheckInPlaceAdapter.CheckInPlaceHolder) holder).bind(adapter, pair);
            }
        }
    }

    public void setActionDelegate(ActionDelegate actionDelegate) {
        this.actionDelegate = actionDelegate;
    }

    public void attachToPage(CheckInRecordPage page) {
        // Starts at two thirds of the page root height, pinned to the bottom.
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, page.getRootView().getHeight() * 2/3);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(lp);

        // attach shadow
        View shadowView = new View(page.getContext());
        shadowView.setBackgroundResource(R.drawable.publish_page_sha);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPixels(32));
        // The 32dp shadow is pulled up 14dp from this view's top through the id rule; it is added
        // before this view, so it draws beneath it.
        layoutParams.topMargin = -ViewUtils.dpToPixels(14);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, getId());
        shadowView.setLayoutParams(layoutParams);

        page.getRootView().addView(shadowView);
        page.getRootView().addView(this);
    }

    /**
     * Every call site checks for null, so a delegate is optional.
     */
    public interface ActionDelegate {
        void onQaClick();
        void onRecordClick(GeoInfo place);
        void onKeywordChanged(String keyword);
        void onSearchFocused();
        void onPlaceConfirmed(GeoInfo geoInfo);
        void onExpanded();
        void onCollapsed();
    }
}
