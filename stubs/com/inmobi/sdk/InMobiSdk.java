// Stand-in for the InMobi SDK's set-up: nothing to set up without the ad service.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    public static void init(Context context, String accountId) {}
}
