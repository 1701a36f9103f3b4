/*
 * Builds a hint bubble: a container with a gradient background holds a bold, centred text view and
 * a small arrow view that the positioning methods place below the text. Each setTrianglePosition
 * method sets the layout rules of the container, text and arrow again to move the arrow to the
 * left, right or centre, or to a pixel offset from the start or end of the text. After re-applying
 * the text's layout, each one sets its minimum height and padding again. setHintText and
 * setGradientBackground return the view so calls can be chained.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.util.UserContactUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.easyview.FreeLayout;

public class HintDialogView extends FreeLayout{

	private FreeLayout container;

	// views
	private TextView hintText;
	private View arrow;

	public HintDialogView(Context context) {
		super(context);
		setup(context);
	}

	public HintDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public HintDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup(context);
	}

	/**
	 * Runs from each constructor. The max width keeps the text 24 dp in from each screen edge: on
	 * a 1080 px screen at density 3 that is 1080 − 72·2 = 936 px.
	 */
	public void setup(Context context){
		setPaddingInDp(this, 0, 8, 0, 8);
		container = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setBackgroundResource(R.drawable.gradient_top_down_round_bg);

		hintText = container.addFreeView(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hintText.setBackgroundResource(R.drawable.round_corner_white_bg_8);
		hintText.setTextColor(Color.BLACK);
		hintText.setGravity(Gravity.CENTER);
		hintText.setTextSize(14);
		hintText.setTypeface(null, Typeface.BOLD);
		hintText.setMinHeight(ViewUtils.dpToPixels(36.0F));
		hintText.setMaxWidth(ViewUtils.getScreenWidth() - ViewUtils.dpToPixels(24.0F) * 2);
		setPaddingInDp(hintText, 8, 8, 8, 8);

		// The arrow is added relative to the text with no rules, so it has no position below the
		// text until a positioning method runs.
		arrow = container.addFreeView(new View(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, hintText, new int[]{});
		arrow.setBackgroundResource(R.drawable.arrow_down_white);
		setWidthInDp(arrow, 16.0F);
		setHeightInDp(arrow, 8.0F);
	}

	public HintDialogView setHintText(String text) {
		hintText.setText(text);
		return this;
	}

	/**
	 * UserContactUtils.isDefaultLocale() picks the sides. With isTop, the container and arrow
	 * align to the parent's left for the default locale and to the right otherwise; without isTop
	 * it is the reverse. margin goes into the third slot of setMarginInDp when isTop and into the
	 * first slot otherwise.
	 */
	public void setTrianglePosition(boolean isTop, int margin){
		if(isTop){
			setFreeView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{UserContactUtils.isDefaultLocale() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT});
			setFreeView(hintText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			hintText.setMinHeight(ViewUtils.dpToPixels(36.0F));
			setPaddingInDp(hintText, 8, 8, 8, 8);

			setFreeView(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{UserContactUtils.isDefaultLocale() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT}, hintText, new int[]{RelativeLayout.BELOW});
			setWidthInDp(arrow, 16.0F);
			setHeightInDp(arrow, 8.0F);
			// The −1 second argument pulls the arrow up by one unit onto the text's bottom edge.
			setMarginInDp(arrow, 0, -1, margin, 0);
		}
		else{
			setFreeView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{UserContactUtils.isDefaultLocale() ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT});
			setFreeView(hintText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			hintText.setMinHeight(ViewUtils.dpToPixels(36.0F));
			setPaddingInDp(hintText, 8, 8, 8, 8);

			setFreeView(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{!UserContactUtils.isDefaultLocale() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT}, hintText, new int[]{RelativeLayout.BELOW});
			setWidthInDp(arrow, 16.0F);
			setHeightInDp(arrow, 8.0F);
			setMarginInDp(arrow, margin, -1, 0, 0);

		}
	}

	/**
	 * Centres the container, text and arrow horizontally, with the arrow below the text and no
	 * side margin.
	 */
	public void setTrianglePositionInCenter(){

		setFreeView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL});
		setFreeView(hintText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL});
		hintText.setMinHeight(ViewUtils.dpToPixels(36.0F));
		setPaddingInDp(hintText, 8, 8, 8, 8);

		setFreeView(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, hintText, new int[]{RelativeLayout.BELOW});
		setWidthInDp(arrow, 16.0F);
		setHeightInDp(arrow, 8.0F);
		setMarginInDp(arrow, 0, -1, 0, 0);

	}

	/**
	 * Subtracting 8 dp, half the 16 dp arrow width, makes position the arrow's centre rather than
	 * its edge: at density 2, position 100 gives a margin of 100 − 16 = 84.
	 */
	public void setTrianglePositionAbs(int position){
		setFreeView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setFreeView(hintText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hintText.setMinHeight(ViewUtils.dpToPixels(36.0F));
		setPaddingInDp(hintText, 8, 8, 8, 8);
		setFreeView(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, hintText, new int[]{RelativeLayout.ALIGN_START, RelativeLayout.BELOW});
		setWidthInDp(arrow, 16.0F);
		setHeightInDp(arrow, 8.0F);
		setMarginInAbs(arrow, position - ViewUtils.dpToPixels(8.0F), -1, 0 ,0);
	}

	/**
	 * Mirrors setTrianglePositionAbs from the text's end edge, with the offset in the third margin
	 * slot.
	 */
	public void setTrianglePositionFromEndAbs(int position){
		setFreeView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setFreeView(hintText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hintText.setMinHeight(ViewUtils.dpToPixels(36.0F));
		setPaddingInDp(hintText, 8, 8, 8, 8);

		setFreeView(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, hintText, new int[]{RelativeLayout.ALIGN_END, RelativeLayout.BELOW});
		setWidthInDp(arrow, 16.0F);
		setHeightInDp(arrow, 8.0F);
		setMarginInAbs(arrow, 0, -1, position - ViewUtils.dpToPixels(8.0F), 0);
	}

	/**
	 * Without the gradient the container is transparent, so only the text's own background and the
	 * arrow show.
	 */
	public HintDialogView setGradientBackground(boolean hasGradient) {
		if (hasGradient)
			container.setBackgroundResource(R.drawable.gradient_top_down_round_bg);
		else
			container.setBackgroundColor(Color.TRANSPARENT);
		return this;
	}

	/**
	 * Gives access to the text view for styling that the setters here do not cover.
	 */
	public TextView getHintTextView(){
		return  hintText;
	}
}
