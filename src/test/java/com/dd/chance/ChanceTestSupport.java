/*
 * Robolectric base class that drives the app's activities against the server at SERVER over HTTP
 * and Socket.IO. Tests register users with PUT /user and put one into ChancePreferences as the
 * app's own user. They then create OtherPhone clients that record every incoming event, and
 * waitFor steps the main looper while network threads deliver. openChat chains these steps into
 * the full search-to-chat flow. After each test the app's socket and every phone made since are
 * disconnected and the list is cleared, so one test's events don't reach the next.
 */
package com.dd.chance;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dd.chance.activity.ChanceActivity;
import com.dd.chance.activity.ChatActivity;
import com.dd.chance.activity.StrangerSearchActivity;
import com.dd.chance.data.User;
import com.dd.chance.http.request.NewUserRequest;
import com.dd.chance.http.socketio.SocketManager;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in server that .ci/run starts, a second phone on its
 * Socket.IO, and a wait that lets the main looper, Picasso and OkHttp's threads run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChanceTestSupport {

    /**
     * The base of every path that http and the phones use; it has the same host and port as the
     * image URLs built in Utils.
     */
    static final String SERVER = "http://127.0.0.1:3000";

    /**
     * This client is separate from RequestManager's, so an interceptor a test adds to the app's
     * client leaves the test's own calls alone.
     */
    static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Each OtherPhone constructor adds itself here; the list is static, so it outlives the test
     * instance until disconnectSockets clears it.
     */
    private static final List<OtherPhone> PHONES = new ArrayList<>();

    @After
    public void disconnectSockets() {
        // The app's socket is closed first, then each phone's socket.
        SocketManager.instance().disconnect();
        for (OtherPhone phone : PHONES) {
            phone.socket.disconnect();
        }
        PHONES.clear();
    }

    /** Runs the main looper in steps of 250 ms until the condition holds, for 15 s at most. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 15000 ms of wall clock. The sleep lets network threads run, and idleFor
        // moves the looper clock 250 ms per loop, so a timer posted for 5 s fires after about 20
        // loops.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait becomes an AssertionError, which fails the test instead of
                // being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    static String uniqueName() {
        // The first 8 characters of a random UUID are hex digits, so every name has 9 characters,
        // such as "u" followed by eight hex digits.
        return "u" + UUID.randomUUID().toString().substring(0, 8);
    }

    static String http(String method, String path, String json) throws IOException {
        // A null json sends no body, which GET needs; any other value is sent as application/json.
        RequestBody body = json == null ? null : RequestBody.create(MediaType.parse("application/json"), json);
        Response response = HTTP.newCall(new Request.Builder().url(SERVER + path).method(method, body).build()).execute();
        // Status and body are joined by one space, so after a three-digit status the body starts
        // at index 4, and callers strip it with substring(4).
        return response.code() + " " + response.body().string();
    }

    /** A user the server knows, as the app would have it stored after sign-up. */
    static User registeredUser(String sex, String userpic) throws IOException {
        User user = new User();
        user.setUsername(uniqueName());
        user.getAvatar().setSex(sex);
        user.getAvatar().setColor("#A5D6A7");
        user.getAvatar().setUserpic(userpic);
        // The same body the app sends on sign-up: the user under the "user" key.
        String reply = http("PUT", "/user", user.toJsonParam());
        // The reply is parsed the way the app parses it, so the user returned is the server's
        // copy, not the one built above.
        return NewUserRequest.ResponseData.fromJson(reply.substring(4)).getUser();
    }

    static User storeUser(User user) {
        // Written to the app's own preferences, so activities built afterwards run as this user.
        new ChancePreferences(RuntimeEnvironment.getApplication()).setUser(user);
        return user;
    }

    static User storedUser() {
        return new ChancePreferences(RuntimeEnvironment.getApplication()).getUser();
    }

    static File writeJpeg(int width, int height) throws IOException {
        File file = File.createTempFile("photo", ".jpg");
        // A fresh BufferedImage is all black; the tests rely only on its size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The other phone: a plain Socket.IO client that keeps every event it receives. */
    static class OtherPhone {
        final User user;
        final Socket socket;
        /**
         * Every event's arguments, in arrival order; await takes items off this queue, so each
         * event is matched at most once.
         */
        final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
        /**
         * Event names only, never taken off, so a test can count how often an event arrived; it is
         * copy-on-write because the socket's thread adds to it while the test thread streams it.
         */
        final List<Object> names = new CopyOnWriteArrayList<>();

        OtherPhone() throws Exception {
            user = registeredUser("female", "2");
            IO.Options options = new IO.Options();
            // forceNew gives this phone its own connection instead of sharing one with other
            // clients for the same server.
            options.forceNew = true;
            // The phone's user id travels as the user_id query parameter of the handshake.
            options.query = "user_id=" + user.getId();
            socket = IO.socket(URI.create(SERVER), options);
            socket.onAnyIncoming(new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // onAnyIncoming passes the event name as args[0], followed by its payload.
                    received.add(args);
                    names.add(args[0]);
                }
            });
            socket.connect();
            PHONES.add(this);
        }

        void emit(String event, String json) {
            socket.emit(event, json);
        }

        /** The first argument of the next event of that name, skipping the others. */
        JSONObject await(String event) {
            // A one-slot array, because the lambda may only read effectively final locals but must
            // store the match.
            Object[][] found = new Object[1][];
            waitFor(() -> {
                Object[] args;
                // Events of other names are dropped from the queue for good, so awaiting a later
                // event discards any earlier ones still unread.
                while (found[0] == null && (args = received.poll()) != null) {
                    if (event.equals(args[0])) {
                        found[0] = args;
                    }
                }
                return found[0] != null;
            });
            // Returns null when the event carried no payload; otherwise the payload is expected to
            // be a JSONObject.
            return found[0].length > 1 ? (JSONObject) found[0][1] : null;
        }
    }

    /**
     * Finding a stranger as the app runs it, for the chat tests: on the main screen the stored user takes a
     * chance, the other phone wants a user too, both confirm, and the chat opens on the intent
     * that the search started.
     */
    static ActivityController<ChatActivity> openChat(OtherPhone phone) throws Exception {
        // Registered and stored first, so the main screen and the search run as this male user.
        storeUser(registeredUser("male", "1"));
        // The phone's want_user goes out before the app starts to search.
        phone.emit("want_user", "{}");
        ChanceActivity main = Robolectric.buildActivity(ChanceActivity.class).setup().get();
        // Polls because the take-chance view may not exist right after setup.
        waitFor(() -> main.findViewById(R.id.txtTakeChance) != null);
        main.findViewById(R.id.txtTakeChance).performClick();
        // The click only records the started intent, so the search activity is built by hand from
        // that intent.
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<StrangerSearchActivity> search = Robolectric.buildActivity(StrangerSearchActivity.class, searchIntent).setup();
        // Once found_user reaches the phone, the phone confirms with have_user, and the search is
        // expected to start the chat.
        phone.await("found_user");
        phone.emit("have_user", "{}");
        Intent chat = waitForStarted(search.get(), ChatActivity.class);
        // The search is destroyed once it has started the chat, leaving the chat as the activity
        // under test.
        search.destroy();
        return Robolectric.buildActivity(ChatActivity.class, chat).setup();
    }

    static Intent waitForStarted(Activity activity, Class<?> started) {
        Intent[] intent = new Intent[1];
        // Each getNextStartedActivity call takes one intent off the shadow's queue; the assignment
        // inside the condition keeps the first one found.
        waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Only the target class is checked, by name; the extras are not.
        assertTrue(intent[0].getComponent().getClassName().equals(started.getName()));
        return intent[0];
    }
}
