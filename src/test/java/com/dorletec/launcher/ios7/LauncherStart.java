/*
 * Copies every regular file under stubs/server/sample into the server root, keeping its relative
 * path, then takes the Launcher activity through setup at a fixed phone-sized configuration. It
 * draws the decor view into a bitmap saved as PNG and walks the view tree to print the text of
 * each visible TextView.
 */
package com.dorletec.launcher.ios7;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * The start (not a test): the host starts the Launcher, the stand-in server serving the sample
 * data; writes target/launcher.png and prints the texts shown.
 * Run: mvn -B test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherStart {

    @Test
    public void start() throws Exception {
        Path sample = new File("stubs/server/sample").toPath();
        try (Stream<Path> files = Files.walk(sample)) {
            // Casting the method reference to Iterable lets a plain for loop consume the stream,
            // so putSample's IOException propagates out of the test instead of needing a catch
            // inside a lambda.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // relativize keeps each path as seen from the sample folder, so sample/a/b.json is
                // served at a/b.json.
                Served.putSample(sample.relativize(p).toString());
            }
        }
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        // The condition is already true, so this only runs the final idle, letting tasks posted
        // during setup run before the screen is drawn.
        Served.waitFor(() -> true);
        View decor = launcher.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, so drawing the decor captures the whole
        // window.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getPath());
        print(decor);
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so text inside hidden
        // containers is skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  shown: " + ((TextView) view).getText());
        }
        // Depth first in child order, so each group's texts print in the order its children are
        // listed.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
