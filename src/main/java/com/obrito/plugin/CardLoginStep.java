/*
 * Fetches rewards data when the host's feature flag is enabled, then clears the current user
 * unless the host reports isRetailCardGen5.
 */
package com.obrito.plugin;

public class CardLoginStep extends BaseFlowStep {

    public CardLoginStep(ScriptManager app) {
        super(app);
    }

    @Override
    protected void performStep() {
        if (host.isFeatureEnabled()) {
            host.getRewardsRepository().fetch();
        }

        if (!host.isRetailCardGen5())
        {
            host.clearUser();
        }
    }

}
