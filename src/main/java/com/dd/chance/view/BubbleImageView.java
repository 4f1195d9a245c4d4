/*
 * Animates a colored bubble open and shut by tweening its layout height, and closes it by itself
 * after a timeout. show() and hide() act only when the visible flag holds the opposite state. Each
 * runs a 500 ms decelerating animation between 0 and the bubble height dimension. The flag changes
 * only when an animation ends, and that end also rearms a five-second timer that calls hide(null).
 * After a hide the timer still fires, but hide then finds the bubble not visible and does nothing.
 */
package com.dd.chance.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.dd.chance.R;
import com.dd.chance.utils.BitmapUtils;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class BubbleImageView extends ImageView {

    /**
     * Called on every animation frame, after the new height has been applied and a layout
     * requested.
     */
    public interface AnimationListener {
        void onUpdate();
    }

    private static final int ANIMATION_TIME = 500;
    private static final int BUBBLE_VISIBLE_TIMEOUT = 5;

    /**
     * Static, so every bubble posts to one handler, bound to the looper of the thread that first
     * loads this class; each instance removes only its own runnable.
     */
    private static Handler sHandler = new Handler();

    private boolean mIsVisible;

    private Runnable mRunnable;

    public BubbleImageView(Context context) {
        super(context);
        init();
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                hide(null);
            }
        };
    }

    /**
     * Decodes the bubble drawable and hands it, this view and the color to BitmapUtils;
     * CENTER_INSIDE scales the image down to fit without cropping.
     */
    public void initView(int color) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bubble);
        BitmapUtils.changeColor(bitmap, this, color);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void show(@Nullable AnimationListener listener) {
        if (!isVisible()) {
            int size = (int) getResources().getDimension(R.dimen.chat_bubble_height);
            resizeHeight(0, size, listener);
        }
    }

    public void hide(@Nullable AnimationListener listener) {
        if (isVisible()) {
            int size = (int) getResources().getDimension(R.dimen.chat_bubble_height);
            resizeHeight(size, 0, listener);
        }
    }

    private void resizeHeight(final int from, final int to, @Nullable final AnimationListener listener) {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // For example, show() with a 40 px bubble height animates 0 to 40 over 500 ms, moving fast
        // at first and slowing near 40.
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                // The same LayoutParams object is written on each frame; requestLayout makes the
                // new height take effect.
                layoutParams.height = value;
                requestLayout();

                if (listener != null) {
                    listener.onUpdate();
                }
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //Do nothing
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Any nonzero target counts as visible, so a completed show sets the flag and a
                // completed hide clears it.
                mIsVisible = to != 0;
                startBubbleTimeout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //Do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //Do nothing
            }
        });
        anim.setDuration(ANIMATION_TIME);
        anim.start();
    }

    private void cancelBubbleTimeout() {
        sHandler.removeCallbacks(mRunnable);
    }

    private void startBubbleTimeout() {
        // A timeout still pending from an earlier show or hide would cut this one short.
        cancelBubbleTimeout();
        // A BUBBLE_VISIBLE_TIMEOUT of 5 converts to 5000 ms.
        sHandler.postDelayed(mRunnable, TimeUnit.SECONDS.toMillis(BUBBLE_VISIBLE_TIMEOUT));
    }

}
