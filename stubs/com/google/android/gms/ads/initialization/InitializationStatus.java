// Stand-in for the ad SDK's InitializationStatus, which can't be had here; the app reads none of it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
