/*
 * Base of the share pages: a grid whose position 0 is a header built by the subclass, position 1 a
 * title row, and the rest are share targets read from resource arrays. Tapping a target saves the
 * header view as a JPEG, uploads it under the subclass's getSnapshotPath, then dispatches the
 * share with the ShareInfo the subclass passed to setShareInfo and calls onShared. The grid has 4
 * columns in portrait and 8 in landscape, and the header and title rows span the full width.
 * Subclasses supply bindTitle, getSnapshotPath and createContentView, and may override bindHeader,
 * onShared and createShareItems.
 */
package com.talrato.moment.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.libwebp.LibwebpJNI;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.WeakTargetTask;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.util.AvatarCache;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public abstract class SharePage extends LayerFragment {
    public static final String TAG = SharePage.class.getSimpleName();

    /**
     * The older share host's form: shares the mail in the arguments ("mail", with its sound) for
     * the page that asks (target). Of the host's tabs, the public one (the album, Facebook and
     * YouTube) stands: it shows over the activity's pages.
     */
    public static void show(androidx.fragment.app.FragmentActivity activity, Bundle args, Fragment target) {
        SharePublicPage tab = new SharePublicPage();
        tab.setArguments(args);
        tab.setTargetFragment(target, 0);
        com.talrato.moment.util.FragmentHelper.add(activity.getSupportFragmentManager(), R.id.page_anchor, tab,
                new com.talrato.moment.util.FragmentHelper.TransactionOptions(false, true, true, true), null);
    }
    /**
     * Only the id, type and text getters need implementing; getShareMessage builds the share link
     * from getId and getType.
     */
    interface ShareInfo {
        String getId();
        String getType();
        String getTitleText();
        String getSubtitleText();
        String getFullText();
        default String getShareMessage(Context context) {
            // With base URL B, id "a b" and type "1" this gives B?id=a+b&t=1, since URLEncoder
            // turns a space into a plus sign.
            return String.format("%s?id=%s&t=%s", getBaseUrl(context), getEncodedId(), getType());
        }
        default String getEncodedId() {
            try {
                // Every Java platform has to support UTF-8, so the fallback to the raw id is not
                // expected to run.
                return URLEncoder.encode(getId(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return getId();
            }
        }
        default String getBaseUrl(Context context) {
            // The app preference is read on each call, so switching it changes the next link
            // built.
            return context.getString(AppPrefs.getInstance(context).isShareLinkProduction() ? R.string.url_share_talrato : R.string.url_share_talrato_stage);
        }
    }

    static class HeaderViewHolder extends AppRecyclerView.BaseViewHolder {
        HeaderViewHolder(View headerView) {
            super(headerView);
        }
    }
    static class InformationViewHolder extends AppRecyclerView.BaseViewHolder {
        InformationViewHolder(View itemView) {
            super(itemView);
        }

        @BindView(R.id.textview) TextView text;
    }
    static class ItemViewHolder extends AppRecyclerView.BaseViewHolder {
        ItemViewHolder(View itemView) {
            super(itemView);
        }

        @BindView(R.id.imageview) ImageView icon;
        @BindView(R.id.textview) TextView text;
    }
    /**
     * viewType 0 is the header, 1 the title row and 2 a share target; createShareItems sets
     * packageName, which is empty for targets that have no app check.
     */
    static class ShareItem {
        final int iconRes;
        final String label;
        final String packageName;
        final int viewType;

        ShareItem(int type, int icon, String name, String app) {
            viewType = type;
            iconRes = icon;
            label = name;
            packageName = app;
        }
    }
    static class ShareAdapter extends AppRecyclerView.BaseListAdapter<ShareItem, AppRecyclerView.BaseViewHolder> {
        private final AppRecyclerView.OnItemClickListener clickListener;

        public ShareAdapter(Fragment fragment, List resIdList) {
            super(fragment, resIdList);
            clickListener = (view, index) -> onItemClick(view, index);
        }
        /**
         * Type 0 wraps the subclass's header view in a new RelativeLayout, type 1 builds the title
         * row, and every other type builds a clickable share target cell.
         */
        @Override public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0: {
                    RelativeLayout headerView = new RelativeLayout(getContext());
                    // The wrapper is passed as parent so the inflated header gets layout params
                    // for it before being added to it.
                    headerView.addView(((SharePage) getFragment()).createHeaderView(headerView));
                    return new HeaderViewHolder(headerView);
                }
                case 1:
                    return new InformationViewHolder(createItemView(parent, R.layout.share_info_view));
                default: {
                    ItemViewHolder holder2 = new ItemViewHolder(createItemView(parent, R.layout.share_item));
                    holder2.setOnItemClickListener(clickListener);
                    return holder2;
                }
            }
        }
        @Override public void onBindViewHolder(AppRecyclerView.BaseViewHolder holder, int position) {
            // Header and title rows are bound by the page itself; only target cells take their
            // icon and label from the item.
            if (holder instanceof HeaderViewHolder) {
                ((SharePage) getFragment()).bindHeader(((HeaderViewHolder) holder).itemView);
            } else if (holder instanceof InformationViewHolder) {
                ((SharePage) getFragment()).bindTitle(((InformationViewHolder) holder).text);
            } else if (holder instanceof ItemViewHolder) {
                ItemViewHolder holder2 = ((ItemViewHolder) holder);
                ShareItem item = getItem(position);
                holder2.icon.setImageResource(item.iconRes);
                holder2.text.setText(item.label);
            }
        }
        /**
         * The type is stored on each item, so the two placeholders added in onFragmentCreated are
         * what make positions 0 and 1 the header and the title.
         */
        @Override public int getItemViewType(int position) { return getItem(position).viewType; }
        /**
         * A tap passes the tapped target to shareWithSnapshot, which uploads the snapshot first
         * if needed.
         */
        private void onItemClick(View view, int index) { ((SharePage) getFragment()).shareWithSnapshot(getItem(index)); }
    }

    private File shareFile;
    /**
     * Avatar frame decoded by decodeWebpAnimation and kept for reuse; it is recycled in onDestroy.
     */
    private Bitmap bitmap;

    protected abstract void bindTitle(TextView view);
    protected void bindHeader(View header) { }
    public abstract String getSnapshotPath();
    public abstract View createContentView(LayoutInflater inflater, ViewGroup parent);
    protected void onShared(ShareItem item) { }

    @BindView(R.id.listview) RecyclerView listView;
    private ShareInfo shareInfo;

    @Override public int getLayoutResId() { return R.layout.share_page; }

    @Override public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        List<ShareItem> items = Lists.newArrayList();
        // Placeholders of types 0 and 1 fill positions 0 and 1; their icon and label are never
        // shown.
        items.add(new ShareItem(0, 0, "", ""));
        items.add(new ShareItem(1, 0, "", ""));
        items.addAll(createShareItems());

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getColumnCount());
        // share targets take one cell; the header and the information row span the whole width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // In portrait a target takes 1 of 4 cells, so four targets fill a row.
                return listView.getAdapter().getItemViewType(position) == 2 ? 1 : getColumnCount();
            }
        });
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(new ShareAdapter(this, items));
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (bitmap != null)
            bitmap.recycle();
    }

    @Override public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);
        toolbar.setTitle(R.string.share);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also handed to the relationships service from ServiceManager.
        ServiceManager.getInstance(getContext()).relationships.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The span lookup calls getColumnCount on every query, so after rotation only the column count
     * needs updating.
     */
    @Override public void onLayoutRotated(boolean isPortrait) {
        super.onLayoutRotated(isPortrait);
        ((GridLayoutManager) listView.getLayoutManager()).setSpanCount(getColumnCount());
    }

    /**
     * The first share saves the header as a JPEG, uploads it under getSnapshotPath(), and
     * shares only after the upload succeeds. shareFile is set before the upload, so later taps
     * share right away; a failed upload clears it so the next tap uploads again.
     */
    protected void shareWithSnapshot(ShareItem item) {
        if (shareFile == null) {
            // The header can only be saved while it is attached; if it has scrolled away the list
            // scrolls back to it and the tap is dropped, so the user has to tap again.
            HeaderViewHolder holder = (HeaderViewHolder) listView.findViewHolderForAdapterPosition(0);
            if (holder == null) {
                listView.scrollToPosition(0);
                return;
            }

            shareFile = FileUtils.createFile("jpg");
            LoadingDialog.showProcessing(getContext());

            ShareDispatcher.saveViewAsJpeg(shareFile, holder.itemView);

            ShareDispatcher.uploadSnapshot(getContext(), shareFile, getSnapshotPath(), success -> {
                LoadingDialog.dismiss(success);
                if (!success)
                    shareFile = null;
                // If the page was left during the upload, no share is dispatched, but shareFile
                // stays set after a successful upload.
                if (success && isAdded())
                    shareItem(item);
            });
        } else {
            shareItem(item);
        }
    }

    protected List<ShareItem> createShareItems() {
        List items = Lists.newArrayList();
        String[] names = getResources().getStringArray(R.array.share_to_names);
        String pkgs[] = getResources().getStringArray(R.array.share_to_app_pkg);
        TypedArray icons = getResources().obtainTypedArray(R.array.share_to_icons);

        PackageManager manager = getActivity().getPackageManager();
        for (int i = 0 ; i < names.length; ++i) {
            try {
                // An entry with an empty package is always added; otherwise NameNotFoundException
                // from getPackageInfo skips an app that is not installed, with a warning.
                if (!TextUtils.isEmpty(pkgs[i]))
                    manager.getPackageInfo(pkgs[i], PackageManager.GET_META_DATA);
                // getResourceId returns -1 when the icons array has no resource at that index.
                items.add(new ShareItem(2, icons.getResourceId(i, -1), names[i], pkgs[i]));
            } catch(PackageManager.NameNotFoundException e) {
                Logger.warn(TAG, "app " + pkgs[i] + " not found.");
            }
        }

        icons.recycle();
        return items;
    }

    /**
     * Read by the span lookup and by onLayoutRotated, so both agree on 4 or 8 columns.
     */
    private int getColumnCount() { return isPortrait() ? 4 : 8; }

    protected void shareItem(ShareItem item) {
        // Posted to the UI thread, so direct taps and upload callbacks dispatch the same way.
        runOnUiThread(() -> doShare(item));
    }

    private void doShare(ShareItem item) {
        ShareDispatcher.dispatch(this, shareInfo, item);
        // onShared runs as soon as dispatch returns, not on any result from the chosen app.
        onShared(item);
    }

    private void loadAnimation(ImageView target, File file) {
        decodeWebpAnimation(target, file);
    }

    protected void loadAvatar(ImageView target, String userId, String contextId) {
        // The avatar webp is downloaded first, and its first frame is then shown through
        // decodeWebpAnimation.
        AvatarCache.downloadAvatarWebp(getContext(), userId, contextId, file -> loadAnimation(target, file));
    }

    @SuppressLint("StaticFieldLeak")
    protected void decodeWebpAnimation(ImageView target, File webp) {
        Logger.debug(TAG, "setAvatarAnimation: " + webp);
        new WeakTargetTask<Void, Void, Bitmap, Context>(getContext()) {
            @Override protected Bitmap runOnTarget(Context context, Void... voids) {
                // The decoded frame is kept in the page's bitmap field, so only the first call
                // decodes; later calls return that bitmap whatever file they are given.
                if (bitmap == null) {
                    // Frame 0 of the webp is written to a new temp PNG, and the returned output
                    // path is then decoded into a Bitmap.
                    String output = LibwebpJNI.WebPDecodeFrame(webp.getPath(), FileUtils.createTempPngFile().getPath(), 0);
                    Logger.debug(TAG, "WebPDecodeFrame: " + output);
                    bitmap = BitmapFactory.decodeFile(output);
                }
                return bitmap;
            }
            @Override protected void onTargetPostExecute(Context context, Bitmap bitmap) {
                target.setImageBitmap(bitmap);
            }
        }.execute();
    }

    public void setShareInfo(ShareInfo info) {
        shareInfo = info;
    }

    protected View createHeaderView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return createContentView(inflater, parent);
    }

    /**
     * Each keyword is passed to applySpans with createSpans as the span factory.
     */
    public CharSequence buildHighlightedText(String textToHighlight, List<String> keywords) {
        return TextDecorator.applySpans(textToHighlight, this::createSpans, keywords);
    }

    private List createSpans(Object target) {
        // A new color span and bold span are built on each call, since one span instance can mark
        // only one range of a Spannable.
        return Arrays.asList(new CharacterStyle[]{
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_primary_dark)),
                new StyleSpan(Typeface.BOLD)});
    }
}
