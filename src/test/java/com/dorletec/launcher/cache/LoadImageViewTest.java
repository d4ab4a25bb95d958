/*
 * Checks LoadImageView's two ways of getting a picture: decoding a PNG already on disk, then
 * downloading one from the content server into a given file and showing it. shown() reads the
 * bitmap back from the view's drawable, and Served.waitFor runs the main looper until the expected
 * image appears.
 */
package com.dorletec.launcher.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;

import com.dorletec.launcher.ios7.AppTestRunner;
import com.dorletec.launcher.ios7.Served;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadImageViewTest {

    private static Bitmap shown(LoadImageView view) {
        Drawable d = view.getDrawable();
        // Null until a BitmapDrawable is set, which lets the waits below poll without failing on a
        // cast.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void showsALocalFileThenANetworkImageFetchedIntoAFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LoadImageView view = new LoadImageView(activity);
        activity.setContentView(view);

        File local = new File(activity.getCacheDir(), "local.png");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(Served.png(64, 64, 0xff00aa00));
        }
        view.loadFile(local);
        Served.waitFor(() -> shown(view) != null);
        Bitmap bitmap = shown(view);
        assertEquals(0xff00aa00, bitmap.getPixel(32, 32));
        // Shifting right by 24 keeps only the alpha byte; zero at (0,0) means the corner of the
        // shown bitmap is transparent.
        assertEquals("corners are rounded", 0, bitmap.getPixel(0, 0) >>> 24);

        // Wi-Fi is reported connected before the network load starts.
        Served.network(ConnectivityManager.TYPE_WIFI, true);
        Served.put("images/remote.png", Served.png(40, 40, 0xffaa0000));
        File target = new File(activity.getCacheDir(), "remote.png");
        view.loadNetWorkImageInFile(target, "http://launcher-data.example/images/remote.png", null);
        // The width check tells the 40x40 remote image apart from the 64x64 local one that is
        // still showing.
        Served.waitFor(() -> shown(view) != null && shown(view).getWidth() == 40);
        assertEquals(0xffaa0000, shown(view).getPixel(20, 20));
        // A non-empty target shows the download was written to the given file and not only
        // decoded.
        assertTrue(target.length() > 0);
    }
}
