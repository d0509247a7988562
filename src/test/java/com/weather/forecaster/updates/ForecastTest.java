/*
 * Checks under Robolectric that the weather screen, started with no location fix, fetches London's
 * forecast from ForecastServer through the HTTP proxy. It then checks that the header shows that
 * forecast and that the slots are shown as rows across the strip and the later layout.
 */
package com.weather.forecaster.updates;

import static com.weather.forecaster.updates.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startForecastService();
    }

    @Test
    public void withoutAFixTheScreenShowsLondonsForecastFromTheService() throws Exception {
        View main = AppTestSupport.screen();
        LinearLayout strip = main.findViewById(R.id.LayoutInsideScroll), later = main.findViewById(R.id.next_days_layout);
        // The reply comes back asynchronously on the main looper, so the test waits until the
        // later layout has rows.
        AppTestSupport.waitFor(() -> later.getChildCount() > 0);

        assertEquals("London, GB", text(main, R.id.city_name));
        assertTrue(text(main, R.id.humid).matches("Humidity: \\d+"));
        assertTrue(text(main, R.id.wind).matches("Wind Speed: [\\d.]+"));
        assertTrue(text(main, R.id.pressure).matches("Pressure: \\d+"));
        assertTrue(text(main, R.id.today_temp).matches("(Clear|Clouds|Rain), -?[\\d.]+\u2103"));
        assertEquals("Today", text(strip.getChildAt(0), R.id.day_r));
        // ForecastServer sends 40 slots, and each becomes one row in one of the two layouts,
        // wherever the split falls.
        assertEquals(40, strip.getChildCount() + later.getChildCount());
        boolean noon = false;
        for (ViewGroup rows : new ViewGroup[]{strip, later}) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                // A time label may be in either text view of a row, so both are joined before
                // searching for the noon slot.
                noon |= (text(rows.getChildAt(i), R.id.time_day) + text(rows.getChildAt(i), R.id.day_r)).contains("12:00 PM");
            }
        }
        assertTrue(noon);
    }
}
