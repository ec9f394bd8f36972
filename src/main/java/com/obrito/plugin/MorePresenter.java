/*
 * Drives the More tab. It builds the menu view, chooses which entries to list from login state and
 * config flags, and routes each tap to analytics plus the matching screen, dialog or action.
 * Registering as an event listener in the constructor lets logout and login updates rebuild the
 * list. Only the newest view is held, weakly, and only that view keeps this presenter as its click
 * handler.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class MorePresenter implements PlugInEventListener, ScreenFactory<View> {

	private final ScriptManager app;
	/**
	 * Starts empty so refreshMenuItems does nothing until a view exists; weak so a discarded view
	 * can be collected.
	 */
	private WeakReference<MoreMenuView> menuView = new WeakReference<>(null);
	private GeofenceTestTrigger pushTester;

	public MorePresenter(ScriptManager app) {
		this.app = app;
		app.addEventListener(this);
		pushTester = new GeofenceTestTrigger();
	}

	@Override
	public View createView(Context c) {
		MoreMenuView out = new MoreMenuView(c);
		MoreMenuView old = menuView.get();
		// An older view that is still alive loses its click handler, so only the newest view
		// drives this presenter.
		if (null != old) {
			old.setItemClickHandler(null);
		}
		menuView = new WeakReference<>(out);
		out.setItemClickHandler(this);
		// Runs after menuView points at the new view, because refreshMenuItems fills whatever view
		// that reference holds.
		refreshMenuItems();
		Analytics2.track("More");
		return out;
	}

	void handleMenuItem(MoreMenuView.MenuItem2 item) {
		// A null item is ignored.
		if (null == item) {
			return;
		}
		switch (item) {
			case ITEM_NOTIFICATIONS:
				Analytics2.track("More", "Notification Settings");
				PlugInScreen.getCurrent().openTab(FlowType.MORE, new NotificationSettingsPresenter(app));
				break;
			case ITEM_TERMS:
				Analytics2.track("More", "Terms & Conditions");
				showTerms();
				break;
			case ITEM_PRIVACY:
				Analytics2.track("More", "Privacy Policy");
				showPrivacy();
				break;
			case ITEM_CONTACT:
				Analytics2.track("More", "Contact Us");
				PlugInScreen.getCurrent().openTab(FlowType.MORE, new ContactViewFactory());
				break;
			case ITEM_LOGOUT:
				Analytics2.track("More", "Logout");
				showLogoutPrompt();
				break;
			case ITEM_LOGIN_SETTINGS:
				Analytics2.track("More", "Login Settings");
				PlugInScreen.getCurrent().openTab(FlowType.MORE, new LoginSettingsViewFactory());
				break;
			// The menu offers these two entries only while debug_pn_test_enabled is true.
			case ITEM_TEST_PUSH_NOTIFICATION:
				//Only launched if test key present and enabled
				pushTester.sendGeofenceTest();
				break;
			case ITEM_COPY_DEVICE_ID:
				copyDeviceId();
				break;
		}
	}

	/**
	 * Static, so the button handlers reach the app through ScriptManager.getInstance() instead of
	 * the app field.
	 */
	private static void showLogoutPrompt() {
		ErrorDialogs.displayCustomDialog(new DialogEventBus.DialogFactory() {
			@NonNull
			@Override
			public Dialog create(Context hostContext) {
				Dialog logoutPrompt = new AlertDialog.Builder(hostContext)
						.setMessage(R.string.sypi_log_out_prompt_message)
						.setPositiveButton(R.string.sypi_log_out_prompt_positive, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Analytics2.track("More", "Logout", "Yes");
								// Login is marked blocked before the logout itself; the No button
								// only records analytics.
								ScriptManager.getInstance().getLoginManager().markLoginBlocked();
								ScriptManager.getInstance().logOut();
							}
						})
						.setNegativeButton(R.string.sypi_log_out_prompt_negative, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Analytics2.track("More", "Logout", "No");
							}
						})
						.create();
				return logoutPrompt;
			}
		});
	}

	private void copyDeviceId() {
		ClipboardManager cb = (ClipboardManager) app.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Device ID", app.getSypiInitializer().getSdk().getConfigManager().getCredentialData().getDeviceId());
		// With no clipboard service nothing is copied and no toast appears; the toast also needs
		// the view to still be alive.
		if (null != cb) {
			cb.setPrimaryClip(clip);
			MoreMenuView view = menuView.get();
			if (null != view) {
				view.showCopiedToast();
			}
		}
	}

	private void showTerms() {
		InfoPage terms = InfoPage.create("more_termsandcond_header_label_text", R.string.sypi_more_terms_conditions, "terms_and_conditions");
		PlugInScreen.getCurrent().openTab(FlowType.MORE, terms);
	}

	private void showPrivacy() {
		InfoPage privacy = InfoPage.create("more_privacypolicy_header_label_text", R.string.sypi_more_privacy_policy, "privacy_policy");
		PlugInScreen.getCurrent().openTab(FlowType.MORE, privacy);
	}

	private void refreshMenuItems() {
		MoreMenuView mv = menuView.get();
		if (null == mv) {
			return;
		}
		// The order is fixed. For example, a logged-in user with persistent login and
		// notifications enabled gets login settings, notifications, terms, privacy, contact,
		// logout, and then the two debug entries when their flag is set. A logged-out user sees
		// only terms, privacy and contact, plus any debug entries.
		List<MoreMenuView.MenuItem2> content = new ArrayList<>();
		boolean loggedIn = app.isAuthenticated();
		if (loggedIn) {
			if (LoginPreferences.isPlEnabled()) {
				content.add(MoreMenuView.MenuItem2.ITEM_LOGIN_SETTINGS);
			}
			if (PlugInConfig.getInstance().areNotificationsEnabled()) {
				content.add(MoreMenuView.MenuItem2.ITEM_NOTIFICATIONS);
			}
		}
		content.add(MoreMenuView.MenuItem2.ITEM_TERMS);
		content.add(MoreMenuView.MenuItem2.ITEM_PRIVACY);
		content.add(MoreMenuView.MenuItem2.ITEM_CONTACT);
		if (loggedIn) {
			content.add(MoreMenuView.MenuItem2.ITEM_LOGOUT);
		}
		if (PlugInConfig.getInstance().getBoolean("debug_pn_test_enabled")) {
			content.add(MoreMenuView.MenuItem2.ITEM_TEST_PUSH_NOTIFICATION);
			content.add(MoreMenuView.MenuItem2.ITEM_COPY_DEVICE_ID);
		}
		mv.setItems(content);
	}

	@Override
	public void onEvent(PlugInEvent event) {
		// Other events are ignored; these two change login state, which decides the logged-in
		// entries.
		switch (event) {
			case LOG_OUT:
			case LOGIN_UPDATED:
				refreshMenuItems();
				break;
		}
	}

	@Override
	public boolean hasToolbar() {
		return true;
	}
}
