/*
 * A horizontal row of five TextView stars showing a whole-number rating from 0 to 5. The
 * constructor adds the five children before setRating(0) runs, because setRating reads them back
 * by index and recolors each one.
 */
package com.valtabex.android.common.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 星级（整数）
 */
public class ProperRatingBar extends LinearLayout {
    private static final int STARS = 5;
    private int rating;

    public ProperRatingBar(Context context) {
        this(context, null);
    }

    public ProperRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProperRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) addView(new TextView(context));
        setRating(0);
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        // The value is clamped into 0..5 first. For example, setRating(7) stores 5 and
        // setRating(-2) stores 0. Stars whose index is below the stored value are drawn filled.
        this.rating = Math.max(0, Math.min(STARS, rating));
        for (int i = 0; i < STARS; i++) {
            TextView star = (TextView) getChildAt(i);
            star.setText(i < this.rating ? "★" : "☆");
            star.setTextColor(i < this.rating ? 0xFFFFA000 : 0xFFBDBDBD);
        }
    }
}
