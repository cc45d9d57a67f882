// Stand-in for AndroidAutoSize (not served): the global conversion, sized by the manifest's design_width_in_dp meta-data.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AutoSize {
    private static boolean metaDataRead;

    private AutoSize() {
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        if (activity == null) return;
        if (!metaDataRead) {
            metaDataRead = true;
            try {
                Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
                Object width = metaData == null ? null : metaData.get("design_width_in_dp");
                if (width != null) AutoSizeCompat.designWidthInDp = Float.parseFloat(width.toString());
            } catch (PackageManager.NameNotFoundException | NumberFormatException ignored) {
            }
        }
        // Without a positive design_width_in_dp this stub skips the conversion. AndroidAutoSize
        // instead fails a check that the value is set.
        if (AutoSizeCompat.designWidthInDp <= 0f) return;
        AutoSizeCompat.autoConvertDensityOfGlobal(activity.getResources());
        AutoSizeCompat.autoConvertDensityOfGlobal(activity.getApplication().getResources());
    }
}
