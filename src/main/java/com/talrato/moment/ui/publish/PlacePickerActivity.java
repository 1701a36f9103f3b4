/*
 * Lets the user pick a place from a map and a list of nearby places, search for places by keyword,
 * and return the chosen GeoInfo to the caller. onCreate sets up the views and list, then requests
 * the map; onMapReady calls loadInitialLocation, which reuses results cached in ObjectRegistry, or
 * queries around the "position" extra, or around the device location. Both kinds of query deliver
 * their results to geoHandler, which fills resultAdapter on the UI thread, caches the list and
 * then selects a row through scrollToSelected. selectedLocation is shared state: onLocationClick,
 * searches and the my-location action write it, the adapter reads it to draw the check mark, and
 * onBackPressed returns it. searchMode swaps in an empty list, hides the map and rebuilds the
 * toolbar menu.
 */
package com.talrato.moment.ui.publish;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.LayerFragmentActivity;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.CircleImageView;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;

import java.util.List;

import org.parceler.Parcels;

public class PlacePickerActivity extends LayerFragmentActivity {

    private static final String TAG = PlacePickerActivity.class.getSimpleName();
    /**
     * Null until onMapReady runs; moveCamera checks for null, so camera moves asked for before the
     * map is ready are dropped.
     */
    GoogleMap map;

    @BindView(R.id.listview)
    RecyclerView mListView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.map_container)
    View mMapContainer;
    @BindView(R.id.location)
    View mLocationView;
    @BindView(R.id.imageview_thumbnail)
    CircleImageView mThumbnailImageView;
    @BindView(R.id.textview_location)
    TextView mLocationTextView;
    @BindView(R.id.imageview_icon)
    ImageView mIconImageView;

    /**
     * Holds the latest non-empty results and is reused across every query and mode switch.
     */
    LocationAdapter resultAdapter;
    /**
     * Made once, on the first empty result, and holds a single blank GeoInfo so the list has one
     * row to show; that row's layout is chosen from hasValidName in getItemViewType.
     */
    LocationAdapter emptyAdapter;
    /**
     * True while the search menu is shown; leaving it goes through setSearchMode(false), from
     * onBackPressed or from a non-empty result.
     */
    boolean searchMode;
    /**
     * Starts from the "location" extra, is set to null before a search or a my-location query, and
     * is the value returned on back.
     */
    GeoInfo selectedLocation;
    /**
     * Last submitted keyword, put back into the SearchView each time the search menu is rebuilt.
     */
    String searchQuery;

    /**
     * Shared by every fetch; view work goes through runOnUiThread, which runs at once when already
     * on the UI thread, as in the cached path of loadInitialLocation.
     */
    private final ResponseHandler<List<GeoInfo>> geoHandler = new ResponseHandler<List<GeoInfo>>() {
        @Override
        public void onResult(List<GeoInfo> results) {
            // Logs each place as its own line of id, name and position.
            Logger.debug(TAG, "received places (" + results.size() + ") >" +
                Stream.fromList(results).map(info -> formatInfo(info)).collect(Collectors.toList()));

            runOnUiThread(() -> handleResults(results));
        }

        private String formatInfo(GeoInfo info) {
            return "\n" + info.getId() + ", " + info.getName() + ", " + info.getPosition();
        }

        private void handleResults(List<GeoInfo> results) {
            // An empty result leaves resultAdapter, the cache and searchMode unchanged, so the
            // earlier results come back when search mode is left.
            if (results.isEmpty()) {
                if (emptyAdapter == null) {
                    emptyAdapter = new LocationAdapter(PlacePickerActivity.this, Lists.newArrayList());
                    emptyAdapter.addItem(new GeoInfo());
                }
                mListView.setAdapter(emptyAdapter);
            } else {
                // Caching the list under this key lets a later launch of this screen show it
                // without a query, through loadInitialLocation.
                ObjectRegistry.getInstance().put("place_picker_results", results);

                // Clearing before adding replaces the old results rather than appending to them.
                resultAdapter.clearItems();
                resultAdapter.addItems(results);

                // setSearchMode(false) installs resultAdapter itself, shows the map and rebuilds
                // the menu; outside search mode resultAdapter is reattached because an earlier
                // empty result may have left emptyAdapter in place.
                if (searchMode)
                    setSearchMode(false);
                else
                    mListView.setAdapter(resultAdapter);

                // Also sets selectedLocation, so after any non-empty result one row carries the
                // check mark.
                scrollToSelected();
            }

            // reset refresh layout
            mSwipeLayout.setRefreshing(false);
            // disable refresh ability
            mSwipeLayout.setEnabled(false);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.location);
        setContentView(R.layout.activity_place_picker);

        Logger.debug(TAG, "onCreate >>> " + CommonUtils.intentToString(getIntent()));

        getToolbarController().setTitle(R.string.location)
            .setNavigationClickListener(this::onToolbarNavigationClick)
            .setIconState(MaterialMenuDrawable.IconState.ARROW);

        if (getIntent().hasExtra("thumbnail"))
            ImageLoader.with(this).load(getIntent().getStringExtra("thumbnail")).into(mThumbnailImageView);

        // Clipping to the outline is what makes the rounded rectangle below cut the view's
        // content, not just its shadow.
        mLocationView.setClipToOutline(true);
        mLocationView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is taken from the view's current size each time, with corners of
                // 18dp.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ViewUtils.dpToPixels(18));
            }
        });

        // The location label loses its drawables and padding and gets an 8dp end margin.
        mLocationTextView.setCompoundDrawablesRelative(null, null, null, null);
        mLocationTextView.setPaddingRelative(0, 0, 0, 0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLocationTextView.getLayoutParams();
        params.setMarginEnd(ViewUtils.dpToPixels(8));
        mLocationTextView.setLayoutParams(params);

        // Created before the map is requested, so geoHandler and scrollToSelected always have an
        // adapter to fill and read.
        resultAdapter = new LocationAdapter(this, Lists.newArrayList());

        // layout manager
        mListView.setLayoutManager(new LinearLayoutManager(this));
        // animator
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(resultAdapter);

        // Pull-to-refresh stays off; queryByPosition and searchByKeyword turn it on only while a
        // fetch runs.
        mSwipeLayout.setEnabled(false);

        // The map arrives asynchronously, and the first query starts from onMapReady, not from
        // here.
        initMap();
    }

    private void onToolbarNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.setCurrentScreen("Studio_Location");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setSearchMode calls invalidateOptionsMenu, so the menu is rebuilt from nothing each time
        // the mode changes.
        menu.clear();

        if (searchMode) {
            getMenuInflater().inflate(R.menu.search, menu);

            final MenuItem item = menu.findItem(R.id.menu_search);
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

            searchView.setQueryHint(getString(R.string.find_location));
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // setIconified(false) opens the text field at once instead of showing only the search
            // icon.
            searchView.setIconified(false);
            searchView.setIconifiedByDefault(true);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // An empty submit is ignored; returning false leaves it to the SearchView's
                    // own handling.
                    if (s.isEmpty())
                        return false;

                    // Clearing the selection makes scrollToSelected choose the first result of the
                    // new search.
                    selectedLocation = null;
                    searchView.clearFocus();
                    ViewUtils.hideKeyboard(searchView);
                    searchByKeyword(s);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Returning false means typing never starts a search; only a submit does.
                    return false;
                }
            });

            ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.cancel_button);

            // The inner text field is reached by its id to set the text and hint colours.
            EditText txt = searchView.findViewById(R.id.search_src_text);
            txt.setTextColor(ContextCompat.getColor(this, R.color.text_primary_dark));
            txt.setHintTextColor(ContextCompat.getColor(this, R.color.text_primary));

            // keep the search view from collapsing
            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Returning false vetoes the collapse, so the field stays open; leaving search
                    // goes through onBackPressed instead.
                    return false;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });

            searchView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Posting defers the expand until the view is attached; configureSearchView then
            // expands it and restores the last query.
            searchView.post(() -> configureSearchView(searchView));
        } else {
            getMenuInflater().inflate(R.menu.add_location, menu);
        }

        return true;
    }

    private void configureSearchView(SearchView searchView) {
        searchView.onActionViewExpanded();
        // The last keyword is put back with submit set to false, so restoring it does not run the
        // search again.
        if (!TextUtils.isEmpty(searchQuery)) {
            searchView.setQuery(searchQuery, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        // Both menu actions go through the location permission check, and their callbacks act only
        // when handed a non-null LocationService.
        switch (i) {
            case R.id.menu_my_location:
                LocationService.checkPermissionAndStart(this, R.string.permission_location_rationale_title_2,
                    R.string.permission_location_rationale_content_2,
                    this::onMyLocationSelected);

                return true;
            case R.id.menu_search:
                LocationService.checkPermissionAndStart(this, R.string.permission_location_rationale_title_2,
                    R.string.permission_location_rationale_content_2,
                    this::onSearchSelected);

                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onMyLocationSelected(LocationService ls) {
        if (ls != null) {
            // Clearing the selection makes the first nearby result the selected one when results
            // arrive.
            selectedLocation = null;

            final LatLng latLng = ls.getCurrentLatLng();
            moveCamera(latLng);

            queryByPosition(latLng);
        }
    }

    private void onSearchSelected(LocationService ls) {
        if (ls != null)
            setSearchMode(true);
    }

    @Override
    public void onBackPressed() {
        // In search mode, back only leaves search; otherwise the screen closes, returning the
        // selection wrapped with Parceler under "data", or RESULT_CANCELED when nothing is
        // selected.
        if (searchMode) {
            ViewUtils.hideKeyboard(mListView);
            setSearchMode(false);
        } else {
            if (selectedLocation != null) {
                setResult(RESULT_OK, new Intent().putExtra("data", Parcels.wrap(selectedLocation)));
            } else {
                setResult(RESULT_CANCELED);
            }

            finish();
        }
    }

    /**
     * Only requests the map; enabling the my-location layer waits until onMapReady has checked the
     * permission.
     */
    @SuppressLint("MissingPermission")
    private void initMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this::onMapReady);
    }

    private void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Without location permission the map keeps its starting camera until a query moves it.
        if (LocationService.hasLocationPermission(this)) {
            map.setMyLocationEnabled(true);
            moveCamera(LocationService.getInstance(this).getCurrentLatLng());
        }

        // Runs only once the map exists, so the camera moves made by the initial query are not
        // dropped.
        loadInitialLocation();
    }

    private void loadInitialLocation() {
        selectedLocation = Parcels.unwrap(getIntent().getParcelableExtra("location"));
        Logger.debug(TAG, "* default location: " + selectedLocation);

        // Sources are tried in order: cached results, then the "position" extra, then the device
        // location.
        if (ObjectRegistry.getInstance().contains("place_picker_results")) {
            try {
                // Any exception here, including one thrown while geoHandler handles the cached
                // list, is caught and only printed.
                List<GeoInfo> results = (List) ObjectRegistry.getInstance().get("place_picker_results");
                Logger.debug(TAG, " - load from cache: " + results);

                geoHandler.onResult(results);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getIntent().hasExtra("position")) {
            LocationService.checkPermissionAndStart(this, R.string.permission_location_rationale_title_2,
                R.string.permission_location_rationale_content_2, this::onPositionLocationReady);
        } else {
            LocationService.checkPermissionAndStart(this, R.string.permission_location_rationale_title_2,
                R.string.permission_location_rationale_content_2, this::onLocationReady);
        }
    }

    /**
     * Without a LocationService the screen finishes without calling setResult, which gives the
     * caller RESULT_CANCELED.
     */
    private void onPositionLocationReady(LocationService ls) {
        if (ls != null) {
            final LatLng position = getIntent().getParcelableExtra("position");
            Logger.debug(TAG, " - query by given position: " + position);
            queryByPosition(position);
        } else {
            finish();
        }
    }

    private void onLocationReady(LocationService ls) {
        if (ls != null) {
            final LatLng position = ls.getCurrentLatLng();
            Logger.debug(TAG, " - query by location service " + position);
            queryByPosition(position);
        } else {
            finish();
        }
    }

    /**
     * The camera moves first, so the map centres on the position even when there is no network and
     * nothing is fetched.
     */
    private void queryByPosition(final LatLng position) {
        moveCamera(position);
        if (NetworkUtils.checkNetwork(this)) {
            // The swipe layout is enabled only while this fetch runs; geoHandler stops the spinner
            // and disables it again, though only once results arrive.
            mSwipeLayout.setEnabled(true);
            mSwipeLayout.setRefreshing(true);

            Geo.fetchNearbyGeoInfos(position, false)
                .then(geoHandler);
        }
    }

    private void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        // Search mode shows a fresh empty adapter, so the list stays blank until a search returns;
        // leaving it reattaches resultAdapter with its earlier results.
        mListView.setAdapter(searchMode ? new LocationAdapter(this, Lists.newArrayList()) : resultAdapter);
        setMapVisible(!searchMode);
        // Rebuilds the menu through onCreateOptionsMenu, which swaps between the search and
        // add-location menus.
        invalidateOptionsMenu();
    }

    private void scrollToSelected() {
        // Example: if selectedLocation is the third result, pos becomes 2; if it is null or not in
        // the list, pos stays 0 and the first result becomes selected.
        int pos = 0;
        if (resultAdapter.containsItem(selectedLocation))
            pos = resultAdapter.indexOfItem(selectedLocation);

        mListView.scrollToPosition(pos);
        // onLocationClick sets this row as selectedLocation, updates the header and redraws the
        // list.
        onLocationClick(resultAdapter.getItem(pos));
    }

    private void setMapVisible(boolean visible) {
        mMapContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Searches around the "position" extra when the intent has one, otherwise around the device
     * location; without a network only searchQuery is updated.
     */
    public void searchByKeyword(final String keyword) {
        searchQuery = keyword;

        if (NetworkUtils.checkNetwork(this)) {
            mSwipeLayout.setEnabled(true);
            mSwipeLayout.setRefreshing(true);

            final LatLng position = getIntent().getParcelableExtra("position");
            Geo.fetchGeoInfosAround(keyword, position == null ? LocationService.getInstance(this).getCurrentLatLng() : position, false)
                .then(geoHandler);
        }
    }

    private void moveCamera(LatLng position) {
        // Zoom level 16 is used for every camera move.
        if (map != null)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16f));
    }

    /**
     * Records the choice, shows its name and type icon in the header, centres the map on it, and
     * redraws resultAdapter so only the row equal to it shows the check mark.
     */
    void onLocationClick(final GeoInfo locationInfo) {
        Logger.debug(TAG, "onLocationClick: " + locationInfo);
        selectedLocation = locationInfo;

        mLocationTextView.setText(locationInfo.place.name);
        mIconImageView.setImageResource(Place.getIcon(this, locationInfo.place.type));

        moveCamera(locationInfo.place.position);
        resultAdapter.notifyDataSetChanged();

        // Logged for every selection, including the automatic one made by scrollToSelected after
        // each non-empty result.
        AnalyticsHelper.logEvent("Studio", "EditLocation");
    }

    /**
     * Row for a real place; its four views are filled by the LocationViewHolder binding when the
     * holder is built.
     */
    static class LocationViewHolder extends AppRecyclerView.BaseViewHolder {

        @BindView(R.id.imageview_icon)
        ImageView icon;
        @BindView(R.id.textview_location_name)
        TextView name;
        @BindView(R.id.textview_location_address)
        TextView address;
        @BindView(R.id.imageview_selected)
        ImageView selected;

        LocationViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Row shown when no place is found; the cast requires the search_no_result layout's root view
     * to be a TextView.
     */
    static class NoResultViewHolder extends AppRecyclerView.BaseViewHolder {

        TextView textView;

        NoResultViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

    }

    static class LocationAdapter extends AppRecyclerView.BaseListAdapter<GeoInfo, AppRecyclerView.BaseViewHolder> {

        /**
         * One listener per adapter, shared by every place row it creates.
         */
        private final AppRecyclerView.OnItemClickListener itemClickListener = this::onItemClick;
        private final PlacePickerActivity activity;

        LocationAdapter(PlacePickerActivity activity, List<GeoInfo> locationInfos) {
            super(activity, locationInfos);
            this.activity = activity;
        }

        /**
         * getContext is cast to the activity; every adapter here is built with this activity as
         * its context.
         */
        private void onItemClick(View view, int position) {
            ((PlacePickerActivity) getContext()).onLocationClick(getItem(position));
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a place row; type 1, for an item whose hasValidName is false, is the
            // no-result row.
            return getItem(position).hasValidName() ? 0 : 1;
        }

        @Override
        public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                // No click listener is set on this row, so the no-result message cannot be
                // selected.
                NoResultViewHolder vh = new NoResultViewHolder(createItemView(parent, R.layout.search_no_result));

                vh.textView.setText(R.string.no_locations_found);

                return vh;
            } else {
                LocationViewHolder vh = new LocationViewHolder(createItemView(parent, R.layout.place_picker_location_view));

                vh.setOnItemClickListener(itemClickListener);
                return vh;
            }
        }

        @Override
        public void onBindViewHolder(AppRecyclerView.BaseViewHolder holder, int position) {
            final GeoInfo l = getItem(position);

            // No-result rows need no binding because their text is set once, at creation.
            if (holder instanceof LocationViewHolder) {
                LocationViewHolder viewHolder = (LocationViewHolder) holder;

                viewHolder.icon.setImageResource(Place.getIcon(getContext(), l.place.type));
                viewHolder.name.setText(l.place.name);
                viewHolder.address.setText(l.place.address);
                // INVISIBLE keeps the mark's space, so rows keep the same layout whether or not
                // they are selected.
                viewHolder.selected.setVisibility(l.equals(activity.selectedLocation) ? View.VISIBLE : View.INVISIBLE);
            }
        }

    }
}
