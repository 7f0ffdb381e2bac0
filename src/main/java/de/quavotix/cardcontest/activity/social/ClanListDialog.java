/*
 * Builds a dialog with a clan's name, a pie chart of where its points come from, and one row per
 * member. Owner status comes from comparing the clan's owner name with the current user. It sets
 * the leave icon, whether member rows are built as owner rows, and whether leaving deletes the
 * clan. Kicking and leaving close this dialog, show a loading dialog and call the data provider on
 * a worker thread. A successful kick opens a fresh dialog with the clan fetched again; a
 * successful leave finishes the host activity.
 */
package de.quavotix.cardcontest.activity.social;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.clan.Clan;
import de.quavotix.cardcontest.api.beans.clan.ClanMember;
import de.quavotix.cardcontest.api.beans.clan.ClanPointCategory;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.view.ClanMemberViewController;

import java.util.ArrayList;
import java.util.List;

import org.matomo.sdk.extra.TrackHelper;

public class ClanListDialog implements ClanMemberViewController.ClanMemberViewCallback {

    private AlertDialog dialog;
    /**
     * The host activity supplies the inflater and the analytics tracker, and it is finished after
     * leaving.
     */
    private CardContestActivity context;
    private Clan clan;
    private Handler handler = new Handler();

    private ViewGroup root;
    private ImageView actionBack;
    private ImageView actionLeave;
    private TextView nameText;
    private PieChart pieChart;

    /**
     * The dialog is shown before the views are looked up, because an AlertDialog's content view
     * exists only once the dialog has been created by showing it.
     */
    ClanListDialog(CardContestActivity context, Clan clan) {
        this.context = context;
        this.clan = clan;
        dialog = new AlertDialog.Builder(context)
                .setView(R.layout.dialog_clan)
                .create();
        dialog.show();
        root = dialog.findViewById(R.id.clanListRoot);
        actionBack = dialog.findViewById(R.id.clanDialogActionBack);
        actionLeave = dialog.findViewById(R.id.clanDialogActionLeave);
        nameText = dialog.findViewById(R.id.clanDialogName);
        pieChart = dialog.findViewById(R.id.clanInfoPieChart);
        nameText.setText(clan.getName());
        actionBack.setOnClickListener(view -> {
            dialog.dismiss();
        });
        if (isOwner()) {
            actionLeave.setImageResource(R.drawable.ic_delete);
        }
        actionLeave.setOnClickListener(view -> showLeaveQuestion());
        // The chart appears only when the total is positive; a total of zero hides it.
        if (clan.getPoints().getPoints() > 0) {
            addDiagram();
        } else {
            pieChart.setVisibility(View.GONE);
        }
        addMembers();
    }

    private void addDiagram() {
        // Each category becomes one slice, with its points as the value and its name as the label.
        List<PieEntry> entries = new ArrayList<>();
        for (ClanPointCategory category : clan.getPoints().getCategories()) {
            entries.add(new PieEntry(category.getPoints(), category.getName()));
        }
        PieDataSet dataSet = new PieDataSet(entries, context.getString(R.string.scoreSources));
        // resetColors drops the default colors. The five semi-transparent colors (alpha 0x88) then
        // repeat over the slices, so a sixth category reuses the first color.
        dataSet.resetColors();
        dataSet.addColor(0x883366CC);
        dataSet.addColor(0x88DC3912);
        dataSet.addColor(0x88FF9900);
        dataSet.addColor(0x88109618);
        dataSet.addColor(0x88990099);

        PieData data = new PieData();
        data.setDataSet(dataSet);
        data.setValueTextColor(Color.WHITE);

        Description description = new Description();
        description.setTextColor(Color.WHITE);
        description.setText(context.getString(R.string.clanDiagramDescription));

        pieChart.setData(data);
        pieChart.setDescription(description);
        pieChart.getLegend().setTextColor(Color.WHITE);
        pieChart.setHoleColor(Color.TRANSPARENT);
        // The center shows the total followed by the plural word for points, for example 120 and
        // that word.
        pieChart.setCenterText(clan.getPoints().getPoints() + " " + context.getString(R.string.pointsPlural));
        pieChart.setCenterTextColor(Color.WHITE);
        pieChart.setCenterTextTypeface(Typeface.DEFAULT_BOLD);
    }

    private void addMembers() {
        for (ClanMember member : clan.getMembers()) {
            addMember(member);
        }
    }

    private void addMember(ClanMember member) {
        // The owner flag is passed into each row, and the row reports kicks and clicks back to
        // this dialog.
        root.addView(new ClanMemberViewController(member, context.getLayoutInflater(), root, isOwner(), this).getView());
    }

    /**
     * This dialog is closed first. On success the clan is fetched again and a new ClanListDialog
     * is built, which shows itself; its show call then records the screen view. On failure only
     * the loading dialog closes, and the member dialog is not reopened.
     */
    private void kickMember(ClanMember member) {
        dialog.cancel();
        AlertDialog loadingDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.please_wait)
                .setMessage(R.string.loading)
                .setCancelable(false)
                .create();
        loadingDialog.show();
        new Thread(() -> {
            try {
                DataProvider.instance.kickMember(member);
                Clan clan = DataProvider.instance.getClan();
                handler.post(() -> {
                    ClanListDialog newDialog = new ClanListDialog(context, clan);
                    newDialog.show();
                    loadingDialog.cancel();
                    TrackHelper.track().event("clan", "kick").path("/social/clan/list").name(member.getUsername()).with(context.tracker);
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    Toast.makeText(context, CodeTranslator.getErrorMessage(context, e), Toast.LENGTH_LONG).show();
                    loadingDialog.cancel();
                });
            }
        }).start();
    }

    /**
     * The title, question and confirm button text all follow owner status: deleting for the owner,
     * leaving for anyone else.
     */
    private void showLeaveQuestion() {
        new AlertDialog.Builder(context)
                .setTitle(isOwner() ? R.string.deleteClanQuestionTitle : R.string.leaveClanQuestionTitle)
                .setMessage(isOwner() ? R.string.deleteClanQuestion : R.string.leaveClanQuestion)
                .setPositiveButton(isOwner() ? R.string.delete : R.string.leave, (dialog, which) -> {
                    leave();
                })
                .setNeutralButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * The owner deletes the clan and any other member leaves it. On success the action is tracked
     * under the clan name, a toast confirms it, and both dialogs close before the host activity
     * finishes with a fade. On failure the loading dialog closes and a toast shows the error,
     * while the member dialog stays closed.
     */
    private void leave() {
        dialog.cancel();
        AlertDialog loadingDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.please_wait)
                .setMessage(R.string.loading)
                .setCancelable(false)
                .create();
        loadingDialog.show();
        new Thread(() -> {
            try {
                if (isOwner()) {
                    DataProvider.instance.deleteClan();
                } else {
                    DataProvider.instance.leaveClan();
                }
                handler.post(() -> {
                    if (isOwner()) {
                        TrackHelper.track().event("clan", "delete").path("/social/clan/list").name(clan.getName()).with(context.tracker);
                    } else {
                        TrackHelper.track().event("clan", "leave").path("/social/clan/list").name(clan.getName()).with(context.tracker);
                    }
                    Toast.makeText(context, isOwner() ? R.string.clanDeleted : R.string.clanLeft, Toast.LENGTH_LONG).show();
                    loadingDialog.cancel();
                    dialog.cancel();
                    context.finish();
                    context.overridePendingTransition(R.anim.stay, R.anim.fade_out);
                });
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.cancel();
                handler.post(() -> {
                    Toast.makeText(context, CodeTranslator.getErrorMessage(context, e), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * The dialog is already visible after the constructor; this only records the screen view.
     */
    public void show() {
        TrackHelper.track().screen("/social/clan/list").title("Clan Info").with(context.tracker);
    }

    /**
     * Compares the clan owner's username with the current user's username.
     */
    private boolean isOwner() {
        return clan.getOwnerUsername().equals(DataProvider.instance.getMe().getUsername());
    }

    @Override
    public void onMemberKick(ClanMember member) {
        kickMember(member);
    }

    @Override
    public void onMemberClick(ClanMember member) {
        // The username is handed over through the static query field before the profile search
        // activity is started.
        SearchProfileActivity.query = member.getUsername();
        context.startActivity(new Intent(context, SearchProfileActivity.class));
        context.overridePendingTransition(R.anim.fade_in, R.anim.stay);
    }
}
