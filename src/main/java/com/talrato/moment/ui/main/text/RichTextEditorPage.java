/*
 * Rich text editor nested in the main page. onCreateContent loads the shared rich text model,
 * applies its style to the edit field, and wires buttons to listeners that receive this page and
 * the style. The alignment and colour icons are picked from resource-id arrays by the style's
 * indexes. finishEditing saves the typed text, then either copies it into the caption and opens
 * the simple editor, or broadcasts the tips request and reports closing. updateUnityText renders
 * the text into a file under a richtext directory and passes it to Unity while a loading dialog is
 * shown.
 */
package com.talrato.moment.ui.main.text;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.base.edittext.BackableEditText;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.TextStyle;
import com.talrato.moment.model.text.CaptionModel;
import com.talrato.moment.model.text.RichTextModel;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.RenderedText;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.util.TextRenderer;
import com.talrato.moment.widget.LoadingDialog;

public class RichTextEditorPage extends TalratoFragment {

	public final static String tag = RichTextEditorPage.class.getSimpleName();

	BackableEditText editText;
	RichTextModel textModel;
	/**
	 * Drawable ids loaded from resource arrays. The style's alignmentIndex and colorIndex index
	 * into them, so both must stay below the array lengths.
	 */
	int[] alignmentIds;
	int[] colorIds;

	// renders the current text and passes it to unity
	void updateUnityText() {
		LoadingDialog.show(this.getActivity());
		RenderedText rendered;
		// Empty text skips rendering; an empty text and filename are sent, and the metadata comes
		// from RenderedText's two-argument constructor.
		if (textModel.isEmpty()) {
			rendered = new RenderedText("", "");
		} else {
			rendered = TextRenderer.render(this.getActivity(), textModel.getContent(), textModel.style.toString(),
					FileUtils.getDirectory("richtext").getPath());
		}
		AndroidToUnity.setTextWithFilename(rendered.text, rendered.filename, rendered.metadata);
		LoadingDialog.dismiss();
	}

	void finishEditing(boolean switchMode) {
		MainPage parentFragment = (MainPage) this.getParentFragment();
		FragmentHelper.removeFragment(parentFragment, this);
		editText.clearFocus();
		// The text is saved into the model before either branch, so the copy to the caption
		// includes the latest edit.
		textModel.setText(editText.getText().toString());
		CaptionModel caption = Talrato.app.texts.getCaption();
		if (switchMode) {
			textModel.copyTo(caption);
			parentFragment.showSimpleTextEditor();
		} else {
			Intent i = new Intent("com.talrato.moment.TipsShowMain");
			AppContext.getInstance().sendBroadcast(i);
			parentFragment.onTextEditorClosed();
		}
	}

	@Override
	protected final void onCreateContent(ViewGroup root, Bundle savedInstanceState) {
		this.inflateContent(R.layout.rich_text_editor_page, root);

		textModel = Talrato.app.texts.getRichText();
		TextStyle textStyle = textModel.style;
		alignmentIds = this.loadResourceIds(R.array.text_ui_alignment);
		colorIds = this.loadResourceIds(R.array.text_ui_color);

		editText = (BackableEditText) findView(R.id.rich_text_editor_edittext);
		editText.setGravity(textStyle.getGravity());
		// The style's size goes through toTextSize first and is then applied as sp.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, toTextSize(textStyle.getTextSize()));
		// Color.parseColor throws on a malformed colour string, so the style's colour must be a
		// parseable colour.
		editText.setTextColor(android.graphics.Color.parseColor(textStyle.getColor()));
		editText.setOnKeyListener(new TextKeyListener(this));
		editText.setOnFocusChangeListener(new TextFocusListener(this));
		editText.setOnFallbackListener(new TextFallbackListener(this));
		editText.setText(textModel.getText());

		findView(R.id.rich_text_editor_imageview_clear).setOnClickListener(new TextClearClickListener(this));
		findView(R.id.rich_text_editor_imageview_switch).setOnClickListener(new TextSwitchClickListener(this));

		ImageView iv_alignment = (ImageView) findView(R.id.rich_text_editor_imageview_alignment);
		iv_alignment.setBackgroundResource(alignmentIds[textStyle.alignmentIndex]);
		iv_alignment.setOnClickListener(new TextAlignmentClickListener(this, textStyle));

		findView(R.id.rich_text_editor_imageview_size).setOnClickListener(new TextSizeClickListener(this, textStyle));
		ImageView iv_color = (ImageView) findView(R.id.rich_text_editor_imageview_color);
		iv_color.setBackgroundResource(colorIds[textStyle.colorIndex]);
		iv_color.setOnClickListener(new TextColorClickListener(this, textStyle));

		findView(R.id.rich_text_editor_imageview_done).setOnClickListener(new TextDoneClickListener(this));
	}

	@Override
	public final boolean consumesBackPress() {
		// Back is always consumed; only the tips request is broadcast, and the editor is not
		// closed here.
		Intent i = new Intent("com.talrato.moment.TipsShowMain");
		AppContext.getInstance().sendBroadcast(i);

		return true;
	}

	@Override
	public final void onViewInflated() {
		View view = findView(R.id.unity_display);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Sets the Unity display view to the activity's display height as given, with no scaling.
		lp.height = ((TalratoActivity) getActivity()).getDisplayHeight();
		view.setLayoutParams(lp);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Forces the keyboard visible while the editor is started; onStop hides it again.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		editText.requestFocus();
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/*
	 * ///////////////////////////////////////////////////////////////////////// Helper ///////////////////////////////////////////////////////////////////////
	 */

	static float toTextSize(int sp) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// Divides by half the device density. For example, 20 with density 2.0 stays 20, and 20
		// with density 3.0 becomes about 13.3.
		return sp / (metrics.density / 2.0F);
	}

	private int[] loadResourceIds(int resId) {
		TypedArray typedArray = this.getResources().obtainTypedArray(resId);
		int[] resIds = new int[typedArray.length()];
		for (int i = 0, len = typedArray.length(); i < len; i++) {
			// Entries that are not resources fall back to 0.
			resIds[i] = typedArray.getResourceId(i, 0x0);
		} // end of for
		// A TypedArray must be recycled after reading, which is why the ids are copied into a
		// plain array first.
		typedArray.recycle();
		return resIds;
	}

}
