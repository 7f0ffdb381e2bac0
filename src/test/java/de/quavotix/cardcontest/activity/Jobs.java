package de.quavotix.cardcontest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.quavotix.cardcontest.api.APIFactory;
import de.quavotix.cardcontest.server.GameServer;
import de.quavotix.cardcontest.server.World;
import de.quavotix.cardcontest.util.MD5;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Test helper: a fresh game-server stand-in on loopback for each job, the setting that points the
 * client at it, the launcher run as the app starts, and waiting for the screens.
 */
public final class Jobs {

    public static GameServer server;

    private Jobs() {
    }

    /** A new stand-in, as on a fresh start of the app process. */
    public static GameServer startServer() throws Exception {
        // Robolectric's MediaPlayer plays nothing: every raw sound is a second of silence to it.
        // The clock moves only as waitUntil moves it, so the home screen's mail-button animation,
        // which restarts itself for ever, does not keep the looper busy.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // As on a phone, starting a screen that the manifest does not register fails, and a
        // browser opens the links.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, links);
        if (server != null) server.stop();
        server = GameServer.start(0);
        pointClientAt(server.getPort());
        LauncherActivity.first = true;
        return server;
    }

    /** The setting that points the client at a server on this machine's loopback port. */
    public static void pointClientAt(int port) {
        System.setProperty("cardcontest.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
    }

    /** Logs the demo account in with a saved session and runs the launcher until it opens home. */
    public static Intent launch() throws Exception {
        startServer();
        saveLogin();
        return relaunch();
    }

    /** Runs the launcher with the saved session until it opens home, as a new start of the app does. */
    public static Intent relaunch() {
        return follow(Robolectric.buildActivity(LauncherActivity.class).setup().get());
    }

    /** What LoginActivity saves after a successful login of the demo account. */
    public static void saveLogin() throws Exception {
        String session = APIFactory.newCardContestAPI().newSession("demo", MD5.getMD5("demo1234")).getSessionId();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("loggedin", true).putString("username", "demo").putString("sessionid", session).commit();
    }

    /** Waits until the activity finishes and returns the intent of the screen it started. */
    public static Intent follow(Activity activity) {
        waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) fail("nothing started after " + activity.getClass().getSimpleName());
        return next;
    }

    /**
     * Runs the main looper, 20 ms of clock at a time, until the condition holds, while background
     * threads talk to the stand-in.
     */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Prints the texts a screen shows, as the start command reports them. */
    public static void print(String screen, View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view == view.getRootView()) System.out.println("== " + screen);
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(screen, ((ViewGroup) view).getChildAt(i));
        }
    }

    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    public static World.Player demo() {
        return server.world.players.get("demo");
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog and returns its message view's text. */
    public static String dialogMessage() {
        waitUntil(() -> dialog() != null && dialog().isShowing());
        TextView message = dialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** A private field's value, for what a screen keeps out of view. */
    public static Object field(Class<?> type, Object of, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    public static void assertStarted(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}
