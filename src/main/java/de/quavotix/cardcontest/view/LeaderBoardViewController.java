/*
 * Builds a leaderboard view: sets its title, then adds one LeaderBoardPlayerView row per leader
 * into the players container, optionally preceded by a row for the current player.
 */
package de.quavotix.cardcontest.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.beans.social.leaderboard.LeaderBoard;
import de.quavotix.cardcontest.api.beans.social.leaderboard.LeaderProfile;

public class LeaderBoardViewController {

    public static View createView(LayoutInflater inflater, LeaderBoard leaderBoard, ViewGroup root){
        View view = inflater.inflate(R.layout.view_leader_board,root,false);

        TextView titleView = view.findViewById(R.id.leaderBoardTitle);
        LinearLayout playersRoot = view.findViewById(R.id.leaderboardPlayersRoot);


        titleView.setText(leaderBoard.getName());


        // The current player is shown on top if not already listed among the leaders
        boolean foundCurrent = false;
        // The match is by name alone, so any leader with the same name as getYou counts as the
        // current player.
        for(LeaderProfile player : leaderBoard.getLeaders()){
            if(player.getName().equals(leaderBoard.getYou().getName())){
                foundCurrent = true;
                break;
            }
        }
        if(!foundCurrent) {
            // A current player with a score of 0 or below gets no extra row, even when missing
            // from the leaders.
            if (leaderBoard.getYou().getScore() > 0) {
                LeaderBoardPlayerView leaderBoardPlayerView = new LeaderBoardPlayerView(leaderBoard.getYou(), inflater, playersRoot);
                playersRoot.addView(leaderBoardPlayerView.getView());
            }
        }


        // Leaders are appended after that optional row, in the order getLeaders returns them.
        for(LeaderProfile leader : leaderBoard.getLeaders()){
            LeaderBoardPlayerView leaderBoardPlayerView = new LeaderBoardPlayerView(leader,inflater,playersRoot);
            playersRoot.addView(leaderBoardPlayerView.getView());
        }

        return view;
    }

}
