// Stand-in for the JPush Android SDK (not served): there is no push service here; the alias is only kept on the device.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    /**
     * Kept on the device only; real JPush registers the alias with its push server.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).edit()
                .putString("alias", alias).putInt("alias_sequence", sequence).apply();
        Log.i(TAG, "setAlias(" + sequence + ", " + alias + "): no push service in this build, alias kept locally only");
    }
}
