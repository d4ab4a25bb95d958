/*
 * Turns a source bitmap into a launcher icon of a requested size, drawn over a background bitmap.
 * isAddBack samples alpha along three rows and three columns to decide whether the source is
 * already a square opaque tile. If it is, its transparent border is cropped away. If not, it is
 * shrunk to 75% and shown over the background. Either way the result is scaled back to the
 * requested size and given rounded corners by toRoundCorner. One static Canvas and Paint are
 * shared by all drawing methods, and each use locks sCanvas first.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dorletec.launcher.ios7.R;

public final class RuiIconUtil {  
    /**
     * Single instance made by getInstant; the constructor also overwrites the static dimensions
     * below from resources.
     */
    private static RuiIconUtil util = null;  
    private static Context context;
    private Bitmap tmpRuiSizeIcon;
    /**
     * Defaults that the constructor replaces. The four-argument-free isAddBack checks use
     * STARTPADDING as the inset from each edge and GAP as the thickness of the scanned band.
     */
    private static int STARTPADDING = 13;
    private static int GAP = 9;
    private static int CORNER_X = 30;
    private static int CORNER_Y = 30;
    /**
     * Fraction of the background width added to each crop margin when the border is trimmed.
     */
    private static final float CUT_OFFSET = 0.0347f;
    private RectF tmpRectF;
    private Rect tmpRect;
    /**
     * Shared drawing state; every method that touches sCanvas or paint does so inside synchronized
     * (sCanvas).
     */
    private static Canvas sCanvas = new Canvas();
    private static Paint paint = new Paint();
    private static final String TAG = "RuiIconUtil";
    private static final boolean DEBUG = false;
    private RuiIconUtil(Context context)
    {  
    	RuiIconUtil.context = context;
    	STARTPADDING = Math.round(context.getResources().getDimension(R.dimen.createIcon_padding));
    	GAP = Math.round(context.getResources().getDimension(R.dimen.createIcon_tap));
    	CORNER_X = Math.round(context.getResources().getDimension(R.dimen.createIcon_cornerX));
    	CORNER_Y = Math.round(context.getResources().getDimension(R.dimen.createIcon_cornerY));
    	tmpRectF = new RectF();
    	tmpRect = new Rect();
    }  
    
    /**
     * Only the first call builds the instance, so the context and dimensions of that first call
     * are kept and later contexts are ignored.
     */
    public static RuiIconUtil getInstant(Context context){    		  
        if (util == null)  
        	util = new RuiIconUtil(context);  
        return util;   
    }
    

    public Bitmap createRuiBitmap(int width ,int height,Bitmap bitmap ,Bitmap backBg) {
    	// A non-positive size falls back to the device profile's icon size in both dimensions.
    	if (width <= 0 || height <= 0) {
			LauncherAppState app = LauncherAppState.getInstance();
			DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
			width = grid.iconSizePx;
			height = grid.iconSizePx;
    	}
    	
        Bitmap result = null;
        int bacWidth = width;
        int bacHeight = height;
        float ratio = 1.0f;

        int _width = bacWidth;
        int _height = bacHeight;
        // Default 5% margins, used unchanged when the icon gets a backing; with a 100 px box each
        // is 5, so the crop keeps 90x90 before rescaling.
        int _left = Math.round(0.05f * bacWidth);
        int _top = Math.round(0.05f * bacHeight);
        int _right = Math.round(0.05f * bacWidth);
        int _bottom = Math.round(0.05f * bacHeight);
        
        int _beforeBitmapWidth = bitmap.getWidth();
        int _beforeBitmapHeight = bitmap.getHeight();
     
        // Fits the source's aspect ratio into the box with the longer side filling it; a 200x100
        // source in a 100 box gives ratio 2 and _height 50.
        if (_beforeBitmapWidth > 0 && _beforeBitmapHeight > 0) {
     
        	ratio = (float) _beforeBitmapWidth / _beforeBitmapHeight;
        	
	        if (_beforeBitmapWidth > _beforeBitmapHeight) {
	            _height = Math.round(_width / ratio);
	        } else if (_beforeBitmapHeight > _beforeBitmapWidth) {
	            _width = Math.round(_height * ratio);
	        }
        }
        
        CutParames parames = new CutParames();
        
        int _cutOffset = Math.round(CUT_OFFSET*bacWidth);
        
        // parames is filled only when isAddBack returns false; on true its cut values stay 0.
        boolean isAddBack = isAddBack(bitmap ,parames);
        if (isAddBack) {
        	// Shrinks the fitted icon so the background shows around it.
        	_width = Math.round(0.75f*_width);
        	_height = Math.round(0.75f*_height);
        } else {
        	// The borders were measured in source pixels; the crop below is in the box's pixels.
        	parames.cutLeft = Math.round(parames.cutLeft * (float) _width / _beforeBitmapWidth);
        	parames.cutRight = Math.round(parames.cutRight * (float) _width / _beforeBitmapWidth);
        	parames.cutTop = Math.round(parames.cutTop * (float) _height / _beforeBitmapHeight);
        	parames.cutBottom = Math.round(parames.cutBottom * (float) _height / _beforeBitmapHeight);
        	// Each margin is the centering gap, plus the transparent border found in the source
        	// (scaled to the box), plus a cut offset. For example, with bacWidth 100 the offset is
        	// round(3.47)=3. A side with no border gets round(1.5)=2, and a side with a border gets
        	// the full 3.
        	_left = Math.round((bacWidth-_width)/2) + parames.cutLeft + (parames.cutLeft==0 ? Math.round(_cutOffset/2f) : _cutOffset);
        	_right = Math.round((bacWidth-_width)/2) + parames.cutRight + (parames.cutRight==0 ? Math.round(_cutOffset/2f) : _cutOffset);
        	_top = Math.round((bacHeight-_height)/2) + parames.cutTop + (parames.cutTop==0 ? Math.round(_cutOffset/2f) : _cutOffset);
        	_bottom = Math.round((bacHeight-_height)/2) + parames.cutBottom + (parames.cutBottom==0 ? Math.round(_cutOffset/2f) : _cutOffset);
        }
        
        // The icon is centred by integer division of the spare space, so an odd remainder leaves
        // the extra pixel on the right or bottom.
        final Bitmap srcBitmap = Bitmap.createScaledBitmap(bitmap, _width ,_height,true);
        
        int bitmapLeft = Math.round((bacWidth-_width)/2);
        int bitmapTop = Math.round((bacHeight-_height)/2);
        
        result = Bitmap.createBitmap(bacWidth , bacHeight,
        		Bitmap.Config.ARGB_8888);
        
        // Background is stretched to the whole box first, then the scaled icon is drawn centred on
        // top.
        synchronized (sCanvas) {
			sCanvas.setBitmap(result);
			int save = sCanvas.save();
			tmpRectF.set(0, 0, bacWidth, bacHeight);
			paint.reset();
			paint.setAntiAlias(true);
			sCanvas.drawBitmap(backBg, null, tmpRectF, paint);
			sCanvas.drawBitmap(srcBitmap, bitmapLeft, bitmapTop,  paint);
			sCanvas.restoreToCount(save);
			sCanvas.setBitmap(null);
			sCanvas.restoreToCount(save);
		}
        
        // If the margins would leave no width, cropping is skipped on that axis so createBitmap
        // gets a positive size; the same holds for height below.
        if ((bacWidth - _left - _right) <= 0) {
        	_left = 0;
        	_right = 0;
		}
        
        if ((bacHeight - _top - _bottom) <= 0) {
        	_top = 0;
        	_bottom = 0;
		}
        
        // Crops the margins, then scales back to the requested size, so a trimmed border makes the
        // visible icon larger.
        result = Bitmap.createBitmap(result, _left, _top, bacWidth - _left - _right, bacHeight - _top -_bottom);
        result = Bitmap.createScaledBitmap(result, width, height, true);
        result = toRoundCorner(result,CORNER_X,CORNER_Y);
        return result;
    }

    /**
     * 将一个icon转换成bitmap
     * @param icon
     * @return
     */
    public Bitmap translateDrawableToBmp(Drawable icon){
    	
    	// createBitmap throws for a non-positive size, so a drawable with no intrinsic size cannot
    	// be converted here.
    	int width = icon.getIntrinsicWidth();
    	int height = icon.getIntrinsicHeight();
    	
    	// Opaque drawables get RGB_565 with no alpha channel; others keep ARGB_8888.
    	Bitmap bmp = Bitmap.createBitmap(width ,height ,
    			icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
    					: Bitmap.Config.RGB_565);
    	synchronized (sCanvas) {
			sCanvas.setBitmap(bmp);
			icon.setBounds(0, 0, width, height);
			icon.draw(sCanvas);
			sCanvas.setBitmap(null);
		}
    	return bmp;
    }
    /**
     * Draws a filled rounded rectangle as a mask, then draws the bitmap with SRC_IN so only pixels
     * inside the mask survive and the corners become transparent.
     */
    public Bitmap toRoundCorner(Bitmap bitmap, int cornerRadius_x , int cornerRadius_y) {  
      
    	Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
    	synchronized (sCanvas) {
			sCanvas.setBitmap(roundBitmap);
			sCanvas.drawColor(0,PorterDuff.Mode.CLEAR);
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			paint.setColor(0xFF424242);
			tmpRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			tmpRectF.set(tmpRect);
			sCanvas.drawARGB(0, 0, 0, 0);
			sCanvas.drawRoundRect(tmpRectF, cornerRadius_x, cornerRadius_y, paint);
			// The xfermode is set after the mask is drawn; setting it earlier would apply SRC_IN
			// to the mask itself.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			sCanvas.drawBitmap(bitmap, tmpRect, tmpRect, paint);
		}
    	
    	// keep a reference to the last source bitmap
    	tmpRuiSizeIcon = bitmap;
        return roundBitmap;
    }  
    

    /**
     * Returns false, and fills parames, only when the source's opaque area has straight edges and
     * is square within 2 px; any other shape returns true. For example, a 100x100 source with a 10
     * px clear border gives left, right, top and bottom runs of 10, a 80x80 inner area, and crops
     * of 10 on each side.
     */
    public boolean isAddBack(Bitmap source ,CutParames parames) {
    	int[][] pixles = new int[source.getHeight()][source.getWidth()];
		for (int y = 0; y < source.getHeight(); y++) {  
            for (int x = 0; x < source.getWidth(); x++) {  
            	pixles[y][x] = source.getPixel(x,y);
            }  
        }
		// Sample lines at a quarter, half and three quarters of the height; the columns below use
		// the same fractions of the width.
		int yFlag1 = (int)(source.getHeight()*0.25f);
		int yFlag2 = (int)(source.getHeight()*0.5f);
		int yFlag3 = (int)(source.getHeight()*0.75f);
		
		int[] leftRightLineLand1Array = getLandArray(yFlag1,pixles);
		int[] leftRightLineLand2Array = getLandArray(yFlag2,pixles);
		int[] leftRightLineLand3Array = getLandArray(yFlag3,pixles);
		
		int left1 = getLeftTopLength(leftRightLineLand1Array);
		int left2 = getLeftTopLength(leftRightLineLand2Array);
		int left3 = getLeftTopLength(leftRightLineLand3Array);

		boolean isLeftStraight = isEqual(left1,left2,left3);

		if (isLeftStraight) {
			
			int right1 = getRightBottomLength(leftRightLineLand1Array);
			int right2 = getRightBottomLength(leftRightLineLand2Array);
			int right3 = getRightBottomLength(leftRightLineLand3Array);
			
			boolean isRightStraight = isEqual(right1,right2,right3);
			
			if (isRightStraight) {
				
				int xFlag1 = (int)(source.getWidth()*0.25f);
				int xFlag2 = (int)(source.getWidth()*0.5f);
				int xFlag3 = (int)(source.getWidth()*0.75f);
				
				int[] topBottomPortraitLine1Array = getPortraitArray(xFlag1,pixles);
				int[] topBottomPortraitLine2Array = getPortraitArray(xFlag2,pixles);
				int[] topBottomPortraitLine3Array = getPortraitArray(xFlag3,pixles);
				
				int top1 = getLeftTopLength(topBottomPortraitLine1Array);
				int top2 = getLeftTopLength(topBottomPortraitLine2Array);
				int top3 = getLeftTopLength(topBottomPortraitLine3Array);
				
				boolean isTopStraight = isEqual(top1,top2,top3);
				
				if (isTopStraight) {
					
					int bottom1 = getRightBottomLength(topBottomPortraitLine1Array);
					int bottom2 = getRightBottomLength(topBottomPortraitLine2Array);
					int bottom3 = getRightBottomLength(topBottomPortraitLine3Array);
					
					boolean isBottomStraight = isEqual(bottom1,bottom2,bottom3);
					
					if (isBottomStraight) {
						
						int realWidth = source.getWidth() - left1 - right1;
						int realHeight = source.getHeight() - top1 - bottom1;
						
						// The inner width and height come from the first sample of each side and
						// may differ by at most 2 px.
						boolean isWmatchhH = Math.abs(realWidth - realHeight) <= 2;
						
						if (isWmatchhH) {
							// The largest of the three runs is used so the crop matches the widest
							// transparent border seen on that side.
							parames.cutLeft = max(left1,left2,left3);
							parames.cutRight = max(right1,right2,right3);
							
							parames.cutTop = max(top1,top2,top3);
							parames.cutBottom = max(bottom1,bottom2,bottom3);
							return false;
						} else {
							return true;
						}
					} else {
						return true;
					}
				} else {
					return true;
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
    }
    
   /**
    * True only when all three values lie pairwise within 2; 10, 12, 11 passes, while 10, 13, 11
    * fails on the 10 and 13 pair.
    */
   private boolean isEqual(int first ,int second,int third) {
	   int FONT_ERROR = 2;
	   
	   boolean result = false;
	   
	   boolean fBoolean = Math.abs(first-second) <= FONT_ERROR;
	   boolean sBoolean = Math.abs(first-third) <= FONT_ERROR;
	   boolean tBoolean = Math.abs(second-third) <= FONT_ERROR;
	   
	   if (fBoolean && sBoolean && tBoolean) {
		   result = true;
	   }
	   
	   return result;
    }
   
    private int max(int first ,int second,int third) {
    	int max = Math.max(first, second);
    	max = Math.max(max, third);
    	return max;
    }
    
    /**
     * Copies one pixel row; getPortraitArray below copies one column the same way.
     */
    private int[] getLandArray(int row, int[][] pixles) {
		int[] array = new int[pixles[0].length];
		for (int i = 0; i < pixles[0].length; i++) {
			array[i] = pixles[row][i];
		}
		return array;
	}
    
    private int[] getPortraitArray(int column, int[][] pixles) {
		int[] array = new int[pixles.length];
		for (int i = 0; i < pixles.length; i++) {
			array[i] = pixles[i][column];
		}
		return array;
	}
    
    /**
     * Counts leading pixels whose alpha is zero. The signed shift still gives a non-zero value for
     * any non-zero alpha. A fully transparent line returns 0, the same as a line with no border.
     */
    private int getLeftTopLength(int[] array) {
		int index = 0;
		for (int i = 0; i < array.length; i++) {
			int alpha = array[i] >> 24;
			if (alpha != 0) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Counts trailing pixels whose alpha is zero; a fully transparent line returns its whole
	 * length.
	 */
	private int getRightBottomLength(int[] arr) {
		int index = 0;
		for (int i = arr.length - 1; i >= 0; i--) {
			int alpha = arr[i] >> 24;
			if (alpha != 0) {
				return index;
			}
			index++;
		}
		return index;
	}
	
	/**
	 * Border widths in source pixels, rescaled to box pixels in createRuiBitmap before use.
	 */
	private class CutParames {
		public int cutLeft = 0;
		public int cutRight = 0;
		public int cutTop = 0;
		public int cutBottom = 0;
	}

    /**
     * Alternative test using fixed bands: returns false only when bands GAP pixels thick, inset by
     * STARTPADDING from all four edges, contain no fully transparent pixel.
     */
    public boolean isAddBack(Bitmap source) {
    	
    	int[][] pixles = new int[source.getHeight()][source.getWidth()];
		for (int y = 0; y < source.getHeight(); y++) {  
            for (int x = 0; x < source.getWidth(); x++) {  
            	pixles[y][x] = source.getPixel(x,y);
            }  
        }
    	
    	if (isTop(pixles) && isBottom(pixles) && isLeft(pixles) && isRight(pixles)) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    private boolean isTop(int[][] pixles) {
    	boolean isTop = true;
    	boolean is = false;
    	// Scans rows STARTPADDING to STARTPADDING+GAP across the inset width; the first fully
    	// transparent pixel ends the search with false.
    	for (int row = STARTPADDING; row < STARTPADDING+GAP; row++) {
			//上
			for (int i = STARTPADDING; i < pixles[0].length - STARTPADDING && i >= 0; i++) {
				int alpha = pixles[row][i] >> 24;
				if (alpha == 0) {
					is = true;
					isTop = false;
					break;
				}
			}
			if (is) {
				return isTop;
			}
		}
    	return isTop;
    }

    private boolean isBottom(int[][] pixles) {
    	boolean isBottom = true;
    	boolean is = false;
    	// Same band test for the GAP rows just above the bottom inset; a negative starting row
    	// skips the loop and yields true.
    	for (int row = pixles.length - STARTPADDING-GAP; row < pixles.length - STARTPADDING && row >= 0; row++) {
			//下
			for (int i = STARTPADDING; i < pixles[0].length - STARTPADDING && i >= 0; i++) {
				int alpha = pixles[row][i] >> 24;
				if (alpha == 0) {
					is = true;
					isBottom = false;
					break;
				}
			}
			if (is) {
				return isBottom;
			}
		}
    	return isBottom;
    }
    
    private boolean isLeft(int[][] pixles) {
    	boolean isTop = true;
    	boolean is = false;
    	for (int row = STARTPADDING; row < pixles.length - STARTPADDING && row >= 0; row++) {
    		//左
			for (int i = STARTPADDING; i < STARTPADDING+GAP; i++) {
				int alpha = pixles[row][i] >> 24;
				if (alpha == 0) {
					is = true;
					isTop = false;
					break;
				}
			}
			if (is) {
				return isTop;
			}
		}
    	return isTop;
    }

    private boolean isRight(int[][] pixles) {
    	boolean isRight = true;
    	boolean is = false;
    	for (int row = STARTPADDING; row < pixles.length - STARTPADDING && row >= 0; row++) {
    		//右
			for (int i = pixles[0].length - STARTPADDING - GAP; i < pixles[0].length - STARTPADDING && i >= 0; i++) {
				int alpha = pixles[row][i] >> 24;
				if (alpha == 0) {
					is = true;
					isRight = false;
					break;
				}
			}
			if (is) {
				return isRight;
			}
		}
    	return isRight;
    }
    
}
