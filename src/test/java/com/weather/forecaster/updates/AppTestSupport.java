package com.weather.forecaster.updates;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import weatherservice.ForecastServer;

/**
 * Shared by the tests and StartApp: the forecast stand-in behind the app's HTTP proxy, the start
 * from the launcher, and the wait for the reply.
 */
class AppTestSupport {

    private static HttpServer server;

    /**
     * Starts the stand-in once, points the proxy at it and clears what an earlier test left in
     * the app's static fields.
     */
    static void startForecastService() throws IOException {
        if (server == null) {
            server = ForecastServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Splash.latitudeNetwork = 0.0;
        Splash.longitudeNetwork = 0.0;
        Main_Drawer.fav_plc = "empty";
    }

    /**
     * Starts Splash, as the launcher does, with the location permission granted, and the
     * Main_Drawer that it opens.
     */
    static Main_Drawer launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Main_Drawer.class, next).setup().get();
    }

    /**
     * Main_Drawer started by itself, as its screen.
     */
    static View screen() {
        return Robolectric.buildActivity(Main_Drawer.class).setup().get().findViewById(android.R.id.content);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper, where Volley answers, until done holds; ten seconds at most.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
