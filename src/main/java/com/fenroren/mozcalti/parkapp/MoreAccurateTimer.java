package com.fenroren.mozcalti.parkapp;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Countdown like CountDownTimer, but each tick is set at a whole number of intervals from the
 * moment start() was called, so a late tick does not push the following ones back. It runs on
 * the main Looper with SystemClock.uptimeMillis.
 */
public abstract class MoreAccurateTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private boolean cancelled = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            if (elapsed >= millisInFuture) {
                onFinish();
                return;
            }
            // Ticks missed while the thread was busy are skipped, not delivered late.
            long intervals = elapsed / countDownInterval;
            onTick(millisInFuture - intervals * countDownInterval);
            if (!cancelled) {
                long next = Math.min((intervals + 1) * countDownInterval, millisInFuture);
                handler.postAtTime(this, startTime + next);
            }
        }
    };

    public MoreAccurateTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Posts the first tick instead of calling onTick here, so the caller finishes its setup first.
     */
    public void start() {
        cancelled = false;
        startTime = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /**
     * Stops all further ticks and onFinish; safe on a timer that was never started.
     */
    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
