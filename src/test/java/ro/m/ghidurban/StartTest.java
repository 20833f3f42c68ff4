package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the start, online and offline. */
public class StartTest extends AppTest {

    @Test
    public void onlineStartShowsTheNearbyPage() {
        startApp(centreLat, centreLng);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);

        assertEquals(0, ((ViewPager) view(R.id.pager)).getCurrentItem());
        assertTrue(isShown(view(R.id.toolbarMapButton)));
        assertTrue(isShown(view(R.id.toolbarSlideButtonContainer)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineStartShowsTheOfflineDialog() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        startApp(centreLat, centreLng);

        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.app_offline_message), shadowOf(d).getMessage().toString());
        assertNull(view(R.id.pager));
    }
}
