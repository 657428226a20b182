package d.util.services;

import android.content.Context;

import d.util.HuaweiDetector;
import d.util.ParseUtils;

public class ServicesChecker {
    private static String gmsVersion = null;
    private static String hwidVersion = null;

    /**
     * Both lookups return null when the package is not installed.
     */
    public static void checkPackages(Context context) {
        gmsVersion = ParseUtils.getVersionName("com.google.android.gms", context);
        if (HuaweiDetector.isHuawei()) hwidVersion = ParseUtils.getVersionName("com.huawei.hwid", context); // only for Huawei
    }

    public static boolean isHwidMissing() {
        // True only on a detected Huawei device where the GMS package has no version name and
        // the Huawei account service has one.
        return HuaweiDetector.isHuawei() && gmsVersion == null && hwidVersion != null;
    }

}
