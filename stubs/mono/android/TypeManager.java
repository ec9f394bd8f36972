// Stand-in for the Xamarin.Android runtime's type manager (on a device the C# host's runtime creates
// the managed object behind a Java peer here). It creates none: it keeps each activation, so that a
// peer can be seen joined to its host.
package mono.android;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class TypeManager
{
    /** One activation: the managed type, its constructor's parameter types and the arguments. */
    public static final class Activation
    {
        public final String managedType;
        public final String constructorSignature;
        public final Object[] arguments;

        Activation(String managedType, String constructorSignature, Object[] arguments)
        {
            this.managedType = managedType;
            this.constructorSignature = constructorSignature;
            this.arguments = arguments;
        }
    }

    private static final Map<Object, Activation> activations =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static void Activate(String managedType, String constructorSignature, Object instance,
            Object[] arguments)
    {
        activations.put(instance, new Activation(managedType, constructorSignature, arguments));
    }

    /** The activation of a Java peer instance, or null when it activated nothing. */
    public static Activation getActivation(Object instance)
    {
        return activations.get(instance);
    }
}
