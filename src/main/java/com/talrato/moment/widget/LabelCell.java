/*
 * A RelativeLayout row that shows a label beside a value text field, configured from XML
 * attributes. The constructor only copies attributes into fields. onFinishInflate then inflates
 * the child layout and applies those fields to the name and value views. When the label equals the
 * phone string, it also inflates a country-code area, and it adjusts the value view's layout
 * rules. The setters and listener methods work on the child views created there, so they need
 * onFinishInflate to have run first. The country-code methods also need the phone case.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.util.ViewUtils;

public class LabelCell extends RelativeLayout {

    /**
     * These defaults hold when an attribute is absent. If editable ends up false, onFinishInflate
     * makes the value field non-focusable.
     */
    private boolean editable = true;
    private boolean valueTouchable = true;
    private boolean lineVisible = true;

    private String label;
    private String value;
    private Drawable icon;

    private TextView nameView;
    private TextView valueView;

    private TextView countryCodeTextView;
    private RelativeLayout countryCodeLayout;

    private ImageView alertIcon;

    /**
     * This cap is applied through a LengthFilter on the value view. setOnValueFilter replaces that
     * filter array, which removes the cap.
     */
    private int maxLength = 255;

    /**
     * -1 is the same value as MATCH_PARENT, so an unset width against a match_parent layout width
     * leaves the params untouched.
     */
    private int valueWidth = -1;
    private int maxLines = 1;

    /**
     * The child views do not exist yet, so this constructor only stores values. Each attribute is
     * read only when present, so the field defaults survive otherwise.
     */
    public LabelCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelCell);

            // indices into R.styleable.LabelCell
            if (a.hasValue(R.styleable.LabelCell_label))
                label = a.getString(R.styleable.LabelCell_label);

            if (a.hasValue(R.styleable.LabelCell_value))
                value = a.getString(R.styleable.LabelCell_value);

            if (a.hasValue(R.styleable.LabelCell_labelIcon))
                icon = a.getDrawable(R.styleable.LabelCell_labelIcon);
            
            if (a.hasValue(R.styleable.LabelCell_valueWidth))
                valueWidth = a.getDimensionPixelOffset(R.styleable.LabelCell_valueWidth, 0);
            
            if (a.hasValue(R.styleable.LabelCell_valueMaxLines))
                maxLines = a.getInt(R.styleable.LabelCell_valueMaxLines, 1);

            if (a.hasValue(R.styleable.LabelCell_editable))
                editable = a.getBoolean(R.styleable.LabelCell_editable, true);
            
            if (a.hasValue(R.styleable.LabelCell_maxLength)) {
                maxLength = a.getInt(R.styleable.LabelCell_maxLength, 255);
            }
            
            if (a.hasValue(R.styleable.LabelCell_valueTouchable))
                valueTouchable = a.getBoolean(R.styleable.LabelCell_valueTouchable, true);
            
            if (a.hasValue(R.styleable.LabelCell_lineVisible))
                lineVisible = a.getBoolean(R.styleable.LabelCell_lineVisible, true);
                
            // recycle hands the TypedArray back for reuse, so it must not be read after this.
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	
        // Inflating with this as the root makes the layout's views children of the cell, which
        // every findViewById below relies on.
        LayoutInflater.from(getContext()).inflate(R.layout.talrato_label_cell, this);
        nameView = (TextView) findViewById(R.id.label_cell_textview_name);
		nameView.setText(label);

        valueView = (TextView) findViewById(R.id.label_cell_textview_value);
        // This replaces any filters the layout gave the value view with the single length filter.
        valueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        valueView.setMaxLines(maxLines);
        // Focus is only ever turned off here. When editable is true, the focusability from the
        // layout stays as it was.
        if (!editable) {
            valueView.setFocusable(false);
            valueView.setFocusableInTouchMode(false);
        }
		valueView.setText(value);
        
        // The country-code views appear only when the label matches the phone string exactly.
        // Otherwise countryCodeLayout and countryCodeTextView stay null.
        if (LabelCell.this.getResources().getString(R.string.phone).equals(label)) {
        	View inflatedView = ((ViewStub) findViewById(R.id.label_cell_country_code_viewstub)).inflate();
            countryCodeLayout = (RelativeLayout) inflatedView.findViewById(R.id.label_cell_country_code);
            countryCodeTextView = (TextView) inflatedView.findViewById(R.id.label_cell_textview_country_code);
        }
        
        if (icon != null) {
            ImageView iconView = (ImageView) findViewById(R.id.label_cell_imageview);
            iconView.setVisibility(VISIBLE);
            iconView.setBackground(icon);
        }
        
        if (valueTouchable) {
        	// Forward touches on the value to this cell, so it can still scroll
        	valueView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Whatever the cell's onTouchEvent returns decides whether the value view's
                    // touch counts as consumed. setOnValueOnTouchListener replaces this
                    // forwarding.
                    return LabelCell.this.onTouchEvent(event);
                }
            });
        }

        // The null check lets a layout without the divider line skip this step.
        if (findViewById(R.id.label_cell_line) != null) {
            findViewById(R.id.label_cell_line).setVisibility(lineVisible  ? VISIBLE : GONE);
        }

        RelativeLayout.LayoutParams params = (LayoutParams) valueView.getLayoutParams();
        // Passing 0 as the rule subject clears ALIGN_PARENT_RIGHT, so a visible icon unpins the
        // value from the right edge.
        if (findViewById(R.id.label_cell_imageview).getVisibility() == VISIBLE) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        // Example: with valueWidth 120 and a layout width of -1, RIGHT_OF is cleared and the width
        // becomes 120. With no attribute and a wrap_content (-2) layout width, the width becomes
        // -1, which is match_parent.
        if (valueWidth  != params.width) {
            // reset
            params.addRule(RelativeLayout.RIGHT_OF, 0);
            // adjust
            params.width = valueWidth;
        }
        valueView.setLayoutParams(params);
    }
    
    /**
     * This replaces any focus listener on the value view. The callback fires on every focus loss,
     * even when the text is unchanged, and a null callback reports nothing.
     */
    public void setOnValueEditCompleteListener(final ResultCallback<String> callback) {
    	// Reports the value once the value field loses focus
        valueView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && callback != null) {
					callback.onResult(valueView.getText().toString());
				}
			}
        });
    }
    
    public void setOnValueOnClickListener(View.OnClickListener listener) {
    	valueView.setOnClickListener(listener);
    }
    
    /**
     * This replaces the touch forwarding set up in onFinishInflate.
     */
    public void setOnValueOnTouchListener(View.OnTouchListener listener) {
    	valueView.setOnTouchListener(listener);
    }
    
	public void setOnValueTextChangeListener(TextWatcher watcher) {
		// Watchers are added, not replaced, so each call stacks another one.
		valueView.addTextChangedListener(watcher);
	}
	
	public void setOnValueFilter(InputFilter filter) {
		// This replaces the length filter, so maxLength no longer applies.
		valueView.setFilters(new InputFilter[]{filter});
	}
	
	public void setCountryCodeClickListener(View.OnClickListener listener) {
		// countryCodeLayout is null unless the phone label inflated the country-code area.
		countryCodeLayout.setOnClickListener(listener);
	}
	
	/**
	 * Each call adds a new ImageView and overwrites alertIcon. After two calls, removeAlertIcon
	 * removes only the latest one.
	 */
	public void addAlertIcon() {
		
		// The icon is a 24dp square, vertically centered and 16dp in from the right edge.
		LayoutParams params = new LayoutParams(ViewUtils.dpToPixels(24f), ViewUtils.dpToPixels(24f));
		
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		params.rightMargin = ViewUtils.dpToPixels(16f);

		alertIcon = new ImageView(getContext());
		alertIcon.setImageDrawable(getResources().getDrawable(R.drawable.alert_icon));
		
		addView(alertIcon, params);
	}
	
	public void removeAlertIcon() {

		removeView(alertIcon);
	}
	
	/**
	 * Only the shown text changes. The label field used for the phone check keeps its old value.
	 */
	public void setLabel(String lable) {
		nameView.setText(lable);
	}
	
	public void setText(String text) {
		valueView.setText(text);
	}
    
    /**
     * This is routed only to the value view, so the cell's own focusable state is left untouched.
     */
    @Override
    public void setFocusable(boolean focusable) {
        valueView.setFocusable(focusable);
    }
    
	public void setCountryCodeTextVisible(int visible) {
	    // Unlike setCountryCodeText there is no null check, so this needs the phone case.
	    countryCodeLayout.setVisibility(visible);
	}
    
	public void setCountryCodeText(String countryCode) {
		// The call is silently ignored when no country-code view was inflated.
		if (countryCodeTextView != null) {
			countryCodeTextView.setText(countryCode);
		}
	}

	
	public void setHint(String hint) {
		valueView.setHint(hint);
	}
	
	public void setHint(int resId) {
		valueView.setHint(resId);
	}
}
