/*
 * Fetches the advertising identifier off the main thread and hands it to the injected manager for
 * caching. launch starts the service, and the IntentService worker thread then runs
 * onHandleIntent, which relies on the fields injected in onCreate. A null info object or an empty
 * identifier leaves the stored value untouched. Any exception from the lookup is logged instead of
 * being thrown.
 */
package it.dralefen.sdk.internal;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import it.dralefen.sdk.internal.util.Logger;

public class AdIdService extends IntentService {
    private static final String TAG = "Dralefen.Analytics";
    @DralefenInject
    public AdIdManager adIdManager;
    @DralefenInject
    public Logger dralefenLogger;

    static void launch(Context context) {
        context.startService(new Intent(context, AdIdService.class));
    }

    public AdIdService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must happen here, before any intent is handled, or the manager and logger
        // would still be null in onHandleIntent.
        new DralefenInjector(this).inject(this);
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        try {
            final AdvertisingIdClient.Info adInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(this);
            if (adInfo != null) {
                final String adIdText = adInfo.getId();
                if (!TextUtils.isEmpty(adIdText)) {
                    dralefenLogger.d(TAG, "onHandleIntent: adId = " + adIdText);
                    adIdManager.setAdId(adIdText);
                }
            }
        } catch (Exception e) {
            dralefenLogger.e(TAG, "onHandleIntent", e);
        }
    }
}
