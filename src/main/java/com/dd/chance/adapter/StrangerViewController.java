/*
 * Builds the list rows for messages shown with the stranger layout: plain text, or, when the
 * message's URI matches a web-URL pattern, an image in a BlurredView. Tapping a blurred image
 * marks its message viewed, shows it unblurred and starts an ImageViewTimer, but only when no
 * message in the list is already viewed. Each timer tick is passed to the BlurredView being
 * viewed, and the timer's end removes that message from the adapter's list and refreshes it.
 * mViewedMessage and mBlurredView hold that one viewing session from the click until the timer
 * ends.
 */
package com.dd.chance.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.dd.chance.ChanceApplication;
import com.dd.chance.R;
import com.dd.chance.adapter.helper.ImageViewTimer;
import com.dd.chance.analytic.ChanceAnalytic;
import com.dd.chance.data.IMessage;
import com.dd.chance.data.Message;
import com.dd.chance.view.BlurredView;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StrangerViewController implements ImageViewTimer.TimerListener {

    /**
     * Receives the countdown ticks. It is set on click, and again when an already viewed message
     * is rebound, so a recycled row keeps showing the time; it is cleared in onTimeEnd.
     */
    @Nullable
    private BlurredView mBlurredView;
    /**
     * The message being viewed; onTimeEnd does nothing while this is null.
     */
    @Nullable
    private Message mViewedMessage;

    private Context mContext;
    private MessageAdapter mAdapter;
    private LayoutInflater mLayoutInflater;
    private ImageViewTimer mImageViewTimer;
    private ChanceAnalytic mChanceAnalytic;

    /**
     * Pixel height of the gap between rows from different senders, truncated from the dimension
     * value.
     */
    private int mChatItemSpace;
    private int mImageSize;
    private int mColor;

    protected StrangerViewController(@NotNull final Context context,
                                     @NotNull final MessageAdapter adapter,
                                     final int color) {
        mContext = context;
        mAdapter = adapter;
        mColor = color;

        mLayoutInflater = LayoutInflater.from(context);

        // The timer counts in one-second steps, so this resource value is the viewing time in
        // seconds.
        int viewImageMaxTime = context.getResources().getInteger(R.integer.view_image_time);
        mImageViewTimer = new ImageViewTimer(viewImageMaxTime, this);
        mChatItemSpace = (int) context.getResources().getDimension(R.dimen.chat_item_space);
        mImageSize = context.getResources().getDimensionPixelSize(R.dimen.chat_image_size);

        // The cast requires the application context to be a ChanceApplication and throws
        // otherwise.
        ChanceApplication chanceApplication = (ChanceApplication) mContext.getApplicationContext();
        mChanceAnalytic = chanceApplication.getAnalytic();
    }

    protected View initView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;

        // Views are inflated and looked up only for a new row; recycled rows reuse the holder
        // stored in the tag, so every bind below must reset visibility itself.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_message_stranger,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.rect_grey);
            // SRC_ATOP keeps the drawable's shape and alpha but replaces its color with mColor.
            drawable.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
            viewHolder.txtMessage.setBackgroundDrawable(drawable);
            viewHolder.blurredView = (BlurredView) convertView.findViewById(R.id.blurredView);
            viewHolder.txtSpace = (Space) convertView.findViewById(R.id.txtSpace);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Message message = (Message) mAdapter.getItem(position);
        viewHolder.txtMessage.setText(message.getText());
        final Uri uri = message.getUri();
        // Only URIs matching Patterns.WEB_URL are shown as images; any other URI, or none, leaves
        // the row as text.
        boolean isLink = uri != null && Patterns.WEB_URL.matcher(uri.toString()).matches();
        if (isLink) {
            viewHolder.txtMessage.setVisibility(View.GONE);
            viewHolder.blurredView.setVisibility(View.VISIBLE);
            if (message.isViewed()) {
                // A row for a viewed message is re-captured here because the list may have rebound
                // the message into a different view than the one that was clicked.
                mBlurredView = viewHolder.blurredView;
                mBlurredView.setImageModeViewed();
                mBlurredView.loadImageNormal(mImageSize, uri);
            } else {
                viewHolder.blurredView.loadBlurredImage(mImageSize, uri);
            }
        } else {
            // Both visibilities are set on every bind because a recycled row may previously have
            // shown the other kind of message.
            viewHolder.blurredView.setVisibility(View.GONE);
            viewHolder.txtMessage.setVisibility(View.VISIBLE);
        }
        initSpace(position, viewHolder, message);

        // Re-attached on every bind so the listener captures this row's current message and view
        // rather than those of an earlier position.
        setViewImageListener(viewHolder.blurredView, message);
        return convertView;
    }

    @Override
    public void onTimeChanged(final int time) {
        if (mBlurredView != null) {
            mBlurredView.setTime(time);
        }
    }

    @Override
    public void onTimeEnd() {
        if (mViewedMessage != null) {
            // With normal transcript mode, the list scrolls to the bottom on the coming data
            // change only if the last item is already visible.
            mAdapter.getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            mAdapter.getMessageList().remove(mViewedMessage);
            mAdapter.notifyDataSetChanged();

            mViewedMessage = null;
            mBlurredView = null;
        }
    }

    private void setViewImageListener(final BlurredView blurredView, final Message message) {
        blurredView.setViewImageListener(new BlurredView.ViewImageListener() {
            @Override
            public void onViewImageClicked() {
                // Only one image can be viewed at a time: a viewed message stays in the list until
                // the timer ends and removes it, so clicks before then are ignored.
                if (!haveViewedItems()) {
                    mViewedMessage = message;
                    mViewedMessage.setViewed(true);
                    mBlurredView = blurredView;
                    mBlurredView.setImageModeViewed();
                    // start() cancels any pending ticks and restarts the countdown from the full
                    // time.
                    mImageViewTimer.start();

                    mChanceAnalytic.sendEvent("Capture",
                            "User clicked on received image");
                }
            }
        });
    }

    /**
     * Reads the row above through the adapter, so the item at position - 1 must also be a Message
     * or the cast fails.
     */
    private void initSpace(int position, ViewHolder viewHolder, Message message) {
        // Row 0 keeps the layout's own spacing. The same sender as the row before collapses the gap
        // to 0, and a null sender id always gets the full gap.
        if (position != 0) {
            Message previousMessage = (Message) mAdapter.getItem(position - 1);
            ViewGroup.LayoutParams layoutParams = viewHolder.txtSpace.getLayoutParams();
            if (previousMessage.getUserId() != null &&
                    previousMessage.getUserId().equals(message.getUserId())) {
                layoutParams.height = 0;
            } else {
                layoutParams.height = mChatItemSpace;
            }
        }
    }

    /**
     * Scans the whole list, skipping IMessage entries that are not Message, and stops at the first
     * viewed one; an empty list gives false.
     */
    private boolean haveViewedItems() {
        List<IMessage> messageList = mAdapter.getMessageList();
        for (IMessage item : messageList) {
            if (!(item instanceof Message)) {
                continue;
            }
            Message message = (Message) item;
            if (message.isViewed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches the row's subviews so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        private TextView txtMessage;
        private BlurredView blurredView;
        private Space txtSpace;
    }
}
