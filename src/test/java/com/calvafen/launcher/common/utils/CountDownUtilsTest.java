/*
 * Runs CountDownUtils on a Handler for the main looper and records each listener callback as a
 * string, so the whole sequence can be compared at once. run advances the paused looper's clock,
 * which fires the posted ticks in order. The test checks a full run and then a run cancelled
 * partway through.
 */
package com.calvafen.launcher.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.dorletec.launcher.ios7.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(instrumentedPackages = "com.calvafen.launcher.common.utils")
public class CountDownUtilsTest {

    private static CountDownUtils countDown(long millis, final List<String> heard) {
        CountDownUtils c = new CountDownUtils(new Handler(Looper.getMainLooper()), millis);
        c.setCountDownListener(new CountDownUtils.CountDownListener() {
            public void onCountDownFinish() { heard.add("finish"); }
            public void onCountDownPassed(long seconds) { heard.add(String.valueOf(seconds)); }
            public void onCountDownStart() { heard.add("start"); }
        });
        return c;
    }

    /** The countdown's class is instrumented, so its System.currentTimeMillis is the looper's clock. */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void ticksEachSecondThenFinishesAndCancelStopsIt() {
        List<String> heard = new ArrayList<String>();
        // A 1500 ms countdown over 2600 ms of looper time gives start, then ticks 0, 1 and 2, then
        // finish.
        countDown(1500, heard).start();
        run(2600);
        assertEquals(List.of("start", "0", "1", "2", "finish"), heard);

        List<String> cancelled = new ArrayList<String>();
        CountDownUtils c = countDown(1500, cancelled);
        c.start();
        run(500);
        // Cancelling at 500 ms, when only tick 0 has fired, leaves nothing to fire during the next
        // 1200 ms.
        c.cancel();
        run(1200);
        assertEquals(List.of("start", "0"), cancelled);
    }
}
