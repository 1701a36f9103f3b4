/*
 * Overlays an animated avatar image and a caption on a map, anchored above a marker and standing
 * in for it while shown. play computes the avatar's screen box from the marker's projected point
 * and the layer's current avatar size. If the box is on screen, it positions the view through
 * RelativeLayout margins and asks the layer for the animation file. The download callback decodes
 * the file on the UI thread, starts playback, sets avatarPlaying and fades the marker to alpha 0.
 * After that, updatePosition only moves, shows or hides the view. releaseView stops playback,
 * detaches the view and marks it released so that a late download is ignored. setMarker and
 * setAvatarGeo must be called before play or updatePosition, since both read the marker and
 * avatarGeo.
 */
package com.talrato.moment.widget.avatar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.rastermill.FrameSequence;
import android.support.rastermill.FrameSequenceImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.AvatarCache;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.model.AvatarGeo;
import com.talrato.moment.sdk.model.poi.LatestPost;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileInputStream;

public class AvatarVideoView extends FrameLayout {
    private static final String TAG = "AvatarVideoView";

    /**
     * Supplies the map, the parent avatar layout, the shared avatar size and the file download.
     * Every size and position below is read from it.
     */
    private final AvatarLayer mapContext;

    private Marker marker;
    /**
     * Set by releaseView and never cleared. loadAnimation checks it so that a download finishing
     * after release does not restart playback.
     */
    private boolean released = false; // true if released that is not usable
    /**
     * Set only after a successful decode in loadAnimation and cleared by releaseView.
     * updatePosition uses it to choose between a plain reposition and a full play.
     */
    private boolean avatarPlaying = false;

    private AvatarGeo avatarGeo;

    private FrameSequenceImageView avatarImage;
    private RelativeLayout avatarLayout;
    private TextView captionText;
    private RelativeLayout captionLayout;

    // avatar size, updated from the map context
    private int width, height;
    /**
     * maxWidth and minWidth bound the range that the expand and shrink animations map width into.
     * width and height start at 96 by 121 dp and are overwritten from the layer on each play or
     * update.
     */
    private int maxWidth, minWidth;

    /**
     * Only set and read through setLoading and isLoading; no logic in this class consults it.
     */
    private boolean loading = false;

    public AvatarVideoView(AvatarLayer mapContext) {
        super(mapContext.context);
        this.mapContext = mapContext;
        this.maxWidth = ViewUtils.dpToPixels(AvatarCache.AVATAR_SIZE);
        this.minWidth = ViewUtils.dpToPixels(96f);
        this.width = ViewUtils.dpToPixels(96f);
        this.height = ViewUtils.dpToPixels(121f);
        setup(mapContext.context);
    }

    private void setup(Context context) {
        // Starts hidden. The view becomes visible only once an animation has loaded, or is already
        // playing, and the marker's box is on screen.
        setVisibility(GONE);

        // inflate the map_avatar_view layout
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.map_avatar_view, null);
        // The layout is inflated with a null root, so the root's own layout attributes are dropped
        // and addView gives it default frame parameters.
        this.addView(rootView);
        this.captionLayout = rootView.findViewById(R.id.caption_layout);
        this.avatarLayout = rootView.findViewById(R.id.avatar_layout);
        this.captionText = rootView.findViewById(R.id.caption_text);
        this.avatarImage = rootView.findViewById(R.id.avatar_image);
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    public Point getProjectionPoint() {
        // Converts the marker's map position to screen pixels of the map view, so setMarker must
        // have been called first.
        return mapContext.getMapPage().getMap().getProjection().toScreenLocation(marker.getPosition());
    }

    /**
     * Sets the avatar data shown by this view.
     */
    public void setAvatarGeo(AvatarGeo avatarGeo) {
        // The argument must not be null, since its user is logged first. play, updatePosition and
        // getPost all read this field.
        Logger.logDebug("[setAvatarGeo] avatarGeo: "+avatarGeo.user);
        this.avatarGeo = avatarGeo;
    }

    public AvatarGeo getAvatarGeo() {
        return avatarGeo;
    }

    public LatestPost getPost() {
        // Null when the avatar has no latest post, in which case play and updatePosition leave the
        // view hidden.
        return avatarGeo.post;
    }

    /**
     * Before the first successful load this falls back to play(false), which starts the download.
     * Afterwards it only moves the playing view and shows or hides it.
     */
    public void updatePosition() {
        if (!avatarPlaying) {
            play(false);
            return;
        }

        width = mapContext.getAvatarWidth();
        height = mapContext.getAvatarHeight();

        Point p = getProjectionPoint();

        Rect visibleRect = new Rect();
        mapContext.getAvatarLayout().getLocalVisibleRect(visibleRect);

        // The box is centred horizontally on the marker point and sits entirely above it. With
        // width 300, height 378 and the point at (500, 800), it spans x 350..650 and y 422..800.
        // width/2 truncates, so an odd width of 301 still gives 150 on each side.
        int avatarLeft = p.x - width/2;
        int avatarRight = p.x + width/2;
        int avatarTop = p.y - height;
        int avatarBottom = p.y;

        if (getPost() == null) {
            this.setVisibility(GONE);
            return;
        }

        // show only if a corner lies inside the visible avatar layout
        if (visibleRect.contains(avatarLeft, avatarTop) || visibleRect.contains(avatarRight, avatarTop) ||
                visibleRect.contains(avatarLeft, avatarBottom) || visibleRect.contains(avatarRight, avatarBottom)) {
            ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin = avatarLeft;
            ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin = avatarTop;
            // The margins set just above place the box's top-left corner in the parent, which must
            // be a RelativeLayout for the cast to succeed. requestLayout makes the new margins
            // take effect.
            this.requestLayout();
            // Once visible, the avatar replaces the marker visually, so the marker is faded to
            // alpha 0 rather than removed.
            this.setVisibility(VISIBLE);

            // hide marker
            hideMarker();
        } else {
            // An off-screen box is hidden but playback state is kept, so a later update can show
            // it again without reloading.
            this.setVisibility(GONE);
        }
    }

    /**
     * Flow: optionally restore the marker, hide this view, recompute the box, and if it is on
     * screen lay out the caption and avatar. An already playing avatar is simply shown; otherwise
     * the file is requested and the view stays hidden until loadAnimation runs. With onlyAnimation
     * true the marker's alpha is left as it is and the bounce plays once loaded.
     */
    public synchronized void play(boolean onlyAnimation) {
        Logger.logDebug("[AvatarVideoView play] isReleased -> "+ released +", isAvatarPlaying -> "+avatarPlaying);
        // The marker is made visible first so that something marks the spot while this view is
        // hidden and loading.
        if (!onlyAnimation)
            showMarker();
        this.setVisibility(GONE);

        width = mapContext.getAvatarWidth();
        height = mapContext.getAvatarHeight();

        Point p = getProjectionPoint();

        Rect visibleRect = new Rect();
        mapContext.getAvatarLayout().getLocalVisibleRect(visibleRect);

        int avatarLeft = p.x - width/2;
        int avatarRight = p.x + width/2;
        int avatarTop = p.y - height;
        int avatarBottom = p.y;

        // Without a post nothing is fetched and the view stays hidden. With onlyAnimation false
        // the marker remains visible in its place.
        if (getPost() == null) {
            return;
        }

        // show only if a corner lies inside the visible avatar layout
        if (visibleRect.contains(avatarLeft, avatarTop) || visibleRect.contains(avatarRight, avatarTop) ||
                visibleRect.contains(avatarLeft, avatarBottom) || visibleRect.contains(avatarRight, avatarBottom)) {
            ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin = avatarLeft;
            ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin = avatarTop;
            // An off-screen box never triggers a fetch, so repeated updatePosition calls keep
            // re-entering play until the box comes into view.
            this.requestLayout();
            captionLayout.setVisibility(View.VISIBLE);
            captionText.setText(avatarGeo.getCaptionOrPlace());
            Logger.logDebug("[avatarGeo play] avatarGeo.getCaptionOrPlace() -> "+avatarGeo.getCaptionOrPlace());

            // The avatar container takes the layer's current size, so size changes in the layer
            // reach the layout on every play.
            avatarLayout.getLayoutParams().width = width;
            avatarLayout.getLayoutParams().height = height;
            avatarLayout.requestLayout();

            // A playing avatar skips the download: the box is already positioned, so showing the
            // view is enough.
            if (avatarPlaying) {
                this.setVisibility(View.VISIBLE);
                return;
            }
            else {
                // onAvatarDownloaded returns to the UI thread before touching any views.
                AvatarVideoView self = this;
                mapContext.fetchFile(avatarGeo.user.id, avatarGeo.post.id, file ->
                    self.onAvatarDownloaded(onlyAnimation, file));
            }
        }
    }

    private void onAvatarDownloaded(boolean onlyAnimation, File file) {
        final File fileCopy = file;
        // runOnUi posts to the Activity's UI thread when the context is an Activity, and otherwise
        // runs the task inline.
        runOnUi( () -> this.loadAnimation(fileCopy, onlyAnimation));
    }

    private void loadAnimation(File file, boolean onlyAnimation) {
        // A release that happened while the file was downloading wins: nothing is decoded and the
        // view stays detached.
        if (released) return;
        // try-with-resources closes the stream after decoding. A decode or file error is printed
        // and leaves avatarPlaying false, so the next updatePosition calls play again.
        try (FileInputStream input = new FileInputStream(file)) {
            FrameSequence frameSequence = FrameSequence.decodeStream(input);
            this.avatarImage.setImageDrawable(new android.support.rastermill.FrameSequenceDrawable(frameSequence));
            this.avatarImage.start();
            // mark as start, this will be used as indicator
            avatarPlaying = true;
            this.setVisibility(VISIBLE);
            hideMarker();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after the try block, so the bounce plays whether or not decoding succeeded.
        if (onlyAnimation) {
            playBounceAnimation();
        }
    }

    public void release() {
        // Full release: the marker is shown again so the location stays marked after this view
        // goes away.
        releaseView(true);
    }

    /**
     * withMarker false leaves the marker's alpha unchanged, so a marker hidden by a playing avatar
     * stays hidden. released is never reset, so later downloads for this instance are ignored.
     */
    public void releaseView(boolean withMarker) {
        if (withMarker) showMarker();
        released = true;
        avatarPlaying = false;
        try {
            this.clearAnimation();
            this.avatarImage.stop();
            this.setVisibility(GONE);
            // The null check on the parent lets a second release pass without removing the view
            // twice.
            if (this.getParent() != null)
                ((ViewGroup)this.getParent()).removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideMarker() {
        // Requires setMarker. Alpha 0 keeps the marker on the map but invisible.
        marker.setAlpha(0f);
    }

    private void showMarker() {
        marker.setAlpha(1f);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /*
    * -------------- Animation ---------------
    * */
    // bounce after the avatar has been loaded
    private void playBounceAnimation() {
        // Timings: scale up runs 12*1*15 = 180 ms from 0.6 to 1.1, then scale down starts at 180
        // ms and runs 5*1*14 = 70 ms by a factor of 1/1.1. The set composes both, so the view ends
        // at 1.1 * (1/1.1) = 1. It pivots on its bottom centre, so it grows upward from the marker
        // point.
        int timeUnit = 1;
        float scale = 0.6f;
        int dur1 = 12*timeUnit*15;
        ScaleAnimation scaleUp = new ScaleAnimation(scale, 1.1f, scale, 1.1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
        scaleUp.setDuration(dur1);
        scaleUp.restrictDuration(dur1);

        int dur2 = 5*timeUnit*14;
        int offset2 = 12*timeUnit*15;
        ScaleAnimation scaleDown = new ScaleAnimation(1f, 1/1.1f, 1f, 1/1.1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
        scaleDown.setDuration(dur2);
        scaleDown.restrictDuration(dur2);
        scaleDown.setStartOffset(offset2);

        AnimationSet animations = new AnimationSet(true);
        animations.addAnimation(scaleUp);
        animations.addAnimation(scaleDown);
        animations.setFillAfter(true);
        this.startAnimation(animations);

        AvatarVideoView self = this;
        // Cleared after 180 + 70 = 250 ms, the full length of the set, so fillAfter does not leave
        // a transformation attached.
        postDelayed(() -> self.onBounceEnd(), (dur1+dur2));
    }

    private void onBounceEnd() {
        this.clearAnimation();
    }

    public void playExpandAnimation() {
        // sPos maps width onto 0..1 between minWidth and maxWidth, and is 1 when that range is
        // empty. For example, with minWidth 288 px and maxWidth 576 px, a width of 432 gives 0.5.
        float sPos = maxWidth-minWidth > 0 ? (float)(width-minWidth)/(maxWidth-minWidth) : 1;

        // target scales of the steps; each animation scales relative to the previous one
        float s1e = 0.2f * sPos + 0.7f;
        // At sPos 0 the steps reach 0.7, 0.7, 1.46, 1.55 and 1.33; at sPos 1 they reach 0.9, 0.9,
        // 1.10, 1.13 and 1.0. Smaller avatars therefore dip and overshoot more.
        float s2e = s1e;
        float s3e = 1.46f - 0.36f * sPos;
        float s4e = 1.55f - 0.42f * sPos;
        float s5e = 1.33f - sPos * 0.33f;

        // Each step starts at 1 and multiplies the previous result, pivoting on the bottom centre.
        // A1 squeezes to s1e over 0 to 33 ms, A2 holds it to 67 ms, A3 grows to s3e by 133 ms, A4
        // reaches s4e by 167 ms and A5 settles at s5e by 267 ms.
        ScaleAnimation scaleA1 = new ScaleAnimation(1f, s1e, 1f, s1e,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
        scaleA1.setDuration(33);
        scaleA1.restrictDuration(33);

        ScaleAnimation scaleA2 = new ScaleAnimation(1f, s2e/s1e, 1f, s2e/s1e,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
        scaleA2.setDuration(34);
        scaleA2.restrictDuration(34);
        scaleA2.setStartOffset(33);

        ScaleAnimation scaleA3 = new ScaleAnimation(1f, s3e/s1e, 1f, s3e/s1e,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
        scaleA3.setDuration(66);
        scaleA3.restrictDuration(66);
        scaleA3.setStartOffset(67);

        ScaleAnimation scaleA4 = new ScaleAnimation(1f, s4e/s3e, 1f, s4e/s3e,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
        scaleA4.setDuration(34);
        scaleA4.restrictDuration(34);
        scaleA4.setStartOffset(133);

        ScaleAnimation scaleA5 = new ScaleAnimation(1f, s5e/s4e, 1f, s5e/s4e,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
        scaleA5.setDuration(100);
        scaleA5.restrictDuration(100);
        scaleA5.setStartOffset(167);

        // The factor s5e/s5e is 1, so this step holds the s5e scale from 267 ms to 967 ms.
        ScaleAnimation scaleA6 = new ScaleAnimation(1f, s5e/s5e, 1f, s5e/s5e,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
        scaleA6.setDuration(700);
        scaleA6.restrictDuration(700);
        scaleA6.setStartOffset(267);

        AnimationSet animations = new AnimationSet(true);
        animations.addAnimation(scaleA1);
        animations.addAnimation(scaleA2);
        animations.addAnimation(scaleA3);
        animations.addAnimation(scaleA4);
        animations.addAnimation(scaleA5);
        animations.addAnimation(scaleA6);
        // fillAfter keeps the view at s5e after the set ends, and playShrinkAnimation starts from
        // that same s5e.
        animations.setFillAfter(true);
        this.startAnimation(animations);
    }

    public void playShrinkAnimation() {
        // This must use the same width as the preceding expand for s5e to match. width changes
        // only in play and updatePosition.
        float sPos = maxWidth-minWidth > 0 ? (float)(width-minWidth)/(maxWidth-minWidth) : 1;

        float s5e = 1.33f - sPos * 0.33f;

        // Scales from s5e back to 1 in 100 ms, for example 1.33 to 1 at sPos 0, with the same
        // bottom-centre pivot.
        ScaleAnimation scaleS5 = new ScaleAnimation(s5e, 1f, s5e, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
        scaleS5.setDuration(100);
        scaleS5.restrictDuration(100);
        scaleS5.setFillAfter(true);

        this.startAnimation(scaleS5);

        // Clears the finished animation at 100 ms, its own duration, leaving the view at its
        // untransformed size.
        postDelayed(() -> onShrinkEnd(), 100);
    }

    private void onShrinkEnd() {
        this.clearAnimation();
    }
    /*
    * -------------- Animation end ------------
    * */

    private void runOnUi(Runnable runnable) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(runnable);
        }
        else runnable.run();
    }

    @Override
    public void setScaleX(float scaleX) {
        // Only the avatar image is scaled. The caption and the frame itself keep their size, and
        // super is not called.
        this.avatarImage.setScaleX(scaleX);
    }

    public boolean hitsAvatar(int x, int y) {
        Point p = getProjectionPoint();
        // The hit box is the middle half of the image horizontally, and vertically the band
        // between 3/4 and 1/4 of the image height above the marker point. A 200 x 240 image at
        // (500, 800) hits x 450..550 and y 620..740. Before layout the sizes are 0, the rect is
        // empty and nothing hits.
        int avatarLeft = p.x - avatarImage.getWidth()/4;
        int avatarRight = p.x + avatarImage.getWidth()/4;
        int avatarTop = p.y - avatarImage.getHeight()*3/4;
        int avatarBottom = p.y - avatarImage.getHeight()/4;
        Rect rect = new Rect(avatarLeft, avatarTop, avatarRight, avatarBottom);
        return rect.contains(x, y);
    }

    public boolean hitsCaption(int x, int y) {
        Point p = getProjectionPoint();
        int capLeft = p.x - captionLayout.getWidth()/2;
        int capRight = p.x + captionLayout.getWidth()/2;
        // The caption is taken to sit at the top of this view. Its box starts this view's height
        // above the marker point, is as tall as the caption layout and is centred on the point.
        int capTop = p.y - this.getHeight();
        int capBottom = p.y - this.getHeight() + captionLayout.getHeight();
        Rect rect = new Rect(capLeft, capTop, capRight, capBottom);
        return rect.contains(x, y);
    }
}
