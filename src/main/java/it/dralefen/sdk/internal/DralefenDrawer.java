/*
 * Builds a bottom drawer view. It inflates its layout and attaches a custom sheet behavior to the
 * drawer container. It then turns the behavior's state and slide callbacks into listener events
 * and changes to the header, scrim and body. Layout references and the behavior are set only in
 * onFinishInflate, so the other methods assume it has already run. Once a drawer configuration is
 * given, it limits which states setDrawerState accepts and sets the peek height, fit-to-contents,
 * hideability and collapse skipping. Theme colors come from a shared instance manager.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import it.dralefen.sdk.R;

import java.util.List;

public class DralefenDrawer extends FrameLayout implements DralefenDrawerController {

    /**
     * Default peek height in dp, used until a configuration supplies its own; getPeekHeight scales
     * it to pixels.
     */
    private static final float PEEK_HEIGHT_DP = 160f;

    /**
     * Kept so onFinishInflate can build the behavior from the same attributes; it is null for the
     * single-argument constructor.
     */
    private AttributeSet attrs;

    // Layout references
    private ImageView back;
    private ImageView dismiss;
    private TextView title;
    private View scrim;
    private ViewGroup header;
    private ViewGroup body;
    private ViewGroup drawerBackground;
    private ViewGroup drawerContainer;

    // Listeners
    private DralefenDrawerEventListener drawerEventListener;
    private DralefenDrawerStateChangedListener drawerStateChangedListener;

    // System dependencies
    private DralefenDrawerConfiguration drawerConfiguration;
    private DralefenDrawerBehavior behavior;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (drawerEventListener != null) {
                drawerEventListener.onBackClick(v);
            }
        }
    };

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (drawerEventListener != null) {
                drawerEventListener.onDismissClick(v);
            }
        }
    };

    private View.OnClickListener scrimClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (drawerEventListener != null) {
                drawerEventListener.onScrimClick(v);
            }
        }
    };

    /**
     * Passes behavior events to the listeners and drives the scrim and header visuals; each
     * listener field may be null and is checked on every call.
     */
    private DralefenDrawerBehavior.BehaviorCallback callback = new DralefenDrawerBehavior.BehaviorCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (drawerStateChangedListener != null) {
                // 3: expanded, 4: collapsed, 5: hidden
                switch (newState) {
                    case 3:
                    case 4:
                        drawerStateChangedListener.onDrawerOpened(DralefenDrawer.this, newState);
                        break;

                    case 5:
                        drawerStateChangedListener.onDrawerClosed(DralefenDrawer.this);
                        break;
                }
            }

            // The scrim takes taps only in the expanded state; in other states it is left
            // unclickable, so touches pass through it.
            scrim.setOnClickListener(newState == 3 ? scrimClickListener : null);
            scrim.setClickable(newState == 3);
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            float translationY = header.getHeight();
            float headerAlpha = 1f;
            float scrimAlpha = 0f;

            if (!drawerConfiguration.isSlideEffectDisabled()) {
                // An offset at or below zero gives a transparent scrim; a positive offset is used
                // directly as the scrim's alpha.
                scrimAlpha = slideOffset > 0f ? slideOffset : 0f;

                if (behavior.isFitToContents()) {
                    // The header fades in only near full expansion: alpha is positive once
                    // log10(offset) exceeds -0.2, at about offset 0.63. At 0.9, log10 is about
                    // -0.046, which gives 1 - 0.23 ≈ 0.77. At 0.5 the result is clamped to 0, and
                    // an offset of 0 gives negative infinity, also clamped to 0.
                    headerAlpha = (float) Math.max(0, 1 + Math.log10(scrimAlpha) / 0.2);
                    // The body follows the offset: a 56 px header at offset 0.5 puts the body top
                    // at 28 px. With the slide effect off, or without fit-to-contents, the body
                    // stays at the full header height.
                    translationY = header.getHeight() * slideOffset;
                }
            }

            header.setAlpha(headerAlpha);
            scrim.setAlpha(scrimAlpha);
            // A zero-duration animation moves the body at once, so it tracks each slide callback.
            body.animate()
                    .y(translationY)
                    .setDuration(0)
                    .start();
        }

        @Override
        void onSwipeToDismiss() {
            if (drawerEventListener != null) {
                drawerEventListener.onSwipeToDismiss();
            }
        }
    };

    public DralefenDrawer(Context context) {
        super(context);
        setupView(attrs);
    }

    public DralefenDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(attrs);
    }

    public DralefenDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(attrs);
    }

    private void setupView(AttributeSet attrs) {
        this.attrs = attrs;

        // Inflates the layout's children into this view; the static call resolves to View.inflate.
        DralefenDrawer.inflate(getContext(), R.layout.dralefen_drawer, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        back = findViewById(R.id.dralefenDrawer_imageView_back);
        dismiss = findViewById(R.id.dralefenDrawer_imageView_dismiss);
        title = findViewById(R.id.dralefenDrawer_textView_title);
        scrim = findViewById(R.id.dralefenDrawer_view_scrim);
        body = findViewById(R.id.dralefenDrawer_viewGroup_body);
        drawerBackground = findViewById(R.id.dralefenDrawer_viewGroup_drawerBackground);
        drawerContainer = findViewById(R.id.dralefenDrawer_viewGroup_drawerContainer);
        header = findViewById(R.id.dralefenDrawer_viewGroup_header);

        back.setOnClickListener(backClickListener);
        dismiss.setOnClickListener(dismissClickListener);

        // The behavior starts hideable and hidden, with the default peek height, before any
        // configuration exists; setDrawerConfiguration later overrides these settings.
        behavior = new DralefenDrawerBehavior<>(getContext(), attrs);
        behavior.setPeekHeight(getPeekHeight());
        behavior.setHideable(true);
        behavior.setState(5);
        behavior.setBehaviorCallback(callback);
        ((CoordinatorLayout.LayoutParams) drawerContainer.getLayoutParams()).setBehavior(behavior);

        scrim.setAlpha(0f);
        scrim.setOnClickListener(null);
        scrim.setClickable(false);

        // Theme drawer
        DralefenThemeImpl theme = ((DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme());
        // SRC_IN tints each background drawable with the theme color while keeping the drawable's
        // own alpha shape.
        body.getBackground().setColorFilter(theme.getPrimaryBackgroundColor(), PorterDuff.Mode.SRC_IN);
        drawerBackground.getBackground().setColorFilter(theme.getPrimaryBackgroundColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public int getDrawerState() {
        return behavior.getState();
    }

    @Override
    public void setDrawerState(int drawerState) {
        // Requests are ignored until a configuration with a state list is set. Only states 3, 4
        // and 5 are checked against that list: with states {3, 5}, a request for 4 is dropped,
        // while any other value goes to the behavior unchecked.
        if (drawerConfiguration == null)
            return;

        if (drawerConfiguration.getDrawerStates() == null)
            return;

        if (drawerState == 4 && !drawerConfiguration.getDrawerStates().contains(4))
            return;

        if (drawerState == 3 && !drawerConfiguration.getDrawerStates().contains(3))
            return;

        if (drawerState == 5 && !drawerConfiguration.getDrawerStates().contains(5))
            return;

        behavior.setState(drawerState);
    }

    @Override
    public void resetDrawer() {
        // Restores the hideable, hidden setup from onFinishInflate, overriding whatever
        // hideability the configuration chose.
        behavior.setHideable(true);
        behavior.setState(5);
    }

    void updateBackVisibility(List<DralefenLayer> layerStack) {
        if (layerStack != null) {
            // A null stack leaves visibility as it is; back shows only when more than one layer is
            // stacked.
            back.setVisibility(layerStack.size() > 1 ? VISIBLE : GONE);
        }
    }

    void setDrawerConfiguration(DralefenDrawerConfiguration drawerConfiguration) {
        if (drawerConfiguration == null)
            return;

        this.drawerConfiguration = drawerConfiguration;

        // The configuration is stored before getPeekHeight runs, so its peek height is used.
        // Fit-to-contents and skip-collapsed follow from the state list: states {3, 5} turn both
        // on, and a null list turns both off. The isHideable call runs last, so its value is the
        // hideability that stays.
        behavior.setPeekHeight(getPeekHeight());
        behavior.setFitToContents(drawerConfiguration.getDrawerStates() != null && drawerConfiguration.getDrawerStates().contains(3));
        behavior.setHideable(drawerConfiguration.getDrawerStates() != null && drawerConfiguration.getDrawerStates().contains(5));
        behavior.setSkipCollapsed(drawerConfiguration.getDrawerStates() != null && !drawerConfiguration.getDrawerStates().contains(4));
        behavior.setHideable(drawerConfiguration.isHideable());
    }

    void setDrawerEventListener(DralefenDrawerEventListener drawerEventListener) {
        this.drawerEventListener = drawerEventListener;
    }

    void setDrawerStateChangedListener(DralefenDrawerStateChangedListener drawerStateChangedListener) {
        this.drawerStateChangedListener = drawerStateChangedListener;
    }

    void setTitle(String title) {
        // A null title becomes empty text.
        this.title.setText(title == null ? "" : title);
    }

    private int getPeekHeight() {
        int peekHeight;

        if (drawerConfiguration == null || drawerConfiguration.getPeekHeight() == null) {
            // 160 dp at density 2.0 gives 320 px; the int cast drops any fraction.
            peekHeight = (int) (PEEK_HEIGHT_DP * getResources().getDisplayMetrics().density);
        } else {
            peekHeight = (int) (drawerConfiguration.getPeekHeight() * getResources().getDisplayMetrics().density);
        }

        return peekHeight;
    }

}
