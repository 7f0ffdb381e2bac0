/*
 * Builds one leaderboard row from a LeaderProfile: the constructor inflates a layout, looks up the
 * child views once, then fills them from the profile; refresh is private and runs only from the
 * constructor.
 */
package de.quavotix.cardcontest.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.beans.social.leaderboard.LeaderProfile;

public class LeaderBoardPlayerView {

    private View root;
    private LeaderProfile player;


    private TextView playerNameView;
    private TextView placeView;
    private ImageView crown;
    private TextView levelView;
    private TextView scoreView;
    private TextView CCRSView;

    public LeaderBoardPlayerView(LeaderProfile leader, LayoutInflater inflater, ViewGroup root){
        this.player = leader;
        // Names longer than 10 characters get the wide layout: 11 letters go wide, exactly 10 stay
        // on the normal one. The view is not attached to root, so the caller must add it.
        this.root = inflater.inflate(leader.getName().length() > 10 ? R.layout.view_leader_board_profile_wide : R.layout.view_leader_board_profile,root,false);
        // init must come first, since refresh writes into the views it looks up.
        init();
        refresh();
    }

    private void init() {
        playerNameView = root.findViewById(R.id.leaderBoardPlayerName);
        placeView = root.findViewById(R.id.leaderBoardPlayerPlace);
        scoreView = root.findViewById(R.id.leaderBoardScore);
        levelView = root.findViewById(R.id.leaderBoardPlayerLevel);
        CCRSView = root.findViewById(R.id.leaderBoardPlayerCCRS);
        crown = root.findViewById(R.id.leaderBoardCrown);
    }

    private void refresh() {
        playerNameView.setText(player.getName());
        // Place 3 is shown as "3. ".
        placeView.setText(player.getPlace() + ". ");
        scoreView.setText(String.valueOf(player.getScore()));
        // A zero level or zero ccrs hides the matching view instead of printing 0; a zero ccrs
        // also hides the crown.
        if(player.getLevel() == 0){
            levelView.setVisibility(View.GONE);
        }else {
            levelView.setText(String.valueOf(player.getLevel()));
        }
        if(player.getCcrs() == 0){
            CCRSView.setVisibility(View.GONE);
            crown.setVisibility(View.GONE);
        }else {
            CCRSView.setText(String.valueOf(player.getCcrs()));
        }
    }


    public LeaderProfile getPlayer() {
        return player;
    }

    public View getView() {
        return root;
    }
}
