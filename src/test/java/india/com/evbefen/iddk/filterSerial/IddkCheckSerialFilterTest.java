/*
 * Checks both flavours of IddkCheckSerialFilter against sample serial numbers; a blank or null
 * serial is refused without throwing.
 */
package india.com.evbefen.iddk.filterSerial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IddkCheckSerialFilterTest {

    @Test
    public void acceptsSerialsOfTheFilteredSeriesOnly() {
        // Lowercase letters are accepted, while an XE serial is refused even though the same
        // digits with "de" pass.
        assertTrue(IddkCheckSerialFilter.filterSerialNumber("de0018123"));
        assertTrue(IddkCheckSerialFilter.filterSerialNumber("DA1239000"));
        // The two DA serials differ only in their sixth character, 9 or 4, and that character
        // decides acceptance.
        assertFalse(IddkCheckSerialFilter.filterSerialNumber("DA1234000"));
        assertFalse(IddkCheckSerialFilter.filterSerialNumber("XE0018123"));
        assertFalse(IddkCheckSerialFilter.filterSerialNumber(" "));
        assertFalse(IddkCheckSerialFilter.filterSerialNumber(null));
        // the univ flavour accepts only the 1 and 2 series
        assertFalse(univ.com.evbefen.iddk.filterSerial.IddkCheckSerialFilter.filterSerialNumber("DA1239000"));
        assertTrue(univ.com.evbefen.iddk.filterSerial.IddkCheckSerialFilter.filterSerialNumber("DA1231000"));
    }
}
