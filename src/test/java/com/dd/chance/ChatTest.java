/*
 * Robolectric tests that run the chat, gallery, camera and search activities against the server
 * and an OtherPhone, and check what each side sees. Device apps are faked: resolve infos are
 * registered with the package manager, and their results are handed back with receiveResult.
 * MediaProvider, registered under the "media" authority, answers for the media store. Picture
 * tests set external storage to mounted and usually point MediaProvider.sPhoto at a fresh JPEG
 * before any activity is built. Row checks look only at the ListView's laid-out children that are
 * shown.
 */
package com.dd.chance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.chance.activity.CameraPreviewActivity;
import com.dd.chance.activity.ChatActivity;
import com.dd.chance.activity.GalleryPreviewActivity;
import com.dd.chance.activity.StrangerSearchActivity;
import com.dd.chance.http.RequestManager;
import com.dd.chance.http.socketio.SocketParams;
import com.dd.chance.http.socketio.params.ImageParams;
import com.dd.chance.utils.BitmapUtils;
import com.dd.chance.view.BlurredView;
import com.dd.chance.view.BubbleImageView;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A stranger found, text and pictures both ways, leaving, and paused notifications. */
public class ChatTest extends ChanceTestSupport {

    /**
     * The device's media store: one picture, whose file the gallery hands back (none for id 0), and
     * the scan of the file that the camera is asked to write.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance; tests set it directly, or
         * call sets it.
         */
        static File sPhoto;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method name, arg becomes the path that later queries return, and the
            // reply always carries the content Uri ending in "2".
            sPhoto = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row holds a single value, so it fits a projection of one column, such as the
            // file path.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any last segment other than "0", including a Uri with no id at all, gets the row.
            if (!"0".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{sPhoto.getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * getChildAt covers only the rows the ListView has laid out, so an off-screen row is not
     * found, and isShown skips views hidden inside a row.
     */
    static View findRowView(ListView listView, int id, java.util.function.Predicate<View> test) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i).findViewById(id);
            if (view != null && view.isShown() && test.test(view)) {
                return view;
            }
        }
        return null;
    }

    static boolean showsText(ListView listView, int id, String text) {
        return findRowView(listView, id, view -> ((TextView) view).getText().toString().equals(text)) != null;
    }

    /** A device app, such as the gallery or the camera, that answers the action. */
    static void installDeviceApp(String action, Uri data) {
        // Once registered, lookups for an intent with this action and data find a handler in the
        // package "device.apps".
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "device.apps";
        info.activityInfo.name = action;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action, data), info);
    }

    @Test
    public void findingAStrangerOpensTheChatWithThem() throws Exception {
        OtherPhone phone = new OtherPhone();
        ChatActivity chat = openChat(phone).get();
        // The test expects the app to confirm the match by sending the phone user_confirmation
        // with its own stored user as another_user_id.
        assertEquals(storedUser().getId(), phone.await("user_confirmation").getString("another_user_id"));
        assertEquals(phone.user.getUsername(), ((TextView) chat.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void chatTextGoesBothWaysWithTypingAndReadReceipts() throws Exception {
        OtherPhone phone = new OtherPhone();
        ChatActivity chat = openChat(phone).get();
        ListView listView = (ListView) chat.findViewById(R.id.listView);
        EditText input = (EditText) chat.findViewById(R.id.inputMessage);

        // Send stays disabled while the input is empty and is enabled by the first text.
        assertFalse(chat.findViewById(R.id.imgSend).isEnabled());
        input.setText("hi");
        assertTrue(chat.findViewById(R.id.imgSend).isEnabled());
        assertEquals(storedUser().getId(), phone.await("typing_notification").getString("user_id"));
        chat.findViewById(R.id.imgSend).performClick();
        JSONObject sent = phone.await("rich_message");
        assertEquals("hi", sent.getString("message"));
        // Acknowledging the sent message_id is expected to make the app mark that row Read.
        phone.emit("received_rich_message", SocketParams.messageReceived(sent.getString("message_id")));
        waitFor(() -> showsText(listView, R.id.txtTimeTitle, chat.getString(R.string.Read)));

        phone.emit("typing_notification", SocketParams.typing(phone.user.getId()));
        // findViewById on the ListView finds the first bubble among the laid-out rows, which shows
        // the stranger typing.
        waitFor(() -> ((BubbleImageView) listView.findViewById(R.id.imgBubble)).isVisible());
        phone.emit("rich_message", "{\"message_id\":\"m1\",\"message\":\"hello\"}");
        waitFor(() -> showsText(listView, R.id.txtMessage, "hello"));
        // The app is expected to acknowledge the stranger's message by echoing its id in
        // delivery_rm_confirmed.
        assertEquals("m1", phone.await("delivery_rm_confirmed").getString("message_id"));
    }

    @Test
    public void aGalleryPictureIsUploadedAndSentToTheStranger() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The photo is 1600x1200, a 4:3 ratio, so the height sent is three quarters of the screen
        // width; for a screen 1080 pixels wide that is 810.
        MediaProvider.sPhoto = writeJpeg(1600, 1200);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        installDeviceApp(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        OtherPhone phone = new OtherPhone();
        ChatActivity chat = openChat(phone).get();

        chat.findViewById(R.id.imgCamera).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowAlertDialog photoDialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        // Item 0 of the photo dialog is the gallery choice, and the chat then starts
        // GalleryPreviewActivity for a result, which is built here from that intent.
        photoDialog.clickOnItem(0);
        IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        ActivityController<GalleryPreviewActivity> controller = Robolectric.buildActivity(GalleryPreviewActivity.class, gallery.intent).setup();
        IntentForResult pick = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Content id 1 makes MediaProvider return sPhoto's path.
        shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        waitFor(() -> ((ImageView) controller.get().findViewById(R.id.imgPhoto)).getDrawable() != null);
        // recreate rebuilds the preview as a configuration change would, and the next assertion
        // shows the gallery pick is not started again.
        GalleryPreviewActivity preview = controller.recreate().get();
        assertNotEquals(Intent.ACTION_PICK, shadowOf(preview).getNextStartedActivityForResult().intent.getAction());
        preview.findViewById(R.id.txtSend).performClick();
        // The preview's result is fed back to the chat by hand under the gallery request.
        shadowOf(chat).receiveResult(gallery.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        JSONObject image = phone.await("image").getJSONArray("images").getJSONObject(0);
        int width = chat.getResources().getDisplayMetrics().widthPixels;
        assertEquals(String.valueOf(width), image.getString("width"));
        assertEquals(String.valueOf(width * 3 / 4), image.getString("height"));
        // timeinterval is a string of seconds.
        assertEquals("5", image.getString("timeinterval"));
        // The filename the app sent must already be served by the server with status 200.
        assertTrue(http("GET", "/images/" + image.getString("filename"), null).startsWith("200"));
    }

    @Test
    public void aPickedPictureCannotBeSentWhenMissingOrBeforeItsCopyIsShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaProvider.sPhoto = writeJpeg(1600, 1200);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        installDeviceApp(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        GalleryPreviewActivity preview = Robolectric.buildActivity(GalleryPreviewActivity.class).setup().get();
        IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();

        // Content id 0 gives an empty cursor, and the preview reports that with a toast.
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "0")));
        assertEquals(preview.getString(R.string.This_image_not_available), ShadowToast.getTextOfLatestToast());

        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        File pictures = new File(preview.getExternalCacheDir(), "Pictures");
        // Waits up to 750 x 20 ms, 15 s, for a non-empty file in the cache's Pictures folder
        // without idling the main looper, so anything that would show the copy has not run yet.
        for (int i = 0; i < 750 && (pictures.listFiles() == null || pictures.listFiles().length == 0 || pictures.listFiles()[0].length() == 0); i++) {
            Thread.sleep(20);
        }
        preview.findViewById(R.id.txtSend).performClick();
        assertEquals(preview.getString(R.string.You_need_to_select_a_photo), ShadowToast.getTextOfLatestToast());
        // After refusing to send, the preview stays open.
        assertFalse(preview.isFinishing());
    }

    @Test
    public void aReceivedPictureShowsBlurredThenSharpForFiveSecondsThenGoes() throws Exception {
        OtherPhone phone = new OtherPhone();
        ChatActivity chat = openChat(phone).get();
        ListView listView = (ListView) chat.findViewById(R.id.listView);
        // The picture is uploaded before the event is sent, so the app can fetch it by filename.
        phone.emit("image", SocketParams.image(uploadedImage(phone)));

        waitFor(() -> findRowView(listView, R.id.txtViewImage, view -> true) != null);
        // Tapping View image is expected to reveal the photo and start the countdown.
        findRowView(listView, R.id.txtViewImage, view -> true).performClick();
        BlurredView blurredView = (BlurredView) findRowView(listView, R.id.blurredView, view -> true);
        assertEquals(View.VISIBLE, blurredView.findViewById(R.id.imgPhoto).getVisibility());
        TextView txtCounter = (TextView) blurredView.findViewById(R.id.txtCounter);
        // The count of 5 matches the timeinterval "5", and waitFor's 250 ms looper steps let the
        // timer run on until the row goes.
        waitFor(() -> txtCounter.getText().toString().equals(String.format(chat.getString(R.string.Self_Destruct), 5)));
        waitFor(() -> findRowView(listView, R.id.blurredView, view -> true) == null);
    }

    @Test
    public void leavingAsksThenTellsTheStrangerAndCloses() throws Exception {
        OtherPhone phone = new OtherPhone();
        ChatActivity chat = openChat(phone).get();
        chat.findViewById(R.id.txtLeave).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only after the positive button is clicked does the phone get target_disconnected and the
        // chat finish.
        phone.await("target_disconnected");
        waitFor(chat::isFinishing);
    }

    @Test
    public void aPausedChatNotifiesOfMessagesPicturesAndLeavingUntilResumed() throws Exception {
        OtherPhone phone = new OtherPhone();
        ActivityController<ChatActivity> controller = openChat(phone);
        // While paused, the chat is expected to notify as well as update the list.
        controller.pause();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String nickname = phone.user.getUsername();

        phone.emit("rich_message", "{\"message_id\":\"m1\",\"message\":\"hello\"}");
        // The text is the nickname, a colon and the message, with no space between them.
        waitFor(() -> notificationText(manager).equals(nickname + ":hello"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's intent leads back to ChatActivity.
        assertEquals(ChatActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        phone.emit("image", SocketParams.image(uploadedImage(phone)));
        waitFor(() -> notificationText(manager).equals(String.format(controller.get().getString(R.string.sent_picture), nickname)));
        phone.emit("want_exit", "{}");
        waitFor(() -> notificationText(manager).equals(String.format(controller.get().getString(R.string.left_chat), nickname)));

        controller.resume();
        // Resuming leaves no notification at all.
        assertEquals(0, shadowOf(manager).size());
    }

    static String notificationText(NotificationManager manager) {
        // Only the first notification's text is read; with none posted the text is empty, so waits
        // keep polling until one arrives.
        return shadowOf(manager).size() == 0 ? ""
                : String.valueOf(shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The other phone's picture, on the server as that phone's app leaves it. */
    static ImageParams uploadedImage(OtherPhone phone) throws Exception {
        // The reply gives the signed_request URL and the filename the upload is stored under;
        // substring(4) drops http's status prefix.
        JSONObject sign = new JSONObject(http("GET", "/sign_upload", null).substring(4));
        File photo = writeJpeg(400, 300);
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), jpeg);
        // The raw JPEG bytes go to the signed URL with PUT, and status 200 is required.
        assertEquals(200, HTTP.newCall(new Request.Builder().url(sign.getString("signed_request")).put(body).build()).execute().code());
        Request stored = new Request.Builder().url(SERVER + "/images/" + sign.getString("filename")).build();
        // Reading the stored file back byte for byte shows the upload is in place before any event
        // names it.
        assertArrayEquals(jpeg, HTTP.newCall(stored).execute().body().bytes());
        ImageParams params = new ImageParams();
        params.setMessageId("m2");
        params.setImageId("i2");
        params.setSourceUserId(phone.user.getId());
        params.setFilename(sign.getString("filename"));
        // Width, height and timer are strings; they match the 400x300 JPEG and a view of five
        // seconds.
        params.setWidth("400");
        params.setHeight("300");
        params.setTimeinterval("5");
        return params;
    }

    @Test
    public void theCameraCapturesIntoAFileThatSendReturns() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The capture handler is registered for the action alone, with no data Uri.
        installDeviceApp(MediaStore.ACTION_IMAGE_CAPTURE, null);
        ActivityController<CameraPreviewActivity> controller = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
        IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        CameraPreviewActivity camera = controller.recreate().get();
        // After recreate, the preview does not ask the camera again.
        assertNull(shadowOf(camera).getNextStartedActivityForResult());
        // sPhoto is the file that reached MediaProvider.call during setup, and a 1600x1200 picture
        // is copied over it as a camera app would write it.
        Files.copy(writeJpeg(1600, 1200).toPath(), MediaProvider.sPhoto.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Uri output = Uri.fromFile(MediaProvider.sPhoto);
        // A null data intent, since the picture is already in the output file.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

        waitFor(() -> ((ImageView) camera.findViewById(R.id.imgPhoto)).getDrawable() != null);
        camera.findViewById(R.id.txtSend).performClick();
        assertEquals(output, shadowOf(camera).getResultIntent().getParcelableExtra(CameraPreviewActivity.EXTRAS_URI));
        // The saved file is expected to be scaled to the screen width.
        assertEquals(camera.getResources().getDisplayMetrics().widthPixels, BitmapUtils.decodeFileOptions(output.getPath()).outWidth);
    }

    @Test
    public void typingIsSentOncePerDraftAndAnEmptyInputSendsNothing() throws Exception {
        OtherPhone phone = new OtherPhone();
        ChatActivity chat = openChat(phone).get();
        EditText input = (EditText) chat.findViewById(R.id.inputMessage);
        // Sending with an empty input emits nothing.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        input.setText("h");
        input.setText("hi");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        input.setText("x");
        chat.findViewById(R.id.imgSend).performClick();

        assertEquals("hi", phone.await("rich_message").getString("message"));
        assertEquals("x", phone.await("rich_message").getString("message"));
        // Two typing notifications for two drafts: "h" and "hi" share one, and "x" starts another.
        assertEquals(2, phone.names.stream().filter("typing_notification"::equals).count());
    }

    @Test
    public void cancellingTheSearchTellsTheServerAndCloses() throws Exception {
        OtherPhone phone = new OtherPhone();
        storeUser(registeredUser("male", "1"));
        phone.emit("want_user", "{}");
        StrangerSearchActivity search = Robolectric.buildActivity(StrangerSearchActivity.class).setup().get();
        phone.await("found_user");
        search.findViewById(R.id.txtCancel).performClick();
        // A cancel after found_user still reaches the phone as target_disconnected, and the search
        // closes.
        phone.await("target_disconnected");
        assertTrue(search.isFinishing());
    }

    @Test
    public void aFailedLookupOfTheFoundStrangerClosesTheSearch() throws Exception {
        OtherPhone phone = new OtherPhone();
        storeUser(registeredUser("male", "1"));
        phone.emit("want_user", "{}");
        StrangerSearchActivity search = Robolectric.buildActivity(StrangerSearchActivity.class).setup().get();
        phone.await("found_user");
        // While this interceptor is in place, every request on the app's client fails with an
        // IOException.
        Interceptor offline = chain -> {
            throw new IOException("offline");
        };
        RequestManager.getClient().interceptors().add(offline);
        try {
            phone.emit("have_user", "{}");
            waitFor(search::isFinishing);
        } finally {
            // Removed in finally because the client is process-wide and later tests share it.
            RequestManager.getClient().interceptors().remove(offline);
        }
        // After the failed lookup no chat is started.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void nextLeavesTheStrangerAndSearchesAgain() throws Exception {
        OtherPhone phone = new OtherPhone();
        ChatActivity chat = openChat(phone).get();
        // Next is expected to leave this stranger, start a new search and close the chat.
        chat.findViewById(R.id.txtNext).performClick();
        phone.await("target_disconnected");
        assertEquals(StrangerSearchActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theStrangerLeavingShowsDisconnectedWhoseOkCloses() throws Exception {
        OtherPhone phone = new OtherPhone();
        ChatActivity chat = openChat(phone).get();
        // The phone's want_exit is expected to make the app show the Disconnected dialog, whose OK
        // closes the chat.
        phone.emit("want_exit", "{}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.Disconnected), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(chat::isFinishing);
    }
}
