package ro.m.ghidurban;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs MainActivity in Robolectric against the web-services replacement, with
 * a location fix at -Dlat, -Dlng (default: the old centre of Bucharest), lets the app load, and
 * writes a screenshot of the whole window to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        startApp(Double.parseDouble(System.getProperty("lat", String.valueOf(centreLat))),
                Double.parseDouble(System.getProperty("lng", String.valueOf(centreLng))));
        // Four seconds of app time lets the location fix, the network answers and the list settle
        // before the shot.
        idle(4000);

        View root = activity.getWindow().getDecorView();
        // The decor view is the whole window, so the bitmap takes the size set by the @Config
        // qualifiers.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/screenshot.png");
        try (OutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + f.getAbsolutePath());
        System.out.println("Nearby list: " + nearbyRows());
    }
}
