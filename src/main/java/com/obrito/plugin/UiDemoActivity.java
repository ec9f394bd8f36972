/*
 * Demo activity with a toolbar and a single button that opens an amount-picker dialog with fixed
 * payment choices. onCreate publishes the support fragment manager to PlugInScreen before any
 * content is built, so plug-in code reading that reference finds this activity's manager. A static
 * helper builds a promo banner only for the approval title.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UiDemoActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private NestedScrollView loginFrame;
    /**
     * Registered with DialogEventBus in onCreate only if it is already set at that point.
     */
    DialogEventBus.DialogEventListener helperListener;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.ui_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The demo menu item is consumed with no action; any other item goes to the default
        // handling.
        if (item.getItemId() == R.id.uiActMenuItem) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held weakly so this shared reference does not keep the activity's fragment manager alive
        // after the activity is gone.
        PlugInScreen.fragmentManagerRef = new WeakReference<>(getSupportFragmentManager());
        View view = LayoutInflater.from(this).inflate(R.layout.sypi_ui_act, null);
        setContentView(view);
        tabLayout = findViewById(R.id.tabLayout);

        Toolbar mainToolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setTitle("Ui Demo");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        loginFrame = findViewById(R.id.sypi_loginFrame);

        if (helperListener != null)
            DialogEventBus.addListener(helperListener);

        // The built content goes inside the scroll frame rather than replacing the inflated
        // layout.
        loginFrame.addView(createContentView(this));
    }

    View createContentView(final Context ctx) {
        // button
        Button dialogBtn = new Button(ctx);
        dialogBtn.setText("Show Dialog");
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditPaymentDialog();
            }
        });
        // Full width and wrapped height, applied to the button when it is added to the vertical
        // layout.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // content layout
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);

        root.addView(dialogBtn, params);
        return root;
    }

    void showEditPaymentDialog() {
        // A fresh option list is built on every click, so edits in one dialog do not carry over to
        // the next.
        List<AmountOption> options = buildPaymentItems();
        AmountPickerView.AmountDialogBuilder dialogBuilder =
                new AmountPickerView.AmountDialogBuilder("Edit Payment", options, -1, null);
        ErrorDialogs.showCustomDialog(dialogBuilder);
    }

    /**
     * Builds a new list of four fixed entries on every call. Amounts are without "$", which the
     * dialog adds; the "Other Amount" entry has none, so it is the one the user types.
     */
    List<AmountOption> buildPaymentItems() {
        List<AmountOption> paymentOptions = new ArrayList<>();
        paymentOptions.add(new AmountOption("Total Minimum Payment Due", "3", "0.00"));
        paymentOptions.add(new AmountOption("Current Balance", "1", "6133.09"));
        paymentOptions.add(new AmountOption("Statement Balance (as of 12/01/2017)", "2", "6289.54"));
        paymentOptions.add(new AmountOption("Other Amount", "7", ""));
        return paymentOptions;
    }

    /**
     * Returns a banner with an image only when the title equals "apply_approval", ignoring case.
     * Any other title, including null, returns null, so callers must handle a missing banner.
     */
    public static PromoBanner buildActionResult(String title, String message, boolean isWarning) {
        PromoBanner actionResults = new PromoBanner();
        if ("apply_approval".equalsIgnoreCase(title)) {
            actionResults.setImageUrl("https://static.cdn.example/img/md5/7e9743df01530415f4b1cd2250de345047592851540e874c91c2ad0d822e20d5");
        } else {
            return null;
        }
        return actionResults;
    }
}
