/*
 * Applies the parent's rounded-corner transform, then blurs the result with BlurUtils. key()
 * combines the blur radius with the parent's key so that differently configured instances are told
 * apart.
 */
package com.dd.chance.utils;

import android.graphics.Bitmap;

public class BlurRoundedTransformation extends RoundedTransformation {

    private int mBlurRadius;
    private final String mKey;

    public BlurRoundedTransformation(int blurRadius, int cornerRadius, int margin) {
        super(cornerRadius, margin);
        mBlurRadius = blurRadius;
        mKey = "BlurRoundedTransformation(radius=" + mBlurRadius + ", " + super.key() + ")";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = super.transform(source);
        Bitmap blurBitmap = BlurUtils.blur(output, mBlurRadius);

        // Recycles the intermediate only when blur returned a new bitmap, because recycling the
        // returned instance would break it.
        if (output != blurBitmap) {
            output.recycle();
        }

        return blurBitmap;
    }

    @Override
    public String key() {
        return mKey;
    }
}
