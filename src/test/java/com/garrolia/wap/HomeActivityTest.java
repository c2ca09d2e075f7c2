/*
 * Checks that the package's launch intent resolves to HomeActivity, and that each of its six tiles
 * is shown and opens WAPActivity on its own page. TILES and PAGES are parallel arrays. The tile at
 * index i must send a url made of the live domain string, the page at i and a shared query.
 */
package com.garrolia.wap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.garrolia.in.BuildConfig;
import com.garrolia.in.R;
import com.garrolia.in.WAPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static final int[] TILES = {R.id.ivFlight, R.id.ivHotel, R.id.ivPayment, R.id.ivMyTicket, R.id.ivInstagram, R.id.ivWeather};
    private static final String[] PAGES = {"FlightSearch.aspx", "HotelSearch.aspx", "PackageSearch.aspx", "MyBooking.aspx", "MyProfile.aspx", "WeatherSearch.aspx"};

    private HomeActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    @Test
    public void launcherStartsHomeWithSixTiles() {
        HomeActivity home = launch();
        for (int tile : TILES) {
            assertEquals(View.VISIBLE, home.findViewById(tile).getVisibility());
        }
    }

    @Test
    public void eachTileOpensItsPage() {
        HomeActivity home = launch();
        // Only the page name varies between tiles. For example, index 1 expects domain +
        // HotelSearch.aspx + this query.
        String query = "?siteName=" + home.getString(R.string.package_name_live) + "&version=" + BuildConfig.VERSION_NAME + "&os=1";
        for (int i = 0; i < TILES.length; i++) {
            home.findViewById(TILES[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // one its own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(WAPActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(home.getString(R.string.domain_name_live) + PAGES[i] + query, started.getStringExtra("url"));
        }
    }
}
