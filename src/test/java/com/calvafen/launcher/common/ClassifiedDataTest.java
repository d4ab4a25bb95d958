/*
 * Robolectric tests for the classified-apps data layer: rows inserted into the classifieds table
 * through the content resolver, categories stored per page and per content type, category codes
 * and names, strings that depend on the device type, classify notifications, and the UUID and
 * new-app preferences. The device type and the default Locale are static, process-wide state that
 * some tests change. phoneAgain restores them after every test, so each test starts as a phone in
 * the US locale.
 */
package com.calvafen.launcher.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;

import com.calvafen.launcher.common.CategoryManager.Category;
import com.calvafen.launcher.common.RContentHelper.ContentType;
import com.calvafen.launcher.common.services.ClassifiedInfo;
import com.calvafen.launcher.common.utils.RUtilities;
import com.dorletec.launcher.ios7.AppTestRunner;
import com.dorletec.launcher.ios7.Served;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

/** Classified apps, page categories and the device-type rules they rest on. */
@RunWith(AppTestRunner.class)
public class ClassifiedDataTest {
    /**
     * The application context that every helper here is handed.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void phoneAgain() {
        DeviceType.setMyDeviceType(DeviceType.DEVICE_PHONE);
        Locale.setDefault(Locale.US);
    }

    /**
     * Every row gets flags 4, so reading the flags back proves the field is mapped. The assertions
     * rely on ids following insert order, so the third insert has id 3.
     */
    private void classified(String component, String title, int category) {
        ContentValues v = new ContentValues();
        v.put("component", component);
        v.put("title", title);
        v.put("categoryCode", category);
        v.put("flags", 4);
        app.getContentResolver().insert(RLauncherSettings.Classifieds.CONTENT_URI, v);
    }

    @Test
    public void unclassifiedInfosComeFromRowsWithCategoryMinusOne() {
        // Two of the three rows have category -1. B's category of 10201 leaves it out, and the
        // result keeps insert order, so C sits at index 1 with id 3.
        classified("com.a/com.a.Main", "A", -1);
        classified("com.b/com.b.Main", "B", 10201);
        classified("com.c/com.c.Main", "C", -1);
        List<ClassifiedInfo> infos = RContentHelper.getUnClassifiedInfos(app);
        assertEquals(2, infos.size());
        assertEquals("com.c", infos.get(1).component.getPackageName());
        assertEquals("C", infos.get(1).title);
        assertEquals(4, infos.get(1).flags);
        assertEquals(3, infos.get(1).id);
        // A null context yields null rather than an empty list.
        assertNull(RContentHelper.getUnClassifiedInfos(null));

        // a row by its id, through the provider's id URI
        assertEquals(1, app.getContentResolver().delete(RLauncherSettings.Classifieds.getContentUri(3, false), null, null));
        assertEquals(1, RContentHelper.getUnClassifiedInfos(app).size());
    }

    @Test
    public void pageCategoriesAreKeptPerContentType() {
        // Categories are keyed by page index and content type together: page 0 holds GAME for
        // Classifieds and LIFE for Recommends without either overwriting the other.
        RContentHelper.setPageCategory(app, 0, Category.GAME, ContentType.Classifieds);
        RContentHelper.setPageCategory(app, 1, Category.TOOL, ContentType.Classifieds);
        RContentHelper.setPageCategory(app, 0, Category.LIFE, ContentType.Recommends);
        assertEquals(Category.GAME, RContentHelper.getPageCategory(app, 0, ContentType.Classifieds));
        assertEquals(Category.LIFE, RContentHelper.getPageCategory(app, 0, ContentType.Recommends));
        // A page with nothing set gives null. A category missing for a type gives page -1.
        assertNull(RContentHelper.getPageCategory(app, 0, ContentType.Applications));
        assertEquals(1, RContentHelper.getPageOfCategory(app, Category.TOOL, ContentType.Classifieds));
        assertEquals(-1, RContentHelper.getPageOfCategory(app, Category.TOOL, ContentType.Recommends));
        // The ids are joined as "_id=" terms with " or ". An empty array gives an empty string,
        // not a clause.
        assertEquals("_id=4 or _id=9", RContentHelper.getAppIdFilter(new long[] {4, 9}));
        assertEquals("", RContentHelper.getAppIdFilter(new long[0]));

        // The flag reads true under the US locale but false once the default locale is France, so
        // what is read depends on the locale in force.
        RContentHelper.setFirstRecUpdate(app, true);
        assertTrue(RContentHelper.getFirstRecUpdate(app));
        Locale.setDefault(Locale.FRANCE);
        assertFalse(RContentHelper.getFirstRecUpdate(app));
    }

    @Test
    public void categoryCodesAndNames() {
        // Only the full code 10523 maps to LIFE. Its leading three digits, 105, map to UNKNOWN,
        // and getTopNCategoryCode(10523, 3) yields exactly those digits.
        assertEquals(Category.LIFE, CategoryManager.getCategory(10523));
        assertEquals(Category.UNKNOWN, CategoryManager.getCategory(105));
        assertEquals(105, CategoryManager.getTopNCategoryCode(10523, 3));
        assertEquals("Tools", CategoryManager.getCategoryName(app, 106, false));
    }

    @Test
    public void deviceTypeDecidesAuthorityPositionAndActions() {
        // The defaults are those of a phone: the provider's authority matches DeviceType's, the
        // recommended position is "7", and the download action is phone-prefixed.
        assertEquals(DeviceType.getAuthority(), RLauncherProvider.getAuthority());
        assertEquals("com.dorletec.phone.launcher.settings", DeviceType.getAuthority());
        assertEquals("7", DeviceType.getRecPosition());
        assertEquals("com.dorletec.phone.launcher.action.DOWNLOAD", RuiIntent.getAction4Download());

        DeviceType.setMyDeviceType(DeviceType.DEVICE_TV);
        assertEquals("com.dorletec.tv.launcher.settings", DeviceType.getAuthority());
        assertEquals("8", DeviceType.getRecPosition());
        assertTrue(RuiIntent.getAction4Download().startsWith("com.dorletec.tv."));

        // A type that is neither phone nor TV, here 99, takes the mid authority and actions.
        DeviceType.setMyDeviceType(99);
        assertEquals("com.dorletec.mid.launcher.settings", DeviceType.getAuthority());
        assertTrue(RuiIntent.getAction4Download().startsWith("com.dorletec.mid."));
    }

    @Test
    public void classifyNotificationsForStartDoneAndFail() {
        // Resets NotiManager so it takes this test's context. Every call posts under
        // NOTI_ID_CLASSFY, so each notification replaces the one before and text() sees only the
        // latest.
        Served.reset(NotiManager.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotiManager.showClassifyNotifaction(app, RuiIntent.getAction4ClassifyStart(), 0);
        assertEquals("Sorting apps into categories", text(nm));
        // With the done action, the third argument picks the text: 1506 gives "already sorted" and
        // 1505 gives "sorted".
        NotiManager.showClassifyNotifaction(app, RuiIntent.getAction4ClassifyDone(), 1506);
        assertEquals("Apps are already sorted", text(nm));
        NotiManager.showClassifyNotifaction(app, RuiIntent.getAction4ClassifyDone(), 1505);
        assertEquals("Apps sorted into categories", text(nm));
        NotiManager.showClassifyNotifaction(app, RuiIntent.getAction4ClassifyFail(), 0);
        assertEquals("Sorting apps failed", text(nm));
    }

    /**
     * String.valueOf turns a null ticker into "null" instead of throwing.
     */
    private static String text(NotificationManager nm) {
        return String.valueOf(shadowOf(nm).getNotification(NotiManager.NOTI_ID_CLASSFY).tickerText);
    }

    @Test
    public void uuidIsKeptAndNewInstalledAppsAreFlagged() {
        // The UUID is 36 characters long and is kept, so a second call returns the same value. The
        // license is likewise stable across calls.
        String uuid = RUtilities.getUUIDProperty(app);
        assertEquals(36, uuid.length());
        assertEquals(uuid, RUtilities.getUUIDProperty(app));
        assertEquals(RUtilities.getLicense(app), RUtilities.getLicense(app));

        // A component string is new only between addNewInstalledApp and removeNewInstalledApp.
        assertFalse(RUtilities.isNewInstalledApp(app, "com.x/.Main"));
        RUtilities.addNewInstalledApp(app, "com.x/.Main");
        assertTrue(RUtilities.isNewInstalledApp(app, "com.x/.Main"));
        RUtilities.removeNewInstalledApp(app, "com.x/.Main");
        assertFalse(RUtilities.isNewInstalledApp(app, "com.x/.Main"));
    }
}
