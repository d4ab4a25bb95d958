/*
 * Button that, while in the loading state, paints a rounded progress track and fill behind its own
 * content. Callers drive it through setLoadStart, setLoadProgress and setLoadEnd. A progress call
 * switches the state to loading and requests a redraw through postInvalidate; onDraw then paints
 * the bar before super.onDraw draws the text on top. Hardware-accelerated canvases get the bar
 * through a cached offscreen bitmap, while other canvases are painted directly. Colors come from
 * XML attributes or setLoaddingColor, with an orange fill and a white track as defaults.
 */
package com.dorletec.icon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.example.ruithreadpoolexecutor.R;

/**
 * 下载按钮，下载过程中在按钮背景上绘制进度
 */
public class DownLoadButton extends Button {

    private static final int FINISH_LOAD = 0;//完成下载
    private static final int START_LOAD = 1;//开始下载
    private static final int LOADDING = 2;//下载过程中
    /**
     * Only LOADDING makes onDraw paint the bar; START_LOAD and FINISH_LOAD both draw the plain
     * button.
     */
    private int state = FINISH_LOAD;
    /**
     * Corner radius in pixels, shared by the track and the fill.
     */
    private float radius = 20f;
    private static final int DEFAULT_LOADDING_COLOR = 0xfff69535;
    private static final int DEFAULT_LOADDING_SECOND_COLOR = 0xffffffff;
    private int loaddingProgress;//显示的下载进度
    private int loaddingColor  = DEFAULT_LOADDING_COLOR;
    private int loaddingSecondColor = DEFAULT_LOADDING_SECOND_COLOR;
    /**
     * The offscreen bitmap and its canvas are created together on the first hardware-accelerated
     * draw, at the view size of that moment, and are reused after that.
     */
    private Canvas tmpCanvas;
    private Bitmap progressIcon ;
    private Paint tmpPaint;//当前显示的画笔
    private Path tmpPath;
    private RectF tmpRectF;

    public DownLoadButton(Context context) {
        super(context);
        init();
    }

    public DownLoadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindAttrs(attrs);
        init();
    }

    public DownLoadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindAttrs(attrs);
        init();
    }

    private void init(){
        tmpPaint = new Paint();
        tmpRectF = new RectF();
        tmpPath = new Path();
    }

    private void bindAttrs(AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.DownLoadButton);
        try{
            loaddingColor = a.getColor(R.styleable.DownLoadButton_loadding_color, DEFAULT_LOADDING_COLOR);
            // The finally block recycles the TypedArray even if reading a color throws.
            loaddingSecondColor = a.getColor(R.styleable.DownLoadButton_loadding_second_color, DEFAULT_LOADDING_SECOND_COLOR);
        }finally {
            a.recycle();
        }
    }

    /**
     * New colors take effect on the next draw; this method does not request one itself.
     */
    public void setLoaddingColor(int color, int loaddingSecondColor) {
        this.loaddingColor = color;
        this.loaddingSecondColor = loaddingSecondColor;
    }

    public void setLoadStart() {
        this.state = START_LOAD;
    }

    /**
     * Progress is read as a percentage from 0 to 100. postInvalidate lets this be called from a
     * worker thread.
     */
    public void setLoadProgress(int progress) {
        this.state = LOADDING;
        this.loaddingProgress = progress;
        postInvalidate();
    }

    /**
     * Also resets progress to 0 and requests a redraw, so the bar disappears on the next frame.
     */
    public void setLoadEnd() {
        this.state = FINISH_LOAD;
        loaddingProgress = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(state == LOADDING){
            // Hardware canvases get the bar through the offscreen bitmap; software canvases are
            // painted directly.
            if(canvas.isHardwareAccelerated()){
                drawProgress(canvas);
            } else {
                drawProgressIcon(canvas);
            }
        }
        // Runs after the bar is drawn, so the button's text appears on top of it.
        super.onDraw(canvas);
    }

    private void drawProgress(Canvas canvas){
        // Skips drawing until the view is laid out, because a bitmap cannot be created with a zero
        // dimension.
        if(getWidth() == 0||getHeight() == 0){
            return;
        }
        int save = canvas.save();
        if(progressIcon == null) {
            progressIcon = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            tmpCanvas = new Canvas(progressIcon);
        }
        // Clears the previous frame's pixels so that a shorter fill does not leave old color
        // behind.
        tmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawProgressIcon(tmpCanvas);
        canvas.drawBitmap(progressIcon, 0, 0, null);
        canvas.restoreToCount(save);
    }

    private void drawProgressIcon(Canvas canvas){
        tmpPaint.setColor(loaddingSecondColor);
        tmpRectF.set(0,0,getWidth(),getHeight());
        canvas.drawRoundRect(tmpRectF, radius, radius, tmpPaint);

        // The fill width scales the full width by the percentage. For example, a width of 300 and
        // progress of 45 give 300*45/100 = 135 pixels; integer division truncates the result.
        int progressWidth = (getWidth())*loaddingProgress/100;
        float[] radii;
        // Radii pairs run top-left, top-right, bottom-right, bottom-left. Below 99, only the left
        // corners are rounded and the moving right edge stays square; from 99 up, all four corners
        // are rounded to match the track's end.
        if(loaddingProgress<99){
            radii = new float[]{radius,radius
                    ,0,0
                    ,0,0
                    ,radius,radius};
        }else{
            radii = new float[]{radius,radius
                    ,radius,radius
                    ,radius,radius
                    ,radius,radius};
        }
        tmpRectF.set(0,0,progressWidth,getHeight());

        tmpPath.reset();
        tmpPath.addRoundRect(tmpRectF, radii, Path.Direction.CW);
        tmpPaint.setColor(loaddingColor);
        canvas.drawPath(tmpPath, tmpPaint);
    }

}
