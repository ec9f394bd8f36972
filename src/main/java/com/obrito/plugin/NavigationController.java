/*
 * Keeps the plug-in's screen navigation state: the shown control for each FlowType section in
 * controls, a back stack per section in backStacks, the current section and the selected tab.
 * Every public navigation method changes that state under one lock and answers with a
 * NavigationSnapshot, usually built by resolveState, which also moves selectedTab when a tab
 * section becomes current. Multi-step moves write pendingSection first and let resolveTarget copy
 * it into currentSection, falling back to the selected tab or LOGIN when the target has no
 * control. init and then initControls must run before any method that indexes backStacks. pause
 * and resume toggle suspended, which decides whether resolveState records the new active control.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.welsavel.sdk.WelsavelSdk;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Every method that reads or writes shared state takes the same lock; Java monitors are reentrant,
 * so public methods can call the private helpers, which lock again, without deadlock.
 */
final class NavigationController {

    private final Object lock = new Object();

    /**
     * Immutable record of navigation state handed to callers. In snapshots from resolveState,
     * changed is true when the section's control differs from activeControl, and reverted is true
     * when the selected tab moved or a change was forced; snapshot() sets both to false.
     */
    static final class NavigationSnapshot {

        final FlowType section;
        final FlowType tab;
        final ScreenFactory control;
        final ScreenFactory fgControl;
        final Boolean changed;
        final Boolean reverted;

        NavigationSnapshot(FlowType currentSeg, FlowType selectedTab, ScreenFactory currentVc, ScreenFactory fecCtrl,
                           boolean changed, boolean reverted) {
            this.section = currentSeg;
            this.tab = selectedTab;
            this.control = currentVc;
            this.fgControl = fecCtrl;
            this.changed = changed;
            this.reverted = reverted;
        }

        /**
         * Debug text naming enum values and the simple class names of the controls, printing null
         * for any absent part; reverted is not part of it.
         */
        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("Current Section ");
            if (section != null) b.append(section.name());
            else b.append("null");
            b.append(" Selected Tab ");
            if (tab != null) b.append(tab.name());
            else b.append("null");
            b.append("\nCurrent Ctrl ");
            if (control != null) b.append(control.getClass().getSimpleName());
            else b.append("null");
            b.append(" fgCtrl ");
            if (fgControl != null) b.append(fgControl.getClass().getSimpleName());
            else b.append("null");
            b.append("\nchanged ").append(changed);
            return b.toString();
        }
    }

    /**
     * Mutable result of prepareTransition; target stays null when the flow names no forced
     * destination.
     */
    static final class NavigationTarget {
        FlowType target = null;
    }

    /**
     * Control recorded by resolveState; it is written there only while suspended, and resume
     * clears it to null.
     */
    private ScreenFactory activeControl;

    /**
     * Shown control per section, indexed by FlowType.index. A null entry means the section has
     * nothing to show, and resolveState throws IllegalStateException if that section becomes
     * current.
     */
    private final ScreenFactory[] controls = new ScreenFactory[FlowType.COUNT];
    /**
     * Destination worked out by the multi-step operations before resolveTarget copies it into
     * currentSection.
     */
    private FlowType pendingSection;
    private FlowType currentSection;
    private FlowType selectedTab;
    private boolean suspended = false;
    private final ScriptManager plugIn;
    private ApplyManager applyManager;
    private AccountManager2 accountManager;
    /**
     * One ArrayDeque per FlowType index. The first element is the most recently covered control
     * and the last is the section root. Example: root R, push A, push B leaves B shown with stack
     * [A, R]; one goBack shows A and leaves [R].
     */
    private final List<Deque<ScreenFactory>> backStacks = new ArrayList<Deque<ScreenFactory>>();

    NavigationController(ScriptManager plugin) {
        this.plugIn = plugin;
    }

    /**
     * Must run before initControls and any navigation, because applyManager and accountManager
     * stay null until then.
     */
    void init() {
        applyManager = plugIn.getApplyManager();
        accountManager = plugIn.getAuthManager();
    }

    void resume() {
        synchronized(lock) {
            suspended = false;
            // With activeControl null, the next resolveState snapshot always reports changed as
            // true, because the section's control is non-null or the call throws.
            activeControl = null;
        }
    }

    void pause() {
        synchronized(lock) {
            suspended = true;
        }
    }

    /**
     * Reads state without resolving it, so selectedTab is untouched and both flags are false;
     * navigateByLink uses it as the no-op answer.
     */
    NavigationSnapshot snapshot() {
        synchronized(lock) {
            return new NavigationSnapshot(currentSection, selectedTab, activeControl, controls[FlowType.CARD.index], false, false);
        }
    }

    /**
     * Once backStacks is empty, initControls rebuilds everything on its next call and hasBackStack
     * answers false. currentSection is left as it is, so current() throws IllegalStateException
     * until initControls runs again.
     */
    void clear() {
        synchronized(lock) {
            backStacks.clear();
            for(int i = 0; i < FlowType.COUNT; i++) {
                controls[i] = null;
            }
        }
    }

    /**
     * Runs once until clear empties backStacks. It creates one back stack per FlowType index;
     * methods that call backStacks.get without checking need this first, or they throw
     * IndexOutOfBoundsException. The start section is QUICK_SCREEN when preapproved, then APPLY,
     * then LOGIN; only the preapproved case creates a QUICK_SCREEN control.
     */
    void initControls() {
        synchronized(lock) {
            if(!backStacks.isEmpty()) {
                return;
            }
            for(int i = 0; i < FlowType.COUNT; i++) {
                backStacks.add(new ArrayDeque<ScreenFactory>());
            }
            // CARD and any section not listed here keep a null control, so a snapshot's fgControl
            // is null until something places a CARD control.
            controls[FlowType.ACCOUNT.index] = new AccountSummaryController(plugIn);
            controls[FlowType.ACTIVITY.index] = new TransactionsController(plugIn);
            controls[FlowType.PAYMENT.index] = new PaymentListPresenter(plugIn);
            controls[FlowType.OFFERS.index] = new OffersPage(plugIn);
            controls[FlowType.REWARDS.index] = new RewardsSection(plugIn);
            controls[FlowType.MORE.index] = new MorePresenter(plugIn);
            controls[FlowType.LOGIN.index] = plugIn.getLoginManager().createScreen();
            controls[FlowType.APPLY.index] = new InterstitialScreen(plugIn);
            // The tab starts on ACCOUNT whatever the start section is, so backFromLogin and the
            // signed-in fallback in resolveTarget return there.
            selectedTab = FlowType.ACCOUNT;
            if(applyManager.isPreApproved()) {
                currentSection = FlowType.QUICK_SCREEN;
                controls[FlowType.QUICK_SCREEN.index] = new InterstitialScreenFactory(plugIn);
            } else if(applyManager.isApplyVisible()) {
                currentSection = FlowType.APPLY;
            } else {
                currentSection = FlowType.LOGIN;
            }
        }
    }

    NavigationSnapshot current() {
        return resolveState(false);
    }

    /**
     * Throws IllegalStateException when the current section has no control. If a tab section
     * becomes current, selectedTab follows it and reverted is true; forceChange sets reverted even
     * when the tab did not move, as logout needs.
     */
    NavigationSnapshot resolveState(boolean forceChange) {
        synchronized(lock) {
            ScreenFactory newVc = controls[currentSection.index];
            if(newVc == null)
                throw new IllegalStateException();
            boolean changVc = (newVc != activeControl);
            boolean changedState = (currentSection.isTab && selectedTab != currentSection);
            if(changedState) {
                selectedTab = currentSection;
            } else if(forceChange) {
                changedState = true;
            }
            // Outside suspension activeControl is left alone, so changed keeps comparing against
            // the control recorded earlier.
            if(suspended) {
                activeControl = newVc;
            }
            return new NavigationSnapshot(currentSection, selectedTab, activeControl, controls[FlowType.CARD.index], changVc, changedState);
        }
    }

    /**
     * Checks in this order: before initControls the answer is false; a ready ActionHandler on
     * screen handles back itself; a LoadingScreen on top of the stack defers to whether the apply
     * flow is visible; any stacked control means true; otherwise only a fallback section that
     * still has a control can go back.
     */
    boolean hasBackStack() {
        synchronized(lock) {
            if(backStacks.isEmpty())
                return false;
            if(activeControl instanceof ActionHandler) {
                if(((ActionHandler)activeControl).isReady())
                    return true;
            }
            int idx = currentSection.index;
            Deque<ScreenFactory> stack = backStacks.get(idx);
            if(stack.peekFirst() instanceof LoadingScreen) {
                return applyManager.isApplyVisible();
            }
            if(!stack.isEmpty())
                return true;
            if(currentSection.hasFallback) {
                return controls[idx] != null;
            }
            return false;
        }
    }

    /**
     * Seeds pendingSection with the current section, so the target moves only when goBack sets a
     * new one; resolveTarget then commits it.
     */
    NavigationSnapshot navigateBack() {
        synchronized (lock) {
            pendingSection = currentSection;
            goBack(currentSection);
            resolveTarget();
            return current();
        }
    }

    /**
     * The type is matched after US-locale upper-casing, so "url" and "Url" both take the URL
     * branch. An empty type or value, an unknown type or an unparsable PROMO id all return the
     * unchanged snapshot.
     */
    NavigationSnapshot navigateByLink(String type, String value) {
        synchronized (lock) {
            if(TextUtils.isEmpty(type) || TextUtils.isEmpty(value)) {
                return snapshot();
            }
            NavigationSnapshot n = snapshot();
            switch (type.toUpperCase(Locale.US)) {
                case "URL": {
                    InfoPage webPage = new InfoPage("", value);
                    // Web pages open inside ACCOUNT when signed in and inside LOGIN otherwise,
                    // pushed over that section's shown control.
                    FlowType dest = accountManager.isLoggedIn() ? FlowType.ACCOUNT : FlowType.LOGIN;
                    n = navigateTo(dest, webPage);
                    break;
                }
                case "PROMO": {
                    try {
                        long promoId = Long.parseLong(value);
                        OfferDetailPage detailsPage = new OfferDetailPage(plugIn, promoId);
                        n = navigateTo(FlowType.OFFERS, detailsPage);
                    } catch(Throwable ignore) {}
                    break;
                }
                case "SECTION": {
                    // The named section must already have a control; otherwise current() inside
                    // navigateTo throws IllegalStateException.
                    FlowType targetSegment = FlowType.fromName(value);
                    n = navigateTo(targetSegment, null);
                    break;
                }
            }
            return n;
        }
    }

    /**
     * With a control it is pushed on the section, and pushControl sets pendingSection; without one
     * the section is entered as it is. There is no resolveTarget step here, so the signed-in
     * fallback does not apply.
     */
    NavigationSnapshot navigateTo(FlowType flow, ScreenFactory vc) {
        synchronized (lock) {
            if(vc != null) {
                pushControl(flow, vc);
            } else {
                this.pendingSection = flow;
            }
            currentSection = pendingSection;
            return current();
        }
    }

    /**
     * Swaps in a control while keeping only the section root underneath. Example: stack [A, R]
     * with B shown leaves stack [R] with the new control shown; with an empty stack the shown
     * control becomes the only entry. ArrayDeque rejects null, so this throws NullPointerException
     * when the section has neither a stack nor a control.
     */
    private void replaceControl(FlowType flow, ScreenFactory control) {
        synchronized (lock) {
            int section = flow.index;
            Deque<ScreenFactory> controlStack = backStacks.get(section);
            //keep latest control
            ScreenFactory standby = controlStack.isEmpty() ? controls[section] : controlStack.pollLast();
            //reset controlStack
            controlStack.clear();
            //restore saved control
            controlStack.addFirst(standby);
            //put current control
            controls[section] = control;
        }
    }

    /**
     * Arguments are checked before the lock is taken; the snapshot returned shows the new control
     * if this section is current.
     */
    NavigationSnapshot setControl(FlowType flow, ScreenFactory control) {
        if (flow == null || control == null)
            throw new IllegalArgumentException();
        synchronized (lock) {
            replaceControl(flow, control);
            return current();
        }
    }

    /**
     * Drops all LOGIN history and builds a fresh screen through createLoginScreen; currentSection
     * does not change.
     */
    void resetLogin() {
        synchronized (lock) {
            backStacks.get(FlowType.LOGIN.index).clear();
            controls[FlowType.LOGIN.index] = plugIn.getLoginManager().createLoginScreen();
        }
    }

    /**
     * Leaves LOGIN for the selected tab only when LOGIN is current; otherwise it only resets the
     * login screen.
     */
    NavigationSnapshot backFromLogin() {
        synchronized (lock) {
            resetLogin();
            if (currentSection == FlowType.LOGIN)
                currentSection = selectedTab;
            return current();
        }
    }

    /**
     * Stacks are collapsed before the section moves, so current() sees the fresh login screen.
     * resolveState(true) marks the snapshot reverted even when the tab does not move.
     */
    NavigationSnapshot logout() {
        synchronized (lock) {
            //collapse to last
            collapseStacks();
            //reset selected tab
            selectedTab = FlowType.ACCOUNT;
            //go to login
            currentSection = FlowType.LOGIN;
            //create snapshot
            return resolveState(true);
        }
    }

    /**
     * Cuts every section back to one control. LOGIN gets a new login screen, CARD keeps both its
     * control and its stack, and other sections with history return to their root, the last stack
     * entry. Sections with an empty stack keep the control they show.
     */
    private void collapseStacks() {
        synchronized (lock) {
            if(backStacks.isEmpty())
                return;
            //read old stacks
            for(int i = 0; i < FlowType.COUNT; i++) {
                Deque<ScreenFactory> stack = backStacks.get(i);
                ScreenFactory collapsed = null;
                if (i == FlowType.LOGIN.index) {
                    //reset login
                    collapsed = plugIn.getLoginManager().createLoginScreen();
                } else if (i == FlowType.CARD.index) {
                    //keep card
                } else if (!stack.isEmpty()) {
                    collapsed = stack.pollLast();
                }
                //swap controls
                if(collapsed != null) {
                    controls[i] = collapsed;
                    //clear stack
                    stack.clear();
                }
            }
        }
    }

    /**
     * selectedTab takes the requested tab in every case. Picking another tab moves there, except
     * that TUTORIAL keeps the screen and tabs that require login divert to LOGIN when signed out.
     * Picking the tab already selected pops it to its root, e.g. stack [A, R] ends with R shown
     * and an empty stack.
     */
    NavigationSnapshot navigateToSection(FlowType tab) {
        synchronized (lock) {
            FlowType oldTab = selectedTab;
            selectedTab = tab;
            if(tab != oldTab) {
                if(currentSection == FlowType.TUTORIAL) {
                    tab = currentSection;
                } else if(tab.requiresLogin && !accountManager.isLoggedIn()) {
                    tab = FlowType.LOGIN;
                }
                currentSection = tab;
            } else {
                int idx = tab.index;
                Deque<ScreenFactory> stack = backStacks.get(idx);
                if(!stack.isEmpty()) {
                    ScreenFactory control = stack.pollLast();
                    stack.clear();
                    controls[idx] = control;
                }
            }
            return current();
        }
    }

    void setSelectedTab(FlowType selectedSection) {
        synchronized (lock) {
            selectedTab = selectedSection;
        }
    }

    /**
     * Applies the route's operations in order, each on its own section and each able to change
     * pendingSection, then commits the final target once through resolveTarget. pendingSection
     * starts as the current section, so a route that never names a target stays in place.
     */
    NavigationSnapshot navigateRoute(NavigationOperations nr) {
        if(nr == null)
            throw new IllegalArgumentException("Route can not be null");
        pendingSection = currentSection;
        synchronized (lock) {
            for(NavigationOperations.Operation op : nr.operations) {
                switch (op.opCode) {
                    case BACK:
                        goBack(op.section);
                        break;
                    case POP_ALL:
                        popAll(op.section);
                        break;
                    case POP_TO_ROOT:
                        popToRoot(op.section);
                        break;
                    case POP_TO_TAG:
                        popToTag(op.section, op.tag);
                        break;
                    case POP_ALL_THEN_VC:
                        popAllThenControl(op.section, op.viewControl);
                        break;
                    case TO_SECTION:
                        navigateToExisting(op.section);
                        break;
                    case TO_VIEW_CONTROL:
                        pushControl(op.section, op.viewControl);
                        break;
                }
            }
            resolveTarget();
            return current();
        }
    }

    /**
     * A ready ActionHandler on screen takes the back action by resetting itself, leaving stacks
     * and target untouched. Otherwise the newest stacked control is shown again; with an empty
     * stack, fallback sections drop their control so resolveTarget redirects, and
     * prepareTransition may name a new target.
     */
    private void goBack(FlowType flow) {
        synchronized (lock) {
            if(activeControl instanceof ActionHandler) {
                ActionHandler handler = (ActionHandler)activeControl;
                if(handler.isReady()) {
                    handler.reset();
                    return;
                }
            }
            int seg = flow.index;
            Deque<ScreenFactory> stack = backStacks.get(seg);
            if(!stack.isEmpty()) {
                controls[seg] = stack.pollFirst();
                // Leaving the last stacked login screen while the apply flow is visible sends the
                // user to APPLY instead of staying in LOGIN.
                if(flow == FlowType.LOGIN) {
                    if(stack.isEmpty() && applyManager.isApplyVisible()) {
                        pendingSection = FlowType.APPLY;
                    }
                }
            } else {
                if(flow.hasFallback) {
                    controls[seg] = null;
                }
                NavigationTarget newState = prepareTransition(flow);
                if(newState != null && newState.target != null) {
                    pendingSection = newState.target;
                }
            }
        }
    }

    /**
     * The covered control is stacked only if it shows a toolbar; one without is discarded, so back
     * skips past it. The section becomes the pending target.
     */
    private void pushControl(FlowType flow, ScreenFactory control) {
        synchronized (lock) {
            int section = flow.index;
            Deque<ScreenFactory> stack = backStacks.get(section);
            if(controls[section] != null)
                if(controls[section].hasToolbar())
                    stack.addFirst(controls[section]);
            controls[section] = control;
            pendingSection = flow;
        }
    }

    /**
     * Throws IllegalStateException when the section has no control, so TO_SECTION only reaches
     * sections already built.
     */
    private void navigateToExisting(FlowType flow) {
        synchronized (lock) {
            int seg = flow.index;
            if(controls[seg] == null)
                throw new IllegalStateException("Trying to navigate to null View Control " + flow.name());
            pendingSection = flow;
        }
    }

    /**
     * Pops newest-first until a control whose title equals tag, ignoring case, is shown. Example:
     * stack [A "x", B "y", R] with tag "Y" shows B and leaves [R]; with no match the stack empties
     * and R is shown. tag must be non-null once a titled control is popped. An empty stack only
     * clears the TUTORIAL control.
     */
    private void popToTag(FlowType flow, String tag) {
        synchronized (lock) {
            int seg = flow.index;
            Deque<ScreenFactory> stack = backStacks.get(seg);
            if(stack.isEmpty()) {
                if(flow == FlowType.TUTORIAL)
                    controls[seg] = null;
            } else {
                while (!stack.isEmpty()) {
                    controls[seg] = stack.pollFirst();
                    if (controls[seg] instanceof ScreenFactory.TitleSource) {
                        String vcTag = ((ScreenFactory.TitleSource) controls[seg]).getTitle();
                        if (tag.equalsIgnoreCase(vcTag))
                            break;
                    }
                }
            }
        }
    }

    /**
     * The root is the last stack entry; with no history the shown control is kept.
     */
    private void popToRoot(FlowType flow) {
        synchronized (lock) {
            int seg = flow.index;
            Deque<ScreenFactory> stack = backStacks.get(seg);
            ScreenFactory rootVc = stack.isEmpty() ? controls[seg] : stack.pollLast();
            stack.clear();
            controls[seg] = rootVc;
        }
    }

    /**
     * Clears history and shows the given control directly; the covered controls are not kept.
     */
    private void popAllThenControl(FlowType flow, ScreenFactory control) {
        synchronized (lock) {
            int seg = flow.index;
            Deque<ScreenFactory> stack = backStacks.get(seg);
            stack.clear();
            controls[seg] = control;
        }
    }

    /**
     * Leaves the section empty; if it is the pending target, resolveTarget redirects when the
     * section has a fallback and throws otherwise.
     */
    private void popAll(FlowType flow) {
        synchronized (lock) {
            int seg = flow.index;
            Deque<ScreenFactory> stack = backStacks.get(seg);
            stack.clear();
            controls[seg] = null;
        }
    }

    /**
     * An empty target is allowed only for sections with hasFallback; those redirect to the
     * selected tab when the offer store reports LOGGED_IN and to LOGIN otherwise. Example: popping
     * all of a fallback section while signed out lands on LOGIN.
     */
    private void resolveTarget() {
        synchronized (lock) {
            if(controls[pendingSection.index] == null) {
                if (!pendingSection.hasFallback)
                    throw new IllegalStateException("Trying to navigate to null View Control " + pendingSection.name());
                boolean loggedIn = (plugIn.getOfferStore().getLoginState() == AccountSession.LoginState.LOGGED_IN);
                pendingSection = loggedIn ? selectedTab : FlowType.LOGIN;
            }
            currentSection = pendingSection;
        }
    }

    /**
     * Hands flow-specific screen resets to WelsavelSdk.execute instead of running them inline
     * under the lock.
     */
    private NavigationTarget prepareTransition(FlowType seg) {
        synchronized (lock) {
            NavigationTarget newState = new NavigationTarget();
            switch (seg) {
                case LOOKUP_ID:
                    WelsavelSdk.execute(new Runnable() {
                        @Override
                        public void run() {
                            plugIn.getUserIdLookupController().resetScreens();
                        }
                    });
                    break;
                case QUICK_SCREEN:
                    // No break follows, so QUICK_SCREEN also schedules the PWD_RESET reset after
                    // naming LOGIN as the target.
                    newState.target = FlowType.LOGIN;
                case PWD_RESET:
                    WelsavelSdk.execute(new Runnable() {
                        @Override
                        public void run() {
                            plugIn.getResetPasswordFlow().reset();
                        }
                    });
                    break;
            }
            return newState;
        }
    }

    /**
     * Ignored before initControls and while suspended. It returns no snapshot, so the caller needs
     * current() to see the change.
     */
    void showQuickScreen() {
        synchronized (lock) {
            if(!backStacks.isEmpty() && !suspended) {
                currentSection = FlowType.QUICK_SCREEN;
                controls[FlowType.QUICK_SCREEN.index] = new InterstitialScreenFactory(plugIn);
            }
        }
    }

}
