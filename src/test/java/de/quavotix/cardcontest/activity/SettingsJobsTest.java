/*
 * Drives the home screen's stats, settings, telegram and audio controls through Robolectric
 * against the GameServer that Jobs starts, then checks what the screens show and what the server's
 * World or the shared preferences hold afterwards. Each test begins with Jobs.launch, which logs
 * the demo account in and returns the intent the launcher opened. That intent is used to rebuild
 * StartActivity whenever a finished home screen must be reopened. Server data is changed by
 * writing to Jobs.server.world directly, and a screen sees the change only on its next load.
 */
package de.quavotix.cardcontest.activity;

import static de.quavotix.cardcontest.activity.Jobs.assertStarted;
import static de.quavotix.cardcontest.activity.Jobs.dialog;
import static de.quavotix.cardcontest.activity.Jobs.field;
import static de.quavotix.cardcontest.activity.Jobs.follow;
import static de.quavotix.cardcontest.activity.Jobs.string;
import static de.quavotix.cardcontest.activity.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.home.StartActivity;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.SongController;
import de.quavotix.cardcontest.music.SoundController;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.server.World;
import de.quavotix.cardcontest.util.MD5;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** Jobs 14, 15, 28 and 29: stats, settings, music and sounds, help links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Runs StartActivity through create, start and resume with the given intent, making a new
     * instance on each call.
     */
    private static StartActivity home(Intent intent) {
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    @Test
    public void statsShowTheCardFiguresLeaderboardsAndHistoryCharts() throws Exception {
        StartActivity start = home(Jobs.launch());
        start.findViewById(R.id.menu_stats).performClick();
        ViewGroup root = dialog().findViewById(R.id.leaderboardsRoot);
        // The card figures form one text, one line each as label, colon, space and value, taken
        // from the demo player's data on the server.
        assertEquals(string(R.string.statsCardCount) + ": 47\n" + string(R.string.statsCardMax) + ": 40\n" + string(R.string.statsCardMin)
                + ": 8\n" + string(R.string.statsCardAvg) + ": 23.27\n" + string(R.string.chestBonus) + ": +12%", text(root, R.id.statsTitle));
        // Waits for the rows that load later: the stats title at index 0, three leaderboards at 1
        // to 3, then four charts added as a title view followed by its chart, so index 4 is the
        // first chart title, index 5 its chart, 12 children in all.
        Jobs.waitUntil(() -> root.getChildCount() == 1 + 3 + 4 * 2);
        assertEquals("Ranking", text(root.getChildAt(1), R.id.leaderBoardTitle));
        assertEquals(string(R.string.statsCCRSHistory), text(root.getChildAt(4), R.id.chartTitle));
        // Chart keeps its data in a private field, read here by reflection; the first chart's data
        // set must hold one entry per history record.
        List<Entry> ccrs = ((LineData) field(Chart.class, root.getChildAt(5), "data")).getDataSets().get(0).getEntries();
        World.Player demo = Jobs.server.world.players.get("demo");
        assertEquals(demo.history.size(), ccrs.size());
        assertEquals(demo.ccrs, ccrs.get(0).getY(), 0);

        // An account without cards shows its figures as 0.
        demo.cards.clear();
        // relaunch reuses the saved session and the same server, so the new home screen loads the
        // card list that was just emptied.
        home(Jobs.relaunch()).findViewById(R.id.menu_stats).performClick();
        assertTrue(text(dialog().findViewById(R.id.leaderboardsRoot), R.id.statsTitle).startsWith(string(R.string.statsCardCount) + ": 0\n"
                + string(R.string.statsCardMax) + ": 0\n" + string(R.string.statsCardMin) + ": 0\n"));
    }

    @Test
    public void settingsCycleTheSoundModeShowCreditsChangeThePasswordAndTheLanguage() throws Exception {
        Intent intent = Jobs.launch();
        StartActivity start = home(intent);
        start.findViewById(R.id.menu_settings).performClick();
        Dialog settings = dialog();
        // Each click on the audio setting moves the stored soundMode one step; after a fresh
        // launch the three clicks store 2, then 1, then 3.
        for (int mode : new int[]{2, 1, 3}) {
            settings.findViewById(R.id.settingsAudio).performClick();
            assertEquals(mode, PreferenceManager.getDefaultSharedPreferences(start).getInt("soundMode", 0));
        }
        settings.findViewById(R.id.settingsCredits).performClick();
        // The credits dialog holds its WebView as the first child of the custom panel, and the
        // shadow records the HTML passed to loadData.
        WebView credits = (WebView) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
        assertTrue(shadowOf(credits).getLastLoadData().data.contains("Open source notices"));

        settings.findViewById(R.id.settingsChangePassword).performClick();
        Dialog password = dialog();
        ((EditText) password.findViewById(R.id.settingsPasswordOld)).setText("demo1234");
        ((EditText) password.findViewById(R.id.settingsPasswordNew)).setText("secret99");
        EditText confirm = password.findViewById(R.id.settingsPasswordNewConfirm);
        confirm.setText("secret98");
        // A confirmation that differs from the new password makes the OK click set the mismatch
        // error on the confirm field.
        password.findViewById(R.id.settingsPasswordOk).performClick();
        assertEquals(string(R.string.passwordDoesNotMatch), confirm.getError().toString());
        confirm.setText("secret99");
        password.findViewById(R.id.settingsPasswordOk).performClick();
        // A successful change finishes home and starts the launcher, and the server then holds the
        // MD5 of the new password.
        assertStarted(LauncherActivity.class, follow(start));
        assertEquals(MD5.getMD5("secret99"), Jobs.server.world.players.get("demo").md5);

        start = home(intent);
        start.findViewById(R.id.menu_settings).performClick();
        dialog().findViewById(R.id.settingEditLanguage).performClick();
        Jobs.waitUntil(() -> dialog().findViewById(R.id.settingsLanguagesRoot) != null);
        ViewGroup languages = dialog().findViewById(R.id.settingsLanguagesRoot);
        // Index 1 of the language list must be the German entry; checking it and pressing OK
        // stores "de" for the player on the server and restarts through the launcher.
        RadioButton deutsch = (RadioButton) languages.getChildAt(1);
        assertEquals("Deutsch", deutsch.getText().toString());
        deutsch.setChecked(true);
        dialog().findViewById(R.id.settingsLanguageOk).performClick();
        assertStarted(LauncherActivity.class, follow(start));
        assertEquals("de", Jobs.server.world.players.get("demo").language);
    }

    @Test
    public void homePlaysItsMusicAndSoundsAndSoundModeOneMutesBoth() throws Exception {
        Field initiated = AudioController.class.getDeclaredField("initiated");
        initiated.setAccessible(true);
        // Clearing the static initiated flag makes the next home screen go through the audio setup
        // again.
        initiated.set(null, false); // as in a new app process
        Intent intent = Jobs.launch();
        List<MediaPlayer> tracks = new ArrayList<>();
        // Registered after launch, so the list holds only media players created from here on, and
        // index 0 is the first track home starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tracks.add(player));
        StartActivity start = home(intent);
        ShadowSoundPool sounds = shadowOf((SoundPool) field(SoundController.class, AudioController.soundController, "soundPool"));
        Jobs.waitUntil(() -> sounds.wasResourcePlayed(R.raw.coin));
        assertTrue(tracks.get(0).isPlaying());
        // The fade-in ends at the track's loudness of 60 out of 100, not at full volume.
        ShadowMediaPlayer music = shadowOf(tracks.get(0));
        // Expected end volume: 1 - ln(40)/ln(100) = 1 - 3.689/4.605, about 0.199, rather than 0.6.
        float loudness = (float) (1 - Math.log(40) / Math.log(100));
        Jobs.waitUntil(() -> music.getLeftVolume() == loudness);
        // Waiting 300 ms longer and checking again shows the fade stops at that value instead of
        // passing through it.
        Thread.sleep(300);
        assertEquals(loudness, music.getLeftVolume(), 0);
        Track homeTrack = (Track) field(SongController.class, AudioController.songController, "playingTrack");

        start.findViewById(R.id.menu_settings).performClick();
        dialog().findViewById(R.id.settingsAudio).performClick();
        // Two clicks store 2 and then 1, the mode that mutes both music and sounds.
        dialog().findViewById(R.id.settingsAudio).performClick();
        Jobs.waitUntil(() -> !tracks.get(0).isPlaying());
        sounds.clearPlayed();
        // With lastCoins at 0 the new home screen sees a coin change, the case that played the
        // coin sound earlier in this test.
        PreferenceManager.getDefaultSharedPreferences(start).edit().putInt("lastCoins", 0).commit();
        start = home(intent);
        String coins = String.valueOf(Jobs.server.world.players.get("demo").coins);
        View content = start.findViewById(R.id.fullscreenContent);
        Jobs.waitUntil(() -> text(content, R.id.menu_coins).equals(coins));
        assertFalse(sounds.wasResourcePlayed(R.raw.coin));
        for (MediaPlayer track : tracks) assertFalse(track.isPlaying());

        // The stopped track plays again when asked to.
        Jobs.waitUntil(() -> music.getState() == ShadowMediaPlayer.State.PREPARED);
        AudioController.songController.setMuted(false);
        AudioController.songController.play(homeTrack);
        assertTrue(tracks.get(0).isPlaying());
        AudioController.songController.setMuted(true);
    }

    @Test
    public void telegramButtonAndTheFailDialogsHelpOpenTheChannelLink() throws Exception {
        Uri link = Uri.parse(string(R.string.cardcontestTelegramChannelLink));
        StartActivity start = home(Jobs.launch());
        start.findViewById(R.id.menu_telegram).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLink(link, start);

        // A fresh server whose world config holds a different server value; the launcher then
        // shows a dialog, and that dialog's neutral button must open the same channel link.
        Jobs.startServer().world.config.server = "another.server";
        Jobs.saveLogin();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Jobs.dialogMessage();
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertLink(link, launcher);
    }

    /**
     * Waits for a started activity, then takes it off the shadow's queue; Jobs registered a
     * browser for https VIEW intents, so the start resolves while activity checking is on.
     */
    private static void assertLink(Uri link, Activity from) {
        Jobs.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getData());
    }
}
