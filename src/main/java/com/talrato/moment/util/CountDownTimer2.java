/*
 * Abstract countdown driven by what=1 messages on a Handler tied to the looper of the thread that
 * creates it. start fixes an absolute deadline on the elapsed-realtime clock and posts the first
 * message. Each message then either finishes, waits out the last part of the time, or ticks and
 * reposts itself aligned to the interval. cancel, start and the handler hold the same lock and
 * share the cancelled flag, so a message that is already queued does nothing once the timer is
 * cancelled.
 */
package com.talrato.moment.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer2 {
    private final long millisInFuture;
    private final long countDownInterval;
    /**
     * Absolute deadline, so time lost to slow ticks shortens the next delay rather than stretching
     * the countdown.
     */
    private long stopTimeMillis;
    private boolean cancelled = false;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized(CountDownTimer2.this) {
                if (cancelled) return;

                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countDownInterval;

                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    public CountDownTimer2(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        cancelled = true;
        if (handler != null)
            handler.removeMessages(1);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * A zero or negative duration calls onFinish synchronously and posts nothing; calling start
     * again resets the deadline.
     */
    public final synchronized CountDownTimer2 start() {
        cancelled = false;
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }

        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));

        return this;
    }
}
