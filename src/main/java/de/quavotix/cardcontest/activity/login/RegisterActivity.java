/*
 * Registration screen: the register button stays disabled until the privacy consent box is ticked,
 * and a username longer than Constants.MAX_USERNAME_LENGTH is rejected on the field. Otherwise a
 * worker thread registers the account with the MD5 digest of the password and the app language
 * code. Success stores the same loggedin, username and sessionid preferences as login and opens
 * LauncherActivity; failure posts an error dialog to the main thread and unlocks the inputs. Back
 * returns to LoginActivity instead of leaving the app.
 */
package de.quavotix.cardcontest.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.activity.LauncherActivity;
import de.quavotix.cardcontest.api.APIFactory;
import de.quavotix.cardcontest.api.beans.user.Session;
import de.quavotix.cardcontest.api.client.CardContestAPI;
import de.quavotix.cardcontest.data.Constants;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.util.LanguageManager;
import de.quavotix.cardcontest.util.MD5;

import java.net.MalformedURLException;
import java.net.URL;

import org.matomo.sdk.extra.TrackHelper;

public class RegisterActivity extends CardContestActivity {

    View mContentView;
    EditText usernameEdit;
    EditText passwordEdit;
    Button registerButton;
    TextView privacyLink;
    CheckBox privacyConsent;
    CardContestAPI api;
    /**
     * Created on the main thread with the activity, so showFailDialog can post UI work to it from
     * the worker.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mContentView = findViewById(R.id.registerLayout);
        usernameEdit = findViewById(R.id.registerName);
        passwordEdit = findViewById(R.id.registerPassword);
        registerButton = findViewById(R.id.registerRButton);
        privacyLink = findViewById(R.id.registerPrivacypolicy);
        privacyConsent = findViewById(R.id.registerConsent);

        // Read once when the screen is created and sent with the registration request.
        final String languageCode = LanguageManager.getLanguageCode(this);

        // Opens the policy URL from resources in whichever app handles ACTION_VIEW.
        privacyLink.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacyPolicyUrl)))));

        // Ticking enables the button and unticking disables it. The starting state is set just
        // below because this listener only fires on changes.
        privacyConsent.setOnCheckedChangeListener((buttonView, isChecked) -> {
            registerButton.setEnabled(isChecked);
        });

        registerButton.setEnabled(false);

        registerButton.setOnClickListener(unused -> {
            // Inputs are locked before validation; the too-long branch unlocks them again right
            // away without sending a request.
            setEnabled(false);
            final String username = usernameEdit.getText().toString();
            final String password = MD5.getMD5(passwordEdit.getText().toString());
            // Only the upper length is checked here: a name one character over the limit is
            // refused locally, while a name exactly at the limit, or an empty one, is sent to the
            // server.
            if (username.length() > Constants.MAX_USERNAME_LENGTH) {
                usernameEdit.setError(getString(R.string.errorUsernameTooLong));
                setEnabled(true);
            } else new Thread(() -> {
                try {
                    api = APIFactory.newCardContestAPI();
                    // The username is passed as both of the first two arguments.
                    final Session session = api.register(username, username, password, languageCode);
                    // These keys match what LoginActivity writes, so later screens treat a new
                    // account the same as a logged-in one.
                    PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
                            .putBoolean("loggedin", true)
                            .putString("username", username)
                            .putString("sessionid", session.getSessionId())
                            .apply();
                    Intent intent = new Intent(getBaseContext(), LauncherActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    finish();
                } catch (Exception e) {
                    // Every exception yields the connection error title, with the message produced
                    // by CodeTranslator.
                    showFailDialog(getString(R.string.connectionError), CodeTranslator.getErrorMessage(getBaseContext(), e));
                }
            }).start();
        });

        // Back is consumed and replaced by a switch to LoginActivity. Finishing here, as login
        // does when it opens this screen, keeps only one of the two auth screens on the stack.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.stay);
                finish();
            }
        });

    }

    @Override
    protected Track getBackgroundTrack() {
        return null;
    }

    @Override
    protected void track() {
        TrackHelper.track().screen("/auth/register").title("Register").with(tracker);
    }

    /**
     * Can be called from any thread, because the dialog is built inside mHandler.post. The help
     * button opens the channel link and reports it as an outlink, logging a malformed link as an
     * exception.
     */
    void showFailDialog(String title, String text) {
        mHandler.post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
            builder.setTitle(title);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.ok, null);
            builder.setNeutralButton(R.string.help, (dialog, which) -> {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cardcontestTelegramChannelLink))));
                try {
                    TrackHelper.track().outlink(new URL(getString(R.string.cardcontestTelegramChannelLink))).with(tracker);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    TrackHelper.track().exception(e).with(tracker);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            // Unlocking happens once the dialog is up, so the user can correct the input and
            // retry.
            setEnabled(true);
        });
    }

    /**
     * Changes the two text fields and the register button together; the consent checkbox is left
     * as it is.
     */
    void setEnabled(boolean enabled) {
        usernameEdit.setEnabled(enabled);
        passwordEdit.setEnabled(enabled);
        registerButton.setEnabled(enabled);
    }

}
