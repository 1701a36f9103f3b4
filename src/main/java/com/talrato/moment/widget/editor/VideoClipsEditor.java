/*
 * Editor layout that inflates its own child layout into itself, binds the DynamicListView and
 * configures it once inflation has finished. An optional top margin for the list is read from XML
 * attributes in the constructor and applied in onFinishInflate, because the list does not exist
 * before then. Enabled state, the item list and the adapter are all routed through the list's
 * VideoClipsAdapter. The select and drag-drop listeners and the overlay drawable are kept in
 * protected fields that nothing in this class calls.
 */
package com.talrato.moment.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoClipsEditor extends RelativeLayout {

    private static final String LOG_TAG = VideoClipsEditor.class.getSimpleName();

    @BindView(R.id.listview)
    DynamicListView listView;

    protected OnCellSelectChangeListener cellSelectChangeListener;
    protected OnCellDragDropListener cellDragDropListener;
    protected BitmapDrawable overlayDrawable;
    /**
     * -1 means the attribute was not given; only positive values are applied, so an attribute of 0
     * also leaves the layout's own margin in place.
     */
    private int cellsMarginTop = -1;

    public VideoClipsEditor(Context context, AttributeSet ats) {
        super(context, ats);

        if (ats != null) {
            TypedArray array = context.obtainStyledAttributes(ats, R.styleable.VideoClipsEditor);
            // index 0 of the VideoClipsEditor styleable holds the cells' top margin
            if (array.hasValue(R.styleable.VideoClipsEditor_cellsMarginTop)) {
                cellsMarginTop = array.getDimensionPixelSize(R.styleable.VideoClipsEditor_cellsMarginTop, 0);
            }
            // The typed array goes back to a shared pool here and must not be read afterwards.
            array.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child layout is inflated with this view as parent and then bound; listView stays
        // null until this runs, so every method below that touches the list needs inflation to
        // have finished.
        LayoutInflater.from(getContext()).inflate(R.layout.video_clips_editor, this);
        ButterKnife.bind(this);

        listView.setHorizontalScrollBarEnabled(false);
        listView.setHorizontalFadingEdgeEnabled(false);
        listView.setItemMargin(ViewUtils.getDimensionPixelSize(R.dimen.spacing_2x));
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        listView.setEditor(this);
        if (cellsMarginTop > 0) {
            setCellsMarginTop(cellsMarginTop);
        }
    }

    // draws the overlay drawable, if any, above the children
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The drawable paints at whatever bounds it carries, so whoever sets overlayDrawable must
        // also set its bounds.
        super.dispatchDraw(canvas);
        if (overlayDrawable != null) {
            overlayDrawable.draw(canvas);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super is not called, so the view's own enabled flag never changes; the state lives on
        // the adapter, and without an adapter the call does nothing.
        VideoClipsAdapter adapter = (VideoClipsAdapter) listView.getListAdapter();
        if (adapter != null) {
            adapter.setEnabled(enabled);
        }
    }

    @Override
    public boolean isEnabled() {
        // Reads the state back from the adapter's first position, so an adapter must already be
        // set.
        return listView.getListAdapter().isEnabled(0);
    }

    public void setCellsMarginTop(int marginTop) {
        // The list's layout params must be MarginLayoutParams; assigning them again through
        // setLayoutParams makes the new margin take effect in the next layout.
        MarginLayoutParams params = (MarginLayoutParams) listView.getLayoutParams();
        params.topMargin = marginTop;
        listView.setLayoutParams(params);
    }

    public void setAdapter(VideoClipsAdapter editorAdapter) {
        listView.setAdapter(editorAdapter);
    }

    public boolean hasItems() {
        // The count is read only after the list is refreshed.
        listView.refresh();
        return listView.getCount() > 0;
    }

    public List getItems() {
        VideoClipsAdapter adapter = (VideoClipsAdapter) listView.getListAdapter();
        // Without an adapter an empty list is returned, never null.
        return adapter != null ? adapter.getItems() : new ArrayList();
    }

    public void setOnCellSelectChangeListener(OnCellSelectChangeListener listener) {
        this.cellSelectChangeListener = listener;
    }

    public void setOnCellDragDropListener(OnCellDragDropListener listener) {
        this.cellDragDropListener = listener;
    }

    public interface OnCellSelectChangeListener<T> {

        void onCellSelectChanged(T item, boolean selected);
    }

    public interface OnCellDragDropListener<T> {

        boolean canDropAt(T item, int position, Rect boundary);

        void onCellDragged(T item, Rect boundary);
    }
}
