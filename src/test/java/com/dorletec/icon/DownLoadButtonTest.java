/*
 * Renders DownLoadButton into an offscreen bitmap at a fixed 300x100 size and reads single pixels
 * to check which of its two attribute colours each part of the bar uses at a given progress, and
 * that the bar is gone after setLoadEnd.
 */
package com.dorletec.icon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorletec.launcher.ios7.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownLoadButtonTest {

    /**
     * EXACTLY specs force the size whatever the button would measure itself as, so pixel
     * coordinates mean the same thing on every draw.
     */
    private static Bitmap draw(DownLoadButton button) {
        button.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 300, 100);
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsTheProgressInTheColorsItsAttributesGive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownLoadButton button = new DownLoadButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.dorletec.launcher.ios7.R.attr.loadding_color, "#ff00ff00")
                .addAttribute(com.dorletec.launcher.ios7.R.attr.loadding_second_color, "#ff0000ff")
                .build());
        // With no background, pixels the button does not paint stay transparent, which the last
        // assertion relies on.
        button.setBackground(null);

        button.setLoadProgress(40);
        Bitmap at40 = draw(button);
        // At 40, x=100 must carry the first colour and x=200 the second; a fill of 40 percent of
        // 300 px would end at 120, between the two.
        assertEquals(0xff00ff00, at40.getPixel(100, 50));
        assertEquals(0xff0000ff, at40.getPixel(200, 50));

        button.setLoadProgress(100);
        assertEquals(0xff00ff00, draw(button).getPixel(280, 50));

        button.setLoadEnd();
        assertEquals(0, draw(button).getPixel(100, 50));
    }
}
