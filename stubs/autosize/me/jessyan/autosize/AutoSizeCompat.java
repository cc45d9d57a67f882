// Stand-in for AndroidAutoSize (not served): rescales a Resources' DisplayMetrics so a design size in dp fills the screen.
package me.jessyan.autosize;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {
    static volatile float designWidthInDp;

    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        if (designWidthInDp > 0f) autoConvertDensity(resources, designWidthInDp, true);
    }

    @SuppressWarnings("deprecation")
    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        int screen = isBaseOnWidth ? system.widthPixels : system.heightPixels;
        if (resources == null || sizeInDp <= 0f || screen <= 0 || system.density <= 0f) return;
        float density = screen / sizeInDp;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.density = density;
        metrics.densityDpi = (int) (density * 160);
        metrics.scaledDensity = density * (system.scaledDensity / system.density);
        Configuration configuration = resources.getConfiguration();
        configuration.screenWidthDp = (int) (system.widthPixels / density);
        configuration.screenHeightDp = (int) (system.heightPixels / density);
    }
}
