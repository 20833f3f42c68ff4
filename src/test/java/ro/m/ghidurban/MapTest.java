/*
 * Checks the map screen end to end under Robolectric, from the Nearby list and from the offices
 * page. Before each test a geo: handler is registered so navigation intents have somewhere to go.
 * Small helpers read the map fragment's camera and its child views: marker labels, the info window
 * and the my-location button. Each test starts at the centre fix, waits for data, then clicks
 * through to the map. It then checks the markers, the info-window fields, the options dialog's
 * navigation intent and the details view. The content animator's displayed child marks the screen:
 * 0 for the pages, 2 for the map, 3 for details opened from the map.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ro.m.ghidurban.POI.NearbyINGFragment;
import ro.m.ghidurban.POI.NearbyPOIFragment;

/** J6: the map's markers, info windows, navigation and details from the map. */
@SuppressWarnings("unchecked")
public class MapTest extends AppTest {

    /**
     * Adds an activity with an ACTION_VIEW, DEFAULT-category filter on the geo scheme to the
     * shadow package manager. This gives a geo: intent started from an info window an activity to
     * resolve to. The component is added before its filter so the filter has an activity to attach
     * to.
     */
    @Before
    public void installANavigationApp() {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Navigate");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, geo);
    }

    /**
     * Returns null until the map fragment exists in its container, so waitUntil conditions can
     * call it before the map screen has been opened.
     */
    private GoogleMap map() {
        MapFragment mf = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapContainer);
        return mf == null ? null : mf.getMap();
    }

    /** The stand-in's views: 0 the marker labels, 1 the info window, 2 the my-location button. */
    private <T extends View> T mapChild(int i) {
        MapFragment mf = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapContainer);
        return (T) ((ViewGroup) mf.getView()).getChildAt(i);
    }

    /**
     * The info window is the first child of map child 1; getChildAt yields null while no window is
     * open, which the waits on it rely on.
     */
    private View infoWindow() {
        return this.<ViewGroup>mapChild(1).getChildAt(0);
    }

    /**
     * Index of the content animator's visible child, used throughout as the screen indicator.
     */
    private int displayed() {
        return ((ViewAnimator) view(R.id.contentAnimator)).getDisplayedChild();
    }

    @Test
    public void markersInfoWindowOptionsAndDetailsFromTheMap() {
        startApp(centreLat, centreLng);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);

        // Opening the map from the toolbar must show the four nearby POIs as marker labels, in
        // list order, with the camera on the user's latitude at zoom 16.
        view(R.id.toolbarMapButtonContainer).performClick();
        waitUntil("the markers", () -> map() != null && this.<ViewGroup>mapChild(0).getChildCount() > 0);
        assertEquals(2, displayed());
        assertEquals("Biserica Stavropoleos | Palatul CEC | Hanul lui Manuc | Palatul Parlamentului", texts(this.<View>mapChild(0)));
        assertEquals(centreLat, map().getCameraPosition().target.latitude, 0);
        assertEquals(16f, map().getCameraPosition().zoom, 0);
        activity.onBackPressed();
        assertEquals(0, displayed());

        ListView list = page(NearbyPOIFragment.class).findViewById(android.R.id.list);
        // Clicks "show on map" in row 1, Palatul CEC. This opens the map (child 2) with that POI's
        // info window and moves the camera to its latitude.
        list.getAdapter().getView(1, null, list).findViewById(R.id.showOnMapLinLay).performClick();
        waitUntil("the info window", () -> displayed() == 2 && infoWindow() != null);
        View info = infoWindow();
        assertEquals("Palatul CEC", ((TextView) info.findViewById(R.id.poiName)).getText().toString());
        assertEquals("Calea Victoriei 13", ((TextView) info.findViewById(R.id.poiAddress)).getText().toString());
        assertEquals(44.43147, map().getCameraPosition().target.latitude, 1e-9);

        // A tap on the info window opens an options dialog. Its item 0 starts a geo: VIEW intent
        // whose query repeats the coordinates followed by the URL-encoded name, so the space in
        // "Palatul CEC" becomes %20.
        info.performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        Intent nav = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("geo:44.43147,26.09645?q=44.43147,26.09645(Palatul%20CEC)", nav.getData().toString());

        // Item 1 opens the details from the map as animator child 3; there the show-on-map link is
        // expected to be hidden.
        info.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil("details from the map", () -> displayed() == 3 && isShown(view(R.id.detailsContainer)));
        View details = view(R.id.contentDetailsFromMapFragmentContainer);
        assertEquals("Palatul CEC", ((TextView) details.findViewById(R.id.detailsTitle)).getText().toString());
        assertFalse(isShown(details.findViewById(R.id.showOnMapLinLay)));

        activity.onBackPressed();
        assertEquals(2, displayed());
        // Map child 2 is the my-location button; clicking it brings the camera back to the user's
        // longitude.
        mapChild(2).performClick();
        assertEquals(centreLng, map().getCameraPosition().target.longitude, 0);
        activity.onBackPressed();
        assertEquals(0, displayed());
    }

    @Test
    public void withoutTheLocationPermissionTheMapStillShowsTheMarkersAndTheirInfoWindows() {
        // Permissions are denied only after the nearby rows have loaded. The map must still get
        // all four markers and hide the my-location button, and a marker click must still open its
        // window.
        startApp(centreLat, centreLng);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        view(R.id.toolbarMapButtonContainer).performClick();
        waitUntil("the markers", () -> map() != null && this.<ViewGroup>mapChild(0).getChildCount() == 4);
        assertFalse(isShown(mapChild(2)));
        // Marker label 1 is the second in list order, so its window shows Palatul CEC.
        this.<ViewGroup>mapChild(0).getChildAt(1).performClick();
        assertEquals("Palatul CEC", ((TextView) infoWindow().findViewById(R.id.poiName)).getText().toString());
    }

    @Test
    public void anOfficeInfoWindowShowsItsServicesAndHidesAMissingFax() {
        startApp(centreLat, centreLng);
        ((ViewPager) view(R.id.pager)).setCurrentItem(2);
        // Pager page 2 is the offices page; its list must hold two offices before the offices' map
        // button is checked.
        waitUntil("the offices", () -> rows((ListView) page(NearbyINGFragment.class).findViewById(android.R.id.list)).size() == 2);
        assertTrue(isShown(view(R.id.toolbarIngMapButton)));

        // Clicking office row 1 goes straight to the map with that office's info window open.
        clickRow((ListView) page(NearbyINGFragment.class).findViewById(android.R.id.list), 1);
        waitUntil("the info window", () -> displayed() == 2 && map() != null && infoWindow() != null);
        View info = infoWindow();
        assertEquals("Agentia Universitate", ((TextView) info.findViewById(R.id.locName)).getText().toString());
        assertEquals("Persoane fizice; ATM lei", ((TextView) info.findViewById(R.id.locServices)).getText().toString());
        // The second office has no fax, so its fax row is hidden while its phone row stays
        // visible.
        assertFalse(isShown(info.findViewById(R.id.locFaxFLay)));
        assertTrue(isShown(info.findViewById(R.id.locPhoneFLay)));

        // For an office, the geo: intent is expected right after the tap on its window, with no
        // dialog item clicked in between.
        info.performClick();
        assertEquals("geo:44.4355,26.1?q=44.4355,26.1(Agentia%20Universitate)",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
