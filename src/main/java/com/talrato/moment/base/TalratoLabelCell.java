/*
 * A compound label-and-value row. The constructor copies TalratoLabelCell style attributes into
 * fields, with defaults. onFinishInflate inflates talrato_label_cell into this layout and applies
 * those fields to the label and the value EditText. The setters and getters work directly on those
 * children, so they need onFinishInflate to have run. The country code views exist only for a
 * phone label. Outside that case the country code methods fail, except setCountryCodeText, which
 * checks for null.
 */
package com.talrato.moment.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.util.ScreenUtil;

/**
 * A label plus an editable value row, configured from TalratoLabelCell style attributes. Its
 * children exist only after onFinishInflate().
 */
public class TalratoLabelCell extends RelativeLayout {

	EditText valueEditor;

	private RelativeLayout countryCodeLayout;
	private TextView countryCodeView;
	private String labelText;
	private String valueText;
	private Drawable icon;
	/**
	 * -1 equals LayoutParams.MATCH_PARENT, so without the attribute the editor is resized to match
	 * its parent unless its layout width is already -1.
	 */
	private int valueWidth = -1;
	private int inputType = EditorInfo.TYPE_CLASS_TEXT;
	private boolean editable = true;
	/**
	 * Applied as a LengthFilter; 255 characters unless cellMaxLength is set.
	 */
	private int maxLength = 255;
	private boolean touchToEdit = true;
	private TextView labelView;

	public TalratoLabelCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TalratoLabelCell);
			if (ta.hasValue(R.styleable.TalratoLabelCell_cellLabel)) {
				labelText = ta.getString(R.styleable.TalratoLabelCell_cellLabel);
			}

			if (ta.hasValue(R.styleable.TalratoLabelCell_cellValue)) {
				valueText = ta.getString(R.styleable.TalratoLabelCell_cellValue);
			}

			if (ta.hasValue(R.styleable.TalratoLabelCell_cellIcon)) {
				icon = ta.getDrawable(R.styleable.TalratoLabelCell_cellIcon);
			}

			if (ta.hasValue(R.styleable.TalratoLabelCell_cellValueWidth)) {
				// Converted to whole pixels; for example, 120dp at density 2.0 gives 240.
				valueWidth = ta.getDimensionPixelOffset(R.styleable.TalratoLabelCell_cellValueWidth, 0);
			}

			if (ta.hasValue(R.styleable.TalratoLabelCell_cellInputType)) {
				inputType = ta.getInt(R.styleable.TalratoLabelCell_cellInputType, EditorInfo.TYPE_CLASS_TEXT);
			}

			if (ta.hasValue(R.styleable.TalratoLabelCell_cellEditable)) {
				editable = ta.getBoolean(R.styleable.TalratoLabelCell_cellEditable, true);
			}

			if (ta.hasValue(R.styleable.TalratoLabelCell_cellMaxLength)) {
				maxLength = ta.getInt(R.styleable.TalratoLabelCell_cellMaxLength, 255);
			}

			if (ta.hasValue(R.styleable.TalratoLabelCell_cellTouchToEdit)) {
				touchToEdit = ta.getBoolean(R.styleable.TalratoLabelCell_cellTouchToEdit, true);
			}

			ta.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		LayoutInflater.from(getContext()).inflate(R.layout.talrato_label_cell, this);
		labelView = (TextView) findViewById(R.id.label_cell_textview_name);
		labelView.setText(labelText);

		valueEditor = (EditText) findViewById(R.id.label_cell_textview_value);
		valueEditor.setText(valueText);
		valueEditor.setInputType(inputType);
		valueEditor.setEnabled(isEnabled());
		valueEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

		// The country code stub is inflated only when the label equals the localized phone string
		// exactly; any other label leaves both country code fields null.
		if (getResources().getString(R.string.phone).equals(labelText)) {
			// inflate country code viewstub
			final ViewStub viewStub = (ViewStub) findViewById(R.id.label_cell_country_code_viewstub);
			View inflated = viewStub.inflate();
			countryCodeLayout = (RelativeLayout) inflated.findViewById(R.id.label_cell_country_code);
			countryCodeView = (TextView) inflated.findViewById(R.id.label_cell_textview_country_code);
		}

		// When no cellIcon is given, icon is null and the editor's background is removed.
		valueEditor.setBackground(icon);

		if (touchToEdit) {
			valueEditor.setOnTouchListener(new TouchToEditListener(this));
		}

		// This replaces the isEnabled() value set above, so the cellEditable attribute decides
		// whether the editor is enabled.
		valueEditor.setEnabled(editable);

		// linking value editor
		RelativeLayout.LayoutParams valueEditorParam = (RelativeLayout.LayoutParams) valueEditor.getLayoutParams();
		// For example, if the layout XML gives the editor wrap_content (-2) and valueWidth is -1,
		// the widths differ. The RIGHT_OF anchor is then cleared by passing 0, and the editor
		// becomes match_parent; a 240px attribute would give a fixed 240px instead.
		if (valueWidth != valueEditorParam.width) {
			// remove the anchor right of value to label
			valueEditorParam.addRule(RelativeLayout.RIGHT_OF, 0);
			valueEditorParam.width = valueWidth;
			valueEditor.setLayoutParams(valueEditorParam);
		}
	}

	public void setOnValueEditCompleteListener(final ValueCallback<String> onValueEditCompleteCallback) {
		// Edit completion is detected through focus changes on the editor.
		valueEditor.setOnFocusChangeListener(new ValueEditCompleteListener(this, onValueEditCompleteCallback));
	}

	public void setOnValueOnClickListener(OnClickListener onClickListener) {
		valueEditor.setOnClickListener(onClickListener);
	}

	public void setOnValueOnTouchListener(OnTouchListener onTouchListener) {
		// This replaces the TouchToEditListener that onFinishInflate set when touchToEdit is on.
		valueEditor.setOnTouchListener(onTouchListener);
	}

	public void setOnValueTextChangeListener(TextWatcher textWatcher) {
		valueEditor.addTextChangedListener(textWatcher);
	}

	public void setOnValueFilter(InputFilter filter) {
		// This replaces every filter, including the maxLength LengthFilter, so that limit no
		// longer applies.
		valueEditor.setFilters(new InputFilter[]{filter});
	}

	public void setCountryCodeClickListener(OnClickListener listener) {
		countryCodeLayout.setOnClickListener(listener);
	}

	public final void setLabelIcon(Drawable icon) {
		// setCompoundDrawables needs explicit bounds, so the icon is given a 32dp square and
		// placed on the label's right side.
		icon.setBounds(0, 0, ScreenUtil.dpToPx(getContext(), 32.0F), ScreenUtil.dpToPx(getContext(), 32.0F));
		labelView.setCompoundDrawables(null, null, icon, null);
	}

	public final void clearLabelIcon() {
		labelView.setCompoundDrawables(null, null, null, null);
	}

	public void setLabel(String label) {
		labelView.setText(label);
	}

	public void setText(String value) {
		valueEditor.setText(value);
	}

	@Override
	public void setFocusable(boolean isFocusable) {
		valueEditor.setFocusable(isFocusable);
	}

	public void setCountryCodeTextVisible(int visible) {
		countryCodeLayout.setVisibility(visible);
	}

	public void setCountryCodeText(String countryCode) {
		if (countryCodeView != null) {
			countryCodeView.setText(countryCode);
		}
	}

	public final TextView getCountryCodeTextView() {
		return countryCodeView;
	}

	public final EditText getValueEditor() {
		return valueEditor;
	}

	public final String getValueString() {
		return valueEditor.getText().toString();
	}

	public final String getCountryCodeString() {
		return countryCodeView.getText().toString();
	}
}
