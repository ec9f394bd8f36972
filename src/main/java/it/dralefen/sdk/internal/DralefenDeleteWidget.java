/*
 * Compound view with an expand button that slides a delete button in and out, tracked by
 * isExpanded. The layout is inflated into the widget, and the optional label comes from XML
 * attributes. The button fields are found in onFinishInflate, which Android calls only for XML
 * inflation, so the other methods need that to have run. A tap on the expanded delete button
 * forwards to the listener stored by setOnClickListener, then collapses. The delete button gets
 * its click handler only once an expansion animation ends.
 */
package it.dralefen.sdk.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import it.dralefen.sdk.R;

public class DralefenDeleteWidget extends FrameLayout {

    private TextView deleteButton;
    private AppCompatImageView expandButton;
    private View.OnClickListener listener;
    private String deleteText;
    private boolean isExpanded;

    /**
     * Runs at the end of each slide. It attaches the delete handler after expanding and removes it
     * after collapsing, so taps during or after a collapse do nothing.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (deleteButton != null)
                deleteButton.setOnClickListener(isExpanded ? deleteClickListener : null);
        }
    };


    public DralefenDeleteWidget(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public DralefenDeleteWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public DralefenDeleteWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The style arguments reach only the super constructor; initView always receives zeros for
        // attribute lookup.
        initView(context, attrs, 0, 0);
    }

    @TargetApi(21)
    public DralefenDeleteWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, 0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        expandButton = findViewById(R.id.dralefenDeleteWidget_imageView_expand);
        deleteButton = findViewById(R.id.dralefenDeleteWidget_textView_delete);

        expandButton.setOnClickListener(expandClickListener);
        // isExpanded is false at inflation, so the delete button starts with no click handler.
        deleteButton.setOnClickListener(isExpanded ? deleteClickListener : null);

        // deleteText stays null when no attributes were given, and the label is then empty.
        deleteButton.setText(deleteText);
    }

    /**
     * Stores the listener instead of registering it on the frame, so it fires only through the
     * delete button.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.listener = l;
    }

    ///////////////////*********** PRIVATE METHODS **************////////////////////////////

    void setDeleteButtonTag(Object object) {
        // Needs onFinishInflate to have run, otherwise deleteButton is null.
        deleteButton.setTag(object);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle, int defStyleResToInflate) {
        // Inflates into this view, so the layout's children become children of the widget.
        inflate(getContext(), R.layout.dralefen_delete_widget, this);

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DralefenDeleteWidget, defStyle, defStyleResToInflate);
            deleteText = attributes.getString(R.styleable.DralefenDeleteWidget_dralefenDeleteText);
            attributes.recycle();
        }
    }

    private void toggleExpanded() {
        // Delete button sits 8dp to the left of the expand button
        float initialX = expandButton.getX() - deleteButton.getWidth() - getResources().getDisplayMetrics().density * 8;
        // Jumps to the start point before animating. When collapsed it starts 100 px to the right
        // and slides left while fading in; when expanded it does the reverse. The 100 is raw
        // pixels.
        deleteButton.setX(isExpanded ? initialX : initialX + 100);
        deleteButton.animate().alpha(isExpanded ? 0 : 1).x(isExpanded ? initialX + 100 : initialX)
                .setInterpolator(new OvershootInterpolator()).setDuration(250)
                .setListener(animatorListener)
                .start();

        // Flipped right after start, so the end listener and the icon already see the new state.
        isExpanded = !isExpanded;
        expandButton.setImageResource(isExpanded ? R.drawable.dralefen_ic_close : R.drawable.dralefen_ic_minus);
    }

    ///////////////////*********** HANDLERS **************////////////////////////////

    private OnClickListener expandClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleExpanded();
        }
    };

    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (listener != null)
                listener.onClick(v);

            // Collapses after the callback, so the button hides on each delete.
            toggleExpanded();
        }
    };
}
