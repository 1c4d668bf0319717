// Plain stand-in for Instant Apps (InstantApps).
package com.google.android.gms.instantapps;

import android.content.Context;

public final class InstantApps {

    public static PackageManagerCompat getPackageManagerCompat(Context context) {
        return new PackageManagerCompat(context);
    }
}
