/*
 * Stub initialization task: execute does nothing, and loadConfig returns null instead of a network
 * response.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.internal.config.Config;

class MockInitializationTask extends DralefenInitializationTask {

    protected MockInitializationTask() {
        super(null, null);
    }


    @Override
    void execute() { }

    @Override
    protected NetworkResponse<Config> loadConfig(Void... voids) {
        return null;
    }
}
