// Stand-in for Google Mobile Ads: initialisation does nothing here (no ad network on this machine).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
