// Stand-in for the InMobi SDK's set-up: remembers the account id.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    static String sAccountId;

    public static void init(Context context, String accountId) {
        sAccountId = accountId;
    }
}
