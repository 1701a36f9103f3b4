/*
 * Shows a draggable list of face file paths for one animation, and reports taps back to the owning
 * AnimationPage; the entry "face_add" is drawn as an add tile instead. The constructor reads the
 * selected face from AvatarManager, and generates one when none is stored. A tap on the selected
 * face opens the camera, and a tap on another face selects it. A long press first shows the page's
 * down mask. While the mask is up, faces drop click handling, scale up and show delete buttons
 * when not in use, and a further long press starts a drag. onItemMove reorders the backing list in
 * place.
 */
package com.talrato.moment.ui.studio.animation;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.service.core.AvatarManager;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.util.FaceIdGenerator;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.widget.AdaptedImageView;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.ProgressWheel;
import com.talrato.moment.widget.adapter.DraggableListAdapter;

import java.util.List;

public class AnimationFaceAdapter extends DraggableListAdapter {
	public static final String TAG = AnimationFaceAdapter.class.getSimpleName();

	/**
	 * Kept as fields so onBindViewHolder can reattach the same listener instance on every bind.
	 */
	private final AdaptedRecyclerView.OnItemClickListener itemClickListener = (view, position) -> onItemClick(view, position);
	private final AdaptedRecyclerView.OnItemLongClickListener itemListener = (view, position) -> onItemLongClick(view, position);

	private String animationId;
	private String selectedFace;

	public static class ViewHolder extends DraggableListAdapter.Holder {
		@BindView(R.id.animation_head_layout)
		RelativeLayout headLayout;
		@BindView(R.id.imageview_icon)
		AdaptedImageView headImage;
		@BindView(R.id.item_imageview_mask)
		AdaptedImageView mask;
		@BindView(R.id.face_progressbar)
		public ProgressWheel progress;
		@BindView(R.id.item_imageview_selected)
		ImageView selected;
		@BindView(R.id.item_imageview_delete)
		ImageView delete;

		public ViewHolder(DraggableListAdapter adapter, View itemView) {
			super(adapter, itemView);
		}
	}

	static class AddViewHolder extends DraggableListAdapter.Holder {
		public AddViewHolder(DraggableListAdapter adapter, View itemView) {
			super(adapter, itemView);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public AnimationFaceAdapter(Fragment fragment, RecyclerView recyclerView, String animationId, List<String> faceList) {
		super(fragment, recyclerView, faceList);

		this.animationId = animationId;

		AvatarManager avatarManager = ServiceLocator.getInstance(getContext()).avatarManager;
		// A null or empty stored selection falls back to a freshly generated face id.
		selectedFace = avatarManager.getFaceSelection(animationId);
		if (TextUtils.isEmpty(selectedFace))
			selectedFace = FaceIdGenerator.generate(avatarManager);
	}

	private void onItemClick(View view, int position) {
		String filePath = (String) getItem(position);
		// Taps on faces whose file is not on disk are ignored.
		if (!FileUtils.getFile(filePath).exists()) return;

		// A second tap on the already selected face opens the camera for it, not a reselection.
		if (filePath.equals(selectedFace)) {
			((AnimationPage) getFragment()).openFaceCamera(filePath);

		} else {
			// The local selection is updated before the page is told, so later binds mark this
			// path as selected.
			selectedFace = filePath;
			((AnimationPage) getFragment()).onFaceSelected(animationId, filePath);
		}
	}

	private boolean onItemLongClick(View view, int position) {
		AnimationPage page = ((AnimationPage) getFragment());
		// The first long press only raises the mask. A later one, with no head face set, grows the
		// layout to 1.2x over 300 ms and then starts the drag.
		if (!page.isDownMaskShown()) {
			page.showDownMask();

		} else if (getHeadFace().isEmpty()) {
			view.findViewById(R.id.animation_head_layout).animate().scaleX(1.2f).scaleY(1.2f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).withEndAction(() -> onAddClicked(view, position)).start();
		}
		// Returning true consumes the long press in every branch.
		return true;
	}

	private void onAddClicked(View view, int position) {
		startDrag(view, position);
	}

	@Override
	public int indexOfItem(String item) {
		return getItems().indexOf(item);
	}

	@Override
	public boolean onItemMove(int srcPosition, int dstPosition) {
		// Remove and then insert at dstPosition. For example, moving 0 to 2 in [a,b,c] gives [b,c]
		// and then [b,c,a].
		getItems().add(dstPosition, getItems().remove(srcPosition));
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the literal "face_add" entry gets type 1 (the add tile); every other path is type
		// 0.
		return ((String) getItem(position)).equals("face_add") ? 1 : 0;
	}

	public AdaptedRecyclerView.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		AdaptedRecyclerView.ItemViewHolder holder = null;
		if (viewType == 0) {
			holder = new ViewHolder(this, inflate(parent, R.layout.animation_face_layout));

			ViewHolder vh = (ViewHolder) holder;
			vh.setOnItemLongClickListener(itemListener);
			// The path to delete is read from the button's tag, which onBindViewHolder resets on
			// every bind, so recycled holders delete the right face.
			vh.delete.setOnClickListener(view -> onFaceTagClicked(view));

		} else {
			holder = new AddViewHolder(this, inflate(parent, R.layout.animation_face_add));
			holder.setOnItemClickListener((view, position) -> onAddFaceClicked(view, position));
		}

		return holder;
	}

	private void onFaceTagClicked(View view) {
		((AnimationPage) getFragment()).deleteFace((String) view.getTag());
	}

	private void onAddFaceClicked(View view, int position) {
		((AnimationPage) getFragment()).createAndOpenFace();
	}

	@Override
	public void onBindViewHolder(AdaptedRecyclerView.ItemViewHolder holder, int position) {
		if (getItemViewType(position) == 0) {
			String filePath = (String) getItem(position);
			// The item equal to the head face stays in the layout but is not drawn.
			holder.itemView.setVisibility(getHeadFace().equals(filePath) ? View.INVISIBLE : View.VISIBLE);
			holder.itemView.postInvalidate();

			AnimationPage page = (AnimationPage) getFragment();
			ViewHolder vh = (ViewHolder) holder;
			ImageLoader2.load(getContext(), filePath, 1, vh.headImage);

			AvatarManager avatarManager = ServiceLocator.getInstance(getContext()).avatarManager;
			boolean isSelected = selectedFace.equals(filePath);
			boolean isChecked = avatarManager.getSelectedFaceIds().contains(filePath);
			// The selected face always counts as checked, so it never shows a delete button.
			isChecked = isChecked || isSelected;
			// The dimming mask marks the selected face only while the down mask is hidden.
			vh.mask.setVisibility(!page.isDownMaskShown() && isSelected ? View.VISIBLE : View.GONE);
			vh.selected.setVisibility(isSelected ? View.VISIBLE : View.GONE);

			vh.delete.setVisibility(page.isDownMaskShown() && !isChecked ? View.VISIBLE : View.GONE);
			vh.delete.setTag(filePath);

			int progress = avatarManager.getFaceProgress(filePath);
			// The wheel shows only for progress strictly between 0 and 100.
			vh.progress.setVisibility(progress > 0 && progress < 100 ? View.VISIBLE : View.INVISIBLE);
			// Scales a 0–100 value to 0–360; for example, 50 becomes 180.
			vh.progress.setProgress((int)(progress * 3.6f));

			// While a head face is set, the click listener and scale from the previous bind are
			// left as they are.
			if (!getHeadFace().isEmpty()) return;

			if (page.isDownMaskShown()) {
				holder.setOnItemClickListener(null);
				vh.headLayout.animate().scaleX(1.1f).scaleY(1.1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();

			} else {
				// Tapping is enabled only when the face file exists, mirroring the check in
				// onItemClick.
				holder.setOnItemClickListener(FileUtils.getFile(filePath).exists() ? itemClickListener : null);
				vh.headLayout.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();
			}
		}
	}

}
