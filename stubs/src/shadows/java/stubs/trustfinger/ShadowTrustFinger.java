/*
 * Stands in for the vendor's native libraries TrustFingerAlg and TrustFinger as TrustFinger loads
 * them: its static initialiser, which loads them, is replaced by one that loads nothing.
 */
package stubs.trustfinger;

import com.pelnofen.trustfinger.sdk.TrustFinger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TrustFinger.class, isInAndroidSdk = false)
public class ShadowTrustFinger {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
