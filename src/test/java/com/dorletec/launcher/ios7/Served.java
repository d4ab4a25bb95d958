/*
 * Runs one ContentServer per JVM on ports 80 and 443 serving the files under ROOT, which tests
 * fill through put. It also sets connectivity state through the shadow ConnectivityManager, and
 * drives Robolectric's paused main looper in waitFor until a condition holds. Tests start the
 * server directly or through put, set the network state, start their requests and then wait for
 * callbacks; reset clears static singletons so that a later test's application gets used.
 */
package com.dorletec.launcher.ios7;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.ContentServer;

/** The stand-in content server on 80/443 (the hosts file maps the code's hosts here), and waits. */
public final class Served {
    /**
     * Relative to the working directory; put, putSample and request all resolve their paths under
     * it.
     */
    public static final File ROOT = new File("target/server-root");
    private static ContentServer server;

    /** Starts the server once per JVM; a sandbox that finds the ports taken shares the first. */
    public static synchronized void start() {
        if (server != null) return;
        server = new ContentServer(ROOT);
        try {
            // The keystore path comes from the server.keystore system property; if it is unset,
            // new File(null) throws NullPointerException, which becomes an AssertionError below.
            server.start(80, 443, new File(System.getProperty("server.keystore")), "changeit");
        } catch (BindException taken) {
            // started by another sandbox's copy of this class, serving the same folder
        } catch (Exception e) {
            // Any other start failure fails the calling test at once; after a BindException the
            // field stays set, so later calls return early.
            throw new AssertionError(e);
        }
    }

    public static File put(String path, byte[] data) throws IOException {
        // Makes sure the server is running before any file is served; an existing file at the path
        // is overwritten.
        start();
        File file = new File(ROOT, path);
        // Creates folders such as pool/ on demand.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /** The PNG bytes of a solid width x height image. */
    public static byte[] png(int width, int height, int color) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(width, height,
                android.graphics.Bitmap.Config.ARGB_8888);
        // Sets every pixel to the colour, alpha included, so a transparent colour gives a
        // transparent image.
        b.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so decoding these bytes gives back the
        // exact colour.
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Serves a file of the stand-in server's sample folder (stubs/server/sample). */
    public static File putSample(String path) throws IOException {
        return put(path, Files.readAllBytes(new File("stubs/server/sample", path).toPath()));
    }

    public static File put(String path, String text) throws IOException {
        return put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The body of the last POST the server got for path. */
    public static String request(String path) throws IOException {
        // Reads the file named path plus .request under ROOT; if it does not exist,
        // Files.readAllBytes throws NoSuchFileException.
        return new String(Files.readAllBytes(new File(ROOT, path + ".request").toPath()),
                StandardCharsets.UTF_8);
    }

    /** Runs the main looper, frames and delays included, until the condition holds (ten seconds at most). */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline, independent of the looper's simulated clock that idleFor advances.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each slice, so a condition that never holds fails with timed out
            // after about ten seconds rather than hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper's clock by 20 ms, running every message and delayed post
            // that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // A real sleep gives worker threads, such as socket servers and request threads,
                // time to progress between slices.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Once the condition holds, runs what is already queued, so callbacks posted alongside the
        // signal have run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drops a singleton that keeps the first context it was given (an earlier test's application). */
    public static void reset(Class<?> singleton) {
        reset(singleton, "sInstance");
    }

    public static void reset(Class<?> singleton, String field) {
        try {
            // The field must be static, since set is called with a null target; a missing field
            // becomes an AssertionError.
            java.lang.reflect.Field f = singleton.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a NetworkInfo whose detailed and coarse states agree, with subtype 0 and marked
        // available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(type, info);
        // Only a connection becomes the active network; a disconnect updates the per-type info and
        // leaves the active info as last set.
        if (connected) shadowOf(cm).setActiveNetworkInfo(info);
    }
}
