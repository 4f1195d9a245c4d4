/*
 * Feeds a RecyclerView with avatar images loaded from asset paths, each drawn over a colored oval.
 * Images are sized to the display width divided by ROW_COUNT. Colors cycle through the
 * avatar_color resource array by position. Tapping a cell reports its asset path and the color it
 * was shown with to the listener.
 */
package com.dd.chance.adapter;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dd.chance.R;
import com.dd.chance.utils.DeviceUtils;
import com.dd.chance.utils.FileUtils;
import com.dd.chance.utils.Utils;
import com.dd.chance.view.SquareImageView;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.ViewHolder> {

	/**
	 * Divides the display width to size images; the adapter does not itself set the grid's column
	 * count.
	 */
	public static final int ROW_COUNT = 3;

	private final Context mContext;

	private final String[] mAvatarArr;

	private final OnItemClickListener mListener;

	private final int mImageSize;

	private final int[] mColorRes;

	public AvatarAdapter(@NotNull final Context context, @NotNull final String[] avatarArr, @NotNull final OnItemClickListener listener) {
		mContext = context;
		mAvatarArr = avatarArr;
		mListener = listener;
		// A 1080 px wide display gives 360 px images; margins are not subtracted.
		mImageSize = DeviceUtils.getDisplayWidth(context) / ROW_COUNT;
		// Holds color resource ids, which getColor resolves to color ints on every bind.
		mColorRes = Utils.createIdArr(context, R.array.avatar_color);
	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		SquareImageView imageView = new SquareImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// getDimension returns pixels, and the cast drops any fraction.
		int margin = (int)mContext.getResources().getDimension(R.dimen.avatar_margin);
		params.topMargin = margin;
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.bottomMargin = margin;
		imageView.setLayoutParams(params);

		return new ViewHolder(imageView);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// A fresh drawable per bind lets a recycled holder take the color of its new position.
		ShapeDrawable shapeDrawable = new ShapeDrawable();
		shapeDrawable.setShape(new OvalShape());
		int color = getColor(position);
		shapeDrawable.getPaint().setColor(color);
		holder.mImageView.setBackgroundDrawable(shapeDrawable);

		Uri uri = FileUtils.createAssetUri(mAvatarArr[position]);

		Picasso.with(mContext)
				.load(uri)
				.resize(mImageSize, mImageSize)
				.centerInside()
				.into(holder.mImageView);

		// The listener is reset on every bind, so a recycled view reports its current position's
		// path and color, not those it first showed.
		createClickListener(holder, mAvatarArr[position], color);
	}

	private void createClickListener(@NotNull final ViewHolder holder, final String avatarRes, final int color) {
		holder.mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemClick(avatarRes, color);
			}
		});
	}

	private int getColor(int position) {

		// The modulo wraps colors: with 4 colors, position 5 uses index 1.
		int id = mColorRes[position % mColorRes.length];

		return mContext.getResources().getColor(id);
	}

	@Override
	public int getItemCount() {
		return mAvatarArr.length;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public SquareImageView mImageView;

		public ViewHolder(SquareImageView v) {
			super(v);
			mImageView = v;
		}
	}

	public interface OnItemClickListener {

		void onItemClick(String avatarRes, int color);
	}
}
