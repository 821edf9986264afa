// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), not the real SDK: native crash
// reporting is only logged.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatConfig {
    public static void initNativeCrashReport(Context context, String tombstonePath) {
        Log.i("StatConfig", "initNativeCrashReport " + tombstonePath);
    }
}
