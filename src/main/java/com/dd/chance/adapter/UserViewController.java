/*
 * Builds the list rows for the current user's own messages: text, a "Read" label with the read
 * time when one is set, and, for messages with a URI, an image that replaces the text bubble.
 * Images are loaded with Picasso into a square of the chat image size, center-cropped and rounded,
 * and shown only once loading succeeds. setDoManualScroll arms a one-shot scroll: the next
 * successful image load for the row second from the end scrolls the list to its last item. Row
 * spacing depends on whether the row above has the same sender.
 */
package com.dd.chance.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.dd.chance.R;
import com.dd.chance.data.Message;
import com.dd.chance.utils.RoundedTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class UserViewController {

    /**
     * hh is the 12-hour clock with no AM/PM marker, so a read time of 14:05 shows as 02:05, in the
     * default time zone.
     */
    private static final SimpleDateFormat mTimeFormatter = new SimpleDateFormat("hh:mm");

    private Context mContext;
    /**
     * One-shot flag, cleared in onSuccess when the scroll fires.
     */
    private boolean mDoManualScroll;
    private MessageAdapter mAdapter;
    private LayoutInflater mLayoutInflater;
    private RoundedTransformation mRoundedTransformation;

    private int mChatItemSpace;
    private int mImageSize;

    protected UserViewController(@NotNull final Context context,
                                 @NotNull final MessageAdapter adapter) {
        mAdapter = adapter;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        // The corner radius in pixels, truncated to an int.
        int imageCornerRadius = (int) context.getResources().getDimension(R.dimen.image_corner_radius);
        mRoundedTransformation = new RoundedTransformation(imageCornerRadius, 0);

        mChatItemSpace = (int) context.getResources().getDimension(R.dimen.chat_item_space);
        mImageSize = context.getResources().getDimensionPixelSize(R.dimen.chat_image_size);
    }

    protected View initView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_message_user,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
            viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            viewHolder.txtTimeTitle = (TextView) convertView.findViewById(R.id.txtTimeTitle);
            viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
            viewHolder.messageView = convertView.findViewById(R.id.messageView);
            viewHolder.txtSpace = (Space) convertView.findViewById(R.id.txtSpace);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Message message = (Message) mAdapter.getItem(position);
        viewHolder.txtMessage.setText(message.getText());
        // A read time of 0 means not read yet; both labels are cleared so a recycled row does not
        // show an earlier message's time.
        if (message.getReadTime() != 0) {
            Date date = new Date(message.getReadTime());
            viewHolder.txtTime.setText(mTimeFormatter.format(date));
            viewHolder.txtTimeTitle.setText(mContext.getString(R.string.Read));
        } else {
            viewHolder.txtTime.setText(null);
            viewHolder.txtTimeTitle.setText(null);
        }
        // Hidden on every bind and made visible only in the load callback, so a recycled row does
        // not show an earlier image while loading.
        viewHolder.imgPhoto.setVisibility(View.GONE);

        Uri uri = message.getUri();
        if (uri != null) {
            loadCurrentUserImage(position, viewHolder, uri);
        } else {
            // Shown again explicitly because loadCurrentUserImage hides the bubble and this view
            // may be recycled from an image row.
            viewHolder.messageView.setVisibility(View.VISIBLE);
        }

        initSpace(position, viewHolder, message);
        return convertView;
    }

    /**
     * Hides the text bubble and loads the image; once the second-to-last item
     * has loaded, scrolls to the bottom if a manual scroll was requested.
     */
    private void loadCurrentUserImage(final int position,
                                      final ViewHolder viewHolder,
                                      Uri uri) {
        viewHolder.messageView.setVisibility(View.GONE);
        // The placeholder goes into imgPhoto while it is still hidden; the row appears only when
        // onSuccess makes it visible.
        Picasso.with(mContext)
                .load(uri.toString())
                .placeholder(R.drawable.rect_grey)
                .resize(mImageSize, mImageSize)
                .centerCrop()
                .transform(mRoundedTransformation)
                .into(viewHolder.imgPhoto, new Callback() {
                    @Override
                    public void onSuccess() {
                        viewHolder.imgPhoto.setVisibility(View.VISIBLE);
                        // With 10 items, the scroll fires only for the image at position 8; a load
                        // for any other position leaves the flag armed.
                        if (mDoManualScroll &&
                                position == mAdapter.getCount() - 2) {
                            mDoManualScroll = false;
                            scrollListView();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * The same rule as for stranger rows: the same non-null sender as the row above gives no gap,
     * anything else gives mChatItemSpace, and row 0 is left as inflated.
     */
    private void initSpace(int position, ViewHolder viewHolder, Message message) {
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

    private void scrollListView() {
        // Posting runs the selection after the work now on the list's message queue, and the count
        // is read when it runs, not when it was posted.
        mAdapter.getListView().post(new Runnable() {
            @Override
            public void run() {
                mAdapter.getListView().setSelection(mAdapter.getCount() - 1);
            }
        });
    }

    public void setDoManualScroll(boolean doManualScroll) {
        mDoManualScroll = doManualScroll;
    }

    private static class ViewHolder {
        private TextView txtMessage;
        private ImageView imgPhoto;
        private TextView txtTime;
        private TextView txtTimeTitle;
        private View messageView;
        private Space txtSpace;
    }
}
