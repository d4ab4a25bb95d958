package com.calvafen.launcher.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.dorletec.launcher.ios7.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(AppTestRunner.class)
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

    /**
     * The countdown reads System.currentTimeMillis, which runs in real time here, while its
     * handler runs on the looper's clock: both advance together, the looper's never ahead.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            long until = System.nanoTime() + 20_000_000L;
            while (System.nanoTime() < until) {
                java.util.concurrent.locks.LockSupport.parkNanos(until - System.nanoTime());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void ticksEachSecondThenFinishesAndCancelStopsIt() throws Exception {
        List<String> heard = new ArrayList<String>();
        countDown(1500, heard).start();
        run(2600);
        // a tick woken early in its second says the same second again
        assertEquals(List.of("0", "1", "2", "finish"), new ArrayList<String>(new LinkedHashSet<String>(heard)));

        List<String> cancelled = new ArrayList<String>();
        CountDownUtils c = countDown(1500, cancelled);
        c.start();
        run(500);
        c.cancel();
        run(1200);
        assertEquals(List.of("0"), new ArrayList<String>(new LinkedHashSet<String>(cancelled)));
    }
}
