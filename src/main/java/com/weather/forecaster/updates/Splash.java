package com.weather.forecaster.updates;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The launcher: takes the network location fix, when the app may, then opens Main_Drawer.
 */
public class Splash extends Activity {

    /**
     * 0.0, 0.0 means no fix; the weather screen then asks for London.
     */
    public static double latitudeNetwork, longitudeNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            Open_Main();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Open_Main();
    }

    void Open_Main() {
        // getLastKnownLocation is only asked with the permission granted.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitudeNetwork = location.getLatitude();
                longitudeNetwork = location.getLongitude();
            }
        }
        startActivity(new Intent(this, Main_Drawer.class));
        finish();
    }
}
