/*
 * Checks that normalize divides by ten until the value is small: 123 becomes 1.23 and 10 becomes
 * 1, while 9.8 and the negative -50 come back unchanged.
 */
package d.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParseUtilsTest {

    @Test
    public void normalizeDividesByTenUntilBelow9Point9() {
        assertEquals(1.23f, ParseUtils.normalize(123), 0.0001);
        assertEquals(9.8f, ParseUtils.normalize(9.8f), 0);
        assertEquals(1f, ParseUtils.normalize(10), 0.0001);
        assertEquals(-50f, ParseUtils.normalize(-50), 0);
    }
}
