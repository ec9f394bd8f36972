/*
 * Shows a five-star rating bar the user sets by tapping. Every constructor sets horizontal
 * orientation, inflates the star layout into this view and loads the yellow and gray colors. Once
 * inflation finishes, the five star images are looked up and each gets a click handler that passes
 * its zero-based index to setRating. setRating tints each star by comparing its index with the
 * chosen value, and getRating returns that last value.
 */
package it.dralefen.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import it.dralefen.sdk.R;

public class DralefenStarRatingView extends LinearLayout {
    private AppCompatImageView oneStar;
    private AppCompatImageView twoStar;
    private AppCompatImageView threeStar;
    private AppCompatImageView fourStar;
    private AppCompatImageView fiveStar;

    /**
     * A zero-based index, 0 for the first star up to 4 for the fifth. It keeps the int default of
     * 0 until a star is tapped.
     */
    private int stars;

    private int colorYellow;
    private int colorGray;

    public DralefenStarRatingView(Context context) {
        super(context);
        init();
    }

    public DralefenStarRatingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DralefenStarRatingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public DralefenStarRatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The colors are resolved here once, so setRating only applies stored values.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.dralefen_star_rating_view, this);
        colorGray = ContextCompat.getColor(getContext(), R.color.dralefen_gray_D6);
        colorYellow = ContextCompat.getColor(getContext(), R.color.dralefen_yellow);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        oneStar = findViewById(R.id.dralefenStarRatingView_imageView_one);
        oneStar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(0);
            }
        });
        twoStar = findViewById(R.id.dralefenStarRatingView_imageView_two);
        twoStar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(1);
            }
        });
        threeStar = findViewById(R.id.dralefenStarRatingView_imageView_three);
        threeStar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(2);
            }
        });
        fourStar = findViewById(R.id.dralefenStarRatingView_imageView_four);
        fourStar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(3);
            }
        });
        fiveStar = findViewById(R.id.dralefenStarRatingView_imageView_five);
        fiveStar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(4);
            }
        });
    }

    /**
     * A star at index i turns yellow when stars >= i and gray otherwise. SRC_IN takes the filter
     * color but keeps the drawable's alpha, so the star shape stays. For example, setRating(2)
     * makes stars one to three yellow and stars four and five gray. A negative value would make
     * every star gray.
     */
    private void setRating(int stars) {
        this.stars = stars;
        if (stars >= 0) {
            oneStar.setColorFilter(colorYellow, PorterDuff.Mode.SRC_IN);
        } else {
            oneStar.setColorFilter(colorGray, PorterDuff.Mode.SRC_IN);
        }
        if (stars >= 1) {
            twoStar.setColorFilter(colorYellow, PorterDuff.Mode.SRC_IN);
        } else {
            twoStar.setColorFilter(colorGray, PorterDuff.Mode.SRC_IN);
        }
        if (stars >= 2) {
            threeStar.setColorFilter(colorYellow, PorterDuff.Mode.SRC_IN);
        } else {
            threeStar.setColorFilter(colorGray, PorterDuff.Mode.SRC_IN);
        }
        if (stars >= 3) {
            fourStar.setColorFilter(colorYellow, PorterDuff.Mode.SRC_IN);
        } else {
            fourStar.setColorFilter(colorGray, PorterDuff.Mode.SRC_IN);
        }
        if (stars >= 4) {
            fiveStar.setColorFilter(colorYellow, PorterDuff.Mode.SRC_IN);
        } else {
            fiveStar.setColorFilter(colorGray, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Returns the zero-based index, not a count, so a rating of five stars reads back as 4.
     */
    public int getRating() {
        return stars;
    }
}
