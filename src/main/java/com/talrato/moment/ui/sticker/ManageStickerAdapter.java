/*
 * Lists the downloaded sticker packages in a RecyclerView, showing each package's icon and title,
 * a drag handle for reordering and a button that asks the owning ManageStickerPackagePage to
 * delete it. onCreateViewHolder attaches one shared listener to each handle and to each button.
 * onBindViewHolder then stores the holder on the handle and the package on the button as view
 * tags, and the listeners read those tags back. Dragging works only after setTouchHelper has
 * supplied an ItemTouchHelper; moves then come back through onItemMove.
 */
package com.talrato.moment.ui.sticker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.widget.AdaptedRecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Manage sticker packages locally
 */
public class ManageStickerAdapter extends AdaptedRecyclerView.ListAdapter<StickerPackage, ManageStickerAdapter.ViewHolder> implements DraggableAdapter {
	private final View.OnClickListener actionClickListener = view -> onActionClick(view);
	private final View.OnTouchListener editTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {			
			// A drag starts only on the initial press, and only once setTouchHelper has run;
			// before that, touching the handle does nothing. Returning false leaves the event to
			// other handlers.
			if(event.getAction() == MotionEvent.ACTION_DOWN && touchHelper != null) {
				// The tag is the row's own holder, set in onBindViewHolder, so the helper drags
				// the row that was touched.
				touchHelper.startDrag((RecyclerView.ViewHolder)view.getTag());
			}
			return false;
		}
		
	};
	
	private ItemTouchHelper touchHelper;

	public ManageStickerAdapter(Fragment fragment, List<StickerPackage> items) {
		super(fragment, items);						
	}
	
	/**
	 * The adapter's fragment must be a ManageStickerPackagePage. The tag is the package bound to
	 * this row's button, so a recycled row deletes the package it currently shows.
	 */
	private void onActionClick(View view) {
		((ManageStickerPackagePage)getFragment()).deletePackage((StickerPackage)view.getTag());
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder(inflate2(parent, R.layout.manage_sticker_cell));
		holder.action.setOnClickListener(actionClickListener);
		holder.edit.setOnTouchListener(editTouchListener);
		
		return holder;
	}	
	
	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		StickerPackage sp = get2(position);
		ServiceLocator.get(getContext2()).stickerRepository.loadPackageIcon(sp, holder.icon);
		
		holder.edit.setTag(holder);
		holder.title.setText(sp.info.title);
		holder.action.setTag(sp);
	}

	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		// The backing list is swapped before the move is reported, so the data matches the view.
		// For example, dragging row 2 onto row 1 swaps items 2 and 1 and then calls move(2, 1).
		Collections.swap(getItems(), fromPosition, toPosition);
		move(fromPosition, toPosition);
	}

	@Override
	public void onItemDismiss(int position) {
		removeAt(position);
	}
	
	@Override
	public void setTouchHelper(ItemTouchHelper helper) {
		touchHelper = helper;
	}
	
    /**
     * Fields are bound by ManageStickerAdapter$ViewHolder$$ViewBinder and cleared by its unbinder.
     */
    public static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {
    	@BindView(R.id.textview_title) TextView title;
    	@BindView(R.id.imageview_icon) ImageView icon;
		@BindView(R.id.imageview_edit) ImageView edit;
		@BindView(R.id.button_action) Button action;
    	
		public ViewHolder(View view) {
			super(view);
		}
    }
}
