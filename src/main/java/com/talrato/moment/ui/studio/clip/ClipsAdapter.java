/*
 * Draws each clip of the list as a full-height cell showing its thumbnail. The cell width comes
 * from one dimension resource. A recycled ImageView is reused, and any other recycled view is
 * replaced. Positions that isEnabled rejects are drawn at half opacity.
 */
package com.talrato.moment.ui.studio.clip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.talrato.moment.R;
import com.talrato.moment.model.VideoClips;
import com.talrato.moment.widget.editor.VideoClipsAdapter;

import java.util.List;

/**
 * The clip editor's cells: each clip's thumbnail, a clip wide, dimmed while the editor waits.
 */
final class ClipsAdapter extends VideoClipsAdapter {
	ClipsAdapter(Fragment page, List<VideoClips.VideoClip> clips) {
		super(page.getContext(), clips);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse works only when the recycled view is an ImageView. A null or other kind of view
		// causes a new cell to be built.
		ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		int width = context.getResources().getDimensionPixelOffset(R.dimen.video_clip_width);
		// The layout params are set again on every call, so a recycled cell always gets the
		// current width and full parent height.
		cell.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.setImageBitmap(((VideoClips.VideoClip) getItem(position)).thumbnail);
		// For example, a disabled position draws at alpha 0.5, and an enabled one draws at full
		// opacity 1.
		cell.setAlpha(isEnabled(position) ? 1f : 0.5f);
		return cell;
	}
}
