/*
 * Drives the plug-in's scrollable TabLayout: setTabLabels builds one tab per FlowType, tagged with
 * that FlowType, and applyStyle colours the bar from config. When the user selects or reselects a
 * tab, NavigationController works out the target section and PlugInScreen applies it. selectTab
 * does the reverse, highlighting a tab from code while this listener is detached, so no navigation
 * runs. Built with a null container there is no TabLayout, so the methods that use it must only be
 * called when a container was given.
 */
package com.obrito.plugin;

import android.os.Build;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

final class NavTabController implements TabLayout.OnTabSelectedListener {

    private final ScriptManager plugIn;
    private final PlugInScreen screenRouter;
    private final NavigationController tabState;
    final TabLayout tabLayout;

    NavTabController(ScriptManager plugIn, PlugInScreen screenRouter, NavigationController tabState, View container) {
        this.plugIn= plugIn;
        this.screenRouter = screenRouter;
        this.tabState = tabState;

        // With no container there is no tab bar, and tabLayout stays null.
        if (container == null) {
            this.tabLayout = null;
            return;
        }

        tabLayout = container.findViewById(R.id.sypi_fragment_container_tabs);
        this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    //  Interface listeners
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Get the tabs payload
        FlowType flowType = (FlowType) tab.getTag();

        // If this is null then don't change the fragment
        if (flowType == null) {
            return;
        }

        NavigationController.NavigationSnapshot nav = tabState.navigateToSection(flowType);
        screenRouter.applyResult(nav);
    }



    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Reselecting runs the same navigation again, so tapping the current tab re-applies its
     * section.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Same as onTabSelected
        onTabSelected(tab);
    }

    void selectTab(FlowType flowType) {
        // Flow types that are not selectable are ignored. Tabs are matched by tabId, not by
        // identity, so the stored state takes the tab's own FlowType even when a different
        // FlowType with the same tabId was passed.
        if (!flowType.selectable) {
            return;
        }
        int count = tabLayout.getTabCount();
        for (int index = 0; index < count; index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);

            FlowType navType = (FlowType) tab.getTag();
            if (navType.tabId != flowType.tabId) {
                continue;
            }

            // If the tab is already selected then just update the global state
            if (tab.isSelected()) {
                tabState.setSelectedTab(navType);
                return;
            }

            // Select the tab without notifying the listener
            // Updating state for the onTabSelectedListener
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                tabLayout.setOnTabSelectedListener(null);
                tab.select();
                tabState.setSelectedTab(navType);
                tabLayout.setOnTabSelectedListener(this);
            } else {
                tabLayout.removeOnTabSelectedListener(this);
                tab.select();
                tabState.setSelectedTab(navType);
                tabLayout.addOnTabSelectedListener(this);
            }
            return;
        }
    }

    void setTabBarVisibility(int visibility) {
        tabLayout.setVisibility(visibility);
    }

    /**
     * The colour getters return Integer, and setBackgroundColor and setTabTextColors unbox them,
     * so those values must be non-null; only the indicator colour is optional.
     */
    void applyStyle(PlugInConfig config) {
        // Apply theme

        // BACKGROUND
        Integer backgroundColor = ColorStyles.getNavBackgroundColor(config, "");
        tabLayout.setBackgroundColor(backgroundColor);

        // TEXT COLOR
        Integer textColor = ColorStyles.getSecondaryFontColor(config, "");
        Integer selectedTextColor = ColorStyles.getPrimaryFontColor(config, "");
        tabLayout.setTabTextColors(textColor, selectedTextColor);

        // INKBAR (SELECTED)
        Integer tabBarColor = config.getColor("nav_selected_tab_indicator_color");
        if (tabBarColor != null) {
            tabLayout.setSelectedTabIndicatorColor(tabBarColor);
        }
    }

    void setTabLabels(PlugInConfig config) {
        // Each label falls back to its FlowType's default when config has no value. Tabs are
        // appended in a fixed order (account, activity, payment, optional offers, optional
        // rewards, more) and none is selected, because addTab passes false; a second call would
        // append a second set of tabs.
        String accountTabLabel = config.getString("nav_account_tab_label_text", FlowType.ACCOUNT.defaultLabel);
        String activityTabLabel = config.getString("nav_activity_tab_label_text", FlowType.ACTIVITY.defaultLabel);
        String paymentTabLabel = config.getString("nav_payments_tab_label_text", FlowType.PAYMENT.defaultLabel);
        String offersTabLabel = config.getString("nav_offers_tab_label_text", FlowType.OFFERS.defaultLabel);
        String moreTabLabel = config.getString("nav_more_tab_label_text", FlowType.MORE.defaultLabel);
        String rewardsTabLabel = config.getString("nav_rewards_tab_label_text", FlowType.REWARDS.defaultLabel);

        // Add the tabs
        addTab(accountTabLabel, FlowType.ACCOUNT);
        addTab(activityTabLabel, FlowType.ACTIVITY);
        addTab(paymentTabLabel, FlowType.PAYMENT);

        // Create offers tab if offers is enabled
        boolean offersEnabled = plugIn.getOffersManager().isOffersEnabled();
        if (offersEnabled) {
            addTab(offersTabLabel, FlowType.OFFERS);
        }

        // Create rewards tab if rewards is enabled
        if (config.isRewardsEnabled()) {
            addTab(rewardsTabLabel, FlowType.REWARDS);
        }

        // Add the more flow type
        addTab(moreTabLabel, FlowType.MORE);
    }

    private void addTab(String labelText, FlowType flowType) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(labelText);
        tab.setTag(flowType);
        tabLayout.addTab(tab, false);
    }
}
