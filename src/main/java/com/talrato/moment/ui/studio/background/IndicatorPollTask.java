/*
 * Runs every 50 ms on the Timer started in PanoramaCameraPage.onStart. It reads the capture
 * library's shooting indicators and moves and animates the aim frame to match. Percentage, pitch
 * and orientation come from a map keyed by ShootingIndicatorsEnum names. Orientation 1 with
 * progress past one half stops the capture; otherwise the frame's x and a direction hint are
 * computed here and applied on the UI thread. lastDirection persists across runs, so an animation
 * restarts only when the hint changes.
 */
package com.talrato.moment.ui.studio.background;

import android.view.animation.AnimationUtils;

import com.dermandar.dmd_lib.DMD_Capture;
import com.talrato.moment.R;

import java.util.Map;
import java.util.TimerTask;

class IndicatorPollTask extends TimerTask {

    final PanoramaCameraPage page;
    /**
     * 0 stands for no hint, which updateAimDirection handles in its default branch.
     */
    int lastDirection = 0;
    
    IndicatorPollTask(PanoramaCameraPage o) {
        page = o;
    }

    @Override public void run() {
        Map aimStatus = page.capture.h();
        // The casts assume the map holds Doubles for percentage and pitch and an Integer for
        // orientation.
        double shotPos = (Double) aimStatus.get(DMD_Capture.ShootingIndicatorsEnum.percentage.name());
        double shotPitch = (Double) aimStatus.get(DMD_Capture.ShootingIndicatorsEnum.pitch.name());
        int orientation = (Integer) aimStatus.get(DMD_Capture.ShootingIndicatorsEnum.orientation.name());
        // stopCapture posts resetCapture to the UI thread, so the strip and counters return to
        // their state before the first shot.
        if((orientation == 1) && (shotPos > 0.5)) {
            page.stopCapture();
        } else {
            boolean isShotPitch = (shotPitch > 0.0);
            // In vertical mode only aimOffset is used; otherwise progress adds a fraction of a
            // thumbnail width. For example, aimOffset -12px, shotPos 0.5 and a 150px width give
            // -12 + 75 = 63px.
            double offset = page.aimOffset + (orientation == 1 ? 0.0 : shotPos * PanoramaCameraPage.THUMB_WIDTH_ALIAS);
            // UI task
            if(page.isAdded()) page.getActivity().runOnUiThread(() -> updateAim(isShotPitch, orientation, shotPos, (float) offset));
        }
    }

    final void updateAim(boolean isShotPitch, int orientation, double shotPos, float offset) {
        // While vertical no hint is shown; otherwise a positive pitch asks for down and anything
        // else for up.
        int dir = page.isVertical ? 0 : (isShotPitch ? R.drawable.direction_prompt_down : R.drawable.direction_prompt_up);
        // With at least one shot besides the placeholder and orientation -1, progress overrides
        // the pitch hint: above 1.0 asks for left and exactly 0.0 for right.
        if((page.thumbnailAdapter.getItemCount() > 1) && (orientation == -1)) {
            if(shotPos > 1.0) dir = R.drawable.direction_prompt_left;
            else if(shotPos == 0.0) dir = R.drawable.direction_prompt_right;
        }
        // Checked again because the posted runnable can run after the page has been detached.
        if(page.isAdded()) {
            updateAimDirection(dir);
            page.mAimContainer.setX(offset);
        }
    }

    private void updateAimDirection(int direction) {
        // An unchanged hint does nothing, so a running animation is not restarted on every 50 ms
        // poll.
        if(direction != lastDirection) {
            switch(direction) {
            case R.drawable.direction_prompt_down:
                page.mAimImageView.startAnimation(AnimationUtils.loadAnimation(page.getContext(), R.anim.aim_down));
                break;
            case R.drawable.direction_prompt_left:
                page.mAimImageView.startAnimation(AnimationUtils.loadAnimation(page.getContext(), R.anim.aim_left));
                break;
            case R.drawable.direction_prompt_right:
                page.mAimImageView.startAnimation(AnimationUtils.loadAnimation(page.getContext(), R.anim.aim_right));
                break;
            case R.drawable.direction_prompt_up:
                page.mAimImageView.startAnimation(AnimationUtils.loadAnimation(page.getContext(), R.anim.aim_up));
                break;
            default:
                page.mAimImageView.clearAnimation();
                break;
            }
            // A hint of 0 removes the image, after the default branch above has cleared the
            // animation.
            if(direction == 0) page.mAimImageView.setImageDrawable(null);
            else page.mAimImageView.setImageResource(direction);
            lastDirection = direction;
        }
    }
}
