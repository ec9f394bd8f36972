package standin;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives each test a device whose Play services are new (Robolectric resets its own shadows' state
 * this way, but not that of the shadows that robolectric.properties adds).
 */
public class FreshPlayServices implements TestEnvironmentLifecyclePlugin
{
    @Override
    public void onSetupApplicationState()
    {
        PlayServicesLocation.reset();
    }
}
