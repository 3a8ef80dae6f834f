// Stand-in for the Mobile Ads SDK entry point: there is no ad service, so it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
