/*
 * Pairs a text label with a seek bar on a 0-to-100 progress scale that chooses a radius between a
 * minimum and maximum read from XML attributes. User drags convert progress to a radius and notify
 * the listener only when the radius changes; non-user progress changes always notify with the
 * stored radius. setRadius goes the other way, storing the radius and moving the bar, and
 * resetRadius returns to the default.
 */
package com.talrato.moment.ui.biz.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;

public class BusinessAreaRadiusSeekBar extends LinearLayout {
    private static final String TAG = BusinessAreaRadiusSeekBar.class.getSimpleName();

    @BindView(R.id.textview)
    TextView radiusTextView;
    @BindView(R.id.seekbar)
    SeekBar seekBar;

    public BusinessAreaRadiusSeekBar(Context context) {
        this(context, null);
    }

    public BusinessAreaRadiusSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // Field initializers run before this body, so each attribute that is absent leaves its
            // default of 0, 100 or 0 in place.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BusinessAreaRadiusSeekBar);

            // min radius
            if (ta.hasValue(R.styleable.BusinessAreaRadiusSeekBar_minRadius)) {
                this.minRadius = ta.getInteger(R.styleable.BusinessAreaRadiusSeekBar_minRadius, 0);
            }
            // max radius
            if (ta.hasValue(R.styleable.BusinessAreaRadiusSeekBar_maxRadius)) {
                this.maxRadius = ta.getInteger(R.styleable.BusinessAreaRadiusSeekBar_maxRadius, 100);
            }
            // default radius
            if (ta.hasValue(R.styleable.BusinessAreaRadiusSeekBar_defaultRadius)) {
                this.defaultRadius = ta.getInteger(R.styleable.BusinessAreaRadiusSeekBar_defaultRadius, 0);
            }
            ta.recycle();
        }
        // Only the lower bound is enforced here; resetRadius passes defaultRadius to
        // radiusToProgress, which throws for values above maxRadius.
        if (defaultRadius < minRadius) {
            defaultRadius = minRadius;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // seekBar and radiusTextView are bound only here, so setRadius and setText need inflation
        // to have finished.
        ButterKnife.bind(this, inflate(getContext(), R.layout.biz_area_radius_seekbar, this));

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // needNotify is true for every non-user change, so programmatic moves such as
                // setRadius's always report; user drags report only when the rounded radius
                // differs from the last one.
                boolean needNotify = false;
                if (!fromUser) needNotify = !fromUser;
                if (fromUser) {
                    int radius = progressToRadius(progress);
                    if (BusinessAreaRadiusSeekBar.this.radius != radius) {
                        BusinessAreaRadiusSeekBar.this.radius = radius;
                        needNotify = true;
                    }
                }
                if (radiusListener != null && needNotify) {
                    radiusListener.onRadiusChanged(radius);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // seekBar exists only after onFinishInflate; calls before then only affect this layout.
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
    }

    public interface RadiusChangeListener {
        void onRadiusChanged(int radius);
    }

    private RadiusChangeListener radiusListener;
    /**
     * Defaults used when attributes are absent; radius holds the last value set or dragged.
     */
    private int minRadius = 0, maxRadius = 100, defaultRadius = 0;
    private int radius = 0;

    public int getMinRadius() {
        return minRadius;
    }

    public int getMaxRadius() {
        return maxRadius;
    }

    public int getDefaultRadius() {
        return defaultRadius;
    }

    public void setRadius(int newRadius) {
        Logger.debug(TAG, "setRadius { new: " + newRadius + ", current: " + radius + " }");

        // Equal values are skipped, so the bar does not move and nothing is reported. radius is
        // stored before radiusToProgress runs, so an out-of-range value is kept even though the
        // call then throws.
        if (this.radius != newRadius) {
            this.radius = newRadius;
            seekBar.setProgress(radiusToProgress(newRadius));
        }
    }

    public void resetRadius() {
        setRadius(defaultRadius);
    }

    public void setText(CharSequence text) {
        radiusTextView.setText(text);
    }

    private int progressToRadius(int progress) {
        int range = maxRadius - minRadius;
        // Linear map rounded to the nearest whole radius: with min 50 and max 300, progress 33
        // gives 50 + 250*33/100 = 132.5, plus 0.5 is 133.
        return (int) (minRadius + range * progress / 100.0f + 0.5f);
    }

    /**
     * Converts a radius into a progress value.
     * @param radius a radius between the min and max radius
     * @return an integer value between 0 and 100 (inclusive)
     */
    private int radiusToProgress(int radius) {
        if (radius < minRadius)
            throw new IllegalArgumentException("given radius is out of range. min: " + minRadius + ", given: " + radius);
        if (radius > maxRadius)
            throw new IllegalArgumentException("given radius is out of range. max: " + maxRadius + ", given: " + radius);

        // Truncates rather than rounds: with min 50 and max 300, radius 133 gives 83*100/250 =
        // 33.2, cast to 33. When min equals max the only allowed radius gives 0/0, a NaN the int
        // cast turns into 0.
        int range = maxRadius - minRadius;
        return (int) ((radius - minRadius) * 100.0f / range);
    }

    public void setOnRadiusChangeListener(RadiusChangeListener listener) {
        this.radiusListener = listener;
    }
}
