/*
 * Builds a vertical list of tappable rows, one per entry of the cross_sponsorship_types string
 * array, each showing an icon and a label for that type. Tapping a row flips the selected state of
 * its button and adds the type string to, or removes it from, a list that callers read through
 * getSelectedTypes.
 */
package com.talrato.moment.ui.biz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.util.ViewUtils;
import com.google.common.collect.Lists;

import java.util.List;

public class CrossSponsorshipTypePicker extends LinearLayout {
    /**
     * Holds types in the order they were turned on. getSelectedTypes returns this same list, not a
     * copy.
     */
    private final List<String> selectedTypes = Lists.newArrayList();

    public CrossSponsorshipTypePicker(Context context) {
        super(context);
    }

    public CrossSponsorshipTypePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrossSponsorshipTypePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor no rows are built, so the preview shows an empty container.
        if (isInEditMode()) {
            return;
        }

        setOrientation(VERTICAL);

        String[] places = getResources().getStringArray(R.array.cross_sponsorship_types);
        for (final String place : places) {
            final View v = View.inflate(getContext(), R.layout.cross_sponsorship_type_view, null);
            // Each row fills the width and is fixed at 64dp tall.
            addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPixels(64.0F)));

            v.setOnClickListener(view -> {
                toggleType(v, place, view);
            });

            ((ImageView) v.findViewById(R.id.imageview)).setImageResource(Place.getIcon(getContext(), place));
            ((TextView) v.findViewById(R.id.textview)).setText(ViewUtils.getResourceId(getContext(), "string", "ac_type_" + place));
        }
    }

    /**
     * The button's selected flag is what the list is kept in step with, so a second tap on the
     * same row removes the type again.
     */
    private void toggleType(View row, String place, View view) {
        View v = row.findViewById(R.id.button);
        boolean selected = !v.isSelected();
        v.setSelected(selected);

        if (selected) {
            selectedTypes.add(place);
        } else {
            // remove drops only the first matching string if the array holds duplicates.
            selectedTypes.remove(place);
        }
    }

    public List<String> getSelectedTypes() {
        return selectedTypes;
    }
}
