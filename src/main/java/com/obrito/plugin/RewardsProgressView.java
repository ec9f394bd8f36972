package com.obrito.plugin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

/**
 * Encapsulates the display of points, rewards, and rewards progress.
 *
 * Usage:  add this view anywhere you want to display progress toward earning another reward.  Be sure to call the {@link #applyColors(ScriptManager)} method on this view first to apply any branding or styling. Thereafter, call the update method to update the displayed values
 *
 */

public class RewardsProgressView extends RelativeLayout {

    /**
     * These are bound in initView, which every constructor path runs exactly once.
     */
    TextView valueText;
    TextView subtitleText;
    TextView footerText;
    ArcProgress progressBar;

    public RewardsProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView( context );
    }

    public RewardsProgressView(Context context, AttributeSet attrs) {
        // Delegates so that initView runs once; the three-arg constructor does the inflation.
        this( context, attrs, 0 );
    }

    public RewardsProgressView(Context context) {
        super(context);
        initView( context );
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the returned view is this layout, so the lookups below search
        // the inflated children.
        View view = inflater.inflate(R.layout.sypi_reward_progress_view, this, true );

        valueText = view.findViewById( R.id.rewardValueText );
        subtitleText = view.findViewById( R.id.rewardValueSubtitle );
        footerText = view.findViewById( R.id.rewardIndicatorFooter );
        progressBar = view.findViewById( R.id.rewardsProgressBar );
    }

    /**
     * Sets the colors for all the individual progress and text elements.
     */
    public void applyColors( ScriptManager manager ) {
        int color;
        color = PlugInConfig.getInstance().getColorOr( "rewards_ui_primary_color", "button_color", Color.RED );
        progressBar.setFinishedStrokeColor( color );
        color = PlugInConfig.getInstance().getColorOr( "rewards_ui_secondary_color", "button_color_sec", Color.DKGRAY );
        progressBar.setUnfinishedStrokeColor( color );
        ColorStyles.applyFontColor( valueText );
        ColorStyles.applyFontColor( subtitleText );
        ColorStyles.applyFontColor( footerText );

        String thin_subtitle = manager.getConfig().getString( "rewards_ui_available_rwd_label_text" );
        subtitleText.setText( thin_subtitle );
    }

    /**
     * Sets the fraction for the arc progress hint
     */
    public void updateProgress( ScriptManager manager ) {

        RewardsRepository rewards = manager.getRewardsRepository();

        progressBar.setMax( rewards.getTotalPoints() );
        progressBar.setProgress( rewards.getPointsEarned() );

        // Uses the default locale and %s, so the total is shown exactly as the repository returns
        // it, prefixed with "$".
        valueText.setText( String.format( "$%s", rewards.getRewardAmountTotal() ) );

        Formatter fmt = new Formatter( new StringBuilder(), Locale.US );
        String details_value = rewards.getDollarsToNextCertificate();
        // A null or empty dollar amount falls back to the points count. For example, 250 points
        // and the hint "points away" give "250 points away".
        if ( TextUtils.isEmpty(details_value) ) {
            details_value = Integer.toString( rewards.getPointsToNextCertificate() );
        }
        String details_hint = manager.getConfig().getString( "rewards_points_away_from_label_text" );

        fmt.format( "%s %s", details_value, details_hint );
        footerText.setText( fmt.toString() );
    }

}
