// Stand-in for the module loader of Google Play services on the device (Robolectric, the Android host
// here, has no Play services to load modules from): a Robolectric shadow of play-services-basement's
// DynamiteModule. The one module that this device has is the barcode module that play-services-vision's
// BarcodeDetector loads (its code is VisionBarcodeModule); every other module is missing, as on a device
// without Play services. Registered in src/test/resources/robolectric.properties.
package standin;

import android.content.Context;
import android.os.IBinder;

import com.google.android.gms.dynamite.DynamiteModule;

import java.lang.reflect.Constructor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DynamiteModule.class)
public class ShadowDynamiteModule
{
    private static final String BARCODE_MODULE = "com.google.android.gms.vision.dynamite.barcode";

    @Implementation
    protected static DynamiteModule load(Context context, DynamiteModule.VersionPolicy policy, String moduleId) throws DynamiteModule.LoadingException
    {
        if (!BARCODE_MODULE.equals(moduleId))
        {
            throw loadingError("No acceptable module found: " + moduleId);
        }
        try
        {
            Constructor<DynamiteModule> module = DynamiteModule.class.getDeclaredConstructor(Context.class);
            module.setAccessible(true);
            return module.newInstance(context.getApplicationContext());
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected IBinder instantiate(String className) throws DynamiteModule.LoadingException
    {
        if (!VisionBarcodeModule.CREATOR.equals(className))
        {
            throw loadingError("Failed to instantiate module class: " + className);
        }
        return new VisionBarcodeModule();
    }

    private static DynamiteModule.LoadingException loadingError(String message)
    {
        try
        {
            Constructor<DynamiteModule.LoadingException> error = DynamiteModule.LoadingException.class.getDeclaredConstructor(String.class);
            error.setAccessible(true);
            return error.newInstance(message);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
