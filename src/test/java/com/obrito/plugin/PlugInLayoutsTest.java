package com.obrito.plugin;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlugInLayoutsTest
{
    /**
     * Layouts that name a view class not in the build yet, with the classes they wait for. Take a
     * layout off once all its classes are in the build (this test then fails until you do).
     */
    private static final Map<String, List<String>> WAITING = new HashMap<>();

    private static void waits(String viewClass, String... layouts)
    {
        for (String layout : layouts)
            WAITING.computeIfAbsent(layout, k -> new ArrayList<>()).add(viewClass);
    }

    static
    {
        waits("com.obrito.plugin.widget.StepProgressView", "sypi_apply_approval", "sypi_apply_approval_temp_pass",
                "sypi_apply_form", "sypi_apply_select_card_art", "sypi_cvv_ssn_verify",
                "sypi_lookup_user_id_eligibility", "sypi_lookup_userid_account_lockout",
                "sypi_lookup_userid_cvv_verification", "sypi_lookup_userid_otp_request",
                "sypi_lookup_userid_otp_verify", "sypi_lookup_userid_ssn_verification", "sypi_password_reset",
                "sypi_password_reset_account_lockout_view", "sypi_password_reset_account_transferred",
                "sypi_password_reset_cvv_verification", "sypi_password_reset_eligibility",
                "sypi_password_reset_opt_request", "sypi_password_reset_opt_verify",
                "sypi_password_reset_ssn_verification", "sypi_pending_approval", "sypi_registration_create_profile",
                "sypi_registration_eiligibility", "sypi_registration_opt_request", "sypi_registration_otp_verify",
                "sypi_review_terms_cond", "sypi_select_statement_options");
        waits("com.obrito.plugin.otp.OTPView", "sypi_lookup_userid_otp_request", "sypi_password_reset_opt_request",
                "sypi_registration_opt_request");
        waits("com.obrito.plugin.otp.OTPVerifyView", "sypi_lookup_userid_otp_verify", "sypi_otp_verify_view",
                "sypi_password_reset_opt_verify", "sypi_registration_otp_verify");
        waits("com.obrito.plugin.widget.SleevedLayout", "sypi_fragment_container");
        waits("com.obrito.plugin.RewardsProgressView", "sypi_account", "sypi_rewards_view");
        waits("com.obrito.plugin.RewardItemList", "sypi_rewards_view");
    }

    @Test
    public void everyPlugInLayoutInflatesWithThePlugInTheme() throws Exception
    {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.sypi_BaseTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> names = new ArrayList<>();
        for (Field field : R.layout.class.getFields())
        {
            String name = field.getName();
            if (!name.startsWith("sypi_"))
                continue;
            names.add(name);
            List<String> waitsFor = WAITING.get(name);
            try
            {
                inflater.inflate(field.getInt(null), new FrameLayout(context), true);
                assertNull(name + " inflates now: take it off WAITING", waitsFor);
            }
            catch (InflateException e)
            {
                if (waitsFor == null || !missesOneOf(e, waitsFor))
                    throw new AssertionError(name + " does not inflate", e);
            }
        }
        for (String name : WAITING.keySet())
            if (!names.contains(name))
                fail("WAITING names " + name + ", which is no layout");
    }

    /** Whether the inflation failed because one of the given classes could not be loaded. */
    private static boolean missesOneOf(Throwable e, List<String> classes)
    {
        for (Throwable t = e; t != null; t = t.getCause())
            if ((t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) && t.getMessage() != null)
                for (String c : classes)
                    if (t.getMessage().contains(c) || t.getMessage().contains(c.replace('.', '/')))
                        return true;
        return false;
    }
}
