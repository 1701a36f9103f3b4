/*
 * Lets the user pick one of the claimed places whose pop-in is available, and hands it back to the
 * fragment that launched this page. onCreate loads and filters the places once into geoInfoList,
 * and onFragmentCreated gives the adapter a copy of them and preselects the place whose id came in
 * the arguments. The toolbar's search view refills the adapter from geoInfoList, matching on name
 * or address. Tapping a row calls selectGeoInfo, which stores the choice in the adapter and
 * rebuilds the menu so Done changes colour. Done returns the choice, wrapped with Parceler under
 * "data", with RESULT_OK.
 */
package com.talrato.moment.ui.biz;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.google.common.collect.Lists;

import java.util.List;

import org.parceler.Parcels;

public class ClaimedGeoinfoPickPage extends LayerFragment {

  private static final String TAG = "ClaimedGeoinfoPickPage";

  /**
   * Taken from IdGenerator once, when the class loads; launch passes it so the caller can tell
   * this page's result apart.
   */
  public static final int REQUEST_CODE = IdGenerator.nextId();

  /**
   * The full filtered list of places; search and showAllPlaces always rebuild the adapter's rows
   * from it.
   */
  private List<GeoInfo> geoInfoList = Lists.newArrayList();

  @BindView(R.id.listview) AppRecyclerView listView;

  public static void launch(LayerFragment parent, String id) {
    Bundle args = new Bundle();
    // A null or empty id is left out of the arguments, so no row starts selected.
    if (!TextUtils.isEmpty(id)) {
      args.putString("id", id);
    }
    parent.startFragmentForResult(new ClaimedGeoinfoPickPage(), REQUEST_CODE, args);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only places whose popIn.available is true are kept, and this runs once per fragment
    // instance.
    geoInfoList.addAll(Stream.fromList(CampaignUtils.loadClaimedPlaces()).filter(info -> isAvailable(info)).collect(Collectors.toList()));
  }

  private static boolean isAvailable(GeoInfo info) {
    return info.popIn.available;
  }

  @Override
  public void onFragmentCreated(View view, Bundle savedInstanceState) {
    super.onFragmentCreated(view, savedInstanceState);

    GeoInfoAdapter adapter = new GeoInfoAdapter(this, Lists.newArrayList(geoInfoList));
    // If no place has the given id, selected stays null and Done does nothing until a row is
    // tapped.
    if (getArguments().containsKey("id")) {
      String placeId = getArguments().getString("id");
      for (GeoInfo info : geoInfoList) {
        if (info.place.id.equals(placeId)) {
          adapter.selected = info;
          break;
        }
      }
    }

    listView.setLayoutManager(new LinearLayoutManager(getContext()));
    listView.setItemAnimator(new DefaultItemAnimator());
    listView.setAdapter(adapter);
  }

  @Override
  public void invalidateToolbar(ToolbarController toolbarController) {
    super.invalidateToolbar(toolbarController);
    toolbarController.setTitle(R.string.select_location);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu is cleared first because invalidateOptionsMenu rebuilds it on each selection
    // change, and inflating again without clearing would add its items a second time.
    menu.clear();
    inflater.inflate(R.menu.geoinfo_selection, menu);
    MenuItem doneItem = menu.findItem(R.id.menu_done);
    // Done shows in text_primary while nothing is selected and in purple once a place is chosen;
    // onOptionsItemSelected ignores Done in the first case.
    if (((GeoInfoAdapter) listView.getAdapter()).selected == null) {
      SpannableString spanString = new SpannableString(getString(R.string.done));
      spanString.setSpan(new ForegroundColorSpan(getColor(R.color.text_primary)), 0, spanString.length(), 0);
      doneItem.setTitle(spanString);
    }
    else {
      SpannableString spanString = new SpannableString(getString(R.string.done));
      spanString.setSpan(new ForegroundColorSpan(getColor(R.color.purple)), 0, spanString.length(), 0);
      doneItem.setTitle(spanString);
    }
    // A new SearchView is set on the search item each time the menu is built. Returning false on
    // collapse stops the item from collapsing, and returning true on expand lets it open.
    SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search).setActionView(new SearchView(getContext())).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        return false;
      }

      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
      }
    }));
    searchView.setIconified(true);
    searchView.setIconifiedByDefault(true);
    searchView.setQueryHint(getString(R.string.search));
    // Lifting the maximum width lets the expanded field take the whole toolbar.
    searchView.setMaxWidth(Integer.MAX_VALUE);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      // User press button on the IME
      @Override
      public boolean onQueryTextSubmit(String query) {
        Logger.debug(TAG, "onQueryTextSubmit:" + query);
        // An empty submit returns false and leaves the list as it is.
        if (!TextUtils.isEmpty(query)) {
          search(query.toLowerCase());
          return true;
        }
        return false;
      }

      // As user types in the search bar
      @Override
      public boolean onQueryTextChange(String newText) {
        Logger.debug(TAG, "onQueryTextChange:" + newText);
        // Clearing the text brings back every place; a single character leaves the last result in
        // place, and two or more filter it, so "c" changes nothing while "ca" searches.
        if (TextUtils.isEmpty(newText)) {
          showAllPlaces();
        } else if (newText.length() >= 2) {
          search(newText.toLowerCase());
        }
        return true;
      }
    });
    // These ids belong to the AppCompat SearchView's own layout and are used to restyle its text
    // field, background and icons.
    EditText sEdit = searchView.findViewById(R.id.search_src_text);
    sEdit.setTextColor(Color.BLACK);
    sEdit.setHintTextColor(getColor(R.color.text_primary));
    searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.TRANSPARENT);
    ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.search_icon_navi);
    ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.cancel_button);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    GeoInfoAdapter adapter = (GeoInfoAdapter) listView.getAdapter();
    // Done only finishes the page when a place is selected; any other case goes to the default
    // handling.
    if (item.getItemId() == R.id.menu_done && adapter.selected != null) {
      Bundle args = new Bundle();
      args.putParcelable("data", Parcels.wrap(adapter.selected));
      finishWithResult(Activity.RESULT_OK, args);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void search(String query) {
    Logger.debug(TAG, "startSearch: " + query);

    GeoInfoAdapter adapter = (GeoInfoAdapter) listView.getAdapter();
    // The callers lower-case the query, and matchesQuery lower-cases the name and address, so
    // typing "Cafe" becomes "cafe" and matches a place named "Blue Cafe".
    adapter.clearItems();
    adapter.addItems(
        Stream.fromList(geoInfoList)
            .filter(info -> matchesQuery(query, info))
            .collect(Collectors.toList())
    );
    // When nothing matches, a blank GeoInfo is added as the "no result" placeholder row, which
    // getItemViewType maps to type 2 through its empty id.
    if (adapter.isItemsEmpty()) {
      adapter.addItem(new GeoInfo());
    }
  }

  private static boolean matchesQuery(String query, GeoInfo info) {
    // A place matches when the query is a substring of its name or of its address.
    return info.place.name.toLowerCase().contains(query)
        || info.place.address.toLowerCase().contains(query);
  }

  private void showAllPlaces() {
    GeoInfoAdapter adapter = (GeoInfoAdapter) listView.getAdapter();
    adapter.clearItems();
    adapter.addItems(geoInfoList);
  }

  public void selectGeoInfo(GeoInfo geoInfo) {
    GeoInfoAdapter adapter = (GeoInfoAdapter) listView.getAdapter();
    // Selection is compared by identity. Only the previously selected row is refreshed here, so
    // its tick hides; the new row's button is shown directly by onSelectButtonClicked.
    if (geoInfo != adapter.selected) {
      int pos = adapter.indexOfItem(adapter.selected);
      adapter.selected = geoInfo;
      // The old selection may be filtered out of the current rows, and then indexOfItem gives a
      // negative position and nothing is refreshed.
      if (pos >= 0) {
        adapter.notifyItemChanged(pos);
      }
      // Rebuilding the menu re-runs onCreateOptionsMenu so Done takes the colour for the new
      // selection state.
      getActivity().invalidateOptionsMenu();
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.claimed_geoinfo_pick_page;
  }

  static class GeoInfoAdapter extends AppRecyclerView.BaseListAdapter<GeoInfo, AppRecyclerView.BaseViewHolder> {

    /**
     * One listener is shared by every place holder the adapter creates.
     */
    private final AppRecyclerView.OnItemClickListener itemClickListener = (view, position) -> {
      onSelectButtonClicked(view, position);
    };

    public GeoInfo selected;

    public GeoInfoAdapter(Fragment fragment, List<GeoInfo> items) {
      super(fragment, items);
    }

    private void onSelectButtonClicked(View view, int position) {
      // The tapped row's tick is shown at once, without waiting for a rebind.
      view.findViewById(R.id.button).setVisibility(View.VISIBLE);
      ((ClaimedGeoinfoPickPage) getFragment()).selectGeoInfo(getItem(position));
    }

    // 2: "no result" placeholder, 1: place with a post, 0: plain place
    @Override
    public int getItemViewType(int position) {
      GeoInfo info = getItem(position);
      // The empty-id check comes first, so the placeholder row never reaches hasPost().
      if (TextUtils.isEmpty(info.getId())) {
        return 2;
      }
      return info.hasPost() ? 1 : 0;
    }

    @Override
    public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == 2) {
        // Placeholder rows get a plain holder with no click listener, and onBindViewHolder skips
        // them, so they cannot be selected.
        return new AppRecyclerView.BaseViewHolder(createItemView(parent, R.layout.search_no_result));
      }
      PlaceViewHolder holder;
      if (viewType == 0) {
        holder = new PlaceViewHolder(createItemView(parent, R.layout.search_place_result));
      } else {
        // Places with a post use StoryViewHolder, which also loads a thumbnail into the icon.
        holder = new StoryViewHolder(createItemView(parent, R.layout.search_place_story_result));
      }
      holder.setOnItemClickListener(itemClickListener);
      return holder;
    }

    @Override
    public void onBindViewHolder(AppRecyclerView.BaseViewHolder holder, int position) {
      if (holder instanceof PlaceViewHolder) {
        ((PlaceViewHolder) holder).bind(this, getItem(position));
      }
    }
  }

  static class PlaceViewHolder extends AppRecyclerView.BaseViewHolder {

    @BindView(R.id.imageview) public ImageView icon;
    @BindView(R.id.textview) public TextView name;
    @BindView(R.id.textview_address) public TextView address;
    @BindView(R.id.button) public ImageButton button;

    public PlaceViewHolder(View itemView) {
      super(itemView);

      ViewGroup.LayoutParams lp = itemView.getLayoutParams();
      // Each place row is fixed at 76dp high and its button at 40dp square; INVISIBLE rather than
      // GONE keeps the button's space, so rows don't shift when the tick appears.
      lp.height = ViewUtils.dpToPixels(76.0F);
      itemView.setLayoutParams(lp);

      button.setImageResource(R.drawable.select_chat_room_list);
      button.setVisibility(View.INVISIBLE);

      lp = button.getLayoutParams();
      lp.height = lp.width = ViewUtils.dpToPixels(40.0F);
      button.setLayoutParams(lp);
    }

    public void bind(GeoInfoAdapter adapter, GeoInfo geoInfo) {
      name.setText(geoInfo.place.name);
      // The address may wrap over any number of lines with no ellipsis, and an empty address hides
      // the view completely.
      address.setMaxLines(Integer.MAX_VALUE);
      address.setEllipsize(null);
      address.setText(geoInfo.place.address);
      address.setVisibility(TextUtils.isEmpty(geoInfo.place.address) ? View.GONE : View.VISIBLE);

      // Holders are recycled, so the tick is set on every bind to show only on the row holding the
      // selected object.
      button.setVisibility(adapter.selected == geoInfo ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Binds a place that has a post, adding the post's sticker thumbnail to the row's icon.
   */
  static class StoryViewHolder extends PlaceViewHolder {

    public StoryViewHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void bind(GeoInfoAdapter adapter, GeoInfo geoInfo) {
      super.bind(adapter, geoInfo);
      // The thumbnail is found by the post's id and loaded with the adapter's context.
      FeedUtils.loadStickerThumbnail(adapter.getContext(), geoInfo.post.id, icon);
    }
  }
}
