/*
 * Shows a multi-day weather forecast for one city. When the view is created, the city comes from a
 * pending favourite place, or else from the device's network location, or else a fixed fallback.
 * The forecast is then requested as JSON, and each entry becomes a row added to either a
 * today/tomorrow strip or a later-days list. The first entry, when dated today, also fills the
 * headline humidity, wind, pressure and temperature views. Tapping a row stores its values in
 * fields and shows an interstitial ad if one is loaded; closing the ad opens the details dialog
 * from those fields, and with no ad loaded the dialog opens at once.
 */
package com.weather.forecaster.updates.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.weather.forecaster.updates.Main_Drawer;
import com.weather.forecaster.updates.R;
import com.weather.forecaster.updates.Splash;
import com.weather.forecaster.updates.Utils.NetworkUtil;
import com.weather.forecaster.updates.Utils.Utility;
import com.weather.forecaster.updates.Utils.VolleyResponseListener;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main_Weather_report_Fragment extends Fragment {

    TextView city_name, date, time, humid, wind, tv_pressure, today_temp;
    ImageView today_temp_img;
    HorizontalScrollView scroll_today_weather, lay_upcoming;
    /**
     * Holds today's date as yyyy-MM-dd. Current_Date_Time sets it, and the response handler
     * matches it against the date part of each entry's dt_txt to pick the rows labelled Today.
     */
    String date_to_compare;
    LinearLayout next_days_layout;
    View rootView;
    private InterstitialAd interstitial;
    /**
     * Public and static, so it outlives the fragment. Get_DefaultLocation overwrites it with the
     * geocoded locality, which is null when the lookup finds nothing.
     */
    public static String city_default = "London";
    /**
     * Each forecast entry overwrites these in turn, so after parsing they hold the last entry's
     * values. Each row receives its own copies as parameters.
     */
    String humidity, pressure, wind_speed;
    LayoutInflater linf;
    LinearLayout LayoutInsideScroll;
    /**
     * Values of the most recently tapped row. They are kept here so the ad's close listener can
     * build the details dialog after the ad is dismissed.
     */
    String url_img = "", ttime = "", daye = "", dscr = "", hmdty = "", pressr = "", wnd_speeed = "";
    Handler handler = new Handler();

    /**
     * Creates the interstitial and starts loading it here, before onCreateView attaches the
     * listener, so an ad may be ready by the first row tap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = new InterstitialAd(getActivity());
        String admobAdId = "ca-app-pub-0000000000000000/0000000000";
        interstitial.setAdUnitId(admobAdId);
        loadAdmobInterstitial();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weather_report_new, container, false);
        time = rootView.findViewById(R.id.time);
        date = rootView.findViewById(R.id.date);
        city_name = rootView.findViewById(R.id.city_name);
        scroll_today_weather = rootView.findViewById(R.id.scroll_today_weather);
        lay_upcoming = rootView.findViewById(R.id.lay_upcoming);
        humid = rootView.findViewById(R.id.humid);
        wind = rootView.findViewById(R.id.wind);
        tv_pressure = rootView.findViewById(R.id.pressure);
        today_temp = rootView.findViewById(R.id.today_temp);
        today_temp_img = rootView.findViewById(R.id.today_temp_img);
        linf = LayoutInflater.from(getActivity());
        LayoutInsideScroll = rootView.findViewById(R.id.LayoutInsideScroll);
        next_days_layout = rootView.findViewById(R.id.next_days_layout);
        // A favourite place other than the empty string or the "empty" marker takes precedence
        // over location. Resetting it to "empty" makes it a one-time request, so later view
        // creations go back to the location lookup.
        if (!Main_Drawer.fav_plc.equalsIgnoreCase("empty") && (!Main_Drawer.fav_plc.equalsIgnoreCase(""))) {
            GetWeatherUpdates(Main_Drawer.fav_plc);
            Main_Drawer.fav_plc = "empty";
        } else {
            Get_DefaultLocation();
        }
        // Fills the clock views and sets date_to_compare, which the forecast response handler
        // reads to group rows by day.
        Current_Date_Time();
        // After an interstitial closes, a new one is requested for the next tap. The details
        // dialog is then shown from the fields that the tapped row's click listener stored.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdmobInterstitial();
                displayPopupWindow(url_img, ttime, daye, dscr, hmdty, pressr, wnd_speeed);
            }
        });


        return rootView;
    }

    /**
     * Fetches the forecast for the given city and fills the views. Nothing is requested when
     * offline; only a long toast is shown.
     */
    private void GetWeatherUpdates(String city) {

        // Offline detection depends on matching NetworkUtil's status text, ignoring case; any
        // other status goes on to the request.
        if (NetworkUtil.getConnectivityStatusString(getActivity()).equalsIgnoreCase("Not connected to Internet")) {
            Toast.makeText(getActivity(), "No Internet Connection, Turn on Internet", Toast.LENGTH_LONG).show();
        } else {

            // Both the error and the response callbacks dismiss this dialog, so it stays up until
            // one of them runs.
            final ProgressDialog pDialog = new ProgressDialog(getActivity());
            // Showing progress dialog before making http request
            pDialog.setMessage("Loading...");
            pDialog.show();
            // The city is inserted unencoded and the key comes from a string resource. Metric
            // units make temp a Celsius value, which matches the ℃ sign appended to each row.
            final String FORECAST_URL = "http://api.openweathermap.org/data/2.5/forecast?q=" + city + "&units=metric&APPID=" + getString(R.string.open_weather_maps_app_id);

            // Logs the same address without the APPID parameter.
            Log.e("URL", "http://api.openweathermap.org/data/2.5/forecast?q=" + city + "&units=metric");

            JSONObject jsonObject = new JSONObject();
            // Only spaces are escaped, so "New York" becomes "New%20York"; other reserved
            // characters pass through unchanged.
            Utility.makeJsonObjectRequest(FORECAST_URL.replace(" ", "%20"), jsonObject, new VolleyResponseListener() {

                @Override
                public void onError(String message) {
                    // Any request failure ends in a non-cancelable dialog whose Ok button starts
                    // Main_Drawer.
                    Show_Dialog();
                    Log.e("LoginError===", message);
                    pDialog.hide();
                    pDialog.dismiss();
                }

                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // An empty object shows the same "no data" toast as a parse failure. In
                        // both cases the progress dialog is still dismissed below.
                        if (response.length() > 0) {
                            Log.e("RESPONSE===", response.toString());
                            JSONObject city = response.getJSONObject("city");
                            String cityName = city.getString("name");
                            Log.e("CITYNAME", cityName);
                            String country = city.getString("country");
                            city_name.setText("" + cityName + ", " + country);
                            JSONArray weatherData = response.getJSONArray("list");
                            for (int i = 0; i < weatherData.length(); i++) {
                                JSONObject weaterReport = weatherData.getJSONObject(i);
                                //DateTime
                                String DateTime = weaterReport.getString("dt_txt");
                                Log.e("RECIEVED DateTime ", DateTime);
                                Log.e("-----HERE----", reFormatDate(DateTime));
                                // dt_txt has the form "yyyy-MM-dd HH:mm:ss", so the part before
                                // the space is the entry's calendar date, comparable with
                                // date_to_compare and tomm.
                                String dateFormat = DateTime.split(" ")[0];
                                JSONArray weather = weaterReport.getJSONArray("weather");
                                //Main Weather object
                                JSONObject weatherJsonObject = weaterReport.getJSONObject("main");
                                //Wind object
                                JSONObject windJSONObject = weaterReport.getJSONObject("wind");
                                String temp = weatherJsonObject.getString("temp");
                                pressure = weatherJsonObject.getString("pressure");
                                // Only the first element of the weather array supplies the
                                // condition text and the icon code.
                                JSONObject weatherMain = weather.getJSONObject(0);
                                String mainValue = weatherMain.getString("main");
                                String img_icon = weatherMain.getString("icon");
                                // Tomorrow's date is recomputed for every entry by adding one day
                                // to the current device date. It is formatted the same way as
                                // dt_txt's date part.
                                Date dateObj = new Date();
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(dateObj);
                                calendar.add(Calendar.DATE, 1);
                                calendar.getTime();
                                String tomm = format.format(calendar.getTime());
                                humidity = weatherJsonObject.getString("humidity");
                                wind_speed = windJSONObject.getString("speed");

                                // Entries are sorted by date. Today's go to the horizontal strip
                                // labelled Today, tomorrow's go to the same strip labelled
                                // Tomorrow, and all others go to the later-days list.
                                if (dateFormat.equalsIgnoreCase(date_to_compare)) {
                                    Log.e("humidity0", humidity + " " + wind_speed);
                                    // Only the very first entry can fill the headline, and only
                                    // when it is dated today. If the list starts on a later date,
                                    // this method leaves the headline views unset.
                                    if ((i == 0) && (dateFormat.equalsIgnoreCase(date_to_compare))) {
                                        humid.setText("Humidity: " + humidity);
                                        wind.setText("Wind Speed: " + wind_speed);
                                        tv_pressure.setText("Pressure: " + pressure);
                                        today_temp.setText(mainValue + ", " + temp + "\u2103");
                                        Picasso.with(getActivity()).load("https://openweathermap.org/img/w/" + img_icon + ".png").into(today_temp_img);
                                    }
                                    Log.e("humidity1", humidity + " " + wind_speed);
                                    Inflate_Weather_Report(DateTime, mainValue + ", " + temp + "\u2103", img_icon, "today", humidity, wind_speed, pressure);

                                } else if (dateFormat.equalsIgnoreCase(tomm)) {
                                    Log.e("humidity2", humidity + " " + wind_speed);

                                    Inflate_Weather_Report(DateTime, mainValue + ", " + temp + "\u2103", img_icon, "tomorrow", humidity, wind_speed, pressure);
                                } else {
                                    Inflate_Weather_Report(DateTime, mainValue + ", " + temp + "\u2103", img_icon, "", humidity, wind_speed, pressure);
                                }

                            }

                        } else {
                            Toast.makeText(getActivity(), "No Data Found, Please try another place", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "No Data Found, Please try another place", Toast.LENGTH_LONG).show();
                    }

                    // Dismiss the progress dialog
                    pDialog.hide();
                    pDialog.dismiss();

                }
            });
        }
    }

    /**
     * Builds one row and appends it. The "today" and "tomorrow" values passed by GetWeatherUpdates
     * put the row in LayoutInsideScroll with a fixed day label; any other value puts it in
     * next_days_layout with the formatted date. Each click listener captures its own row's values,
     * so a tap always shows the tapped entry.
     */
    public void Inflate_Weather_Report(String DateTime, final String description, final String icon, String day_val, final String humidity, final String wind_speed, final String pressure) {
        // Inflated without a parent, so the row gets its layout params only when addView attaches
        // it.
        View rowView = linf.inflate(R.layout.row_weather, null);
        Log.e("PRESSURE", humidity + " " + pressure + " " + wind_speed);
        if (day_val == "today") {
            // reFormatDate returns "dd MMM " and "hh:mm aa" separated by a line break, so a[1] is
            // the 12-hour time. For example, a dt_txt time of 15:00:00 gives "03:00 PM".
            final String a[] = reFormatDate(DateTime).split("\n");
            TextView time_hr = rowView.findViewById(R.id.time_day);
            TextView descr = rowView.findViewById(R.id.Description);
            ImageView weatherIcon = rowView.findViewById(R.id.img_weather);
            TextView text_day = rowView.findViewById(R.id.day_r);
            time_hr.setText(a[1]);
            text_day.setText("Today");
            descr.setText(description);
            Picasso.with(getActivity()).load("https://openweathermap.org/img/w/" + icon + ".png").into(weatherIcon);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are filled before the ad is shown because the ad's close listener
                    // builds the dialog from them. When no ad is loaded, the dialog opens at once
                    // with the same values.
                    url_img = "https://openweathermap.org/img/w/" + icon + ".png";
                    ttime = a[1];
                    daye = "Today";
                    dscr = description;
                    hmdty = "Humidity: " + humidity;
                    pressr = "Pressure: " + pressure;
                    wnd_speeed = "Wind Speed: " + wind_speed;
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    } else {
                        displayPopupWindow("https://openweathermap.org/img/w/" + icon + ".png", a[1], "Today", description, "Humidity: " + humidity, "Pressure: " + pressure, "Wind Speed: " + wind_speed);
                    }
                }
            });
            LayoutInsideScroll.addView(rowView);
        } else if (day_val == "tomorrow") {
            final String a[] = reFormatDate(DateTime).split("\n");
            Log.e("TOMMORROWWWWW", "______________________________");
            TextView time_hr = rowView.findViewById(R.id.time_day);
            TextView descr = rowView.findViewById(R.id.Description);
            TextView text_day = rowView.findViewById(R.id.day_r);
            ImageView weatherIcon = rowView.findViewById(R.id.img_weather);
            time_hr.setText(a[1]);
            text_day.setText("Tomorrow");
            descr.setText(description);
            Picasso.with(getActivity()).load("https://openweathermap.org/img/w/" + icon + ".png").into(weatherIcon);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    url_img = "https://openweathermap.org/img/w/" + icon + ".png";
                    ttime = a[1];
                    daye = "Tomorrow";
                    dscr = description;
                    hmdty = "Humidity: " + humidity;
                    pressr = "Pressure: " + pressure;
                    wnd_speeed = "Wind Speed: " + wind_speed;
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    } else {
                        displayPopupWindow("https://openweathermap.org/img/w/" + icon + ".png", a[1], "Tomorrow", description, "Humidity: " + humidity, "Pressure: " + pressure, "Wind Speed: " + wind_speed);
                    }
                }
            });
            LayoutInsideScroll.addView(rowView);

        } else {
            TextView time_hr = rowView.findViewById(R.id.time_day);
            TextView descr = rowView.findViewById(R.id.Description);
            ImageView weatherIcon = rowView.findViewById(R.id.img_weather);
            TextView text_day = rowView.findViewById(R.id.day_r);
            final String a[] = reFormatDate(DateTime).split("\n");
            Log.e("5555xxxxx ", a[1]);
            // Later-day rows swap the slots: the date goes in time_day and the time goes in day_r.
            // The dialog receives the time as its time argument and the date as its date argument.
            time_hr.setText(a[0]);
            text_day.setText(a[1]);
            descr.setText(description);
            Log.e("IMAG_PATh", "https://openweathermap.org/img/w/" + icon + ".png");
            Picasso.with(getActivity()).load("https://openweathermap.org/img/w/" + icon + ".png").into(weatherIcon);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    url_img = "https://openweathermap.org/img/w/" + icon + ".png";
                    ttime = a[1];
                    daye = a[0];
                    dscr = description;
                    hmdty = "Humidity: " + humidity;
                    pressr = "Pressure: " + pressure;
                    wnd_speeed = "Wind Speed: " + wind_speed;
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    } else {
                        displayPopupWindow("https://openweathermap.org/img/w/" + icon + ".png", a[1], a[0], description, "Humidity: " + humidity, "Pressure: " + pressure, "Wind Speed: " + wind_speed);
                    }
                }
            });
            next_days_layout.addView(rowView);
        }
    }


    /**
     * The first pattern gives five space-separated parts: day, month, year, hh:mm and the AM/PM
     * marker. So a[3] and a[4] form the clock time, and a[0] to a[2] form the date. Both patterns
     * use the default locale.
     */
    public void Current_Date_Time() {
        Date dateTo = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
        String strDateTo = sdf.format(dateTo);
        Log.e("DateToStr", strDateTo);
        String a[] = strDateTo.split(" ");
        time.setText(a[3] + " " + a[4]);
        date.setText(a[0] + " " + a[1] + " " + a[2]);

        // Only the leading yyyy-MM-dd part of this second pattern is kept. It is the key that each
        // dt_txt date is matched against.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        String dDate1 = sdf1.format(dateTo);
        date_to_compare = dDate1.split(" ")[0];
        Log.e("DateToStrr", dDate1);

    }

    /**
     * Clearing both containers first is needed because Inflate_Weather_Report only appends;
     * otherwise the new city's rows would follow the old ones. This needs onCreateView to have
     * run, since the containers are found there.
     */
    public void changeCity(String city) {
        LayoutInsideScroll.removeAllViews();
        next_days_layout.removeAllViews();
        GetWeatherUpdates(city);
    }

    /**
     * Parses dt_txt in 24-hour form and returns it as "dd MMM ", a line break, then the 12-hour
     * time with its marker. Every caller splits the result on that line break.
     */
    private String reFormatDate(String dateStart) {
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = f.parse(dateStart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat date = new SimpleDateFormat("dd MMM \nhh:mm aa");
        return date.format(d);
    }

    /**
     * Builds a new AlertDialog around the details layout on each call. The description goes into
     * the view with id day, and the date argument goes into the view with id description. Any line
     * breaks in time are replaced by spaces.
     */
    private void displayPopupWindow(String string_link, String time, String date, String description, String humid, String presure, String wind_speed) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_weather_details, null);
        android.support.v7.app.AlertDialog.Builder popupWindow = new android.support.v7.app.AlertDialog.Builder(getActivity());
        ImageView imageView = popupView.findViewById(R.id.img_weather);
        TextView textView = popupView.findViewById(R.id.date_time);
        TextView descr = popupView.findViewById(R.id.description);
        TextView day = popupView.findViewById(R.id.day);
        TextView pressureView = popupView.findViewById(R.id.presure);
        TextView windSpeeed = popupView.findViewById(R.id.wind_speed);
        TextView hmd = popupView.findViewById(R.id.humid);
        day.setText(description);
        pressureView.setText(presure);
        windSpeeed.setText(wind_speed);
        hmd.setText(humid);
        Picasso.with(getActivity()).load(string_link).into(imageView);
        textView.setText(time.replace("\n", " "));
        descr.setText(date);
        popupWindow.setView(popupView);
        popupWindow.create().show();

    }

    /**
     * A network fix of exactly 0.0, 0.0 counts as no location and falls back to London; otherwise
     * the first geocoder match's locality is requested, or London when the geocoder fails, finds
     * no match or gives no locality.
     */
    void Get_DefaultLocation() {
        List<Address> addresses = null;
        if ((Splash.latitudeNetwork == 0.0) && (Splash.longitudeNetwork == 0.0)) {
            GetWeatherUpdates("London");
        } else {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            try {
                // Asks for at most one address. An IOException leaves addresses null, which the
                // next step treats the same as no match.
                addresses = geocoder.getFromLocation(Splash.latitudeNetwork, Splash.longitudeNetwork, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Writes the static city_default, so after a failed lookup it holds null rather than
            // London.
            city_default = ((addresses == null) || addresses.isEmpty()) ? null : addresses.get(0).getLocality();
            if ((city_default == null) || ("".equals(city_default))) {
                Log.e("city not available", city_default + "@@@@@@");
                GetWeatherUpdates("London");
            } else {
                Log.e("city not null", city_default);
                GetWeatherUpdates(city_default);
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so pressing back does not dismiss it. Ok is the only way
     * out, and it starts Main_Drawer as a new activity.
     */
    void Show_Dialog() {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder1 = new android.support.v7.app.AlertDialog.Builder(getActivity());
        // set dialog message
        alertDialogBuilder1.setMessage("No Data Found, Search another place");
        alertDialogBuilder1.setCancelable(false);
        alertDialogBuilder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // open the main drawer screen
                        Intent i = new Intent(getActivity(), Main_Drawer.class);
                        startActivity(i);

                    }
                }

        );

        // create alert dialog
        android.support.v7.app.AlertDialog alertDialog1 = alertDialogBuilder1.create();
        // show it
        alertDialog1.show();
    }

    /**
     * An interstitial shows a loaded ad only once, so this runs at creation and again after every
     * close. The request marks the emulator as a test device.
     */
    private void loadAdmobInterstitial() {

        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitial.loadAd(adRequest);
    }
}
