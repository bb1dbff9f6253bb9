/*
 * Checks that the Nfiq scorer, run with ShadowNfiq, returns INVALID_DEVICE_SDK when its Setup was
 * activated from an empty licence stream.
 */
package com.jalravik.nfiqscore;

import static org.junit.Assert.assertEquals;

import com.dorrivio.sdk.Setup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNfiq.class)
public class NfiqLicenceTest {

	@Test
	public void refusesWithoutActivatedLibrary() throws Exception {
		com.telrino.sdk.Setup setup = new com.telrino.sdk.Setup();
		setup.blActivateLibrary(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(new byte[0]));
		Nfiq nfiq = new com.solmeza.api.Nfiq(RuntimeEnvironment.getApplication(), setup);
		// The buffer is 12 + 256*400 = 102412 bytes, sized for a 256 by 400 image.
		assertEquals(Nfiq.INVALID_DEVICE_SDK, nfiq.iGetNfiqValue(new byte[12 + 256 * 400], 256, 400));
	}
}
