/*
 * Counts down in one-second steps on a Handler, reporting each remaining value to a listener and
 * then reporting the end. start() runs the first step at once and each later step one second after
 * the one before.
 */
package com.dd.chance.adapter.helper;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

public class ImageViewTimer {

    private int mMaxValue;
    private int mCurrentValue;
    private TimerListener mTimerListener;
    /**
     * Created without a Looper argument, so it binds to the creating thread's looper, and every
     * tick and listener call runs on that thread.
     */
    private Handler mHandler = new Handler();
    private long mStepMillis;

    public ImageViewTimer(int maxTime, TimerListener timerListener) {
        // One extra step because the first tick decrements before reporting
        mMaxValue = maxTime + 1;
        mTimerListener = timerListener;
        mStepMillis = TimeUnit.SECONDS.toMillis(1);
    }

    /**
     * For a max time of 5, mMaxValue is 6: ticks report 5 at once, then 4, 3, 2, 1 a second apart,
     * and onTimeEnd comes one second after 1. A max time of 0 ends on the first tick.
     */
    public void start() {
        mCurrentValue = mMaxValue;
        // Clears pending ticks so a restart never leaves two countdowns running.
        mHandler.removeCallbacksAndMessages(null);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCurrentValue--;
                if (mCurrentValue == 0) {
                    mTimerListener.onTimeEnd();
                } else {
                    mTimerListener.onTimeChanged(mCurrentValue);
                    mHandler.postDelayed(this, mStepMillis);
                }
            }
        });
    }

    public interface TimerListener {

        void onTimeChanged(final int time);

        void onTimeEnd();
    }
}
