/*
 * Renders a rounded, elevated white card previewing a campaign area: the place name, a radius line
 * with the number in bold, and a square map image. Child views are inflated into the card lazily,
 * on inflation or on attach, whichever comes first. setLocation stores the place, area and an
 * optional saved screenshot path and refreshes. After the next layout pass the image is sized to
 * the card's width and filled either from the saved file or by capturing the area from the parent
 * view, and only a captured bitmap is passed to the registered callback.
 */
package com.talrato.moment.ui.biz.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.model.biz.campaign.CampaignArea;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.rounded.RoundedLinearLayout;

import java.util.Collections;

public class BizAreaPreview extends RoundedLinearLayout {
    private static final String TAG = BizAreaPreview.class.getSimpleName();

    public interface OnPreviewCreatedListener {
        void onPreviewCreated(Bitmap bitmap);
    }

    public BizAreaPreview(Context context) {
        this(context, null);
    }

    public BizAreaPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setElevation(ViewUtils.dpToPixels(6));
        setRadius(ViewUtils.dpToPixels(10));
    }

    @BindView(R.id.imageview_screenshot)
    ImageView screenshotImageView;
    @BindView(R.id.textview_location)
    TextView locationTextView;
    @BindView(R.id.textview_radius)
    TextView radiusTextView;

    private OnPreviewCreatedListener previewCallback;
    private CampaignArea area;
    private Place place;
    private String screenshotPath;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        bindViews();
        updateContent();
    }

    /**
     * screenshotImageView is non-null once bound, so the layout is inflated only once; inflating
     * again would add a second set of children to the card.
     */
    private void bindViews() {
        if (screenshotImageView != null) return;

        ButterKnife.bind(this, inflate(getContext(), R.layout.biz_area_map_preview, this));
    }

    private void updateContent() {
        // Returns until the views exist and setLocation has supplied a place; area is read
        // unchecked, and setLocation sets it together with place.
        if (screenshotImageView == null || place == null) return;

        locationTextView.setText(place.name);
        // For example a radius of 500 gives the radius label followed by "500m", and "500" is
        // handed to TextDecorator to be styled bold.
        String radiusString = String.format("%s %sm", getResources().getString(R.string.radius), String.valueOf(area.radius));
        CharSequence boldRadiusSequence = TextDecorator.applyStyleIndex(radiusString, Typeface.BOLD, Collections.singletonList(String.valueOf(area.radius)));
        radiusTextView.setText(boldRadiusSequence);

        // Waits for a layout pass so getWidth() is known; the listener removes itself first so
        // each update runs it only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup.LayoutParams params = screenshotImageView.getLayoutParams();
                // Makes the image square at the card's width, and the capture rectangle below uses
                // the same size.
                params.width = params.height = getWidth();
                screenshotImageView.setLayoutParams(params);

                // With no saved path the bitmap is captured from the parent view group; otherwise
                // the file is decoded directly and previewCallback is not called.
                if (TextUtils.isEmpty(screenshotPath)) {
                    // 取得螢幕截圖
                    CampaignUtils.captureAreaBitmap((ViewGroup) getParent(), new Rect(0, 0, params.width, params.height), area, bitmap -> showScreenshot(bitmap));
                } else {
                    screenshotImageView.setImageBitmap(BitmapFactory.decodeFile(screenshotPath));
                }
            }

            // Shows the captured bitmap and forwards it to previewCallback when one is set.
            private void showScreenshot(final Bitmap bitmap) {
                screenshotImageView.setImageBitmap(bitmap);
                if (previewCallback != null) {
                    previewCallback.onPreviewCreated(bitmap);
                }
            }
        });
    }

    public void setPreviewCreateCallback(OnPreviewCreatedListener previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * May be called before the views exist; updateContent then returns early and runs again from
     * onAttachedToWindow.
     */
    public void setLocation(Place place, CampaignArea area, String screenshotPath) {
        Logger.debug(TAG, "setLocation { place: " + place + ", area: " + area + ", screenshot: " + screenshotPath + " }");

        this.place = place;
        this.area = area;
        this.screenshotPath = screenshotPath;
        setTag(screenshotPath);
        updateContent();
    }
}
