/*
 * Schedules downloads for the whole process. Callers hand it a DownloadInfo; for file types it
 * builds a DownloadTask and submits it to a two-thread pool ordered by task priority. A map from
 * info to task lets it refuse duplicates and cancel or drop tasks. A main-thread handler turns
 * state, repeat, busy, connectivity and cancel messages into notifications, toasts and cleanup.
 * While a download runs, the pool records its component and notification id in a private
 * preferences file, so getIds can report ids of downloads that began but were never cleared.
 */
package com.calvafen.launcher.common.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.R;
import com.calvafen.launcher.common.RuiIntent;
import com.calvafen.launcher.common.utils.FileUtil;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DownloadManager {

    final static boolean DEBUG = true;
    static final String TAG = DownloadManager.class.getSimpleName();

    // definition type of download task
    /**
     * 应用升级
     */
    public static final int UPDATE_REQUEST = 0;
    /**
     * 下载ruiapk
     */
    public static final int DOWNLOAD_TYPE_RUI = 1;
    /**
     * 下载apk
     */
    public static final int DOWNLOAD_TYPE_APK = 2;
    /**
     * 下载图片类型
     */
    public static final int DOWNLOAD_TYPE_IMAGE = 3;
    /**
     * 不写文件的，流的方式进行下载
     */
    public static final int DOWNLOAD_TYPE_STREAM = 4;


    /**
     * 下载失败
     */
    public static final int STAT_DOWNLOAD_FAIL = 200;
    /**
     * 下载完成
     */
    public static final int STAT_DOWNLOAD_DONE = 201;
    /**
     * 下载中
     */
    public static final int STAT_DOWNLOAD_ING = 202;
    /**
     * 下载开始
     */
    public static final int STAT_DOWNLOAD_START = 203;
    /**
     * 等待下载
     */
    public static final int STAT_DOWNLOAD_WAITING = 204;
    /**
     * 下载状态的消息类型
     */
    public static final int STAT_DOWNLOAD = 0xCD;
    /**
     * 取消下载
     */
    public static final int STAT_DOWNLOAD_CANCEL = 0xC7;
    /**
     * 重复下载
     */
    public static final int REPEAT_DOWNLOAD = 0xCE;
    /**
     * 网络切换
     */
    public static final int CONNECTIVITY_CHANGE = 0xCF;
    /**
     * sd卡未挂载
     */
    public static final int MEDIA_UNMOUNTED = 0xD0;

    /**
     * 手动取消下载
     */
    public static final int CANCEL_DOWNLOAD = 0xD1;

    /**
     * 当前下载任务忙
     */
    public static final int BUSY = 0xD2;

    // Wrapper for ExecutorService
    private ExecutorService exec = null;

    // Holds all download tasks, Key-Value: {DownloadInfo-CallableTask}
    private ConcurrentHashMap<DownloadInfo, CallableTask<?>> tasks;

    private Context mContext;

    private Handler mHandler;

    private static DownloadManager sInstance = null;

    /**
     * Name of the preferences file that maps a flattened component name to the notification id of
     * its running download.
     */
    private static final String DIRTY_NOTIFICATIONS = "dirty_notis";


    /**
     * Keeps the first context given; the handler needs it for the main looper and NotiManager.
     */
    private DownloadManager(Context c) {
        mContext = c;
        this.mHandler = new MyHandler(mContext);

        exec = new DownloadThreadPool(c);
        tasks = new ConcurrentHashMap<>();
    }

    /**
     * Creates the single instance lazily; contexts passed on later calls are ignored.
     */
    public static DownloadManager getInstance(Context c) {
        if (null == sInstance) {
            sInstance = new DownloadManager(c);
        }

        return sInstance;
    }

    /**
     * Returns the ids of every entry still recorded, then clears the file so each id is reported
     * once; returns null when nothing is recorded. Values are ints because addId writes them with
     * putInt.
     */
    public static int[] getIds(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                DownloadManager.DIRTY_NOTIFICATIONS, Context.MODE_PRIVATE);

        Map<String, ?> maps = sp.getAll();
        if (null == maps || maps.size() == 0)
            return null;

        int index = 0;
        int[] ids = new int[maps.size()];
        for (String key : maps.keySet()) {
            ids[index++] = ((Integer) maps.get(key)).intValue();
        }

        sp.edit().clear().commit();

        return ids;

    }

    private static void addId(Context c, String key, int value) {
        SharedPreferences sp = c.getSharedPreferences(
                DownloadManager.DIRTY_NOTIFICATIONS, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    private static void removeId(Context c, String key) {
        SharedPreferences sp = c.getSharedPreferences(
                DownloadManager.DIRTY_NOTIFICATIONS, Context.MODE_PRIVATE);
        sp.edit().remove(key).commit();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public ConcurrentHashMap<?, ?> getTasks() {
        return tasks;
    }

    /**
     * The lookup uses DownloadInfo.equals, so a new info with the same type and url, or any RUI
     * info, finds the existing task.
     */
    public CallableTask<?> isTaskExist(DownloadInfo info) {
        if (null == tasks || null == info) {
            return null;
        }

        return tasks.get(info);
    }

    /**
     * For example, with six tasks already queued, a new APK request gives its id back and triggers
     * a BUSY toast. A new RUI request instead evicts the queue head and takes its place.
     */
    public void addDownloadTask(DownloadInfo info) {
        if (exec.isShutdown() || null == info) {
            return;
        }

        if (null != isTaskExist(info)) {
            // The rejected info gives back the id it drew at construction.
            info.flush();
            mHandler.obtainMessage(DownloadManager.REPEAT_DOWNLOAD, info)
                    .sendToTarget();
        } else {
            if (((DownloadThreadPool) exec).isBusy()) {
                if (DownloadManager.DOWNLOAD_TYPE_RUI == info.type) {
                    // Takes the head of the priority queue out first; removeTask then clears its
                    // map entry.
                    Runnable r = ((DownloadThreadPool) exec).removeHead();
                    if (null != r) {
                        removeTask(((DownloadTask) r).getTag());
                    }
                } else {
                    info.flush();
                    mHandler.obtainMessage(DownloadManager.BUSY).sendToTarget();
                    return;
                }
            }

            addTask(info);
        }
    }

    public void addRunnable(Runnable command) {
        if (null != command) {
            exec.execute(command);
        }
    }


    public void cancelTask(DownloadInfo info) {

        if (exec.isShutdown() || null == info) {
            return;
        }

        final CallableTask<?> t = isTaskExist(info);
        if (null != t) {
            // Only sets the flag; a running task sees it through isCanceled.
            t.cancel();

            // not started yet: broadcast the cancel directly
            if (-1 == t.progress) {
                t.setCancel();
            }
        }
    }

    private void addTask(DownloadInfo info) {
        if (null == info || null == tasks)
            return;

        CallableTask<?> task = newTask(info, mContext);
        // Only file downloads have a task; other types are not queued.
        if (null == task)
            return;

        // Submits the task before recording it in the map; putIfAbsent keeps any entry already
        // present for an equal info.
        addRunnable(task);

        tasks.putIfAbsent(info, task);

        // A non-empty work queue after submission means some task is waiting rather than running;
        // onPreStart then runs on the caller's thread.
        if (((DownloadThreadPool) exec).isWaiting()) {
            task.onPreStart();
        }
    }

    /**
     * Drops the task from the work queue if it is still waiting, and from the map; a task that is
     * already running keeps running.
     */
    private void removeTask(DownloadInfo info) {
        if (null == info || null == tasks)
            return;

        ((DownloadThreadPool) exec).removeInQueue(tasks.get(info));
        tasks.remove(info);
    }

    /**
     * Searches only the work queue, so a running or buffered task is not found and false is
     * returned.
     */
    public boolean cancelTask(int id) {
        return ((DownloadThreadPool) exec).cancelTask(id);
    }

    public CallableTask<?> getTask(int id) {
        return ((DownloadThreadPool) exec).getTask(id);
    }

    /**
     * Stops accepting work and stops the buffer-draining scheduler; tasks already submitted to the
     * pool still run.
     */
    public void shotDown() {
        exec.shutdown();
        ((DownloadThreadPool) exec).scheduler.shutdown();
    }

    /**
     * The values double as Thread priorities in beforeExecute and stay within 1..10:
     * UPDATE_REQUEST 9, RUI 8, APK 5, IMAGE 4, STREAM 3, anything else 1.
     */
    public static int getPriority(int downloadType) {
        int priority = CallableTask.PRIORITY_LOW;

        switch (downloadType) {
            case DOWNLOAD_TYPE_RUI:
                priority = CallableTask.PRIORITY_HIGH - 2;
                break;
            case DOWNLOAD_TYPE_APK:
                priority = CallableTask.PRIORITY_NORMAL;
                break;
            case DOWNLOAD_TYPE_IMAGE:
                priority = CallableTask.PRIORITY_LOW + 3;
                break;
            case DOWNLOAD_TYPE_STREAM:
                priority = CallableTask.PRIORITY_LOW + 2;
                break;
            case UPDATE_REQUEST:
                priority = CallableTask.PRIORITY_HIGH - 1;
                break;
            default:
                break;
        }

        return priority;
    }

    /**
     * Only RUI and APK yield a task; other types return null and addTask then does nothing. With a
     * null context the task gets no listener and reports nothing.
     */
    public static CallableTask<?> newTask(DownloadInfo info, Context c) {

        if (null == info)
            return null;

        CallableTask<?> task = null;

        switch (info.type) {
            case DOWNLOAD_TYPE_RUI:
            case DOWNLOAD_TYPE_APK:
                task = new DownloadTask(info, c != null ? new DownloadListener(c)
                        : null);
                break;
            case UPDATE_REQUEST:
                break;
            case DOWNLOAD_TYPE_IMAGE:
                break;
            case DOWNLOAD_TYPE_STREAM:
                break;
            default:
                break;
        }

        return task;
    }

    /**
     * Priority-ordered thread pool; rejected tasks are buffered and
     * resubmitted periodically.
     */
    static class DownloadThreadPool extends ThreadPoolExecutor {

        /**
         * PriorityBlockingQueue grows without bound, so this is only its initial capacity.
         */
        private final static int WORK_QUEUE_CAPACITY = 10;
        private final static int CORE_POOL_SIZE = 2;
        private final static int MAX_POOL_SIZE = 2;
        /**
         * With core and max both 2, the pool keeps two workers and this keep-alive does not apply
         * unless core thread timeout is enabled.
         */
        private final static int KEEP_ALIVE_TIME = 180;
        private final static int TASK_QOS_PERIOD = 10;

        /**
         * Static, so it is shared by every pool instance; the manager's singleton builds one.
         */
        private static PriorityBlockingQueue<Runnable> mWorkQueue =
                new PriorityBlockingQueue<>(WORK_QUEUE_CAPACITY);

        /**
         * Holds runnables the pool rejected until the scheduler resubmits them.
         */
        static Queue<Runnable> sTaskBufferQueue = new LinkedList<>();

        private static RejectedExecutionHandler handler = new RejectedExecutionHandler() {
            public void rejectedExecution(Runnable r,
                                          ThreadPoolExecutor executor) {
                sTaskBufferQueue.offer(r);
            }
        };

        /**
         * Resubmits one buffered runnable per tick; if the pool rejects it again, the handler puts
         * it back in the buffer.
         */
        final Runnable mAccessBufferThread = new Runnable() {
            public void run() {
                if (hasMoreAcquire()) {
                    execute(sTaskBufferQueue.poll());
                }
            }
        };

        final ScheduledExecutorService scheduler = Executors
                .newScheduledThreadPool(1);
        /**
         * Starts at construction with no initial delay and repeats every 10 ms until shotDown
         * stops the scheduler.
         */
        final ScheduledFuture<?> taskHandler = scheduler.scheduleAtFixedRate(
                mAccessBufferThread, 0, TASK_QOS_PERIOD, TimeUnit.MILLISECONDS);

        final boolean hasMoreAcquire() {
            return sTaskBufferQueue != null && !sTaskBufferQueue.isEmpty();
        }

        private Context mContext;

        public DownloadThreadPool(Context c) {
            super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                    TimeUnit.SECONDS, mWorkQueue, new PriorityThreadFactory(),
                    handler);

            this.mContext = c;
        }

        /**
         * Method invoked after the given Runnable has completed.
         *
         * @param r The Runnable object
         * @param t
         */
        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            // Clears the preference entry that beforeExecute wrote, whether the task finished or
            // threw; the key is the component, so it must be non-null.
            super.afterExecute(r, t);
            if (r instanceof DownloadTask) {
                removeId(mContext, ((DownloadTask) r).getTag().component.flattenToString());
            }
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            // The factory sees only the pool's worker, so the task's priority is applied here.
            if (r instanceof CallableTask) {
                t.setPriority(((CallableTask<?>) r).priority);
            }

            // Records the component and id while the task runs; two downloads for the same
            // component share one key, and the later id overwrites the earlier one.
            if (r instanceof DownloadTask) {
                addId(mContext, ((DownloadTask) r).getTag().component.flattenToString(),
                        ((DownloadTask) r).getTag().id);
            }
        }

        /**
         * 取消指定id的Task
         *
         * @param id task id
         * @return True if success, false otherwise
         */
        public boolean cancelTask(int id) {
            // Returns true whenever a queued task with this id exists, because the flag is read
            // straight after being set.
            CallableTask<?> t = getTask(id);
            boolean canceled = false;

            if (null != t) {
                t.cancel();
                canceled = t.isCanceled();
            }

            return canceled;
        }

        public CallableTask<?> getTask(int id) {
            CallableTask<?> task = null;

            // The queue's iteration order is unspecified, but ids are unique, so the first match
            // is the task.
            if (!mWorkQueue.isEmpty()) {
                Iterator<Runnable> iter = mWorkQueue.iterator();
                while (iter.hasNext()) {
                    task = (CallableTask<?>) iter.next();
                    if (id == task.id) {
                        return task;
                    }
                }
            }

            return null;
        }

        public boolean isWaiting() {
            return !mWorkQueue.isEmpty();
        }

        public boolean isBusy() {
            // More than five waiting tasks counts as busy, e.g. six; running tasks are not
            // counted.
            return mWorkQueue.size() > 5;
        }

        public boolean removeInQueue(Runnable r) {

            return mWorkQueue.remove(r);
        }

        public Runnable removeHead() {
            return mWorkQueue.poll();
        }

        static class PriorityThreadFactory implements ThreadFactory {
            public Thread newThread(Runnable r) {
                final Thread t = new Thread(r);
                if (r instanceof CallableTask) {
                    t.setPriority(((CallableTask<?>) r).priority);
                }
                return t;
            }
        }
    }

    /**
     * Runs on the main looper, so toasts and notifications are issued from the main thread.
     */
    private class MyHandler extends Handler {

        private Context mContext;
        private NotiManager nm;

        public MyHandler(Context context) {
            super(context.getMainLooper());
            mContext = context;
            nm = NotiManager.getInstance(mContext);
        }

        public void handleMessage(Message msg) {
            int what = msg.what;
            // Every message's obj is cast to DownloadInfo; BUSY carries none, so info is null
            // there and goes unused.
            DownloadInfo info = (DownloadInfo) msg.obj;

            switch (what) {
                case STAT_DOWNLOAD:
                    int stat = msg.arg1;

                    // Terminal states release the map entry so the same download can be requested
                    // again. A cancel also deletes the saved file and its notification before the
                    // final notification is shown.
                    if (STAT_DOWNLOAD_DONE == stat || STAT_DOWNLOAD_FAIL == stat
                            || STAT_DOWNLOAD_CANCEL == stat) {
                        removeTask(info);
                        if (STAT_DOWNLOAD_CANCEL == stat) {
                            FileUtil.deleteFile((File) info.getContent());
                            nm.cancel(info.id);
                        }
                    }

                    nm.showDownloadNotification(stat, info);
                    break;

                case REPEAT_DOWNLOAD:
                    nm.showToast(R.string.rui_download_repeat, info.name);
                    break;

                case CONNECTIVITY_CHANGE:
                    removeAllTasks();
                    break;

                case BUSY:
                    nm.showToast(R.string.rui_download_busy);
                    break;

                case CANCEL_DOWNLOAD:
                    // Sets the cancel flag, then removes the file and notification at once,
                    // without waiting for the task to stop.
                    cancelTask(info);

                    FileUtil.deleteFile((File) info.getContent());
                    nm.cancel(info.id);

                    break;

                default:
                    break;
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Fails every known task: each gets onPreFailed, a FAIL broadcast and removal. The
     * ConcurrentHashMap iterator tolerates the removals, running tasks are not interrupted, and
     * every value is a DownloadTask because newTask only builds those.
     */
    public void removeAllTasks() {
        if (null == tasks || tasks.isEmpty())
            return;

        for (CallableTask<?> t : tasks.values()) {
            ((DownloadTask) t).onPreFailed();
            downloadStateChange(DownloadManager.STAT_DOWNLOAD_FAIL,
                    ((DownloadTask) t).getTag());
            removeTask((DownloadInfo) t.getTag());
        }
    }

    /**
     * Uses the same broadcast format as DownloadListener, so receivers cannot tell a forced
     * failure from one reported by a task.
     */
    private void downloadStateChange(int state, DownloadInfo downloadInfo) {
        Intent intent = new Intent(
                RuiIntent.getAction4DownloadStateChange());
        intent.putExtra(RuiIntent.EXTRA_DOWNLOAD_STATE, state);
        intent.putExtra(RuiIntent.EXTRA_DOWNLOAD_INFO, downloadInfo);
        mContext.sendOrderedBroadcast(intent, null);
    }
}
