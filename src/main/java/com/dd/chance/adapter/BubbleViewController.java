/*
 * Builds and drives the bubble row in MessageAdapter's list, tinted with the color given at
 * construction. initView inflates the row only when no view is offered for reuse and keeps its
 * BubbleImageView. showBubble and hideBubble act on that view and do nothing before it exists.
 * While the show animation updates, the list is scrolled to its last row.
 */
package com.dd.chance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dd.chance.R;
import com.dd.chance.view.BubbleImageView;

import org.jetbrains.annotations.NotNull;

public class BubbleViewController {

	private Context mContext;

	private MessageAdapter mMessageAdapter;

	private BubbleImageView mBubbleImageView;

	private int mColor;

	public BubbleViewController(@NotNull final Context context, @NotNull final MessageAdapter messageAdapter, final int color) {
		mContext = context;
		mMessageAdapter = messageAdapter;
		mColor = color;
	}

	public View initView(View convertView, final ViewGroup parent) {
		// Only a fresh inflate replaces mBubbleImageView; a reused convertView keeps the stored
		// reference.
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			convertView = layoutInflater.inflate(R.layout.item_message_bubble, parent, false);

			mBubbleImageView = (BubbleImageView)convertView.findViewById(R.id.imgBubble);
			mBubbleImageView.initView(mColor);
		}

		return convertView;
	}

	public void showBubble() {
		if (mBubbleImageView != null) {
			mBubbleImageView.show(new BubbleImageView.AnimationListener() {
				@Override
				public void onUpdate() {
					scrollListView();
				}
			});
		}
	}

	public void hideBubble() {
		if (mBubbleImageView != null) {
			mBubbleImageView.hide(null);
		}
	}

	private void scrollListView() {
		// Posted to the list so setSelection runs after the current work on its thread; getCount()
		// - 1 is the last row.
		mMessageAdapter.getListView().post(new Runnable() {
			@Override
			public void run() {
				mMessageAdapter.getListView().setSelection(mMessageAdapter.getCount() - 1);
			}
		});
	}
}
