/*
 * Checks the start-up online and offline. When the shadow ConnectivityManager reports a network,
 * the Nearby page opens with no dialog. With no active network, an offline dialog appears whose
 * positive button retries and whose negative button exits. The test changes the reported network
 * between clicks, so each retry sees the new state.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J1: the start, online and offline, with the offline dialog's retry and exit (J12). */
public class StartTest extends AppTest {

    @Test
    public void onlineStartShowsTheNearbyPage() {
        startApp(centreLat, centreLng);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);

        assertEquals(0, ((ViewPager) view(R.id.pager)).getCurrentItem());
        assertTrue(isShown(view(R.id.toolbarMapButton)));
        assertTrue(isShown(view(R.id.toolbarSlideButtonContainer)));
        // No dialog of any kind was shown during an online start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineStartShowsTheOfflineDialogWhichRetriesAndExits() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        startApp(centreLat, centreLng);

        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.app_offline_message), shadowOf(d).getMessage().toString());
        // A retry while still offline builds no pager and shows the offline dialog again.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertNull(view(R.id.pager));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With Wi-Fi connected, the next retry builds the page, loads the rows and leaves no
        // dialog showing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Offline again after a full relaunch, the negative button finishes the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.pause().stop().destroy();
        launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
    }
}
