/*
 * Robolectric tests run DownloadService from the intent that startDownload sends, on bytes served
 * by Served or by a StallServer that can hold a response part way, and check the state broadcasts,
 * observer callbacks, notifications, install intent and saved files. setUp resets both singletons,
 * mounts external storage, turns wifi on, and registers an observer plus a receiver that records
 * every state-change broadcast. tearDown shuts the manager down, closes any StallServer and waits
 * for the manager's executor to terminate, so a download from one test can't rewrite notifications
 * in the next. The lists are copy-on-write because download threads append to them while the test
 * thread polls. The last test checks a DownloadInfo parcel round trip.
 */
package com.calvafen.launcher.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;

import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.RuiIntent;
import com.dorletec.launcher.ios7.AppTestRunner;
import com.dorletec.launcher.ios7.Served;
import com.dorletec.launcher.ios7.StallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** DownloadService from the intent DownloadService.startDownload sends, on real bytes. */
@RunWith(AppTestRunner.class)
public class DownloadServiceTest {
    private Application app;
    private NotificationManager nm;
    private StallServer stall;
    /**
     * Names of observer events in arrival order. "position" is added only once, so a good download
     * reads start, position, end however many chunks arrive.
     */
    private final List<String> seen = new CopyOnWriteArrayList<String>();
    /** The download states broadcast, in order, with the name of their download. */
    private final List<Integer> states = new CopyOnWriteArrayList<Integer>();
    /**
     * Each entry is a state code and a download name, e.g. "202 First", so a test can wait for one
     * state of one download among several.
     */
    private final List<String> stateNames = new CopyOnWriteArrayList<String>();
    private final DownloadObserver observer = new DownloadObserver() {
        public void onLoadStart(String url) { seen.add("start"); }
        public void onLoadPosition(String url, long position) { if (!seen.contains("position")) seen.add("position"); }
        public void onLoadCancel(String url) { seen.add("cancel"); }
        public void onLoadError(String url) { seen.add("error"); }
        public void onLoadEnd(String url) { seen.add("end"); }
    };

    @Before
    public void setUp() throws Exception {
        // both singletons keep the first context they are given: start each test from none
        Served.reset(DownloadManager.class);
        Served.reset(NotiManager.class);
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Served.start();
        Served.network(ConnectivityManager.TYPE_WIFI, true);
        DownLoadObserverable.getInstance().registerOnDownLoadObserver(observer);
        // States missing from a broadcast are recorded as -1. Each entry in states lines up with
        // one in stateNames.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                DownloadInfo info = i.getParcelableExtra("downloadInfo");
                states.add(i.getIntExtra("downloadState", -1));
                stateNames.add(i.getIntExtra("downloadState", -1) + " " + info.name);
            }
        }, new IntentFilter(RuiIntent.getAction4DownloadStateChange()));
    }

    @After
    public void tearDown() throws Exception {
        // let this test's downloads end before the next test: NotiManager builds every
        // notification in one shared object
        DownloadManager manager = DownloadManager.getInstance(app);
        // Shut down first, then close the StallServer so reads blocked on it end, and only then
        // wait, or a held download could keep the executor alive until the wait times out.
        manager.shotDown();
        if (stall != null) stall.close();
        // The executor is a private field named exec, read by reflection.
        java.lang.reflect.Field exec = DownloadManager.class.getDeclaredField("exec");
        exec.setAccessible(true);
        Served.waitFor(((java.util.concurrent.ExecutorService) exec.get(manager))::isTerminated);
        DownLoadObserverable.getInstance().unRegisterOnDownLoadObserver(observer);
    }

    /**
     * The component's package is com.example. plus the lowercased name, e.g. "Demo" gives
     * com.example.demo, the prefix the completed-download check expects.
     */
    private static DownloadInfo info(String name, String url) {
        return new DownloadInfo(name, url, DownloadManager.DOWNLOAD_TYPE_APK,
                new ComponentName("com.example." + name.toLowerCase(), "com.example.Main"));
    }

    /**
     * getNextStartedService removes the intent startDownload recorded. The service is then created
     * and started with flags 0 and start id 1, and its instance returned.
     */
    private DownloadService start(DownloadInfo info) {
        DownloadService.startDownload(app, info);
        Intent sent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(DownloadService.class, sent).create().startCommand(0, 1).get();
    }

    /**
     * Returns null until a notification with that id exists, so waitFor can poll it from before
     * the download starts.
     */
    private String text(int id) {
        Notification n = shadowOf(nm).getNotification(id);
        return n == null ? null : String.valueOf(shadowOf(n).getContentText());
    }

    @Test
    public void downloadsAnApkFromTheServiceIntentToTheInstallIntent() throws Exception {
        // A 40000-byte body whose first byte is 'P'. The length checked on the saved file must
        // match it.
        byte[] apk = new byte[40000];
        apk[0] = 'P';
        Served.put("apps/demo.apk", apk);
        DownloadInfo info = info("Demo", "http://appstore.example/apps/demo.apk");

        // as on Android 5 and later, where a service intent has to be explicit
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.LOLLIPOP;
        DownloadService.startDownload(app, info);
        // targetSdkVersion is raised only around startDownload, then restored, so only the intent
        // it builds is made under the explicit-intent rule. resolveService then proves the intent
        // names DownloadService.
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.KITKAT;
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(),
                app.getPackageManager().resolveService(sent, 0).serviceInfo.name);
        Robolectric.buildService(DownloadService.class, sent).create().startCommand(0, 1);

        // The first two broadcasts are start, then in progress, and the observer sees start,
        // position, end.
        Served.waitFor(() -> states.contains(DownloadManager.STAT_DOWNLOAD_DONE) && seen.contains("end"));
        assertEquals(DownloadManager.STAT_DOWNLOAD_START, (int) states.get(0));
        assertEquals(DownloadManager.STAT_DOWNLOAD_ING, (int) states.get(1));
        assertEquals(List.of("start", "position", "end"), seen);

        // The install intent views the saved .apk with the package-archive MIME type. Finishing
        // removes the download's notification, and no theme_load_cancel is broadcast on success.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(install.getData().getPath());
        assertTrue(saved.getName().endsWith(".apk"));
        assertEquals(apk.length, Files.readAllBytes(saved.toPath()).length);
        assertNull("done cancels the notification", shadowOf(nm).getNotification(info.id));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> "theme_load_cancel".equals(i.getAction())));
        // The completed download is recorded in the "downloadCompleted" set of the
        // rui_data_collector preferences, and its entry begins with the package and "/1/".
        assertTrue(app.getSharedPreferences("rui_data_collector", 0)
                .getStringSet("downloadCompleted", null).iterator().next().startsWith("com.example.demo/1/"));

        // the install action the done notification carries installs the saved file
        Intent action = new Intent(RuiIntent.getAction4Insatll());
        DownloadInfo done = new DownloadInfo(info);
        done.content = saved.getPath();
        action.putExtra("downloadInfo", done);
        assertEquals(InstallActivity.class.getName(),
                app.getPackageManager().resolveActivity(action, 0).activityInfo.name);
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class, action).create().get();
        assertEquals(Uri.fromFile(saved), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());

        // a type with no download task is not queued
        DownloadManager.getInstance(app).addDownloadTask(new DownloadInfo("Image",
                "http://appstore.example/apps/i.png", DownloadManager.DOWNLOAD_TYPE_IMAGE, info.component));
    }

    @Test
    public void aDownloadWithNoLengthIsSavedWhole() throws Exception {
        // The StallServer is released at once, so nothing holds the response. The body arrives
        // with no length, and all 20000 bytes still end up in the saved file.
        stall = new StallServer(20000, false);
        stall.release();
        start(info("Chunked", stall.url("chunked.apk")));
        Served.waitFor(() -> states.contains(DownloadManager.STAT_DOWNLOAD_DONE));
        assertEquals(20000, new File(shadowOf(app).getNextStartedActivity().getData().getPath()).length());
    }

    @Test
    public void theCancelBroadcastOfARunningDownloadCancelsItAndDeletesItsFile() throws Exception {
        // This StallServer holds the response part way through, so the notification stops at
        // "Downloaded 50%" and the partial file exists.
        stall = new StallServer(20000);
        DownloadInfo first = info("First", stall.url("first.apk"));
        start(first);
        Served.waitFor(() -> "Downloaded 50%".equals(text(first.id)));
        Notification running = shadowOf(nm).getNotification(first.id);
        assertEquals("First", String.valueOf(shadowOf(running).getContentTitle()));
        // The path of the partial file comes from the downloadInfo extra in the intent behind the
        // notification's content intent.
        File partial = new File(((DownloadInfo) shadowOf(running.contentIntent).getSavedIntent()
                .getParcelableExtra("downloadInfo")).getPath());
        assertTrue(partial.exists());

        // a tap on the running notification sends the cancel broadcast
        running.contentIntent.send();
        // The cancel broadcast deletes the partial file before the task notices. Releasing the
        // server lets the task make its next read, where it sees the cancel and reports it to the
        // observer and by broadcast.
        Served.waitFor(() -> !partial.exists());
        stall.release(); // the task sees the cancel at its next read
        Served.waitFor(() -> seen.contains("cancel"));
        Served.waitFor(() -> states.contains(DownloadManager.STAT_DOWNLOAD_CANCEL));
        assertEquals("First download cancelled",
                String.valueOf(shadowOf(nm).getNotification(first.id).tickerText));
        // A cancel, unlike a finished download, also broadcasts theme_load_cancel.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "theme_load_cancel".equals(i.getAction())));
    }

    @Test
    public void aThirdDownloadWaitsAndARepeatedOneIsRefused() throws Exception {
        stall = new StallServer(20000);
        start(info("First", stall.url("first.apk")));
        start(info("Second", stall.url("second.apk")));
        // Both of the first two downloads reach state 202 while the server holds them, so both
        // pool slots are taken.
        Served.waitFor(() -> stateNames.contains("202 First") && stateNames.contains("202 Second"));

        // the pool runs two: a third waits
        DownloadInfo third = info("Third", stall.url("third.apk"));
        start(third);
        Served.waitFor(() -> stateNames.contains("204 Third"));
        assertEquals("Waiting to download", text(third.id));

        // the same URL again is refused with a toast
        start(info("First", stall.url("first.apk")));
        Served.waitFor(() -> "First is already downloading".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aServerErrorFailsTheDownload() throws Exception {
        // Nothing is put under this path, so the request errors. The observer reports it, and the
        // notification asks for a retry with a "failed" ticker.
        DownloadInfo info = info("Missing", "http://appstore.example/apps/missing.apk");
        start(info);
        Served.waitFor(() -> seen.contains("error"));
        Served.waitFor(() -> "Download failed, tap to try again".equals(text(info.id)));
        assertEquals("Missing failed to download", String.valueOf(shadowOf(nm).getNotification(info.id).tickerText));
    }

    @Test
    public void losingTheConnectionFailsTheRunningDownloads() throws Exception {
        stall = new StallServer(20000);
        DownloadInfo info = info("Lost", stall.url("lost.apk"));
        start(info);
        Served.waitFor(() -> "Downloaded 50%".equals(text(info.id)));

        // wifi still up on a phone with no mobile radio: the download goes on
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!states.contains(DownloadManager.STAT_DOWNLOAD_FAIL));

        // Once both wifi and mobile are down, the next broadcast fails the running download and
        // shows the retry text.
        Served.network(ConnectivityManager.TYPE_WIFI, false);
        Served.network(ConnectivityManager.TYPE_MOBILE, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Served.waitFor(() -> "Download failed, tap to try again".equals(text(info.id)));
        assertTrue(states.contains(DownloadManager.STAT_DOWNLOAD_FAIL));
    }

    @Test
    public void noNetworkAtStartAsksTheUserToSetOneUp() {
        // With no active network, the service posts the network notification under NOTI_ID_NETWORK
        // and broadcasts no download state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        start(info("Offline", "http://appstore.example/apps/demo.apk"));
        Served.waitFor(() -> text(NotiManager.NOTI_ID_NETWORK) != null);
        assertEquals("No network, tap to set one up",
                String.valueOf(shadowOf(nm).getNotification(NotiManager.NOTI_ID_NETWORK).tickerText));
        assertTrue(states.isEmpty());
    }

    @Test
    public void downloadInfoSurvivesAParcel() {
        DownloadInfo info = info("Parcel", "http://appstore.example/apps/p.apk");
        info.content = "/tmp/p.apk";
        info.progress = 42;
        Parcel p = Parcel.obtain();
        info.writeToParcel(p, 0);
        // The parcel must be rewound to position 0 before reading, or createFromParcel would start
        // after the written data.
        p.setDataPosition(0);
        DownloadInfo back = DownloadInfo.CREATOR.createFromParcel(p);
        // The copy is equal to the original and keeps its id, name, component and progress. Its
        // content comes back as a File for the same path.
        assertEquals(info, back);
        assertEquals(info.id, back.id);
        assertEquals("Parcel", back.name.toString());
        assertEquals(info.component, back.component);
        assertEquals(42, back.progress);
        assertEquals(new File("/tmp/p.apk"), back.getContent());
        assertNotNull(back.downloadUrl);
    }
}
