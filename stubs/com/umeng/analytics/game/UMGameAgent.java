// Stand-in for the game analytics service: an event is only logged.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("UMGameAgent", "event " + eventId);
    }
}
