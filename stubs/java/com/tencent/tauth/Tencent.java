// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), not the real SDK: shareToQQ starts no
// QQ app; it keeps the request in lastShareParams and logs it. As no share takes place, the
// listener is not called back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
    public static Bundle lastShareParams;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        Log.i("Tencent", "shareToQQ " + appId + " " + params);
    }
}
