package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The screen for the pending screen in the application flow
 */
public final class PendingScreen implements ScreenFactory {
    private final ApplyManager controller;
    private WeakReference<PendingApprovalView> viewRef = new WeakReference<>(null);

    @Override
    public View createView(Context context) {
        return buildView(context);
    }

    public PendingScreen(ApplyManager listener) {
        this.controller = listener;
    }

    /**
     * Same single-listener rule as the other apply screens.
     */
    public synchronized PendingApprovalView buildView(final Context context) {
        PendingApprovalView view = new PendingApprovalView(context);
        final PendingApprovalView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.setStepNames(controller.getTabNames());

        view.setReferenceNumber(controller.getReferenceNumber());
        final ApplyManager.ApplyState state = controller.getState();
        view.setStatus(state);
        view.refreshText();
        String eventName = null;
        // Only DECLINED, PENDING and FRAUD add a third section name. Any other state is tracked
        // with two names.
        switch (state) {
            case DECLINED:
                eventName = "Decline";
                break;
            case PENDING:
                eventName = "Pending";
                break;
            case FRAUD:
                eventName = "Fraud";
                break;
            default:
        }

        if (eventName != null) {
            Analytics2.track("Apply", "Apply Pending", eventName);
        } else {
            Analytics2.track("Apply", "Apply Pending");
        }

        return view;
    }

    public void onCloseClick() {
        Analytics2.track("Apply", "Apply Pending", "Close");
        controller.logout();
        // Always reports APPROVAL_PENDING, even when the state was DECLINED or FRAUD.
        ApplyManager.notifyCloseEvent(SypiApprovalData.ApplyDecision.APPROVAL_PENDING);
    }

    public void openUrl(String url) {
        ViewUtils.dial(url);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }
}
