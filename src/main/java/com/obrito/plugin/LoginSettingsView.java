/*
 * Settings panel with a single keep-logged-in switch. The constructor inflates the layout and
 * attaches the switch listener. updateView runs each time the view attaches to a window: it
 * reapplies the configured labels and colours, shows the switch group only when LoginPreferences
 * reports the feature enabled, and syncs the switch with the stored choice. Toggling the switch
 * tracks an analytics event and saves the new value.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public class LoginSettingsView extends LinearLayout {

    private View persistGroupView;
    private TextView title;
    private SwitchCompat keepLoggedInSwitch;

    public LoginSettingsView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_login_settings, this, true);

        persistGroupView = findViewById(R.id.persistGroup);
        title = findViewById(R.id.tvTitle);
        keepLoggedInSwitch = findViewById(R.id.persistSwitch);

        keepLoggedInSwitch.setOnCheckedChangeListener(checkedListener);
    }

    public void updateView() {
        PlugInConfig config = PlugInConfig.getInstance();

        title.setText(config.getString("more_loginsettings_header_label_text", "Log In Settings"));
        ColorStyles.applyFontColor(title, "font_color_subnav");
        ColorStyles.applyBackgroundColor(title, "background_color_subnav");

        keepLoggedInSwitch.setText(config.getString("more_loginsettings_switch_label_text", "Keep Me Logged In"));
        ColorStyles.applyFontColor(keepLoggedInSwitch);
        ColorStyles.applySwitchTint(keepLoggedInSwitch, "more_loginsettings_switch_color");

        int groupVisibility = LoginPreferences.isPlEnabled() ? View.VISIBLE : View.GONE;
        persistGroupView.setVisibility(groupVisibility);
        // setChecked calls checkedListener when the state actually changes, so this sync can also
        // record an analytics event and a save.
        keepLoggedInSwitch.setChecked(LoginPreferences.isPlLoginEnabled());
    }

    /**
     * Refreshing on attach picks up config or preference changes made while the view was detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateView();
    }

    /**
     * Initialized before the constructor body runs, so it is non-null when initViews registers it.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Analytics2.track("More", "Keep Me Logged In", (isChecked ? "Enabled" : "Disabled"));
            LoginPreferences.setPlLoginSaved(isChecked);
        }
    };
}
