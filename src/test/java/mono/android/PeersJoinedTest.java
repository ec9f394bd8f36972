package mono.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Each Java peer, loaded and constructed, registers its managed type with the runtime, with a method
 * table naming its own native methods, and activates that type with its constructor's arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class PeersJoinedTest
{
    private static final String[] PEERS = {
            "belrivia.GSRespnseActionListener",
            "bravirex.GigyaWebViewRenderer",
            "bravirex.GigyaWebViewRenderer_GigyaWebViewClient",
            "bravirex.GigyaWebViewRenderer_JSResultCallback",
            "bravirex.GigyaWebViewRenderer_TJXWebBridgeListener",
            "com.localytics.android.Localytics_CTAListenerImplementation",
            "com.localytics.android.Localytics_CallToActionListenerImplementor",
            "cynotix.TJXFingerprintDialogFragment",
            "dravavo.DralefenLogger",
            "evnora.CameraPreviewRenderer",
            "evnora.TJXLabelRenderer",
            "evnora.UICameraPreview",
            "galrerix.BottomNavTabPageRenderer",
            "galrerix.SyPiPageRenderer",
            "mirotra.DralefenOpenCompletionHandler",
            "mirotra.DralefenSearchTaskListener",
            "mirotra.OpenAppService",
            "mono.com.appsflyer.AppsFlyerTrackingRequestListenerImplementor",
            "mono.com.gigya.socialize.GSResponseListenerImplementor",
            "mono.com.gigya.socialize.android.event.GSAccountsEventListenerImplementor",
            "mono.com.gigya.socialize.android.event.GSAndroidPermissionListenerImplementor",
            "mono.com.gigya.socialize.android.event.GSDialogListenerImplementor",
            "mono.com.gigya.socialize.android.event.GSEventListenerImplementor",
            "mono.com.gigya.socialize.android.event.GSPluginListenerImplementor",
            "mono.com.gigya.socialize.android.event.GSSocializeEventListenerImplementor",
            "mono.com.gigya.socialize.android.event.GSUIListenerImplementor",
            "mono.com.localytics.android.AnalyticsListenerImplementor",
            "mono.com.localytics.android.CallToActionListenerImplementor",
            "mono.com.localytics.android.InboxListAdapter_ListenerImplementor",
            "mono.com.localytics.android.InboxRefreshListenerImplementor",
            "mono.com.localytics.android.LocationListenerImplementor",
            "mono.com.localytics.android.MessagingListenerV2Implementor",
            "mono.com.welsavel.sdk.SdkFeatureInitListenerImplementor",
            "mono.com.welsavel.sdk.SdkPermissionsListenerImplementor",
            "mono.com.welsavel.sdk.session.SdkSessionManager_SessionEventListenerImplementor",
            "mono.com.welsavel.sdk.ui.AppCompatAlertDialogFragment_OnAlertDialogFragmentClickListenerImplementor",
            "mono.it.dralefen.sdk.DralefenSearchTaskListenerImplementor",
            "mono.it.dralefen.sdk.DralefenSessionListenerImplementor",
            "norritec.BiometricHelper",
            "ralrefen.CustomFontButtonRenderer",
            "valderia.CameraPictureCallBack",
    };

    @Test
    public void everyPeerRegistersAndActivatesItsManagedType() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        for (String name : PEERS)
        {
            Class<?> peer = Class.forName(name);
            Object[] arguments = argumentsFor(peer, context);
            Object instance = constructorFor(peer).newInstance(arguments);

            Runtime.Registration registration = Runtime.getRegistration(peer);
            assertNotNull(name + " registered", registration);
            assertTrue(name, registration.managedType.length() > 0);
            assertEquals(name, nativesOf(peer), tableOf(registration.methods));

            TypeManager.Activation activation = TypeManager.getActivation(instance);
            assertNotNull(name + " activated", activation);
            assertEquals(name, registration.managedType, activation.managedType);
            String signature = activation.constructorSignature;
            assertEquals(name, arguments.length, signature.isEmpty() ? 0 : signature.split(":").length);
            assertArrayEquals(name, arguments, activation.arguments);
        }
    }

    @Test
    public void aSubclassOfAPeerLeavesTheActivationToItsOwnConstructor()
    {
        assertNull(TypeManager.getActivation(new belrivia.GSRespnseActionListener() { }));
    }

    private static Constructor<?> constructorFor(Class<?> peer) throws NoSuchMethodException
    {
        for (Constructor<?> constructor : peer.getConstructors())
            if (constructor.getParameterCount() == 0)
                return constructor;
        return peer.getConstructor(Context.class);
    }

    private static Object[] argumentsFor(Class<?> peer, Context context) throws NoSuchMethodException
    {
        return constructorFor(peer).getParameterCount() == 0 ? new Object[0] : new Object[] {context};
    }

    /** Native method name and JNI signature of every native method the peer declares. */
    private static Map<String, String> nativesOf(Class<?> peer)
    {
        Map<String, String> natives = new HashMap<>();
        for (Method method : peer.getDeclaredMethods())
        {
            if (!Modifier.isNative(method.getModifiers()))
                continue;
            StringBuilder signature = new StringBuilder("(");
            for (Class<?> parameter : method.getParameterTypes())
                signature.append(descriptor(parameter));
            signature.append(')').append(descriptor(method.getReturnType()));
            natives.merge(method.getName(), signature.toString(), (a, b) -> a + "|" + b);
        }
        return sorted(natives);
    }

    /** Name and signature of each entry of a method table ("n_name:signature:handler[:invoker]"). */
    private static Map<String, String> tableOf(String methods)
    {
        Map<String, String> table = new HashMap<>();
        for (String line : methods.split("\n"))
        {
            if (line.isEmpty())
                continue;
            String[] parts = line.split(":");
            table.merge(parts[0], parts[1], (a, b) -> a + "|" + b);
        }
        return sorted(table);
    }

    private static Map<String, String> sorted(Map<String, String> map)
    {
        Map<String, String> result = new java.util.TreeMap<>();
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            String[] signatures = entry.getValue().split("\\|");
            java.util.Arrays.sort(signatures);
            result.put(entry.getKey(), String.join("|", signatures));
        }
        return result;
    }

    private static String descriptor(Class<?> type)
    {
        if (type.isArray())
            return type.getName().replace('.', '/');
        if (type == void.class) return "V";
        if (type == boolean.class) return "Z";
        if (type == int.class) return "I";
        if (type == long.class) return "J";
        if (type == float.class) return "F";
        if (type == double.class) return "D";
        if (type == byte.class) return "B";
        if (type == char.class) return "C";
        if (type == short.class) return "S";
        return "L" + type.getName().replace('.', '/') + ";";
    }
}
