/*
 * Opens AppStoreLauncher in Robolectric and checks its grid, its feed fetch, its icon cache and
 * its tap handling against files put on Served. The grid first shows rows from the activity's
 * table and replaces them when the fetch of the feed ends, so the tests control the order.
 * holdPool blocks the HTTP pool until the table rows are shown, fetchEnded polls the activity's
 * static isLoading flag, and settle drains the main looper after each test. titles reads enTitle
 * from the grid adapter so the shown order can be compared as a list.
 */
package com.dorletec.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.download.DownloadInfo;
import com.dorletec.executor.RuiHttpClient;
import com.dorletec.launcher.ios7.AppTestRunner;
import com.dorletec.launcher.ios7.Served;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** AppStoreLauncher from its activity, on the stand-in server's store feed. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStoreLauncherTest {
    /**
     * Path of the store feed on Served. Tests read back its request or overwrite it.
     */
    private static final String FEED = "client/recapp_quality.html";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // These singletons are reset before use, so no test sees an instance an earlier test
        // built.
        Served.reset(AppStoreDBHelper.class, "mDbHelper");
        Served.reset(RecommendIconCache.class, "iconCache");
        Served.reset(AppStoreUtil.class, "util");
        app = RuntimeEnvironment.getApplication();
        // The fetch sees a connected Wi-Fi network.
        Served.network(ConnectivityManager.TYPE_WIFI, true);
        Served.putSample(FEED);
        // These are the icons for the feed's three apps. notes.png is the one the cache tests look
        // up.
        for (String icon : new String[] {"notes.png", "maps.png", "radio.png"}) Served.putSample("recicons/" + icon);
    }

    /**
     * Lets the spinner's scroll end (its listener may start another fetch) and that fetch end, so
     * nothing of this test's activity runs into the next one.
     */
    @After
    public void settle() throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        fetchEnded();
    }

    /** Waits for the fetch in flight (the activity keeps one, in a static flag) to end. */
    public void fetchEnded() throws Exception {
        // isLoading is static, so getBoolean takes null in place of an instance.
        java.lang.reflect.Field loading = AppStoreLauncher.class.getDeclaredField("isLoading");
        loading.setAccessible(true);
        Served.waitFor(() -> {
            try {
                return !loading.getBoolean(null);
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so an access failure ends the test
                // as an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    /** Holds the pool's three threads, so a fetch stays queued until the latch is let go. */
    private static CountDownLatch holdPool() {
        CountDownLatch hold = new CountDownLatch(1);
        // Each task waits on the same latch, which keeps all three threads busy.
        for (int i = 0; i < 3; i++) RuiHttpClient.getThreadPoolExecutor().execute(() -> {
            try { hold.await(); } catch (InterruptedException ignored) { }
        });
        return hold;
    }

    /**
     * Opens the store and lets its fetch run once the table's rows are shown: the two loads
     * replace the grid in whichever order they end, so the fetch goes last.
     */
    private AppStoreLauncher openAndFetch() throws Exception {
        CountDownLatch hold = holdPool();
        AppStoreLauncher a = Robolectric.buildActivity(AppStoreLauncher.class).setup().get();
        // The two table rows show before any fetched app, because the fetch cannot start yet.
        Served.waitFor(() -> titles(a).size() == 2);
        hold.countDown();
        fetchEnded();
        // Notes is an app from the feed, so its presence means the fetched list has replaced the
        // table rows.
        Served.waitFor(() -> titles(a).contains("Notes"));
        return a;
    }

    private void updatedNow() {
        // A current lately_update_time in the excellent_folder preferences lets the open skip the
        // fetch, which the first test relies on.
        app.getSharedPreferences("excellent_folder", 0).edit()
                .putLong("lately_update_time", System.currentTimeMillis()).commit();
    }

    private void installed(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // The shadow package manager then reports this package with the given versionCode.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static PullToRefreshGridView refresh(AppStoreLauncher a) {
        return (PullToRefreshGridView) a.findViewById(R.id.appStore_refreshView);
    }

    private static List<String> titles(AppStoreLauncher a) {
        ListAdapter adapter = refresh(a).getRefreshableView().getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // enTitle is the title every assertion compares against.
            titles.add(((RecommendItemInfo) adapter.getItem(i)).enTitle);
        }
        return titles;
    }

    @Test
    public void theFirstOpenShowsTheSeededAppsWithInstalledOnesLast() {
        updatedNow();
        // With this package installed, its entry Browser goes last. In the bad-feed test nothing
        // is installed and Browser comes first.
        installed("com.UCMobile", 1);
        AppStoreLauncher a = Robolectric.buildActivity(AppStoreLauncher.class).setup().get();
        Served.waitFor(() -> titles(a).size() == 2);
        assertEquals(List.of("Game Center", "Browser"), titles(a));
        // With a current update time, the open leaves the spinner off.
        assertFalse(refresh(a).isRefreshing());
    }

    @Test
    public void anOpenWithNoUpdateTimeFetchesTheFeedIntoGridAndTable() throws Exception {
        AppStoreLauncher a = openAndFetch();
        assertEquals(List.of("Notes", "Maps", "Radio"), titles(a));
        assertEquals("Recommended apps updated", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh(a).isRefreshing());
        // The request for the feed includes position=7.
        assertTrue(Served.request(FEED).contains("position=7"));
        try (Cursor c = AppStoreDBHelper.getInstance(app).getReadableDatabase()
                .query("recommend", new String[] {"packageName"}, null, null, null, null, "_id")) {
            // All three fetched apps are written to the recommend table.
            assertEquals(3, c.getCount());
        }
        // A successful fetch saves a positive lately_update_time, the value that lets a later open
        // skip fetching.
        assertTrue(app.getSharedPreferences("excellent_folder", 0).getLong("lately_update_time", -1) > 0);
    }

    @Test
    public void anIconIsFetchedOnceStoredAndThenServedFromTheCache() throws Exception {
        AppStoreLauncher a = openAndFetch();
        GridView grid = refresh(a).getRefreshableView();
        RecommendItemInfo notes = (RecommendItemInfo) grid.getAdapter().getItem(0);
        // Building the first cell's view starts loading the Notes icon.
        grid.getAdapter().getView(0, null, grid);
        Served.waitFor(() -> notes.iconLoadState == RecommendItemInfo.ICON_LOADED);
        try (Cursor c = AppStoreDBHelper.getInstance(app).getReadableDatabase().query("recommend",
                new String[] {"icon"}, "iconName=?", new String[] {"notes.png"}, null, null, null)) {
            c.moveToFirst();
            assertNotNull(c.getBlob(0));
        }
        // With the server file gone, the cache must still return the icon with the expected center
        // color.
        new File(Served.ROOT, "recicons/notes.png").delete();
        final Bitmap[] later = new Bitmap[1];
        // This polls until getBitmap returns the loaded icon rather than null or another bitmap.
        // The assignment inside the condition keeps that bitmap for the pixel check.
        Served.waitFor(() -> (later[0] = RecommendIconCache.getInstance(app).getBitmap(notes, null)) != null
                && later[0].getPixel(later[0].getWidth() / 2, later[0].getHeight() / 2) == 0xfffdd835);

        // a fresh cache reads the stored icon from the table, not the server
        Served.reset(RecommendIconCache.class, "iconCache");
        final Bitmap[] fromTable = new Bitmap[1];
        // The callback receives the bitmap once the new cache has read it.
        RecommendIconCache.getInstance(app).getBitmap(notes, b -> fromTable[0] = b);
        Served.waitFor(() -> fromTable[0] != null);
        assertEquals(0xfffdd835, fromTable[0].getPixel(fromTable[0].getWidth() / 2, fromTable[0].getHeight() / 2));
    }

    @Test
    public void aPullWhileAFetchRunsStartsNone() throws Exception {
        // the open's fetch stays queued
        CountDownLatch hold = holdPool();
        AppStoreLauncher a = Robolectric.buildActivity(AppStoreLauncher.class).setup().get();
        // task holds the activity's current fetch. Comparing it before and after a pull shows
        // whether a new fetch began.
        java.lang.reflect.Field task = AppStoreLauncher.class.getDeclaredField("task");
        task.setAccessible(true);
        Object fetch = task.get(a);
        assertNotNull(fetch);
        a.onPullDownToRefresh(refresh(a));
        // The same object means the pull did not replace the queued fetch.
        assertSame(fetch, task.get(a));
        hold.countDown();
        fetchEnded();

        // once it ended, a pull fetches again
        a.onPullDownToRefresh(refresh(a));
        assertNotSame(fetch, task.get(a));
    }

    @Test
    public void aBadFeedStopsTheSpinnerAndKeepsTheGrid() throws Exception {
        // There are three bad answers: text that is not JSON, a missing file, and JSON with none
        // of the feed's fields.
        for (String answer : new String[] {"not json", null, "{\"message\":\"{\\\"hasNewVersion\\\":false}\"}"}) {
            if (answer == null) new File(Served.ROOT, FEED).delete();
            else Served.put(FEED, answer);
            AppStoreLauncher a = Robolectric.buildActivity(AppStoreLauncher.class).setup().get();
            fetchEnded();
            Served.waitFor(() -> !refresh(a).isRefreshing() && titles(a).size() == 2);
            // The grid keeps the two table rows, and with nothing installed Browser comes first.
            assertEquals(List.of("Browser", "Game Center"), titles(a));
        }
    }

    private static View cell(AppStoreLauncher a, int position) {
        GridView grid = refresh(a).getRefreshableView();
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void aTapLaunchesInstallsOrOffersTheDownload() throws Exception {
        AppStoreLauncher a = openAndFetch();
        ListAdapter adapter = refresh(a).getRefreshableView().getAdapter();

        // installed in a recent enough version: started
        installed("com.sample.maps", 7);
        // Maps sits at position 1 in the fetched order Notes, Maps, Radio.
        cell(a, 1).performClick();
        assertEquals(new ComponentName("com.sample.maps", "com.sample.maps.MapActivity"),
                shadowOf(a).getNextStartedActivity().getComponent());

        // not installed and not saved: the download dialog, whose OK sends the download intent
        RecommendItemInfo radio = (RecommendItemInfo) adapter.getItem(2);
        cell(a, 2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet radio", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This runs what the OK click left on the main looper before the started service is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent download = shadowOf(a).getNextStartedService();
        assertEquals(RuiIntent.getAction4Download(), download.getAction());
        assertEquals("http://appstore.example/apk/radio.apk",
                ((DownloadInfo) download.getParcelableExtra("downloadInfo")).downloadUrl);
        // Sending the download also marks the item as loading its APK.
        assertEquals(RecommendItemInfo.APK_LOADING, radio.apkLoadState);

        // a saved archive of the app is installed instead
        File dir = new File(Environment.getExternalStorageDirectory(), "rui/downloads");
        dir.mkdirs();
        File saved = new File(dir, "notes.apk");
        // A real APK is copied from the sample files, so the activity finds an actual archive.
        Files.copy(new File("stubs/server/sample/apk/notes.apk").toPath(), saved.toPath());
        cell(a, 0).performClick();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(RuiIntent.getAction4Insatll(), install.getAction());
        assertEquals(saved.getPath(), ((DownloadInfo) install.getParcelableExtra("downloadInfo")).getPath());

        // an item whose title was never set still gives its install intent
        RecommendItemInfo untitled = new RecommendItemInfo();
        untitled.packageName = "com.sample.untitled";
        untitled.className = "com.sample.untitled.Main";
        assertNotNull(untitled.getInstallIntent());
    }

    @Test
    public void anIconThatFailedToLoadIsFetchedAgainOnTheNextCall() throws Exception {
        RecommendItemInfo info = new RecommendItemInfo();
        info.iconName = "late.png";
        info.tableName = "recommend";
        new File(Served.ROOT, "recicons/late.png").delete();
        RecommendIconCache cache = RecommendIconCache.getInstance(app);
        final Bitmap[] first = new Bitmap[1];
        // The first call still calls back with a bitmap, even though the file is missing.
        cache.getBitmap(info, b -> first[0] = b);
        Served.waitFor(() -> first[0] != null);
        // Once the file exists, a later call must load it rather than keep the first result.
        Served.put("recicons/late.png", Served.png(48, 48, 0xff3949ab));
        final Bitmap[] later = new Bitmap[1];
        Served.waitFor(() -> (later[0] = cache.getBitmap(info, null)) != null
                && later[0].getPixel(later[0].getWidth() / 2, later[0].getHeight() / 2) == 0xff3949ab);
    }

    @Test
    public void theApkCallbackFollowsARealDownload() throws Exception {
        Served.putSample("apk/notes.apk");
        RecommendItemInfo info = new RecommendItemInfo();
        info.packageName = "com.sample.notes";
        info.className = "com.sample.notes.MainActivity";
        info.versionCode = "3";
        info.setTitle("笔记|Notes");
        RecommendApkLoadCallback ok = new RecommendApkLoadCallback(info);
        // Constructing the callback sets apkLoadState to 2 before any download starts.
        assertEquals(2, info.apkLoadState);
        new RuiHttpClient().getHttp("http://appstore.example/apk/notes.apk", ok);
        // A successful download sets the state to 1.
        Served.waitFor(() -> info.apkLoadState == 1);
        // The written file must be 791 bytes, the length asserted for the sample notes.apk.
        assertEquals(791, ok.getFile().length());

        new RuiHttpClient().getHttp("http://appstore.example/apk/none.apk", new RecommendApkLoadCallback(info));
        // A path with no file on the server sets the state to 0.
        Served.waitFor(() -> info.apkLoadState == 0);
    }
}
