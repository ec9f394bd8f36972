package it.dralefen.sdk.internal;

import android.content.Context;

/*package*/ abstract class BaseInjectionModule {

    protected Context context;

    /**
     * Returns this for chaining. Subclass providers read context, so it has to be set before they
     * are called.
     */
    public BaseInjectionModule addContext(Context context) {
        this.context = context;
        return this;
    }
}
