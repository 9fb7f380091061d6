/*
 * Checks that MoreAccurateTimer ticks at whole intervals from start() even when each onTick is
 * slow, and that cancel() stops all later ticks and the finish. The timer records, in events, a
 * pair for each call: the uptime since start, and the value given. Both tests compare against
 * these pairs.
 */
package com.fenroren.mozcalti.parkapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreAccurateTimerTest {

    private final List<Long> events = new ArrayList<>();
    private long start;

    /** Records, for each tick, when it came and what it was given; a finish is recorded as -1. */
    private final MoreAccurateTimer timer = new MoreAccurateTimer(3500, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            events.add(SystemClock.uptimeMillis() - start);
            events.add(millisUntilFinished);
            // Slow work on each tick must not push the next one back.
            SystemClock.sleep(300);
        }

        @Override
        public void onFinish() {
            events.add(SystemClock.uptimeMillis() - start);
            events.add(-1L);
        }
    };

    @Test
    public void ticksOnWholeIntervalsFromTheStartWithoutDrift() {
        start = SystemClock.uptimeMillis();
        timer.start();
        // start() only posts the first tick, so nothing has run yet.
        assertEquals(0, events.size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ticks land at 0, 1000, 2000 and 3000 ms despite sleeping 300 ms each, and are given
        // 3500, 2500, 1500 and 500. The last wait is capped at 3500, where onFinish runs.
        assertEquals(Arrays.asList(0L, 3500L, 1000L, 2500L, 2000L, 1500L, 3000L, 500L, 3500L, -1L), events);
    }

    @Test
    public void cancelStopsTicksAndFinish() {
        // Cancelling a timer that was never started must do nothing.
        timer.cancel();
        start = SystemClock.uptimeMillis();
        timer.start();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // By 1500 ms two ticks have run; cancel removes the tick posted for 2000 ms, so the finish
        // never comes.
        timer.cancel();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList(0L, 3500L, 1000L, 2500L), events);
    }
}
