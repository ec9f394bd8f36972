package it.dralefen.sdk.internal.di;

import it.dralefen.sdk.internal.DralefenProvide;
import it.dralefen.sdk.internal.modules.BaseInjectionModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DralefenInjector {

    private final BaseInjectionModule module;

    private DralefenInjector() {
        module = null;
    }

    public DralefenInjector(BaseInjectionModule module) {
        this.module = module;
    }

    /**
     * Only public fields (getFields also returns inherited public ones) that carry DralefenInject are
     * filled; a null target does nothing.
     */
    public <T> void inject(T checkout) {
        if (checkout != null) {
            Field[] fields = checkout.getClass().getFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (field != null && field.isAnnotationPresent(DralefenInject.class)) {
                        injectField(field, checkout);
                    }
                }
            }
        }
    }

    /**
     * Uses the first public DralefenProvide method on the module whose return type equals the field
     * type exactly; a subtype does not match. getMethods has no defined order, so if two providers
     * share a return type, which one wins is not defined. Without a match, or without a module,
     * the field type's no-arg constructor is called.
     */
    private <T> T resolveFieldValue(Field field) throws Exception {
        if (module != null) {
            Class clazz = module.getClass();
            if (clazz != null) {
                Method[] methods = clazz.getMethods();
                if (methods != null) {
                    for (Method method : methods) {
                        if (method != null && method.isAnnotationPresent(DralefenProvide.class)) {
                            Class returnType = method.getReturnType();
                            if (returnType != null && returnType.equals(field.getType())) {
                                return ((T) method.invoke(module));
                            }
                        }
                    }
                }
            }
        }

        return ((T) field.getType().newInstance());
    }

    /**
     * Every reflection failure, from a provider or from the constructor fallback, is rethrown
     * unchecked with the original as cause.
     */
    private <T> void injectField(Field field, Object checkout) {
        Class<?> fieldClass = field.getType();
        if (fieldClass != null && fieldClass.getName() != null) {
            try {
                field.set(checkout, resolveFieldValue(field));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
