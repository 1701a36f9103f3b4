/*
 * Searches for background images by keyword, shows the results as a grid of square thumbnails, and
 * lets the user download one and crop it before handing its path back to the caller. A submitted
 * query clears the shared results list and turns on loading. The swipe layout's load callback,
 * doSearch2, then asks the searcher for the next page starting at the current result count, and
 * each answer is appended and regrouped into rows. Tapping a thumbnail downloads it behind a
 * progress dialog and passes the file to a square crop, whose result finishes the activity.
 */
package com.talrato.moment.ui.studio.background;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragmentActivity;
import com.talrato.moment.base.Logger;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.FragmentTags;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.widget.AdaptedImageView;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundSearchActivity extends LayerFragmentActivity {
  private static final String TAG = BackgroundSearchActivity.class.getSimpleName();
  @BindView(R.id.swipe_container) AdaptedSwipeRefreshLayout mSwipeRefreshLayout;
  @BindView(R.id.listview) AdaptedRecyclerView mListView;
  private SearchResultAdapter adapter;
  /**
   * Every result fetched for the current keyword, in arrival order; its size is the offset for the
   * next page.
   */
  private final List<BackgroundSearcher.BackgroundItem> results = new ArrayList<>();
  private BackgroundSearcher searcher = new BackgroundSearcher();
  /**
   * Null until the first submit, so doSearch2 does nothing before a query exists.
   */
  private String keyword;
  private ProgressDialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_background_search);
    // Pull-to-refresh is off; only load-more at the end of the list drives searching.
    mSwipeRefreshLayout.setEnabled(false);
    mSwipeRefreshLayout.setLoadEnabled(true);
    mSwipeRefreshLayout.setOnLoadListener(this::doSearch2);
    mListView.setLayoutManager(new LinearLayoutManager(this));
    mListView.setItemAnimator(new DefaultItemAnimator());
    // The field keeps the inner adapter so its rows can be replaced while the list shows the
    // loading wrapper.
    mListView.setAdapter(AdaptedRecyclerView.LoadingAdapterWrapper.create(this, adapter = new SearchResultAdapter(this, new ArrayList<>())));
    getToolbarHelper().setIconState(MaterialMenuDrawable.IconState.ARROW).setOnNavigationClickListener(this::onBackClick);
    setThemeColor(R.color.studio_primary);
  }

  private void onBackClick(View v) {
    onBackPressed();
  }

  /**
   * Requests the page after the results already held, so repeated loads page forward. With 40
   * results held, the next request starts at offset 40.
   */
  final void doSearch2() {
    if (!TextUtils.isEmpty(keyword)) {

      Logger.log(TAG, "doSearch { count: " + results.size() + ", keyword: " + keyword + " }");
      searcher.search(this, keyword, results.size(), this::onSearchResult);
    }
  }

  /**
   * Rows are rebuilt from the whole list rather than appended because the last row may be partial.
   * At 4 columns, 9 results give rows of 4, 4 and 1.
   */
  private void onSearchResult(List<BackgroundSearcher.BackgroundItem> result) {
    Logger.log(TAG, "doSearch(result) : " + result.size());
    results.addAll(result);

    adapter.clear();
    adapter.addAll2(FragmentTags.rows(results, getColumnCount()));
    mSwipeRefreshLayout.setLoading(false);
  }

  /**
   * A large screen shows 5 columns in portrait and 6 in landscape. Any other screen shows 4.
   */
  private int getColumnCount() {
    return isLargeScreen() ? (isPortrait() ? 5 : 6) : 4;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.log(TAG, "onActivityResult { request: " + requestCode + ", result: " + resultCode + ", data: " + FragmentTags.describe(data) + " }");
    // 1201 is the request code the crop is started with in onDownloaded; other codes or a
    // cancelled crop are ignored. The extras carry the cropped file path and type 0.
    if (requestCode == 1201 && resultCode == RESULT_OK) {
      setResult(RESULT_OK, new Intent().putExtra("data", Crop.getOutput(data).getPath()).putExtra("type", 0));
      finish();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Dismisses a dialog still showing so it is not left attached after the activity stops.
    if (progressDialog != null && progressDialog.isShowing())
      progressDialog.dismiss();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.search, menu);

    MenuItem item = menu.findItem(R.id.menu_search);
    final SearchView searchView = (SearchView)MenuItemCompat.getActionView(item);
    // Unlimited width lets the field fill the toolbar, and the expansion below opens it ready for
    // typing.
    searchView.setMaxWidth(Integer.MAX_VALUE);
    searchView.setIconified(false);
    searchView.setIconifiedByDefault(true);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        BackgroundSearchActivity.this.keyword = query;
        // A new query drops old results, so the page offset starts again at 0.
        results.clear();
        // No search is started here; doSearch2 reads the stored keyword when the load listener
        // fires.
        mSwipeRefreshLayout.setLoading(true);
        searchView.clearFocus();
        ScreenUtil.hideKeyboard(searchView);
        return true;
      }
      @Override
      public boolean onQueryTextChange(String query) { return false; }
    });

    MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
      @Override public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
      }

      // Returning false suppresses collapsing, so the search field stays open.
      @Override public boolean onMenuItemActionCollapse(MenuItem item) {
        return false;
      }
    });
    searchView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

    searchView.onActionViewExpanded();

    return true;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // The column count depends on orientation, so rows are regrouped for the new count.
    adapter.clear();
    adapter.addAll2(FragmentTags.rows(results, getColumnCount()));
    mListView.setAdapter(adapter);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }



  static class SearchResultAdapter extends AdaptedRecyclerView.ListAdapter {
    public SearchResultAdapter(Context context, List items) {
      super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createGridHolder(parent, viewType);
    }

    /**
     * Builds one row holding one square thumbnail per column. On a 1080 px screen with 4 columns,
     * each cell is 270 px with a 1 dp margin on every side.
     */
    public GridHolder createGridHolder(ViewGroup parent, int viewType) {
      LinearLayout layout = new LinearLayout(getContext2());
      layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      GridHolder holder = new GridHolder(layout, ((BackgroundSearchActivity)getContext2()).getColumnCount());
      int cellWidth = ScreenUtil.getScreenWidth() / holder.thumbs.length, margin = ScreenUtil.dpToPx(1.0F);
      for (int i = 0; i < holder.thumbs.length; i++) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, cellWidth);
        params.setMargins(margin, margin, margin, margin);
        params.gravity = Gravity.CENTER;

        holder.thumbs[i] = new AdaptedImageView(getContext2());
        holder.thumbs[i].setOnClickListener(this::onImageClick);
        layout.addView(holder.thumbs[i], params);
      }
      return holder;
    }

    /**
     * The tag is the item set in bindGridHolder, so only bound, visible cells give a valid item.
     */
    private void onImageClick(View v) {
      BackgroundSearcher.BackgroundItem item = (BackgroundSearcher.BackgroundItem)v.getTag();
      ((BackgroundSearchActivity)getContext2()).startDownload(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindGridHolder((GridHolder)holder, position);
    }

    public void bindGridHolder(GridHolder holder, int position) {
      // Each adapter item is one row's list of results.
      List<BackgroundSearcher.BackgroundItem> rowItems = (List<BackgroundSearcher.BackgroundItem>)get2(position);
      if (rowItems != null) {
        for (int i = 0; i < holder.thumbs.length; i++) {
          // Unused slots in a short last row become INVISIBLE rather than GONE so they keep their
          // width, and they are disabled against clicks.
          boolean visible = i < rowItems.size();
          ImageView image = holder.thumbs[i];
          image.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
          image.setEnabled(visible);
          if (visible) {
            String url = rowItems.get(i).url;
            // Before layout the view reports 0, so the requested layout size is used for scaling.
            int width = image.getWidth() > 0 ? image.getWidth() : image.getLayoutParams().width;
            int height = image.getHeight() > 0 ? image.getHeight() : image.getLayoutParams().height;
            // Thumbnails are cached under a file named by a hash of the URL plus a suffix and
            // scaled to the cell size.
            ImageLoader.with(getContext2()).load(url).cache(FileUtils.cacheFile(StringUtils.hash(url + "_s")).getPath())
                    .placeholder(android.R.color.transparent)
                .transform(bitmap -> scaleBitmap(width, height, bitmap)).build().into(image);
            holder.thumbs[i].setTag(rowItems.get(i));
          }
        }
      }
    }

    static Bitmap scaleBitmap(int width, int height, Bitmap target) { return BitmapUtil.scale(target, width, height); }

    class GridHolder extends AdaptedRecyclerView.ItemViewHolder {
      ImageView[] thumbs;
      public GridHolder(View view, int numColumns) {
        super(view);
        thumbs = new AdaptedImageView[numColumns];
      }
    }
  }

  void startDownload(BackgroundSearcher.BackgroundItem item) {
    // Without a network only the alert is shown and no dialog is created.
    if (!NetworkUtils.isNetworkAvailable(this))
      AlertBuilder.showNetworkError(this);
    else {
      progressDialog = new ProgressDialog(this, R.style.Widget_Dialog);
      progressDialog.setMessage(getString(R.string.downloading));
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      // Progress stays indeterminate until the first progress callback arrives.
      progressDialog.setIndeterminate(true);
      progressDialog.show();

      searcher.download(item, this::onDownloaded, this::postProgress);
    }
  }

  private void onDownloaded(File result) {
    // The dialog is dismissed whatever the outcome. A non-null file that does not exist leads to
    // nothing further.
    progressDialog.dismiss();
    if (result == null) {
      AlertBuilder.showDownloadFailed(this);
    } else if (result.exists()) {
      // Crops to a square of at most 1024 by 1024, reported back to onActivityResult under code
      // 1201.
      Crop.of(Uri.fromFile(result), Uri.fromFile(FileUtils.cropOutputFile())).asSquare().withMaxSize(1024, 1024).start(this, 1201);
    }
  }

  /**
   * Posts each update to the UI thread, where the dialog must be changed.
   */
  private void postProgress(Integer progress) { runOnUiThread(() -> updateProgress(progress)); }

  private void updateProgress(Integer progress) { progressDialog.setIndeterminate(false); progressDialog.setProgress(progress); }
}
