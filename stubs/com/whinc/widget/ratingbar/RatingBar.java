// Stand-in for the whinc RatingBar widget (com.whinc.widget.ratingbar): a row of five framework
// star images; a click or touch on a star sets the count and reports it to the listener as
// onChange(bar, newCount, previousCount).
package com.whinc.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Lights stars up to the count, which setCount clamps to 0 to 5, so 7 gives 5. A click or touch
 * release on star i rates i + 1 and notifies the listener even when the count is unchanged. A
 * release sends the star a cancel and is consumed, so no click follows.
 */
public class RatingBar extends LinearLayout {
    private static final int MAX_COUNT = 5;

    /** Called with the new count first and the count before the change second. */
    public interface OnRatingChangeListener {
        void onChange(RatingBar ratingBar, int count, int previousCount);
    }

    private final ImageView[] stars = new ImageView[MAX_COUNT];
    private int count;
    private boolean touchRating = true;
    private boolean clickRating = true;
    private OnRatingChangeListener listener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MAX_COUNT; i++) {
            final int position = i;
            ImageView star = new ImageView(context);
            star.setClickable(true);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled() && clickRating) {
                        rate(position + 1);
                    }
                }
            });
            star.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() != MotionEvent.ACTION_UP || !isEnabled() || !touchRating) {
                        return false;
                    }
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(cancel);
                    cancel.recycle();
                    rate(position + 1);
                    return true;
                }
            });
            stars[i] = star;
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        updateStars();
    }

    private void rate(int newCount) {
        int previous = count;
        setCount(newCount);
        if (listener != null) {
            listener.onChange(this, count, previous);
        }
    }

    private void updateStars() {
        for (int i = 0; i < MAX_COUNT; i++) {
            stars[i].setImageResource(i < count
                    ? android.R.drawable.btn_star_big_on
                    : android.R.drawable.btn_star_big_off);
        }
    }

    public void setCount(int count) {
        this.count = Math.max(0, Math.min(MAX_COUNT, count));
        updateStars();
    }

    public int getCount() {
        return count;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setTouchRating(boolean touchRating) {
        this.touchRating = touchRating;
    }

    public void setClickRating(boolean clickRating) {
        this.clickRating = clickRating;
    }
}
