/*
 * Shows one tournament participant: the constructor inflates the row unattached, init caches its
 * views, and refresh copies the player's name, stats and bot flag into them. setNewInfo is the
 * update path. When the name changes, it fades the whole row out, calls itself again with the same
 * player once the fade ends, and then fades back in. Because the name now matches, that second
 * call refreshes the texts and shows or hides the action icon depending on whether the action is
 * "play". currentActionVisible records the icon's target state so that repeated updates do not
 * restart its fade.
 */
package de.quavotix.cardcontest.view;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.beans.game.tournament.TournamentPlayer;

public class TournamentPlayerView {

    private TextView playerNameView;
    private TextView winsView;
    private TextView loosesView;
    private TextView pointsView;
    private TextView levelView;
    private TextView CCRSView;
    private ImageView currentActionView;

    /**
     * Starts false to match the icon being set INVISIBLE in init.
     */
    private boolean currentActionVisible = false;

    private TextView botIndicator;

    private TournamentPlayer player;

    private View root;

    public TournamentPlayerView(TournamentPlayer player, LayoutInflater inflater, ViewGroup viewGroup){
        this.player = player;
        root = inflater.inflate(R.layout.view_tournament_player,viewGroup,false);
        init();
        refresh();
    }

    private void init(){
        playerNameView = root.findViewById(R.id.tournamentPlayerName);

        winsView = root.findViewById(R.id.tournamentPlayerWins);
        loosesView = root.findViewById(R.id.tournamentPlayerLooses);
        pointsView = root.findViewById(R.id.tournamentPlayerPoints);
        levelView = root.findViewById(R.id.tournamentPlayerLevel);
        CCRSView = root.findViewById(R.id.tournamentPlayerCCRS);

        currentActionView = root.findViewById(R.id.tournamentPlayerAction);

        botIndicator = root.findViewById(R.id.tournament_opponent_bot_indicator);

        currentActionView.setVisibility(View.INVISIBLE);
    }


    private void refresh(){
        playerNameView.setText(player.getName());
        winsView.setText(String.valueOf(player.getWins()));
        loosesView.setText(String.valueOf(player.getLooses()));
        pointsView.setText(String.valueOf(player.getPoints()));
        levelView.setText(String.valueOf(player.getLevel()));
        CCRSView.setText(String.valueOf(player.getCcrs()));

        // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not shift
        // between bots and humans.
        botIndicator.setVisibility(player.isBot() ? View.VISIBLE : View.INVISIBLE);
    }

    private void showCurrentActionView(){
        // The guard makes only a change of state start a fade, so repeated "play" updates leave a
        // running fade alone.
        if(this.currentActionVisible){
            return;
        }

        currentActionView.clearAnimation();
        currentActionView.setVisibility(View.VISIBLE);
        // Alpha is forced to 0 after making the view visible so the fade always starts from
        // transparent, even after an earlier hide left it visible at alpha 0.
        currentActionView.setAlpha(0f);
        currentActionView.animate().alpha(1f).setDuration(1000).start();

        this.currentActionVisible = true;
    }

    private void hideCurrentActionView(){
        if(!this.currentActionVisible){
            return;
        }

        // Hiding only fades alpha to 0 and leaves visibility VISIBLE; showCurrentActionView resets
        // alpha before fading in.
        currentActionView.clearAnimation();
        currentActionView.setAlpha(1f);
        currentActionView.animate().alpha(0f).setDuration(1000).start();

        this.currentActionVisible = false;
    }

    private void setCurrentActionView(){
        if(isPlaying()){
            showCurrentActionView();
        }else{
            hideCurrentActionView();
        }
    }

    private boolean isPlaying(){
        // equals is called on the action, so a null action throws here.
        return player.getAction().equals("play");
    }

    public void setNewInfo(TournamentPlayer player){
        // The old name is read before the field is overwritten, since the comparison below needs
        // it.
        String previousName = this.player.getName();
        this.player = player;
        if(!player.getName().equals(previousName)){

            // Fade out, show the new player's info, then fade back in
            root.clearAnimation();
            root.animate().alpha(0f).setDuration(500).setListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // this.player already holds the new player, so this call takes the
                            // refresh branch.
                            TournamentPlayerView.this.setNewInfo(player);
                            root.clearAnimation();
                            // ViewPropertyAnimator keeps a listener for later animations, so
                            // clearing it stops the end of the fade-in from calling setNewInfo
                            // again.
                            root.animate().alpha(1f).setDuration(500).setListener(null).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }
            ).start();

        }else{
            refresh();
            setCurrentActionView();
        }
    }

    public TournamentPlayer getPlayer() {
        return player;
    }

    public View getView(){
        return root;
    }

}
