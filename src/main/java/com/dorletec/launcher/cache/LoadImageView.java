/*
 * ImageView that shows a local image file, or downloads a network image to a file and then shows
 * it, drawing a small progress bar in its center while the download runs. loadNetWorkImageInFile
 * registers an HTTP file callback through MemoryModel. On success it switches to the UI thread and
 * calls loadFile, which gets a LocalBitmapTask from MemoryModel whose shared localCallback finally
 * sets the bitmap. Each new load, and each detach, first unregisters the callbacks of the previous
 * load, so the view only reacts to its latest request. The callbacks write the progress and
 * loading fields, and onDraw reads them.
 */
package com.dorletec.launcher.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.example.ruithreadpoolexecutor.R;
import com.dorletec.executor.RequestParams;
import com.dorletec.executor.RuiHttpFileCallback;
import com.dorletec.executor.RuiHttpTask;

import java.io.File;
import java.io.OutputStream;

/**
 * 加载网络图片会在图片的正中间显示进度条
 */
public class LoadImageView extends ImageView {
    private static final String TAG = "LoadImageView";

    private static final boolean DEBUG = false;

    private MemoryModel model;
    private RectF tmpRectF;//临时的矩形
    private Paint paint;
    /**
     * Set from the start of a download until its callback finishes or is removed; onDraw shows the
     * bar only while it is true.
     */
    private boolean loaddingHttp;//判断是否正在加载网络图片
    /**
     * Download progress as a percentage from 0 to 100.
     */
    private int progress;
    private String filePath;
    private Path path;
    /**
     * The handles of the latest loads are kept so that removeOldCallback can detach this view's
     * callbacks from them.
     */
    private RuiHttpTask httpTask;
    private RuiHttpFileCallback fileCallback;
    private LocalBitmapTask localTask;
    /**
     * Tracks window attachment so that a freshly decoded image is animated in only while the view
     * is on screen.
     */
    private boolean attachToWindow;

    /**
     * Off by default; the bar appears only after drawProgress(true) is called.
     */
    private boolean drawProgress;//是否绘制进度条

    public LoadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadImageView(Context context) {
        super(context);
        init();
    }

    private void init(){
        model = MemoryModel.getInstance();
        tmpRectF = new RectF();
        paint = new Paint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachToWindow = false;
        // Unregisters from pending loads so that a detached view is no longer updated by them.
        removeOldCallback();
    }

    /**
     * 开始加载文件目录下的图片
     */
    public void LoadFile(String filePath){
        // Convenience overload that takes a path string.
        File file = new File(filePath);
        loadFile(file);
    }

    /**
     * 加载本地文件中的图片
     */
    public void loadFile(File file){
        // Drops the callbacks of any earlier load before this one starts.
        removeOldCallback();
        filePath = file.getAbsolutePath();
        if(file.exists()) {
            // localCallback is one shared instance for all loads, so removeOldCallback can remove
            // it from whichever task was returned last.
            localTask = model.loadLocalBitmap(file, localCallback);
        } else {
            // A missing file is only logged; the image currently shown is left as it is.
            Log.d(TAG, "load file is not exist");
        }
    }
    /**
     * 开始下载网络图片
     */
    public void loadNetWorkImageInFile(File file,String url, RequestParams params){
        Log.e(TAG, "loadNetWorkImageInFile url:" + url);
        removeOldCallback();
        // Set before the request starts so the bar can show from the first draw.
        loaddingHttp = true;
        fileCallback = new RuiHttpFileCallback(file){
            @Override
            public void onWait(RuiHttpTask<File, ? extends OutputStream> task) {
                super.onWait(task);
                progress = 0;
                // View.post runs the image change on the UI thread, because these callbacks may
                // arrive from a worker thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setImageResource(R.drawable.loadding);
                    }
                });
            }

            @Override
            public void onSuccess(RuiHttpTask<File, ? extends OutputStream> task, final File file, boolean inCache) {
                super.onSuccess(task, file, inCache);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The downloaded file goes through loadFile. Because loadFile calls
                        // removeOldCallback, this also detaches fileCallback from the finished
                        // download and clears loaddingHttp.
                        loadFile(file);
                    }
                });
            }

            @Override
            public void onFaile(RuiHttpTask<File, ? extends OutputStream> task, String description) {
                super.onFaile(task, description);
                post(new Runnable() {
                    @Override
                    public void run() {
                        setImageResource(R.drawable.loadding_error);
                    }
                });
            }


            @Override
            public void onFinish(RuiHttpTask<File, ? extends OutputStream> task) {
                super.onFinish(task);
                loaddingHttp = false;
                progress = 0;
            }

            @Override
            public void onProgress(RuiHttpTask<File, ? extends OutputStream> task, long totalSize, long finishedSize){
                super.onProgress(task, totalSize, finishedSize);
                // Multiplying before dividing, in long, keeps precision. For example, 250 of 1000
                // bytes gives 250*100/1000 = 25.
                progress = (int)(finishedSize * 100 / totalSize);
            }
        };
        httpTask = model.getLoadHttpBitmapInFile(url, params, fileCallback);
    }

    /**
     * Only unregisters listeners; it does not call cancel on either task.
     */
    private void removeOldCallback(){
        if(httpTask != null) {
            httpTask.removeHttpListener(fileCallback);
            // The removed callback's onFinish will not run, so its bar is cleared here.
            loaddingHttp = false;
        }
        if(localTask != null) {
            localTask.removeCallback(localCallback);
        }
    }

    public void drawProgress(boolean isDraw){
        drawProgress = isDraw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        RectF rect = tmpRectF;
        int w = getWidth();
        int h = getHeight();

        // Nothing is drawn, not even the image, until layout gives the view a size.
        if(w == 0||h ==0 ){
            return;
        }
        tmpRectF.set(0, 0, w, h);
        // The image is drawn first so the bar overlays it.
        super.onDraw(canvas);

        if(drawProgress && loaddingHttp) {
            // The bar is a third of the width and 20 pixels tall, centered. For a 300x200 view,
            // pw=100, pl=100 and pt=90, and progress of 40 gives a fill 40 pixels wide.
            int pw = w / 3;
            int ph = 20;
            int pl = (w - pw) / 2;
            int pt = (h - ph) / 2;

            int lw = (progress * pw / 100);
            int s = canvas.save();
            rect.set(pl, pt, pl + pw, pt + ph);
            paint.setColor(0xffffffff);
            // A radius of 10 is half the bar's height, so both ends of the white track are fully
            // round.
            canvas.drawRoundRect(rect, 10, 10, paint);

            // The cyan fill repeats the track's shape over the first lw pixels only.
            rect.set(pl, pt, pl + lw, pt + ph);
            canvas.clipRect(rect);
            paint.setColor(0xff00ffff);
            canvas.drawRoundRect(rect, 10, 10, paint);
            canvas.restoreToCount(s);

            canvas.restoreToCount(save);
        }
    }

    /**
     * Shared callback for every local load; only onSucess acts, and the other events are ignored.
     */
    private LocalBitmapTask.LocalBitmapCallback localCallback = new LocalBitmapTask.LocalBitmapCallback() {
        @Override
        public void onStart(LocalBitmapTask task) {

        }

        @Override
        public void onSucess(LocalBitmapTask task, final Bitmap icon, final boolean inCache) {
            post(new Runnable() {
                @Override
                public void run() {
                    // An image decoded fresh, not from the cache, on an attached view plays the
                    // image_out animation, with the bitmap swapped in as the animation starts. A
                    // cache hit, or a detached view, gets the bitmap at once.
                    if (!inCache && attachToWindow) {
                        clearAnimation();
                        Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.image_out);
                        startAnimation(anim1);
                        anim1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                setImageBitmap(icon);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        });
                    } else {
                        setImageBitmap(icon);
                    }
                }
            });
        }

        @Override
        public void onProgress(LocalBitmapTask task, int finished) {

        }

        @Override
        public void onError(LocalBitmapTask task, String description) {

        }

        @Override
        public void onCancel(LocalBitmapTask task) {

        }

        @Override
        public void onFinish(LocalBitmapTask task) {

        }
    };

}
