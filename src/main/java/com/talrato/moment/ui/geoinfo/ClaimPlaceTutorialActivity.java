/*
 * Shows a three-page swipeable tutorial before the claim-place screen. Each page is a looping
 * video clipped to a circle, with a title and text. onCreate inflates and binds the views, builds
 * the pages, then attaches listeners. The GeoInfo arrives as JSON text in the intent extra written
 * by createIntent. Tapping finish parses it back and forwards it to ClaimPlaceActivity. The
 * page-change listener moves the three dot indicators and shows the finish button half a second
 * after the last page is selected.
 */
package com.talrato.moment.ui.geoinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.talrato.moment.R;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppImageButton;
import com.talrato.moment.widget.ScaleTypeVideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimPlaceTutorialActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key holding the GeoInfo serialized to a JSON string; createIntent writes it and
     * getGeoInfo reads it back.
     */
    private static final String EXTRA_DATA = "data";

    @BindView(R.id.back_button) AppImageButton backButton;
    @BindView(R.id.activity_title) TextView activityTitle;
    @BindView(R.id.tutorial_layout) RelativeLayout tutorialLayout;
    @BindView(R.id.tutorial_gallery) RtlViewPager tutorialGallery;
    @BindView(R.id.dot_image_1) ImageView dotImage1;
    @BindView(R.id.dot_image_2) ImageView dotImage2;
    @BindView(R.id.dot_image_3) ImageView dotImage3;
    @BindView(R.id.tutorial_finish_button) TextView tutorialFinishButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first: it sets the content view and binds the fields that
        // loadTutorialPages and setUpListeners dereference, so reordering these calls would hit
        // null fields.
        initViews();
        loadTutorialPages();
        setUpListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.setCurrentScreen("Claim_Tutorial");
    }

    public void initViews() {
        ViewUtils.setPortraitIfRequired(this);
        setContentView(R.layout.activity_claim_tutorial_place);
        // Fills the @BindView fields through ClaimPlaceTutorialActivity_ViewBinding, which throws
        // if any listed id is absent from the layout.
        ButterKnife.bind(this);
    }

    public void loadTutorialPages(){
        List<TutorialPage> pages = new ArrayList<>();

        pages.add(new TutorialPage(
                R.raw.ads_p01,
                getString(R.string.claim_place_tutorial_title_1),
                getString(R.string.claim_place_tutorial_text_1)));

        // The second page's body is a styled CharSequence from TextDecorator with a bold span and
        // a black foreground span. This is why TutorialPage stores CharSequence rather than
        // String.
        pages.add(new TutorialPage(
                R.raw.ads_p02,
                getString(R.string.claim_place_tutorial_title_2),
                TextDecorator.decorateResource(this, R.string.claim_place_tutorial_text_2,
                        new CharacterStyle[] { new StyleSpan(Typeface.BOLD),
                                new ForegroundColorSpan(Color.BLACK) })));

        pages.add(new TutorialPage(
                R.raw.ads_p03,
                getString(R.string.claim_place_tutorial_title_3),
                getString(R.string.claim_place_tutorial_text_3)));

        // The page count is pages.size(), here 3. The dot logic in setUpListeners handles only
        // positions 0 to 2, so adding a page also needs another dot and branch.
        tutorialGallery.setAdapter(new TutorialPagerAdapter(this, pages));
    }

    public void setUpListeners(){
        backButton.setOnClickListener(this);
        tutorialFinishButton.setOnClickListener(this);

        tutorialGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Kept as one stored instance so removeCallbacks can cancel exactly the runnable that
            // postDelayed queued; a new lambda on each call could not be removed.
            private final Runnable showFinishTask = this::showFinishButton;

            @Override
            public void onPageSelected(int position) {
                // Cancels a pending reveal, so leaving the last page within 500 ms keeps the
                // finish button hidden; then every dot is reset before one is highlighted.
                tutorialGallery.removeCallbacks(showFinishTask);
                dotImage1.setImageResource(R.drawable.purple_dot_0);
                dotImage2.setImageResource(R.drawable.purple_dot_0);
                dotImage3.setImageResource(R.drawable.purple_dot_0);

                if (position == 0) {
                    dotImage1.setImageResource(R.drawable.purple_dot_1);
                    // Hides the finish button again when the user swipes back from the last page.
                    tutorialFinishButton.setVisibility(View.GONE);
                } else if (position == 1) {
                    dotImage2.setImageResource(R.drawable.purple_dot_1);
                    tutorialFinishButton.setVisibility(View.GONE);
                } else if (position == 2) {
                    dotImage3.setImageResource(R.drawable.purple_dot_1);
                    // Reveals the finish button 500 ms after the last page is selected; the view's
                    // handler runs the task on the UI thread.
                    tutorialGallery.postDelayed(showFinishTask, 500);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            private void showFinishButton() {
                tutorialFinishButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view against the two bound views; clicks from any other view are
        // ignored.
        if(v.equals(backButton)){
            finish();

        }else if(v.equals(tutorialFinishButton)){
            // Records that the tutorial has been shown before leaving, and before the claim-place
            // screen starts.
            MiscPrefs.getInstance(this).setHasClaimPlaceTutorialShown(true);
            // getGeoInfo returns null when parsing fails, and that null is passed on unchanged.
            startActivity(ClaimPlaceActivity.createIntent(this, getGeoInfo()));
            finish();
            // Called right after finish so the fade animations replace the default transition.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Routes titles to the in-layout title TextView instead of the window title, so it needs the
     * bound views to exist.
     */
    @Override public void setTitle(int id) {
        activityTitle.setText(id);
    }

    @Override public void setTitle(CharSequence title) {
        activityTitle.setText(title);
    }

    public GeoInfo getGeoInfo() {
        try {
            // Rebuilds the GeoInfo from the JSON string in the extra; a JSONException is logged
            // and the method falls through to return null.
            return GeoInfo.deflate(new JSONObject(getIntent().getStringExtra(EXTRA_DATA)));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Intent createIntent(Context context, GeoInfo geoInfo) {
        Intent intent = new Intent(context, ClaimPlaceTutorialActivity.class);
        // geoInfo must be non-null, since it is dereferenced to produce the JSON string stored in
        // the extra.
        intent.putExtra(EXTRA_DATA, geoInfo.toJSONObject().toString());
        return intent;
    }

    /**
     * Builds each tutorial page on demand; instantiateItem returns the page view itself as the
     * key, which isViewFromObject compares by identity.
     */
    private static class TutorialPagerAdapter extends PagerAdapter {
        private Context context;
        private List<TutorialPage> pages;

        public TutorialPagerAdapter(Context context, List<TutorialPage> pages) {
            super();
            this.context = context;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh RelativeLayout wrapping the inflated page layout. context is
            // cast to Activity, so the adapter must be built with an Activity.
            RelativeLayout layout = new RelativeLayout(context);

            layout.addView(
                    ((Activity) context).getLayoutInflater().inflate(R.layout.claim_place_tutorial, null),
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            ScaleTypeVideoView video = (ScaleTypeVideoView) layout.findViewById(R.id.tutorial_video);
            TextView title = (TextView) layout.findViewById(R.id.tutorial_title);
            TextView text = (TextView) layout.findViewById(R.id.tutorial_text);

            video.setScaleType(ScaleTypeVideoView.ScaleType.CENTER_CROP);

            // imageResId is turned into a resource URI and played as video, which is why the pages
            // use R.raw ids.
            video.setDataSource(context, ViewUtils.getResourceUri(context, pages.get(position).imageResId));
            // Playback starts when the page is created, so pages the pager builds ahead of the
            // visible one also play.
            video.startPlayback();
            video.setLooping(true);
            video.setVisibility(View.VISIBLE);
            // Clip the video to a circle
            video.setOutlineProvider(new ViewOutlineProvider() {
                @Override public void getOutline(View view, Outline outline) {
                    // The oval spans the view's full bounds, so a square video view is clipped to
                    // a circle.
                    outline.setOval(new Rect(0, 0, view.getWidth(), view.getHeight()));
                }
            });
            // Without this call the outline would only affect shadows, not clip the video.
            video.setClipToOutline(true);
            title.setText(pages.get(position).title);
            text.setText(pages.get(position).text);

            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the wrapper layout returned by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Plain holder for one page: imageResId is a raw resource id that the adapter plays as video,
     * and title and text go straight into TextViews.
     */
    public static class TutorialPage {
        public int imageResId;
        public CharSequence title;
        public CharSequence text;

        public TutorialPage(int imageRes, CharSequence title, CharSequence text) {
            this.imageResId = imageRes;
            this.title = title;
            this.text = text;
        }
    }
}
