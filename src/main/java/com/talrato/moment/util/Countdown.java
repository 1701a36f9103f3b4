/*
 * Process-wide 60-second countdown, run on a background thread, that reports the seconds left to a
 * single listener once per second. The instance is created on first use, and state lives in
 * secondsLeft.
 */
package com.talrato.moment.util;

public class Countdown {

    public interface OnCountdownListener {
        void onCountdownStateChanged(int secondsLeft);
    }

    private static Countdown instance;

    public static Countdown getInstance() {
        if (instance == null) instance = new Countdown();

        return instance;
    }

    private int secondsLeft = 0;
    private OnCountdownListener listener;

    public void setListener(OnCountdownListener listener) {
        this.listener = listener;
    }

    public void startCountdown(boolean resetSeconds) {
        // A countdown still running ignores the request. With resetSeconds false and nothing left,
        // the started thread exits at once without notifying anyone.
        if (secondsLeft > 0) return;

        if (resetSeconds) secondsLeft = 60;
        new Thread(this::runCountdown).start();
    }

    /**
     * The listener is called on this background thread, not the UI thread, once per second with 59
     * down to 0.
     */
    private void runCountdown() {
        while (secondsLeft > 0) {
            try {
                Thread.sleep(1000);
                secondsLeft--;
                if (listener != null) {
                    listener.onCountdownStateChanged(secondsLeft);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        secondsLeft = 0;
    }

    public int getSecondsLeft() {
        return secondsLeft;
    }
}
