/*
 * Checks that USBManagerEsys maps USB product names to sensor types by words in the name. A Morpho
 * name, a TrustFinger A600 name and an NB- name each give their own type, and an iris reader's
 * name gives Invalid.
 */
package com.melleBex.fpssdkservice.fps_implementation.connection_manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sensor types that USBManagerEsys reads from a USB product name. */
@RunWith(RobolectricTestRunner.class)
public class MorphoUsbFpsManagerTest {

    @Test
    public void bioTypeComesFromTheNameTokens() {
        USBManagerEsys esys = USBManagerEsys.getInstance();
        assertEquals(USBManagerEsys.BioType.Morpho, esys.getBioType("MSO 1300 E3"));
        assertEquals(USBManagerEsys.BioType.PelnofenA600, esys.getBioType("TrustFinger A600"));
        assertEquals(USBManagerEsys.BioType.NbSensor, esys.getBioType("NB-65210-S"));
        assertEquals(USBManagerEsys.BioType.Invalid, esys.getBioType("IriShield-USB MK2120U"));
    }
}
