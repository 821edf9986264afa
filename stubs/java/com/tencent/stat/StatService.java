// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), not the real SDK: it only logs
// each event, with just the members the app calls.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Properties;

public class StatService {
    public static void trackCustomEvent(Context context, String eventId, String... args) {
        Log.i("StatService", "event " + eventId + " " + Arrays.toString(args));
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.i("StatService", "event " + eventId + " " + properties);
    }
}
