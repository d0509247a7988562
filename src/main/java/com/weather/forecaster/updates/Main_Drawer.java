package com.weather.forecaster.updates;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.weather.forecaster.updates.Fragments.Main_Weather_report_Fragment;

/**
 * Shows the weather screen under a search field; a search shows the typed place's forecast.
 */
public class Main_Drawer extends AppCompatActivity {

    /**
     * A place to show instead of the device's location; "empty" when there is none.
     */
    public static String fav_plc = "empty";
    Main_Weather_report_Fragment weatherFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        weatherFragment = new Main_Weather_report_Fragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, weatherFragment).commit();
        EditText search = findViewById(R.id.search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    weatherFragment.changeCity(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }
}
