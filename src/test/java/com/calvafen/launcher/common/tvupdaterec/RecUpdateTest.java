/*
 * Feeds RecUpdateExecutor a recommendation list as a JSON string, then checks what ends up in the
 * Recommends table, the saved update time and the done broadcast. app builds one list entry, and
 * row seeds a table row the update must reconcile against. update runs the download task and waits
 * for its closing message. Icons are fetched from files put on Served, so an entry whose icon file
 * is absent has nothing to store. Native graphics mode lets the icon bytes decode as real bitmaps.
 */
package com.calvafen.launcher.common.tvupdaterec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.calvafen.launcher.common.RLauncherSettings.Recommends;
import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.services.ClassifiedInfo;
import com.calvafen.launcher.common.utils.RUtilities;
import com.dorletec.launcher.ios7.AppTestRunner;
import com.dorletec.launcher.ios7.Messages;
import com.dorletec.launcher.ios7.Served;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The recommended-app update: served icons into RLauncherProvider's recommends table. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecUpdateTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Served.start();
    }

    /**
     * Every entry shares versionCode 3, classify_index 102 and the same properties value. Its
     * className is the package plus .Main, which matches the component that row writes.
     */
    private static String app(String pkg, String title, String icon, String url) {
        return "{\"packageName\":\"" + pkg + "\",\"className\":\"" + pkg + ".Main\",\"title\":\"" + title
                + "\",\"versionCode\":\"3\",\"properties\":\"必备,game\",\"classify_index\":102,\"iconName\":\""
                + icon + "\",\"downloadURL\":\"" + url + "\",\"downloadURLTwo\":\"\"}";
    }

    private void row(String pkg, String title, String url) {
        ContentValues v = new ContentValues();
        // The component is stored as package/class, the same pair app builds, so feed entries line
        // up with these seeded rows.
        v.put("component", pkg + "/" + pkg + ".Main");
        v.put("title", title);
        v.put("dUrl", url);
        v.put("language", "en");
        app.getContentResolver().insert(Recommends.CONTENT_URI, v);
    }

    private Messages update(String... apps) {
        Messages messages = new Messages();
        // The latelyUpdateTime value is what getRecLastUpdateTime4Country reports after a
        // successful run.
        RecUpdateExecutor.executeDownloadTask(app, messages, "{\"latelyUpdateTime\":\"1700000000\",\"recAppsInfo\":["
                + String.join(",", apps) + "]}", true);
        // 1306 closes a successful update and 1308 a failed one. 1307 comes first either way.
        Served.waitFor(() -> messages.has(1306) || messages.has(1308));
        assertEquals(1307, messages.got.get(0).what);
        return messages;
    }

    @Test
    public void newAndChangedAppsLandInTheTableAndAreBroadcast() throws Exception {
        // One 8 by 8 PNG of a single ARGB color is served as both fresh.png and changed.png.
        byte[] png = Served.png(8, 8, 0xff2266aa);
        Served.put("recicons/fresh.png", png);
        Served.put("recicons/changed.png", png);
        row("com.rec.same", "Same", "http://appstore.example/same.apk");
        row("com.rec.changed", "Old title", "http://appstore.example/changed.apk");
        row("com.rec.freshest", "Freshest", "http://appstore.example/freshest.apk");
        // Registering this component makes com.rec.installed count as installed, and its entry
        // never reaches the table.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.rec.installed", "com.rec.installed.Main"));

        // There are five entries: a new one, one whose title changed, one identical to its row,
        // one already installed, and one whose properties key is cut out by the replace.
        Messages m = update(app("com.rec.fresh", "Fresh", "fresh", "http://appstore.example/fresh.apk"),
                app("com.rec.changed", "New title", "changed.png", "http://appstore.example/changed.apk"),
                app("com.rec.same", "Same", "same", "http://appstore.example/same.apk"),
                app("com.rec.installed", "Installed", "installed", "http://appstore.example/i.apk"),
                app("com.rec.plain", "Plain", "fresh", "http://appstore.example/plain.apk")
                        .replace("\"properties\":\"必备,game\",", ""));
        // The 1306 message carries 3, the same number of entries the done broadcast lists below.
        assertEquals(3, m.get(1306).obj);
        assertEquals("1700000000", RUtilities.getRecLastUpdateTime4Country(app));

        List<String> titles = new ArrayList<String>();
        // Reading in _id order shows that updated rows kept their place, while new rows come after
        // the seeded ones.
        try (Cursor c = app.getContentResolver().query(Recommends.CONTENT_URI, null, null, null, "_id")) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndexOrThrow("title")));
                if ("Fresh".equals(c.getString(c.getColumnIndexOrThrow("title")))) {
                    // 1020000 is the category code expected for an entry with classify_index 102
                    // and these properties.
                    assertEquals(1020000, c.getInt(c.getColumnIndexOrThrow("categoryCode")));
                    assertEquals(2, c.getInt(c.getColumnIndexOrThrow("iconType")));
                    assertNotNull(c.getBlob(c.getColumnIndexOrThrow("icon")));
                }
            }
        }
        // Plain's position is not asserted, so it is taken out before the ordered comparison.
        assertTrue("an app with no properties lands too", titles.remove("Plain"));
        // Same and Freshest stay as seeded, Old title is rewritten in place as New title, Fresh is
        // appended, and Installed never appears.
        assertEquals(List.of("Same", "New title", "Freshest", "Fresh"), titles);

        Intent done = null;
        // The last matching broadcast wins, so done holds the most recent rec-done intent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (RuiIntent.getAction4RecDone().equals(i.getAction())) done = i;
        }
        ArrayList<ClassifiedInfo> infos = done.getParcelableArrayListExtra("classifiedData");
        assertEquals(3, infos.size());
        // The broadcast entries carry the rows' ids, so the newly inserted Fresh row has an id
        // above zero.
        assertTrue(infos.stream().anyMatch(i -> "com.rec.fresh".equals(i.component.getPackageName()) && i.id > 0));
    }

    @Test
    public void anUpdateWhoseIconsAllFailReportsFailure() {
        // There is a single entry, and its icon file is never put on Served, so no icon can be
        // fetched.
        Messages m = update(app("com.rec.noicon", "No icon", "missing-icon", "http://appstore.example/n.apk"));
        assertTrue(m.has(1308));
        // On failure the feed's time is not saved, and the stored value stays 1.
        assertEquals("1", RUtilities.getRecLastUpdateTime4Country(app));
    }
}
