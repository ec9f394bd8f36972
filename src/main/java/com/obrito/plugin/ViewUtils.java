package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.regex.Pattern;

public class ViewUtils {
    /**
     * Matches every character other than digits, '.' and '-'; parseDoubleLoose strips these.
     */
    static Pattern nonNumericPattern = Pattern.compile("[^-.\\d]");

    /**
     * Prefers the window of the activity's focused view. It falls back to the given view when the
     * context is not an Activity or nothing has focus.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean hidden = false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                hidden = true;
            }
        }
        if (!hidden) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard() {
        hideKeyboardFromActivity(null);
    }

    /**
     * Does nothing without a current activity. The view is used only when nothing has focus, and
     * it may be null.
     */
    public static void hideKeyboardFromActivity(View view) {
        Activity activity = ScriptManager.getCurrentActivity();
        if (activity == null) return;
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }else if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isPlayServicesReady(Context context) {
        return isApiLevelSupported() && isGooglePlayAvailable(context);
    }

    public static boolean isApiLevelSupported() {
        // Play services are reported as not ready below API level 16.
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isGooglePlayAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

    public static Integer parseInteger(String value) {
        // Null, empty, non-numeric and out-of-int-range input all return null instead of throwing.
        if (TextUtils.isEmpty(value)) return null;
        try {
            return Integer.parseInt(value);
        }catch(NumberFormatException ignore) {
            return null;
        }
    }

    public static Double parseDouble(String value) {
        if (TextUtils.isEmpty(value)) return null;
        try {
            return Double.parseDouble(value);
        }catch (NumberFormatException ignore) {
            return null;
        }
    }

    /**
     * Strips everything except digits, dots and minus signs before parsing, so "$1,234.50" gives
     * 1234.5. Null input, an empty result, or leftovers like "1.2.3" or "12-3" return null through
     * the catch-all.
     */
    public static Double parseDoubleLoose(String value) {
        try {
            return Double.parseDouble(nonNumericPattern.matcher(value).replaceAll(""));
        } catch (Throwable ignore) {
            return null;
        }
    }

    public static boolean equalsNonEmpty(String left, String right) {
        // Two empty strings are never treated as equal here, and the comparison is case-sensitive.
        return !TextUtils.isEmpty(left) && !TextUtils.isEmpty(right) && left.compareTo(right) == 0;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call. A
     * missing activity or a failed start is logged, not thrown.
     */
    public static void dial(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return;
        try {
            String uri = "tel:" + phoneNumber;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            ScriptManager.getCurrentActivity().startActivity(intent);
        } catch (Throwable ex) {
            Logger2.logException(ex);
        }
    }

    /**
     * If there is no current activity or nothing can handle the URL, the exception is logged and
     * swallowed.
     */
    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ScriptManager.getCurrentActivity().startActivity(intent);
        } catch (Throwable ex) {
            Logger2.logException(ex);
        }
    }
}
