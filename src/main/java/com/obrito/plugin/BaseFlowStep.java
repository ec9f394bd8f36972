package com.obrito.plugin;

import com.welsavel.sdk.WelsavelSdk;

public abstract class BaseFlowStep
{
    protected final ScriptManager host;

    public BaseFlowStep(ScriptManager host)
    {
        this.host = host;
    }

    protected void runSteps()
    {
        // The whole sequence runs as one task passed to WelsavelSdk.execute. The progress
        // indicator covers every step, from login refresh to banner refresh.
        WelsavelSdk.execute(new Runnable()
        {
            @Override
            public void run()
            {
                host.getView().beginProgress();

                // The login is refreshed before performStep, so the step runs against a current
                // session.
                host.refreshLogin();
                performStep();
                // After the step, the card selection is set to "-1", network state is reset and
                // the banner is refreshed, in that order.
                host.getTransactionHistoryManager().requestHistory("-1");
                host.getPaymentManager().resetState();
                host.getLoginManager().resumeAfterAuth();

                host.getView().endProgress();
            }
        });
    }

    protected abstract void performStep();
}
