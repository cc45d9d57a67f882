// Stand-in for EasyProtector (not served): an emulator check from the device's build properties; it reports an emulator only on evidence.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EasyProtectorLib {

    /**
     * Only Build properties are read here and the context goes unused, while the library also
     * probes device features such as sensors and the camera.
     */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        List<String> signs = new ArrayList<>();
        String fingerprint = lower(Build.FINGERPRINT), model = lower(Build.MODEL), hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT), manufacturer = lower(Build.MANUFACTURER), brand = lower(Build.BRAND), device = lower(Build.DEVICE);
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator") || fingerprint.contains("vbox")) signs.add("fingerprint=" + Build.FINGERPRINT);
        if (model.contains("emulator") || model.contains("android sdk built for") || model.contains("google_sdk") || model.startsWith("sdk_gphone")) signs.add("model=" + Build.MODEL);
        if (hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox")) signs.add("hardware=" + Build.HARDWARE);
        if (product.equals("sdk") || product.startsWith("sdk_") || product.contains("emulator") || product.contains("simulator")) signs.add("product=" + Build.PRODUCT);
        if (manufacturer.contains("genymotion")) signs.add("manufacturer=" + Build.MANUFACTURER);
        if (brand.startsWith("generic") && device.startsWith("generic")) signs.add("brand/device=" + Build.BRAND + "/" + Build.DEVICE);
        if (signs.isEmpty()) return false;
        if (callback != null) callback.findEmulator(String.join(", ", signs));
        return true;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }
}
