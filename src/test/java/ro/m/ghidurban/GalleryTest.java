/*
 * Runs PhotosGalleryActivity in two ways: from the details screen's gallery icon, via the intent
 * it starts, and directly from a photo list set in Vars. It checks the position text and the
 * loaded bitmap, and when the progress bar and error message hide or show. It also checks that
 * taps on the right and left of the photo area step forward and back.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ro.m.ghidurban.POI.NearbyPOIFragment;

/** J5: the photo gallery. */
public class GalleryTest extends AppTest {

    private ActivityController<PhotosGalleryActivity> gallery;

    private PhotosGalleryActivity openGallery(Intent intent) {
        gallery = Robolectric.buildActivity(PhotosGalleryActivity.class, intent).setup();
        idle(400);
        return gallery.get();
    }

    /**
     * Sends a down and an up 50 ms apart at x and y 100, a short tap. Then it runs the looper for
     * 400 ms so the page change and the image request can happen.
     */
    private static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
        idle(400);
    }

    /**
     * True once the ImageView holds a non-null bitmap.
     */
    private static boolean hasBitmap(PhotosGalleryActivity g) {
        Drawable d = ((ImageView) g.findViewById(R.id.imagePhoto)).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    private static String text(PhotosGalleryActivity g, int id) {
        return ((TextView) g.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailsGalleryIconOpensThePOIsPhoto() {
        startApp(centreLat, centreLng);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);
        clickRow((ListView) page(NearbyPOIFragment.class).findViewById(android.R.id.list), 1);
        waitUntil("the details", () -> isShown(view(R.id.detailsPhotosGallery)));
        view(R.id.detailsPhotosGallery).performClick();

        // Robolectric records the started intent instead of launching it, so the test opens the
        // gallery from that intent itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotosGalleryActivity.class.getName(), started.getComponent().getClassName());
        PhotosGalleryActivity g = openGallery(started);
        assertEquals("1 / 1", text(g, R.id.navigationText));
        waitUntil("the photo", () -> hasBitmap(g));
        assertFalse(isShown(g.findViewById(R.id.progressBar1)));
        assertFalse(isShown(g.findViewById(R.id.loadingErrorMsg)));
        // The request path shows the gallery asked the test server for this photo.
        assertTrue(ws.requests.contains("/ghid_urban_ws/photos/cec.png"));

        g.findViewById(R.id.toolbarBackButtonContainer).performClick();
        assertTrue(g.isFinishing());
    }

    @Test
    public void tapsMoveBetweenPhotosAndAPhotoThatFailsShowsTheError() {
        startApp(centreLat, centreLng);
        // Set after the app starts and read when the gallery is created. The second URL names a
        // photo the server does not have, so its load fails.
        Vars.detailsPhotosUrls = new ArrayList<String>(Arrays.asList("http://api.example/ghid_urban_ws/photos/cec.png",
                "http://api.example/ghid_urban_ws/photos/none.png"));
        PhotosGalleryActivity g = openGallery(new Intent(activity, PhotosGalleryActivity.class));
        View area = g.findViewById(R.id.relativeLayout1);
        assertEquals("1 / 2", text(g, R.id.navigationText));

        // A tap at 90% of the width lands on the right side and moves to the next photo.
        tap(area, area.getWidth() * 0.9f);
        assertEquals("2 / 2", text(g, R.id.navigationText));
        waitUntil("the error message", () -> isShown(g.findViewById(R.id.loadingErrorMsg)));
        assertFalse(isShown(g.findViewById(R.id.progressBar1)));

        // A tap at 10% of the width moves back, and returning to the first photo clears the failed
        // photo's error.
        tap(area, area.getWidth() * 0.1f);
        assertEquals("1 / 2", text(g, R.id.navigationText));
        assertFalse(isShown(g.findViewById(R.id.loadingErrorMsg)));
        assertTrue(hasBitmap(g));
    }
}
