package d.util;

import android.os.Build;

/**
 * Detection result is cached in a static field shared by the whole process.
 */
public class HuaweiDetector {
    private static int vendorState = -1; // -1 - unknown, 0 - not Huawei, 1 - is Huawei

    public static void detect() { // the state is only assigned once
        // Once set to 0 or 1, the state never changes.
        if (vendorState >= 0) return;

        final String deviceManufacturer = Build.MANUFACTURER;
        // State stays -1 here, so a later call tries again.
        if (deviceManufacturer == null) return;

        // The match is exact and case-sensitive.
        vendorState = deviceManufacturer.equals("HUAWEI") ? 1 : 0;
    }

    public static boolean isHuawei() {
        // False until detect() has set the state to 1.
        return vendorState == 1;
    }
}
