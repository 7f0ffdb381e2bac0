/*
 * Shows the chat of the clan held in the static overview field, which must be set before the
 * activity starts because onCreate reads its name for the header. onCreate wires the buttons and
 * starts two background jobs: a fetch of the clan and a full load of all messages. Each onResume
 * starts a polling thread that asks the data provider for messages every five seconds. Results and
 * errors from every worker thread go back to the main thread through the shared Handler. There,
 * appendMessages adds message rows, with date separators between days, to the chat column. onPause
 * clears the resumed flag, and the generation counter stops older pollers.
 */
package de.quavotix.cardcontest.activity.social;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.clan.Clan;
import de.quavotix.cardcontest.api.beans.clan.ClanMessage;
import de.quavotix.cardcontest.api.beans.clan.ClanOverview;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.view.ClanMessageController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.matomo.sdk.extra.TrackHelper;

public class ClanActivity extends CardContestActivity {

    /**
     * Set by the caller before this activity is launched; onCreate dereferences it, so a null
     * value fails at start.
     */
    public static ClanOverview overview;

    /**
     * Created on the main thread with the activity, so runnables posted to it run where views may
     * be touched.
     */
    private Handler handler = new Handler();
    /**
     * Checked by the polling loop on every pass; onResume sets it and onPause clears it.
     */
    private boolean resumed = true;
    /**
     * Generation of the message updater. An updater whose generation is no longer the newest
     * stops.
     */
    private volatile int updaterCounter = 0;

    View backButton;
    View infoButton;
    LinearLayout chatRoot;
    TextView clanNameText;
    EditText messageEditText;
    View sendButton;
    ScrollView clanChatScrollView;
    View clanChatFooter;

    /**
     * Calendar holding the date of the last appended message; it is null until the first message,
     * so the first message gets no separator above it.
     */
    private Calendar lastDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan);
        backButton = findViewById(R.id.clanBack);
        infoButton = findViewById(R.id.clanInfo);
        chatRoot = findViewById(R.id.clanChatRoot);
        clanNameText = findViewById(R.id.clanActivityName);
        messageEditText = findViewById(R.id.clanMessageEditText);
        sendButton = findViewById(R.id.clanMessageSend);
        clanChatScrollView = findViewById(R.id.clanChatScrollView);
        clanChatFooter = findViewById(R.id.clanChatFooter);
        clanNameText.setText("#" + overview.getName());
        sendButton.setOnClickListener(view -> sendMessage());
        infoButton.setOnClickListener(v -> openClanListDialog());
        backButton.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.fade_out);
        });
        // Scrolls the chat to its end whenever the input gains or loses focus.
        messageEditText.setOnFocusChangeListener((v, hasFocus) -> scrollDown());
        preloadClan();
        loadAllMessages();
    }

    /**
     * Fetches the whole message list on a worker thread and hands it to appendMessages on the main
     * thread; a failure shows a toast with a translated error text instead.
     */
    void loadAllMessages() {
        new Thread(() -> {
            try {
                final List<ClanMessage> messages = DataProvider.instance.getAllMessages();
                handler.post(() -> {
                    appendMessages(messages);
                });
            } catch (final Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    Toast.makeText(ClanActivity.this, CodeTranslator.getErrorMessage(ClanActivity.this, e), Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    void startMessageUpdater() {
        // Bumping the generation makes any poller that is already running see a mismatch at its
        // next check and exit. Example: the first resume starts a thread with count 1; pause and
        // resume raise the counter to 2, so the old thread stops once it compares 1 with 2.
        int count = ++updaterCounter;
        new Thread(() -> {
            try {
                // The first poll comes five seconds after start.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // After onPause, or once a newer updater runs, this ends at the next check, so one
            // more poll can still run.
            while (resumed && count == updaterCounter) {
                try {
                    // Whatever list updateMessages returns is appended as it is; an empty list
                    // adds nothing and does not scroll.
                    final List<ClanMessage> messages = DataProvider.instance.updateMessages();
                    handler.post(() -> {
                        appendMessages(messages);
                    });
                } catch (final Exception e) {
                    // A failed poll does not end the loop: it shows a toast, and the next attempt
                    // follows after the sleep.
                    handler.post(() -> {
                        Toast.makeText(ClanActivity.this, CodeTranslator.getErrorMessage(ClanActivity.this, e), Toast.LENGTH_SHORT).show();
                    });
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows a loading dialog that cannot be cancelled and fetches the clan on a worker thread. On
     * success it opens the member dialog on the main thread; on failure it closes the loading
     * dialog and shows a toast.
     */
    private void openClanListDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.please_wait)
                .setMessage(R.string.loading)
                .setCancelable(false)
                .create();
        dialog.show();
        new Thread(() -> {
            try {
                final Clan clan = DataProvider.instance.getClan();
                dialog.cancel();
                handler.post(() -> {
                    openClanListDialog(clan);
                });
            } catch (final Exception e) {
                e.printStackTrace();
                dialog.cancel();
                handler.post(() -> {
                    Toast.makeText(ClanActivity.this, CodeTranslator.getErrorMessage(getBaseContext(), e), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * ClanListDialog's constructor already makes the dialog visible; show only records the screen
     * view.
     */
    private void openClanListDialog(Clan clan) {
        ClanListDialog dialog = new ClanListDialog(this, clan);
        dialog.show();
    }

    /**
     * Empty input is ignored. The send button stays disabled while the request runs and is enabled
     * again after success or failure. The text is cleared only on success, so a failed message
     * stays in the field. Nothing is appended here; the message appears only if a later fetch
     * returns it.
     */
    void sendMessage() {
        String message = messageEditText.getText().toString();
        if (message.length() == 0) {
            return;
        }
        sendButton.setEnabled(false);
        new Thread(() -> {
            try {
                DataProvider.instance.sendClanMessage(message);
                handler.post(() -> {
                    sendButton.setEnabled(true);
                    messageEditText.setText("");
                });
            } catch (final Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    Toast.makeText(ClanActivity.this, CodeTranslator.getErrorMessage(ClanActivity.this, e), Toast.LENGTH_SHORT).show();
                    sendButton.setEnabled(true);
                });
            }
        }).start();
    }

    /**
     * Appends the messages in list order and scrolls to the end only when at least one message
     * arrived.
     */
    void appendMessages(List<ClanMessage> messages) {
        for (ClanMessage msg : messages) {
            appendMessage(msg);
        }
        if (messages.size() > 0) {
            scrollDown();
        }
    }

    void appendMessage(ClanMessage message) {
        // The day check runs first, so a date separator lands above the first message of a new
        // day.
        checkDay(new Date(message.getDate()));
        final ClanMessageController controller = new ClanMessageController(getLayoutInflater(), chatRoot, message);
        chatRoot.addView(controller.getView());
    }

    /**
     * Only DAY_OF_YEAR is compared, so the same day number in different years counts as the same
     * day. Example: the last message was on day 40 and the new one is on day 41, so a separator is
     * added; two messages on January 1 of consecutive years get none.
     */
    private void checkDay(Date messageDate) {
        if (lastDay == null) {
            lastDay = Calendar.getInstance();
            lastDay.setTime(messageDate);
        } else {
            final int lastDayOfYear = lastDay.get(Calendar.DAY_OF_YEAR);
            lastDay.setTime(messageDate);
            if (lastDayOfYear != lastDay.get(Calendar.DAY_OF_YEAR)) {
                // The separator is a ClanMessage that carries the message's time and the localized
                // date text. Appending it calls checkDay again with the same date, so the day
                // numbers match and no further separator is added.
                appendMessage(new ClanMessage(messageDate.getTime(), "", SimpleDateFormat.getDateInstance().format(messageDate)));
            }
        }
    }

    void scrollDown() {
        // Posted to the view, so the scroll runs after the rows added just before it have been
        // laid out.
        clanChatScrollView.post(() -> clanChatScrollView.fullScroll(ScrollView.FOCUS_DOWN));
    }

    /**
     * Fetches the clan and drops the result; errors are only logged.
     */
    private void preloadClan() {
        new Thread(() -> {
            try {
                DataProvider.instance.getClan();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before the poller starts, so the new thread's loop condition holds.
        resumed = true;
        startMessageUpdater();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The poller ends at its next loop check, which can come after one more poll.
        resumed = false;
    }

    @Override
    protected void track() {
        TrackHelper.track().screen("/social/clan").title("Clan").with(tracker);
    }

    @Override
    protected Track getBackgroundTrack() {
        return null;
    }
}
