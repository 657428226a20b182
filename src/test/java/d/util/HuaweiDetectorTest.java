/*
 * Robolectric tests of how the manufacturer string decides the Huawei check, and of whether a
 * first verdict is kept for later calls.
 */
package d.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HuaweiDetectorTest {

    /**
     * Sets the shadowed Build manufacturer, runs detection and returns the verdict; each test
     * calls it several times in a row, so every call sees what the call before it left behind.
     */
    static boolean detect(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
        HuaweiDetector.detect();
        return HuaweiDetector.isHuawei();
    }

    @Test
    public void onlyAnExactHuaweiMatchCountsAndTheFirstAnswerStays() {
        // Each test first sets the static vendorState back to -1, so a verdict from another test
        // does not carry over.
        ReflectionHelpers.setStaticField(HuaweiDetector.class, "vendorState", -1);
        // Mixed case is refused, and once false is stored even the exact "HUAWEI" stays false.
        assertFalse(detect("Huawei"));
        assertFalse(detect("HUAWEI"));
    }

    @Test
    public void anUnknownManufacturerIsAskedAgain() {
        ReflectionHelpers.setStaticField(HuaweiDetector.class, "vendorState", -1);
        // A null manufacturer gives false without fixing the answer, so the next call can still
        // say yes.
        assertFalse(detect(null));
        assertTrue(detect("HUAWEI"));
    }
}
