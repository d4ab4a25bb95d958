/*
 * Runs RUIUpdateCheckExecutor against answers written under Served.ROOT, then checks the messages
 * it posts and the notification each message produces. check writes or removes the answer file,
 * starts the check, and blocks until one of the closing messages arrives. shown passes one of
 * those messages to NotiManager and reads back the ticker text. The Before hook resets
 * NotiManager's instance and starts Served, so each test builds its notifications on a fresh
 * manager.
 */
package com.calvafen.launcher.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.utils.RUtilities;
import com.dorletec.launcher.ios7.AppTestRunner;
import com.dorletec.launcher.ios7.Messages;
import com.dorletec.launcher.ios7.Served;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The RUI version check over https against the stand-in server's answers. */
@RunWith(AppTestRunner.class)
public class RUIUpdateCheckTest {
    private static final String ANSWER = "client/check_rui_version.html";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Served.reset(NotiManager.class);
        Served.start();
    }

    private Messages check(String answer) throws Exception {
        if (answer == null) {
            // Deleting the answer leaves the server nothing to return for that path, and that case
            // is reported as 1405.
            new File(Served.ROOT, ANSWER).delete();
        } else {
            Served.put(ANSWER, answer);
        }
        Messages messages = new Messages();
        RUIUpdateCheckExecutor.execute(app, messages, false);
        // These four are the messages that end a check in these tests. Waiting for any of them
        // keeps the assertions from racing the background check.
        Served.waitFor(() -> messages.has(1304) || messages.has(1305) || messages.has(1405) || messages.has(1408));
        // Whatever the outcome, 1303 is the first message posted in every case here.
        assertEquals(1303, messages.got.get(0).what);
        return messages;
    }

    private String shown(Messages messages, int what) {
        NotiManager.getInstance(app).showUpdateNotification(messages.get(what),
                PendingIntent.getActivity(app, 0, new Intent("Nothing"), 0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read back by NOTI_ID_RUI_UPDATE, the id the update notification is
        // posted under.
        Notification n = shadowOf(nm).getNotification(NotiManager.NOTI_ID_RUI_UPDATE);
        return String.valueOf(n.tickerText);
    }

    @Test
    public void aNewVersionIsReportedWithItsTextAndNotified() throws Exception {
        // The answer's message field is itself a JSON string, hence the double escaping. Its
        // updateStrInfo becomes the obj of the 1305 message.
        Messages m = check("{\"message\":\"{\\\"hasNewVersion\\\":true,\\\"updateStrInfo\\\":\\\"2.0: faster folders\\\"}\"}");
        assertEquals("2.0: faster folders", m.get(1305).obj);
        assertEquals(0, m.get(1305).arg1);
        assertEquals(-1, m.get(1305).arg2);
        assertEquals("A new launcher version is available", shown(m, 1305));

        // Served.request returns what the check sent for this path. It is passed as the assertion
        // message, so a failure prints it.
        String sent = Served.request(ANSWER);
        assertTrue(sent, sent.contains("license=" + RUtilities.getLicense(app)));
        assertTrue(sent, sent.contains("language=en"));
    }

    @Test
    public void noNewVersionAMissingAnswerAndAMalformedOneEachHaveTheirMessage() throws Exception {
        Messages none = check("{\"message\":\"{\\\"hasNewVersion\\\":false}\"}");
        assertEquals("The launcher is up to date", shown(none, 1304));

        Messages down = check(null);
        assertTrue(down.has(1405));
        assertEquals("Could not reach the update server", shown(down, 1405));

        // Valid JSON without a message field gets 1408 rather than 1405, yet it shows the same
        // ticker text as an unreachable server.
        Messages malformed = check("{\"nothing\":1}");
        assertTrue(malformed.has(1408));
        assertEquals("Could not reach the update server", shown(malformed, 1408));
    }
}
