package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Shown in place of the rewards when they could not be loaded: a message and a button that loads
 * them again.
 */
public class RewardsUnavailableView extends LinearLayout
{
    private final AppCompatButton reloadButton;

    public RewardsUnavailableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int margin = getResources().getDimensionPixelSize(R.dimen.sypi_margin);
        setPadding(margin, margin, margin, margin);

        TextView message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.sypi_service_unavilable);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        reloadButton = new AppCompatButton(context);
        reloadButton.setText(R.string.sypi_retry);
        addView(reloadButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTapToReloadOnClick(OnClickListener listener)
    {
        reloadButton.setOnClickListener(listener);
    }
}
