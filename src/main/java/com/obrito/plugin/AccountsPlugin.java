/*
 * Gathers every account registered on the device, when the GET_ACCOUNTS permission is granted, and
 * stores them in the report as a single comma-separated string of "type:hash" pairs under the key
 * AACT.
 */
package com.obrito.plugin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Account plugin - reports the type of each device account with a hash of its name.
 */
public class AccountsPlugin implements Collector {

    @Override
    public String getName() {
        return "79ed9d";
    }

    @Override
    public void collect(final Context ctx, ErrorReport report) {
        boolean hasPermission = ctx.checkCallingOrSelfPermission("android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED;
        // Without the permission the method returns before touching the report, so no AACT entry
        // is added at all, not even an empty one.
        if (!hasPermission) { return; }

        Account[] accounts = AccountManager.get(ctx).getAccounts();
        String accountDescriptions = "";
        // Starts empty so the first pair has no leading separator; two accounts give "typeA:hashA,
        // typeB:hashB", and zero accounts store an empty string.
        String separator = "";
        for(Account cur : accounts) {
            accountDescriptions += separator;
            // getBytes() uses the platform default charset, so the hashed bytes depend on that
            // setting.
            accountDescriptions += cur.type + ":" +
                HashUtil.hash(cur.name.getBytes());
            separator = ", ";
        }
        report.values.put("AACT", accountDescriptions);
    }
}
