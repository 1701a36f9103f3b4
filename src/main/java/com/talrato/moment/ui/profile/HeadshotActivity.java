/*
 * A full-screen media viewer opened with an intent that carries an int "type" and a string "data"
 * id. The type decides which views are sized to the screen width and what is loaded into them.
 * Views are bound in initLayout, which must run before setupMedia and setupTouchListener because
 * both use the bound fields. Dragging the content down moves it and fades it, and releasing past a
 * third of the height closes the screen. Every finish plays the fade/slide-out transition, and the
 * video view is released in onDestroy.
 */
package com.talrato.moment.ui.profile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.ScaleTypeVideoView;
import com.talrato.moment.widget.easyview.FreeLayout;

public class HeadshotActivity extends AppCompatActivity {

    @BindView(R.id.free_layout)
    FreeLayout freeLayout;
    @BindView(R.id.view_layout)
    FrameLayout viewLayout;
    @BindView(R.id.button_close)
    ImageButton mCloseButton;
    @BindView(R.id.image_view)
    ImageView mImageView;
    @BindView(R.id.videoview)
    ScaleTypeVideoView mVideoView;

    /**
     * The raw Y of the last ACTION_DOWN. Raw screen coordinates stay stable while the padding
     * shifts the content under the finger.
     */
    private float lastTouchY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        setupMedia();
        setupTouchListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initLayout() {
        setPortraitIfRequired();
        setContentView(R.layout.activity_headshot);
        ButterKnife.bind(this);
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * By default the image is shown and the video view is hidden. Each branch below only sizes
     * views and starts loading.
     */
    private void setupMedia() {
        mCloseButton.setOnClickListener(this::onCloseClick);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.INVISIBLE);

        // Type 4097, also the default when the extra is missing: a square, screen-width image
        // loaded through loadHeadshot with true.
        if (getMediaType() == 4097) {
            mImageView.getLayoutParams().width = ViewUtils.getScreenWidth();
            mImageView.getLayoutParams().height = ViewUtils.getScreenWidth();
            mImageView.requestLayout();
            UserUtils.loadHeadshot(this, getIntent().getStringExtra("data"), true, mImageView);
        } else if (getMediaType() == 4099) {
            mImageView.getLayoutParams().width = ViewUtils.getScreenWidth();
            mImageView.getLayoutParams().height = ViewUtils.getScreenWidth() / 2;
            mImageView.requestLayout();
            loadImage(mImageView, getIntent().getStringExtra("data"));
        } else if (getMediaType() == 4098) {
            mImageView.getLayoutParams().width = ViewUtils.getScreenWidth();
            mImageView.getLayoutParams().height = ViewUtils.getScreenWidth();
            mImageView.requestLayout();
            UserUtils.loadHeadshot(this, getIntent().getStringExtra("data"), false, mImageView);
            //setup videoview
            mVideoView.getLayoutParams().width = ViewUtils.getScreenWidth();
            mVideoView.getLayoutParams().height = ViewUtils.getScreenWidth();
            mVideoView.requestLayout();
            loadVideo(mVideoView, getIntent().getStringExtra("data"));
        } else if (getMediaType() == 4100) {
            //show both the image and the video
            mImageView.getLayoutParams().width = ViewUtils.getScreenWidth();
            mImageView.getLayoutParams().height = ViewUtils.getScreenWidth() / 2;
            mImageView.requestLayout();
            loadImage(mImageView, getIntent().getStringExtra("data"));

            mVideoView.getLayoutParams().width = ViewUtils.getScreenWidth();
            mVideoView.getLayoutParams().height = ViewUtils.getScreenWidth() / 2;
            mVideoView.requestLayout();
            loadVideoAlternate(mVideoView, getIntent().getStringExtra("data"));
        }
    }

    private void setupTouchListener() {
        freeLayout.setOnTouchListener(this::onSwipeTouch);
    }

    // Dragging down moves and fades the content; releasing past a third of the height closes the screen.
    private boolean onSwipeTouch(View v, MotionEvent event) {
        // Starts at 0, so events other than a move or release, such as a cancel, snap the content
        // back and restore full opacity.
        float padding = 0;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getRawY();
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                padding = event.getRawY() - lastTouchY;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                padding = event.getRawY() - lastTouchY;

                // The threshold uses integer division. With a height of 1000 it is 333, so
                // releasing after a 334 px drag closes the screen and 333 px snaps back.
                if (padding > freeLayout.getHeight() / 3) {
                    finish();
                } else {
                    // A short release resets the offset so that the code below restores padding
                    // and alpha.
                    padding = 0;
                }
            }
        }
        // Upward drags give a negative offset and are clamped to no padding.
        if (padding > 0) {
            viewLayout.setPadding(0, (int) padding, 0, 0);
        } else {
            viewLayout.setPadding(0, 0, 0, 0);
        }
        if (padding <= 0) {
            viewLayout.setAlpha(1);
        } else if (padding >= freeLayout.getHeight() / 3) {
            viewLayout.setAlpha(0);
        } else {
            // Opacity falls linearly over the first third. With a height of 900, a 150 px drag
            // gives 1 - 150/300 = 0.5.
            viewLayout.setAlpha(1 - (padding / (freeLayout.getHeight() / 3)));
        }
        // Consuming every event, including ACTION_DOWN, keeps the move and up events of the
        // gesture coming to this listener.
        return true;
    }

    private void loadImage(ImageView imageView, String postId) {
        ImageLoader.with(this).load(UserUtils.getCoverUrl(postId)).filePath(UserUtils.getCoverFile(postId).getPath()).enabled(true).into(imageView);
    }

    private void loadVideo(ScaleTypeVideoView videoView, String postId) {
        UserUtils.playHeadshotVideoById(this, postId, videoView, false, false, null);
    }

    private void loadVideoAlternate(ScaleTypeVideoView videoView, String postId) {
        UserUtils.playCoverVideo(this, postId, videoView, false, false, null);
    }

    private int getMediaType() {
        return getIntent().getIntExtra("type", 4097);
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish so the same exit animation plays for the close button and
        // for the swipe.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded against a null field, then the video view's player is released.
        if (mVideoView != null) mVideoView.release();
    }

    private void setPortraitIfRequired() {
        ViewUtils.setPortraitIfRequired(this);
    }
}
