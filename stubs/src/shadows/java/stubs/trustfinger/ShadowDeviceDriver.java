/*
 * Stands in for the vendor's native libraries TrustFingerAlg and TrustFinger as DeviceDriver loads
 * them: its static initialiser, which loads them, is replaced by one that loads nothing.
 */
package stubs.trustfinger;

import com.pelnofen.trustfinger.sdk.DeviceDriver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DeviceDriver.class, isInAndroidSdk = false)
public class ShadowDeviceDriver {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
