/*
 * Base for provider modules, holding the Context their provider methods build objects from.
 * addContext replaces that context and returns the module for chaining.
 */
package it.dralefen.sdk.internal.modules;

import android.content.Context;

public abstract class BaseInjectionModule {

    protected Context context;

    protected BaseInjectionModule(Context context) {
        this.context = context;
    }

    public BaseInjectionModule addContext(Context context) {
        this.context = context;
        return this;
    }
}
