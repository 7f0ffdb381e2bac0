/*
 * Displays one tournament announcement: its host, the time left until it starts and the maximum
 * player count. When the announcement is a Registration, it also shows the current players, a
 * progress bar and a join button that passes it to the callback. After the first refresh, a
 * background thread posts refresh to the main thread every ten seconds so the countdown stays
 * current. onPause clears the active flag to end that loop. onResume sets the flag again,
 * increments activeCounter and starts a new thread, so an older thread that wakes from its sleep
 * sees the changed counter and exits instead of running beside the new one.
 */
package de.quavotix.cardcontest.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.beans.game.tournament.Announcement;
import de.quavotix.cardcontest.api.beans.game.tournament.Registration;
import de.quavotix.cardcontest.util.TimeCalculator;

public class TournamentRegistrationViewController {

    private final Announcement registration;
    private TournamentRegistrationCallback callback;
    private View root;
    private Context context;

    private TextView hostView;
    private TextView timeView;
    private TextView playersView;
    private TextView maxPlayersView;
    private ProgressBar progressView;
    private Button joinButton;

    /**
     * Shared with the refresh thread without synchronization; it is read on each loop check.
     */
    private boolean active = true;
    private int activeCounter = 0;

    public TournamentRegistrationViewController(Announcement registration, LayoutInflater inflater, ViewGroup viewGroup, TournamentRegistrationCallback callback) {
        this.registration = registration;
        root = inflater.inflate(R.layout.view_tournament_registration,viewGroup,false);
        this.callback = callback;
        this.context = inflater.getContext();

        init();
        refresh();
        startRefreshThread();
    }

    private void init(){
        hostView = root.findViewById(R.id.registrationHost);
        timeView = root.findViewById(R.id.registrationTime);
        playersView = root.findViewById(R.id.registrationPlayers);
        maxPlayersView = root.findViewById(R.id.registrationPlayersMax);
        progressView = root.findViewById(R.id.registrationProgress);
        joinButton = root.findViewById(R.id.registrationJointButton);
    }

    private void startRefreshThread(){
        // The Handler binds to the looper of the thread that creates it, here the constructor's or
        // onResume's thread, and refresh runs there, where the views may be touched.
        Handler handler = new Handler();
        new Thread(() -> {
            handler.post(this::refresh);
            // Snapshot of the generation this thread belongs to; a later onResume increments the
            // field and makes this thread stop.
            int count = activeCounter;
            // Stops when paused, once the start has passed, or when a newer refresh thread was started
            while (active && registration.getStart() + 10000L > System.currentTimeMillis()){
                if(activeCounter != count){
                    break;
                }
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs after every sleep, even if onPause came during the sleep, so at most one
                // more refresh can follow a pause.
                handler.post(this::refresh);
            }
        }).start();
    }

    public void onPause(){
        active = false;
    }

    public void onResume(){
        active = true;
        activeCounter++;
        startRefreshThread();
    }

    private void refresh(){
        // replace matches "$1" literally, while the replaceAll calls below need the escape because
        // $ is a regex anchor.
        hostView.setText(context.getString(R.string.hostPlaceholder).replace("$1",this.registration.getHost()));
        maxPlayersView.setText(context.getString(R.string.max).replaceAll("\\$1",String.valueOf(this.registration.getMaxPlayers())));

        // Becomes negative once the start time has passed, and that value is passed to
        // TimeCalculator as is.
        long timeNeeded = this.registration.getStart() - System.currentTimeMillis();
        String timeString = TimeCalculator.calculate(context, timeNeeded);

        timeView.setText(context.getString(R.string.in).replaceAll("\\$1",timeString));
        progressView.setMax(registration.getMaxPlayers());

        if(registration instanceof Registration){
            Registration reg = (Registration) this.registration;
            // The animated setProgress overload only exists from API level N.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressView.setProgress(reg.getPlayers(), true);
            }else{
                progressView.setProgress(reg.getPlayers());
            }
            // Rebound on every refresh, always to the same Registration instance.
            joinButton.setOnClickListener(v -> callback.register(reg));

            playersView.setText(context.getString(R.string.players).replaceAll("\\$1",String.valueOf(reg.getPlayers())));
        }else{
            // A plain Announcement cannot be joined, so the join and progress views are removed;
            // the players text stays INVISIBLE and keeps its space.
            joinButton.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            playersView.setVisibility(View.INVISIBLE);
        }
    }

    public View getView() {
        return root;
    }

    public interface TournamentRegistrationCallback{
        void register(Registration registration);
    }

}
