/*
 * Runs the notification settings screen. It shows alert preferences cached on the auth manager or
 * loads them from the server, keeps save enabled only while the screen differs from the stored
 * preferences, and submits changes. Requests run through WelsavelSdk.execute, and their results
 * are posted back with UiThreadUtil.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;

public class NotificationSettingsPresenter implements ScreenFactory<View> {

	private final ScriptManager app;
	private final AccountManager2 account;
	/**
	 * Only the latest view is held, weakly; the posted result callbacks check for null before
	 * using it.
	 */
	private WeakReference<NotificationSettingsView> settingsView = new WeakReference<>(null);

	public NotificationSettingsPresenter(@NonNull ScriptManager app) {
		this.app = app;
		account = app.getAuthManager();
	}

	@Override
	public View createView(Context c) {
		NotificationSettingsView out = new NotificationSettingsView(c);
		View old = settingsView.get();
		if (null != old) {
			((NotificationSettingsView) old).setListener(null);
		}
		settingsView = new WeakReference<>(out);
		out.setListener(this);
		out.applyTheme(app);
		//Load saved settings if exists
		AlertPreferences alerts = account.getAlertPreferences();
		// Without cached preferences a server load starts; otherwise the cached ones are shown
		// with no request.
		if (null == alerts) {
			loadSettings();
		} else {
			out.showAlertSettings(alerts);
		}
		Analytics2.track("More", "Notification Settings");
		return out;
	}

	void onAlertOptionClicked() {
		NotificationSettingsView view = settingsView.get();
		// The push checkbox mirrors the push flag of the settings read without the push option.
		view.setPushOptionIsChecked(view.getAlertSettingsIgnorePushNotificationSetting().isPushEnabled());
		updateSaveButton();
	}

	private void updateSaveButton() {
		NotificationSettingsView nsv = settingsView.get();
		// Save is enabled only when the on-screen flags differ from the stored preferences, so it
		// turns off again after a successful save.
		nsv.setBtnSaveEnabled(!AlertPreferences.sameFlags(nsv.getAlertSettings(), account.getAlertPreferences()));
	}

	void loadSettings() {
		final SypiRequest request = AlertPreferences.buildGetAlertsRequest();
		// If no request can be built, the failure path runs right away: progress ends, empty
		// settings are shown and a retry error appears.
		if (null == request) {
			finishLoading();
		} else {
			app.getView().beginProgress();
			WelsavelSdk.execute(new Runnable() {
				@Override
				public void run() {
					parseSettingsResponse(request);
				}
			});
		}
	}

	private void finishLoading() {
		app.getView().endProgress();
		NotificationSettingsView nsv = settingsView.get();
		if (null != nsv) {
			nsv.showAlertSettings(null);
		}
		ErrorDialogs.showNotificationRetryError();
	}

	private void parseSettingsResponse(SypiRequest request) {
		JsonObject response = null;
		try {
			response = request.fetchResponse();
		} catch (Throwable t) {
			Logger2.logException(t);
		}
		// A failed fetch leaves response null and it still goes to fromJson; a null result takes
		// the finishLoading failure path on the UI thread.
		final AlertPreferences alertSettings = AlertPreferences.fromJson(response);
		if (null == alertSettings) {
			UiThreadUtil.post(new Runnable() {
				@Override
				public void run() {
					finishLoading();
				}
			});
		} else {
			account.setAlertPreferences(alertSettings);
			UiThreadUtil.post(new Runnable() {
				@Override
				public void run() {
					NotificationSettingsView nsv = settingsView.get();
					if (null != nsv) {
						nsv.showAlertSettings(alertSettings);
					}
				}
			});
			app.getView().endProgress();
		}
	}

	void onSaveClicked() {
		final AlertPreferences alert = settingsView.get().getAlertSettings();
		//Show the loading screen until we're finished saving.
		app.getView().beginProgress();
		WelsavelSdk.execute(new Runnable() {
			@Override
			public void run() {
				submitSettings(alert);
			}
		});
	}

	private void submitSettings(final AlertPreferences alert) {
		final SypiRequest request = alert.buildSetAlertsRequest();
		JsonObject response = null;
		try {
			response = request.fetchResponse();
		} catch (Throwable t) {
			Logger2.logException(t);
		}
		// Any non-null response counts as success; a null one, including after an exception, ends
		// progress and shows the save error.
		if (null == response) {
			UiThreadUtil.post(new Runnable() {
				@Override
				public void run() {
					app.getView().endProgress();
					ErrorDialogs.showNotificationSettingsError();
				}
			});
		} else {
			UiThreadUtil.post(new Runnable() {
				@Override
				public void run() {
					// Stored preferences change only after success, and save turns off because the
					// screen and the store now match.
					account.setAlertPreferences(alert);
					NotificationSettingsView nsv = settingsView.get();
					if (null != nsv) {
						nsv.setBtnSaveEnabled(false);
					}
					app.getView().endProgress();
				}
			});
		}
	}

	void onPushOptionChanged(boolean checked) {
		settingsView.get().setAllAlertsChecked(checked);
		updateSaveButton();
		Analytics2.track("More", "Notification Settings");
	}

	@Override
	public boolean hasToolbar() {
		return true;
	}
}
