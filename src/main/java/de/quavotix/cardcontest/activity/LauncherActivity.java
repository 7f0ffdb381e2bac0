/*
 * Shows a splash screen that, when a login is stored, checks the server, logs in with the saved
 * username and session id, caches the player's data and then opens the home screen; without a
 * stored login it forwards to the login screen after one second. The network work runs on a
 * background thread, and each UI change from it is posted to the main thread through mHandler by
 * setStatusText, setProgressState and showFailDialog. The static fields first and api outlive a
 * single instance, so a relaunch after a full success skips the server check and reuses the
 * earlier client. The thread drives progress from 0 to 60, and newProgressState maps data-loading
 * progress onto 60 to 100.
 */
package de.quavotix.cardcontest.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.home.StartActivity;
import de.quavotix.cardcontest.activity.login.LoginActivity;
import de.quavotix.cardcontest.api.APIFactory;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.global.GlobalCheck;
import de.quavotix.cardcontest.api.client.CardContestAPI;
import de.quavotix.cardcontest.api.client.Codes;
import de.quavotix.cardcontest.api.client.exception.ServerException;
import de.quavotix.cardcontest.data.Constants;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.util.LanguageManager;
import de.quavotix.cardcontest.util.ProgressAnimator;
import de.quavotix.cardcontest.util.VersionChecker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.matomo.sdk.extra.TrackHelper;

/**
 * Start screen that checks the server connection, logs in and loads the data.
 */
public class LauncherActivity extends CardContestActivity implements ProgressAnimator {

    RelativeLayout mContentView;
    TextView statusText;
    ProgressBar progressBar;
    /**
     * Created while the activity is constructed, so it is bound to the main thread and every
     * posted runnable runs there.
     */
    private Handler mHandler = new Handler();
    private String deviceId;
    /**
     * When false, a successful launch finishes without opening StartActivity and sets the flag
     * back to true, so the skip applies to one launch only.
     */
    public static boolean startHome = true;
    // Whether the server check still has to be done
    static boolean first = true;

    /**
     * Counts startThread calls on this instance; the clock-mismatch retry stops once it passes 3.
     */
    int tries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);
        mContentView = findViewById(R.id.launcherView);
        statusText = findViewById(R.id.launcherInfo);
        progressBar = findViewById(R.id.launcherProgress);
        setupAnimation();
        AudioController.init(LauncherActivity.this);
        // No stored login: show a waiting text, then replace this screen with LoginActivity after
        // a 1000 ms delay.
        if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("loggedin", false)) {
            setStatusText(getString(R.string.waitingForConnection));
            mHandler.postDelayed(() -> {
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.stay);
                finish();
            }, 1000);
            return;
        } else {
            String username = PreferenceManager.getDefaultSharedPreferences(this).getString("username", "");
            String sessionId = PreferenceManager.getDefaultSharedPreferences(this).getString("sessionid", "");
            deviceId = PreferenceManager.getDefaultSharedPreferences(this).getString("deviceid", "");
            if(deviceId.equals("")) {
                // A UUID without dashes has 32 hex characters; the first 16 are kept and stored so
                // the visitor id stays the same on later launches.
                deviceId = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("deviceid", deviceId).apply();
            }
            // A stored device id of any other length discards the session, which sends the user
            // through the empty-session branch below.
            if(deviceId.length() != 16) {
                sessionId = "";
            }
            // Clears the login flag and restarts the launcher, which then takes the not-logged-in
            // path to LoginActivity.
            if (sessionId.equals("")) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("loggedin", false).apply();
                startActivity(new Intent(LauncherActivity.this, LauncherActivity.class));
                overridePendingTransition(R.anim.stay, R.anim.stay);
                finish();
                return;
            }
            // Reapplies a previously saved language before the background work starts; an empty
            // value leaves the current locale alone.
            String language = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("language", "");
            if (!language.equals("")) {
                LanguageManager.setLanguage(getBaseContext(), LanguageManager.getLocale(language));
            }
            startThread(username, sessionId);
            startAnimation();
        }
        // Registers an enabled callback that does nothing, so back presses are consumed while
        // loading.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Don't allow user to navigate back
            }
        });
    }

    AnimatedVectorDrawable animation;

    private void setupAnimation() {
        ImageView animView = findViewById(R.id.launcherAnimation);
        animView.setImageResource(R.drawable.logo_animation);
        animation = (AnimatedVectorDrawable) animView.getDrawable();
    }

    private void startAnimation() {
        animation.start();
    }

    /**
     * Static so it survives this instance; when first is false it is used as created by an earlier
     * launch.
     */
    private static CardContestAPI api;

    private void startThread(final String username, final String sessionId) {
        tries++;
        new Thread(() -> {
            try {
                // Runs the connection, server, clock and version checks only while first is true;
                // every failure path sets it back to true so the next attempt repeats them.
                if (first) {
                    setProgressState(0);
                    setProgressState(5);
                    setStatusText(getString(R.string.connectionConnecting));
                    api = APIFactory.newCardContestAPI();
                    setProgressState(20);
                    setStatusText(getString(R.string.connectionChecking));
                    GlobalCheck check = api.check();
                    // A server that does not report the expected identifier stops the launch with
                    // an error dialog.
                    if (!check.getServer().equals(Constants.PACKAGE_NAME)) {
                        setStatusText(getString(R.string.error));
                        first = true;
                        showFailDialog(getString(R.string.connectionError), getString(R.string.connectionErrorRedirect));
                        return;
                    }
                    // On a clock mismatch a new thread is started and this one returns; tries is 1
                    // on the first call, so checks run with tries 1, 2, 3 and 4, and the fourth
                    // mismatch (tries > 3) shows the time error.
                    if (Math.abs(check.getTime() - System.currentTimeMillis()) > Constants.MAX_TIME_DIFF) {
                        if (tries > 3) {
                            setStatusText(getString(R.string.error));
                            first = true;
                            showFailDialog(getString(R.string.connectionError), getString(R.string.connectionErrorTime));
                        } else {
                            first = true;
                            startThread(username, sessionId);
                        }
                        return;
                    }
                    setProgressState(26);
                    setStatusText(getString(R.string.connectionCheckingVersion));
                    if (!VersionChecker.checkVersion(check.getVersion())) {
                        showFailDialog(getString(R.string.connectionErrorVersionTitle), getString(R.string.connectionErrorVersionMessage));
                        first = true;
                        return;
                    }
                    // The shared DataProvider is only replaced after all checks have passed.
                    DataProvider.instance = new DataProvider(this, api);
                }
                setProgressState(30);
                setStatusText(getString(R.string.connectionLogin));
                try {
                    api.login(username, sessionId);
                } catch (Exception e) {
                    setStatusText(getString(R.string.error));
                    // Only a rejected username or session id clears the login and restarts the
                    // launcher on the main thread; any other failure is rethrown to the outer
                    // catch, which shows a dialog.
                    if (e instanceof ServerException && ((ServerException) e).errorMessage != null && ((ServerException) e).errorMessage.getCode() == Codes.INCORRECT_USERNAME_OR_SESSIONID) {
                        mHandler.post(() -> {
                            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("loggedin", false).apply();
                            startActivity(new Intent(getBaseContext(), LauncherActivity.class));
                            finish();
                            overridePendingTransition(R.anim.stay, R.anim.fade_out);
                        });
                        return;
                    }
                    throw e;
                }
                setProgressState(60);
                setStatusText(getString(R.string.connectionLoadData));
                // Passes this activity, which is also the ProgressAnimator, so loading progress
                // can come back through newProgressState.
                DataProvider.instance.cacheData(this);
                String lang = DataProvider.instance.getMe().getLanguage();
                // Ties the tracker to the logged-in username and the stored device id before the
                // download event is sent and dispatched.
                tracker.setUserId(DataProvider.instance.getMe().getUsername());
                tracker.setVisitorId(deviceId);
                TrackHelper.track().download().with(tracker);
                tracker.dispatch();
                // The language from the server replaces the locally saved one and is applied at
                // once.
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("language", lang).apply();
                LanguageManager.setLanguage(getBaseContext(), LanguageManager.getLocale(lang));
                setProgressState(100);
                setStatusText(getString(R.string.please_wait));
                Thread.sleep(100);
                // Set only after everything succeeded, so the next launcher instance skips the
                // checks and goes straight to login.
                first = false;
                if (startHome) {
                    startActivity(new Intent(getBaseContext(), StartActivity.class));
                } else {
                    startHome = true;
                }
                finish();
                overridePendingTransition(R.anim.stay, R.anim.fade_out);
            } catch (Exception e) {
                // Catches any failure from the checks, the rethrown login error or data loading,
                // resets progress and first, and shows the translated error.
                setProgressState(0);
                e.printStackTrace();
                setStatusText(getString(R.string.error));
                first = true;
                showFailDialog(getString(R.string.connectionError), CodeTranslator.getErrorMessage(getBaseContext(), e));
            }
        }).start();
    }

    /**
     * Builds the dialog on the main thread; dismissing it in any way finishes the activity, so a
     * failed launch always ends this screen.
     */
    void showFailDialog(final String title, final String message) {
        mHandler.post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, null);
            // The help button opens the channel link and records it as an outlink; a link that
            // cannot form a URL is recorded as an exception instead.
            builder.setNeutralButton(R.string.help, (dialog, which) -> {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cardcontestTelegramChannelLink))));
                try {
                    TrackHelper.track()
                            .outlink(new URL(getString(R.string.cardcontestTelegramChannelLink)))
                            .with(tracker);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    TrackHelper.track().exception(e).with(tracker);
                }
            });
            builder.setOnDismissListener(dialog -> finish());
            builder.create().show();
        });
    }


    private void setStatusText(String text) {
        mHandler.post(() -> statusText.setText(text));
    }

    /**
     * Each call starts a new 200 ms decelerating animation from the bar's current value to the
     * target, e.g. 20 to 26.
     */
    private void setProgressState(int progress) {
        mHandler.post(() -> {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, which resumes the shared song, so the song stays paused on
        // this screen.
        AudioController.songController.pause();
    }

    @Override
    protected void track() {
        //Prevent from tracking
    }

    @Override
    public void newProgressState(int current, int progressText) {
        // Maps 0 to 100 onto 60 to 100, e.g. current 50 gives 60 + 0.5 * 40 = 80; progressText is
        // a string resource id.
        setProgressState((int) (60 + ((double) current / 100 * 40)));
        setStatusText(getString(progressText));
    }

    @Override
    protected Track getBackgroundTrack() {
        // Returning null means refreshBackgroundTrack in the base class prepares no track.
        return null;
    }

}
