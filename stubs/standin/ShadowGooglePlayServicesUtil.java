// Stand-in for Google Play services on the device (Robolectric, the Android host here, has none):
// a Robolectric shadow of play-services-basement's GooglePlayServicesUtilLight, where every check
// of the services' presence ends, that reports them present, or the result a test sets (until the
// test helper's next fresh start). Registered in src/test/resources/robolectric.properties.
package standin;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtil
{
    /** What the device answers: a ConnectionResult code. */
    public static volatile int availability = ConnectionResult.SUCCESS;

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion)
    {
        return availability;
    }
}
