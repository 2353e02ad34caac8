// Stand-in for the ad SDK's AdSize, which can't be had here: the stand-in's AdView shows nothing,
// so no size is kept.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
