/*
 * Checks and requests the fine-location permission for a calling activity. checkPermission reports
 * whether the permission is already granted, and requestPermission either shows a toast or opens
 * the system request dialog.
 */
package com.garrolia.in;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class CheckPermission {

    public  static boolean checkPermission(Activity activity) {

       int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;

        }

    }

   /**
    * When the system says a rationale should be shown, only the toast appears and no request is
    * made; otherwise the user's answer arrives in the activity's onRequestPermissionsResult with
    * the given request code.
    */
   public static void requestPermission(Activity activity, int PERMISSION_REQUEST_CODE) {

       if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {

            Toast.makeText(activity, "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();

        } else {

            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }
}
