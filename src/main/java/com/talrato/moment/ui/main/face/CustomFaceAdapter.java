/*
 * Feeds a sticky-header list where every row shares one header, because getHeaderId returns 0 for
 * all positions. Each getView builds a new row. On a face row, the name cell and the numbered
 * emotion cells call back into CustomFacePage to rename or edit. The blank folder entry only gets
 * a tap that starts the editor.
 */
package com.talrato.moment.ui.main.face;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.Talrato;
import com.talrato.moment.model.enums.FaceSource;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The custom faces, one row a face folder: its name (a tap renames it) and its emotions (a tap
 * edits that emotion). The empty folder name is the row that makes a new face.
 */
final class CustomFaceAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private final CustomFacePage page;
	private final List<String> faces;

	CustomFaceAdapter(CustomFacePage page, List<String> faces) {
		this.page = page;
		this.faces = faces;
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public String getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String folder = getItem(position);
		LinearLayout row = new LinearLayout(parent.getContext());
		TextView name = new TextView(parent.getContext());
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
		if (folder.isEmpty()) {
			name.setText(R.string.custom_face_new);
			// A new face takes the current time in milliseconds as its folder name and starts
			// editing at emotion 0.
			row.setOnClickListener(v -> page.openEditor(String.valueOf(System.currentTimeMillis()), 0));
			return row;
		}
		name.setText(Talrato.dataManager.faces.getFaceName(FaceSource.CUSTOM, folder));
		name.setOnClickListener(v -> page.showRenameDialog(name, folder));
		List<Integer> emotions = Talrato.dataManager.faces.getEmotions(FaceSource.CUSTOM, folder);
		// The cell count comes from a resource, not from the saved emotions. A cell is selected
		// only if its index is in the saved list, so with 4 cells and saved [0, 2], the cells
		// labelled 1 and 3 show as selected.
		int count = page.getResources().getInteger(R.integer.default_face_emotions);
		for (int i = 0; i < count; i++) {
			// Holds a copy of the loop index, because the lambda needs an effectively final value.
			final int emotion = i;
			TextView cell = new TextView(parent.getContext());
			cell.setText(String.valueOf(i + 1));
			cell.setSelected(emotions.contains(i));
			cell.setOnClickListener(v -> page.openEditor(folder, emotion));
			row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		view.setText(R.string.custom_face);
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}
}
