/*
 * Shows and hides the image with a 300 ms animation that scales and fades it together. show waits
 * 600 ms and drops a queued hide, while hide drops a queued show and posts its task to run right
 * away. Both tasks are kept in final fields, so removeCallbacks can find the same instances that
 * were posted.
 */
package com.belriria.keeperclient.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * fab悬浮按钮
 */

public final class FloatActionButton extends AppCompatImageView {

    private static final int ANIM_TIME = 300;

    public FloatActionButton(Context context) {
        super(context);
    }

    public FloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        removeCallbacks(mHideRunnable);
        postDelayed(mShowRunnable, 600);

    }

    public void hide() {
        removeCallbacks(mShowRunnable);
        post(mHideRunnable);
    }

    private final Runnable mShowRunnable = () -> {

        // Only INVISIBLE is undone here, so a GONE button stays hidden while its alpha and scale
        // animate.
        if (getVisibility() == View.INVISIBLE) {
            setVisibility(View.VISIBLE);
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(ANIM_TIME);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            setAlpha(value);
            setScaleX(value);
            setScaleY(value);
        });
        animator.start();
    };

    private final Runnable mHideRunnable = () -> {
        // A hide that arrives while the button is already INVISIBLE does not replay the fade.
        if (getVisibility() == View.INVISIBLE) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(ANIM_TIME);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            setAlpha(value);
            setScaleX(value);
            setScaleY(value);

            // ofFloat(1, 0) ends on exactly 0, so the view becomes INVISIBLE only on the last
            // animation frame.
            if (value == 0) {
                setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    };
}
