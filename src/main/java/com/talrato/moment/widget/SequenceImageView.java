/*
 * Builds a full-size slide show from drawable resources. setImageResource stacks one ImageView per
 * resource in an inner container, all invisible, then shows the only image or starts a loop. The
 * loop has showFrame fade a frame in and post a 3000 ms callback. That callback runs onFrameFaded,
 * which fades the frame out, hides it and shows the next one, wrapping around. The cycle counter
 * is the state they share: it stops callbacks from an earlier image set once the images are
 * replaced.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talrato.moment.R;
import com.talrato.moment.widget.easyview.FreeLayout;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * A utility class for slide show view.
 */
public class SequenceImageView extends FreeLayout {
    private FreeLayout container;
    private List<ImageView> imageViews = Lists.newArrayList();
    /**
     * Bumped on each setImageResource call; posted frame callbacks compare it with the value they
     * captured and do nothing if it changed.
     */
    private int cycle;

    public SequenceImageView(Context context) {
        super(context);
        container = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setImageResource(int... resIds) {
        final Context context = getContext();
        cycle++;
        container.removeAllViews();
        imageViews.clear();
        for (int i = 0; i < resIds.length; ++i) {
            ImageView v = container.addFreeView(new ImageView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            v.setImageResource(resIds[i]);
            v.setVisibility(View.INVISIBLE);
            imageViews.add(v);
        }
        // Two or more images start the timed loop; one image is simply shown; an empty call leaves
        // nothing visible.
        if (imageViews.size() > 1) {
            showFrame(0);
        } else if (imageViews.size() > 0) {
            imageViews.get(0).setVisibility(View.VISIBLE);
        }
    }

    private void showFrame(int frameNum) {
        final Context ctx = getContext();
        Animation fadeIn = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(ctx, R.anim.fade_out);

        imageViews.get(frameNum).setVisibility(View.VISIBLE);
        imageViews.get(frameNum).startAnimation(fadeIn);
        // Captured so the delayed callback can tell whether setImageResource ran again while it
        // waited.
        final int current = cycle;
        imageViews.get(frameNum).postDelayed(() -> {
            if (current == cycle) {
                onFrameFaded(frameNum, fadeOut);
            }
        }, 3000);
    }

    private void onFrameFaded(int frameNum, Animation fadeOut) {
        imageViews.get(frameNum).startAnimation(fadeOut);
        imageViews.get(frameNum).setVisibility(View.INVISIBLE);
        // The modulo wraps back to the first frame, e.g. with three images frame 2 is followed by
        // (2 + 1) % 3 = 0.
        showFrame((frameNum + 1) % imageViews.size());
    }
}
