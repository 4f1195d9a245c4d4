/*
 * Backs the chat ListView with a list of IMessage items that starts as a single BubbleMessage.
 * setData rebuilds the list as a bubble followed by the given messages. addData inserts each new
 * message just before the current last item. getItemViewType sorts each row as the current user's
 * message, a stranger's message or the bubble by comparing user ids, and getView hands the row to
 * the matching controller. The controllers get this adapter so they can reach the list view and
 * the item count.
 */
package com.dd.chance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dd.chance.activity.BaseActivity;
import com.dd.chance.data.BubbleMessage;
import com.dd.chance.data.IMessage;
import com.dd.chance.data.Message;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MessageAdapter extends BaseAdapter {

	/**
	 * Must equal the number of distinct values getItemViewType returns, here 0, 1 and 2.
	 */
	private static final int VIEW_TYPE_COUNT = 3;

	private static final int VIEW_TYPE_CURRENT_USER = 0;

	private static final int VIEW_TYPE_STRANGER = 1;

	private static final int VIEW_TYPE_BUBBLE = 2;

	private Context mContext;

	private ListView mListView;

	private String mCurrentUserId;

	private List<IMessage> mMessageList;

	private UserViewController mUserViewController;

	private StrangerViewController mStrangerViewController;

	private BubbleViewController mBubbleViewController;

	public MessageAdapter(@NotNull final ListView listView, @NotNull final BaseActivity activity, @NotNull final String currentUserId) {
		mContext = activity.getApplicationContext();
		mCurrentUserId = currentUserId;
		mListView = listView;

		mMessageList = new ArrayList<>();
		mMessageList.add(new BubbleMessage());

		int color = activity.getChanceTheme().getColor();
		mStrangerViewController = new StrangerViewController(mContext, this, color);
		mUserViewController = new UserViewController(mContext, this);
		mBubbleViewController = new BubbleViewController(mContext, this, color);
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so rows do not react to clicks or selection.
		return false;
	}

	public ListView getListView() {
		return mListView;
	}

	public List<IMessage> getMessageList() {
		return mMessageList;
	}

	public void setData(@NotNull final List<Message> messageList) {
		mMessageList.clear();
		mMessageList.add(new BubbleMessage());
		mMessageList.addAll(messageList);
		notifyDataSetChanged();
	}

	public void addData(@NotNull final Message message) {
		// Transcript mode makes the list scroll to the bottom as rows are added.
		getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// Manual scrolling is asked for only when the message carries a uri.
		mUserViewController.setDoManualScroll(message.getUri() != null);
		// The insert index is getCount() - 1: a list holding only the bubble becomes [message,
		// bubble].
		mMessageList.add(getCount() - 1, message);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMessageList.size();
	}

	@Override
	public IMessage getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		IMessage message = getItem(position);

		if (message instanceof BubbleMessage) {
			viewType = VIEW_TYPE_BUBBLE;
		} else {
			// Any item that is not a BubbleMessage is cast to Message; a null userId gives the
			// stranger type, since equals returns false.
			String userId = ((Message)message).getUserId();
			viewType = mCurrentUserId.equals(userId) ? VIEW_TYPE_CURRENT_USER : VIEW_TYPE_STRANGER;
		}

		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = null;
		switch (getItemViewType(position)) {
			case VIEW_TYPE_STRANGER:
				resultView = mStrangerViewController.initView(position, convertView, parent);
				break;
			case VIEW_TYPE_CURRENT_USER:
				resultView = mUserViewController.initView(position, convertView, parent);
				break;
			case VIEW_TYPE_BUBBLE:
				resultView = mBubbleViewController.initView(convertView, parent);
				break;
		}

		return resultView;
	}

	public BubbleViewController getBubbleViewController() {
		return mBubbleViewController;
	}

	public IMessage getLastItem() {
		// With [m1, bubble] this returns m1; with the bubble alone the index is -1 and get throws
		// IndexOutOfBoundsException.
		return getItem(getCount() - 2);
	}
}
