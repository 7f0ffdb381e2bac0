/*
 * Shows a daily reward item, which the user can keep or open. show() builds and shows a dialog
 * that cannot be cancelled, then finds its views and lets refresh fill them. Opening uses the item
 * and fetches the prize on a background thread, waiting until at least 1000 ms have passed. It
 * then closes the dialog and passes the prize to PrizeDialog. On failure it closes the dialog and
 * shows a toast.
 */
package de.quavotix.cardcontest.activity.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.item.Item;
import de.quavotix.cardcontest.api.beans.item.Prize;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.SoundController;
import de.quavotix.cardcontest.util.MessageTranslator;
import de.quavotix.cardcontest.view.PrizeDialog;

import org.matomo.sdk.extra.TrackHelper;

public class DailyRewardDialog {

    private Activity activity;
    private Item item;

    private AlertDialog dialog;
    private TextView itemName;
    private ImageView itemIcon;
    private Button actionOpen, actionKeep;
    private ProgressBar loading;

    /**
     * Bound to the thread that creates this object. The posts below run there, so the object must
     * be created on the UI thread.
     */
    private Handler handler = new Handler();

    public DailyRewardDialog(Activity activity, Item item) {
        this.activity = activity;
        this.item = item;
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setView(R.layout.dialog_daily_reward)
                .setCancelable(false)
                .create();

        dialog.show();

        // The views are looked up after show(), because the layout passed to setView exists only
        // once the dialog is shown.
        itemName = dialog.findViewById(R.id.dailyRewardItemTitle);
        itemIcon = dialog.findViewById(R.id.dailyRewardIcon);
        actionOpen = dialog.findViewById(R.id.dailyRewardOpen);
        actionKeep = dialog.findViewById(R.id.dailyRewardKeep);
        loading = dialog.findViewById(R.id.dailyRewardLoading);

        TrackHelper.track().impression("Daily Reward").with(DataProvider.getTracker(activity));
        AudioController.playSound(SoundController.SOUND_NOTIFY_AMBIENT);

        refresh();
    }

    private void refresh() {
        itemName.setText(item.getName());
        itemIcon.setImageResource(MessageTranslator.getIcon(item.getIcon()));

        actionKeep.setOnClickListener(v -> keep());
        actionOpen.setOnClickListener(v -> open());

        // The progress bar stays hidden until the item is opened.
        loading.setVisibility(View.INVISIBLE);
    }

    /**
     * Keeping only closes the dialog. The item is not used.
     */
    private void keep() {
        dialog.dismiss();
    }

    private void open() {

        TrackHelper.track().interaction("Daily Reward", "open").with(DataProvider.getTracker(activity));
        TrackHelper.track().event("use", item.getId() + "#" + item.getLevel()).path("/home/dailyReward/" + item.getIcon()).name("Daily Reward").with(DataProvider.getTracker(activity));

        loading.setVisibility(View.VISIBLE);
        // The bar fills to 1000 over 800 ms, which is shorter than the minimum wait below.
        loading.setMax(1000);
        ObjectAnimator animator = ObjectAnimator.ofInt(loading, "progress", loading.getMax());
        animator.setDuration(800);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        long startTime = System.currentTimeMillis();

        new Thread(() -> {
            try {
                DataProvider.instance.useItem(item, null);
                Prize prize = DataProvider.instance.getPrize();

                long timeSpent = System.currentTimeMillis() - startTime;
                // For example, if the calls take 300 ms, the thread sleeps 700 ms more, so the bar
                // has finished before the prize appears.
                if (timeSpent < 1000) Thread.sleep(1000 - timeSpent);

                handler.post(() -> {
                    // Runs on the UI thread through the handler, and the same is done on failure.
                    dialog.cancel();
                    showPrize(prize);
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    dialog.cancel();
                    Toast.makeText(activity, R.string.errorUnknown, Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private void showPrize(Prize prize) {
        PrizeDialog.show(activity, handler, prize);
    }
}
