/*
 * Test handler on the main looper that records every message, so a test can check whether a given
 * what code was sent and read its fields.
 */
package com.dorletec.launcher.ios7;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A main-thread handler that keeps a copy of every message it gets. */
public class Messages extends Handler {
    public final List<Message> got = new CopyOnWriteArrayList<Message>();

    public Messages() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // The looper recycles msg once handleMessage returns, so a copy is stored; the
        // copy-on-write list can be iterated while new messages are added.
        got.add(Message.obtain(msg));
    }

    public boolean has(int what) {
        // Scans in arrival order; get likewise returns the first match, and later duplicates are
        // never reached.
        for (Message m : got) if (m.what == what) return true;
        return false;
    }

    public Message get(int what) {
        for (Message m : got) if (m.what == what) return m;
        return null;
    }
}
