/*
 * A flow step whose only work is starting a fetch on the host's rewards repository.
 */
package com.obrito.plugin;

public class FallbackLoginStep extends BaseFlowStep {
    public FallbackLoginStep(ScriptManager attached) {
        super(attached);
    }

    @Override
    protected void performStep() {
        host.getRewardsRepository().fetch();
    }
}
