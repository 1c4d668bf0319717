// Plain stand-in for the Mobile Ads SDK's InitializationStatus (no members used yet).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
