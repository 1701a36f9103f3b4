/*
 * Tracks playback progress for one post page by running a loop of what=1 messages on this Handler
 * every 30 ms and pushing each position into the page's progress indicator. startPlayback reads
 * the position and duration from the shared current player and retries the duration lookup.
 * startPlaybackWithDuration instead advances the position in fixed 30 ms steps up to a given
 * length. Each start clears pending messages and resets the fields, so starts can be repeated;
 * stopObserving also zeroes the state, and pauseObserving only cancels the loop. When the position
 * reaches the duration, a video_progress_completed broadcast carries the video id, while a long
 * stall ends the loop with only a log line.
 */
package com.talrato.moment.ui.post;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talrato.moment.base.Logger;
import com.talrato.moment.ui.post.pager.PlayerPager;
import com.talrato.moment.ui.post.pager.VideoPlayer;

/**
 * controller to update the progress for a post, used by {@code PostPage}.
 * Built with self message loop.
 */
public class PlaybackProgressObserver extends Handler {

    private static final String TAG = "k";

    /**
     * The page supplies the progress indicator, control toggling, delayed posting and the
     * broadcast used on each tick.
     */
    private final PostPage page;
    /**
     * Captured once at construction and used only in log lines.
     */
    private final int pageIndex;

    private String videoId;
    /**
     * Highest position seen, in milliseconds; while the player is being observed it only moves
     * forward once the baseline is set.
     */
    private long position;
    /**
     * Integer.MAX_VALUE means the duration is not known yet.
     */
    private long maxDuration;
    /**
     * stalledTicks grows by 30 on each tick with no change, so it roughly counts milliseconds of
     * stall; durationRetries limits duration lookups to 10.
     */
    private int stalledTicks, durationRetries;
    private boolean externalDuration, started;

    public PlaybackProgressObserver(PostPage page) {
        this.page = page;
        pageIndex = page.getPagePosition();
    }

    /**
     * Messages are handled here directly; what 2 does nothing and only keeps the loop from being
     * rescheduled.
     */
    @Override
    public void dispatchMessage(final Message msg) {
        switch (msg.what) {
            case 1:    // observing playback
                // In simulated mode with a 1000 ms duration, the position goes 30, 60 and so on up
                // to 990, then is clamped to 1000 on the 34th tick, which ends the loop with the
                // completion broadcast.
                if (externalDuration) {
                    // advance by fixed ticks up to the given duration
                    position = Math.min(maxDuration, position + 30);
                } else {
                    final VideoPlayer player = PlayerPager.getInstance().getCurrentPlayer();

                    // The position is read on every tick, even before playback begins; a value of
                    // 0 means nothing has played yet, so duration lookup and start handling wait
                    // for a positive value.
                    int pos = (int) player.getCurrentPosition();    // in milliseconds
                    if (pos > 0) {
                        // check the duration!!
                        if (maxDuration == Integer.MAX_VALUE && durationRetries++ < 10) {

                            // This lookup is tried on at most 10 ticks with a positive position;
                            // if all of them fail, maxDuration stays at Integer.MAX_VALUE and only
                            // a stall timeout or a stop ends the loop.
                            long duration = player.getDuration();    // it may take time to return the duration
                            if (duration > 0) {

                                // Once set, the duration is not looked up again for this video.
                                maxDuration = duration;
                                page.mProgressIndicator.setMax((int) maxDuration);
                                Logger.debugWithTag(TAG, Integer.toHexString(hashCode()), "  -> id: " + videoId + " get max duration: " + maxDuration);

                            } else {

                                // retry later
                                Logger.errorWithTag(TAG, Integer.toHexString(hashCode()), "  -> id: " + videoId + " cannot get max duration. retry: " + durationRetries);
                            }    // if

                        }    // if

                        // The first positive position becomes the baseline, and the texture view
                        // is shown 100 ms later, once per start.
                        if (!started) {
                            started = true;
                            position = pos;
                            page.postToHandlerDelayed(page::showTextureView, 100);
                        }
                    }    // if

                    // The check runs before the increment, so the log line fires on the second
                    // equal tick in a row, when the counter already holds 30; the tick that sets
                    // the baseline already counts as stalled.
                    if (pos == position) {
                        if (stalledTicks == 30) {
                            Logger.errorWithTag(TAG, "0x" + Integer.toHexString(hashCode()), "  -> id: " + videoId + ", position " + pos + " didn't proceed after 30 ticks.");
                        }
                        stalledTicks += 30;
                    } else {
                        // Any change, forward or backward, clears the stall count.
                        stalledTicks = 0;
                    }

                    // valid if position less than MAX only
                    int truePos = maxDuration > 0 ? (int) Math.min(pos, maxDuration) : pos;
                    // The position is clamped to a known duration, but the MAX_VALUE placeholder
                    // never clamps; only a larger value is kept, so a backward seek leaves the
                    // indicator where it was.
                    if (truePos > position) {
                        position = truePos;
                    }
                }

                // Runs in both modes on every tick, including the last one.
                page.mProgressIndicator.setProgress(videoId, (int) position);
                // Past 95 percent the controls are disabled, so for a 10000 ms video that means
                // any position above 9500; while the duration is unknown the ratio stays near
                // zero.
                if (position * 1f / maxDuration > 0.95f) {
                    page.setControlsEnabled(false);
                }

                // send next message after 30 ms
                if (stalledTicks > 500 * 30) {

                    // there are something went wrong, debug it!!
                    Logger.errorWithTag(TAG, "0x" + Integer.toHexString(hashCode()), "  -> id: " + videoId + ", " + "position " + position + " stop observing due to timeout=" + 500 * 30);

                } else {

                    // Reached only while the stall count is at most 15000, that is, up to 500
                    // unchanged 30 ms ticks; the next stalled tick ends the loop with just a log
                    // line. A position at or past the duration ends the loop with the broadcast.
                    if (position >= maxDuration) {
                        // completed
                        Logger.warnWithTag(TAG, "0x" + Integer.toHexString(hashCode()), "  -> hit_max_duration { id: " + videoId + ", position: " + position + ", duration: " + maxDuration + " }");
                        page.sendLocalBroadcast(new Intent("video_progress_completed").putExtra("data", videoId));
                    } else {
                        // Rescheduling is the only thing that keeps the loop alive; each start,
                        // stop or pause first removes this pending message.
                        sendEmptyMessageDelayed(1, 30);
                    }
                }
                break;

            // Nothing is rescheduled here; the loop was already cancelled by
            // removeCallbacksAndMessages before this message was sent.
            case 2:    // stop observing
                break;
        }    // switch
    }    // dispatchMessage

    /**
     * Last observed or simulated position, in milliseconds.
     */
    public long getPosition() {
        return position;
    }

    public void startPlayback(String id) {

        Logger.debugWithTag(TAG, "0x" + Integer.toHexString(hashCode()), "start { page: " + pageIndex + ", id: " + id + " }");

        videoId = id;
        position = 0;
        // MAX_VALUE marks the duration as unknown until the loop reads it from the player.
        maxDuration = Integer.MAX_VALUE;
        stalledTicks = durationRetries = 0;
        started = externalDuration = false;    // reset

        page.mProgressIndicator.setMax((int) maxDuration);
        page.setControlsEnabled(true);

        // Drops any tick left over from a previous video before the new loop starts, so only one
        // loop runs at a time.
        removeCallbacksAndMessages(null);    // remove messages already

        sendEmptyMessage(1);
    }    // startPlayback

    public void startPlaybackWithDuration(String id, long duration) {

        Logger.debugWithTag(TAG, "0x" + Integer.toHexString(hashCode()), "start { page: " + pageIndex + ", id: " + id + ", max: " + duration + " }");

        videoId = id;
        position = 0;
        maxDuration = duration;
        stalledTicks = durationRetries = 0;
        started = false;
        // In this mode the player is never read; ticks only advance the position up to the given
        // duration.
        externalDuration = true;

        page.mProgressIndicator.setMax((int) maxDuration);
        page.setControlsEnabled(true);

        removeCallbacksAndMessages(null);    // remove messages already

        sendEmptyMessage(1);
    }    // startPlaybackWithDuration

    public void stopObserving() {

        Logger.debugWithTag(TAG, "0x" + Integer.toHexString(hashCode()), "stop { page: " + pageIndex + " }");

        videoId = "";
        // The chained assignment sets all four fields to 0.
        position = maxDuration = stalledTicks = durationRetries = 0;
        externalDuration = started = false;

        removeCallbacksAndMessages(null);    // remove messages already

        sendEmptyMessage(2);    // will stop next message
    }    // stopObserving

    public void pauseObserving() {

        Logger.debugWithTag(TAG, "0x" + Integer.toHexString(hashCode()), "pause { page: " + pageIndex + " }");

        // Unlike stopObserving, this keeps the video id, position and duration, so getPosition
        // still reports where the pause happened; a later start resets the position to 0.
        removeCallbacksAndMessages(null);    // remove messages already

        sendEmptyMessage(2);    // will stop next message
    }    // pauseObserving

}
// PlaybackProgressObserver
