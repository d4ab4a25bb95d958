/*
 * Robolectric tests drive the settings screen by clicking its rows and checking what follows: a
 * toast, a started activity, a detail panel, an alert dialog, or changed rows in the favorites
 * table. open() registers LauncherProvider before building the activity, so every test calls it
 * first, and later reads through LauncherAppState.getLauncherProvider() see that database. tap()
 * clicks and then drains the main looper, because work the click posts only runs once the looper
 * is idled. Work that finishes on another thread is awaited with until() or Served.waitFor
 * instead. The last test calls ThemeHelp directly to check how a saved theme reads back and how a
 * file theme supplies the folder icon.
 */
package com.android.launcher3.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherProvider;
import com.android.launcher3.LauncherSettings.Favorites;
import com.dorletec.appstore.AppStoreLauncher;
import com.dorletec.launcher.ios7.AppTestRunner;
import com.dorletec.launcher.ios7.R;
import com.dorletec.launcher.ios7.Served;
import com.dorletec.launcher.ios7.WallpaperStore;
import com.dorletec.launcher.theme.ThemeHelp;
import com.umeng.fb.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Each row of the settings list, from SettingsActivity. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

    /**
     * Returns an activity taken through setup(), so it is created, started, resumed and visible.
     * Building the activity before the provider is registered would leave it with no provider to
     * read.
     */
    private static SettingsActivity open() {
        // the system makes the app's providers as its process starts
        Robolectric.setupContentProvider(LauncherProvider.class, "com.dorletec.launcher.ios7.settings");
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Without idle(), anything the click posts to the main thread (a panel switch, a dialog, a
     * toast) would not have happened yet when the next assertion runs.
     */
    private static void tap(SettingsActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits on real time only: the main looper stays where it is. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall clock, polled every 10 ms, and the test fails with
        // "timed out" once it passes. Only another thread can make the condition true here, since
        // main-thread work stays queued while this loop runs.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * The placeholders in where are filled from args in order. For example,
     * count(Favorites.ICON_TYPE + "=?", "2") counts the rows whose icon type is 2.
     * Try-with-resources closes the cursor even if getCount throws.
     */
    private static int count(String where, String... args) {
        try (Cursor c = LauncherAppState.getLauncherProvider().query(Favorites.CONTENT_URI_NO_NOTIFICATION,
                null, where, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void savingAnotherThemeRewritesTheFavoritesIcons() throws Exception {
        SettingsActivity a = open();
        // The theme row replaces the list with a detail panel, whose title view reads "Theme".
        tap(a, R.id.switchIos);
        assertEquals("Theme", ((TextView) a.findViewById(R.id.settingDetail_title)).getText().toString());

        // the current theme again: a toast, no change
        tap(a, R.id.settingDetail_save);
        assertEquals("ios7 is the current theme", ShadowToast.getTextOfLatestToast());

        // Selects ios6, then clicks save without idling. The rewrite of the favorites runs off the
        // main thread, so the test polls until exactly seven rows carry icon type 2.
        tap(a, R.id.styleIos6);
        a.findViewById(R.id.settingDetail_save).performClick();
        until(() -> count(Favorites.ICON_TYPE + "=?", "2") == 7);
        // the theme is written; finishing first keeps the process exit that follows from running
        a.finish();
        shadowOf(Looper.getMainLooper()).idle();

        // The saved theme reads back from the activity's context with the name and the asset
        // folder of the chosen style.
        assertEquals("ios6", ThemeHelp.getThemeInfo(a).themeName);
        assertEquals("theme/ios6", ThemeHelp.getThemeInfo(a).filePath);
        // a new start of the desktop shows the ios6 icons and folder icon
        ViewGroup desktop = (ViewGroup) Robolectric.buildActivity(Launcher.class).setup().get().findViewById(R.id.workspace);
        Bitmap browser = ((BitmapDrawable) ((TextView) desktop.getChildAt(0)).getCompoundDrawables()[1]).getBitmap();
        assertEquals(0xfff57c00, browser.getPixel(browser.getWidth() / 2, browser.getHeight() / 2));
        Bitmap folder = ((BitmapDrawable) desktop.getChildAt(4).findViewById(R.id.icon).getBackground()).getBitmap();
        assertEquals(0xff8d6e63, folder.getPixel(2, folder.getHeight() / 2));
        assertNotNull(WallpaperStore.wallpaper);
    }

    /**
     * getNextStartedActivity removes each recorded intent as it returns it, so the two checks must
     * follow their taps in order.
     */
    @Test
    public void feedbackAboutAndTheAppStoreRows() {
        SettingsActivity a = open();
        tap(a, R.id.feedBack);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        tap(a, R.id.rec_app);
        assertEquals(AppStoreLauncher.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The about row swaps in a panel with the version text. onBackPressed plus idle brings the
        // list back, and the panel's views are gone from the hierarchy, so findViewById returns
        // null.
        tap(a, R.id.about);
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("back returns to the list", a.findViewById(R.id.switchIos).isShown());
        assertNull(a.findViewById(R.id.version));
    }

    /**
     * The three checks depend on their order, since each changes what the next request finds under
     * the same path. The sample body produces a dialog with its message, a body with versionCode 1
     * produces the "newest" toast, and deleting the file under Served.ROOT produces the no-network
     * toast.
     */
    @Test
    public void checkVersionAnswersFromTheUpdateServer() throws Exception {
        SettingsActivity a = open();
        Served.putSample("umeng/update.json");
        tap(a, R.id.checkVersion);
        Served.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Faster folders and new themes.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Served.put("umeng/update.json", "{\"versionCode\": 1, \"version\": \"1.0\"}");
        tap(a, R.id.checkVersion);
        Served.waitFor(() -> "This is the newest version".equals(ShadowToast.getTextOfLatestToast()));

        new File(Served.ROOT, "umeng/update.json").delete();
        tap(a, R.id.checkVersion);
        Served.waitFor(() -> "No network, try again later".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * With nothing hidden, the row only shows a toast. After Browser and Camera get HIDE=1, the
     * same row opens a dialog listing both.
     */
    @Test
    public void hiddenAppsAreListedAndUntickedOnesGoBackToTheDesktop() throws Exception {
        SettingsActivity a = open();
        tap(a, R.id.show_hide);
        assertEquals("No apps are hidden", ShadowToast.getTextOfLatestToast());

        ContentValues hide = new ContentValues();
        hide.put(Favorites.HIDE, 1);
        LauncherProvider provider = LauncherAppState.getLauncherProvider();
        provider.update(Favorites.CONTENT_URI, hide, Favorites.TITLE + "=? or " + Favorites.TITLE + "=?",
                new String[] {"Browser", "Camera"});
        tap(a, R.id.show_hide);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // Clicking the check box of row 0 unticks Browser. The positive button then writes the
        // change off the main thread.
        adapter.getView(0, null, list).findViewById(R.id.hide_check).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Browser goes back with HIDE=0 and is still a single row, so the update does not insert a
        // copy. Camera stays hidden, and the activity finishes.
        until(() -> count(Favorites.TITLE + "=? and " + Favorites.HIDE + "=?", "Browser", "0") == 1);
        assertEquals(1, count(Favorites.TITLE + "=? and " + Favorites.HIDE + "=?", "Camera", "1"));
        assertEquals(1, count(Favorites.TITLE + "=?", "Browser"));
        assertTrue(a.isFinishing());
    }

    /**
     * A file-type theme saved with no path or package reads back with both of them null.
     */
    @Test
    public void themeRules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ThemeHelp.ThemeInfo info = new ThemeHelp.ThemeInfo();
        info.themeType = ThemeHelp.THEME_TYPE_FILE;
        info.themeName = "mine";
        ThemeHelp.saveTheme(context, info);
        ThemeHelp.ThemeInfo back = ThemeHelp.getThemeInfo(context);
        assertEquals(ThemeHelp.THEME_TYPE_FILE, back.themeType);
        assertEquals("mine", back.themeName);
        assertNull(back.filePath);
        assertNull(back.packageName);

        // The Settings component counts as a system app and the sample notes component does not.
        assertTrue(ThemeHelp.isSystemApp(context, new ComponentName("com.android.settings", "com.android.settings.Settings")));
        assertFalse(ThemeHelp.isSystemApp(context, new ComponentName("com.sample.notes", "com.sample.notes.MainActivity")));

        // a file theme reads <folder>/<resName>.png
        File folder = new File(context.getCacheDir(), "mytheme");
        folder.mkdirs();
        // Writes a 20x20 PNG of one colour under the name loadThemeFolderIcon looks for.
        try (FileOutputStream out = new FileOutputStream(new File(folder, ThemeHelp.FOLDER_ICON + ".png"))) {
            out.write(Served.png(20, 20, 0xff00ff00));
        }
        info.filePath = folder.getPath();
        ThemeHelp.saveTheme(context, info);
        // The icon comes back scaled to the device profile's iconSizePx rather than its 20 px
        // source, and its centre keeps the written colour.
        Bitmap icon = ThemeHelp.loadThemeFolderIcon(null, context, null);
        int size = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().iconSizePx;
        assertEquals(size, icon.getWidth());
        assertEquals(0xff00ff00, icon.getPixel(size / 2, size / 2));

        // Once the saved path points to a folder that does not exist, no folder icon is loaded and
        // the result is null.
        info.filePath = new File(context.getCacheDir(), "none").getPath();
        ThemeHelp.saveTheme(context, info);
        assertNull(ThemeHelp.loadThemeFolderIcon(null, context, null));
    }
}
