/*
 * Drives the settings and about screens through the side menu and checks the value rules in
 * Settings. openMenu opens the pane, picks an item and idles 800 ms. A radius bar progress p reads
 * as (p+1)*100 m, so progress 9 is 1000 m and 4 is 500 m. Picking English recreates the activity,
 * and the choice must survive a full destroy and relaunch.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import ro.m.ghidurban.Others.Settings;

/** J10 settings (language, radius), J11 about, and the settings' rules. */
public class SettingsTest extends AppTest {

    private String menuLabel(int id) {
        return texts(view(id));
    }

    private void openMenu(int id) {
        view(R.id.toolbarSlideButtonContainer).performClick();
        view(id).performClick();
        idle(800);
    }

    @Test
    public void theRadiusAndTheLanguageTakeEffect() {
        startApp(centreLat, centreLng);
        openMenu(R.id.settingsMenu);
        assertFalse(view(R.id.roLang).isEnabled());
        // Romanian is the current language, so its button is disabled and the English one enabled.
        assertTrue(view(R.id.enLang).isEnabled());
        assertEquals("1000m", ((TextView) view(R.id.nzrInterval)).getText().toString());

        SeekBar bar = view(R.id.nzrSeekBar);
        assertEquals(9, bar.getProgress());
        // setProgress does not pass through touch, so the listener's onStopTrackingTouch is called
        // by hand to apply the new radius.
        bar.setProgress(4);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("500m", ((TextView) view(R.id.nzrInterval)).getText().toString());
        openMenu(R.id.nearbyPOIMenu);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);
        // The 500 m radius reaches the request, and one of the four places falls outside it,
        // leaving 3 rows.
        assertTrue(ws.requests.contains("/ghid_urban_ws/nearby_poi.php?gpslat=44.432&gpslong=26.0975&raza=500"));
        assertEquals(3, nearbyRows().size());

        MainActivity before = activity;
        openMenu(R.id.settingsMenu);
        // English takes effect through a new activity. After 2.6 s the controller holds it and the
        // field is reassigned before the labels are read.
        view(R.id.enLang).performClick();
        idle(2600);
        activity = controller.get();
        assertNotSame(before, activity);
        waitUntil("the English rows", () -> nearbyRows().size() > 0);
        assertEquals("Nearby", menuLabel(R.id.nearbyPOIMenu));
        assertTrue(nearbyRows().get(0).startsWith("Stavropoleos Church | 4 Stavropoleos Street"));

        // After destroy and a fresh launch the menu is still in English.
        controller.pause().stop().destroy();
        launch();
        assertEquals("Search", menuLabel(R.id.searchMenu));
    }

    /** A tap on the radius bar at 90% of its width, after the page is scrolled to its end. */
    @Test
    @Config(qualifiers = "w360dp-h240dp")
    public void onAShortScreenTheRadiusBarTakesATapAfterScrolling() {
        // On a 240dp-tall screen the settings page scrolls; it is scrolled to its end first, so
        // the bar's position on screen differs from its unscrolled one.
        startApp(centreLat, centreLng);
        openMenu(R.id.settingsMenu);
        SeekBar bar = view(R.id.nzrSeekBar);
        ScrollView page = (ScrollView) bar.getParent().getParent();
        page.scrollTo(0, page.getChildAt(0).getHeight());
        assertTrue(page.getScrollY() > 0);

        // Coordinates come from getLocationOnScreen, which reflects the scroll, so the tap lands
        // at 90% of the bar's width and half its height.
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        float x = at[0] + bar.getWidth() * 0.9f;
        float y = at[1] + bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and point, sent through the decor view so the scroll
        // view and the bar handle them as a real tap.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        // A tap at 90% must give progress above 20, and the label follows (p+1)*100: for example,
        // progress 26 reads 2700m.
        assertTrue(bar.getProgress() > 20);
        assertEquals((bar.getProgress() + 1) * 100 + "m", ((TextView) view(R.id.nzrInterval)).getText().toString());
    }

    @Test
    public void aboutShowsItsText() {
        startApp(centreLat, centreLng);
        openMenu(R.id.aboutMenu);
        // The listing container must show exactly the about text.
        assertEquals(activity.getString(R.string.about_text), texts(view(R.id.contentListingFragmentContainer)));
        assertTrue(texts(view(R.id.contentListingFragmentContainer)).startsWith("Ghid Urban prezinta"));
    }

    @Test
    public void theRadiusIsClampedAndDefaultsTo1000() {
        Robolectric.buildActivity(MainActivity.class).create();
        // A fresh activity starts with the 1000 m radius.
        assertEquals(1000, Settings.getNearbyZoneRadius());
        // The radius is clamped to 100..3000: 50 becomes 100 and 5000 becomes 3000. Both Vars
        // radii follow the stored value.
        Settings.setNearbyZoneRadius(50);
        assertEquals(100, Settings.getNearbyZoneRadius());
        Settings.setNearbyZoneRadius(5000);
        assertEquals(3000, Settings.getNearbyZoneRadius());
        assertEquals(3000, Vars.metersArroundUserLocation);
        assertEquals(3000, Vars.ingMetersArroundUserLocation);

        // "EN" is stored, and after the next create it reads back as lowercase "en".
        Settings.setLangCode("EN");
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("en", Settings.getLangCode());
        assertTrue(Settings.isEn());
    }
}
