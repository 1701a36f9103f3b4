/*
 * Shows one category of accessories in a four-column grid. newInstance stores the type and list
 * directly on the instance. onCreate builds the adapter, in history mode when type is "history",
 * and registers the parent fragment as the click listener; onViewCreated sets up the grid and may
 * scroll to a focused item. wearAccessory and refreshAccessory rebind a single on-screen cell
 * without notifying the adapter.
 */
package com.talrato.moment.ui.avatar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.service.avatar.Accessory;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;

import java.util.List;

public class AccessoryFragment extends Fragment {
	private static final String TAG = "AccessoryFragment";

	@BindView(R.id.listview)
	RecyclerView listView;

	public String type;
	AccessoryAdapter adapter;
	private List<Accessory> accessories;
	private Unbinder unbinder;

	/**
	 * The type and list are set as plain fields, not through the arguments bundle.
	 */
	public static AccessoryFragment newInstance(String type, List<Accessory> accessories) {
		AccessoryFragment page = new AccessoryFragment();
		page.type = type;
		page.accessories = accessories;
		return page;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new AccessoryAdapter(this, accessories, "history".equals(type));
		// The parent fragment must implement OnAccessoryClickListener, or this cast throws
		// ClassCastException.
		adapter.setOnAccessoryClickListener((AccessoryAdapter.OnAccessoryClickListener) getParentFragment());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_page, container, false);
		// The unbinder is kept so onDestroyView can clear listView; nulling it there stops a
		// second destroy from unbinding twice.
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GridLayoutManager layoutMgr = new GridLayoutManager(getContext(), 4);
		listView.setLayoutManager(layoutMgr);
		listView.setItemAnimator(new DefaultItemAnimator());
		// The decoration's column count of 4 has to match the GridLayoutManager's span count; the
		// 8dp spacing is converted to pixels.
		listView.addItemDecoration(new AppRecyclerView.GridSpacingDecoration(4, ViewUtils.dpToPixels(8f), true));
		listView.setAdapter(adapter);
		// focused_id is removed once read, so a later onViewCreated does not scroll to it again.
		if (getArguments() != null && getArguments().containsKey("focused_id")) {
			String id = getArguments().getString("focused_id");
			getArguments().remove("focused_id");
			int focusedIdx = -1;
			for (int i = 0, cnt = adapter.getItemCount(); i < cnt; i++) {
				Accessory accessory = (Accessory) adapter.getItem(i);
				if (accessory.id.equals(id)) {
					focusedIdx = i; break;
				}
			}
			if (focusedIdx >= 0) {
				int pos = focusedIdx;
				// pos copies focusedIdx because the lambda needs an effectively final value; the
				// scroll runs 100 ms later on the view.
				view.postDelayed(() -> scrollToPosition(layoutMgr, pos), 100);
			}
		}
	}

	private static void scrollToPosition(GridLayoutManager layoutMgr, int pos) {
		layoutMgr.scrollToPosition(pos);
	}

	/**
	 * Searches the list by id and returns quietly when the id is not listed, the view is gone, or
	 * the item has no holder on screen.
	 */
	public void wearAccessory(String accessoryId) {
		if (adapter == null) return;
		int pos = -1; Accessory ai = null;
		for (int i = 0, cnt = adapter.getItemCount(); i < cnt; i++) {
			Accessory item = (Accessory) adapter.getItem(i);
			if (accessoryId.equals(item.id)) {
				Logger.debug(TAG, "wearAccessory: find item " + item + " @ " + i);
				pos = i; ai = item; break;
			}
		}
		if (pos < 0 || listView == null) return;
		final int fpos = pos; final Accessory fitem = ai;
		// The cast holds for both holder types, since FreeViewHolder extends PaidViewHolder and
		// createItemViewHolder makes only these two.
		AccessoryAdapter.PaidViewHolder holder = (AccessoryAdapter.PaidViewHolder) listView.findViewHolderForAdapterPosition(fpos);
		if (holder != null && isAdded()) {
			// The rebind is posted to the item view's queue instead of running inline, and only
			// while the fragment is still added.
			holder.itemView.post(() -> bindAccessoryView(holder, fitem));
		}
	}

	private void bindAccessoryView(AccessoryAdapter.PaidViewHolder holder, Accessory fitem) {
		holder.bind(adapter, fitem);
	}

	public void refreshAccessory(Accessory accessory) {
		if (adapter == null) return;
		// Finds the position with indexOfItem rather than by id; unlike wearAccessory, this path
		// does not check isAdded before posting.
		int pos = adapter.indexOfItem(accessory);
		if (pos < 0 || listView == null) return;
		AccessoryAdapter.PaidViewHolder holder = (AccessoryAdapter.PaidViewHolder) listView.findViewHolderForAdapterPosition(pos);
		if (holder != null) {
			holder.itemView.post(() -> refreshItem(holder, accessory));
		}
	}

	private void refreshItem(AccessoryAdapter.PaidViewHolder holder, Accessory accessory) {
		holder.bind(adapter, accessory);
	}
}
