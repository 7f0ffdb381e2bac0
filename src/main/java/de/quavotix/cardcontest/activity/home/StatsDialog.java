/*
 * Builds the statistics dialog of the home screen: a text summary of the user's cards and chest
 * bonus, then the leaderboards, then one line chart per tracked balance value. openDialog shows
 * the dialog and fills the summary at once through buildStats. A worker thread loads the
 * leaderboards and then the balance history, handing each result back to the dialog's thread
 * through a Handler. getExtractors fixes which values are charted and in what order, and getChart
 * turns one extractor plus the shared BalanceHistory into one chart.
 */
package de.quavotix.cardcontest.activity.home;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.social.leaderboard.LeaderBoard;
import de.quavotix.cardcontest.api.beans.social.leaderboard.LeaderBoards;
import de.quavotix.cardcontest.api.beans.user.BalanceHistory;
import de.quavotix.cardcontest.api.beans.user.BalanceState;
import de.quavotix.cardcontest.api.beans.user.Me;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.view.LeaderBoardViewController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static helpers and keeps no state between openings, so each openDialog call fetches
 * fresh leaderboards and history.
 */
public class StatsDialog {

    /**
     * Must be called on a thread with a Looper, normally the main thread, because the Handler
     * created here posts every view change back to that thread.
     */
    public static void openDialog(Context context,LayoutInflater layoutInflater){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.dialog_stats);
        AlertDialog dialog = builder.create();
        // Showing the dialog inflates its custom layout, so the findViewById lookups below find
        // the title, root and back views.
        dialog.show();
        // Bound to the Looper of the calling thread; the worker posts to it because views may only
        // be changed on that thread.
        Handler handler = new Handler();
        TextView statsName = dialog.findViewById(R.id.statsTitle);
        LinearLayout leaderboardsRoot = dialog.findViewById(R.id.leaderboardsRoot);
        View statsBack = dialog.findViewById(R.id.statsActionBack);
        new Thread(() -> {
            try {
                // Leaderboards are fetched and posted before the history is requested, so they
                // appear as soon as they arrive. If the history call then throws, the leaderboards
                // stay and the error toast is shown as well.
                final LeaderBoards leaderBoards = DataProvider.instance.getLeaderBoards();
                handler.post(() -> {
                    // Each leaderboard becomes one view appended to leaderboardsRoot, in the order
                    // getLeaderBoards returns them.
                    for(LeaderBoard leaderBoard:leaderBoards.getLeaderBoards()) {
                        leaderboardsRoot.addView(LeaderBoardViewController.createView(layoutInflater,leaderBoard,leaderboardsRoot));
                    }
                });
                final BalanceHistory history = DataProvider.instance.getBalanceHistory();
                handler.post(() -> {
                    // For every extractor a title row is added and then its chart, so after the
                    // leaderboards the root alternates title, chart, title, chart. All four charts
                    // read the same history object.
                    for (StatValueExtractor statValueExtractor : getExtractors(context)) {
                        View chartView = layoutInflater.inflate(R.layout.view_chart_title,leaderboardsRoot,false);
                        TextView statsTitle = chartView.findViewById(R.id.chartTitle);
                        statsTitle.setText(statValueExtractor.getTitle());
                        leaderboardsRoot.addView(chartView);
                        leaderboardsRoot.addView(getChart(context, history, statValueExtractor));
                    }
                });
            } catch (Exception e) {
                // A failure of either fetch lands here on the worker thread; the toast is posted
                // because it has to be shown from the Looper thread.
                e.printStackTrace();
                handler.post(() -> Toast.makeText(context, CodeTranslator.getErrorMessage(context, e), Toast.LENGTH_LONG).show());
            }
        }).start();
        // The back action only dismisses the dialog; it does not stop the worker thread.
        statsBack.setOnClickListener(view -> dialog.dismiss());
        // getMe is called synchronously here on the calling thread, not on the worker, while the
        // worker loads the rest.
        statsName.setText(buildStats(context));
    }

    /**
     * Builds five "label: value" lines from the user's cards and chest bonus. Example: card values
     * 3, 4, 4 and a chest bonus of 1.25 give count 3, max 4, min 3, avg 3.66 and +25%.
     */
    private static String buildStats(Context context) {
        StringBuilder builder = new StringBuilder();
        Me me = DataProvider.instance.getMe();
        List<Card> cards = me.getCards();
        int count = 0;
        int sum = 0;
        // Without cards, max and min stay 0.
        int max = cards.isEmpty() ? 0 : cards.get(0).getValue();
        int min = cards.isEmpty() ? 0 : cards.get(0).getValue();
        // Seeding max and min with the first card rather than 0 keeps min correct when every value
        // is above 0.
        for(Card card:cards) {
            count++;
            sum += card.getValue();
            if(max < card.getValue()) {
                max = card.getValue();
            }
            if(min > card.getValue()) {
                min = card.getValue();
            }
        }
        // With no cards this is 0.0 / 0, which is NaN in double arithmetic; round casts NaN to int
        // 0, so the average shows 0.0 instead of throwing.
        double avg = round((double) sum / count);
        // The bonus is shown as the part above 1 in percent: 1.25 gives 0.25 * 100 = 25, printed
        // as +25%.
        int bonus = (int) Math.round((me.getChestBonus() - 1) * 100);
        // Labels come from string resources, so they follow the app language; lines are joined
        // with \n and the last line has no trailing newline.
        return builder.append(context.getString(R.string.statsCardCount))
                .append(": ").append(count).append("\n")
                .append(context.getString(R.string.statsCardMax))
                .append(": ").append(max).append("\n")
                .append(context.getString(R.string.statsCardMin))
                .append(": ").append(min).append("\n")
                .append(context.getString(R.string.statsCardAvg))
                .append(": ").append(avg).append("\n")
                .append(context.getString(R.string.chestBonus))
                .append(": +").append(bonus).append("%").toString();
    }

    /**
     * Plots one extractor's value over the balance history. Each BalanceState becomes a point
     * whose x is its creation time in epoch milliseconds and whose y is the extracted value, added
     * in the order getHistory returns them.
     */
    private static LineChart getChart(Context context, BalanceHistory balanceHistory, StatValueExtractor valueExtractor) {
        LineChart chart = new LineChart(context);
        List<Entry> statsEntries = new ArrayList<>();
        for(BalanceState balanceState:balanceHistory.getHistory()) {
            statsEntries.add(new Entry(balanceState.getCreatedAt().getTime(),valueExtractor.getValueFrom(balanceState)));
        }
        // The unit string is the data set label, which the legend shows next to the line colour.
        LineDataSet balanceDataSet = new LineDataSet(statsEntries,valueExtractor.getUnit());
        balanceDataSet.setMode(LineDataSet.Mode.LINEAR);
        balanceDataSet.setLineWidth(4.0f);
        balanceDataSet.setColor(valueExtractor.getColor());
        // Circles and per-point value labels are turned off, so only the line itself is drawn.
        balanceDataSet.setDrawCircles(false);
        LineData data = new LineData(balanceDataSet);
        data.setDrawValues(false);
        Description description = new Description();
        // A disabled Description hides the library's default description text in the chart corner.
        description.setEnabled(false);
        chart.setData(data);
        chart.setDescription(description);
        // X values are epoch milliseconds, so the formatter turns each one back into a Date and
        // prints the day and short month name in the default locale, e.g. 05/Mar in an English
        // locale.
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM");
                return sdf.format(new Date((long) value));
            }
        });
        chart.getXAxis().setTextColor(Color.WHITE);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.getAxisRight().setTextColor(Color.WHITE);
        // Granularity 1 stops the left axis from labelling steps smaller than 1, so a small range
        // such as 0 to 3 is labelled 0, 1, 2, 3 rather than in fractional steps.
        chart.getAxisLeft().setGranularityEnabled(true);
        chart.getAxisLeft().setGranularity(1);
        chart.getLegend().setTextColor(Color.WHITE);
        // Minimum height is a quarter of the screen height; a 2000 px tall display gives 500 px.
        chart.setMinimumHeight(context.getResources().getDisplayMetrics().heightPixels / 4);
        // With touch off, the chart ignores drag, zoom and tap highlighting.
        chart.setTouchEnabled(false);
        return chart;
    }

    /**
     * Returns the charted values in display order, reading ccrs, coins, voc and card average from
     * each BalanceState. Titles, units and colours are read from context resources each time a
     * method is called, not cached.
     */
    private static StatValueExtractor[] getExtractors(Context context) {
        return new StatValueExtractor[]{
                new StatValueExtractor() {
                    @Override
                    public String getTitle() {
                        return context.getString(R.string.statsCCRSHistory);
                    }

                    @Override
                    public String getUnit() {
                        return context.getString(R.string.trophies);
                    }

                    @Override
                    public int getColor() {
                        return context.getResources().getColor(R.color.statisticsCCRS);
                    }

                    @Override
                    public float getValueFrom(BalanceState balanceState) {
                        return balanceState.getCcrs();
                    }
                },
                new StatValueExtractor() {
                    @Override
                    public String getTitle() {
                        return context.getString(R.string.balanceHistory);
                    }

                    @Override
                    public String getUnit() {
                        return context.getString(R.string.coins);
                    }

                    @Override
                    public int getColor() {
                        return context.getResources().getColor(R.color.statisticsCoins);
                    }

                    @Override
                    public float getValueFrom(BalanceState balanceState) {
                        return balanceState.getCoins();
                    }
                },
                new StatValueExtractor() {
                    @Override
                    public String getTitle() {
                        return context.getString(R.string.vocHistory);
                    }

                    @Override
                    public String getUnit() {
                        return context.getString(R.string.vocs);
                    }

                    @Override
                    public int getColor() {
                        return context.getResources().getColor(R.color.statisticsVocs);
                    }

                    @Override
                    public float getValueFrom(BalanceState balanceState) {
                        return balanceState.getVoc();
                    }
                },
                new StatValueExtractor() {
                    @Override
                    public String getTitle() {
                        return context.getString(R.string.statsCardAvgTitle);
                    }

                    @Override
                    public String getUnit() {
                        return context.getString(R.string.statsCardUnit);
                    }

                    @Override
                    public int getColor() {
                        return context.getResources().getColor(R.color.statisticsCardValueAvg);
                    }

                    @Override
                    public float getValueFrom(BalanceState balanceState) {
                        return balanceState.getCardAverage();
                    }
                }
        };
    }

    /**
     * Truncates toward zero to two decimals rather than rounding: 3.666 gives (int) 366.6 = 366,
     * then 3.66 instead of 3.67.
     */
    private static double round(double avg) {
        return ((int)(avg * 100)) / 100.0;
    }

    /**
     * Describes one chart. getTitle labels the row above it, getUnit is the legend label, getColor
     * is the line colour as a packed ARGB int, and getValueFrom supplies the y value of each
     * history entry.
     */
    interface StatValueExtractor {

        String getTitle();

        String getUnit();

        @ColorInt
        int getColor();

        float getValueFrom(BalanceState balanceState);
    }

}
