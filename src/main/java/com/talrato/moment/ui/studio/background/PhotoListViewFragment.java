/*
 * Shows a scrollable list of panorama photos and passes the user's pick up to the enclosing
 * PanoramaGalleryPage. Subclasses supply loading, thumbnails and downloads. onViewCreated shows
 * the spinner and asks loadPhotos for the list; the callback moves to the UI thread, fills the
 * adapter and shows or hides the empty message. Tapping a cell goes through the adapter to
 * onPhotoClicked: photos not yet downloaded start a download, and downloaded ones become the
 * selection, whose metadata is sent to the parent page. The adapter reads selectedPhoto while
 * binding to mark the chosen cell.
 */
package com.talrato.moment.ui.studio.background;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.ManagedItem;
import com.talrato.moment.model.PanoramaPhoto;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.WarningMessageView;

import java.util.ArrayList;
import java.util.List;

abstract public class PhotoListViewFragment extends Fragment {
    @BindView(R.id.listview) AdaptedRecyclerView mListView;
    @BindView(R.id.loading) View mLoadingView;
    @BindView(R.id.warning_message_view) WarningMessageView mWarningMessageView;

    /**
     * The current pick, compared with equals in onBindViewHolder to show the select icon; null
     * until the first selection.
     */
    private PanoramaPhoto selectedPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.panorama_photo_page, container, false);

        ButterKnife.bind(this, v);

        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list starts empty, and showPhotos appends the loaded photos later.
        mListView.setAdapter(new PanoramaPhotoAdapter(this, new ArrayList<>()));
        return v;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView.setVisibility(View.VISIBLE);
        // The result goes through deliverPhotos, which switches to the UI thread before any view
        // is touched.
        loadPhotos(this::deliverPhotos);
    }

    private void deliverPhotos(final List list) {
        // A callback that arrives after the fragment is detached is dropped, because there is no
        // activity to post to.
        if (!isAdded()) return;
        getActivity().runOnUiThread(() -> showPhotos(list));
    }

    private void showPhotos(List photoList) {
        // An empty list shows the no-photos message; in both cases the spinner is hidden and the
        // items are appended.
        if (photoList.isEmpty()) {
            mWarningMessageView.showMessageResource(R.string.no_panorama_photos);
        } else {
            mWarningMessageView.hide();
        }
        mLoadingView.setVisibility(View.GONE);
        ((PanoramaPhotoAdapter) mListView.getAdapter()).addAll2(photoList);
    }

    public void onPhotoSelected(PanoramaPhoto photo) {
        selectedPhoto = photo;
        // Rebinds every cell so the old selection's icon clears and the new one appears, then
        // forwards the metadata; the parent fragment must be a PanoramaGalleryPage for that cast
        // to work.
        mListView.getAdapter().notifyDataSetChanged();
        ((PanoramaGalleryPage) getParentFragment()).setMetadata(photo.metadata);
    }

    public void onPhotoClicked(PanoramaPhoto photo) {
        // Photos in any other state, such as DOWNLOADING, are ignored on click.
        if (photo.state == ManagedItem.State.NOT_DOWNLOADED) {
            downloadPhoto(photo);
        } else if (photo.state == ManagedItem.State.DOWNLOADED) {
            onPhotoSelected(photo);
        }
    }

    /**
     * Subclasses hand the loaded list to the callback; deliverPhotos then switches to the UI
     * thread.
     */
    abstract public void loadPhotos(ResultCallback<List<PanoramaPhoto>> callback);
    abstract public void loadThumbnail(PanoramaPhoto p, ImageView iv);
    abstract public void downloadPhoto(PanoramaPhoto photo);

    static class PanoramaPhotoAdapter extends AdaptedRecyclerView.ListAdapter<PanoramaPhoto, PanoramaPhotoAdapter.ViewHolder> {
        /**
         * One listener is shared by every holder, and it maps the clicked position back to a
         * photo.
         */
        private final AdaptedRecyclerView.OnItemClickListener clickListener = this::onActionClicked;

        static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {
            @BindView(R.id.imageview_bg) ImageView bg;
            @BindView(R.id.imageview_action) ImageView action;
            @BindView(R.id.progressbar) ProgressBar progressBar;
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        public PanoramaPhotoAdapter(Fragment fragment, List list) {
            super(fragment, list);
        }

        private void onActionClicked(View v, int position) {
            ((PhotoListViewFragment) getFragment()).onPhotoClicked(get2(position));
        }

        public PanoramaPhoto findPhoto(String photoId) {
            int position = indexOfPhoto(photoId);
            return position >= 0 ? get2(position) : null;
        }

        /**
         * A linear scan by id; it returns -1 when no photo matches, which findPhoto turns into
         * null. Each item's id must be non-null, or the equals call throws.
         */
        public int indexOfPhoto(String photoId) {
            for (int i = 0, size = getItemCount(); i < size; ++i) {
                if (get2(i).id.equals(photoId)) {
                    return i;
                }
            }
            return -1;
        }

        @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder vh = new ViewHolder(inflate2(parent, R.layout.panorama_photo_cell));
            vh.setOnItemClickListener(clickListener);
            return vh;
        }

        @Override public void onBindViewHolder(ViewHolder holder, int position) {
            PanoramaPhoto photo = get2(position);
            ((PhotoListViewFragment) getFragment()).loadThumbnail(photo, holder.bg);
            // The spinner shows only while the photo is DOWNLOADING.
            holder.progressBar.setVisibility(photo.state == ManagedItem.State.DOWNLOADING ? View.VISIBLE : View.GONE);
            // Cells not yet downloaded show the download icon; other cells show the select icon
            // only for the selected photo, and otherwise clear the icon so a recycled holder does
            // not keep a stale one.
            if (photo.state == ManagedItem.State.NOT_DOWNLOADED) {
                holder.action.setImageResource(R.drawable.file_download_56);
            } else {
                if (photo.equals(((PhotoListViewFragment) getFragment()).selectedPhoto)) {
                    holder.action.setImageResource(R.drawable.icon_select_yellow);
                } else {
                    holder.action.setImageDrawable(null);
                }
            }
        }
    }
}
