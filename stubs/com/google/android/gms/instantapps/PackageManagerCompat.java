// Plain stand-in for Instant Apps' PackageManagerCompat: the app is always an ordinary install.
package com.google.android.gms.instantapps;

public class PackageManagerCompat {

    PackageManagerCompat() {
    }

    public boolean isInstantApp() {
        return false;
    }
}
