package com.weather.forecaster.updates;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command, not one of the tests: mvn test -Dtest=StartApp. Starts the app from its
 * launcher, with the forecast from the stand-in in stubs/, and prints what the weather screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startForecastService();
        Main_Drawer main = AppTestSupport.launch();
        ViewGroup strip = main.findViewById(R.id.LayoutInsideScroll), later = main.findViewById(R.id.next_days_layout);
        AppTestSupport.waitFor(() -> later.getChildCount() > 0);
        for (int id : new int[]{R.id.city_name, R.id.date, R.id.time, R.id.today_temp, R.id.humid, R.id.wind, R.id.pressure}) {
            System.out.println(((TextView) main.findViewById(id)).getText());
        }
        for (ViewGroup rows : new ViewGroup[]{strip, later}) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(i);
                System.out.println(AppTestSupport.text(row, R.id.time_day).trim() + " | " + AppTestSupport.text(row, R.id.day_r) + " | " + AppTestSupport.text(row, R.id.Description));
            }
        }
    }
}
