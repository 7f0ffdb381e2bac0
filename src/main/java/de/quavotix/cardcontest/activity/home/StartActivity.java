/*
 * Runs the home screen: it shows the player's coins, level, ranking points, name, voc, card grid,
 * any running card upgrade, the donation pool and open tournament registrations, and it routes to
 * the other screens. onCreate needs DataProvider.instance to be set and reads all displayed state
 * from it once. onResume and refresh then redraw that state. The settings, language, password,
 * tournament and upgrade actions run their DataProvider calls on background threads and post
 * results back through mHandler. Most successful actions restart through LauncherActivity instead
 * of patching the screen in place. The static count and the instance's thiscount mark an instance
 * as stale, and the paused flag stops the upgrade refresh loop.
 */
package de.quavotix.cardcontest.activity.home;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.activity.LauncherActivity;
import de.quavotix.cardcontest.activity.game.NewGameActivity;
import de.quavotix.cardcontest.activity.game.TournamentListActivity;
import de.quavotix.cardcontest.activity.social.SocialActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.game.tournament.Announcement;
import de.quavotix.cardcontest.api.beans.game.tournament.Registration;
import de.quavotix.cardcontest.api.beans.pool.Pool;
import de.quavotix.cardcontest.api.beans.upgrade.Upgrade;
import de.quavotix.cardcontest.api.beans.user.LanguageInfo;
import de.quavotix.cardcontest.api.beans.user.Languages;
import de.quavotix.cardcontest.api.beans.user.Me;
import de.quavotix.cardcontest.data.Constants;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.SongController;
import de.quavotix.cardcontest.music.SoundController;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.util.LanguageManager;
import de.quavotix.cardcontest.util.MD5;
import de.quavotix.cardcontest.util.TimeCalculator;
import de.quavotix.cardcontest.util.WebViewDialog;
import de.quavotix.cardcontest.view.CardView;
import de.quavotix.cardcontest.view.TournamentRegistrationViewController;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.matomo.sdk.extra.TrackHelper;

/**
 * Acts as the TournamentRegistrationCallback for every TournamentRegistrationViewController it
 * creates, so their register requests land in register below.
 */
public class StartActivity extends CardContestActivity implements TournamentRegistrationViewController.TournamentRegistrationCallback {

    /**
     * Generation counter shared by all instances. It goes up each time a StartActivity is created
     * and each time one resumes after more than a minute away. An instance whose thiscount no
     * longer matches is stale. For example, the first instance moves count from 1 to 2 and keeps
     * 2; a second instance moves it to 3; when the first resumes it sees 3 != 2 and relaunches.
     */
    public static int count = 1;
    /**
     * Value of count captured when this instance was created; compared in onResume and in the
     * delayed upgrade refresh.
     */
    private int thiscount;

    private View mContentView;
    private TextView coinsText;
    private TextView levelText;
    private Button fightButton;
    private LinearLayout cardsRoot;

    private int coins;
    private Me me;
    private Upgrade upgrade;
    private TextView rankingText;
    private TextView nameText;
    private LinearLayout upgradeLayout;
    private ProgressBar upgradeProgress;
    private TextView upgradeTime;
    private TextView poolCash;
    private ProgressBar poolProgress;
    private TextView poolTime;
    private TextView poolState;
    private Button donateButton;
    private TextView poolContribution;
    private ImageView mailButton;
    private Pool pool;
    private View poolView;
    private ImageView socialButton;
    private SharedPreferences preferences;
    private ImageView settingsButton;
    private ViewGroup registrationsOverRoot;
    private ViewGroup registrationsItemsRoot;
    private ImageView calendarButton;
    private ImageView inventoryButton;
    private ImageView tradeButton;
    private ImageView telegramInviteButton;
    private ViewGroup rewardRoot;
    private TextView rewardText;
    private ImageView rewardButton;
    /**
     * Fixed in onCreate from whether DataProvider has an upgrade; when false, upgrade stays null
     * and refreshUpgradeLayout must not run.
     */
    private boolean upgrading;
    /**
     * Time of the last pause, also set at the end of onCreate, so the first onResume measures the
     * one-minute staleness window from creation.
     */
    private long pausedAt;
    /**
     * Kept so pause and resume can be forwarded to every registration row created in
     * addRegistration.
     */
    List<TournamentRegistrationViewController> registrationViewControllers = new ArrayList<>();
    private ImageView statsButton;


    /**
     * Created while the activity is constructed on the main thread, so everything posted to it
     * runs on the UI thread; the background threads below use it for all view updates.
     */
    private final Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mContentView = findViewById(R.id.fullscreenContent);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Without a DataProvider the screen has no data to show, so it hands off to the launcher
        // and returns before any field that dereferences DataProvider.instance is set.
        if (DataProvider.instance == null) {
            finish();
            startActivity(new Intent(getBaseContext(), LauncherActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
            return;
        }

        // Bumps the shared counter and records the new value as this instance's generation in one
        // step.
        thiscount = count = count + 1;

        coinsText = mContentView.findViewById(R.id.menu_coins);
        levelText = mContentView.findViewById(R.id.menu_level);
        fightButton = mContentView.findViewById(R.id.menu_fight);
        cardsRoot = mContentView.findViewById(R.id.menu_cards_root);
        rankingText = mContentView.findViewById(R.id.menu_rankingpoints);
        nameText = mContentView.findViewById(R.id.menu_name);
        upgradeLayout = mContentView.findViewById(R.id.vvv2);
        upgradeProgress = mContentView.findViewById(R.id.upgradingCardProgress);
        upgradeTime = mContentView.findViewById(R.id.upgradingCardTime);
        poolProgress = mContentView.findViewById(R.id.poolProgressBar);
        poolCash = mContentView.findViewById(R.id.poolCash);
        poolTime = mContentView.findViewById(R.id.poolTime);
        poolState = mContentView.findViewById(R.id.poolState);
        donateButton = mContentView.findViewById(R.id.poolDonateButton);
        poolContribution = mContentView.findViewById(R.id.poolContribution);
        mailButton = mContentView.findViewById(R.id.startActionMail);
        poolView = mContentView.findViewById(R.id.vv13);
        socialButton = mContentView.findViewById(R.id.startActionSocial);
        settingsButton = mContentView.findViewById(R.id.menu_settings);
        statsButton = mContentView.findViewById(R.id.menu_stats);
        calendarButton = mContentView.findViewById(R.id.menu_calendar);
        inventoryButton = mContentView.findViewById(R.id.menu_inventory);
        tradeButton = mContentView.findViewById(R.id.menu_trade);
        registrationsOverRoot = mContentView.findViewById(R.id.registrationsOverRoot);
        registrationsItemsRoot = mContentView.findViewById(R.id.registrationsItemsRoot);
        telegramInviteButton = mContentView.findViewById(R.id.menu_telegram);
        rewardText = mContentView.findViewById(R.id.rewardPercent);
        rewardButton = mContentView.findViewById(R.id.rewardVideo);
        rewardRoot = mContentView.findViewById(R.id.rewardRoot);
        vocText = mContentView.findViewById(R.id.menu_vok);


        me = DataProvider.instance.getMe();
        // Whether an upgrade exists is checked once here; a null upgrade hides the whole upgrade
        // block and skips refreshUpgradeLayout for the lifetime of this instance.
        upgrading = DataProvider.instance.getUpgrade() != null;
        if (upgrading) {
            upgrade = DataProvider.instance.getUpgrade();
            View view = mContentView.findViewById(R.id.upgradingCard);
            // Binds the upgrading product to the card view already present in the layout rather
            // than inflating a new one.
            upgradeCardView = new CardView(upgrade.getProduct(), view);

        } else {
            upgradeLayout.setVisibility(View.GONE);
        }
        pool = DataProvider.instance.getPool();

        fightButton.setOnClickListener(v -> {
            startActivity(new Intent(getBaseContext(), NewGameActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
            finish();
        });

        donateButton.setOnClickListener(v -> {
            // Donating is allowed only with at least CARDS_TO_HAVE + 1 cards, since the check
            // compares size - 1. The message fills the literal "$1" placeholder; "\\$1" is escaped
            // because replaceAll takes a regex.
            if (me.getCards().size() - 1 < Constants.CARDS_TO_HAVE) {
                Toast.makeText(v.getContext(), getString(R.string.notEnoughCards).replaceAll("\\$1", String.valueOf(Constants.CARDS_TO_HAVE)), Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(getBaseContext(), DonateActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.stay);
            }
        });
        mailButton.setOnClickListener(v -> {
            startActivity(new Intent(getBaseContext(), InboxActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
        });
        socialButton.setOnClickListener(v -> {
            startActivity(new Intent(getBaseContext(), SocialActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
        });

        settingsButton.setOnClickListener(v -> {
            openSettings();
        });

        statsButton.setOnClickListener(v -> {
            StatsDialog.openDialog(v.getContext(), getLayoutInflater());
            TrackHelper.track().impression("Stats").with(tracker);
        });

        // The donate button depends only on the pool flag, while the whole pool panel is hidden
        // below level 3.
        if (!pool.isDonationsAllowed()) {
            donateButton.setVisibility(View.GONE);
        }
        if (me.getLevel() < 3) {
            poolView.setVisibility(View.GONE);
        }
        // One row per registration; with none, the whole registrations section is hidden instead
        // of left empty.
        if (DataProvider.instance.getTournamentBoard().getRegistrations().size() > 0) {
            for (Registration registration : DataProvider.instance.getTournamentBoard().getRegistrations()) {
                addRegistration(registration);
            }
        } else {
            registrationsOverRoot.setVisibility(View.GONE);
        }

        // Starts hidden; only refreshUpgradeLayout makes it visible, when the shorten-with-voc
        // conditions hold.
        rewardRoot.setVisibility(View.GONE);

        pausedAt = System.currentTimeMillis();

        calendarButton.setOnClickListener(v -> showCalendarDialog());
        inventoryButton.setOnClickListener(v -> showInventory());
        tradeButton.setOnClickListener(v -> beginTrade());

        // Trading is offered from level 5 upward only.
        if(me.getLevel() < 5)
            tradeButton.setVisibility(View.GONE);

        telegramInviteButton.setOnClickListener((v-> openTelegramDialog()));
    }

    /**
     * Inflates a row controller, attaches its view, keeps the controller for pause/resume
     * forwarding and records an impression keyed by the registration id.
     */
    private void addRegistration(Registration registration) {
        TournamentRegistrationViewController tournamentRegistrationViewController = new TournamentRegistrationViewController(registration, getLayoutInflater(), registrationsItemsRoot, this);
        registrationsItemsRoot.addView(tournamentRegistrationViewController.getView());
        registrationViewControllers.add(tournamentRegistrationViewController);

        TrackHelper.track().impression("tournament-" + registration.getId()).piece("tournament/" + registration.getId()).with(tracker);
    }

    /**
     * Clears paused first so a restarted upgrade refresh loop keeps going. super.onResume is
     * reached on both the stale path and the normal path.
     */
    @Override
    public void onResume() {
        paused = false;
        // More than 60000 ms (one minute) in the background bumps the shared counter, which makes
        // this instance stale on the next check and forces a reload through LauncherActivity.
        if (System.currentTimeMillis() - pausedAt > 60000) {
            count++;
        }
        if (count != thiscount) {
            startActivity(new Intent(this, LauncherActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.stay);
            finish();
            super.onResume();
            return;
        }
        // Restarts the upgrade refresh loop, which stops rescheduling itself while paused.
        if (upgrading) refreshUpgradeLayout();

        // The "unread" preference chooses between the filled and the outlined mail icon; only the
        // filled one is animated.
        if (preferences.getBoolean("unread", false)) {
            mailButton.setImageResource(R.drawable.baseline_email_white_48);
            animateMailButton();
        } else
            mailButton.setImageResource(R.drawable.baseline_mail_outline_white_48);

        // Redraws header values, pool and cards from the Me and Pool objects read in onCreate.
        refresh();

        for (TournamentRegistrationViewController tournamentRegistrationViewController : registrationViewControllers) {
            tournamentRegistrationViewController.onResume();
        }

        // Checked on every resume, so a reward that becomes available while the screen is open
        // shows on the next return.
        if(DataProvider.instance.isDailyRewardAvailable()) {
            showDailyReward();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Setting paused stops refreshUpgradeLayout from posting further updates until onResume
        // restarts it.
        paused = true;
        pausedAt = System.currentTimeMillis();

        for (TournamentRegistrationViewController tournamentRegistrationViewController : registrationViewControllers) {
            tournamentRegistrationViewController.onPause();
        }
        super.onPause();
    }

    @Override
    protected void track() {
        TrackHelper.track().screen("/home").title("Home").with(tracker);
    }

    /**
     * Spins the icon a full turn after a 1 s delay with an overshoot. When that ends, it animates
     * rotation from 360 back to 0 after a further 4 s with a bounce, which gives a second, reverse
     * turn.
     */
    private void animateMailButton() {
        mailButton.clearAnimation();
        mailButton.setRotation(0);
        mailButton.animate().rotationBy(360).setDuration(1000).setInterpolator(new OvershootInterpolator()).setStartDelay(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mailButton.clearAnimation();
                mailButton.animate().rotation(0).setDuration(1000).setInterpolator(new BounceInterpolator()).setStartDelay(4000).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }


    /**
     * Shows the reward and then marks it as fetched on DataProvider right away, without waiting
     * for the dialog to close.
     */
    private void showDailyReward() {
        DailyRewardDialog dailyRewardDialog = new DailyRewardDialog(this, DataProvider.instance.getDailyReward());
        dailyRewardDialog.show();
        DataProvider.instance.markDailyRewardAsFetched();
    }

    /**
     * Lists each announcement as "- date time: host (max players)". The start is read as epoch
     * milliseconds and formatted in the default locale; the neutral button leads to creating a
     * tournament.
     */
    private void showCalendarDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.upcomingTournaments);

        StringBuilder text = new StringBuilder();
        for (Announcement announcement : DataProvider.instance.getTournamentBoard().getAnnouncements()) {
            text.append("- ");
            text.append(SimpleDateFormat.getDateTimeInstance().format(new Date(announcement.getStart())));
            text.append(": ");
            text.append(announcement.getHost());
            text.append(" (");
            text.append(announcement.getMaxPlayers());
            text.append(")\n");
        }

        alertDialogBuilder.setMessage(text.toString());

        alertDialogBuilder.setPositiveButton(R.string.ok, null);
        alertDialogBuilder.setNeutralButton(R.string.create, (dialogInterface, i) -> openCreateTournamentDialog());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        TrackHelper.track().impression("upcomingTournaments").with(tracker);
    }

    private void showInventory() {
        startActivity(new Intent(getBaseContext(), InventoryActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.stay);
    }

    private void beginTrade() {
        startActivity(new Intent(getBaseContext(), TradeActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.stay);
    }

    /**
     * Views given through setView exist only after show(), so all findViewById lookups come after
     * it.
     */
    private void openCreateTournamentDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(R.layout.dialog_create_tournament);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        SeekBar players = alertDialog.findViewById(R.id.createTournamentPlayers);
        TextView text = alertDialog.findViewById(R.id.createTournamentPlayersText);
        TextView costs = alertDialog.findViewById(R.id.createTournamentCosts);
        Button ok = alertDialog.findViewById(R.id.createTournamentOk);


        players.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar position indexes Constants.playerArray, and the cost shown is 20
                // per player. A position mapping to 8 players, for example, shows 160.
                int playerCount = Constants.playerArray[progress];
                text.setText(getString(R.string.players).replaceAll("\\$1", String.valueOf(playerCount)));
                costs.setText(String.valueOf(playerCount * 20));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The seek bar starts at 0, so moving it to 1 fires onProgressChanged and fills the player
        // and cost labels before the user touches it.
        players.setProgress(1);

        // Chains a date picker into a time picker; the setup dialog closes and the tournament is
        // created only after both are chosen.
        ok.setOnClickListener(v -> {
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.callback = (year, month, day) -> {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.callback = (hour, minute) -> {
                    alertDialog.cancel();

                    Calendar calendar = Calendar.getInstance();
                    // Seconds are forced to 0, while Calendar.set leaves the milliseconds from
                    // getInstance() in place.
                    calendar.set(year, month, day, hour, minute, 0);

                    // Reads the seek bar when the time is confirmed, so the player count is
                    // whatever is selected at that moment.
                    createTournament(Constants.playerArray[players.getProgress()], calendar.getTime());
                };
                timePickerFragment.show(getFragmentManager(), "timePicker");
            };
            datePickerFragment.show(getFragmentManager(), "datePicker");
        });
    }

    /**
     * Blocks the UI with a non-cancelable wait dialog while the server call runs off the main
     * thread. On success it plays a sound, tracks the player count, shows a toast and reloads
     * through the launcher. On failure it only closes the dialog and shows the translated error.
     */
    private void createTournament(int players, Date date) {
        final AlertDialog alertDialog = buildLoadingDialog(R.string.please_wait, R.string.loading);

        new Thread(() -> {
            try {
                DataProvider.instance.createTournament(players, date);
                mHandler.post(() -> {
                    AudioController.playSound(SoundController.SOUND_MONEY);
                    TrackHelper.track().event("tournament", "create").path("/game/tournament/create").name("Create Tournament").value((float) players).with(tracker);
                    alertDialog.cancel();

                    Toast.makeText(alertDialog.getContext(), R.string.tournamentCreatedSuccessfully, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getBaseContext(), LauncherActivity.class));
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.stay);
                });
            } catch (Exception e) {
                mHandler.post(() -> {
                    alertDialog.cancel();
                    Toast.makeText(alertDialog.getContext(), CodeTranslator.getErrorMessage(alertDialog.getContext(), e), Toast.LENGTH_LONG).show();
                });
            }
        }).start();

    }


    /**
     * Builds the settings dialog. The language, password and deletion entries each close it before
     * opening their own flow, and the audio icon cycles the sound mode in place.
     */
    private void openSettings() {
        TrackHelper.track().impression("settings").with(tracker);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(R.layout.dialog_settings);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        TextView editLanguageText = alertDialog.findViewById(R.id.settingsLanguage);
        ImageView editLanguageEdit = alertDialog.findViewById(R.id.settingEditLanguage);

        TextView changePasswordText = alertDialog.findViewById(R.id.settingsChangePassword);

        ImageView audioButton = alertDialog.findViewById(R.id.settingsAudio);

        Button ok = alertDialog.findViewById(R.id.settingsOk);
        TextView privacyPolicyText = alertDialog.findViewById(R.id.settingsPrivacy);
        TextView openSource = alertDialog.findViewById(R.id.settingsCredits);

        editLanguageText.setText(LanguageManager.getLanguageCode(this).toUpperCase());

        audioButton.setOnClickListener((v) -> {
            // Cycle the sound mode downwards, wrapping back to 3
            int nextValue = preferences.getInt(Constants.PREFERENCE_SOUNDS, Constants.PREFERENCE_SOUNDS_MUSIC) - 1;
            if (nextValue <= 0) nextValue = Constants.PREFERENCE_SOUNDS_MUSIC;

            // apply() updates the in-memory preferences at once, so checkMuted and the icon update
            // run after the new mode is stored.
            preferences.edit().putInt(Constants.PREFERENCE_SOUNDS, nextValue).apply();

            AudioController.checkMuted();

            setAudioView(audioButton, nextValue);
        });

        privacyPolicyText.setOnClickListener((v) -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacyPolicyUrl))));
        });

        setAudioView(audioButton, preferences.getInt(Constants.PREFERENCE_SOUNDS, Constants.PREFERENCE_SOUNDS_MUSIC));

        // The listener variable is reused for three rows, each pairing the dialog's cancel with a
        // different follow-up.
        View.OnClickListener listener = view -> {
            alertDialog.cancel();
            openLoadLanguagesDialog();
        };

        editLanguageEdit.setOnClickListener(listener);

        listener = view -> {
            alertDialog.cancel();
            openChangePasswordDialog();
        };
        changePasswordText.setOnClickListener(listener);


        listener = view -> {
            alertDialog.cancel();
            openRequestDeletionCodeDialog();
        };
        // The deletion entry only opens the deletion URL in the browser.
        alertDialog.findViewById(R.id.settingsDeletionCode).setOnClickListener(listener);

        openSource.setOnClickListener(input -> WebViewDialog.showDialog(this, R.raw.notices));

        ok.setOnClickListener(view -> alertDialog.cancel());
    }

    /**
     * Maps a sound mode to its icon; any value other than disabled or sound-only, including
     * unknown ones, shows the music note.
     */
    private void setAudioView(ImageView button, int mode) {
        switch (mode) {
            case Constants.PREFERENCE_SOUNDS_DISABLED:
                button.setImageResource(R.drawable.ic_volume_off_white_24dp);
                break;
            case Constants.PREFERENCE_SOUNDS_SOUND:
                button.setImageResource(R.drawable.ic_volume_up_white_24dp);
                break;
            default:
                button.setImageResource(R.drawable.ic_music_note_white_24dp);
                break;
        }
    }

    /**
     * Shows a spinner dialog that the user cannot dismiss, so callers must cancel it on both their
     * success and failure paths.
     */
    private AlertDialog buildLoadingDialog(int title, int message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        ProgressBar loading = new ProgressBar(this);
        alertDialogBuilder.setView(loading);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Shared between the radio listeners and the OK handler of openEditLanguageDialog.
     */
    LanguageInfo selectedLanguage;

    /**
     * Fetches the language list off the main thread; only after it arrives does the selection
     * dialog open.
     */
    private void openLoadLanguagesDialog() {
        AlertDialog alertDialog = buildLoadingDialog(R.string.loading, R.string.loadingLanguages);

        new Thread(() -> {
            try {
                Languages languages = DataProvider.instance.getAvailableLanguages();

                mHandler.post(() -> {
                    alertDialog.cancel();
                    openEditLanguageDialog(languages);
                });
            } catch (Exception e) {
                mHandler.post(() -> {
                    alertDialog.cancel();
                    Toast.makeText(alertDialog.getContext(), CodeTranslator.getErrorMessage(alertDialog.getContext(), e), Toast.LENGTH_LONG).show();
                });
            }
        }).start();

    }

    /**
     * Adds one RadioButton per language to the RadioGroup, which keeps just one checked. Each
     * listener stores its language when checked, so the field always holds the last choice.
     */
    private void openEditLanguageDialog(Languages languages) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(R.layout.dialog_settings_language);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        RadioGroup root = alertDialog.findViewById(R.id.settingsLanguagesRoot);
        Button ok = alertDialog.findViewById(R.id.settingsLanguageOk);

        for (LanguageInfo languageInfo : languages.getLanguages()) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(languageInfo.getNativeName());
            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) selectedLanguage = languageInfo;
            });
            root.addView(radioButton);
        }

        // Cleared after the buttons are added, so a choice from an earlier dialog cannot carry
        // over; OK without a pick shows a toast, and the dialog closes either way.
        selectedLanguage = null;

        ok.setOnClickListener((v) -> {
            if (selectedLanguage != null) {
                changeLanguage(selectedLanguage);
            } else {
                Toast.makeText(alertDialog.getContext(), R.string.noLanguageChosen, Toast.LENGTH_LONG).show();
            }
            alertDialog.cancel();
        });

    }

    /**
     * Sends the chosen language to the server and, on success, reloads everything through the
     * launcher so texts are fetched again.
     */
    private void changeLanguage(LanguageInfo language) {
        AlertDialog alertDialog = buildLoadingDialog(R.string.loading, R.string.changingLanguage);

        new Thread(() -> {
            try {
                DataProvider.instance.changeLanguage(language);

                mHandler.post(() -> {
                    alertDialog.cancel();
                    startActivity(new Intent(getBaseContext(), LauncherActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    finish();
                });
            } catch (Exception e) {
                mHandler.post(() -> {
                    alertDialog.cancel();
                    Toast.makeText(alertDialog.getContext(), CodeTranslator.getErrorMessage(alertDialog.getContext(), e), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Checks run in order: the confirmation must match first, then the old password needs at least
     * 2 characters and the new one at least 5. For example "abcd" is rejected and "abcde" passes.
     * The dialog stays open on either error.
     */
    private void openChangePasswordDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(R.layout.dialog_settings_password);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        EditText oldPassword = alertDialog.findViewById(R.id.settingsPasswordOld);
        EditText newPassword = alertDialog.findViewById(R.id.settingsPasswordNew);
        EditText newPasswordConfirm = alertDialog.findViewById(R.id.settingsPasswordNewConfirm);
        final Button ok = alertDialog.findViewById(R.id.settingsPasswordOk);


        ok.setOnClickListener((v) -> {
            String pOld = oldPassword.getText().toString();
            String pNew = newPassword.getText().toString();
            String pNewConf = newPasswordConfirm.getText().toString();

            if (!pNew.equals(pNewConf)) {
                newPasswordConfirm.setError(getString(R.string.passwordDoesNotMatch));
                return;
            }
            if (pOld.length() < 2 || pNew.length() <= 4) {
                newPassword.setError(getString(R.string.errorChangePasswordTooShort));
                return;
            }

            changePassword(pOld, pNew);
            alertDialog.cancel();
        });
    }

    /**
     * Both passwords are turned into MD5.getMD5 strings on the worker thread, and only those
     * strings are passed to DataProvider.changePassword; success reloads through the launcher.
     */
    private void changePassword(String oldPassword, String newPassword) {
        AlertDialog alertDialog = buildLoadingDialog(R.string.loading, R.string.changingPassword);

        new Thread(() -> {
            String oldMd5 = MD5.getMD5(oldPassword);
            String newMd5 = MD5.getMD5(newPassword);
            try {
                DataProvider.instance.changePassword(oldMd5, newMd5);

                mHandler.post(() -> {
                    Toast.makeText(StartActivity.this, R.string.passwordChanged, Toast.LENGTH_LONG).show();
                    alertDialog.cancel();
                    startActivity(new Intent(getBaseContext(), LauncherActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    finish();
                });
            } catch (Exception e) {
                mHandler.post(() -> {
                    alertDialog.cancel();
                    Toast.makeText(alertDialog.getContext(), CodeTranslator.getErrorMessage(alertDialog.getContext(), e), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Deletion is handled outside the app through the URL in the string resources.
     */
    private void openRequestDeletionCodeDialog() {
        openUrl(getString(R.string.cardcontestDeletionUrl));
    }

    /**
     * Records an impression whenever the invitation is shown and a separate interaction only when
     * the user says yes.
     */
    private void openTelegramDialog() {
        String link = getString(R.string.cardcontestTelegramChannelLink);
        TrackHelper.track().impression("Telegram Group Link").target(link).with(tracker);
        new AlertDialog.Builder(this)
                .setTitle(R.string.telegramInvitationTitle)
                .setMessage(R.string.telegramInvitationMessage)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    TrackHelper.track().interaction("Telegram Group Link", "View Group").target(link).with(tracker);
                    openUrl(link);
                })
                .setNeutralButton(R.string.noThanks, null)
                .setIcon(R.drawable.telegram_logo)
                .create().show();
    }

    /**
     * Tracks and dispatches the outlink before leaving the app. A URL that java.net.URL rejects is
     * tracked as an exception instead, but is still handed to the browser through Uri.parse.
     */
    private void openUrl(String url) {
        try {
            TrackHelper.track().outlink(new URL(url)).with(tracker);
            tracker.dispatch();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            TrackHelper.track().exception(e).with(tracker);
        }
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(launch);
    }

    /**
     * Recomputes remaining time and progress from wall-clock time and reschedules itself. For
     * start 0, end 100000 and now 25000: process 25000, total 100000, toComplete 75000, progress
     * 25000 * 500 / 100000 = 125 of 500.
     */
    private void refreshUpgradeLayout() {

        long process = System.currentTimeMillis() - upgrade.getStart();
        long total = upgrade.getEnd() - upgrade.getStart();
        long toComplete = total - process;
        upgradeTime.setText(TimeCalculator.calculate(this, toComplete));
        upgradeProgress.setMax(500);

        // Math.max(1, total) keeps the division defined when start equals end.
        upgradeProgress.setProgress((int) (process * 500 / (Math.max(1, total))));
        // Plays the completion sound on the call that finds the upgrade overdue. No further call
        // is scheduled then, so it repeats only on later resumes.
        if (toComplete < 0) {
            AudioController.playSound(SoundController.SOUND_UPGRADE_COMPLETE);
        }
        // The shorten offer needs a shortenable upgrade and enough voc for both this upgrade's
        // cost and the UPGRADE_SHORTEN_VOC minimum.
        if (upgrade.isShorten() && me.getVoc() >= upgrade.getVocCosts() && me.getVoc() >= Constants.UPGRADE_SHORTEN_VOC) {
            rewardRoot.setVisibility(View.VISIBLE);
            rewardText.setText(getString(R.string.rewardText).replaceAll("\\$1", String.valueOf(upgrade.getShortenCount())));
            rewardButton.setOnClickListener(v -> showVocShortenDialog());
        }

        if (!paused && toComplete > 0) {

            // Waits one bar step (total / 500 ms), capped at 5000 ms. A 100 s upgrade refreshes
            // every 200 ms; a one-hour upgrade would give 7200 and is capped to 5000.
            long next = total / 500L;
            next = Math.min(next, 5000);
            mHandler.postDelayed(() -> {
                // Checked again when the delay ends, since the screen may have paused or become
                // stale in the meantime.
                if (!paused && count == thiscount) refreshUpgradeLayout();
            }, next);
        }
    }

    /**
     * Asks for confirmation, showing the voc cost, before calling shortenWithVoc.
     */
    private void showVocShortenDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.shortenWithVoc)
                .setMessage(getString(R.string.shortenWithVocMessage).replaceAll("\\$1", String.valueOf(upgrade.getVocCosts())))
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, (dialog, which) -> shortenWithVoc())
                .setIcon(R.drawable.voc)
                .create().show();

    }

    /**
     * On success it tracks the event and reloads through the launcher. On failure showFailDialog
     * shows the error and, once that dialog is dismissed, also reloads through the launcher.
     */
    private void shortenWithVoc() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.please_wait)
                .setCancelable(false)
                .create();
        alertDialog.show();


        new Thread(() -> {

            try {
                DataProvider.instance.shortenUpgradeWithVoc();

                mHandler.post(() -> {
                    TrackHelper.track().event("upgrade", "shortenWithVoc").path("/upgrade/shorten/voc").name("ShortenUpgradeWithVoc").with(tracker);
                    alertDialog.cancel();
                    startActivity(new Intent(this, LauncherActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    finish();
                });
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.post(() -> {
                    showFailDialog(getString(R.string.error), CodeTranslator.getErrorMessage(getBaseContext(), e));
                });
            }
        }).start();
    }

    /**
     * Redraws everything taken from the Me and Pool objects; called on every resume, so the card
     * grid is rebuilt from scratch each time.
     */
    private void refresh() {
        setCoins();
        levelText.setText(String.valueOf(me.getLevel()));
        rankingText.setText(String.valueOf(me.getCcrs()));
        nameText.setText(me.getName());
        vocText.setText(String.valueOf(me.getVoc()));

        //Update Pool
        poolProgress.setMax(pool.getTarget());
        poolProgress.setProgress(pool.getDonated());
        poolCash.setText(TimeCalculator.getRounded(this, pool.getCash()));

        // Time left until the pool ends, counted from now; it goes negative once the end has
        // passed.
        long process = pool.getEnd() - System.currentTimeMillis();
        poolTime.setText(getString(R.string.endingIn).replaceAll("\\$1", TimeCalculator.calculate(this, process)));
        poolState.setText(TimeCalculator.getRounded(this, pool.getDonated()) + " / " + TimeCalculator.getRounded(this, pool.getTarget()));
        poolContribution.setText(getString(R.string.pool_contribution_your).replaceAll("\\$1", TimeCalculator.getRounded(this, pool.getDonatedIntoPool())));

        //Visualize Cards
        cardsRoot.removeAllViews();
        // Builds size / 4 + 1 rows of up to four cards. Nine cards give rows of 4, 4 and 1; eight
        // cards give two full rows and an empty third; zero cards give one empty row.
        for (int i = 0; i < me.getCards().size() / 4 + 1; i++) {

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            cardsRoot.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            for (int j = 0; j < 4; j++) {

                if (i * 4 + j < me.getCards().size()) {
                    View lay = getLayoutInflater().inflate(R.layout.card_with_margin, linearLayout, false);
                    CardView cardView = new CardView(me.getCards().get(i * 4 + j), lay);
                    cardView.getView().setOnClickListener((v) -> {
                        // The chosen card is handed over through the static
                        // CardInfoActivity.selected before the activity starts.
                        CardInfoActivity.selected = cardView.getCard();
                        startActivity(new Intent(getBaseContext(), CardInfoActivity.class));
                    });
                    linearLayout.addView(lay);
                }
            }
        }
    }

    /**
     * Holds the card bound in onCreate for a running upgrade.
     */
    private CardView upgradeCardView;
    private int lastCoins;
    private TextView vocText;

    /**
     * Compares the current coins with the value stored under "lastCoins" and stores the new value
     * at once, so the next refresh with an unchanged total skips the animation. When they differ,
     * the old value is shown and counted toward the new one after 1.5 s.
     */
    private void setCoins() {
        lastCoins = preferences.getInt("lastCoins", 0);
        coins = me.getCoins();
        preferences.edit().putInt("lastCoins", coins).apply();

        if (lastCoins == coins) {
            coinsText.setText(String.valueOf(coins));
        } else {
            coinsText.setText(String.valueOf(lastCoins));

            new Thread(() -> {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Step size is a thirtieth of the difference but at least 10. A difference of 600
                // gives 30 ticks of 20, about 1.5 s at 50 ms each; 100 gives 10 ticks of 10; 5
                // gives no ticks and jumps straight to the final value.
                int steps = Math.max(Math.abs(lastCoins - coins) / 30, 10);

                int counts = Math.abs(lastCoins - coins) / steps;
                for (int i = 0; i < counts; i++) {
                    // The posted lambda reads lastCoins when it runs on the main thread, not when
                    // it was posted.
                    mHandler.post(() -> coinsText.setText(String.valueOf(lastCoins)));
                    AudioController.playSound(SoundController.SOUND_COIN);

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (coins > lastCoins) lastCoins += steps;
                    else lastCoins -= steps;
                }
                // The last post shows the exact total, since the step size need not divide the
                // difference.
                coins = me.getCoins();
                mHandler.post(() -> coinsText.setText(String.valueOf(coins)));
            }).start();
        }
    }

    /**
     * True between onPause and onResume; read by refreshUpgradeLayout and its delayed runnable.
     */
    private boolean paused;

    /**
     * Called by a registration row. Joining is refused while the start is more than
     * CAN_JOIN_IN_TOURNAMENT_BEFORE_START_MILLIS away, with the minutes constant shown in the
     * message. Otherwise it registers off the main thread and opens the tournament list.
     */
    @Override
    public void register(Registration registration) {
        TrackHelper.track().interaction("tournament-" + registration.getId(), "register").piece("tournament/"+registration.getId()).with(tracker);
        TrackHelper.track().event("tournament", "register").name("Register To Tournament").path("/game/tournament/register").with(tracker);
        long startTime = registration.getStart();
        if (startTime - System.currentTimeMillis() > Constants.CAN_JOIN_IN_TOURNAMENT_BEFORE_START_MILLIS) {
            Toast.makeText(this, getString(R.string.cannotJoinIntoTournamentTime).replaceAll("\\$1", String.valueOf(Constants.CAN_JOIN_IN_TOURNAMENT_BEFORE_START_MINUTES)), Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog dialog = buildLoadingDialog(R.string.registering, R.string.please_wait);

        new Thread(() -> {
            try {
                DataProvider.instance.register(registration);
                // The tournament is handed to TournamentListActivity through its static field
                // before that activity is started.
                TournamentListActivity.s_tournament = DataProvider.instance.getTournament();

                mHandler.post(() -> {
                    dialog.cancel();

                    startActivity(new Intent(getBaseContext(), TournamentListActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    finish();
                });

            } catch (Exception e) {
                e.printStackTrace();
                mHandler.post(() -> {
                    dialog.cancel();

                    Toast.makeText(dialog.getContext(), CodeTranslator.getErrorMessage(dialog.getContext(), e), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Posts itself to mHandler so it can be called from any thread. However the dialog is
     * dismissed, it reloads through the launcher.
     */
    void showFailDialog(String title, String message) {
        mHandler.post(() -> {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(R.string.ok, null);

            alertDialogBuilder.setOnDismissListener(dialog -> {
                startActivity(new Intent(getBaseContext(), LauncherActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.stay);
                finish();
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        });
    }

    /**
     * Chooses one of the two home songs on each call, with roughly even odds.
     */
    @Override
    protected Track getBackgroundTrack() {
        if (Math.random() > 0.5)
            return SongController.SONG_HOME_1.toTrack(this);
        else
            return SongController.SONG_HOME_2.toTrack(this);
    }

    private void showRewardVideo() {

    }

}
