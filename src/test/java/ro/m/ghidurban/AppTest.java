package ro.m.ghidurban;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ro.m.ghidurban.Others.Settings;
import ro.m.ghidurban.POI.NearbyPOIFragment;

import webservices.WebServices;

/**
 * Runs MainActivity as the host does (the sticky connectivity broadcast, the location permission,
 * a location fix) against the web-services replacement, and reads what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** A point in the old centre of Bucharest, near four of the stub's POIs. */
    public static final double centreLat = 44.4320;
    public static final double centreLng = 26.0975;

    /**
     * One server is shared by all tests of a class. It is started before the first test and
     * stopped after the last.
     */
    protected static WebServices ws;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @BeforeClass
    public static void startWebServices() throws Exception {
        ws = WebServices.start();
    }

    @AfterClass
    public static void stopWebServices() {
        ws.stop();
    }

    @After
    public void stopActivity() {
        // Delay and failure settings would otherwise carry over into the next test.
        ws.slow(null, 0);
        ws.fail(null);
        if (controller != null) {
            // The activity goes through pause, stop and destroy, as the system does when leaving
            // it.
            controller.pause().stop().destroy();
        }
        // the language is kept in a static that outlives the test's preferences
        if ("en".equals(Settings.getLangCode())) {
            Settings.setLangCode("ro");
        }
    }

    /** Starts the app online with a fix at lat,lng, and waits for the Nearby list to load. */
    protected MainActivity startApp(double lat, double lng) {
        // The fix is set before launch, so it is already the last known location when the app
        // starts listening.
        fix(lat, lng);
        return launch();
    }

    protected MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Without these, requesting updates throws SecurityException and the app falls back to the
        // default point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The broadcast is sticky, so a receiver the activity registers later still gets it.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // 600 ms gives the first requests time to answer and the Nearby list time to load.
        idle(600);
        return activity;
    }

    protected static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Both clocks are set so the fix reads as current rather than stale.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(l);
    }

    protected static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    /** Runs the main looper for the given app time, letting network answers arrive meanwhile. */
    public static void idle(long millis) {
        // The looper runs in 50 ms steps, each followed by a 5 ms real sleep, so network threads
        // can answer between steps. For example, 600 ms is 12 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        // The condition is checked after each of up to 200 rounds of 100 ms app time, 20 s in all.
        // After that the test fails, naming what it waited for.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Clicks a list row as a user does, after the app's 500 ms guard between clicks. */
    public static void clickRow(ListView list, int position) {
        // The sleep is 510 ms, just past the guard, so a click right after an earlier one still
        // counts.
        sleep(510);
        // No row view is passed, and the position doubles as the row id.
        list.performItemClick(null, position, position);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected static boolean isShown(View v) {
        return v != null && v.isShown();
    }

    /** The texts of each row the list's adapter builds, one string per row. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built fresh from the adapter, so rows that are off screen are read
                // too.
                rows.add(texts(list.getAdapter().getView(i, null, list)));
            }
        }
        return rows;
    }

    /** The visible texts under v, joined with " | ". */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden view leaves its whole subtree out of the text.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so that no empty parts appear between separators.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The view of the POI pager's page of the given class, or null before it exists. */
    protected View page(Class<?> pageClass) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.contentListingFragmentContainer);
        // The pager's pages are child fragments of the fragment in
        // contentListingFragmentContainer.
        if (f != null && f.getChildFragmentManager().getFragments() != null) {
            for (Fragment p : f.getChildFragmentManager().getFragments()) {
                if (pageClass.isInstance(p)) {
                    return p.getView();
                }
            }
        }
        return null;
    }

    protected List<String> nearbyRows() {
        View page = page(NearbyPOIFragment.class);
        // This gives an empty list, not null, while the Nearby page is not built yet.
        return page == null ? new ArrayList<String>() : rows((ListView) page.findViewById(android.R.id.list));
    }
}
