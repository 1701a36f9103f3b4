/*
 * The adapter's context comes from the host fragment's activity, while taps go to the friends
 * page, so the two are passed in separately.
 */
package com.talrato.moment.ui.main.face;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrato.moment.base.BaseListAdapter;
import com.talrato.moment.model.resource.FaceResource;

import java.util.List;

/**
 * The friends grid: each friend's name; a tap fetches that friend's face.
 */
final class FriendsAdapter extends BaseListAdapter<FaceResource> {
	private final TalratoFriendsPage page;

	FriendsAdapter(TalratoFriendsPage page, Fragment host, List<FaceResource> friends) {
		super(host.getActivity(), friends);
		this.page = page;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when it is a TextView and rebinds both its text and its click
		// listener, so a reused cell never keeps an earlier friend's tap.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		FaceResource friend = getItem(position);
		view.setText(friend.name);
		view.setOnClickListener(v -> TalratoFriendsPage.downloadFace(page, friend));
		return view;
	}
}
