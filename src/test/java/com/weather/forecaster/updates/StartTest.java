/*
 * Checks the launcher path. With the location permission granted, Splash opens Main_Drawer and
 * finishes, and the screen shows the current date and time. Without the permission, Splash asks
 * for it first and, even when it is refused, still opens Main_Drawer with no fix.
 */
package com.weather.forecaster.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startForecastService();
    }

    @Test
    public void splashOpensTheWeatherScreenWithTheClockOfNow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The clock is read before and after startup, so a minute boundary crossed meanwhile still
        // matches one of the two readings.
        String before = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(new Date());
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main_Drawer.class.getName(), next.getComponent().getClassName());
        // Open_Main calls finish() right after startActivity, so Splash is already finishing here.
        assertTrue(splash.isFinishing());

        // Main_Drawer is built from the Intent that Splash started, as the system would build it.
        Main_Drawer main = Robolectric.buildActivity(Main_Drawer.class, next).setup().get();
        String after = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(new Date());
        String shown = ((TextView) main.findViewById(R.id.date)).getText() + " " + ((TextView) main.findViewById(R.id.time)).getText();
        assertTrue(shown, shown.equals(before) || shown.equals(after));
    }

    @Test
    public void withoutThePermissionSplashAsksAndThenOpensMainDrawerWithoutAFix() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action, and
        // no Main_Drawer intent is queued because onCreate only asks.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());

        // The result is delivered by hand; Open_Main checks the permission again, finds it still
        // denied, skips the location lookup and opens Main_Drawer anyway.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Main_Drawer.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // setUp reset the latitude to 0.0, and it stays there because no fix was read.
        assertEquals(0.0, Splash.latitudeNetwork, 0.0);
    }
}
