/*
 * Shows a full-screen translucent color chooser with eight preset swatches, a custom swatch paired
 * with a six-digit hex field, and a preview circle, all built by the nested ColorPickerLayout.
 * Callers chain setColor, selectColor and setColorPickListener, then call show. Selection state is
 * held only in the swatch views: swatch taps and hex edits both call resetSelection and then
 * selectColor, which decides which swatch ends up marked, before the color is reported to
 * ColorPickListener. A global-layout listener resizes the empty top area whenever the soft
 * keyboard appears or hides, using the value last passed to updatePreview.
 */
package com.talrato.moment.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.widget.color.ColorCircleView;
import com.talrato.moment.widget.color.ColorRoundedCornerView;
import com.talrato.moment.widget.color.ColorSelectView;
import com.talrato.moment.widget.easyview.FreeEditText;
import com.talrato.moment.widget.easyview.FreeLayout;

public class ColorPickerDialog extends Dialog {

    private TextWatcher hexWatcher;
    /**
     * Owns every view the dialog touches; the outer class reads and changes its private fields
     * directly, which Java allows for a nested class.
     */
    private ColorPickerLayout pickerLayout;

    public ColorPickerDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        pickerLayout = new ColorPickerLayout(context);
        setContentView(pickerLayout);
        // Focus is given to the layout itself and then cleared from hexInput, so the hex field
        // does not start out focused when the dialog opens.
        pickerLayout.requestFocus();
        pickerLayout.setFocusable(true);
        pickerLayout.setFocusableInTouchMode(true);
        pickerLayout.hexInput.clearFocus();
    }

    /**
     * Stacks an empty top area, the preview circle below it at the end edge, the swatch panel
     * below that, and a spacer that fills the rest; the top area, circle and spacer become dismiss
     * targets once setColorPickListener runs.
     */
    static class ColorPickerLayout extends FreeLayout {
        private View previewArea;
        private FreeLayout previewCircle;
        private ColorCircleView colorCircle;
        private FreeLayout swatchPanel;
        private ColorSelectView presetSwatch1, presetSwatch2, presetSwatch3, presetSwatch4, presetSwatch5, presetSwatch6, presetSwatch7, presetSwatch8;
        private FreeLayout hexInputLayout;
        private ColorRoundedCornerView hexBadge;
        private ColorSelectView customSwatch;
        private FreeEditText hexInput;
        private View bottomSpacer;
        /**
         * Last value given to updatePreview; each global layout pass passes it back in so that
         * only the keyboard state changes.
         */
        private int selectedColor;

        public ColorPickerLayout(Context context) {
            super(context);

            setFreeLayoutFF();
            // Alpha 0xAA over black dims whatever is behind the dialog.
            setBackgroundColor(0xAA000000);

            // Starts at wrap-content height with no content; updatePreview later gives it an
            // explicit height, which pushes the circle and panel down.
            previewArea = addFreeView(new View(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            previewCircle = addFreeView(new FreeLayout(context), 40, 40, new int[] { RelativeLayout.ALIGN_PARENT_END }, previewArea, new int[] { RelativeLayout.BELOW });
            previewCircle.setBackgroundResource(R.drawable.circle_white);
            setPadding(previewCircle, 4, 4, 4, 4);
            setMargin(previewCircle, 0, 0, 15, 0);

            colorCircle = previewCircle.addFreeView(new ColorCircleView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The size fits the swatch grid: seven 32-wide swatches plus six 12 gaps is 296, plus
            // 20 padding on each side gives 336; two 32 rows with a 12 gap is 76, plus 16 top and
            // bottom gives 108.
            swatchPanel = addFreeView(new FreeLayout(context), 336, 108, new int[] { RelativeLayout.CENTER_HORIZONTAL }, previewCircle, new int[] { RelativeLayout.BELOW });
            swatchPanel.setBackgroundResource(R.drawable.com_facebook_auth_dialog_background);
            setPadding(swatchPanel, 20, 16, 20, 16);
            setMargin(swatchPanel, 0, 12, 0, 0);

            // Presets are fully opaque, which matters because selectColor compares them against a
            // color whose alpha it has forced to 0xFF.
            presetSwatch1 = swatchPanel.addFreeView(new ColorSelectView(context), 32, 32);
            presetSwatch1.colorCircle.setColor(0xFF53315B);

            presetSwatch2 = swatchPanel.addFreeView(new ColorSelectView(context), 32, 32, presetSwatch1, new int[] { RelativeLayout.END_OF });
            presetSwatch2.colorCircle.setColor(0xFF9B5BAA);
            setMargin(presetSwatch2, 12, 0, 0, 0);

            presetSwatch3 = swatchPanel.addFreeView(new ColorSelectView(context), 32, 32, presetSwatch2, new int[] { RelativeLayout.END_OF });
            presetSwatch3.colorCircle.setColor(0xFF5DA6F7);
            setMargin(presetSwatch3, 12, 0, 0, 0);

            presetSwatch4 = swatchPanel.addFreeView(new ColorSelectView(context), 32, 32, presetSwatch3, new int[] { RelativeLayout.END_OF });
            presetSwatch4.colorCircle.setColor(0xFF18D3CE);
            setMargin(presetSwatch4, 12, 0, 0, 0);

            presetSwatch5 = swatchPanel.addFreeView(new ColorSelectView(context), 32, 32, presetSwatch4, new int[] { RelativeLayout.END_OF });
            presetSwatch5.colorCircle.setColor(0xFFA8D34E);
            setMargin(presetSwatch5, 12, 0, 0, 0);

            presetSwatch6 = swatchPanel.addFreeView(new ColorSelectView(context), 32, 32, presetSwatch5, new int[] { RelativeLayout.END_OF });
            presetSwatch6.colorCircle.setColor(0xFFFF9831);
            setMargin(presetSwatch6, 12, 0, 0, 0);

            presetSwatch7 = swatchPanel.addFreeView(new ColorSelectView(context), 32, 32, presetSwatch6, new int[] { RelativeLayout.END_OF });
            presetSwatch7.colorCircle.setColor(0xFFFFD02F);
            setMargin(presetSwatch7, 12, 0, 0, 0);

            // The eighth swatch is placed below the first, starting a second row.
            presetSwatch8 = swatchPanel.addFreeView(new ColorSelectView(context), 32, 32, presetSwatch1, new int[] { RelativeLayout.BELOW });
            presetSwatch8.colorCircle.setColor(0xFFF73959);
            setMargin(presetSwatch8, 0, 12, 0, 0);

            // Placed under the fifth swatch and start-aligned with it; its 120 width spans
            // swatches five to seven (3 × 32 + 2 × 12 = 120).
            hexInputLayout = swatchPanel.addFreeView(new FreeLayout(context), 120, 32, presetSwatch5, new int[] { RelativeLayout.BELOW, RelativeLayout.ALIGN_START });
            setMargin(hexInputLayout, 0, 12, 0, 0);

            // Draws the stroked outline around the custom swatch and hex field; its color follows
            // the custom color and returns to gray on reset.
            hexBadge = hexInputLayout.addFreeView(new ColorRoundedCornerView(context), 120, 32);
            hexBadge.setColor(255, 0xFFC3C3C3);

            hexBadge.setRadius(60);
            hexBadge.setStyle(Paint.Style.STROKE);
            hexBadge.setType(4098);

            // The custom swatch starts selected with the tag icon and a gray color; selectColor
            // switches it to the check icon only when no preset matches.
            customSwatch = hexInputLayout.addFreeView(new ColorSelectView(context), 32, 32);
            customSwatch.colorCircle.setColor(0xFFC3C3C3);
            customSwatch.checkIcon.setImageResource(R.drawable.select_color_tag);
            customSwatch.setSelected(true);

            // Fills the width left in the 120-wide row after the 32-wide custom swatch.
            hexInput = hexInputLayout.addFreeView(new FreeEditText(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, customSwatch, new int[] { RelativeLayout.END_OF });
            hexInput.setBackgroundColor(0x00000000);
            hexInput.setTextColor(0xFF000000);
            hexInput.setTextSize(16);
            hexInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            hexInput.setSingleLine(true);
            hexInput.setPadding(8, 0, 8, 0);

            // Fills everything below the swatch panel so that a tap there can dismiss the dialog.
            bottomSpacer = addFreeView(new View(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, swatchPanel, new int[] { RelativeLayout.BELOW });
            observeLayout();
        }

        /**
         * Registers a listener that runs on every global layout pass and passes updatePreview
         * whether the soft keyboard appears to be open.
         */
        private void observeLayout() {
            final FreeLayout layout = this;
            ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    layout.getWindowVisibleDisplayFrame(r);
                    int screenHeight = layout.getRootView().getHeight();
                    // The keyboard counts as open when the hidden strip below the visible frame is
                    // taller than 15% of the root view; for example, with a height of 2000 and
                    // r.bottom of 1200, 800 > 300 gives true.
                    if (screenHeight - r.bottom > screenHeight * 0.15) {
                        updatePreview(true, selectedColor);
                    } else {
                        updatePreview(false, selectedColor);

                    }
                }
            });
        }

        /**
         * Stores the value in selectedColor and sets the top area's height: a fixed 120 while the
         * keyboard is open, otherwise toLayoutUnit of the stored value minus 30.
         */
        public void updatePreview(boolean hasKeyboard, int color) {
            selectedColor = color;
            int H = toLayoutUnit(selectedColor);
            H = hasKeyboard ? 120 : H - 30;
            setFreeView(previewArea, ViewGroup.LayoutParams.MATCH_PARENT,  H);
        }
    }

    /**
     * Returns the custom swatch and outline to gray with the tag icon and unmarks all eight
     * presets; it leaves the hex text and the custom swatch's selected state unchanged.
     */
    public void resetSelection() {
        pickerLayout.customSwatch.colorCircle.setColor(0xFFC3C3C3);
        pickerLayout.hexBadge.setColor(255, 0xFFC3C3C3);
        pickerLayout.customSwatch.checkIcon.setImageResource(R.drawable.select_color_tag);
        pickerLayout.presetSwatch1.setSelected(false);
        pickerLayout.presetSwatch2.setSelected(false);
        pickerLayout.presetSwatch3.setSelected(false);
        pickerLayout.presetSwatch4.setSelected(false);
        pickerLayout.presetSwatch5.setSelected(false);
        pickerLayout.presetSwatch6.setSelected(false);
        pickerLayout.presetSwatch7.setSelected(false);
        pickerLayout.presetSwatch8.setSelected(false);
    }

    /**
     * Marks the swatch that matches the color and returns the dialog for chaining; when
     * setTextValue is true and no preset matches, it also writes the hex digits into the field.
     */
    public ColorPickerDialog selectColor(boolean setTextValue, int color) {
        resetSelection();
        // Rebuilding the color from its RGB parts forces alpha to 0xFF, so a translucent input
        // such as 0x8053315B becomes 0xFF53315B and matches the first preset.
        int intColor = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
        // The preview circle always shows the color, whether or not a preset matches.
        pickerLayout.colorCircle.setColor(intColor);

        // Presets are checked in order and only the first exact match is marked.
        if (pickerLayout.presetSwatch1.colorCircle.getColor() == intColor) {
            pickerLayout.presetSwatch1.setSelected(true);
        } else if(pickerLayout.presetSwatch2.colorCircle.getColor() == intColor) {
            pickerLayout.presetSwatch2.setSelected(true);
        } else if(pickerLayout.presetSwatch3.colorCircle.getColor() == intColor) {
            pickerLayout.presetSwatch3.setSelected(true);
        } else if(pickerLayout.presetSwatch4.colorCircle.getColor() == intColor) {
            pickerLayout.presetSwatch4.setSelected(true);
        } else if(pickerLayout.presetSwatch5.colorCircle.getColor() == intColor) {
            pickerLayout.presetSwatch5.setSelected(true);
        } else if(pickerLayout.presetSwatch6.colorCircle.getColor() == intColor) {
            pickerLayout.presetSwatch6.setSelected(true);
        } else if(pickerLayout.presetSwatch7.colorCircle.getColor() == intColor) {
            pickerLayout.presetSwatch7.setSelected(true);
        } else if(pickerLayout.presetSwatch8.colorCircle.getColor() == intColor) {
            pickerLayout.presetSwatch8.setSelected(true);
        } else {
            // With no preset match, the custom swatch and outline take the color and the icon
            // switches to the check mark.
            pickerLayout.customSwatch.colorCircle.setColor(intColor);
            pickerLayout.hexBadge.setColor(255, intColor);
            pickerLayout.customSwatch.checkIcon.setImageResource(R.drawable.select_color_check);
            if (setTextValue) {
                // An opaque color gives eight hex digits, so the alpha pair is dropped: 0xFF9B5BAA
                // becomes "FF9B5BAA" and then "9B5BAA".
                if (Integer.toHexString(intColor).toUpperCase().length() > 6) {
                    pickerLayout.hexInput.setText(Integer.toHexString(intColor).toUpperCase().substring(2, 8));
                } else {
                    pickerLayout.hexInput.setText(Integer.toHexString(intColor).toUpperCase());
                }
            }
        }
        return this;
    }

    /**
     * Only records the value and resizes the top area through updatePreview; it does not mark any
     * swatch, which is the job of selectColor.
     */
    public ColorPickerDialog setColor(int init_color) {
        pickerLayout.updatePreview(false, init_color);
        return this;
    }

    /**
     * Swatch taps, hex input and dismiss taps are connected here rather than in the constructor,
     * so none of them respond until this method is called.
     */
    public ColorPickerDialog setColorPickListener(ColorPickListener listener) {
        // All eight presets share one handler, which reads the tapped swatch's color from the view
        // it receives.
        View.OnClickListener colorSelectedListener = v -> onSwatchClick(listener, v);
        pickerLayout.presetSwatch1.setOnClickListener(colorSelectedListener);
        pickerLayout.presetSwatch2.setOnClickListener(colorSelectedListener);
        pickerLayout.presetSwatch3.setOnClickListener(colorSelectedListener);
        pickerLayout.presetSwatch4.setOnClickListener(colorSelectedListener);
        pickerLayout.presetSwatch5.setOnClickListener(colorSelectedListener);
        pickerLayout.presetSwatch6.setOnClickListener(colorSelectedListener);
        pickerLayout.presetSwatch7.setOnClickListener(colorSelectedListener);
        pickerLayout.presetSwatch8.setOnClickListener(colorSelectedListener);

        hexWatcher = new TextWatcher() {
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Kept so that afterTextChanged can ignore edits that leave the text as it was.
                previousText = String.valueOf(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Returns early when the text is unchanged, for example when setText("") is called
                // on a field that is already empty.
                if (TextUtils.equals(previousText, editable.toString()))
                    return;

                // With fewer than six characters no color can be parsed yet, so the custom swatch
                // shows the neutral gray state.
                if(editable.toString().length() < 6) {
                    pickerLayout.customSwatch.colorCircle.setColor(0xFFC3C3C3);
                    pickerLayout.hexBadge.setColor(255, 0xFFC3C3C3);
                    pickerLayout.customSwatch.checkIcon.setImageResource(R.drawable.select_color_tag);
                } else if (editable.toString().length() > 6) {
                    // The clear and append calls each fire this watcher again, so the first six
                    // characters end up in the six-character branch below.
                    final String inputText = editable.toString();
                    editable.clear();
                    editable.append(inputText.substring(0, 6));
                } else {
                    // The gray state is shown first so that it stays in place if parsing fails.
                    pickerLayout.customSwatch.colorCircle.setColor(0xFFC3C3C3);
                    pickerLayout.hexBadge.setColor(255, 0xFFC3C3C3);
                    pickerLayout.customSwatch.checkIcon.setImageResource(R.drawable.select_color_tag);
                    try {
                        Logger.logDebug("[afterTextChanged] #FF" + editable.toString());
                        // Prefixing "#FF" makes an eight-digit ARGB string with full alpha; a
                        // non-hex input such as "12ZZ45" makes parseColor throw, and the catch
                        // block shows gray again.
                        int newColor = Color.parseColor("#FF" + editable.toString());
                        resetSelection();
                        pickerLayout.customSwatch.colorCircle.setColor(newColor);
                        pickerLayout.customSwatch.checkIcon.setImageResource(R.drawable.select_color_check);
                        pickerLayout.hexBadge.setColor(255, newColor);
                        // Passing false keeps selectColor from rewriting hexInput while this
                        // watcher is handling an edit; if the typed value equals a preset, that
                        // preset is the one marked.
                        selectColor(false, pickerLayout.customSwatch.colorCircle.getColor());
                        if (listener != null) {
                            listener.onColorPick(pickerLayout.customSwatch.colorCircle.getColor());
                        }
                    } catch (Exception e) {
                        // A failed parse leaves the custom swatch gray and notifies no listener.
                        e.printStackTrace();
                        pickerLayout.customSwatch.colorCircle.setColor(0xFFC3C3C3);
                        pickerLayout.hexBadge.setColor(255, 0xFFC3C3C3);
                        pickerLayout.customSwatch.checkIcon.setImageResource(R.drawable.select_color_tag);
                    }
                }
            }
        };

        pickerLayout.hexInput.addTextChangedListener(hexWatcher);

        // The preview circle, the top area and the bottom spacer all close the dialog when tapped;
        // taps inside the swatch panel do not.
        View.OnClickListener dismissListener = v -> onCancelClick(v);
        pickerLayout.previewCircle.setOnClickListener(dismissListener);
        pickerLayout.previewArea.setOnClickListener(dismissListener);
        pickerLayout.bottomSpacer.setOnClickListener(dismissListener);
        return this;
    }

    /**
     * Clearing the hex field fires the hex watcher, which returns the custom swatch to gray (or
     * does nothing if the field was already empty); selectColor then marks the tapped preset, and
     * the listener receives its color.
     */
    private void onSwatchClick(ColorPickListener listener, View v) {
        resetSelection();
        pickerLayout.hexInput.setText("");
        final ColorSelectView colorSelectView = (ColorSelectView) v;
        colorSelectView.setSelected(true);
        selectColor(false, colorSelectView.colorCircle.getColor());
        if (listener != null) {
            listener.onColorPick(colorSelectView.colorCircle.getColor());
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Adds no behavior beyond Dialog.show.
     */
    public void show() {
        super.show();
    }

    /**
     * Receives the chosen color from a preset tap or from a valid six-digit hex entry.
     */
    public interface ColorPickListener {
        void onColorPick(int colorValue);
    }
}
