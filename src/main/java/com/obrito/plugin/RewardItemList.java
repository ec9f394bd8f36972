/*
 * Shows redeemable certificates in a vertical LinearLayout that inflates one fresh row per adapter
 * item instead of scrolling or recycling rows. setCertificates copies the list into the adapter,
 * whose change notification reaches the observer registered in the constructor, and that observer
 * rebuilds every child view. Each row's redeem button reports its certificate to a listener that
 * is held only weakly. Row labels are read from PlugInConfig once, when the adapter is built,
 * while colours are looked up as rows and subtitles are created.
 */
package com.obrito.plugin;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.model.RedeemableCertificate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RewardItemList extends LinearLayout {

    private RewardItemAdapter adapter;
    /**
     * Both a change and an invalidation rebuild all children from scratch, so any per-row view
     * state is lost on every update.
     */
    private final DataSetObserver observer = new DataSetObserver() {

        @Override
        public void onChanged() {
            refreshViews();
        }

        @Override
        public void onInvalidated() {
            refreshViews();
        }

    };

    /**
     * Set as the tag of both the row and its redeem button, so a click can recover the row's
     * current position from the button alone.
     */
    static class RewardItemHolder {
        TextView amountText;
        TextView subtitleText;
        AppCompatButton redeemButton;
        int position;
    }

    static class RewardItemAdapter extends BaseAdapter {

        final List<RedeemableCertificate> certificates;
        final LayoutInflater inflater;
        /**
         * Starts as an empty reference, so get() returns null before setListener is called.
         * Because the reference is weak, the adapter does not keep the listener alive; once it is
         * collected, clicks do nothing.
         */
        WeakReference<RedeemListener> listenerRef;
        final String redeemButtonText;
        final String useBeforeLabel;
        final String expireSoonLabel;
        final String rewardLabel;

        public RewardItemAdapter( Context context ) {
            certificates = new ArrayList<>();
            listenerRef = new WeakReference<>(null);
            inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            PlugInConfig config = PlugInConfig.getInstance();
            // These labels are fixed when the adapter is constructed, so later configuration
            // changes do not reach an existing list.
            redeemButtonText = config.getString( "rewards_reedeem_button_text", "RedeemBtn" );
            useBeforeLabel = config.getString( "rewards_redeem_usebefore_label_text", "UseBeforeText" );
            expireSoonLabel = config.getString( "rewards_redeem_expiration_label_text", "ExpireSoonText" );
            rewardLabel = config.getString( "rewards_name_label_text", "RewardLabel" );
        }

        public void setCertificates( List<RedeemableCertificate> certs ) {
            // A null list is ignored and leaves the current rows unchanged, while an empty list
            // clears them. Items are copied, so later edits to the caller's list are not seen
            // until this is called again.
            if (null != certs) {
                this.certificates.clear();
                for( RedeemableCertificate cert : certs ) {
                    this.certificates.add( cert );
                }
                // Reaches the observer above, which rebuilds every row through refreshViews.
                this.notifyDataSetChanged();
            }
        }

        public void setListener( RedeemListener listener ) {
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public int getCount() {
            return this.certificates.size();
        }

        public RedeemableCertificate getCertificate( int position ) {
            return this.certificates.get( position );
        }

        @Override
        public Object getItem( int position ) {
            return this.getCertificate( position );
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Relies on the button's tag set in getView; the listener receives whatever
                // certificate is stored at that position now.
                RewardItemHolder holder = (RewardItemHolder) view.getTag();
                RedeemListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onRedeem( getCertificate( holder.position ) );
                }
            }
        };

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            // refreshViews always passes null here, so in this class every call inflates and
            // styles a new row. A non-null convertView would only get its text and position
            // rebound.
            if (null == convertView) {
                convertView = inflater.inflate( R.layout.sypi_reward_item, parent, false );

                RewardItemHolder holder = new RewardItemHolder();
                holder.amountText = convertView.findViewById(R.id.itemAmount);
                holder.subtitleText = convertView.findViewById( R.id.itemSubtitle );
                holder.redeemButton = convertView.findViewById( R.id.redeemButton );
                holder.redeemButton.setOnClickListener( clickListener );

                convertView.setTag( holder );
                holder.redeemButton.setTag( holder );

                ColorStyles.applyFontColor( holder.amountText, "rewards_unit_label_color" );
                ColorStyles.applyButtonColors( holder.redeemButton, "rewards_redeem_button_color", "rewards_redeem_button_text_color" );

                holder.redeemButton.setText( redeemButtonText );
            }

            RedeemableCertificate cert = this.getCertificate( position );

            RewardItemHolder holder = (RewardItemHolder) convertView.getTag();
            // Must be refreshed on every bind, because a reused holder would otherwise report the
            // previous row's certificate on click.
            holder.position = position;
            holder.amountText.setText( this.formatTitle( cert ) );
            holder.subtitleText.setText( this.buildSubtitle( cert ) );

            return convertView;
        }

        String formatTitle( RedeemableCertificate certificate ) {
            // With a reward amount of 10 and a label of Reward this gives "$10 Reward". The %d
            // conversion requires getRewardAmount to return an integer type, otherwise format
            // throws.
            return String.format( Locale.US, "$%d %s", certificate.getRewardAmount(), rewardLabel );
        }

        SpannableString buildSubtitle( RedeemableCertificate certificate ) {
            // Example: a 6-character label, a space and a 5-character expiration text give useLen
            // 12. An expiring certificate then appends " | ", so start is 15, and a 4-character
            // expiry label makes end 19. Characters 0 to 12 get the default colour, 15 to 19 are
            // bold in the expiry colour, and the separator stays unstyled.
            StringBuilder builder = new StringBuilder(String.format("%s %s", useBeforeLabel, certificate.getExpirationDate()));

            int useLen = builder.length();
            int start = useLen;
            if ( certificate.isExpiring() ) {
                builder.append( " | " );
                start = builder.length();
                builder.append( expireSoonLabel );
            }
            int end = builder.length();
            int defaultColor = PlugInConfig.getInstance().getColorOr( "rewards_redeem_usebefore_label_color", "font_color", Color.BLACK );

            SpannableString span = new SpannableString( builder.toString() );
            span.setSpan( new ForegroundColorSpan(defaultColor), 0, useLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            if ( certificate.isExpiring() ) {
                span.setSpan( new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                int expireColor = PlugInConfig.getInstance().getColorOr( "rewards_redeem_expiration_label_color", "font_color", Color.BLACK );
                span.setSpan( new ForegroundColorSpan(expireColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            }

            return span;
        }
    }

    public interface RedeemListener {
        void onRedeem( RedeemableCertificate cert );
    }

    /**
     * The adapter must exist before refreshViews reads its count, which is zero here, so no rows
     * are added. The observer is registered last, so only later data changes rebuild the rows.
     */
    public RewardItemList( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr);
        adapter = new RewardItemAdapter( context );
        setOrientation( LinearLayout.VERTICAL );
        refreshViews();
        adapter.registerDataSetObserver( observer );
    }

    public RewardItemList( Context context, AttributeSet atts ) {
        this( context, atts, 0 );
    }

    /**
     * Removing and adding children "in layout" skips a layout request per call, and the single
     * requestLayout and invalidate at the end apply the whole batch.
     */
    private void refreshViews() {
        this.removeAllViewsInLayout();
        int adapterItems = adapter.getCount();
        for (int i = 0; i < adapterItems; i++ ) {
            LinearLayout.LayoutParams layout = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT );
            // Index -1 appends, so rows appear in adapter order.
            this.addViewInLayout( adapter.getView( i, null, this ), -1, layout );
        }
        requestLayout();
        invalidate();
    }

    void setListener( RedeemListener listener ) {
        adapter.setListener( listener );
    }

    public void setCertificates( List<RedeemableCertificate> certificates ) {
        adapter.setCertificates( certificates );
    }
}
