/*
 * Drives MainActivity's side pane, menu, toolbar and Back handling. The pane's opening and closing
 * are advanced by slide(), which calls computeScroll in 50 ms steps alongside idle, as drawn
 * frames would. Every open or close is followed by such a slide before isOpen is checked. A second
 * test recreates the activity and checks that the restored pager still turns to the offices page.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ro.m.ghidurban.POI.NearbyPOIFragment;
import ro.m.ghidurban.Search.SearchFragment;

/** J12: the side pane, the menu, the toolbar and Back. */
public class NavigationTest extends AppTest {

    private CustomSlidingPaneLayout pane() {
        return view(R.id.slidingPaneLayout);
    }

    /** Runs the pane's slide as the frames a device draws would, for the given app time. */
    private void slide(long millis) {
        // The loop takes one step per 50 ms, so slide(500) runs ten frames and slide(1200) runs
        // 24.
        for (long t = 0; t < millis; t += 50) {
            pane().computeScroll();
            idle(50);
        }
    }

    @Test
    public void thePaneTheMenuAndBack() {
        startApp(centreLat, centreLng);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);
        ((ViewPager) view(R.id.pager)).setCurrentItem(2);
        idle(1000);
        assertTrue(isShown(view(R.id.toolbarIngMapButton)));

        // The slide button opens the pane and shows the content's slide indicator.
        view(R.id.toolbarSlideButtonContainer).performClick();
        slide(500);
        assertTrue(pane().isOpen());
        assertTrue(isShown(view(R.id.contentSlideIndicator)));
        ViewGroup search = view(R.id.searchMenu);
        // Choosing Search must close the pane and paint its menu item in rgb(99,194,235). It must
        // also swap which of the item's two children is visible, put a SearchFragment in the
        // listing container and hide the map toolbar button.
        search.performClick();
        slide(1200);
        assertFalse(pane().isOpen());
        assertEquals(Color.rgb(99, 194, 235), ((ColorDrawable) search.getBackground()).getColor());
        assertEquals(View.GONE, search.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, search.getChildAt(1).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentListingFragmentContainer) instanceof SearchFragment);
        assertFalse(isShown(view(R.id.toolbarMapButtonContainer)));

        // The options-menu key opens the same pane.
        activity.openOptionsMenu();
        slide(500);
        assertTrue(pane().isOpen());
        // Going back to Nearby restores the Search item's white background, shows the map button
        // again and hides the offices' map button.
        view(R.id.nearbyPOIMenu).performClick();
        slide(1200);
        assertEquals(Color.WHITE, ((ColorDrawable) search.getBackground()).getColor());
        assertTrue(isShown(view(R.id.toolbarMapButton)));
        assertFalse(isShown(view(R.id.toolbarIngMapButton)));

        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);
        clickRow((ListView) page(NearbyPOIFragment.class).findViewById(android.R.id.list), 0);
        waitUntil("the details", () -> isShown(view(R.id.detailsContainer)));
        // The toolbar back button leaves the details for animator child 0 and brings back the
        // slide button.
        view(R.id.toolbarBackButtonContainer).performClick();
        assertEquals(0, ((ViewAnimator) view(R.id.contentAnimator)).getDisplayedChild());
        assertTrue(isShown(view(R.id.toolbarSlideButtonContainer)));

        // On the main screen the first Back only shows the exit toast and keeps the activity; the
        // second Back finishes it.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.app_exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePagerRestoredAfterARotationTurnsToTheOfficesPage() {
        startApp(centreLat, centreLng);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);
        // recreate builds a new activity, so the field is reassigned for later view lookups to
        // reach the new instance.
        controller.recreate();
        activity = controller.get();

        ViewPager pager = view(R.id.pager);
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }
}
