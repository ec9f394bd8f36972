/*
 * Keeps the SDK's per-user values (app launch count, fingerprint and two GDPR flags) in one
 * key-value store, and pulls older values in from legacy preference files when needed. Each getter
 * first checks whether its key exists in the store. If it does not, a migrate method reads the
 * legacy file and writes the value it finds, or a default, into the store before the getter reads
 * it. Setters write straight to the store. The one-argument constructor wipes legacy ad-id data,
 * and clearing the fingerprint also removes both legacy entries it could be migrated from.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import it.dralefen.sdk.internal.util.Logging;

@SuppressWarnings("ConstantConditions")
public class DralefenUserPreferencesImpl implements DralefenUserPreferences {

    @Deprecated
    private static final String DEPRECATED_PREFS_KEY_AD_ID = "it.dralefen.sdk.AD_ID";
    @Deprecated
    private static final String DEPRECATED_PREFS_KEY_APP_LAUNCH_COUNT = "it.dralefen.sdk.APP_LAUNCH_COUNT";
    @Deprecated
    private static final String DEPRECATED_KEY_APP_LAUNCH_COUNT = "KEY_APP_LAUNCH_COUNT";
    @Deprecated
    private static final String DEPRECATED_KEY_AD_ID = "KEY_AD_ID";
    @Deprecated
    private static final String DEPRECATED_KEY_FINGERPRINT = "KEY_FINGERPRINT";
    @Deprecated
    private static final String DEPRECATED_PREFS_KEY_FINGERPRINT = "PREFS_KEY_FINGERPRINT";
    @Deprecated
    private static final String DEPRECATED_PREFS_KEY_USER_ID = "it.dralefen.sdk.USER_ID";
    @Deprecated
    private static final String DEPRECATED_KEY_USER_ID = "KEY_USER_ID";
    @Deprecated
    private static final String DEPRECATED_PREFS_KEY_GDPR_COMPLIANCE = "PREFS_KEY_GDPR_COMPLIANCE";
    @Deprecated
    private static final String DEPRECATED_KEY_USER_CONSENTED = "KEY_USER_CONSENTED";
    @Deprecated
    private static final String DEPRECATED_KEY_USER_REQUIRES_GDPR_COMPLIANCE = "KEY_USER_REQUIRES_GDPR_COMPLIANCE";

    /**
     * Name of the store that holds all current keys. The launch-count, fingerprint and
     * requires-compliance keys use the same strings as their legacy counterparts, but they live in
     * this separate store.
     */
    private static final String PREFS_KEY = "it.dralefen.sdk.DRALEFEN_USER_PREFERENCES";
    private static final String KEY_APP_LAUNCH_COUNT = "KEY_APP_LAUNCH_COUNT";
    private static final String KEY_FINGERPRINT = "KEY_FINGERPRINT";
    private static final String KEY_GDPR_USER_CONSENTED = "KEY_GDPR_USER_CONSENTED";
    private static final String KEY_USER_REQUIRES_GDPR_COMPLIANCE = "KEY_USER_REQUIRES_GDPR_COMPLIANCE";

    private final DralefenKeyValueStorage keyValueStorage;
    private final Context context;

    /**
     * The test flag is only passed through to the storage. This constructor skips the legacy ad-id
     * cleanup that the one-argument constructor does.
     */
    public DralefenUserPreferencesImpl(Context ctx, boolean test) {
        context = ctx;
        keyValueStorage = new DralefenKeyValueStorageImpl(context, PREFS_KEY, test);
    }

    public DralefenUserPreferencesImpl(Context ctx) {
        this(ctx, false);

        // Runs on every construction through this constructor. It synchronously empties the legacy
        // ad-id file and drops the ad-id key from the new store.
        clearLegacyAdId();
    }

    @Override
    public int getAppLaunchCount() {
        // migrateAppLaunchCount always writes a value, 0 when no legacy count exists, so only the
        // first read migrates.
        if(!keyValueStorage.contains(KEY_APP_LAUNCH_COUNT))
            migrateAppLaunchCount();

        return keyValueStorage.getInt(KEY_APP_LAUNCH_COUNT, 0);
    }

    @Override
    public void incrementAppLaunchCount() {
        // Reading through getAppLaunchCount migrates any legacy count first. For example, with a
        // legacy count of 4 and no current key, the store gets 4 and then 5.
        final int nextVal = getAppLaunchCount() + 1;
        keyValueStorage.putInt(KEY_APP_LAUNCH_COUNT, nextVal);
    }

    @Override
    public void clearFingerprint() {
        // Removing the legacy fingerprint and user-id entries as well means a later getFingerprint
        // finds no old value to copy back in.
        keyValueStorage.remove(KEY_FINGERPRINT);
        clearLegacyFingerprintPrefs();
        clearLegacyUserIdPrefs();
    }

    @Override
    @Nullable
    public String getFingerprint() {
        // A missing key triggers migration, which falls back from the legacy fingerprint file to
        // the legacy user-id file. The result may be null when neither file holds a value.
        if(!keyValueStorage.contains(KEY_FINGERPRINT))
            migrateFingerprint();

        return keyValueStorage.getString(KEY_FINGERPRINT, null);
    }

    @Override
    public void setFingerprint(String fingerprint) {
        keyValueStorage.putString(KEY_FINGERPRINT, fingerprint);
    }

    @Override
    public boolean getGDPRUserConsented() {
        if(!keyValueStorage.contains(KEY_GDPR_USER_CONSENTED))
            migrateGdprUserConsented();

        return keyValueStorage.getBoolean(KEY_GDPR_USER_CONSENTED, false);
    }

    @Override
    public void setGDPRUserConsented(boolean userConsents) {
        keyValueStorage.putBoolean(KEY_GDPR_USER_CONSENTED, userConsents);
    }

    @Override
    public boolean getUserRequiresGDPRCompliance() {
        if(!keyValueStorage.contains(KEY_USER_REQUIRES_GDPR_COMPLIANCE))
            migrateUserRequiresGdprCompliance();

        return keyValueStorage.getBoolean(KEY_USER_REQUIRES_GDPR_COMPLIANCE, false);
    }

    @Override
    public void setUserRequiresGDPRCompliance(boolean userRequiresGDPRCompliance) {
        keyValueStorage.putBoolean(KEY_USER_REQUIRES_GDPR_COMPLIANCE, userRequiresGDPRCompliance);
    }

    /* LEGACY METHODS */
    private void clearLegacyAdId(){
        // commit writes synchronously on the calling thread, unlike the apply calls elsewhere in
        // this class, which write in the background.
        context.getSharedPreferences(DEPRECATED_PREFS_KEY_AD_ID, Context.MODE_PRIVATE).edit().clear().commit();
        keyValueStorage.remove(DEPRECATED_KEY_AD_ID);
    }

    private void migrateAppLaunchCount(){
        final SharedPreferences deprecatedPreferences = context.getSharedPreferences(DEPRECATED_PREFS_KEY_APP_LAUNCH_COUNT, Context.MODE_PRIVATE);
        // A missing legacy count migrates as 0.
        final int migratedLaunchCount = deprecatedPreferences.getInt(DEPRECATED_KEY_APP_LAUNCH_COUNT, 0);

        keyValueStorage.putInt(KEY_APP_LAUNCH_COUNT, migratedLaunchCount);
        Logging.getInstance().d("Dralefen.Storage", "migrating app launch count: " + migratedLaunchCount);
    }

    private void clearLegacyFingerprintPrefs(){
        context.getSharedPreferences(DEPRECATED_PREFS_KEY_FINGERPRINT, Context.MODE_PRIVATE).edit().remove(DEPRECATED_KEY_FINGERPRINT).apply();
    }

    private void migrateFingerprint(){
        SharedPreferences deprecatedPreferences = context.getSharedPreferences(DEPRECATED_PREFS_KEY_FINGERPRINT, Context.MODE_PRIVATE);
        // Whether the legacy key is present, not what it holds, decides the path. When it is
        // absent, the legacy user id is stored under the fingerprint key instead.
        if(deprecatedPreferences.contains(DEPRECATED_KEY_FINGERPRINT)){
            final String migratedFingerprint = deprecatedPreferences.getString(DEPRECATED_KEY_FINGERPRINT, null);

            keyValueStorage.putString(KEY_FINGERPRINT, migratedFingerprint);
            Logging.getInstance().d("Dralefen.Storage", "migrating fingerprint: " + migratedFingerprint);
        }else{
            migrateUserId();
        }
    }

    private void clearLegacyUserIdPrefs(){
        context.getSharedPreferences(DEPRECATED_PREFS_KEY_USER_ID, Context.MODE_PRIVATE).edit().remove(DEPRECATED_KEY_USER_ID).apply();
    }

    private void migrateUserId(){
        final SharedPreferences deprecatedPreferences = context.getSharedPreferences(DEPRECATED_PREFS_KEY_USER_ID, Context.MODE_PRIVATE);
        final String migratedUserId = deprecatedPreferences.getString(DEPRECATED_KEY_USER_ID, null);

        // This write happens even when no legacy user id exists, in which case null is passed to
        // the store.
        keyValueStorage.putString(KEY_FINGERPRINT, migratedUserId);
        Logging.getInstance().d("Dralefen.Storage", "migrating user-id: " + migratedUserId);
    }

    private void migrateGdprUserConsented(){
        final SharedPreferences deprecatedPreferences = context.getSharedPreferences(DEPRECATED_PREFS_KEY_GDPR_COMPLIANCE, Context.MODE_PRIVATE);
        // Both GDPR flags are read from the same legacy file under different keys, and a missing
        // legacy entry migrates as false.
        final boolean migratedGdprUserConsented = deprecatedPreferences.getBoolean(DEPRECATED_KEY_USER_CONSENTED, false);

        keyValueStorage.putBoolean(KEY_GDPR_USER_CONSENTED, migratedGdprUserConsented);
        Logging.getInstance().d("Dralefen.Storage", "gdpr user consented: " + migratedGdprUserConsented);
    }

    private void migrateUserRequiresGdprCompliance(){
        final SharedPreferences deprecatedPreferences = context.getSharedPreferences(DEPRECATED_PREFS_KEY_GDPR_COMPLIANCE, Context.MODE_PRIVATE);
        final boolean migratedUserRequiresGDPRCompliance = deprecatedPreferences.getBoolean(DEPRECATED_KEY_USER_REQUIRES_GDPR_COMPLIANCE, false);

        keyValueStorage.putBoolean(KEY_USER_REQUIRES_GDPR_COMPLIANCE, migratedUserRequiresGDPRCompliance);
        Logging.getInstance().d("Dralefen.Storage", "user requires gdpr compliance: " + migratedUserRequiresGDPRCompliance);
    }
}
