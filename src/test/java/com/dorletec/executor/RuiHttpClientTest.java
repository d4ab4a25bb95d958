/*
 * Drives RuiHttpClient end to end. Each test starts a request with a callback that writes into a
 * Recorder or a local array, then Served.waitFor runs the main looper until the callback reports,
 * and the test asserts on what arrived, on the files written and on the notifications posted.
 * Bodies come from files put under Served's root, from a local socket server that cuts its first
 * reply short, or from a StallServer that holds a download half done so that cancelling can be
 * tested. Every test starts with the content server running and Wi-Fi connected, and the one stall
 * server a test may open is closed afterwards.
 */
package com.dorletec.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.dorletec.launcher.ios7.AppTestRunner;
import com.dorletec.launcher.ios7.Served;
import com.dorletec.launcher.ios7.StallServer;
import com.dorletec.notify.RuiHttpFileNotifyCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The HTTP task pool as LauncherApplication sets it up, against the stand-in server. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RuiHttpClientTest {
    /**
     * Requests under this base are answered from files under Served.ROOT at pool/, so the
     * Served.put paths below start with pool/.
     */
    private static final String BASE = "http://launcher-data.example/pool/";
    /**
     * JUnit builds a fresh test instance for each test, so each test gets its own client;
     * cancelling goes through the static RuiHttpClient methods.
     */
    private final RuiHttpClient client = new RuiHttpClient();
    /**
     * Set only by stalledUrl; closeStall releases it and closes it so that its held connection
     * threads end.
     */
    private StallServer stall;

    @Before
    public void wifiOn() {
        // Returns at once after the first call in the JVM, so calling it before every test is
        // cheap.
        Served.start();
        // Wi-Fi starts connected because a task with the default run permission fails without it,
        // as failuresAreDescribed shows.
        Served.network(ConnectivityManager.TYPE_WIFI, true);
    }

    @After
    public void closeStall() throws Exception {
        // Closing counts down the release latch first, which lets blocked serve threads finish
        // their bodies, then closes the listening socket so the accept loop exits.
        if (stall != null) stall.close();
    }

    /** Records what a listener is told. */
    static class Recorder {
        /**
         * Volatile because the callbacks may run on a thread other than the one polling in
         * Served.waitFor; each field keeps its default until its callback fires, so a null success
         * after finished means the request did not succeed.
         */
        volatile Object success;
        volatile String failure;
        volatile boolean cancelled;
        volatile boolean finished;
    }

    /**
     * Adapts a Recorder to a string callback; each method only stores its argument, so the
     * assertions see exactly what the client passed in.
     */
    private RuiHttpStringCallback text(final Recorder r) {
        return new RuiHttpStringCallback() {
            @Override
            public void onSuccess(RuiHttpTask<String, ? extends OutputStream> task, String t, boolean inCache) {
                r.success = t;
            }

            @Override
            public void onFaile(RuiHttpTask<String, ? extends OutputStream> task, String description) {
                r.failure = description;
            }

            @Override
            public void onCancel(RuiHttpTask<String, ? extends OutputStream> task) {
                r.cancelled = true;
            }

            @Override
            public void onFinish(RuiHttpTask<String, ? extends OutputStream> task) {
                r.finished = true;
            }
        };
    }

    /** A download that stays running until released. */
    private String stalledUrl() throws Exception {
        // Sends 10000 of the 20000 body bytes and then holds the connection until closeStall
        // releases it, so any task on this URL stays running for the rest of the test.
        stall = new StallServer(20000);
        return stall.url("stalled.apk");
    }

    @Test
    public void getAndPostReachTheServerAndHandBackTheBody() throws Exception {
        Served.put("pool/hello.txt", "hello from the server");
        final Recorder get = new Recorder();
        // The parameter value holds a space, so the query has to be encoded for the request to
        // reach hello.txt; only the returned body is checked.
        client.getHttp(BASE + "hello.txt", new RequestParams().put("q", "a b"), text(get));
        Served.waitFor(() -> get.finished);
        assertEquals("hello from the server", get.success);

        final Recorder post = new Recorder();
        // Parameters are expected in the order they were put: the stored POST body must read
        // name=ios7&v=1.
        client.postHttp(BASE + "hello.txt", new RequestParams().put("name", "ios7").put("v", "1"),
                text(post));
        Served.waitFor(() -> post.finished);
        assertEquals("hello from the server", post.success);
        // Served.request reads the body the server stored beside the file, as
        // pool/hello.txt.request.
        assertEquals("name=ios7&v=1", Served.request("pool/hello.txt"));
    }

    @Test
    public void failuresAreDescribed() {
        final Recorder missing = new Recorder();
        // Nothing was put at missing.txt, so the server answers 404 and the client reports that as
        // failure text, with success left null.
        client.getHttp(BASE + "missing.txt", text(missing));
        Served.waitFor(() -> missing.finished);
        assertNull(missing.success);
        assertEquals("Server error, status 404", missing.failure);

        Served.network(ConnectivityManager.TYPE_WIFI, false);
        final Recorder noWifi = new Recorder();
        // Under the default run permission the failure names Wi-Fi, even though mobile state was
        // never set in this test.
        client.getHttp(BASE + "hello.txt", text(noWifi));
        Served.waitFor(() -> noWifi.finished);
        assertEquals("Wi-Fi is not connected", noWifi.failure);

        // RUN_POSITION takes any network: mobile is down too here
        Served.network(ConnectivityManager.TYPE_MOBILE, false);
        final Recorder noNet = new Recorder();
        // The permission is changed on the returned task before waitFor first runs the main
        // looper; the expected text shows the network check saw RUN_POSITION and found neither
        // network connected.
        RuiHttpTask<String, ?> task = client.getHttp(BASE + "hello.txt", text(noNet));
        task.setRunPermission(RuiHttpTask.RUN_POSITION);
        Served.waitFor(() -> noNet.finished);
        assertEquals("No network connection", noNet.failure);

        // a phone with no mobile radio, wifi off: the same answer
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        final Recorder noRadio = new Recorder();
        client.getHttp(BASE + "hello.txt", text(noRadio)).setRunPermission(RuiHttpTask.RUN_POSITION);
        Served.waitFor(() -> noRadio.finished);
        assertEquals("No network connection", noRadio.failure);
    }

    @Test
    public void aReplyCutShortIsTriedAgain() throws Exception {
        // Port 0 picks a free loopback port; the socket closes when the try block ends, which
        // makes accept throw and ends the server thread.
        try (ServerSocket server = new ServerSocket(0, 16, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // n counts connections: the first gets the short body, every later one the full
                // eight bytes.
                for (int n = 0; ; n++) {
                    try (Socket s = server.accept()) {
                        // A single read of up to 4096 bytes takes in the short GET head before the
                        // reply is written.
                        s.getInputStream().read(new byte[4096]);
                        // the first reply ends after 4 of its 8 bytes
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 8\r\nConnection: close\r\n\r\n"
                                + (n == 0 ? "half" : "whole ok")).getBytes(StandardCharsets.US_ASCII));
                    } catch (Exception closed) {
                        return;
                    }
                }
            }).start();
            Recorder r = new Recorder();
            client.getHttp("http://localhost:" + server.getLocalPort() + "/cut.txt", text(r));
            Served.waitFor(() -> r.finished);
            // Success with the full text shows that the client tried again after the connection
            // closed 4 bytes short, and did not report the partial body.
            assertEquals("whole ok", r.success);
        }
    }

    @Test
    public void aFileOfAnUnknownTypeLandsInTheLoadFolderItself() throws Exception {
        // The body is plain text, not image data: only where the file lands and whether its bytes
        // are kept unchanged are checked.
        Served.put("pool/photo.jpg", "not a png");
        final Recorder r = new Recorder();
        // onFinish calls super first, so the recorder flags done only after the callback's own
        // onFinish has returned.
        client.getHttp(BASE + "photo.jpg", new RuiHttpFileCallback("photo.jpg") {
            @Override
            public void onFinish(RuiHttpTask<File, ? extends OutputStream> task) {
                super.onFinish(task);
                r.finished = true;
            }
        });
        Served.waitFor(() -> r.finished);
        File loaded = com.dorletec.utils.RuiFileUtil.getLoadFileByName("photo.jpg");
        // A .jpg lands directly in the download cache folder, unlike the .apk below, which sits
        // one folder deeper.
        assertEquals(com.dorletec.utils.RuiFileUtil.getValidDownloadCacheFolder(), loaded.getParentFile());
        assertEquals("not a png", new String(Files.readAllBytes(loaded.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void fileDownloadLandsInTheLoadFolderWithItsNotification() throws Exception {
        // 50000 bytes repeating 0 to 255 as the cast to byte wraps; only the length of the saved
        // copy is compared.
        byte[] apk = new byte[50000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        Served.put("pool/game.apk", apk);
        final Recorder r = new Recorder();
        RuiHttpFileNotifyCallback cb = new RuiHttpFileNotifyCallback("game.apk", "Loading game", "Game") {
            @Override
            public void onSuccess(RuiHttpTask<File, ? extends OutputStream> task, File t, boolean inCache) {
                super.onSuccess(task, t, inCache);
                r.success = t;
            }

            @Override
            public void onFinish(RuiHttpTask<File, ? extends OutputStream> task) {
                super.onFinish(task);
                r.finished = true;
            }
        };
        RuiHttpTask<File, ?> task = client.getHttp(BASE + "game.apk", cb);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Checked right after getHttp, before the looper has run, so the waiting notification is
        // already there under the task's create id.
        assertEquals("Waiting to download",
                shadowOf(shadowOf(nm).getNotification(task.getCreateId())).getContentText());
        Served.waitFor(() -> r.finished);

        File file = (File) r.success;
        assertEquals(cb.getFile(), file);
        // The file's grandparent is the cache folder, so the .apk is saved inside a subfolder of
        // it.
        assertEquals(com.dorletec.utils.RuiFileUtil.getValidDownloadCacheFolder(),
                file.getParentFile().getParentFile());
        assertEquals(apk.length, Files.readAllBytes(file.toPath()).length);
        // The temporary file the callback tracks must not remain once the download has succeeded.
        assertTrue(!cb.getTmpFile().exists());
        // The same notification id now shows the finished state: the title given to the
        // constructor and the completion text.
        Notification done = shadowOf(nm).getNotification(task.getCreateId());
        assertEquals("Game", shadowOf(done).getContentTitle());
        assertEquals("Download complete", shadowOf(done).getContentText());
    }

    @Test
    public void tappingTheNotificationOfARunningDownloadCancelsIt() throws Exception {
        final Recorder r = new Recorder();
        RuiHttpFileNotifyCallback cb = new RuiHttpFileNotifyCallback("slow.apk", "Loading", "Slow") {
            @Override
            public void onCancel(RuiHttpTask<File, ? extends OutputStream> task) {
                super.onCancel(task);
                r.cancelled = true;
            }
        };
        // The stalled URL sends 10000 of 20000 bytes and then holds, so the task is still running
        // when the notification is tapped.
        RuiHttpTask<File, ?> task = client.getHttp(stalledUrl(), cb);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // half the body arrives, then the server holds: the notification shows the progress
        Served.waitFor(() -> String.valueOf(shadowOf(shadowOf(nm).getNotification(task.getCreateId()))
                .getContentText()).endsWith("MB of 0.019073486 MB"));

        // send() fires the PendingIntent the way a tap would; the callback's cancel path then has
        // to run and remove the notification.
        shadowOf(nm).getNotification(task.getCreateId()).contentIntent.send();
        Served.waitFor(() -> r.cancelled);
        assertTrue(task.isFinish());
        assertNull(shadowOf(nm).getNotification(task.getCreateId()));
    }

    @Test
    public void cancelByGroupAndByCreateId() throws Exception {
        String url = stalledUrl();
        // Any object can serve as a group key: a and b share this one, and other gets its own.
        Object group = new Object();
        Recorder a = new Recorder(), b = new Recorder(), other = new Recorder();
        client.getHttp(group, url, null, text(a));
        client.getHttp(group, url, null, text(b));
        RuiHttpTask<String, ?> alone = client.getHttp(new Object(), url, null, text(other));

        RuiHttpClient.cancelGroupTask(group);
        // Cancelling the group reaches only a and b; the task under the other key keeps stalling.
        Served.waitFor(() -> a.cancelled && b.cancelled);
        assertTrue(!other.cancelled);

        // Cancelling by create id ends the remaining task, and a cancelled task reports neither
        // success nor failure.
        RuiHttpClient.cancelTask(alone.getCreateId());
        Served.waitFor(() -> other.cancelled);
        assertNull(other.success);
        assertNull(other.failure);
    }

    @Test
    public void bitmapCallbackDecodesTheImage() throws Exception {
        // A 30x20 PNG of one opaque colour, so every pixel, including (10,10), must come back with
        // exactly that ARGB value.
        Served.put("pool/pic.png", Served.png(30, 20, 0xff3366cc));

        final Bitmap[] got = new Bitmap[1];
        // Only onSuccess is overridden; got is a one-slot array so that the anonymous class can
        // hand the result out.
        client.getHttp(BASE + "pic.png", new RuiHttpBitmapCallback() {
            @Override
            public void onSuccess(RuiHttpTask<Bitmap, ? extends OutputStream> task, Bitmap t, boolean inCache) {
                got[0] = t;
            }
        });
        Served.waitFor(() -> got[0] != null);
        assertEquals(30, got[0].getWidth());
        assertEquals(20, got[0].getHeight());
        assertEquals(0xff3366cc, got[0].getPixel(10, 10));
    }
}
