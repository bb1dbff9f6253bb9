package com.pelnofen.trustfinger.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.trustfinger.ShadowTrustFinger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTrustFinger.class)
public class TrustFingerSdkTest {
    @Test
    public void getInstanceRejectsNullContext() {
        try {
            TrustFinger.getInstance(null);
            fail();
        } catch (TrustFingerException e) {
            assertEquals(TrustFingerException.Type.INVALID_PARAM_VALUE, e.getType());
            assertEquals(-900, e.getType().toCode());
        }
    }
}
