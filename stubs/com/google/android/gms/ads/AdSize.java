// Plain stand-in for the Mobile Ads SDK's AdSize: the standard 320 x 50 dp banner.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;

    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
