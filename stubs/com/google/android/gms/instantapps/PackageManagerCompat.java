// Plain stand-in for Instant Apps' PackageManagerCompat: answers what the device's own package
// manager says of this app; below Android 8.0, which has no instant apps there, an ordinary install.
package com.google.android.gms.instantapps;

import android.content.Context;
import android.os.Build;

public class PackageManagerCompat {

    private final Context context;

    PackageManagerCompat(Context context) {
        this.context = context;
    }

    public boolean isInstantApp() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
    }
}
