package it.dralefen.sdk.internal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import it.dralefen.sdk.DralefenServerConfig;
import it.dralefen.sdk.internal.di.DralefenInject;
import it.dralefen.sdk.ui.DralefenFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK builds itself by injection from the default module: every field it marks gets the
 * module's object, and the objects meant to be one (config, theme, event reporter) are one across
 * the SDK, its context, the shared holder and the lens screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultModuleInjectionTest {

    @Test
    public void theInjectorFillsTheSdkFromTheDefaultModuleWithOneConfigThemeAndReporter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DralefenServerConfig serverConfig = new DralefenServerConfig("localhost", "http");

        DralefenInternalImpl internal = new DralefenInternalImpl(context, serverConfig);
        assertAllInjected(internal);

        DralefenContext shared = DralefenContext.getShared();
        assertSame(serverConfig, shared.serverConfig);
        assertSame(internal.configManager, shared.configManager);
        assertSame(internal.theme, SharedInstanceManager.getInstance().getDralefenTheme());
        assertSame(internal.eventReporter, SharedInstanceManager.getInstance().getEventReporter());

        // the lens screen is injected from the same graph
        DralefenFragment fragment = new DralefenFragment();
        shared.getInjector().inject(fragment);
        assertAllInjected(fragment);
        assertSame(internal.theme, fragment.theme);
        assertSame(internal.eventReporter, fragment.eventReporter);

    }

    private static void assertAllInjected(Object target) throws IllegalAccessException {
        for (Field field : target.getClass().getFields()) {
            if (field.isAnnotationPresent(DralefenInject.class)) {
                assertNotNull(field.getName(), field.get(target));
            }
        }
    }
}
