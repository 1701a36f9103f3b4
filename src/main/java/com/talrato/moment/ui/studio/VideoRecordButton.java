/*
 * Shows the record button image for one of four states held in state. setState picks a static
 * drawable or, for paused, starts a frame animation, then records the new value. The public
 * methods each map to a fixed state. pause and pausePreview both select state 1.
 */
package com.talrato.moment.ui.studio;

import android.content.Context;
import android.util.AttributeSet;

import com.talrato.moment.R;
import com.talrato.moment.util.AnimationUtil;
import com.talrato.moment.widget.AdaptedImageView;

public class VideoRecordButton extends AdaptedImageView {

    // 0 : off, 1 : paused, 2 : recording, 3 : next
    private int state = 0;

    public VideoRecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only this constructor applies the state-0 image. The other two leave the image set by
        // the superclass and state at 0.
        setState(0);
    }

    public VideoRecordButton(Context context) {
        super(context);
    }

    public VideoRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPaused() {
        return state == 1;
    }

    private void setState(int state) {
        // Leaving state 1 stops the pause animation, because states 2 and 3 call stopAnimation
        // first. A value outside 0 to 3 is stored without changing the image.
        switch (state) {
            case 0:
                setImageResource(R.drawable.selector_btn_main_record);
                break;
            case 1:
                AnimationUtil.startAnimation(this, R.drawable.tab_pausing);
                break;
            case 2:
                AnimationUtil.stopAnimation(this);
                setImageResource(R.drawable.selector_btn_main_recording);
                break;
            case 3:
                AnimationUtil.stopAnimation(this);
                setImageResource(R.drawable.selector_btn_main_record_next);
                break;
        }
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void pause() {
        setState(1);
    }

    public void pausePreview() {
        setState(1);
    }

    public void startRecording() {
        setState(2);
    }

    public void startNextRecording() {
        setState(3);
    }

    public void reset() {
        setState(0);
    }
}
