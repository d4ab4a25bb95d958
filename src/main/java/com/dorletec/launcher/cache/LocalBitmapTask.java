/*
 * Runnable that decodes one image file, rounds its corners and reports the outcome to a list of
 * callbacks. Callbacks may be added or removed from other threads while it runs; list changes and
 * every notification loop hold the same ReentrantLock. run reports onStart, then one of onCancel,
 * onSucess or onError, and finally onFinish, which marks the task finished and empties the list.
 * cancel only sets a volatile flag that run checks before and after decoding.
 */
package com.dorletec.launcher.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorletec.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 获取本地图片的Task
 */
public class LocalBitmapTask implements Runnable{

    private static final String TAG = "LocalBitmapTask";
    private static final boolean DEBUG = false;

    private ReentrantLock lock;//锁
    private File file;
    /**
     * Listeners are notified in order of registration, starting with the callback passed to the
     * constructor.
     */
    private ArrayList<LocalBitmapCallback> callbacks;
    private volatile boolean isCancel;
    boolean isFinish;

    public LocalBitmapTask(File file,LocalBitmapCallback callback){
        this.file = file;
        // The initial capacity of 6 is only a sizing hint.
        this.callbacks = new ArrayList<LocalBitmapCallback>(6);
        this.callbacks.add(callback);
        this.lock = new ReentrantLock();
    }

    public void addCallback(LocalBitmapCallback callback){
        try {
            lock.lock();
            // Duplicate registrations are ignored, so each callback is notified once per event.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        } finally {
            lock.unlock();
        }
    }

    public void removeCallback(LocalBitmapCallback callback){
        try {
            lock.lock();
            callbacks.remove(callback);
        }finally {
            lock.unlock();
        }
    }

    @Override
    public void run() {

        onStart();
        // Checked before decoding, so a task cancelled while queued never reads the file.
        if(isCancel){
            onCancel();
            onFinish();
        }else{
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if(bitmap != null){
                // The corner size is a sixteenth of the width in both directions; for example, a
                // width of 320 pixels gives 20.
                int round = (bitmap.getWidth()/16);
                bitmap = BitmapUtil.toRoundCorner(bitmap, round, round);
            }
            // Checked again after decoding, so a cancel that arrives during the decode discards
            // the bitmap and reports onCancel instead.
            if(isCancel){
                onCancel();
                onFinish();
            }else{
                if(bitmap != null){
                    onSucess(bitmap);
                }else{
                    // BitmapFactory returns null for a file it cannot decode, and this is reported
                    // as an error.
                    onError("");
                }
                onFinish();
            }
        }
    }

    private void onStart(){
        try {
            lock.lock();
            ArrayList<LocalBitmapCallback> listeners = callbacks;
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                LocalBitmapCallback t = listeners.get(i);
                // Null entries, such as a null callback passed to the constructor, are skipped.
                if (t != null)
                    t.onStart(this);
            }
        }finally {
            lock.unlock();
        }
    }

    private void onCancel(){
        try {
            lock.lock();
            ArrayList<LocalBitmapCallback> listeners = callbacks;
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                LocalBitmapCallback t = listeners.get(i);
                if (t != null)
                    t.onCancel(this);
            }
        }finally {
            lock.unlock();
        }
    }

    private void onSucess(Bitmap map){
        try {
            lock.lock();
            ArrayList<LocalBitmapCallback> listeners = callbacks;
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                LocalBitmapCallback t = listeners.get(i);
                if (t != null)
                    t.onSucess(this, map,false);
            }
        }finally {
            lock.unlock();
        }
    }

    private void onFinish(){
        // Set before the lock is taken; toString reports this value.
        isFinish = true;
        try {
            lock.lock();
            ArrayList<LocalBitmapCallback> listeners = callbacks;
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                LocalBitmapCallback t = listeners.get(i);
                if (t != null)
                    t.onFinish(this);
            }
            // Clearing the list after the last event drops the references to listeners, so later
            // notifications reach no one.
            listeners.clear();
        }finally {
            lock.unlock();
        }
    }

    private void onError(String description){
        try {
            lock.lock();
            ArrayList<LocalBitmapCallback> listeners = callbacks;
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                LocalBitmapCallback t = listeners.get(i);
                if (t != null)
                    t.onError(this, description);
            }
        }finally {
            lock.unlock();
        }
    }
    /**
     * 取消任务的运行
     */
    public void cancel(){
        // Only flags the task; run notices the flag at its next check, and a decode already in
        // progress runs to its end.
        isCancel = true;
    }

    /**
     * 本地图片的路径及任务状态
     */
    @Override
    public String toString() {
        // For example: "a.png/isCancel:false/isFinish/true".
        return file.toString() + "/"
                + "isCancel:" + isCancel + "/" + "isFinish/" + isFinish;
    }

    /**
     * Events delivered by the task; run never calls onProgress.
     */
    public static interface LocalBitmapCallback{

        void onStart(LocalBitmapTask task);

        void onSucess(LocalBitmapTask task, Bitmap map, boolean fromInner);

        void onProgress(LocalBitmapTask task, int finished);

        void onError(LocalBitmapTask task, String description);

        void onCancel(LocalBitmapTask task);

        void onFinish(LocalBitmapTask task);
    }

}
