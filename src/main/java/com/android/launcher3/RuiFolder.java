/*
 * Opens a folder over the launcher by splitting a snapshot of the drag layer along a horizontal
 * line next to the folder icon. The upper strip slides up and the lower strip slides down,
 * revealing the content view in the gap between them. openFolder computes the split line and each
 * strip's target offset, takes the snapshot and starts two Scrollers. Each onDraw then calls
 * drawAnim, which advances the scrollers through computerScroll and redraws until both finish,
 * when the state moves to opened or closed. setDragLayer must be called before opening, because
 * sizes, coordinates and the snapshot all come from that layer. While the folder is open, a touch
 * outside the content closes it with the reverse animation.
 */
package com.android.launcher3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dorletec.launcher.ios7.R;

public class RuiFolder extends RelativeLayout implements Insettable {
    @SuppressWarnings("unused")
    private static final String TAG = "RuiFolder";
    @SuppressWarnings("unused")
    private static final boolean DEBUG = true;

    public static final int FOLDERIDLE = 0;
    public static final int FOLDEROPENING = 1;
    public static final int FOLDEROPEND = 2;
    public static final int FOLDERCLOSEING = 3;
    public static final int FOLDERCLOSED = 4;
    
    /**
     * OPENING and CLOSEING last only while the scrollers run; onContentViewHeightChanged can move
     * an opened folder back to OPENING.
     */
    private int folder_state = FOLDERIDLE;
    
    /**
     * Destination rects for the upper strip, lower strip and content gap are recomputed on each
     * animation frame; the src rects describe the matching slices of the snapshot.
     */
    private Rect down_dst_rect;
    private Rect down_back_src_rect;
    private Rect up_dst_rect;
    private Rect up_back_src_rect;
    private Rect content_dst_rect;
    private Rect content_src_rect;
    private Rect folder_rect;
    private Bitmap upTriangle;
    private Paint line_paint;
    //动画时间
    private int anim_time = 500;
    
    
    private Scroller mUpScroller;
    private Scroller mDownScroller;
    private Context mContext;
    private Matrix tmpMatrix;
    private RectF tmpRectF;
    /**
     * Snapshot taken from the drag layer's drawing cache; when it is null or recycled, drawAnim
     * draws the drag layer directly instead.
     */
    private Bitmap viewBack;
    //记录contentview的高度
    private int contentViewHeight;
    
    //点击在contentview以外关闭
    private boolean clickDownOnChild;
    
    private int height;
    private int width;
    
    //保留的空间
    public int reservedSpace = 50;
    
    //openView的宽度
    private int openViewWidth;
    
    private DragLayer dragLayer;
    private int[] contentViewPos;
    private View openView;
    private View contentView;
    
    //打开关闭的监听
    private IosFolderListener folderListener;
    
    private Rect insets;
    
    //是否做着动画
    private boolean isAnim; 
    
    /**
     * True from the start of opening until the close ends; getContentView and getOpenView return
     * null at other times.
     */
    private boolean isOpen;
    
    public RuiFolder(Context context) {
        super(context);

        mContext = context;
        initData();
    }

    public RuiFolder(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initData();
    }

    public RuiFolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        initData();
    }

    private void initData() {

        mUpScroller = new Scroller(mContext, new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Quadratic ease-out, 1-(1-t)²: at t=0.5 the strips have already covered 0.75 of
                // their distance.
                float f = 1.0f - input;
                return 1.0f - (f * f);
            }
        });
        mDownScroller = new Scroller(mContext, new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float f = 1.0f - input;
                return 1.0f - (f * f);
            }
        });

        tmpRectF = new RectF();
        tmpMatrix = new Matrix();

        upTriangle = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.folder_notch_mask);
        // The notch is half an icon wide, and its height keeps the mask bitmap's aspect ratio with
        // integer division. For example, an icon of 96 px gives width 48, and a 40×20 mask then
        // gives height 24.
        triangleWidth = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().iconSizePx/2;
        triangleHeight = (triangleWidth * upTriangle.getHeight())
                / upTriangle.getWidth();
    }

    /**
     * Replaces both scrollers with new ones that share one interpolator, so any scroll in progress
     * is discarded.
     */
    public void setInterpolator(Interpolator interpolator) {
        mUpScroller = new Scroller(mContext, interpolator);
        mDownScroller = new Scroller(mContext, interpolator);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The rects and paint are created only here, so an instance built in code without
        // inflation has null rects when openFolder runs.
        init();
    }

    // 初始化参开
    private void init() {
        folder_rect = new Rect();

        contentViewPos = new int[2];

        up_dst_rect = new Rect();
        up_back_src_rect = new Rect();

        down_dst_rect = new Rect();
        down_back_src_rect = new Rect();

        content_dst_rect = new Rect();
        content_src_rect = new Rect();

        line_paint = new Paint();
        line_paint.setColor(0x8fffffff);

    }

    public void setDragLayer(DragLayer view) {
        dragLayer = view;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        float currentX = ev.getX();
        float currentY = ev.getY();
        
        // Touches are handled only in the opened state; while idle, animating or closed they are
        // not consumed.
        switch (folder_state) {
        case FOLDERIDLE:
        case FOLDEROPENING:
        case FOLDERCLOSEING:
        case FOLDERCLOSED:{
            
            
            break;
        }

        default:{

            switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A press inside the content gap is left to the content because the method returns
                // false. A press anywhere else is consumed, and its release closes the folder.
                if(content_dst_rect.contains((int)currentX, (int)currentY)) {
                    clickDownOnChild = true;
                } else {
                    clickDownOnChild = false;
                }
                
                break;
            }
            case MotionEvent.ACTION_UP:{
                if(!clickDownOnChild) {
                    closeFolder();
                }
                break;
            }
            }
            
            if(clickDownOnChild) {
                return false;
            }
            
            return true;
        }
        }
        
        return false;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int openMode;

    /**
     * Takes OPEN_DOWN or OPEN_UP, and any other value opens downward. It must be set before
     * openFolder, which computes the split from it.
     */
    public void setOpenMode(int mode) {
        openMode = mode;
    }
    
    //viewHeight为需要展示的高度
    public void openFolder(View openView , View contentView, int viewHeight) {
        
        // Size is taken from the drag layer on every open, before the re-entry check.
        setWidthAddHeight(dragLayer.getWidth(), dragLayer.getHeight());
        
        // A second open while an open or close animation runs is ignored.
        if(isAnim) {
            return;
        } else {
            isAnim = true;
        }
        
        //remove之前的文件夹
        removeAllViews();
        
        /*完成布局*/
        if (contentView.getParent() != null)
            throw new IllegalStateException(
                    "The specified child already has a parent. "
                            + "You must call removeView() on the child's parent first.");

        // The previous folder's content was already removed just above, so the parent check only
        // rejects a view still attached elsewhere.
        this.contentView = contentView;
        
        this.openView = openView;
        
        this.contentViewHeight = viewHeight;
        
        openViewWidth = openView.getWidth();
        int openViewHeight = openView.getHeight();
        
        //设置初始化的高度
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        // The view is added at the requested height here; setContentViewParams then sets the top
        // margin and the height that fit the gap.
        addView(contentView,params);
        
        // Order matters: the draw rects need up_height and down_height from computerFolderParams,
        // and the snapshot must exist before the first animation frame.
        computerFolderParams();
        
        computerDrawRect();
        
        generateBackground();
        
        setVisibility(View.VISIBLE);
        
        startOpenAnimation();
    }
    
    private void computerDrawRect() {
        // The upper source slice covers rows 0 to up_height, and the lower slice takes the
        // down_height rows right below it, so together they span the whole height.
        up_back_src_rect.left = 0;
        up_back_src_rect.top = 0;
        up_back_src_rect.bottom = up_back_src_rect.top + up_height;

        down_back_src_rect.left = 0;
        down_back_src_rect.top = up_back_src_rect.bottom;
        down_back_src_rect.bottom = down_back_src_rect.top + down_height;
    }
    
    /**
     * Y of the split line in drag-layer coordinates. While closed, the upper strip rests above it
     * and the lower strip's top sits on it.
     */
    private int spilt_y;
    
    public void closeFolder() {
        // Only a fully opened folder animates closed; calls made during opening are ignored.
        if(folder_state == FOLDEROPEND) {
            isAnim = true;
            startCloseAnimation();
        }
    }
    
    /**
     * Closes at once with no animation; the listener still receives onFolderCloseAnimEnd.
     */
    public void closeFolderCurrent() {
        isAnim = false;
        onFolderCloseEnd();
        mUpScroller.abortAnimation();
        mDownScroller.abortAnimation();
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        
        // Children are drawn normally only when fully opened; during animation drawAnim paints the
        // content itself, clipped to the gap.
        switch (folder_state) {
        case FOLDEROPEND: {
            super.dispatchDraw(canvas);
            break;
        }
        }

    }
    
    @Override
    protected void onDraw(Canvas canvas) {

        switch (folder_state) {
        case FOLDERIDLE: {
            super.onDraw(canvas);
            break;
        }
        case FOLDEROPENING:{
            drawAnim(canvas);
            break;
        }
        case FOLDEROPEND:{
            drawAnim(canvas);
            break;
        }
        case FOLDERCLOSEING: {
            drawAnim(canvas);
            break;
        }
        case FOLDERCLOSED: {
            super.onDraw(canvas);
            break;
        }

        }

    }

    private void drawAnim(Canvas canvas) {
        // Advances both scrollers and updates the rects before painting; this is what drives each
        // animation frame.
        computerScroll();
        
        Rect dstRect = content_dst_rect;
        
        //状态到已经完成后就不用绘制了
        if(folder_state != FOLDEROPEND) {
            canvas.save();
            canvas.clipRect(dstRect);
            // The clip is in folder coordinates, so the canvas is shifted to the content's layout
            // position before the content is drawn.
            canvas.translate(contentView.getLeft(), contentView.getTop());
            contentView.draw(canvas);
            canvas.restore();
        }
        
        canvas.save();
        canvas.clipRect(up_dst_rect);
        if (viewBack == null || viewBack.isRecycled()) {
            canvas.translate(up_dst_rect.left, up_dst_rect.top);
            dragLayer.draw(canvas);
        } else {
            // The snapshot is offset only by the strip's top, so the strip shows the snapshot's
            // rows above the split, moved by up_scroll.
            canvas.drawBitmap(viewBack, up_dst_rect.left, up_dst_rect.top, null);
        }
        canvas.restore();
        
        canvas.save();
        canvas.clipRect(down_dst_rect);
        if(viewBack == null || viewBack.isRecycled()) {
            canvas.translate(down_dst_rect.left, down_scroll - spilt_y);
            dragLayer.draw(canvas);
        } else {
            // down_dst_rect.bottom - height equals down_scroll - spilt_y. With spilt_y 400 and
            // down_scroll 700, the snapshot is drawn 300 px lower, so its rows below the split
            // follow the strip.
            canvas.drawBitmap(viewBack, down_dst_rect.left, down_dst_rect.bottom - height, null);
        }
        canvas.restore();
        
        
        switch(openMode) {
        case OPEN_DOWN: {
            // Divider lines are 2 px thick and translucent white. The line above the content is
            // broken where the notch sits, and the line below is skipped while the gap is 20 px or
            // less.
            canvas.drawRect(0, dstRect.top - 2, triangle_left, dstRect.top, line_paint);
            canvas.drawRect(triangle_left + triangleWidth, dstRect.top - 2, width, dstRect.top, line_paint);
            
            if (dstRect.height() > 20) {
                canvas.drawRect(0, dstRect.bottom, width, dstRect.bottom + 2, line_paint);
            }
            // 绘制三角
            triangle_top = up_dst_rect.bottom - triangleHeight;
            tmpRectF.set(triangle_left, triangle_top, triangle_left + triangleWidth,
                    triangle_top + triangleHeight);
            // The notch sits on the bottom edge of the upper strip and moves with it.
            canvas.drawBitmap(upTriangle, null, tmpRectF, null);

            break;
        }
        
        case OPEN_UP: {
            canvas.drawRect(0, dstRect.bottom, triangle_left, dstRect.bottom + 2, line_paint);
            canvas.drawRect(triangle_left + triangleWidth, dstRect.bottom, width, dstRect.bottom + 2, line_paint);

            if (dstRect.height() > 20) {
                canvas.drawRect(0, dstRect.top - 2, width, dstRect.top, line_paint);
            }
            // 绘制三角
            triangle_top = down_dst_rect.top;
            tmpRectF.set(triangle_left, triangle_top, triangle_left + triangleWidth, triangle_top
                    + triangleHeight);
            int tartgetSave = canvas.save();
            tmpMatrix.reset();
            // The canvas rotates 180° about the origin, and the rect is mapped through the same
            // matrix to negative coordinates. The rotated canvas brings those coordinates back to
            // the notch position, so the mask is drawn upside down at the top of the lower strip.
            tmpMatrix.setRotate(180);
            canvas.setMatrix(tmpMatrix);

            tmpRectF.set(triangle_left, triangle_top, triangle_left + triangleWidth, triangle_top
                    + triangleHeight);

            tmpMatrix.mapRect(tmpRectF);
            canvas.drawBitmap(upTriangle, null, tmpRectF, null);
            canvas.restoreToCount(tartgetSave);
            break;
        }
        }
        
    }

    private void onFolderOpen() {
        isOpen = true;
        folder_state = FOLDEROPENING;
        // The content takes no clicks while animating; onFolderOpenEnd makes it clickable again.
        contentView.setClickable(false);
        
        if(folderListener != null) {
            folderListener.onFolderOpenAnimStart();
        }
    }
    
    //对folder的位置进行矫正
    private void correctionFolderOpendPosition() {
        // Snaps the rects to the exact targets, since computerScroll stops updating them once the
        // scrollers report finished.
        up_dst_rect.top = up_direct_scroll;              
        up_dst_rect.bottom = up_dst_rect.top + up_height;
        
        down_dst_rect.top = down_direct_scroll;
        down_dst_rect.bottom = down_dst_rect.top + down_height;
        
        content_dst_rect.top = up_dst_rect.bottom;
        content_dst_rect.bottom = down_dst_rect.top;
        
        content_src_rect.bottom = content_dst_rect.height();
        
        up_scroll = up_direct_scroll;
        down_scroll = down_direct_scroll;
    }
    
    private void onFolderOpenEnd() {
        isAnim = false;
        correctionFolderOpendPosition();
        folder_state = FOLDEROPEND;
        contentView.setClickable(true);
        contentView.setDrawingCacheEnabled(false);
        if(folderListener != null) {
            folderListener.onFolderOpenAnimEnd();
        }
        invalidate();
    }
    
    private void onFolderClose() {
        
        // The content's drawing cache stays enabled through the close until onFolderCloseEnd
        // disables and destroys it.
        contentView.setDrawingCacheEnabled(true);
        
        if(contentView instanceof IosFolder) {
            IosFolder folder = (IosFolder)contentView;
            folder.dismissEditingName();
        }
        
        folder_state = FOLDERCLOSEING;

        // hiSoftInput casts the context to Activity, so this view must be created with an Activity
        // context.
        hiSoftInput();
        
        if(folderListener != null) {
            folderListener.onFolderCloseAnimStart();
        }
    }
        
    private void onFolderCloseEnd() {
        isAnim = false;
        isOpen = false;
        folder_state = FOLDERCLOSED;
        // Frees the drag layer's drawing cache that viewBack came from, and shows again the
        // backdrop view that generateBackground hid.
        setVisibility(View.GONE);
        dragLayer.setDrawingCacheEnabled(false);
        dragLayer.destroyDrawingCache();
        
        if(contentView != null) {
            contentView.setDrawingCacheEnabled(false);
            contentView.destroyDrawingCache();
        }

        dragLayer.findViewById(R.id.iosfolder_back).setVisibility(View.VISIBLE);
        
        if(folderListener != null) {
            folderListener.onFolderCloseAnimEnd();
        }
        invalidate();
    }
    
    private void computerFolderParams() {
        // Clears the live offsets and the position buffer so that values left from the previous
        // folder are not reused.
        up_scroll = 0;
        down_scroll = 0;
        
        contentViewPos[0] = 0;
        contentViewPos[1] = 0;
        
        switch(openMode) {
        case OPEN_DOWN: {
            computerOpenDown();
            break;
        }
        
        case OPEN_UP: {
            computerOpenUp();
            break;
        }
        
        // Any mode other than OPEN_UP opens downward.
        default: {
            computerOpenDown();
            break;
        }
        
        }
        
        setContentViewParams();
    }
    
    private void setContentViewParams() {
        LayoutParams contentparams = (LayoutParams) contentView
                .getLayoutParams();
        // When opened, the upper strip's bottom is up_direct_scroll + up_height, and up_height
        // equals spilt_y, so the content starts exactly at the gap. For example, spilt_y 400 with
        // targets 0 and 1000 gives top margin 400 and height 600.
        contentparams.topMargin = up_direct_scroll + spilt_y;
        contentparams.height = down_direct_scroll - (up_direct_scroll + spilt_y);
        contentView.requestLayout();
    }
    
    private int triangle_left;
    private int triangle_top;
    
    private int triangleWidth;
    private int triangleHeight;
    
    /**
     * Final top offsets of the upper and lower strips when opened, starting from 0 and spilt_y;
     * up_scroll and down_scroll hold the live values during animation.
     */
    private int up_direct_scroll;
    private int down_direct_scroll;
    
    private int up_height;
    private int down_height;
    
    private int up_scroll;
    private int down_scroll;
    
    public static final int OPEN_DOWN = 0;
    public static final int OPEN_UP = 1;

    //向下打开，默认
    private void computerOpenDown() {
        
        // For a folder icon, the split falls under the first text line of its name: the name's y
        // in the drag layer, plus its top padding, plus the font's full line height.
        if(openView instanceof IosFolderIcon) {
            IosFolderIcon folderIcon = (IosFolderIcon)openView;
            dragLayer.getDescendantCoordRelativeToSelf(folderIcon.mFolderName,contentViewPos);
            float textSize = folderIcon.mFolderName.getTextSize();
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            spilt_y = contentViewPos[1] + folderIcon.mFolderName.getPaddingTop() + (int)(fm.bottom - fm.top);
        } else {
           dragLayer.getDescendantCoordRelativeToSelf(openView,contentViewPos);
           spilt_y = contentViewPos[1] + openView.getHeight();
        }

        // The position buffer is then overwritten with window coordinates, which only place the
        // notch horizontally.
        openView.getLocationInWindow(contentViewPos);
        
        down_scroll = spilt_y;
        
        //取得宽度的中点坐标
        openViewWidth = openView.getWidth();

        // Centres the notch on the icon: x 100, width 200 and notch 48 give 176.
        triangle_left = contentViewPos[0] + (openViewWidth - triangleWidth) / 2;
        triangle_top = spilt_y - triangleHeight;
        
        up_height = spilt_y;
        down_height = height - up_height;
        
        
        
        //(控制手机高度-openViewBtnBottom-reservedSpace)是否能放下
        //去计算contentv放到哪个位置
        if(spilt_y + contentViewHeight > height - reservedSpace) {
            // When the content doesn't fit below the split, its height is capped to the screen
            // minus reservedSpace at both ends. The lower strip stops reservedSpace above the
            // bottom, and the upper strip rises by the rest. For example, height 1920, split 1500
            // and content 600 give targets -230 and 1870.
            if(contentViewHeight > height - (reservedSpace << 1)) {
                contentViewHeight  = height - (reservedSpace << 1);
            }
            
            down_direct_scroll = height - reservedSpace;
            up_direct_scroll = down_direct_scroll - spilt_y - contentViewHeight;
            
            // When the split already lies inside the bottom margin, the lower strip stays put and
            // the upper strip rises by the full content height.
            if(spilt_y > height - reservedSpace) {
                down_direct_scroll = spilt_y;
                up_direct_scroll = down_direct_scroll - spilt_y - contentViewHeight;
            }
            
        } else {
            // When the content fits, the upper strip stays still and the lower strip drops by the
            // content height.
            up_direct_scroll = 0;
            down_direct_scroll = spilt_y + contentViewHeight;
        }
    }

    //向上打开
    private void computerOpenUp() {
        
        // The split is the icon's top on screen, raised by the notch height, so the inverted notch
        // hangs from the lower strip just above the icon.
        openView.getLocationOnScreen(contentViewPos);
        spilt_y =  contentViewPos[1];        
        
        spilt_y -= triangleHeight;
        
        triangle_left = contentViewPos[0] + (openViewWidth - triangleWidth) / 2;

        down_scroll = spilt_y;
        up_scroll = 0;

        up_height = spilt_y;
        down_height = height - up_height;
        
        //判断能否向上全部展开
        if(spilt_y - contentViewHeight >= reservedSpace) {
            //向上全部展开
            up_direct_scroll = -contentViewHeight;
            // For example, split 1200, content 600 and reserved 50 give 600 ≥ 50, so the targets
            // are -600 and 1200.
            down_direct_scroll = spilt_y;
        } else {
            // Too tall for the space above: capped as when opening down, the upper strip rises to
            // reservedSpace and the lower strip drops for the rest.
            if(contentViewHeight > height - (reservedSpace << 1)) {
                contentViewHeight  = height - (reservedSpace << 1);
            }
            // For example, split 500 and content 800: the upper strip's bottom lands at -450+500 =
            // 50, and the lower strip drops to 850, leaving the content between 50 and 850.
            up_direct_scroll = reservedSpace - spilt_y;
            down_direct_scroll = reservedSpace + contentViewHeight;
        }
       
    }
    
    private void startOpenAnimation() {
        // At rest the strips start at 0 and spilt_y. Mid-animation or when already open, the
        // scrollers' current positions are the start, so the strips don't jump.
        int up_curr_y = 0;
        int down_curr_y = spilt_y;

        switch (folder_state) {
        case FOLDERIDLE: {
            break;
        }
        case FOLDEROPENING: {
            up_curr_y = mUpScroller.getCurrY();
            down_curr_y = mDownScroller.getCurrY();
            break;
        }
        case FOLDEROPEND:{
            up_curr_y = mUpScroller.getCurrY();
            down_curr_y = mDownScroller.getCurrY();
            break;
        }
        case FOLDERCLOSEING: {
            up_curr_y = mUpScroller.getCurrY();
            down_curr_y = mDownScroller.getCurrY();
            break;
        }
        case FOLDERCLOSED:{
            break;
        }
        }
  
        
        // Positions are read before aborting, because abortAnimation jumps a Scroller to its final
        // position.
        if(!mUpScroller.isFinished()) {
            mUpScroller.abortAnimation();
        }
        if(!mDownScroller.isFinished()) {
            mDownScroller.abortAnimation();
        }
        
        onFolderOpen();
        
        // Each scroller moves from its start to its target over anim_time milliseconds.
        mUpScroller.startScroll(0, up_curr_y, 0, up_direct_scroll - up_curr_y,anim_time);
        mDownScroller.startScroll(0, down_curr_y, 0, down_direct_scroll - down_curr_y,anim_time);
        
        invalidate();
    }
    

    //改变folder的高度
    public void onContentViewHeightChanged(int viewHeight) {
        // Recomputes the split and targets, then animates from wherever the strips are now; the
        // state returns to OPENING.
        contentViewHeight = viewHeight;
        
        //计算新的参数
        computerFolderParams();
        //重新调整drawrect
        computerDrawRect();
        
        startOpenAnimation();
    }
    
    private boolean computerScroll() {

        mUpScroller.computeScrollOffset();
        mDownScroller.computeScrollOffset();

        // Once both scrollers finish, any pending open or close completes; in other states the
        // method only returns false and stops requesting frames.
        if (mDownScroller.isFinished() && mUpScroller.isFinished()) {
            switch (folder_state) {
            case FOLDEROPENING: {
                onFolderOpenEnd();
                break;
            }

            case FOLDERCLOSEING: {
                onFolderCloseEnd();
                break;
            }

            }
            return false;
        } else {

            up_scroll = mUpScroller.getCurrY();
            down_scroll = mDownScroller.getCurrY();
            
            //计算目标area
            up_dst_rect.left = 0;
            up_dst_rect.top = up_scroll;
            up_dst_rect.bottom = up_dst_rect.top + up_height;
            
            down_dst_rect.left = 0;
            down_dst_rect.top = down_scroll;
            down_dst_rect.bottom = down_dst_rect.top + down_height;
            
            content_dst_rect.top = up_dst_rect.bottom;
            content_dst_rect.bottom = down_dst_rect.top;
            
            content_src_rect.bottom = content_dst_rect.height();
            
            // Requesting another draw keeps frames coming until both scrollers finish.
            invalidate();
        }
        
        return true;
    }
    
    private void startCloseAnimation() {
        
        if(!mUpScroller.isFinished() || !mDownScroller.isFinished()) {
            mUpScroller.abortAnimation();
            mDownScroller.abortAnimation();
        }
        
        onFolderClose();
        // Runs the strips from their opened targets back to rest: the upper strip to 0 and the
        // lower strip to spilt_y.
        mUpScroller.startScroll(0, up_direct_scroll, 0, 0 - up_direct_scroll,anim_time);
        mDownScroller.startScroll(0, down_direct_scroll, 0, spilt_y - down_direct_scroll,anim_time);
        
        invalidate();
    }
    
    private void generateBackground() {
        if(dragLayer != null) {
            
            // The icon's label is hidden, and the drag layer's drawing cache becomes the snapshot;
            // the folder backdrop view stays hidden until onFolderCloseEnd restores it.
            if(openView instanceof IosFolderIcon) {
                IosFolderIcon ifiv = (IosFolderIcon)openView;
                ifiv.setTextVisible(false);
            }
            
            dragLayer.setDrawingCacheEnabled(true);
            viewBack = dragLayer.getDrawingCache();
            
            dragLayer.findViewById(R.id.iosfolder_back).setVisibility(View.GONE);
        }
    }
    
    public boolean isFolderOpen() {
        return isOpen;
    }
    
    private void hiSoftInput() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Needs an Activity context; the cast fails for any other context.
            View curentview = ((Activity) mContext).getCurrentFocus();
            if (curentview != null) {
                imm.hideSoftInputFromWindow(curentview.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    
    private void setWidthAddHeight(int w , int h) {
        width = w;
        height = h;
        
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(w < h) {
                width = h;
                height = w;
            }
        } else 
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(h < w) {
                        width = h;
                        height = w;
                    }
                }
      
        width = w;
        height = h;
        
        // Every rect spans the full width, so only tops and bottoms change while animating.
        folder_rect.right = w;
        folder_rect.bottom = h;
        
        up_dst_rect.right = w;
        up_back_src_rect.right = w;
        down_dst_rect.right = w;
        down_back_src_rect.right = w;
        content_src_rect.right = w;
        content_dst_rect.right = w;
    }
    
    //定义分割线的接口
    public interface FolderSpilt {
        public abstract int[] getSpilt(int[] dimens);
    }
    
    @Override
    public void setInsets(Rect insets) {
        // Stores a copy, so later changes to the caller's rect don't affect it.
        this.insets = new Rect(insets);
    }
    
    public void refushBackView() {
        // Retakes the snapshot from the drag layer and redraws with it.
        dragLayer.setDrawingCacheEnabled(true);
        viewBack = dragLayer.getDrawingCache();
        invalidate();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Animates closed only when fully opened; otherwise nothing happens.
        closeFolder();
    }
    
    public void setFolderListener(IosFolderListener listener) {
        folderListener = listener;
    }
    
    public View getContentView() {
        // Returns null unless the folder is opening or open.
        if(isOpen) {
            return contentView;
        }
        return null;
    }
    
    public View getOpenView() {
        if(isOpen) {
            return openView;
        }
        return null;
    }
    
    /**
     * Callbacks fire at the start and end of each animation; closeFolderCurrent fires only
     * onFolderCloseAnimEnd.
     */
    public interface IosFolderListener {
        public void onFolderOpenAnimStart();
        public void onFolderOpenAnimEnd();
        
        public void onFolderCloseAnimStart();
        public void onFolderCloseAnimEnd();
    }
}
