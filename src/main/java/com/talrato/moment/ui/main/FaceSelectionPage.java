/*
 * Face tab for the focused character, offering three face sources: custom, stars and friends.
 * refreshTab reads the character model from the parent MainPage's project and refreshes the tips,
 * the highlighted source and each source's preview. Select buttons open the pickers, and use
 * buttons call useFace, which stores the chosen face on the selection, broadcasts an
 * InvalidateFace intent and sends the face to Unity. A receiver for progress and focused-character
 * broadcasts is active between onStart and onStop.
 */
package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.prefs.TipsPreferences;
import com.talrato.moment.base.tab.TabContentView;
import com.talrato.moment.data.FaceCache;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.Contact;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.enums.FaceSource;
import com.talrato.moment.model.face.FaceCharacter;
import com.talrato.moment.ui.main.face.CustomFacePage;
import com.talrato.moment.ui.main.face.TalratoStarsPage;
import com.talrato.moment.util.FaceLoader;

public class FaceSelectionPage extends TabContentView {
	public static final String TAG = FaceSelectionPage.class.getSimpleName();
	private final BroadcastReceiver updateReceiver = new FaceSelectionReceiver(this);

	/**
	 * Opening the stars picker also re-runs updateTips, so the placeholders match the stored
	 * faces.
	 */
	void openStarsPage() {
		TalratoStarsPage.show(((TalratoActivity) getActivity()).getNavigator());
		updateTips();
	}

	// Applies the face stored for the given source to the focused character and pushes it to Unity.
	void useFace(FaceSource source) {
		// The parent must be a MainPage with a project, and its character chooses the selection
		// whose face is replaced.
		FaceCharacter character = Talrato.managers.faces.getSelection(((MainPage) getParentFragment()).getProject().getCharacter());
		character.setFace(source, Talrato.managers.faces.getFaceId(character.getCharacterModel(), source));
		// Highlights the chosen source and broadcasts InvalidateFace before Unity is updated.
		invalidateFace(source);
		String faceKey = character.getFaceKey();
		// Unity receives the model, the face data and the face key read after setFace, so it gets
		// the new face.
		AndroidToUnity.changeCharacterFace(character.getCharacterModel(), character.getFaceData(), faceKey);
	}

	void openCustomFacePage() {
		// Clearing need_face_tips before the page opens lets updateTips hide the tutorial mask
		// from then on.
		AppContext.getPreferences(TipsPreferences.class).edit().putBoolean("need_face_tips", false)
				.apply();
		CustomFacePage.show(((TalratoActivity) getActivity()).getNavigator());
		updateTips();
	}

	@Override
	protected final void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		inflateContent(R.layout.face_selection_page, container);

		findView(R.id.face_selection_from_talrato_empty).setOnClickListener(new FriendsFaceEmptyClickListener(this));
		findView(R.id.face_selection_from_stars_empty).setOnClickListener(new StarsFaceEmptyClickListener(this));

		findView(R.id.custom_face_selection_button_select).setOnClickListener(new CustomFaceSelectClickListener(this));
		findView(R.id.talrato_face_selection_button_select).setOnClickListener(new FriendsFaceSelectClickListener(this));
		findView(R.id.stars_face_selection_button_select).setOnClickListener(new StarsFaceSelectClickListener(this));

		findView(R.id.custom_face_selection_button_use).setOnClickListener(new CustomFaceUseClickListener(this));
		findView(R.id.stars_face_selection_button_use).setOnClickListener(new StarsFaceUseClickListener(this));
		findView(R.id.talrato_face_selection_button_use).setOnClickListener(new FriendsFaceUseClickListener(this));
	}

	@Override
	public final void refreshTab() {
		CharacterModel model = ((MainPage) getParentFragment()).getProject().getCharacterModel();
		refreshFaces(model);
	}

	final void refreshFaces(CharacterModel model) {
		updateTips();
		// Highlights whichever source the model's current selection uses.
		updateSourceSelection(Talrato.managers.faces.getSelection(model).getSource());
		updateCustomFace(model);
		updateStarsFace(model);
		updateFriendsFace(model);
	}

	public final void updateCustomFace(CharacterModel model) {
		View custom = findView(R.id.custom_face_selection_focus);
		FaceCache fc = Talrato.managers.faces;

		// The custom face id also keys the name and image-count lookups below.
		String path = fc.getFaceId(model, FaceSource.CUSTOM);
		ImageView imageView = (ImageView) custom.findViewById(R.id.circular_face_imageview_icon);
		FaceLoader.load(getActivity(), path, 1, imageView);
		String name = fc.getFaceName(FaceSource.CUSTOM, path);
		TextView textView = (TextView) custom.findViewById(R.id.face_item_textview_name);
		textView.setText(name);

		// Four images are expected: with one stored image, remaining is 3 and the need-more
		// message shows 3, while with four or more the status text is cleared.
		int remaining = 4 - fc.getFaceImages(FaceSource.CUSTOM, path).size();
		String message = remaining > 0 ? getActivity().getString(R.string.face_edit_need_more, new Object[] { Integer.valueOf(remaining) }) : "";
		((TextView) findView(R.id.custom_face_selection_textview_edit_status)).setText(message);
	}

	public final void updateStarsFace(CharacterModel model) {
		View stars = findView(R.id.stars_face_selection_focus);
		ImageView imageView = (ImageView) stars.findViewById(R.id.circular_face_imageview_icon);
		TextView textView = (TextView) stars.findViewById(R.id.face_item_textview_name);

		String imagePath = Talrato.managers.faces.getFaceId(model, FaceSource.STARS);
		// An empty stars id clears the icon and the name instead of loading them.
		if (imagePath.isEmpty()) {
			imageView.setImageBitmap(null);
			textView.setText("");
		} else {
			FaceLoader.load(getActivity(), imagePath, imageView);
			textView.setText(Talrato.managers.faces.getFaceName(FaceSource.STARS, imagePath));
		}
	}

	public final void updateFriendsFace(CharacterModel model) {
		View friends = findView(R.id.talrato_face_selection_focus);
		String friendId = Talrato.managers.faces.getFaceId(model, FaceSource.FRIENDS);
		// With no friend id the preview is left as it was, not cleared.
		if (!friendId.isEmpty()) {
			Contact friend = Talrato.managers.contacts.getFriend(friendId);

			ImageView imageView = (ImageView) friends.findViewById(R.id.circular_face_imageview_icon);
			FaceLoader.loadProfilePicture(getActivity(), friend.id, imageView);
			((TextView) friends.findViewById(R.id.face_item_textview_name)).setText(friend.name);
		}
	}

	public final void updateTips() {
		TipsPreferences pref = AppContext.getPreferences(TipsPreferences.class);
		// The flag defaults to true, so nothing here changes until openCustomFacePage sets it to
		// false.
		if (!pref.getBoolean("need_face_tips", true)) {
			findView(R.id.face_selection_tutorial_mask).setVisibility(View.GONE);

			CharacterModel model = ((MainPage) getParentFragment()).getProject().getCharacterModel();

			String stars = Talrato.managers.faces.getFaceId(model, FaceSource.STARS);
			// 0 and 8 are View.VISIBLE and View.GONE, so the empty placeholder shows only while no
			// stars face id is stored.
			findView(R.id.face_selection_from_stars_empty).setVisibility(stars.isEmpty() ? 0 : 8);

			String friends = Talrato.managers.faces.getFaceId(model, FaceSource.FRIENDS);
			// The same rule applies to the friends source.
			findView(R.id.face_selection_from_talrato_empty).setVisibility(friends.isEmpty() ? 0 : 8);
		}
	}

	private void updateSourceSelection(FaceSource source) {
		// At most one of these is true, so at most one source row and its label appear selected,
		// and a null source leaves them all unselected.
		boolean isCustom = FaceSource.CUSTOM.equals(source);
		boolean isFriends = FaceSource.FRIENDS.equals(source);
		boolean isStars = FaceSource.STARS.equals(source);

		findView(R.id.face_selection_from_custom).setSelected(isCustom);
		findView(R.id.custom_face_selection_textview_use).setSelected(isCustom);

		findView(R.id.face_selection_from_talrato).setSelected(isFriends);
		findView(R.id.talrato_face_selection_textview_title).setSelected(isFriends);

		findView(R.id.face_selection_from_stars).setSelected(isStars);
		findView(R.id.stars_face_selection_textview_title).setSelected(isStars);
	}

	/**
	 * Updates the highlight here and notifies other components through the app broadcaster; the
	 * intent carries no extras.
	 */
	public final void invalidateFace(FaceSource faceSource) {
		updateSourceSelection(faceSource);
		Intent intent = new Intent("com.talrato.moment.InvalidateFace");
		AppContext.getBroadcaster().sendBroadcast(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is unregistered again in onStop, so it only runs while the tab is started.
		listenForBroadcasts(this.updateReceiver, new String[] { "com.talrato.moment.ChangeProgress", "com.talrato.moment.FocusedCharacterChanged" });
	}

	@Override
	public void onStop() {
		super.onStop();
		AppContext.getBroadcaster().unregisterReceiver(this.updateReceiver);
	}
}
