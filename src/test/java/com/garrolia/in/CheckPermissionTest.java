/*
 * Checks, under Robolectric, how CheckPermission treats the fine-location permission for a
 * HomeActivity. One test changes the grant through the application shadow and expects
 * checkPermission to follow it. The other two call requestPermission, then read back the last
 * recorded permission request and the latest toast. Together these show whether the system request
 * went out with the caller's code or a rationale toast was shown instead.
 */
package com.garrolia.in;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garrolia.wap.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckPermissionTest {

    /**
     * JUnit builds a new test instance for each method, so every test gets a fresh activity with
     * no grant and no recorded request; setup() runs create, start and resume.
     */
    private final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

    @Test
    public void checkPermissionIsTrueOnlyOnceGranted() {
        assertFalse(CheckPermission.checkPermission(activity));
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        assertTrue(CheckPermission.checkPermission(activity));
    }

    @Test
    public void requestPermissionAsksWithTheCallersCode() {
        CheckPermission.requestPermission(activity, 7);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void requestPermissionOnlyToastsWhenARationaleIsDue() {
        // With a rationale due, the expected result is a toast and no request at all, so the
        // shadow records nothing.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        CheckPermission.requestPermission(activity, 7);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("GPS permission"));
    }
}
