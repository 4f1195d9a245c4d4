/*
 * Checks the rules under single screens and helpers: user serialisation and storage, userpic asset
 * paths, socket payload round trips, bitmap scaling and rotation, the image countdown, chat row
 * layout, avatar colours, and empty-input toasts. Chat tests open ChatActivity through offlineChat
 * and then unwrap its MessageAdapter to add messages and inflate rows directly. Nothing here signs
 * in or drives a multi-screen flow; stored state goes through the support class's storeUser and
 * storedUser.
 */
package com.dd.chance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dd.chance.activity.CameraPreviewActivity;
import com.dd.chance.activity.ChatActivity;
import com.dd.chance.activity.GalleryPreviewActivity;
import com.dd.chance.activity.ProfileDetailActivity;
import com.dd.chance.adapter.AvatarAdapter;
import com.dd.chance.adapter.MessageAdapter;
import com.dd.chance.adapter.helper.ImageViewTimer;
import com.dd.chance.data.Avatar;
import com.dd.chance.data.Message;
import com.dd.chance.data.User;
import com.dd.chance.http.socketio.SocketParams;
import com.dd.chance.http.socketio.SocketParser;
import com.dd.chance.http.socketio.params.ImageParams;
import com.dd.chance.http.socketio.params.RichMessage;
import com.dd.chance.utils.BitmapUtils;
import com.dd.chance.utils.FileUtils;
import com.dd.chance.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths that the app's screens rest on. */
public class RulesTest extends ChanceTestSupport {

    /**
     * Stores a local user whose id is "me" before the chat opens, so that messages built with user
     * id "me" differ from messages built with a null id. The stranger travels in the
     * "EXTRAS_STRANGER" extra.
     */
    private static ChatActivity offlineChat(User stranger) {
        User me = new User();
        me.setId("me");
        storeUser(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("EXTRAS_STRANGER", stranger);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Any argument may be null; the tests use a null user id for the other party, and a null text
     * or null uri for picture-only or text-only messages.
     */
    private static Message message(String userId, String text, Uri uri) {
        Message message = new Message();
        message.setUserId(userId);
        message.setText(text);
        message.setUri(uri);
        return message;
    }

    @Test
    public void theUserTravelsThroughPreferencesAndThePutBody() {
        // Before anything is stored, the read-back user must not count as having a valid id.
        assertFalse(storedUser().hasValidId());
        User user = new User();
        user.setUsername("ann");
        user.getAvatar().setSex("female");
        user.getAvatar().setColor(Utils.toHexColor(0xFFFFCC80));
        user.getAvatar().setUserpic("3");

        // The put body nests the user under a "user" key. An unset id is left out of it entirely,
        // not sent as null.
        JsonObject body = JsonParser.parseString(user.toJsonParam()).getAsJsonObject().getAsJsonObject("user");
        assertEquals("ann", body.get("username").getAsString());
        assertFalse(body.has("id"));
        // The opaque int 0xFFFFCC80 becomes "#FFCC80": the alpha byte is dropped, and getColorInt
        // below restores it as 0xFFFFCC80.
        assertEquals("#FFCC80", body.getAsJsonObject("avatar").get("color").getAsString());

        user.setId("42");
        storeUser(user);
        User stored = storedUser();
        assertTrue(stored.hasValidId());
        assertEquals("ann", stored.getUsername());
        assertEquals(0xFFFFCC80, stored.getAvatar().getColorInt());
        // The stored sex "female" and userpic "3" rebuild the asset path, which is the inverse of
        // extractUserpicNumber in the next test.
        assertEquals("avatars/female/userpic3.png", FileUtils.pathFromUserpicNumber(stored.getAvatar(), RuntimeEnvironment.getApplication()));
    }

    @Test
    public void userpicNumbersMapToAssetPathsBySex() {
        assertEquals("3", FileUtils.extractUserpicNumber("avatars/female/userpic3.png"));
        Avatar avatar = new Avatar();
        avatar.setUserpic("2");
        avatar.setSex("male");
        assertEquals("avatars/male/userpic2.png", FileUtils.pathFromUserpicNumber(avatar, RuntimeEnvironment.getApplication()));
        // A sex other than male or female gives no path (null) rather than a default.
        avatar.setSex("other");
        assertNull(FileUtils.pathFromUserpicNumber(avatar, RuntimeEnvironment.getApplication()));
        avatar.setSex("female");
        // Userpic "9" also gives null for a female avatar, while "2" and "3" resolve.
        avatar.setUserpic("9");
        assertNull(FileUtils.pathFromUserpicNumber(avatar, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void socketPayloadsKeepTheirFieldNamesBothWays() {
        ImageParams sent = new ImageParams();
        sent.setMessageId("m");
        sent.setSourceUserId("u");
        sent.setImageId("i");
        sent.setFilename("f.jpg");
        sent.setWidth("640");
        sent.setHeight("480");
        sent.setTimeinterval("5");
        // SocketParams.image serialises and SocketParser.image parses back; all seven string
        // fields must survive, with names matching on both sides.
        ImageParams received = SocketParser.image(JsonParser.parseString(SocketParams.image(sent)).getAsJsonObject());
        assertEquals(Arrays.asList("m", "u", "i", "f.jpg", "640", "480", "5"), Arrays.asList(received.getMessageId(),
                received.getSourceUserId(), received.getImageId(), received.getFilename(), received.getWidth(),
                received.getHeight(), received.getTimeinterval()));

        RichMessage message = new RichMessage();
        message.setMessageId("m");
        message.setMessage("hi");
        message.setSourceUserId("u");
        JsonObject json = JsonParser.parseString(message.toJson()).getAsJsonObject();
        // RichMessage writes its source user under the snake-case key "source_userid".
        assertEquals("u", json.get("source_userid").getAsString());
        assertEquals("m", SocketParser.messageId(json));
        assertEquals("hi", RichMessage.fromJson(json).getMessage());
        assertEquals("42", SocketParser.anotherUserId(JsonParser.parseString(SocketParams.anotherUserId("42")).getAsJsonObject()));
    }

    @Test
    public void bitmapsAreSampledScaledToFitAndRotatedByExif() throws Exception {
        Bitmap wide = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        // Scale keeps the aspect ratio by the smaller ratio: for 2000x1000 into 500x500,
        // min(500/2000, 500/1000) = 0.25, giving 500x250.
        Bitmap scaled = BitmapUtils.scale(wide, 500, 500);
        assertEquals(Arrays.asList(500, 250), Arrays.asList(scaled.getWidth(), scaled.getHeight()));
        // For 400x300 into 500x200, the factor is min(1.25, 0.667) = 0.667, so 266.67 is truncated
        // to 266 and the height becomes 200.
        Bitmap low = BitmapUtils.scale(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 500, 200);
        assertEquals(Arrays.asList(266, 200), Arrays.asList(low.getWidth(), low.getHeight()));
        Bitmap small = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A bitmap already inside the box is returned as the same instance, not a copy.
        assertSame(small, BitmapUtils.scale(small, 500, 500));

        File photo = writeJpeg(4000, 3000);
        assertEquals(1000, BitmapUtils.decodeFile(photo.getPath(), 1000, 1000).getWidth());
        // A zero height bound still yields a width of 1000 from the 4000x3000 file.
        assertEquals(1000, BitmapUtils.decodeFile(photo.getPath(), 1000, 0).getWidth());

        File turned = writeJpeg(400, 300);
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The EXIF tag ORIENTATION_ROTATE_90 turns the decoded 400x300 bitmap into 300x400.
        Bitmap rotated = BitmapUtils.rotateBitmap(Uri.fromFile(turned), BitmapUtils.decodeFile(turned.getPath(), 0, 0));
        assertEquals(Arrays.asList(300, 400), Arrays.asList(rotated.getWidth(), rotated.getHeight()));
    }

    @Test
    public void theImageTimerCountsDownFromItsMaximumThenEnds() {
        List<Integer> ticks = new ArrayList<>();
        // A one-element array lets the anonymous listener set a flag, because captured locals must
        // be effectively final.
        boolean[] ended = new boolean[1];
        new ImageViewTimer(5, new ImageViewTimer.TimerListener() {
            @Override
            public void onTimeChanged(int time) {
                ticks.add(time);
            }

            @Override
            public void onTimeEnd() {
                ended[0] = true;
            }
        }).start();
        // At 4999 ms of looper time the timer must not have ended; the last 1 ms makes exactly
        // 5000 ms, or 5 seconds for a start value of 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertFalse(ended[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(ended[0]);
        // Ticks report the remaining seconds, starting from the maximum and never reporting 0.
        assertEquals(Arrays.asList(5, 4, 3, 2, 1), ticks);
    }

    @Test
    public void messagesGoBeforeTheBubbleAndAChangeOfSenderGetsAGap() {
        ChatActivity chat = offlineChat(new User());
        ListView listView = (ListView) chat.findViewById(R.id.listView);
        // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are
        // present, so it is unwrapped to reach MessageAdapter.
        MessageAdapter adapter = (MessageAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        adapter.addData(message("me", "a", null));
        adapter.addData(message(null, "b", null));
        adapter.addData(message("me", "c", null));
        adapter.addData(message("me", "d", null));

        List<Integer> types = new ArrayList<>();
        List<Integer> gaps = new ArrayList<>();
        // The adapter counts one row more than the four messages added; that last row has view
        // type 2 and no txtSpace view.
        for (int position = 0; position < adapter.getCount(); position++) {
            types.add(adapter.getItemViewType(position));
            View row = adapter.getView(position, null, listView);
            View space = row.findViewById(R.id.txtSpace);
            gaps.add(space == null ? null : space.getLayoutParams().height);
        }
        int gap = (int) chat.getResources().getDimension(R.dimen.chat_item_space);
        assertEquals(Arrays.asList(0, 1, 0, 0, 2), types);
        // The gap is set when a row's sender differs from the previous row's, and the first row
        // gets it too. For a, b, c, d: a is first, b and c change sender, and d follows c from
        // "me", so d gets height 0.
        assertEquals(Arrays.asList(gap, gap, gap, 0, null), gaps);
    }

    @Test
    public void onlyOneReceivedPictureOpensAtATime() {
        ChatActivity chat = offlineChat(new User());
        ListView listView = (ListView) chat.findViewById(R.id.listView);
        MessageAdapter adapter = (MessageAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // A null user id makes both messages received ones; each carries only an image uri.
        Message first = message(null, null, Uri.parse(Utils.createImageUrl("first.jpg")));
        Message second = message(null, null, Uri.parse(Utils.createImageUrl("second.jpg")));
        adapter.addData(first);
        adapter.addData(second);
        View firstRow = adapter.getView(0, null, listView);
        View secondRow = adapter.getView(1, null, listView);

        firstRow.findViewById(R.id.txtViewImage).performClick();
        // The second tap comes while the first picture is open, so it must leave the second
        // message unviewed.
        secondRow.findViewById(R.id.txtViewImage).performClick();
        assertTrue(first.isViewed());
        assertFalse(second.isViewed());

        // The first message leaves the list after it has been viewed; polling waits for that
        // removal.
        waitFor(() -> !adapter.getMessageList().contains(first));
        // After the removal the second message sits at position 0, and its old row is passed back
        // in as the convert view to be rebound.
        adapter.getView(0, secondRow, listView).findViewById(R.id.txtViewImage).performClick();
        assertTrue(second.isViewed());
    }

    @Test
    public void aStrangerWithoutAFullAvatarGetsARandomAvatarColour() {
        // A bare User carries no avatar, so the stranger's background colour must come from the
        // avatar_color array, and the name view is gone.
        ChatActivity chat = offlineChat(new User());
        ImageView avatar = (ImageView) chat.findViewById(R.id.imgAvatarStranger);
        int color = ((ShapeDrawable) avatar.getBackground()).getPaint().getColor();
        List<Integer> colors = new ArrayList<>();
        for (int id : Utils.createIdArr(chat, R.array.avatar_color)) {
            colors.add(chat.getResources().getColor(id));
        }
        assertTrue(colors.contains(color));
        assertEquals(View.GONE, chat.findViewById(R.id.txtName).getVisibility());
    }

    @Test
    public void avatarColoursStartAgainPastTheEndOfTheColourList() {
        String[] avatars = new String[12];
        Arrays.fill(avatars, "avatars/male/userpic1.png");
        AvatarAdapter adapter = new AvatarAdapter(RuntimeEnvironment.getApplication(), avatars, (avatarRes, color) -> { });
        AvatarAdapter.ViewHolder holder = adapter.onCreateViewHolder(new RecyclerView(RuntimeEnvironment.getApplication()), 0);
        // Position 11 is past a shorter colour list and wraps by modulo: with 8 colours, for
        // instance, position 11 takes colour 3.
        adapter.onBindViewHolder(holder, 11);
        int[] colors = Utils.createIdArr(RuntimeEnvironment.getApplication(), R.array.avatar_color);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(colors[11 % colors.length]),
                ((ShapeDrawable) holder.mImageView.getBackground()).getPaint().getColor());
    }

    @Test
    public void anEmptyNicknameGivesAToastAndKeepsTheScreen() throws Exception {
        storeUser(registeredUser("male", "1"));
        ProfileDetailActivity activity = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
        EditText editNickname = (EditText) activity.findViewById(R.id.editNickname);
        // Whitespace alone counts as an empty nickname.
        editNickname.setText("   ");
        editNickname.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.Nickanme_not_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sendWithNoPhotoGivesAToastAndKeepsTheScreen() {
        GalleryPreviewActivity gallery = Robolectric.buildActivity(GalleryPreviewActivity.class).setup().get();
        // The gallery screen toasts as soon as it opens in this environment; the send tap must
        // then replace that toast with its own.
        assertEquals(gallery.getString(R.string.You_need_gallery), ShadowToast.getTextOfLatestToast());
        gallery.findViewById(R.id.txtSend).performClick();
        assertEquals(gallery.getString(R.string.You_need_to_select_a_photo), ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());

        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        camera.findViewById(R.id.txtSend).performClick();
        assertEquals(camera.getString(R.string.You_need_to_take_a_photo), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
    }
}
