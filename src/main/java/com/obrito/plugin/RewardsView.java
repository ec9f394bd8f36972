/*
 * Renders the rewards section: a progress view, a list of redeemable certificates or a no-rewards
 * message, a program details link, a past rewards button, and an unavailable state with tap to
 * reload. Clicks go to the RewardsSection given to setListener, and each handler does nothing
 * until one is set. bind applies colors and texts from the plugin config and hides the past
 * rewards button when there are none; bindCertificates picks the list, the empty message or the
 * unavailable view depending on whether the repository has loaded.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.model.RedeemableCertificate;

import java.util.List;

class RewardsView extends RelativeLayout {
    private TextView programDetails;
    private TextView noRewardsText;
    private View topLine;
    private RewardItemList itemList;

    private RewardsProgressView progressView;
    private RewardsUnavailableView unavailableView;

    private View rewardsGroup;
    private AppCompatButton pastRewardsButton;

    /**
     * Target of all click forwarding; null until setListener, and each handler checks it at click
     * time.
     */
    private RewardsSection listener;

    public RewardsView(Context context) {
        super(context);
        initViews();
    }

    private final View.OnClickListener onProgramDetailsClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.openProgramTerms();
            }
        }
    };

    /**
     * Passes the certificate chosen in the list on to openRedeemDetails.
     */
    private final RewardItemList.RedeemListener itemListener = new RewardItemList.RedeemListener() {
        @Override
        public void onRedeem(RedeemableCertificate certificate) {
            if (listener != null) {
                listener.openRedeemDetails(certificate);
            }
        }
    };

    /**
     * Reload only asks the section to refresh; this view changes nothing itself.
     */
    private final View.OnClickListener onTapToReloadClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.refresh();
            }
        }
    };

    private final View.OnClickListener onPastRewardsClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.openRewardsList();
            }
        }
    };

    /**
     * Initializes layout from XML.
     */
    private void initViews() {
        LayoutInflater li = LayoutInflater.from(getContext());

        li.inflate(R.layout.sypi_rewards_view, this, true);

        topLine = findViewById(R.id.topLine);
        itemList = findViewById(R.id.rewardsList);
        programDetails = (TextView)findViewById(R.id.programDetails);
        noRewardsText = (TextView)findViewById(R.id.noRewardsText);
        progressView = findViewById(R.id.rewardsProgressView);

        pastRewardsButton = findViewById(R.id.btnPastRewards);
        unavailableView = findViewById(R.id.rewardsUnavailableGroup);
        rewardsGroup = findViewById(R.id.rewardsGroup);

        // Handlers are attached once at inflation and read listener when clicked, so setListener
        // may come later.
        pastRewardsButton.setOnClickListener(onPastRewardsClick);
        programDetails.setOnClickListener(onProgramDetailsClick);
        itemList.setListener(itemListener);
        unavailableView.setTapToReloadOnClick(onTapToReloadClick);
    }

    /**
     * Bind plugin to RewardView
     * @param plugin - The Synchrony Plugin
     */
    void bind(ScriptManager plugin) {
        PlugInConfig config = plugin.getConfig();

        progressView.applyColors(plugin);
        ColorStyles.applyLinkColor(programDetails, "rewards_view_program_details_link_text_color");
        ColorStyles.applyFontColor(noRewardsText);

        programDetails.setText(config.getString("rewards_view_program_details_link_text"));

        noRewardsText.setText(config.getString("rewards_nocertificatesavailable_error_message", "NoRewardsText"));

        // The button's visibility reflects the past rewards present when bind runs.
        if (plugin.getRewardsRepository().getPastRewards().isEmpty()) {
            pastRewardsButton.setVisibility(GONE);
        } else {
            pastRewardsButton.setVisibility(VISIBLE);
        }

        ColorStyles.applyButtonColors(pastRewardsButton,
                "rewards_past_rewards_button_color",
                "rewards_past_rewards_button_text_color");
        pastRewardsButton.setText(config.getString("rewards_past_rewards_button_text", "View Past Rewards"));
    }

    void setListener(RewardsSection rewardsSection) {
        listener = rewardsSection;
    }

    void bindCertificates(ScriptManager plugin, List<RedeemableCertificate> certificates) {
        RewardsRepository offersManager = plugin.getRewardsRepository();
        // When the repository has not loaded, the whole rewards group is swapped for the
        // unavailable view and the certificates argument is not used.
        if (offersManager.isLoaded()) {
            rewardsGroup.setVisibility(VISIBLE);
            unavailableView.setVisibility(GONE);
            progressView.updateProgress(plugin);
            // Null and empty lists both hide itemList and show the no-rewards text; otherwise the
            // list is filled before it becomes visible.
            if (certificates == null || certificates.isEmpty()) {
                noRewardsText.setVisibility(VISIBLE);
                itemList.setVisibility(GONE);
            } else {
                itemList.setCertificates(certificates);
                noRewardsText.setVisibility(GONE);
                itemList.setVisibility(VISIBLE);
            }
        } else {
            rewardsGroup.setVisibility(GONE);
            unavailableView.setVisibility(VISIBLE);
        }
    }
}
