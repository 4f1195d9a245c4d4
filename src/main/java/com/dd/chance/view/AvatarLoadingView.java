/*
 * Cycles the square image through random avatar pictures on randomly colored oval backgrounds
 * until stopped. start() loads the color and avatar arrays and posts a runnable that queues one
 * asset decode on a background thread and then reschedules itself 400 ms later. Each finished
 * decode is posted back to the view, which recolors the background and shows the bitmap together.
 * start() must run before the first tick, since both random pickers read the arrays it fills.
 */
package com.dd.chance.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.util.AttributeSet;

import com.dd.chance.R;
import com.dd.chance.utils.BitmapUtils;
import com.dd.chance.utils.Utils;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AvatarLoadingView extends SquareImageView {

    private static final long ANIMATION_DELAY = 400;

    /**
     * A single worker thread, so decodes run one at a time in the order the ticks submit them.
     */
    private ExecutorService mExecutorService;

    private Handler mHandler;

    private Runnable mRunnable;

    private int[] mColorRes;

    private String[] mMaleAvatarArr;

    private String[] mFemaleAvatarArr;

    public AvatarLoadingView(Context context) {
        super(context);

        init();
    }

    public AvatarLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public AvatarLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        mExecutorService = Executors.newSingleThreadExecutor();
        mHandler = new Handler();
        // The runnable reposts itself after each change, forming the loop that stop() breaks by
        // clearing the handler queue.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                changeImage();

                mHandler.postDelayed(mRunnable, ANIMATION_DELAY);
            }
        };
    }

    public void start() {
        mColorRes = Utils.createIdArr(getContext(), R.array.avatar_color);
        mMaleAvatarArr = getResources().getStringArray(R.array.male_avatar);
        mFemaleAvatarArr = getResources().getStringArray(R.array.female_avatar);

        mHandler.post(mRunnable);
    }

    public void stop() {
        // Clears only this handler's queue; a decode already submitted still delivers its bitmap
        // through the view's own post(), then the decode thread ends.
        mHandler.removeCallbacksAndMessages(null);
        mExecutorService.shutdown();
    }

    private void changeImage() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; only the decode happens here, and the view changes go
                // through post() so they run on the UI thread.
                final Bitmap bitmap = BitmapUtils.decodeAsset(getContext(), getRandomAvatar());

                post(new Runnable() {
                    @Override
                    public void run() {
                        changeBackground();
                        setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private void changeBackground() {
        ShapeDrawable shapeDrawable;
        // Reuses an existing background, which must then be a ShapeDrawable; the first call
        // creates the oval, and later calls only change its paint color.
        if (getBackground() == null) {
            shapeDrawable = new ShapeDrawable();
            shapeDrawable.setShape(new OvalShape());
        } else {
            shapeDrawable = (ShapeDrawable) getBackground();
        }
        shapeDrawable.getPaint().setColor(getRandomColor());
        setBackgroundDrawable(shapeDrawable);
    }

    private String getRandomAvatar() {
        Random random = new Random();
        boolean isMale = random.nextBoolean();
        int index = random.nextInt(mMaleAvatarArr.length);
        return isMale ? mMaleAvatarArr[index] : mFemaleAvatarArr[index];
    }

    private int getRandomColor() {
        Random random = new Random();
        // With five colors, for example, nextInt(5) yields 0 to 4, and the resource id at that
        // index is resolved to a color value.
        int index = random.nextInt(mColorRes.length);
        return getResources().getColor(mColorRes[index]);
    }

}
