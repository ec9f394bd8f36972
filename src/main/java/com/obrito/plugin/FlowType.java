package com.obrito.plugin;

/**
 * The plug-in's sections: the six tabs and the flows shown beside them. index is the section's slot
 * for its control and back stack in NavigationController.
 */
public enum FlowType {
    //          tab    fallback login  tab bar sleeve  label       tab id
    ACCOUNT(     true,  false,  true,  true,   true,   "Account",  0),
    ACTIVITY(    true,  false,  true,  true,   true,   "Activity", 1),
    PAYMENT(     true,  false,  true,  true,   true,   "Payments", 2),
    OFFERS(      true,  false,  false, true,   true,   "Offers",   3),
    REWARDS(     true,  false,  true,  true,   true,   "Rewards",  4),
    MORE(        true,  false,  false, true,   true,   "More",     5),
    /** Shown in the account tab while logged out, so it shares that tab's id. */
    LOGIN(       false, false,  false, true,   null,   null,       0),
    APPLY(       false, false,  false, false,  false,  null,       -1),
    QUICK_SCREEN(false, true,   false, false,  false,  null,       -1),
    CARD(        false, false,  false, false,  false,  null,       -1),
    TUTORIAL(    false, true,   false, false,  false,  null,       -1),
    REGISTRATION(false, true,   false, false,  false,  null,       -1),
    PWD_RESET(   false, true,   false, false,  false,  null,       -1),
    LOOKUP_ID(   false, true,   false, false,  false,  null,       -1);

    public static final int COUNT = values().length;

    public final int index = ordinal();
    public final boolean isTab;
    /** The section may lose its control; going back then leads to the selected tab or to login. */
    public final boolean hasFallback;
    public final boolean requiresLogin;
    public final boolean tabBarVisible;
    /** Null takes the selected tab's value. */
    public final Boolean sleeveVisible;
    public final String defaultLabel;
    public final int tabId;
    /** True for the sections that select a tab in the tab bar. */
    public final boolean selectable;

    FlowType(boolean isTab, boolean hasFallback, boolean requiresLogin, boolean tabBarVisible, Boolean sleeveVisible,
             String defaultLabel, int tabId) {
        this.isTab = isTab;
        this.hasFallback = hasFallback;
        this.requiresLogin = requiresLogin;
        this.tabBarVisible = tabBarVisible;
        this.sleeveVisible = sleeveVisible;
        this.defaultLabel = defaultLabel;
        this.tabId = tabId;
        this.selectable = tabId >= 0;
    }

    /**
     * The section a push message's SECTION link names, by its name or its tab label, in any case;
     * an unknown name gives the account tab.
     */
    public static FlowType fromName(String name) {
        for (FlowType type : values()) {
            if (type.name().equalsIgnoreCase(name) || (type.defaultLabel != null && type.defaultLabel.equalsIgnoreCase(name))) {
                return type;
            }
        }
        return ACCOUNT;
    }
}
