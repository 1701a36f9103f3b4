/*
 * Composite button that inflates an icon-and-text layout into itself and applies values read from
 * XML attributes. Constructors that get an AttributeSet store those values in fields through
 * readAttributes. onFinishInflate then inflates the layout, binds imageView and textView through
 * ButterKnife and pushes the stored values onto them, so the fields must be filled before it runs.
 * The Context-only constructor calls onFinishInflate itself, leaving every stored value at its
 * default. Clicks reach the listener given to setOnClickListener only through an internal handler
 * that passes them to ClickThrottle.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.ClickThrottle;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.rounded.Roundable;

public class IconButton extends FrameLayout implements Roundable {

    @BindView(R.id.imageview)
    ImageView imageView;

    @BindView(R.id.textview)
    TextView textView;

    private Drawable icon;
    private Drawable background;
    private String text;
    private ColorStateList textColor;

    /**
     * Zero means the attribute was absent; onFinishInflate applies the text size, style and icon
     * size only when they are greater than zero.
     */
    private int textSize;
    private int textStyle;
    private int iconSize;
    private int iconPadding;

    public IconButton(Context context) {
        super(context);
        onFinishInflate();
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconButton);
            if (a.hasValue(R.styleable.IconButton_buttonIcon)) {
                icon = a.getDrawable(R.styleable.IconButton_buttonIcon);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            }
            if (a.hasValue(R.styleable.IconButton_android_background)) {
                background = a.getDrawable(R.styleable.IconButton_android_background);
            }
            if (a.hasValue(R.styleable.IconButton_buttonText)) {
                text = a.getString(R.styleable.IconButton_buttonText);
            }
            if (a.hasValue(R.styleable.IconButton_android_textColor)) {
                textColor = a.getColorStateList(R.styleable.IconButton_android_textColor);
            }
            if (a.hasValue(R.styleable.IconButton_android_textSize)) {
                textSize = a.getDimensionPixelSize(R.styleable.IconButton_android_textSize, -1);
            }
            if (a.hasValue(R.styleable.IconButton_android_textStyle)) {
                textStyle = a.getInt(R.styleable.IconButton_android_textStyle, Typeface.NORMAL);
            }
            if (a.hasValue(R.styleable.IconButton_buttonIconSize)) {
                iconSize = a.getDimensionPixelSize(R.styleable.IconButton_buttonIconSize, -1);
            }
            if (a.hasValue(R.styleable.IconButton_buttonIconPadding)) {
                iconPadding = a.getDimensionPixelSize(R.styleable.IconButton_buttonIconPadding, 0);
            }
            // recycle hands the TypedArray back to the framework, so no value may be read from a
            // after this line.
            a.recycle();
            // Runs with iconPadding as its argument and only when attributes were given, so a
            // button built with the Context-only constructor never reaches this call.
            applyRoundedCorners(this, iconPadding);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // inflate with this as root attaches the layout's views as children and returns this, so
        // ButterKnife binds imageView and textView from the new children before anything below
        // touches them.
        ButterKnife.bind(this, inflate(getContext(), R.layout.icon_button, this));
        // In the layout editor only the inflated layout is shown; the padding, minimum sizes,
        // background, attribute values and click handler are skipped.
        if (isInEditMode()) return;

        setPaddingRelative(ViewUtils.dpToPixels(10), 0, ViewUtils.dpToPixels(10), 0);
        setMinimumWidth(ViewUtils.dpToPixels(48));
        setMinimumHeight(ViewUtils.dpToPixels(36));
        // background is null when the attribute was absent, which leaves the view with no
        // background.
        setBackground(background);

        if (text != null) {
            textView.setText(text);
        }
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Typeface.NORMAL is 0, so only bold or italic styles reach setTypeface, where they are
        // combined with the text view's current typeface.
        if (textStyle > 0) {
            textView.setTypeface(textView.getTypeface(), textStyle);
        }
        if (icon != null) {
            imageView.setImageDrawable(icon);
        }
        if (iconSize > 0) {
            // The cast requires imageView's parent in icon_button to be a RelativeLayout; the icon
            // is made square at iconSize pixels.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            lp.width = lp.height = iconSize;
            imageView.setLayoutParams(lp);
        }
        // The internal handler is set on super directly, because this class's own
        // setOnClickListener only stores the caller's listener.
        super.setOnClickListener(this::onInternalClick);
    }

    // --==##==-    Event handling    -==##==--

    private void onInternalClick(View button) {
        // With no listener stored, clicks do nothing; otherwise the click is handed to
        // ClickThrottle.runThrottled instead of going straight to the listener.
        if (clickListener != null) {
            ClickThrottle.runThrottled(() -> dispatchClick(button));
        }
    }

    private void dispatchClick(View button) {
        clickListener.onClick(button);
    }

    // --==##==-    Customized APIs    -==##==--

    @Override
    public void setSelected(boolean selected) {
        // Selection is passed on to the icon and text, so their state-based drawables and colours
        // follow the button's state.
        super.setSelected(selected);
        imageView.setSelected(selected);
        textView.setSelected(selected);
    }

    /**
     * Holds the caller's listener, which is never set as the view's real click listener.
     */
    private OnClickListener clickListener;
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setIcon(int iconResourceId) {
        imageView.setImageResource(iconResourceId);
    }

    public void setTextAppearance(Context context, int resId) {
        textView.setTextAppearance(context, resId);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
