/*
 * Builds an error dialog from a server error object: it shows the errors text and offers to dial
 * the returned phone number or cancel. Both buttons are tracked in analytics under the error
 * message. Call opens the dialer with a tel: URI, and Cancel also navigates back on the current
 * screen.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;

public class PhoneCallErrorDialog implements DialogEventBus.DialogFactory {
    final String phone;
    final String message;

    public PhoneCallErrorDialog(JsonObject error) {
        // Missing fields fall back to empty strings, so an error without a phone still produces
        // the URI "tel:".
        phone= JsonTool.getString(error, "phone", "");
        message = JsonTool.getString(error, "errors", "");
    }
    @NonNull
    @Override
    public Dialog create(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
            .setPositiveButton(R.string.sypi_password_reset_call,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics2.track("Reset Password", "Error", message, "Call");

                        // If no app can handle the dial intent, the exception is swallowed and the
                        // tap has no further effect.
                        try {
                            // ACTION_DIAL only opens the dialer with the number filled in and does
                            // not place the call, so no call permission is needed.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            context.startActivity(callIntent);
                        } catch (ActivityNotFoundException activityException) {
                        }
                    }
                }
            )
            .setNegativeButton(R.string.sypi_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Analytics2.track("Reset Password", "Error", message, "Cancel");
                    PlugInScreen.getCurrent().onBackPressed();
                }
            });
        return builder.create();
    }
}
