/*
 * Drives the weather screen under Robolectric against ForecastServer. The tests cover a location's
 * locality choosing the city, a chosen place being used once, rows opening a details dialog, a
 * search reloading the rows, and the messages shown when offline, for an unknown place and for a
 * reply without a forecast. Each test first calls startForecastService, which resets the static
 * fields of Splash and Main_Drawer and points the HTTP proxy at the server. Replies arrive on the
 * main looper, so waitFor or waitForCity runs it until the expected text appears.
 */
package com.weather.forecaster.updates;

import static com.weather.forecaster.updates.AppTestSupport.screen;
import static com.weather.forecaster.updates.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {

    /**
     * Robolectric's Geocoder answers no app-made instance: Paris for its coordinates; at latitude 1
     * no service, at 2 no match, else a match without a locality.
     */
    @Implements(Geocoder.class)
    public static class ParisGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // Latitudes 1.0 and 2.0 let a test make the lookup fail or come back empty.
            if (latitude == 1.0) {
                throw new IOException("Service not Available");
            } else if (latitude == 2.0) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.getDefault());
            // Only the exact coordinates used below get a locality; latitude 3.0 gets an Address
            // whose locality is null.
            address.setLocality(latitude == 48.8566 && longitude == 2.3522 ? "Paris" : null);
            return Collections.singletonList(address);
        }
    }

    /**
     * The application context, whose location and connectivity services are shadowed by the tests.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startForecastService();
    }

    /**
     * ForecastServer names a city by its name and country, for example "Tokyo, JP", and that is
     * the text polled for.
     */
    static void waitForCity(View screen, String city) throws InterruptedException {
        AppTestSupport.waitFor(() -> text(screen, R.id.city_name).equals(city));
    }

    @Test
    @Config(shadows = ParisGeocoder.class)
    public void theNetworkFixGivesTheForecastOfItsLocality() throws Exception {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Splash.Open_Main reads this last known network location.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // launch grants the permission, so Splash stores the fix; the screen then looks it up
        // through ParisGeocoder and asks for Paris.
        waitForCity(AppTestSupport.launch().findViewById(android.R.id.content), "Paris, FR");
        // The fix's longitude was copied into Splash's static field.
        assertEquals(2.3522, Splash.longitudeNetwork, 0.0);

        // With no geocoder service, no match, or a match without a locality, London is shown.
        for (double latitude : new double[]{1.0, 2.0, 3.0}) {
            // Only the latitude changes, so the longitude stays 2.3522 and latitude 3.0 misses the
            // Paris match.
            fix.setLatitude(latitude);
            locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
            // Each pass launches fresh activities, so every pass reads the new fix.
            waitForCity(AppTestSupport.launch().findViewById(android.R.id.content), "London, GB");
        }
    }

    @Test
    public void aChosenPlaceIsShownOnceThenTheLocationAgain() throws Exception {
        // Setting fav_plc before the screen starts makes the screen ask for that place instead of
        // the location.
        Main_Drawer.fav_plc = "Tokyo";
        waitForCity(screen(), "Tokyo, JP");
        // After using the chosen place, the screen sets fav_plc back to "empty", so the next
        // screen with no fix falls back to London.
        assertEquals("empty", Main_Drawer.fav_plc);
        waitForCity(screen(), "London, GB");
    }

    @Test
    public void aTapOnARowOpensItsDetails() throws Exception {
        View screen = screen();
        waitForCity(screen, "London, GB");
        // The strip's first row is the first slot, which also fills the header.
        View row = ((ViewGroup) screen.findViewById(R.id.LayoutInsideScroll)).getChildAt(0);
        // The dialog for the first strip row shows its time label as date_time and "Today" as
        // description, and copies the header's humidity, pressure and wind.
        row.performClick();
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(text(row, R.id.time_day), text(details, R.id.date_time));
        assertEquals("Today", text(details, R.id.description));
        assertEquals(text(row, R.id.Description), text(details, R.id.day));
        assertEquals(text(screen, R.id.humid), text(details, R.id.humid));
        assertEquals(text(screen, R.id.pressure), text(details, R.id.presure));
        assertEquals(text(screen, R.id.wind), text(details, R.id.wind_speed));

        // For the later layout's first row, the day label and the time label trade places in the
        // dialog compared with the strip.
        row = ((ViewGroup) screen.findViewById(R.id.next_days_layout)).getChildAt(0);
        row.performClick();
        details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(text(row, R.id.day_r), text(details, R.id.date_time));
        assertEquals(text(row, R.id.time_day), text(details, R.id.description));
        assertEquals(text(row, R.id.Description), text(details, R.id.day));
    }

    @Test
    public void aSearchReplacesTheRowsWithTheNewPlaces() throws Exception {
        View screen = screen();
        waitForCity(screen, "London, GB");
        EditText search = screen.findViewById(R.id.search);
        search.setText("new york");
        // IME_ACTION_SEARCH reaches Main_Drawer's listener, which passes the typed text to
        // changeCity.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // ForecastServer matches names without regard to case, so the lowercase input finds New
        // York.
        waitForCity(screen, "New York, US");
        int rows = ((ViewGroup) screen.findViewById(R.id.LayoutInsideScroll)).getChildCount() + ((ViewGroup) screen.findViewById(R.id.next_days_layout)).getChildCount();
        // London's rows are replaced, not added to, so the total is one per slot: 40, not 80.
        assertEquals(40, rows);
    }

    @Test
    public void offlineShowsAToastAndSendsNoRequest() {
        // With no active network the test expects a toast at once and no dialog, without waiting
        // on the looper.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen();
        assertEquals("No Internet Connection, Turn on Internet", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnknownPlaceShowsADialogWhoseOkOpensMainDrawer() throws Exception {
        // Atlantis isn't one of ForecastServer's places, so the server answers 404 with "city not
        // found".
        Main_Drawer.fav_plc = "Atlantis";
        screen();
        // The test waits for an AlertDialog in particular, since a dialog of another type could be
        // the latest.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No Data Found, Search another place", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // The dialog can't be dismissed by back or by an outside tap, only by its button.
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the posted work records the click's startActivity before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Main_Drawer.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReplyWithoutAForecastShowsAToast() throws Exception {
        // An empty reply, and one whose city has no country.
        for (String reply : new String[]{"{}", "{\"city\":{\"name\":\"London\"}}"}) {
            // Each reply gets its own server on a free port; only the proxy port is switched,
            // because http.proxyHost already points at 127.0.0.1.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // reply.length() equals the byte count only because both replies are ASCII.
                exchange.sendResponseHeaders(200, reply.length());
                exchange.getResponseBody().write(reply.getBytes());
                exchange.close();
            });
            server.start();
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            // Toasts from the previous pass are cleared, so the wait can't succeed on an old one.
            ShadowToast.reset();
            screen();
            AppTestSupport.waitFor(() -> "No Data Found, Please try another place".equals(ShadowToast.getTextOfLatestToast()));
            // The server stops at once; the next test's startForecastService points the proxy port
            // back at ForecastServer.
            server.stop(0);
        }
    }
}
