/*
 * Simple caption editor. It fills its edit field from the shared caption model and wires key,
 * focus and button listeners that receive this page. finishEditing removes the fragment and stores
 * the text in the caption when it changed. It then either fills the rich text model and opens the
 * rich editor, or broadcasts the text and a tips request before reporting that editing closed.
 */
package com.talrato.moment.ui.main.text;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.base.edittext.CaptionEditText;
import com.talrato.moment.model.text.CaptionModel;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.FragmentHelper;

public class SimpleTextEditorPage extends TalratoFragment {

	public final static String tag = SimpleTextEditorPage.class.getSimpleName();

	CaptionEditText editText;
	CaptionModel captionModel;

	void finishEditing(boolean switchMode) {
		FragmentHelper.removeFragment(this.getParentFragment(), this);
		editText.clearFocus();
		String text = editText.getText().toString();
		// unchanged only when the text is non-empty and equal to the current caption
		boolean changed = text.isEmpty() || !text.equals(captionModel.getText());
		if (changed) {
			// getText still returns the old caption here, since setText comes later. Edited is
			// true only for non-empty text that differs; for example, clearing the field counts as
			// changed but marks the caption not edited.
			captionModel.setEdited(!text.isEmpty() && !text.equals(captionModel.getText()));
		}
		MainPage parentFragment = (MainPage) this.getParentFragment();
		if (switchMode) {
			if (changed) {
				captionModel.setText(text);
			}
			// The rich text model gets an empty string when the caption is neither edited nor
			// customized; otherwise it gets the formatted caption content. An unchanged text keeps
			// the earlier edited flag.
			Talrato.app.texts.getRichText().setText(!captionModel.isEdited() && !captionModel.isCustomized() ? ""
					: CaptionModel.format(captionModel.getContent()));
			parentFragment.showRichTextEditor();
		} else {
			if (changed) {
				captionModel.setText(text);
			}
			// The broadcast carries the raw field text under data, even when it is unchanged.
			Intent update = new Intent("com.talrato.moment.UpdateSimpleText").putExtra("data", text);
			AppContext.getInstance().sendBroadcast(update);
			AppContext.getInstance().sendBroadcast(new Intent("com.talrato.moment.TipsShowMain"));
			parentFragment.onTextEditorClosed();
		}
	}

	@Override
	protected final void onCreateContent(ViewGroup root, Bundle savedInstanceState) {
		this.inflateContent(R.layout.simple_text_editor_page, root);

		captionModel = Talrato.app.texts.getCaption();
		editText = (CaptionEditText) findView(R.id.simple_text_editor_edittext);
		editText.setOnKeyListener(new CaptionKeyListener(this));
		editText.setOnFocusChangeListener(new CaptionFocusListener(this));
		editText.setText(captionModel.getText());

		findView(R.id.simple_text_editor_button_mode_switch).setOnClickListener(new CaptionModeSwitchClickListener(this));
		findView(R.id.simple_text_editor_button_clear).setOnClickListener(new CaptionClearClickListener(this));
		findView(R.id.simple_text_editor_button_confirm).setOnClickListener(new CaptionConfirmClickListener(this));
	}

	@Override
	public final boolean consumesBackPress() {
		// Back is consumed without closing the editor; only the tips request is broadcast.
		AppContext.getInstance().sendBroadcast(new Intent("com.talrato.moment.TipsShowMain"));

		return true;
	}

	@Override
	public final void onViewInflated() {
		View view = findView(R.id.unity_display);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = ((TalratoActivity) getActivity()).getDisplayHeight();
		view.setLayoutParams(lp);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Focus is requested on every start so the caption field is ready for typing.
		editText.requestFocus();
	}
}
