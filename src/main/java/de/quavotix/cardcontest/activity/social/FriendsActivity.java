/*
 * Base class for social screens that handles callbacks from profile rows and clan rows. Adding or
 * removing a friend and accepting an application each show a loading dialog that cannot be
 * cancelled. They call the data provider on a worker thread and post the result back through the
 * shared Handler. A clan application first checks free places, then asks for a text of at least
 * three characters before sending. Subclasses override onFinishAction to refresh after a
 * successful friend change. Errors go to showFailDialog, which finishes the activity when that
 * dialog is dismissed.
 */
package de.quavotix.cardcontest.activity.social;

import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.clan.ClanOverview;
import de.quavotix.cardcontest.api.beans.social.Profile;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.view.ClanViewController;

import org.matomo.sdk.extra.TrackHelper;

public abstract class FriendsActivity extends CardContestActivity implements ProfileViewController.ProfileViewCallback, ClanViewController.ClanViewCallback {

    /**
     * Created on the main thread with the activity; subclasses in the package may post through it
     * as well.
     */
    Handler handler = new Handler();

    @Override
    public void onFriendAdd(Profile profile) {
        onAction(profile, true);
    }

    @Override
    public void onFriendRemove(Profile profile) {
        onAction(profile, false);
    }

    /**
     * The add flag picks the call: true adds the friend, false removes them. On success the
     * loading dialog closes before onFinishAction runs on the main thread.
     */
    protected void onAction(Profile profile, boolean add) {
        AlertDialog loadingDialog = new AlertDialog.Builder(FriendsActivity.this)
                .setTitle(R.string.please_wait)
                .setMessage(R.string.loading)
                .setCancelable(false)
                .create();
        loadingDialog.show();
        new Thread(() -> {
            try {
                if (add) {
                    DataProvider.instance.addFriend(profile);
                } else {
                    DataProvider.instance.removeFriend(profile);
                }
                handler.post(() -> {
                    loadingDialog.cancel();
                    onFinishAction();
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    loadingDialog.cancel();
                    showFailDialog(getString(R.string.error), CodeTranslator.getErrorMessage(getBaseContext(), e));
                });
            }
        }).start();
    }

    /**
     * Empty hook, run on the main thread after a friend add or remove succeeds; subclasses
     * override it to refresh.
     */
    protected void onFinishAction() {

    }

    /**
     * It posts its own work, so it may be called from any thread. The dialog's dismiss listener
     * finishes the activity with a fade, however the dialog is closed.
     */
    protected void showFailDialog(final String title, final String message) {
        handler.post(() -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(FriendsActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, null);
            builder.setOnDismissListener(dialog -> {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.fade_out);
            });
            builder.create().show();
        });
    }

    /**
     * On success only a toast appears; onFinishAction is not called here.
     */
    @Override
    public void onUserAcceptApplication(Profile profile) {
        AlertDialog loadingDialog = new AlertDialog.Builder(FriendsActivity.this)
                .setTitle(R.string.please_wait)
                .setMessage(R.string.loading)
                .setCancelable(false)
                .create();
        loadingDialog.show();
        new Thread(() -> {
            try {
                DataProvider.instance.acceptApplication(profile);
                handler.post(() -> {
                    loadingDialog.cancel();
                    Toast.makeText(this, R.string.applicationAccepted, Toast.LENGTH_LONG).show();
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    showFailDialog(getString(R.string.error), CodeTranslator.getErrorMessage(getBaseContext(), e));
                    loadingDialog.cancel();
                });
            }
        }).start();
    }

    @Override
    public void onClanNotFound() {
    }

    /**
     * Empty here, so a click on a clan row does nothing unless a subclass overrides this.
     */
    @Override
    public void onClanClick(ClanOverview clan) {

    }

    @Override
    public void onClanApply(ClanOverview clan) {
        // Example: 9 of 10 members opens the application dialog, while 10 of 10 shows the
        // clan-full toast.
        if (clan.getMemberCount() < clan.getSize()) {
            showApplicationDialog(clan);
        } else {
            Toast.makeText(this, R.string.errorClanFull, Toast.LENGTH_LONG).show();
        }
    }

    protected void showApplicationDialog(final ClanOverview clan) {
        final EditText editText = new EditText(this);
        final android.app.AlertDialog applicationDialog = new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.application)
                .setView(editText)
                .setPositiveButton(R.string.send, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        // The positive button gets its listener after show, which replaces the one that closes the
        // dialog. A text that is too short therefore keeps the dialog open with an error on the
        // field.
        applicationDialog.setOnShowListener(dialog -> {
            Button positiveButton = applicationDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                String message = editText.getText().toString();
                // Example: a two-character text is rejected, and a three-character text is sent.
                if (message.length() < 3) {
                    editText.setError(getString(R.string.writeAShortApplication));
                    editText.requestFocus();
                } else {
                    apply(clan, message);
                    applicationDialog.cancel();
                }
            });
        });
        applicationDialog.show();
    }

    /**
     * The interaction and event are tracked on the worker thread only after the call succeeds. A
     * failure opens the fail dialog, which finishes the activity when dismissed.
     */
    protected void apply(final ClanOverview clan, final String message) {
        new Thread(() -> {
            try {
                DataProvider.instance.apply(clan, message);
                TrackHelper.track().interaction("Clan-" + clan.getName(), "apply").piece("clan/" + clan.getName()).with(tracker);
                TrackHelper.track().event("clan", "apply").name("Application for " + clan.getName()).path("/social/friends").with(tracker);
                handler.post(() -> {
                    Toast.makeText(FriendsActivity.this, R.string.applicationSent, Toast.LENGTH_LONG).show();
                });
            } catch (final Exception e) {
                handler.post(() -> {
                    showFailDialog(getString(R.string.error), CodeTranslator.getErrorMessage(this, e));
                });
            }
        }).start();
    }

    @Override
    protected Track getBackgroundTrack() {
        return null;
    }
}
