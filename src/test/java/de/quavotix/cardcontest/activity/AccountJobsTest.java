/*
 * Drives the account screens under Robolectric against a local server set up through Jobs: each
 * test starts that server, builds an activity, acts on its views and checks the resulting dialog
 * message, field error or started activity. The static Jobs.server is read to know what the UI
 * should show and changed to provoke errors. Every test here therefore begins with
 * Jobs.startServer. setup() takes each activity through its lifecycle to the resumed state at
 * once, so any server state a test needs has to be in place before the activity is built.
 */
package de.quavotix.cardcontest.activity;

import static de.quavotix.cardcontest.activity.Jobs.assertStarted;
import static de.quavotix.cardcontest.activity.Jobs.dialog;
import static de.quavotix.cardcontest.activity.Jobs.dialogMessage;
import static de.quavotix.cardcontest.activity.Jobs.follow;
import static de.quavotix.cardcontest.activity.Jobs.string;
import static de.quavotix.cardcontest.activity.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.home.StartActivity;
import de.quavotix.cardcontest.activity.login.LoginActivity;
import de.quavotix.cardcontest.activity.login.RegisterActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 4: launch, log in, register, home. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** Also the README's start: it prints what the launcher and the home screen show. */
    @Test
    public void launchOpensHomeWithTheStandInsData() throws Exception {
        Jobs.startServer();
        // Done before building the launcher, since setup() runs its start-up at once.
        Jobs.saveLogin();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Jobs.print("Launcher", launcher.getWindow().getDecorView());
        // The launcher's outgoing Intent is reused to build StartActivity, so the home screen
        // receives the same extras.
        Intent home = follow(launcher);
        assertStarted(StartActivity.class, home);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, home).setup().get();
        // Expected text comes from the server's own player record, not from a literal.
        String coins = String.valueOf(Jobs.server.world.players.get("demo").coins);
        // Polls instead of asserting at once, so the check does not depend on when the coins view
        // is filled.
        Jobs.waitUntil(() -> text(start.findViewById(R.id.fullscreenContent), R.id.menu_coins).equals(coins));
        Jobs.print("Home", start.getWindow().getDecorView());
    }

    @Test
    public void launchShowsTheConnectionErrorForAnotherVersionAnotherServerAndNoServer() throws Exception {
        Jobs.startServer();
        Jobs.saveLogin();
        // Each launch below provokes one error by changing the server, and the previous dialog is
        // dismissed before the next launch.
        Jobs.server.world.config.version = "3.0.0";
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(string(R.string.connectionErrorVersionMessage), dialogMessage());

        dialog().dismiss();
        Jobs.server.world.config.server = "another.server";
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(string(R.string.connectionErrorRedirect), dialogMessage());

        dialog().dismiss();
        // With the server stopped the client cannot connect, which execute reports as
        // ServerUnreachableException.
        Jobs.server.stop();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(string(R.string.connectionErrorMessage), dialogMessage());

        // A maintenance page in HTML, as a proxy answers, is told as maintenance.
        dialog().dismiss();
        // Port 0 lets the system pick a free loopback port, read back with getAddress.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html><body>Down for maintenance</body></html>".getBytes(StandardCharsets.UTF_8);
            // Every path answers 503 with this HTML, which execute turns into
            // ServiceUnavailableException carrying the page as its body.
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        Jobs.pointClientAt(proxy.getAddress().getPort());
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(string(R.string.connectionErrorMaintenance), dialogMessage());
        proxy.stop(0);
    }

    @Test
    public void loginWithThePasswordFollowsTheLauncherAndAWrongOneIsRefused() throws Exception {
        Jobs.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginName)).setText("demo");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        // A refused password shows a dialog and leaves the login screen in place.
        assertEquals(string(R.string.errorIncorrectLogin), dialogMessage());

        ((EditText) login.findViewById(R.id.loginPassword)).setText("demo1234");
        login.findViewById(R.id.loginButton).performClick();
        // The correct password leads back to the launcher rather than straight to the home screen.
        assertStarted(LauncherActivity.class, follow(login));
    }

    @Test
    public void registerTakesANewNameWithConsentAndRefusesALongOne() throws Exception {
        Jobs.startServer();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText name = register.findViewById(R.id.registerName);
        ((EditText) register.findViewById(R.id.registerPassword)).setText("secret");
        // Consent is given first, so the refusal below comes from the name length alone.
        register.findViewById(R.id.registerConsent).performClick();
        // Fourteen characters are already too long: the field shows the error and no activity
        // starts.
        name.setText("fourteenchars1");
        register.findViewById(R.id.registerRButton).performClick();
        assertEquals(string(R.string.errorUsernameTooLong), name.getError().toString());
        assertNull(shadowOf(register).getNextStartedActivity());

        name.setText("newplayer");
        register.findViewById(R.id.registerRButton).performClick();
        assertStarted(LauncherActivity.class, follow(register));
        // Registration is checked on the server side as well, through its player map.
        assertTrue(Jobs.server.world.players.containsKey("newplayer"));
    }
}
