/*
 * Runs the Launcher activity under Robolectric with native graphics and checks what a user sees.
 * It covers the seeded desktop order and icon pixels, shortcut taps, the folder opening, closing
 * and placing itself, hidden and newly added rows, how shortcut and folder icons are built, and
 * the folder-style preferences. The static helpers find workspace children by label, so tests need
 * not know positions. animateTo advances the folder animation by drawing frames.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorletec.launcher.ios7.AppTestRunner;
import com.dorletec.launcher.ios7.R;
import com.dorletec.launcher.ios7.Served;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The Launcher as the host starts it: the seeded desktop, its shortcuts and the iOS folder. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    /**
     * Returns the workspace children's labels in child order. A folder is labelled by its name
     * view; every other child must be a TextView or the cast fails.
     */
    static List<String> labels(Launcher launcher) {
        ViewGroup workspace = (ViewGroup) launcher.findViewById(R.id.workspace);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            View v = workspace.getChildAt(i);
            labels.add(String.valueOf(v instanceof IosFolderIcon ? ((IosFolderIcon) v).mFolderName.getText()
                    : ((TextView) v).getText()));
        }
        return labels;
    }

    static View item(Launcher launcher, String label) {
        ViewGroup workspace = (ViewGroup) launcher.findViewById(R.id.workspace);
        // A label not on the desktop gives indexOf -1, and getChildAt(-1) returns null.
        return workspace.getChildAt(labels(launcher).indexOf(label));
    }

    /** Draws frames of the window until the folder reaches the state; its animation runs in onDraw. */
    static void animateTo(Launcher launcher, RuiFolder folder, int state) {
        View decor = launcher.getWindow().getDecorView();
        // One window-sized frame bitmap is reused for every draw.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Served.waitFor(() -> {
            decor.draw(new Canvas(frame));
            try {
                // folder_state is private, so it is read by reflection; a missing field fails the
                // test with an AssertionError.
                Field f = RuiFolder.class.getDeclaredField("folder_state");
                f.setAccessible(true);
                return f.getInt(folder) == state;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theLauncherShowsTheSeededDesktopAndOpensAndClosesItsFolder() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        // The order is the workspace's child order, with the folder's name as its label.
        assertEquals(List.of("Browser", "Settings", "Camera", "Photos", "Utilities"), labels(launcher));
        // a fresh start shows the saved ios7 theme's icon for a themed app and its folder icon
        Bitmap browser = ((BitmapDrawable) ((TextView) item(launcher, "Browser")).getCompoundDrawables()[1]).getBitmap();
        // Checks the centre pixel of the Browser icon, and a pixel near the folder icon's left
        // edge, against fixed colours, so a change in icon loading or theming shows up here.
        assertEquals(0xff00897b, browser.getPixel(browser.getWidth() / 2, browser.getHeight() / 2));
        Bitmap folderIcon = ((BitmapDrawable) item(launcher, "Utilities").findViewById(R.id.icon).getBackground()).getBitmap();
        assertEquals(0xffb2dfdb, folderIcon.getPixel(2, folderIcon.getHeight() / 2));

        RuiFolder folder = (RuiFolder) launcher.findViewById(R.id.iosfolder);
        View back = launcher.findViewById(R.id.iosfolder_back);
        item(launcher, "Utilities").performClick();
        // isFolderOpen is already true right after the click, and the back view is hidden before
        // the opening animation ends.
        assertTrue(folder.isFolderOpen());
        assertEquals(View.GONE, back.getVisibility());
        animateTo(launcher, folder, RuiFolder.FOLDEROPEND);
        IosFolder content = (IosFolder) folder.getContentView();
        ViewGroup items = (ViewGroup) content.findViewById(R.id.folder_content);
        // The open folder shows three items, with Music first.
        assertEquals(3, items.getChildCount());
        assertEquals("Music", ((TextView) items.getChildAt(0)).getText().toString());

        // a tap outside the content closes it
        long t = android.os.SystemClock.uptimeMillis();
        // The down and up events share one time and the point (5, 5), so the folder sees a single
        // tap there.
        folder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        folder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        animateTo(launcher, folder, RuiFolder.FOLDERCLOSED);
        // The back view is visible again once the close animation has finished.
        assertEquals(View.VISIBLE, back.getVisibility());
        assertFalse(folder.isFolderOpen());

        // back closes an open folder too
        item(launcher, "Utilities").performClick();
        animateTo(launcher, folder, RuiFolder.FOLDEROPEND);
        // Back is sent while the folder is fully open.
        launcher.onBackPressed();
        animateTo(launcher, folder, RuiFolder.FOLDERCLOSED);
    }

    @Test
    public void aShortcutTapStartsItsAppAndAMissingAppGivesAToast() {
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        // Registers the browser activity with a launcher intent filter so the package manager can
        // resolve its intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, launch);
        // checkActivities(true) makes startActivity fail for an intent no activity answers, which
        // is how the Camera tap below ends in the not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // the first cell; an installed app is labelled by its package
        ((ViewGroup) launcher.findViewById(R.id.workspace)).getChildAt(0).performClick();
        // The intent is read from the shadow's list of started activities; no real activity is
        // launched.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.browser.BrowserActivity", started.getComponent().getClassName());

        item(launcher, "Camera").performClick();
        assertEquals("App isn't installed.", ShadowToast.getTextOfLatestToast());

        // The settings button must start SettingsActivity, checked by class name.
        launcher.findViewById(R.id.desktop_settings_button).performClick();
        assertEquals(com.android.launcher3.setting.SettingsActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hiddenRowsStayOffAndAddedAppsShowAfterResume() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        ContentValues hide = new ContentValues();
        hide.put(LauncherSettings.Favorites.HIDE, 1);
        // Sets HIDE to 1 on the row titled Settings directly through the provider.
        LauncherAppState.getLauncherProvider().update(LauncherSettings.Favorites.CONTENT_URI, hide,
                LauncherSettings.Favorites.TITLE + "=?", new String[] {"Settings"});

        ShortcutInfo notes = new ShortcutInfo();
        notes.title = "Notes";
        notes.intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName("com.sample.notes", "com.sample.notes.MainActivity"));
        // A blank 8x8 bitmap is enough as an icon.
        notes.setIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ArrayList<ItemInfo> added = new ArrayList<ItemInfo>();
        added.add(notes);
        // Hands Notes to the model as a newly added app.
        LauncherAppState.getInstance().getModel().addAndBindAddedApps(controller.get(), added, null);

        // After pause and resume the desktop must lack Settings and show Notes after the existing
        // items.
        controller.pause().resume();
        assertEquals(List.of("Browser", "Camera", "Photos", "Utilities", "Notes"), labels(controller.get()));
    }

    @Test
    public void aShortcutsIconComesFromItsBlobItsResourceOrTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        LauncherModel model = LauncherAppState.getInstance().getModel();
        // Every icon is expected at this size, whatever the size of its source.
        int size = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().iconSizePx;
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        ContentValues blob = new ContentValues();
        // The 10x10 red bitmap is stored as bytes, as a saved row would hold it.
        ShortcutInfo.writeBitmap(blob, red);

        // The columns follow the indexes 0 to 4 passed to getShortcutInfo: icon type, blob,
        // package, resource, title.
        MatrixCursor c = new MatrixCursor(new String[] {"iconType", "icon", "iconPackage", "iconResource", "title"});
        // The rows are a bitmap-type row with the blob, a resource-type row naming a drawable in
        // this app, and a resource-type row naming nothing.
        c.addRow(new Object[] {1, blob.getAsByteArray("icon"), null, null, "Blob"});
        c.addRow(new Object[] {0, null, context.getPackageName(), context.getPackageName() + ":drawable/stat_rui", "Resource"});
        c.addRow(new Object[] {0, null, null, null, "Missing"});
        // The intent names a package the test never registers, so no icon can come from it.
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.none", "com.none.Main"));
        int[] centres = new int[3];
        for (int i = 0; c.moveToNext(); i++) {
            ShortcutInfo info = model.getShortcutInfo(context.getPackageManager(), intent, context, c, 0, 1, 2, 3, 4, null);
            assertEquals(size, info.getIcon().getWidth());
            assertEquals(c.getString(4), info.title);
            centres[i] = info.getIcon().getPixel(size / 2, size / 2);
        }
        // The blob icon keeps its red when scaled to size, and the resource icon has its own fixed
        // centre colour. The missing one falls back to an icon that is neither blank nor red.
        assertEquals(0xffff0000, centres[0]);
        assertEquals(0xff8e24aa, centres[1]);
        assertTrue(centres[2] != 0 && centres[2] != centres[0]);
    }

    @Test
    public void theFolderOpensWhereItsContentFits() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        RuiFolder folder = (RuiFolder) launcher.findViewById(R.id.iosfolder);
        View icon = item(launcher, "Utilities");
        // The drag layer's height is the space the folder can use.
        int height = launcher.findViewById(R.id.drag_layer).getHeight();
        int[] onScreen = new int[2];
        icon.getLocationOnScreen(onScreen);

        // open down, too tall to fit: it keeps reservedSpace free above and below
        View tall = new View(launcher);
        folder.openFolder(icon, tall, height * 2);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tall.getLayoutParams();
        assertEquals(folder.reservedSpace, lp.topMargin);
        // With, say, a 1000 px drag layer and a reservedSpace of 40, content twice that tall is
        // placed at top 40 and sized 1000 - 80 = 920.
        assertEquals(height - 2 * folder.reservedSpace, lp.height);
        // Each case closes the folder before the next opens it.
        folder.closeFolderCurrent();

        // open down, small enough: right under the folder's name
        View small = new View(launcher);
        folder.openFolder(icon, small, 100);
        lp = (RelativeLayout.LayoutParams) small.getLayoutParams();
        assertEquals(100, lp.height);
        // The small content keeps the height asked for and starts below the icon's top on screen.
        assertTrue(lp.topMargin > onScreen[1]);
        folder.closeFolderCurrent();

        // open up: above the icon, ending where it starts
        folder.setOpenMode(RuiFolder.OPEN_UP);
        View above = new View(launcher);
        folder.openFolder(icon, above, 30);
        lp = (RelativeLayout.LayoutParams) above.getLayoutParams();
        assertEquals(30, lp.height);
        // Its bottom edge is at or above the icon's top on screen.
        assertTrue(lp.topMargin + lp.height <= onScreen[1]);
        folder.closeFolderCurrent();

        // open up, too tall for the space above: it keeps reservedSpace free above and below
        View upTall = new View(launcher);
        folder.openFolder(icon, upTall, height * 2);
        lp = (RelativeLayout.LayoutParams) upTall.getLayoutParams();
        assertEquals(folder.reservedSpace, lp.topMargin);
        assertEquals(height - 2 * folder.reservedSpace, lp.height);
        folder.closeFolderCurrent();
    }

    @Test
    public void ruiIconsGetABackgroundUnlessTheyAreOpaqueSquares() {
        Context context = RuntimeEnvironment.getApplication();
        // Every call below is given the same 10x10 blue background.
        RuiIconUtil util = RuiIconUtil.getInstant(context);
        Bitmap back = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        back.eraseColor(0xff0000ff);

        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(0xffff0000);
        Bitmap fromSquare = util.createRuiBitmap(80, 80, square, back);
        assertEquals(80, fromSquare.getWidth());
        assertEquals(0xffff0000, fromSquare.getPixel(40, 40));
        assertEquals(0xffff0000, fromSquare.getPixel(40, 3));
        // The top byte of a pixel is its alpha, so 0 at (0, 0) means the corner is clear.
        assertEquals("rounded corner", 0, fromSquare.getPixel(0, 0) >>> 24);

        Bitmap round = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffff0000);
        canvas.drawCircle(50, 50, 50, paint);
        Bitmap fromRound = util.createRuiBitmap(80, 80, round, back);
        assertEquals(0xffff0000, fromRound.getPixel(40, 40));
        // A round icon leaves clear pixels near its edge, and the blue background shows there; the
        // opaque square covers it.
        assertEquals("the background shows around it", 0xff0000ff, fromRound.getPixel(40, 3));

        // a 192 px icon with a clear 20 px border in a 100 px box: the green band inside its edge stays
        Bitmap big = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
        Canvas bigCanvas = new Canvas(big);
        paint.setColor(0xff00ff00);
        bigCanvas.drawRect(20, 20, 172, 172, paint);
        paint.setColor(0xffff0000);
        bigCanvas.drawRect(40, 40, 152, 152, paint);
        // Scaling the whole 192 px would put x = 2 at about 2 * 192 / 100 = 3.8 px of the source,
        // inside the clear border. Scaling just the 152 px green square puts it near 20 + 3 = 23,
        // inside the green band from 20 to 40, which is what the assertion expects.
        assertEquals(0xff00ff00, util.createRuiBitmap(100, 100, big, back).getPixel(2, 50));
    }

    @Test
    public void folderStylePreferences() {
        Context context = RuntimeEnvironment.getApplication();
        LauncherPreferenceSettings.init(context);
        // With nothing saved, the mode is IOS with 4 items in a folder preview.
        assertEquals(4, LauncherPreferenceSettings.getFolderItemsInPreview());
        assertEquals(LauncherPreferenceSettings.FolderMode.IOS, LauncherPreferenceSettings.getFolderMode(context));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        LauncherPreferenceSettings.saveFolderMode(context, LauncherPreferenceSettings.FolderMode.ANDROID);
        // init is called again after each change before the static values are read.
        LauncherPreferenceSettings.init(context);
        assertEquals(3, LauncherPreferenceSettings.getFolderItemsInPreview());
        // OUTER_RING_GROWTH_FACTOR is compared with zero tolerance.
        assertEquals(0.3f, LauncherPreferenceSettings.OUTER_RING_GROWTH_FACTOR, 0f);

        // A stored mode value with no FolderMode of its own, 7 here, falls back to ANDROID.
        sp.edit().putInt(LauncherPreferenceSettings.FOLDER_MODE, 7).commit();
        LauncherPreferenceSettings.init(context);
        assertEquals(3, LauncherPreferenceSettings.getFolderItemsInPreview());
        assertEquals(LauncherPreferenceSettings.FolderMode.ANDROID, LauncherPreferenceSettings.getFolderMode(context));
    }
}
