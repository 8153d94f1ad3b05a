// Stand-in for Google Play services base (com.google.android.gms.common.GoogleApiAvailability): reports whether
// this device has the Play services package installed and enabled (ConnectionResult is the real one, from basement).
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(PLAY_SERVICES_PACKAGE, 0);
            return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
