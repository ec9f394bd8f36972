/*
 * Fills public fields marked with DralefenInject by reflection and keeps process-wide
 * configuration state. Callers create an injector with a context, optionally attach a module with
 * withModule, then call inject on the target. Each marked field is resolved in order: the shared
 * ConfigManager, the context, the shared server config, a SharedInstanceManager instance, a
 * matching DralefenProvide method on the module, and finally the field type's no-argument
 * constructor. The ConfigManager and DralefenServerConfig are static, created lazily on first use,
 * and shared by every injector until reset clears them.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import it.dralefen.sdk.DralefenServerConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 *
 * @see DralefenProvide
 * @see DralefenInject
 *
 */
class DralefenInjector {

    /**
     * Null when the no-argument constructor is used; Context fields and the attached module then
     * receive null.
     */
    private Context context;

    private BaseInjectionModule module;

    private static ConfigManager configManager;

    private static DralefenServerConfig serverConfig;

    DralefenInjector() {
    }

    DralefenInjector(final Context context) {
        this.context = context;
    }

    /**
     * Call this before inject, because createInstance only consults the module stored here; the
     * module gets this injector's context through addContext.
     */
    DralefenInjector withModule(final BaseInjectionModule module) {
        this.module = module.addContext(context);

        return this;
    }

    static Config getConfig() {
        return getConfigManager().getConfig();
    }

    static void setCredentials(final String accountId, final String token, final String spaceId) {
        final ConfigManager configManager = getConfigManager();

        configManager.setAccountId(accountId);

        configManager.setToken(token);

        configManager.setSpaceId(spaceId);
    }

    static void setConfig(final Config config) {
        final ConfigManager configManager = getConfigManager();

        configManager.setConfig(config);
    }

    static void setEnabled(final boolean enabled) {
        final ConfigManager configManager = getConfigManager();

        configManager.setEnabled(enabled);
    }

    /**
     * Any existing ConfigManager is reset before the new config is stored. A null config makes the
     * next getServerConfig build a default one.
     */
    static void setServerConfig(DralefenServerConfig config) {
        if (configManager != null) {
            configManager.reset();
        }

        serverConfig = config;
    }

    /**
     * Drops both shared objects; the next getter call creates fresh ones.
     */
    static void reset() {
        configManager = null;

        serverConfig = null;
    }

    public <T> void inject(final T object) {
        if (object != null) {
            // getFields returns only public fields, including inherited ones, so a marked
            // non-public field is never injected.
            final Field[] fields = object.getClass().getFields();

            if (fields != null) {
                for (Field field : fields) {
                    if (field != null && field.isAnnotationPresent(DralefenInject.class)) {
                        injectField(field, object);
                    }
                }
            }
        }
    }

    private static ConfigManager getConfigManager() {
        if (configManager == null) {
            configManager = new ConfigManager();
        }

        return configManager;
    }

    static DralefenServerConfig getServerConfig() {
        if (serverConfig == null) {
            serverConfig = new ServerConfigBuilder().build();
        }

        return serverConfig;
    }

    private <T> T createInstance(@NonNull final Field field) throws Exception {
        if (module != null) {
            final Class<?> moduleClass = module.getClass();

            if (moduleClass != null) {
                final Method[] methods = moduleClass.getMethods();

                if (methods != null) {
                    for (Method method : methods) {
                        if (method != null && method.isAnnotationPresent(DralefenProvide.class)) {
                            final Class<?> returnType = method.getReturnType();

                            // The return type must equal the field type exactly, so a provider
                            // returning a subtype is not chosen. When several providers match, the
                            // first in getMethods order wins, and that order is unspecified.
                            if (returnType != null && returnType.equals(field.getType())) {
                                return (T)method.invoke(module);
                            }
                        }
                    }
                }
            }
        }

        // Used when no module method matches; the type needs an accessible no-argument
        // constructor, and any failure here propagates to injectField.
        return (T)field.getType().newInstance();
    }

    private <T> void injectField(@NonNull final Field field, final Object object) {
        final Class<?> type = field.getType();

        if (type != null) {
            final String typeName = type.getName();

            if (typeName != null) {
                // Any exception from lookup, creation or set is swallowed, leaving the field at
                // its previous value.
                try {
                    // Types are matched by class name, so these three types never come from shared
                    // instances or module providers.
                    if (ConfigManager.class.getName().equals(typeName)) {
                        field.set(object, getConfigManager());
                    }else if (Context.class.getName().equals(typeName)) {
                        field.set(object, context);
                    }else if (DralefenServerConfig.class.getName().equals(typeName)) {
                        field.set(object, getServerConfig());
                    }else {
                        final Object instance = SharedInstanceManager.getInstance(context).getSharedInstance(type);

                        if (instance != null) {
                            field.set(object, instance); // use shared instance
                        } else {
                            field.set(object, createInstance(field));
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

}
