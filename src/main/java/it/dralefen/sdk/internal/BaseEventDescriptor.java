/*
 * Holds an event's action and optional parameter names; subclasses supply the name.
 */
package it.dralefen.sdk.internal;

import java.util.Arrays;
import java.util.List;

abstract class BaseEventDescriptor {

    private String action;
    private List<String> optionalParams;

    protected BaseEventDescriptor(String action) {
        this.action = action;
    }

    /**
     * A call with only an action resolves to the one-argument constructor and leaves
     * optionalParams null. This constructor wraps the array in a fixed-size list.
     */
    protected BaseEventDescriptor(String action, String... optionalParams) {
        this.action = action;
        this.optionalParams = Arrays.asList(optionalParams);
    }

    abstract String getName();

    String getAction() {
        return action;
    }

    List<String> getOptionalParams() {
        return optionalParams;
    }

}
