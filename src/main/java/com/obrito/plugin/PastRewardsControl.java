/*
 * Screen factory for the past-rewards screen: each createView call builds a new PastRewardsView,
 * keeps only a weak reference to the newest one, binds it to plug-in data, and reports a toolbar,
 * so navigation stacks it when covered.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class PastRewardsControl implements ScreenFactory<View> {

    private final ScriptManager plugin;
    private WeakReference<PastRewardsView> viewRef = new WeakReference<>(null);

    public PastRewardsControl(ScriptManager plugin) {
        this.plugin = plugin;
    }

    @Override
    public View createView(Context context) {
        PastRewardsView v = new PastRewardsView(context);
        viewRef = new WeakReference<>(v);
        v.bind(plugin);
        return v;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }
}
