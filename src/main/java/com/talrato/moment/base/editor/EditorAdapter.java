package com.talrato.moment.base.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrato.moment.model.Clip;
import com.talrato.moment.widget.editor.VideoClipsAdapter;

import java.util.List;

/**
 * The video editor's clips, one cell each (the clip's thumbnail), in an order that a drag changes;
 * the clip editor's adapter keeps the items and their ids, under the names this editor calls.
 */
public class EditorAdapter extends VideoClipsAdapter {

	public EditorAdapter(Context context, List<Clip> clips) {
		super(context, clips);
	}

	public void setItemsEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	public void removeItem(int position) {
		removeAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean enabled = isEnabled(position);
		ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		int size = parent.getHeight() > 0 ? parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom() : ViewGroup.LayoutParams.MATCH_PARENT;
		cell.setLayoutParams(new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
		cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.setImageBitmap(((Clip) getItem(position)).thumbnail);
		cell.setEnabled(enabled);
		cell.setAlpha(enabled ? 1f : 0.5f);
		return cell;
	}
}
