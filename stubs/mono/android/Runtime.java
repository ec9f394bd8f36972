// Stand-in for the Xamarin.Android runtime's registration entry point (on a device the C# host's
// runtime binds each peer's native n_* methods to managed code here). It binds nothing: it keeps what
// each Java peer hands it, so that a peer can be seen joined to its host.
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Runtime
{
    /** What one Java peer registered: the managed type it stands for and its method table. */
    public static final class Registration
    {
        public final String managedType;
        public final Class<?> javaClass;
        public final String methods;

        Registration(String managedType, Class<?> javaClass, String methods)
        {
            this.managedType = managedType;
            this.javaClass = javaClass;
            this.methods = methods;
        }
    }

    private static final Map<Class<?>, Registration> registrations = new ConcurrentHashMap<>();

    public static void register(String managedType, Class<?> javaClass, String methods)
    {
        registrations.put(javaClass, new Registration(managedType, javaClass, methods));
    }

    /** The registration of a Java peer class, or null when it has not registered. */
    public static Registration getRegistration(Class<?> javaClass)
    {
        return registrations.get(javaClass);
    }
}
