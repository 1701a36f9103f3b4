/*
 * Wires the six view fields of an AnimationFaceAdapter.ViewHolder to views found by id in a given
 * source, and returns an Unbinder that clears those same fields again. bind asks the Finder for
 * each required view and casts it to the field's type. The Unbinder holds the target until unbind
 * is called. It clears the fields once, and any later call throws.
 */
package com.talrato.moment.ui.studio.animation;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.AdaptedImageView;
import com.talrato.moment.widget.ProgressWheel;

public class AnimationFaceAdapter$ViewHolder$$ViewBinder<T extends AnimationFaceAdapter.ViewHolder> implements ViewBinder<T> {
	@Override
	public Unbinder bind(Finder finder, T target, Object source) {
		// The unbinder is made before any lookup; createUnbinder is protected so a subclass can
		// return one that clears extra fields.
		HolderUnbinder<T> unbinder = createUnbinder(target);
		View view;
		// findRequiredView fails if the id is absent from the source; the quoted field name labels
		// that failure.
		view = finder.findRequiredView(source, R.id.animation_head_layout, "field 'headLayout'");
		target.headLayout = (RelativeLayout) finder.castView(view, R.id.animation_head_layout, "field 'headLayout'");
		view = finder.findRequiredView(source, R.id.imageview_icon, "field 'headImage'");
		target.headImage = (AdaptedImageView) finder.castView(view, R.id.imageview_icon, "field 'headImage'");
		view = finder.findRequiredView(source, R.id.item_imageview_mask, "field 'mask'");
		target.mask = (AdaptedImageView) finder.castView(view, R.id.item_imageview_mask, "field 'mask'");
		view = finder.findRequiredView(source, R.id.face_progressbar, "field 'progress'");
		target.progress = (ProgressWheel) finder.castView(view, R.id.face_progressbar, "field 'progress'");
		view = finder.findRequiredView(source, R.id.item_imageview_selected, "field 'selected'");
		target.selected = (ImageView) finder.castView(view, R.id.item_imageview_selected, "field 'selected'");
		view = finder.findRequiredView(source, R.id.item_imageview_delete, "field 'delete'");
		target.delete = (ImageView) finder.castView(view, R.id.item_imageview_delete, "field 'delete'");
		return unbinder;
	}

	protected HolderUnbinder<T> createUnbinder(T target) {
		return new HolderUnbinder<>(target);
	}

	protected static class HolderUnbinder<T extends AnimationFaceAdapter.ViewHolder> implements Unbinder {
		private AnimationFaceAdapter.ViewHolder holder;

		protected HolderUnbinder(AnimationFaceAdapter.ViewHolder target) {
			this.holder = target;
		}

		@Override
		public final void unbind() {
			// holder is set to null after the first unbind, so this guards against clearing twice.
			if (holder == null)
				throw new IllegalStateException("Bindings already cleared.");
			clearFields(holder);
			holder = null;
		}

		/**
		 * Nulls exactly the six fields that bind assigned, releasing the holder's view references.
		 */
		protected void clearFields(AnimationFaceAdapter.ViewHolder target) {
			target.headLayout = null;
			target.headImage = null;
			target.mask = null;
			target.progress = null;
			target.selected = null;
			target.delete = null;
		}
	}
}
