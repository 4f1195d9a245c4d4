/*
 * Runs one chat with a stranger over the socket connection inherited from SocketActivity. Outgoing
 * text and images are added to MessageAdapter at once and sent as socket events; incoming events
 * become adapter rows, a typing bubble, read marks or notifications. The stranger comes from the
 * start intent and mCurrentUserId from ChancePreferences, and both feed every outgoing payload. An
 * image is sent in three stages: a preview activity returns a file uri, SignImageRequest gets a
 * signed target, and UploadImageRequest sends the file; only after that is an "image" event
 * emitted. The Leave dialog, Next and onDestroy each call performCleanUp.
 */
package com.dd.chance.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.chance.ChanceNotificationManager;
import com.dd.chance.ChancePreferences;
import com.dd.chance.R;
import com.dd.chance.adapter.MessageAdapter;
import com.dd.chance.data.Avatar;
import com.dd.chance.data.IMessage;
import com.dd.chance.data.Message;
import com.dd.chance.data.User;
import com.dd.chance.fragment.dialog.DialogManager;
import com.dd.chance.fragment.dialog.PhotoFragment;
import com.dd.chance.http.request.SignImageRequest;
import com.dd.chance.http.request.UploadImageRequest;
import com.dd.chance.http.socketio.SocketParams;
import com.dd.chance.http.socketio.SocketParser;
import com.dd.chance.http.socketio.params.ImageParams;
import com.dd.chance.http.socketio.params.RichMessage;
import com.dd.chance.utils.BitmapUtils;
import com.dd.chance.utils.DeviceUtils;
import com.dd.chance.utils.FileUtils;
import com.dd.chance.utils.L;
import com.dd.chance.utils.Utils;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChatActivity extends SocketActivity implements View.OnClickListener, PhotoFragment.Listener {

    /**
     * Key under which start stores the stranger; getStranger reads the same key back.
     */
    private static final String EXTRAS_STRANGER = "EXTRAS_STRANGER";
    /**
     * Null until the first getStranger call, then cached for the rest of the activity.
     */
    private User mStranger;
    private MessageAdapter mAdapter;
    private EditText mInputMessage;
    private ImageView mImgSend;
    /**
     * Read once in onCreate. The adapter uses it to mark our own rows, and it is the source user
     * id in every outgoing payload.
     */
    private String mCurrentUserId;
    /**
     * Set once a typing_notification is emitted and cleared only by onSendClicked, so at most one
     * typing event goes out per message being composed.
     */
    private boolean mIsTypingNotificationSent;
    /**
     * True between onPause and onResume. While it is set, received messages, images and a
     * stranger's disconnect also raise system notifications.
     */
    private boolean mIsAppInBackground;

    /**
     * Both request codes are handled the same way in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 1000;
    private static final int REQUEST_CODE_GALLERY = 2000;

    /**
     * The user is passed as a parcelable extra, which getStranger reads back with
     * getParcelableExtra.
     */
    public static void start(@NotNull Context context, @NotNull User destination) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRAS_STRANGER, destination);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_chat);

        final ChancePreferences preferences = new ChancePreferences(getApplicationContext());
        mCurrentUserId = preferences.getUser().getId();

        // Must run after mCurrentUserId is set, because initView builds the adapter with it.
        initActionBar();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From now until onResume, incoming events also produce notifications.
        setAppInBackground(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAppInBackground(false);
        // Removes notifications that were raised while the chat was paused.
        ChanceNotificationManager.cleanNotification(getApplicationContext());
    }

    /**
     * The extra is present only when the activity was opened through start, which always sets it.
     */
    @NotNull
    private User getStranger() {
        if (mStranger == null) {
            mStranger = getIntent().getParcelableExtra(EXTRAS_STRANGER);
        }

        return mStranger;
    }

    private void initView() {
        final View imgCamera = findViewById(R.id.imgCamera);
        imgCamera.setOnClickListener(this);

        final ListView listView = (ListView) findViewById(R.id.listView);
        final View header = createHeader();
        // The header is added before setAdapter and is not selectable, so the stranger's avatar
        // and name scroll as the list's first row.
        listView.addHeaderView(header, null, false);

        mAdapter = new MessageAdapter(listView, this, mCurrentUserId);
        listView.setAdapter(mAdapter);

        mImgSend = (ImageView) findViewById(R.id.imgSend);
        mImgSend.setOnClickListener(this);
        // Starts disabled; the TextWatcher enables it once the field has text.
        mImgSend.setEnabled(false);

        initInputView();
    }

    private void initInputView() {
        mInputMessage = (EditText) findViewById(R.id.inputMessage);
        mInputMessage.setImeActionLabel(getString(R.string.SEND), EditorInfo.IME_ACTION_SEND);
        mInputMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // IME_NULL covers an Enter key event, so both the keyboard's Send action and Enter
                // go through onSendClicked.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) {
                    onSendClicked();
                    handled = true;
                }
                return handled;
            }
        });
        mInputMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Emits only on the first change that leaves non-empty text. The flag stays set
                // until the next send, so further typing, or clearing the field, sends nothing
                // more.
                if (!mIsTypingNotificationSent) {

                    if (!TextUtils.isEmpty(mInputMessage.getText())) {

                        final String param = SocketParams.typing(mCurrentUserId);
                        emmit("typing_notification", param);

                        mIsTypingNotificationSent = true;
                    }
                }

                // Send follows emptiness. The setText(null) in onSendClicked comes back through
                // here and disables the button again.
                if (TextUtils.isEmpty(mInputMessage.getText())) {
                    mImgSend.setEnabled(false);
                } else {
                    mImgSend.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void doSendMessage(@NotNull String text) {
        // The same id goes to the local Message and the RichMessage, so a later
        // delivery_rm_confirmed can find this row in onMessageRead.
        final String messageId = DeviceUtils.randomUUID();

        // Add message to adapter
        final Message message = new Message();
        message.setUserId(mCurrentUserId);
        message.setId(messageId);
        message.setText(text);
        // The row is shown before the event is emitted, whatever happens to the emit.
        mAdapter.addData(message);

        final RichMessage richMessage = new RichMessage();
        richMessage.setMessageId(messageId);
        richMessage.setMessage(text);
        richMessage.setSourceUserId(mCurrentUserId);
        richMessage.setDestinationUserId(getStranger().getId());

        emmit("rich_message", richMessage.toJson());

        getAnalytic().sendEvent("Message", "Sent");
    }

    private void initStrangerAvatarView(@NotNull ImageView imgAvatarStranger) {

        final Context context = getApplicationContext();
        final User stranger = getStranger();
        final Avatar strangerAvatar = stranger.getAvatar();

        // When the stranger's avatar lacks a color or userpic, a random background color and a
        // random bundled image are used instead of the stranger's own avatar.
        if (isiPhoneUser()) {

            final ShapeDrawable shape = new ShapeDrawable();
            shape.setShape(new OvalShape());
            shape.getPaint().setColor(getRandomColor());

            imgAvatarStranger.setBackgroundDrawable(shape);

            final Uri imageUri = getRandomUri();
            // A third of the display width, so a 1080 px wide screen gives a 360×360 box;
            // centerInside keeps the aspect ratio within it.
            final int size = DeviceUtils.getDisplayWidth(context) / 3;

            Picasso.with(context).load(imageUri).resize(size, size).centerInside().into(imgAvatarStranger);
        } else {

            final int color = strangerAvatar.getColorInt();
            final String imagePath = FileUtils.pathFromUserpicNumber(strangerAvatar, getActivity());

            // With no userpic path, the view keeps whatever the layout gave it.
            if (imagePath != null) {
                final ShapeDrawable shape = new ShapeDrawable();
                shape.setShape(new OvalShape());
                shape.getPaint().setColor(color);

                imgAvatarStranger.setBackgroundDrawable(shape);

                final Uri imageUri = FileUtils.createAssetUri(imagePath);
                final int size = DeviceUtils.getDisplayWidth(context) / 3;

                Picasso.with(context).load(imageUri).resize(size, size).centerInside().into(imgAvatarStranger);
            }
        }
    }

    private View createHeader() {

        final User stranger = getStranger();

        // Inflated with no parent; the ListView gives the header its layout params when it is
        // added.
        final View header = getLayoutInflater().inflate(R.layout.header_chat, null);

        final TextView txtChattingWith = (TextView) header.findViewById(R.id.txtChattingWith);
        final TextView txtName = (TextView) header.findViewById(R.id.txtName);

        // In the random-avatar case the name and the "chatting with" label are hidden, because
        // there is no username to show.
        if (isiPhoneUser()) {
            txtName.setVisibility(View.GONE);
            txtChattingWith.setVisibility(View.GONE);
        } else {
            txtName.setText(stranger.getUsername());
            txtName.setTextColor(getChanceTheme().getColor());
        }

        final ImageView imgAvatar = (ImageView) header.findViewById(R.id.imgAvatarStranger);
        initStrangerAvatarView(imgAvatar);

        return header;
    }

    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        // Without an action bar, all of this is skipped, including the nickname text below.
        if (actionBar != null) {

            final View customView = getLayoutInflater().inflate(R.layout.ab_chat, null);

            final TextView txtLeave = (TextView) customView.findViewById(R.id.txtLeave);
            txtLeave.setOnClickListener(this);

            final TextView txtNext = (TextView) customView.findViewById(R.id.txtNext);
            txtNext.setOnClickListener(this);

            actionBar.setCustomView(customView);
            // Only the custom view is shown; no title or home icon.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayHomeAsUpEnabled(false);

            // Looked up in the activity content, not in customView.
            final TextView txtStrangerNickname = (TextView) findViewById(R.id.txtStrangerNickname);
            if (!isiPhoneUser()) {
                txtStrangerNickname.setText(getStranger().getUsername());
            }
        }
    }

    /**
     * True when the stranger's avatar has no color or no userpic. This one test decides hidden
     * names, a random avatar and null names in notifications.
     */
    private boolean isiPhoneUser() {
        final Avatar avatar = getStranger().getAvatar();
        return avatar.getColor() == null || avatar.getUserpic() == null;
    }

    private Uri getRandomUri() {
        final Random r = new Random();
        // A coin flip picks the male or female array, then nextInt picks a uniform index; an array
        // of 8 entries gives an index from 0 to 7.
        final boolean isMale = r.nextBoolean();

        final Uri uri;

        if (isMale) {
            final String[] imageUrls = getResources().getStringArray(R.array.male_avatar);
            final int imageNumber = r.nextInt(imageUrls.length);
            uri = FileUtils.createAssetUri(imageUrls[imageNumber]);
        } else {
            final String[] imageUrls = getResources().getStringArray(R.array.female_avatar);
            final int imageNumber = r.nextInt(imageUrls.length);
            uri = FileUtils.createAssetUri(imageUrls[imageNumber]);
        }

        return uri;
    }


    private int getRandomColor() {

        // The array holds color resource ids, which getColor resolves to an ARGB int.
        final int[] colorArr = Utils.createIdArr(getActivity().getApplicationContext(), R.array.avatar_color);

        final Random r = new Random();
        final int colorNumber = r.nextInt(colorArr.length);
        return getResources().getColor(colorArr[colorNumber]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Both preview screens return the file uri under
        // GalleryPreviewActivity.EXTRAS_URI.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                case REQUEST_CODE_GALLERY:
                    Bundle bundle = data.getExtras();
                    final Uri uri = bundle.getParcelable(GalleryPreviewActivity.EXTRAS_URI);
                    doSendImageMessage(uri);
                    break;
            }
        }
    }

    /**
     * The row shows the local file uri straight away; signing and uploading follow in the
     * background.
     */
    private void doSendImageMessage(@NotNull Uri uri) {
        // Add message to adapter
        final Message message = new Message();
        message.setUserId(mCurrentUserId);
        message.setUri(uri);
        mAdapter.addData(message);

        doSignUploadRequest(message);

        getAnalytic().sendEvent("Message", "Sent with images");
    }

    /**
     * The listeners give no retry on failure, so the image stays only as a local row.
     */
    private void doSignUploadRequest(@NotNull final Message message) {
        final SignImageRequest signImageRequest = new SignImageRequest(getApplicationContext());
        signImageRequest.run(new SignImageRequest.Listener() {
            @Override
            public void onResponse(@Nullable SignImageRequest.ResponseData data) {
                // A refused sign request gives no data, and so nothing to upload.
                if (data != null) {
                    doUploadImageRequest(data, message);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void doUploadImageRequest(@NotNull SignImageRequest.ResponseData data, @NotNull final Message message) {

        // This name is what goes out in the "image" event, and the receiver builds the download
        // URL from it in onImageReceived.
        final String amazonFileUrl = data.getFilename();

        final File file = new File(message.getUri().getPath());
        // Read before the upload; only outWidth and outHeight are used later, in onImageUploaded.
        final BitmapFactory.Options options = BitmapUtils.decodeFileOptions(file.getPath());

        final String signedRequest = data.getSignedRequest();

        final UploadImageRequest request = new UploadImageRequest(getApplicationContext(), signedRequest, file);
        request.run(new UploadImageRequest.Listener() {
            @Override
            public void onResponse() {
                // The event is emitted only after the upload reports success.
                onImageUploaded(amazonFileUrl, options);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * The message id here is new: the local image Message was created without an id, so a read
     * confirmation cannot match it.
     */
    private void onImageUploaded(@NotNull String filename, @NotNull final BitmapFactory.Options options) {
        final int timeinterval = getResources().getInteger(R.integer.view_image_time);

        final ImageParams params = new ImageParams();
        params.setSourceUserId(mCurrentUserId);
        params.setMessageId(DeviceUtils.randomUUID());
        params.setImageId(DeviceUtils.randomUUID());
        params.setFilename(filename);
        // The view time comes from a resource and, like the width and height, is sent as a string.
        params.setTimeinterval(String.valueOf(timeinterval));
        params.setWidth(String.valueOf(options.outWidth));
        params.setHeight(String.valueOf(options.outHeight));

        final String imageEmmitParams = SocketParams.image(params);
        emmit("image", imageEmmitParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtLeave:
                getAnalytic().sendEvent("Capture", "Clicked leave");
                DialogManager.showLeaveFragment(this);
                break;

            case R.id.txtNext:
                getAnalytic().sendEvent("User", "Next Action");
                // The exit event and disconnect run before the search screen opens.
                performCleanUp();
                StrangerSearchActivity.start(getActivity());
                finish();
                break;

            case R.id.imgCamera:
                getAnalytic().sendEvent("Capture", "Add attachment");
                DialogManager.showPhotoFragment(this);
                break;

            case R.id.imgSend:
                onSendClicked();
                break;
        }
    }

    private void onSendClicked() {
        // Reset first, so the first character typed after any send, even an empty one, emits a
        // typing notification again.
        mIsTypingNotificationSent = false;

        final String text = mInputMessage.getText().toString();

        // Clean input
        mInputMessage.setText(null);

        if (TextUtils.isEmpty(text)) {
            return;
        }

        doSendMessage(text);
    }

    @Override
    public void onPositiveButtonClicked(int dialogId) {
        super.onPositiveButtonClicked(dialogId);
        switch (dialogId) {

            // On a confirmed leave, only the cleanup runs here.
            case DialogManager.ID_LEAVE:
                performCleanUp();
                break;
        }
    }

    /**
     * super is never called, so Back only opens the leave dialog and never closes the activity by
     * itself.
     */
    @Override
    public void onBackPressed() {
        DialogManager.showLeaveFragment(this);
    }

    @Override
    protected void onDestroy() {
        performCleanUp();
        super.onDestroy();
    }

    /**
     * want_exit is emitted before disconnect, while the connection is still open.
     */
    private void performCleanUp() {
        emmit("want_exit");
        disconnect();
    }

    @Override
    protected void onEventUI(@NotNull String event, @Nullable JsonObject json) {
        super.onEventUI(event, json);
        switch (event) {
            case "image":

                if (json != null) {
                    final ImageParams imageParams = SocketParser.image(json);
                    onImageReceived(imageParams);
                }
                break;

            case "rich_message":
                if (json != null) {
                    final RichMessage richMessage = RichMessage.fromJson(json);
                    onMessageReceived(richMessage);

                    // Acknowledges receipt with the same message id.
                    final String param = SocketParams.messageReceived(richMessage.getMessageId());
                    emmit("received_rich_message", param);
                }
                break;

            case "typing_notification":
                // The bubble stays up until onMessageReceived hides it.
                showBubble();
                break;

            case "target_disconnected":
                // The dialog comes from SocketActivity; a paused chat also gets a notification.
                if (isAppInBackground()) {
                    ChanceNotificationManager.showLeftChatNotification(getApplicationContext(), isiPhoneUser() ? null : getStranger().getUsername());
                }
                break;

            case "delivery_rm_confirmed":
                // The payload is parsed only to get the id of the message that was read.
                final RichMessage richMessage = RichMessage.fromJson(json);
                onMessageRead(richMessage.getMessageId());
                break;
        }
    }

    @Override
    public void onGallerySelected() {
        GalleryPreviewActivity.startThisActivity(getActivity(), REQUEST_CODE_GALLERY);
    }

    @Override
    public void onCameraSelected() {
        CameraPreviewActivity.startThisActivity(getActivity(), REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onDisconnectUI() {
        finish();
    }

    /**
     * Sets the current time on the matching row and resets every other Message row to 0, so only
     * the latest confirmed message shows as read. For example, confirming A and then B leaves A at
     * 0 and B at the time B was confirmed.
     */
    private void onMessageRead(@NotNull String messageId) {
        final List<IMessage> data = mAdapter.getMessageList();

        for (IMessage iMessage : data) {
            if (iMessage instanceof Message) {
                final Message message = (Message) iMessage;
                if (messageId.equals(message.getId())) {
                    message.setReadTime(System.currentTimeMillis());
                } else {
                    message.setReadTime(0);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private void onMessageReceived(@NotNull RichMessage richMessage) {
        // No user id is set here, unlike our own rows, which carry mCurrentUserId.
        final Message message = new Message();
        message.setText(richMessage.getMessage());
        message.setId(richMessage.getMessageId());
        mAdapter.addData(message);

        hideBubble();

        getAnalytic().sendEvent("Message", "Received");

        // The message text itself goes into the notification; the name is left null in the
        // random-avatar case.
        if (isAppInBackground()) {
            if (isiPhoneUser()) {
                ChanceNotificationManager.showMessageNotification(getApplicationContext(), null, richMessage.getMessage());
            } else {
                ChanceNotificationManager.showMessageNotification(getApplicationContext(), getStranger().getUsername(), richMessage.getMessage());
            }
        }
    }

    private void onImageReceived(@NotNull ImageParams params) {
        // The URL is built from the filename the sender got from its sign request.
        final String imageUrl = Utils.createImageUrl(params.getFilename());

        L.v(String.format("onImageReceived %s", imageUrl));

        final Message message = new Message();
        message.setUri(Uri.parse(imageUrl));
        mAdapter.addData(message);

        getAnalytic().sendEvent("Message", "Received image");

        if (isAppInBackground()) {
            if (isiPhoneUser()) {
                ChanceNotificationManager.showImageNotification(getApplicationContext(), null);
            } else {
                ChanceNotificationManager.showImageNotification(getApplicationContext(), getStranger().getUsername());
            }
        }
    }

    /**
     * Public read of the flag that onPause and onResume set.
     */
    public boolean isAppInBackground() {
        return mIsAppInBackground;
    }

    public void setAppInBackground(boolean isAppInBackground) {
        mIsAppInBackground = isAppInBackground;
    }

    private void hideBubble() {
        mAdapter.getBubbleViewController().hideBubble();
    }

    private void showBubble() {
        mAdapter.getBubbleViewController().showBubble();
    }

}
