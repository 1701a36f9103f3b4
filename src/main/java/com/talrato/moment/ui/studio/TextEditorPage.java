/*
 * Shows an overlay for editing the subtitle text and its style, then writes the result to the
 * app's stored text settings. setContentView2 reads the stored TextSpec, loads the font,
 * alignment, size and colour options from resource arrays, and sets selectedIndices to the stored
 * choice in each list. Each toolbox click steps one index with nextIndex, writes the new choice
 * into textModel and restyles the edit text at once. finishEditing closes the page from the done
 * button, with saving, or from the back key, without. When saving it stores the TextSpec and
 * passes it to Unity.
 */
package com.talrato.moment.ui.studio;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.config.AppConfig;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.TextSpec;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AspectRatioLayout;
import com.talrato.moment.widget.SubtitleEditText;

public class TextEditorPage extends LayerFragment {

    @BindView(R.id.ar_container) AspectRatioLayout mAspectRatioContainer;

    @BindView(R.id.text_editor_edittext) SubtitleEditText mEditText;
    @BindView(R.id.text_editor_toolbox) ViewGroup mToolbox;
    @BindView(R.id.text_editor_imageview_clear) ImageView mClearImageView;
    @BindView(R.id.text_editor_imageview_font) ImageView mFontImageView;
    @BindView(R.id.text_editor_imageview_alignment) ImageView mAlignmentImageView;
    @BindView(R.id.text_editor_imageview_size) ImageView mSizeImageView;
    @BindView(R.id.text_editor_imageview_color) ImageView mColorImageView;
    @BindView(R.id.text_editor_imageview_done) ImageView mDoneImageView;

    /**
     * The four option lists, read from resource arrays; their lengths bound the matching entries
     * of selectedIndices.
     */
    private String[] fontNames;
    private int[] alignmentValues;
    private int[] fontSizes;
    private String[] colorHexes;

    /**
     * Alignment button backgrounds, indexed like alignmentValues.
     */
    private int[] alignmentDrawableIds;
    /**
     * One pressable background per colour, indexed like colorHexes.
     */
    private StateListDrawable[] colorDrawables;

    private TextSpec textModel;
    /**
     * Text put back into the field by cycleSize; it starts as the stored text and changes only
     * through the fallback listener.
     */
    private String subtitleText;

    // 0 : font, 1 : alignment, 2 : size, 3 : color
    private int[] selectedIndices = new int[4];

    public static final String TAG = TextEditorPage.class.getSimpleName();

    @Override
    protected void setContentView2(ViewGroup container, Bundle savedState) {
        inflateView(R.layout.text_editor_page, container, false);

        textModel = AppConfig.getInstance(getContext()).getTextSpec();
        subtitleText = textModel.text;

        // Must run before the two buttons below read selectedIndices[1] and selectedIndices[3].
        loadStyleOptions();

        alignmentDrawableIds = getResourceIds(R.array.text_ui_alignment);
        colorDrawables = createColorDrawables();

        // prepare views
        mEditText.setGravity(Gravity.CENTER_VERTICAL | textModel.getGravity());
        mEditText.setTypeface(textModel.getTypeface());
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textModel.getTextSize());
        mEditText.setTextColor(textModel.getTextColor());
        mEditText.setOnFocusChangeListener((v, hasFocus) -> { });
        mEditText.setOnFallbackListener(this::setSubtitleText);
        mEditText.setOnKeyListener(this::onEditorKey);
        mEditText.setText(subtitleText);

        mClearImageView.setOnClickListener(this::clearText);
        mFontImageView.setOnClickListener(this::cycleFont);
        mAlignmentImageView.setBackgroundResource(alignmentDrawableIds[selectedIndices[1]]);
        mAlignmentImageView.setOnClickListener(this::cycleAlignment);
        mSizeImageView.setOnClickListener(this::cycleSize);
        mColorImageView.setBackground(colorDrawables[selectedIndices[3]]);
        mColorImageView.setOnClickListener(this::cycleColor);
        mDoneImageView.setOnClickListener(this::onDoneClick);
    }

    /**
     * Only a fallback whose text is not marked stored replaces subtitleText.
     */
    private void setSubtitleText(String text, boolean stored) {
        if (!stored) {
            subtitleText = text;
        }
    }

    private boolean onEditorKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        // on device keyboard
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishEditing(false);
            handled = true;
        }
        return handled;
    }

    private void clearText(View view) { mEditText.setText(""); }

    private void cycleFont(View view) {
        // The result is written back into selectedIndices, as nextIndex needs, and then copied
        // into the model. The same holds for the other three cycle methods.
        selectedIndices[0] = nextIndex(0, fontNames.length);
        textModel.setFontIndex(selectedIndices[0]);
        mEditText.setTypeface(textModel.getTypeface());
    }

    private void cycleAlignment(View view) {
        selectedIndices[1] = nextIndex(1, alignmentValues.length);
        textModel.setAlignmentIndex(selectedIndices[1]);
        view.setBackgroundResource(alignmentDrawableIds[selectedIndices[1]]);
        mEditText.setGravity(Gravity.CENTER_VERTICAL | textModel.getGravity());
    }

    private void cycleSize(View view) {
        selectedIndices[2] = nextIndex(2, fontSizes.length);
        // Both the model and the field take the size directly from fontSizes in sp, not from an
        // index.
        textModel.setTextSize(fontSizes[selectedIndices[2]]);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizes[selectedIndices[2]]);
        // Re-setting the text replaces what the field shows with subtitleText, and the next line
        // moves the cursor past it.
        mEditText.setText(subtitleText);
        mEditText.setSelection(mEditText.getText().length());
    }

    private void cycleColor(View view) {
        selectedIndices[3] = nextIndex(3, colorHexes.length);
        view.setBackground(colorDrawables[selectedIndices[3]]);
        textModel.setColorHex(colorHexes[selectedIndices[3]]);
        mEditText.setTextColor(textModel.getTextColor());
    }

    private void onDoneClick(View view) {
        finishEditing(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both listeners are method references to this fragment, so detaching them stops the edit
        // text from calling back into a page whose view is gone.
        mEditText.setOnKeyListener(null);
        mEditText.setOnFallbackListener(null);
    }

    @Override
    public void onLayoutRotated(boolean isPortrait) {
        super.onLayoutRotated(isPortrait);

        if (isLargeScreen()) {
            if (isPortrait) {
                // On a large screen the container fits a fixed width in portrait and a fixed width
                // and height in landscape. Smaller screens get a square as wide as the screen.
                mAspectRatioContainer.fitWidth(
                        ScreenUtil.getDimension(R.dimen.video_tablet_portrait_width),
                        2);
            }
            else {
                mAspectRatioContainer.fitSize(
                        ScreenUtil.getDimension(R.dimen.video_width),
                        ScreenUtil.getDimension(R.dimen.video_tablet_landscape_height),
                        0);
            }
        } else {
            mAspectRatioContainer.fitAspectRatio(AspectRatioLayout.AspectRatio.SQUARE,
                    ScreenUtil.getScreenWidth(), 1);
        }

        // The edit text's parent must be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams)mEditText.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.subtitle_editor_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.subtitle_editor_height);
        mEditText.setLayoutParams(layoutParams);

        // the last toolbox child is the done button, which has its own width
        int count = mToolbox.getChildCount();
        // With six children, indices 0 to 4 get the button width and index 5 gets the done width.
        // All of them share one height.
        for (int i = 0; i < count; i++) {
            View child = mToolbox.getChildAt(i);
            LinearLayout.LayoutParams dp = (LinearLayout.LayoutParams)child.getLayoutParams();
            dp.width =
                    getResources().getDimensionPixelSize(i < count - 1 ?
                            R.dimen.subtitle_editor_button_width : R.dimen.subtitle_editor_done_button_width);
            dp.height = getResources().getDimensionPixelSize(R.dimen.subtitle_editor_button_height);
            child.setLayoutParams(dp);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The soft keyboard is forced open while the page is started, and onStop forces it hidden
        // again.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mEditText.requestFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void loadStyleOptions() {
        fontNames = getResources().getStringArray(R.array.text_font);
        alignmentValues = getResources().getIntArray(R.array.text_alignment);
        fontSizes = getResources().getIntArray(R.array.text_size);
        colorHexes = getResources().getStringArray(R.array.text_color_hex);

        // Font and alignment are stored as indices, but size and colour are stored as values, so
        // those two are found by searching their lists.
        selectedIndices[0] = textModel.fontIndex;

        // If no size equals the stored one, selectedIndices[2] keeps its earlier value, which is 0
        // on first load. The colour search below does the same.
        for (int i = 0; i < fontSizes.length; i++) {
            if (fontSizes[i] == textModel.getTextSize()) {
                selectedIndices[2] = i;
                break;
            }
        }

        selectedIndices[1] = textModel.alignmentIndex;

        for (int i = 0; i < colorHexes.length; i++) {
            if (colorHexes[i].equals(textModel.colorHex)) {
                selectedIndices[3] = i;
                break;
            }
        }
    }

    private void finishEditing(boolean save) {
        // The parent fragment must be a MainPage, or this cast throws.
        final MainPage parent = (MainPage)this.getParentFragment();
        FragmentHelper.removeChild(parent, this);
        mEditText.clearFocus();
        mEditText.setVisibility(View.INVISIBLE);

        // The model's text is taken from the field only here, so closing with the back key leaves
        // the stored text unchanged.
        if (save) {
            textModel.setText(mEditText.getText().toString());

            AppConfig.getInstance(getContext()).saveTextSpec(textModel);

            AndroidToUnity.setTextWithFilename(getActivity(), textModel);
        }
        // The mask is hidden whether or not the edit was saved.
        parent.hideTextEditorMask();
    }

    /**
     * Returns the resource id of each array entry, or 0 for an entry that has none, and recycles
     * the TypedArray once all entries are read.
     */
    private int[] getResourceIds(int resId) {
        TypedArray array = getResources().obtainTypedArray(resId);
        int[] poses = new int[array.length()];
        for (int i = 0, count = array.length(); i < count; i++) {
            poses[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return poses;
    }

    /**
     * Drawables are looked up by name, colour i using text_ui_btn_color_(i+1) and its _press
     * variant, so colour 0 maps to text_ui_btn_color_1.
     */
    private StateListDrawable[] createColorDrawables() {
        String pkgName = getActivity().getPackageName();
        // use the hex as init size
        int colorCount = getResources().getStringArray(R.array.text_color_hex).length;

        StateListDrawable[] drawables = new StateListDrawable[colorCount];
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = new StateListDrawable();
            Drawable defaultDrawable = getResources().getDrawable(
                    getResources().getIdentifier("text_ui_btn_color_" + (i + 1),
                            "drawable", pkgName));
            Drawable pressedDrawable = getResources().getDrawable(
                    getResources().getIdentifier("text_ui_btn_color_" + (i + 1) + "_press",
                            "drawable", pkgName));
            // A StateListDrawable uses the first state set that matches, and the empty set matches
            // every state. The default must therefore be added last, after the pressed and focused
            // entries.
            drawables[i].addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
            drawables[i].addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
            drawables[i].addState(new int[] {}, defaultDrawable);
        }
        return drawables;
    }

    // increments the stored index and wraps around to 0 at size
    private int nextIndex(int index, int size) {
        selectedIndices[index]++;
        return selectedIndices[index] == size ? 0 : selectedIndices[index];
    }
}
