package com.garmerel.palsons_derma.novalesnc.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Info {
    /**
     * True when the permission is held. Otherwise it is asked for with request code 1, which the
     * callers' onRequestPermissionsResult handles, and false is returned.
     */
    public static boolean getPermission(Context context, String permission) {
        // Request code 1 is the same for every permission, so callers tell results apart by the
        // permission names.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // context must be an Activity, or the cast throws. The request runs asynchronously, so
        // false means "not yet", not "denied".
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 1);
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null. A network that is still connecting also counts
        // as unavailable.
        return info != null && info.isConnected();
    }
}
