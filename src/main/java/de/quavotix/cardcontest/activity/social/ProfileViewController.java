/*
 * Builds one profile card for a username and keeps it in step with the server data. The
 * constructor inflates the layout, `onCreate` binds the widgets and wires the buttons, then
 * `getInformation` loads the `Profile` either straight from the `DataProvider` cache or on a
 * worker thread. `refresh` fills the texts and picks the friend-button icon and action once
 * `profile` is set. Friend and clan actions are passed to the host's `ProfileViewCallback`, and
 * the constructor must run on a thread with a Looper because `cacheInformation` creates a
 * `Handler` there.
 */
package de.quavotix.cardcontest.activity.social;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.social.Profile;
import de.quavotix.cardcontest.util.CodeTranslator;

public class ProfileViewController {

    private CardContestActivity context;
    private View rootView;

    /**
     * Receives the add-friend, remove-friend and accept-application actions; both activities that
     * build cards here pass themselves.
     */
    private ProfileViewCallback callback;
    /**
     * Null until loading finishes; the worker thread assigns it and `refresh` reads it on the UI
     * thread through the posted call.
     */
    private Profile profile;
    private String username;

    private TextView usernameText;
    private TextView levelText;
    private TextView ccrsText;
    private TextView onlineText;
    private ImageView friendButton;
    private ImageView reportButton;
    private TextView clanNameText;

    public ProfileViewController(CardContestActivity context, LayoutInflater layoutInflater, ViewGroup contentContainer, ProfileViewCallback callback, String username) {
        this.context = context;
        this.callback = callback;
        this.username = username;
        // Inflated without attaching, so the caller adds it itself through `getView`.
        this.rootView = layoutInflater.inflate(R.layout.fragment_profile, contentContainer, false);
        onCreate();
    }

    private void onCreate() {
        usernameText = rootView.findViewById(R.id.profileName);
        levelText = rootView.findViewById(R.id.profileLevel);
        ccrsText = rootView.findViewById(R.id.profileCCRS);
        onlineText = rootView.findViewById(R.id.profileOnline);
        friendButton = rootView.findViewById(R.id.profileFriend);
        reportButton = rootView.findViewById(R.id.profileReport);
        clanNameText = rootView.findViewById(R.id.profileClanName);

        // Shows the requested name at once, before any data arrives; `refresh` later replaces it
        // with `profile.getName()`.
        usernameText.setText(username);

        // Chooses remove or add from the current friend state, then disables the button so a
        // second tap cannot send the action twice.
        friendButton.setOnClickListener((v)-> {
            if(profile.isFriend()){
                removeFriend();
            }else{
                callback.onFriendAdd(profile);
            }
            v.setEnabled(false);
        });

        reportButton.setOnClickListener((v) -> {
            new ReportUserDialog(context, username).show();
        });

        getInformation();
    }

    private void removeFriend(){
        AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
        builder.setTitle(R.string.deleteFriend);
        builder.setMessage(R.string.deleteFriendConfirmation);
        // A yes answer leaves the button disabled and leaves the removal to the callback.
        builder.setPositiveButton(R.string.yes,(dialogInterface, i)->{
            callback.onFriendRemove(profile);
        });
        // Answering no, backing out or tapping outside makes the friend button usable again.
        builder.setNegativeButton(R.string.no, (dialogInterface, i) -> friendButton.setEnabled(true));
        builder.setOnCancelListener((e)-> friendButton.setEnabled(true));
        builder.create().show();
    }

    /**
     * With a cached profile the card is filled at once on the calling thread; otherwise the fetch
     * goes to a background thread.
     */
    private void getInformation() {
        if (DataProvider.instance.isProfileCached(username)) {
            try {
                profile = DataProvider.instance.getProfile(username);
            } catch (Exception e) {
                e.printStackTrace();
            }
            refresh();
        } else {
            cacheInformation();
        }
    }

    private void cacheInformation() {
        // Bound to the calling thread's Looper, so posted work runs on the UI thread where views
        // may be touched.
        Handler handler = new Handler();
        new Thread(() -> {
            try {
                profile = DataProvider.instance.getProfile(username);
                handler.post(this::refresh);
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> Toast.makeText(context, CodeTranslator.getErrorMessage(context, e), Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    public View getView() {
        return rootView;
    }

    @SuppressLint("SetTextI18n")
    public void refresh() {

        usernameText.setText(profile.getName());
        levelText.setText(String.valueOf(profile.getLevel()));
        ccrsText.setText(String.valueOf(profile.getCcrs()));

        // Friend and report controls appear only for other users; for the own profile the friend
        // button is not faded in here.
        if(!profile.getUsername().equals(DataProvider.instance.getMe().getUsername())) {
            // A pending clan application takes precedence over friend state and swaps the click
            // listener, so a tap accepts the application instead of adding or removing a friend.
            if (profile.isAppliesToYourClan()) {
                friendButton.setImageResource(R.drawable.baseline_group_add_white_48);
                friendButton.setOnClickListener((v)->{
                    v.setEnabled(false);
                    callback.onUserAcceptApplication(profile);
                });
            } else if (profile.isFriend()) {
                friendButton.setImageResource(R.drawable.baseline_person_add_disabled_white_48);
                // Friends cannot be reported from their card.
                reportButton.setVisibility(View.GONE);
            } else {
                friendButton.setImageResource(R.drawable.baseline_person_add_white_48);
            }

            fadeIn(friendButton);

        }else{
            reportButton.setVisibility(View.GONE); // Do not display report button for user themselves
        }

        // A non-empty clan name is shown with a leading hash, for example "Wolves" becomes
        // "#Wolves"; a null or empty name leaves the view untouched.
        if(profile.getClanName() != null && profile.getClanName().length() > 0){
            clanNameText.setText("#" + profile.getClanName());
            clanNameText.setVisibility(View.VISIBLE);
            fadeIn(clanNameText);
        }

        if(profile.isOnline()){
            fadeIn(onlineText);
        }

    }

    /**
     * Sets alpha to 0 before showing the view so it does not flash fully opaque. `clearAnimation`
     * stops a running animation, so a repeated refresh restarts the 500 ms fade to 1.
     */
    private void fadeIn(View view){
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        view.animate().alpha(1).setDuration(500).start();
    }

    public interface ProfileViewCallback {
        void onFriendAdd(Profile profile);
        void onFriendRemove(Profile profile);
        void onUserAcceptApplication(Profile profile);
    }

}
