package d.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ParseUtils {

    /**
     * Divides by 10 until below 9.9, e.g. 123 becomes 12.3 and then 1.23. Negative values and NaN
     * come back unchanged.
     */
    public static float normalize(float x) {
        while (x >= 9.9) x /= 10;
        return x;
    }

    /**
     * Accepts decimal, "0x"/"#" hex and leading-zero octal, e.g. "0x1F" gives 31. A parsed "-1"
     * cannot be told apart from a failure.
     */
    public static int decodeInt(String value) { // same as Integer.decode except for NumberFormatException -> return -1
        try { return Integer.decode(value); } catch(NumberFormatException e) {}
        return -1;
    }

    /** Version name of package. Or null */
    public static String getVersionName(String pkg, Context ctx) {
        String versionName = null;
        // A missing package gives null, and an installed package may also report a null
        // versionName.
        try { versionName = ctx.getPackageManager().getPackageInfo(pkg, 0).versionName; } catch (PackageManager.NameNotFoundException e) {} // does not exist
        return versionName;
    }

}
