/*
 * Vertical layout showing a past-rewards header above a list of redeemable certificates.
 * Construction inflates the layout and attaches a CertificateAdapter; bind must follow, since it
 * loads the adapter's labels, the dollar flag and the items from the plug-in config and rewards
 * repository. Rows are recycled through a holder kept in each row's view tag.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrito.plugin.model.RedeemableCertificate;
import com.obrito.plugin.widget.FlatListView;

import java.util.Locale;

public class PastRewardsView extends LinearLayout {

    private TextView title;
    private FlatListView rewardsList;
    private CertificateAdapter adapter;

    /**
     * An activity context
     *
     * @param context parent activity
     */
    public PastRewardsView(Context context) {
        // Delegates with null attributes and style 0, so no XML attributes or default style apply.
        this(context, null, 0);
    }

    public PastRewardsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout with attachToRoot true, so its children become children of this
     * LinearLayout, then wires the adapter once; bind supplies the data later.
     */
    private void initViews() {
        //configure Xml layout
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_past_rewards_view, this, true);
        setOrientation(LinearLayout.VERTICAL);
        //find views
        title = (TextView)findViewById(R.id.tvTitle);
        rewardsList = (FlatListView)findViewById(R.id.rewardsList);
        adapter = new CertificateAdapter(getContext());
        rewardsList.setAdapter(adapter);
    }

    /**
     * Must run before rows are shown: getView formats with the labels that loadLabels reads, and
     * they stay null until then.
     */
    public void bind(ScriptManager plugin) {
        PlugInConfig config = plugin.getConfig();
        adapter.loadLabels(config);
        //apply styles
        ColorStyles.applyBackgroundColor((View) title, "background_color_subnav");
        ColorStyles.applyFontColor(title, "font_color_subnav");
        //add & bind data
        title.setText(config.getString("past_rewards_header", "Past Rewards"));
        RewardsRepository repository = plugin.getRewardsRepository();
        // Dollar signs appear only when the repository reports a non-empty amount to the next
        // certificate; the flag is set before setItems so it applies to the rows loaded there.
        adapter.showDollars = !TextUtils.isEmpty(repository.getDollarsToNextCertificate());
        adapter.setItems(repository.getPastRewards());
    }

    /**
     * Caches a row's three TextViews so findViewById runs only when the row is first inflated.
     */
    static class RewardRowHolder {

        TextView certNumberView;
        TextView statusView;
        TextView valueView;

    }

    class CertificateAdapter extends ItemListAdapter<RedeemableCertificate> {

        String certNumberLabel;
        String statusLabel;
        /**
         * Stays true until bind sets it.
         */
        boolean showDollars = true;

        CertificateAdapter(Context context) {
            super(context);
        }

        void loadLabels(PlugInConfig config) {
            certNumberLabel = config.getString("past_rewards_certificate_number_label_text", "Certificate #");
            statusLabel = config.getString("past_rewards_certificate_status_label_text", "Status:");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new rows are inflated and styled; recycled rows keep their holder and font
            // colors.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.sypi_past_reward_item, parent, false);
                RewardRowHolder h = new RewardRowHolder();
                h.certNumberView = (TextView)convertView.findViewById(R.id.tvCertNumber);
                h.statusView = (TextView)convertView.findViewById(R.id.tvStatus);
                h.valueView = (TextView)convertView.findViewById(R.id.tvDollarValue);
                convertView.setTag(h);
                //style controls
                ColorStyles.applyFontColor(h.certNumberView);
                ColorStyles.applyFontColor(h.statusView);
                ColorStyles.applyFontColor(h.valueView);
            }
            //read data
            RewardRowHolder h = (RewardRowHolder)convertView.getTag();
            RedeemableCertificate rc = getItem(position);
            // Label and value are joined with one space, e.g. label "Certificate #" and code 1042
            // give "Certificate # 1042".
            h.certNumberView.setText(String.format("%s %s", certNumberLabel, rc.getCode()));
            h.statusView.setText(String.format("%s %s", statusLabel, rc.getStatus()));
            //prefix the amount with a dollar sign only when dollar amounts apply
            if(showDollars) {
                // Locale.US keeps ASCII digits whatever the device locale; an amount of 25 shows
                // as "$25" here and "25" in the else branch.
                h.valueView.setText(String.format(Locale.US, "$%d", rc.getRewardAmount()));
            } else{
                h.valueView.setText(String.format(Locale.US, "%d", rc.getRewardAmount()));
            }
            return convertView;
        }

    }

}
