/*
 * Shows the user's inbox messages and a button that loads tutorial books. onCreate reads the
 * message id list from DataProvider, builds one MessageViewController view per id on the main
 * thread, and clears the "unread" flag in the default shared preferences. Books load on a
 * background thread behind a dialog that cannot be cancelled, and the result or error is posted to
 * handler. As the message view callback, it turns a tap on a username into opening the profile
 * search screen.
 */
package de.quavotix.cardcontest.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.activity.social.SearchProfileActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.book.Books;
import de.quavotix.cardcontest.api.beans.message.Message;
import de.quavotix.cardcontest.api.beans.message.Messages;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.view.MessageViewController;
import de.quavotix.cardcontest.view.TutorialBookDialogCreator;

import java.util.ArrayList;
import java.util.List;

import org.matomo.sdk.extra.TrackHelper;

public class InboxActivity extends CardContestActivity implements MessageViewController.MessageViewCallback {

    Button back;
    View books;
    LinearLayout root;
    Messages messages;

    /**
     * Keeps a controller for each message view added by addViews.
     */
    List<MessageViewController> messageViews = new ArrayList<>();

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        back = findViewById(R.id.inboxActionBack);
        root = findViewById(R.id.messagesRoot);
        books = findViewById(R.id.inboxActionBooks);
        messages = DataProvider.instance.getMessages();
        addViews();

        back.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.stay,R.anim.fade_out);
        });
        books.setOnClickListener(v -> loadBooks());

        // The flag is cleared whenever the inbox opens, whatever messages it holds.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("unread",false).apply();
    }

    void loadBooks(){
         AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.loading)
                .setMessage(R.string.please_wait)
                .setCancelable(false)
                .create();
        dialog.show();

        new Thread(() -> {
            try {
                // Network call off the main thread; the loading dialog blocks other input until
                // the result is posted.
                Books books = DataProvider.instance.getBooks();
                handler.post(() -> {
                    dialog.cancel();
                    TutorialBookDialogCreator.showTutorialBookDialog(this,books);
                });
            } catch (Exception e){
                e.printStackTrace();
                handler.post(() -> {
                   // showFailDialog posts again through handler, so the loading dialog is
                   // cancelled first and the error dialog follows.
                   showFailDialog(getString(R.string.error),
                           CodeTranslator.getErrorMessage(getBaseContext(), e));
                   dialog.cancel();
                });
            }
        }).start();
    }

    @Override
    protected void track() {
        TrackHelper.track().screen("/home/inbox").title("Inbox").with(tracker);
    }

    void addViews(){
        root.removeAllViews();
        // A null id list leaves the inbox empty; each message is loaded synchronously, in id
        // order, on the calling thread.
        if(messages.getMessageIds()!=null){
            for(long id:messages.getMessageIds()){
                Message message = DataProvider.instance.loadMessage(id);
                MessageViewController messageViewController
                        = new MessageViewController(this,getLayoutInflater(),root, message);
                root.addView(messageViewController.getView());
                messageViews.add(messageViewController);
            }
        }
    }

    @Override
    public View.OnClickListener getOnClickListenerForViewUser(String username) {
        return v -> {
            // The username is handed over through the static SearchProfileActivity.query, set
            // before the activity is started.
            SearchProfileActivity.query = username;
            startActivity(new Intent(getBaseContext(),SearchProfileActivity.class));
            overridePendingTransition(R.anim.fade_in,R.anim.stay);
        };
    }

    /**
     * Unlike the failure dialog in DonateActivity, dismissing this one keeps the inbox open.
     */
    void showFailDialog(String title,String desc) {
        handler.post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(desc);
            builder.setPositiveButton(R.string.ok,null);
            builder.create().show();
        });
    }

    @Override
    protected Track getBackgroundTrack() {
        return null;
    }
}
