/*
 * Shows a non-cancelable dialog that plays a prize animation. It reuses the game-ended layout,
 * hides its result widgets and colours the background. For a chest prize it also shows the chest's
 * name and image and plays the opening sound. After 700 ms a PrizeViewer animates the prize over
 * the dialog. When it reports completion, the dialog is cancelled, StartActivity.count goes up by
 * one, and onFinish runs if given.
 */
package de.quavotix.cardcontest.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.home.StartActivity;
import de.quavotix.cardcontest.api.beans.game.Chest;
import de.quavotix.cardcontest.api.beans.item.Prize;
import de.quavotix.cardcontest.data.ChestType;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.SoundController;

public class PrizeDialog {

    public static void show(Activity activity, Handler handler, Prize prize){
        // Same dialog with no completion callback.
        show(activity,handler,prize,null);
    }

    public static void show(Activity activity, Handler handler, Prize prize, Runnable onFinish){
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(R.layout.game_ended_dialog)
                .setCancelable(false)
                .create();


        // Shown before the lookups below, since an AlertDialog's content views exist only once it
        // has been shown.
        dialog.show();

        // INVISIBLE rather than GONE keeps each widget's space, so the rest of the layout does not
        // shift.
        dialog.findViewById(R.id.gameEndedDialogWinLoose).setVisibility(View.INVISIBLE);
        dialog.findViewById(R.id.gameEndedDialogRankingPointsChange).setVisibility(View.INVISIBLE);
        dialog.findViewById(R.id.gameEndedDialogButton).setVisibility(View.INVISIBLE);
        dialog.findViewById(R.id.gameEndedDialogButton).setVisibility(View.INVISIBLE);
        dialog.findViewById(R.id.dialogCrowns).setVisibility(View.INVISIBLE);
        dialog.findViewById(R.id.endedDialogRoot).setBackgroundColor(activity.getResources().getColor(R.color.colorLightBlue));


        if(prize.getType().equals(PrizeViewer.TYPE_CHEST)) {
            Chest chest = prize.getChest();
            ChestType chestType = ChestType.getTypeFromId(chest.getType());

            ((TextView) dialog.findViewById(R.id.gameEndedDialogChestName)).setText(chestType.nameRes);
            ((TextView) dialog.findViewById(R.id.gameEndedDialogChestName)).setTextColor(Color.WHITE);
            ((ImageView) dialog.findViewById(R.id.gameEndedDialogChestImage)).setImageResource(chestType.imageRes);

            AudioController.playSound(SoundController.SOUND_CHEST_OPEN);
        }else {
            // Hidden but still laid out, so the chest image keeps its bounds and can still serve
            // as PrizeViewer's centre point.
            dialog.findViewById(R.id.gameEndedDialogChestName).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.gameEndedDialogChestImage).setVisibility(View.INVISIBLE);
        }
        // PrizeViewer's constructor reads the chest image's position and size, so it is built
        // inside the delayed task rather than immediately. Its finish callback is posted back
        // through the handler before the dialog is closed.
        handler.postDelayed(() -> new PrizeViewer(handler, dialog.findViewById(R.id.gameEndedDialogChestImage), dialog.findViewById(R.id.endedDialogRoot), () -> handler.post(() -> {
            dialog.cancel();
            StartActivity.count++;
            if(onFinish != null) onFinish.run();
        }),prize).showPrize(),700);
    }

}
