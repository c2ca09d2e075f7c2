/*
 * Builds the home screen's six destination URLs and opens the chosen one in WAPActivity. onCreate
 * assembles each URL from the domain and package string resources, the build's version name and a
 * fixed os value. It then binds six image views to indexes into the array. handleClick reads the
 * URL at the given index and passes it as the "url" extra.
 */
package com.garrolia.wap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrolia.in.BuildConfig;
import com.garrolia.in.R;
import com.garrolia.in.WAPActivity;

public class HomeActivity extends Activity {

    String[] urls = new String[6];
    ImageView ivFlight, ivPayment, ivInstagram, ivWeather, ivHotel, ivMyTicket, ivMyTrips;
    /**
     * Static, so the values last read in onCreate are shared by every instance and by any other
     * code in the process.
     */
    public static String packageName = "", domainName = "";
    String versionName;
    /**
     * Sent as the os query parameter on every URL.
     */
    int os = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        domainName = getResources().getString(R.string.domain_name_live);
        packageName = getResources().getString(R.string.package_name_live);
        versionName = BuildConfig.VERSION_NAME;

        // With domain "D" and package "P", index 0 becomes
        // "DFlightSearch.aspx?siteName=P&version=2.2&os=1". The version comes from
        // BuildConfig.VERSION_NAME.
        urls[0] = domainName + "FlightSearch.aspx?siteName=" + packageName + "&version=" + versionName + "&os=" + os;
        urls[1] = domainName + "HotelSearch.aspx?siteName=" + packageName + "&version=" + versionName + "&os=" + os;
        urls[2] = domainName + "PackageSearch.aspx?siteName=" + packageName + "&version=" + versionName + "&os=" + os;
        urls[3] = domainName + "MyBooking.aspx?siteName=" + packageName + "&version=" + versionName + "&os=" + os;
        urls[4] = domainName + "MyProfile.aspx?siteName=" + packageName + "&version=" + versionName + "&os=" + os;
        urls[5] = domainName + "WeatherSearch.aspx?siteName=" + packageName + "&version=" + versionName + "&os=" + os;

        ivFlight = findViewById(R.id.ivFlight);
        ivPayment = findViewById(R.id.ivPayment);
        ivInstagram = findViewById(R.id.ivInstagram);
        ivHotel = findViewById(R.id.ivHotel);
        ivMyTicket = findViewById(R.id.ivMyTicket);
        ivWeather = findViewById(R.id.ivWeather);

        // The index fixes the page, not the view name: ivPayment opens index 2 (PackageSearch) and
        // ivInstagram opens index 4 (MyProfile).
        ivFlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(0);

            }
        });

        ivHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(1);

            }
        });


        ivPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(2);

            }
        });


        ivMyTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(3);

            }
        });


        ivInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(4);

            }
        });


        ivWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(5);

            }
        });


    }

    private void handleClick(int position) {
        // A blank entry shows the coming-soon toast instead of opening a page.
        if (urls[position].trim().equals("")) {
            Toast.makeText(getApplicationContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(HomeActivity.this, WAPActivity.class);
            i.putExtra("url", urls[position]);
            startActivity(i);
        }
    }
}
