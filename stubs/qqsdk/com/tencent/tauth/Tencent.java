// Stand-in for the QQ Connect SDK (not served): no QQ client can be reached from this build, so shares report an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final int ERROR_SDK_UNAVAILABLE = -1;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The QQ client is never opened here, unlike the SDK. A non-null listener only ever gets
     * onError, posted to the main thread, with a code that depends on whether QQ is installed.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        fail(activity, "shareToQQ", listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        fail(activity, "shareToQzone", listener);
    }

    private void fail(Activity activity, String call, IUiListener listener) {
        if (listener == null) return;
        UiError error = isQQInstalled(activity)
                ? new UiError(ERROR_SDK_UNAVAILABLE, "QQ SDK unavailable", call + " for app " + appId + ": this build has no QQ Connect SDK")
                : new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", call + " for app " + appId + ": " + QQ_PACKAGE + " not found");
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(error));
    }
}
