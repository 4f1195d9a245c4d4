/*
 * Shows a photo first blurred, then swapped for a sharp copy, behind a tap-to-show prompt with a
 * countdown. loadBlurredImage hides the sharp image, shows a progress bar and loads a blurred,
 * rounded copy. Only once that succeeds does it start loading the sharp copy into the hidden image
 * and show the prompt. A tap on the prompt goes to the listener, and setImageModeViewed then
 * reveals the sharp image and the counter that setTime updates.
 */
package com.dd.chance.view;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.chance.R;
import com.dd.chance.utils.BlurRoundedTransformation;
import com.dd.chance.utils.L;
import com.dd.chance.utils.RoundedTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BlurredView extends LinearLayout {

    private TextView txtViewImage;
    private TextView txtCounter;
    private ImageView imgBlurredPhoto;
    private ImageView imgPhoto;
    private View progressBar;

    private RoundedTransformation mRoundedTransformation;
    private BlurRoundedTransformation mBlurTransformation;

    /**
     * Reports taps on the prompt text only; the view does not change mode by itself on a tap.
     */
    public interface ViewImageListener {
        void onViewImageClicked();
    }

    public BlurredView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public BlurredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BlurredView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        inflate(context, R.layout.layout_blurred, this);

        setOrientation(LinearLayout.VERTICAL);

        // Corner radius in pixels, truncated to int; both transformations share it, so the blurred
        // and sharp images get matching corners.
        int imageCornerRadius = (int) context.getResources().getDimension(R.dimen.image_corner_radius);
        int imageBlurRadius = context.getResources().getInteger(R.integer.image_blur_radius);

        mRoundedTransformation = new RoundedTransformation(imageCornerRadius, 0);
        mBlurTransformation = new BlurRoundedTransformation(imageBlurRadius, imageCornerRadius, 0);

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        imgBlurredPhoto = (ImageView) findViewById(R.id.imgBlurredPhoto);

        txtViewImage = (TextView) findViewById(R.id.txtViewImage);
        txtCounter = (TextView) findViewById(R.id.txtCounter);
        progressBar = findViewById(R.id.progressBar);

        // HTML so the second line renders in a smaller font beneath the first.
        String text = "Tap to Show Picture<br><small>Self Destruct after 5s</small>";
        txtViewImage.setText(Html.fromHtml(text));
    }

    /**
     * Each call replaces the click listener, so only the latest listener is notified.
     */
    public void setViewImageListener(final ViewImageListener imageListener) {
        txtViewImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageListener.onViewImageClicked();
            }
        });
    }

    /**
     * Picasso resizes to a square of imageSize and crops the center, so 300 gives a 300 by 300
     * image before rounding.
     */
    public void loadImageNormal(int imageSize, Uri uri) {
        Picasso.with(getContext())
                .load(uri.toString())                       // load the image
                .resize(imageSize, imageSize).centerCrop()  // resize image to given size
                .noFade()                                   // no fading
                .transform(mRoundedTransformation)          // transform to round
                .into(imgPhoto);                            // load into container
    }

    public void loadBlurredImage(final int imageSize, final Uri uri) {
        // The sharp image stays hidden until setImageModeViewed, so meanwhile only the blurred
        // copy can be seen.
        imgPhoto.setVisibility(INVISIBLE);
        imgBlurredPhoto.setVisibility(VISIBLE);

        setImageModeLoading();

        Picasso.with(getContext())
                .load(uri.toString())                       // load the image
                .placeholder(R.drawable.rect_grey)          // placeholder while loading
                .resize(imageSize, imageSize).centerCrop()  // resize image to given size
                .transform(mBlurTransformation)             // blur and round image
                .into(imgBlurredPhoto, new Callback() {
                    @Override
                    public void onSuccess() {
                        L.v(String.format("loadBlurredImage onSuccess %s", uri));
                        // The sharp load is started here but not awaited, so the prompt can appear
                        // before the sharp image has arrived.
                        loadImageNormal(imageSize, uri);
                        setImageModeLoaded();
                    }

                    @Override
                    public void onError() {
                        // On error only a log entry is written; the progress bar stays visible and
                        // the prompt stays hidden.
                        L.v(String.format("loadBlurredImage onError %s", uri));
                    }
                });
    }

    public void setTime(int time) {
        // The string resource is a format pattern that takes time as its single argument.
        String text = String.format(getContext().getString(R.string.Self_Destruct), time);
        txtCounter.setText(text);
    }

    /**
     * Makes the sharp image visible; it can still be loading if this runs before loadImageNormal's
     * request finishes.
     */
    public void setImageModeViewed() {
        txtViewImage.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        imgPhoto.setVisibility(VISIBLE);
        txtCounter.setVisibility(VISIBLE);
        imgBlurredPhoto.setVisibility(INVISIBLE);
    }

    private void setImageModeLoading() {
        progressBar.setVisibility(VISIBLE);
        txtViewImage.setVisibility(GONE);
        txtCounter.setVisibility(INVISIBLE);
    }

    private void setImageModeLoaded() {
        progressBar.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the counter's space in the layout.
        txtCounter.setVisibility(INVISIBLE);
        txtViewImage.setVisibility(VISIBLE);
    }

}
