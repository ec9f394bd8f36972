// Stand-in for Google Play services' security provider on the device (Robolectric has none): a
// Robolectric shadow of play-services-base's ProviderInstaller. The provider that installIfNeeded
// would update is the JVM's own, which is current, so there is nothing to install.
// Registered in src/test/resources/robolectric.properties.
package standin;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller
{
    @Implementation
    protected static void installIfNeeded(Context context)
    {
    }
}
