/*
 * A layout that hosts a DynamicListView of cells and draws the dragged cell's image over it.
 * onFinishInflate inflates the list, sets its style, links it back to this editor and applies the
 * optional top margin from XML. The list moves the overlayDrawable and listener fields directly
 * during a drag. dispatchDraw paints the overlay after the children, so the dragged image sits
 * above the list. Enabled state is kept on the adapter's items rather than on this view.
 */
package com.talrato.moment.base.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talrato.moment.R;

import java.util.ArrayList;
import java.util.List;

public class TalratoVideoEditor extends RelativeLayout {

    private static final String logTag = TalratoVideoEditor.class.getSimpleName();

    protected DynamicListView listView;
    protected BitmapDrawable overlayDrawable;

    protected CellSelectChangeListener cellSelectListener;
    protected CellDragDropListener cellDragDropListener;
    
    /**
     * -1 means no margin was given in XML; a value read as 0 is also never applied.
     */
    private int cellsMarginTop = -1;

    public TalratoVideoEditor(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TalratoVideoEditor);

            if (a.hasValue(R.styleable.TalratoVideoEditor_cellsMarginTop)) {
                cellsMarginTop = a.getDimensionPixelSize(R.styleable.TalratoVideoEditor_cellsMarginTop, 0);
            }
            
            a.recycle();
        }
    }
    
    @Override
    protected void onFinishInflate() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.talrato_video_editor, this);

        listView = (DynamicListView) findViewById(R.id.video_editor_listview);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setHorizontalFadingEdgeEnabled(false);
        listView.setItemMargin(20);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setEditor(this);
        
        // The margin is applied here because the list view exists only after the inflation above.
        if (cellsMarginTop > 0)
        	setCellsMarginTop(cellsMarginTop);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after super.dispatchDraw, so the overlay covers the cells beneath it.
        if (overlayDrawable != null)
            overlayDrawable.draw(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // This forwards to the adapter's items and does not call super, so this view's own enabled
        // flag is left as it is.
        EditorAdapter adpt = (EditorAdapter) listView.getListAdapter();

        if (adpt != null)
            adpt.setItemsEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        // Reports the enabled state of the first item, which matches setEnabled applying one value
        // to all items.
        return listView.getListAdapter().isEnabled(0);
    }
    
    public void setCellsMarginTop(int top) {
    	// The cast expects the list's layout params to support margins, and the method must run
    	// after onFinishInflate.
    	ViewGroup.MarginLayoutParams params = (MarginLayoutParams) listView.getLayoutParams();
    	params.topMargin = top;
    	listView.setLayoutParams(params);
    }

    public void setAdapter(EditorAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public final boolean removeDragItemAndCheckEmpty() {
        listView.removeDragItem();
        // Returns true while items remain and false once the last item has been removed.
        return listView.getCount() > 0;
    }

    public final List getItems() {

        EditorAdapter adpt = (EditorAdapter) listView.getListAdapter();

        // Without an adapter, a new empty list is returned on each call.
        return adpt != null ? adpt.getItems() : new ArrayList<>();
    }

    public void setOnCellSelectChangeListener(CellSelectChangeListener l) {
        cellSelectListener = l;
    }

    public void setOnCellDragDropListener(CellDragDropListener l) {
        cellDragDropListener = l;
    }
}
