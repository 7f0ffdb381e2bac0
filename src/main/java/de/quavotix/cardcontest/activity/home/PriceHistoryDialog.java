/*
 * Builds a dialog for an auction price history with three parts: a title with the recommended
 * price, a line chart of price over date, and a back icon that dismisses it. The constructor
 * creates and shows the dialog at once, then looks up the views and fills the chart. Calling
 * show() afterwards only records the tracking screen.
 */
package de.quavotix.cardcontest.activity.home;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.api.beans.item.AuctionPrice;
import de.quavotix.cardcontest.api.beans.item.AuctionPriceHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.matomo.sdk.extra.TrackHelper;

public class PriceHistoryDialog {

    private final AuctionPriceHistory history;
    private final CardContestActivity context;

    private final AlertDialog dialog;

    private final ImageView actionBack;
    private final TextView titleText;
    private final LineChart chart;

    PriceHistoryDialog(CardContestActivity context, AuctionPriceHistory history) {
        this.context = context;
        this.history = history;
        this.dialog = new AlertDialog.Builder(context)
                .setView(R.layout.dialog_price_history)
                .create();
        // Shown before the lookups below, because the custom layout is in the dialog's view tree
        // only once the dialog has been shown.
        dialog.show();

        actionBack = dialog.findViewById(R.id.priceHistoryActionBack);
        titleText = dialog.findViewById(R.id.priceHistoryTitle);
        chart = dialog.findViewById(R.id.priceHistoryChart);

        // The recommendedPrice string is used as a format pattern, with the recent price as its
        // argument.
        titleText.setText(String.format(context.getString(R.string.recommendedPrice), history.getRecentPrice()));

        actionBack.setOnClickListener(v -> dialog.dismiss());

        addDiagram();
    }


    private void addDiagram() {
        List<Entry> entries = new ArrayList<>();

        for (AuctionPrice ph : history.getPriceHistory()) {
            // Each point uses the date as x and the price as y, in the order the history returns
            // them.
            entries.add(new Entry(ph.getDate(), ph.getPrice()));
        }


        LineDataSet dataSet = new LineDataSet(entries, context.getString(R.string.price)); // add entries to dataset
        // Horizontal Bezier mode draws a smoothed curve through the points instead of straight
        // segments.
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setLineWidth(4);
        dataSet.setColor(context.getResources().getColor(R.color.colorAccent));
        dataSet.setCircleColor(context.getResources().getColor(R.color.colorAccent));
        dataSet.setDrawCircles(true);
        dataSet.setCircleRadius(6);
        dataSet.setCircleHoleRadius(2);
        dataSet.setCircleHoleColor(context.getResources().getColor(R.color.colorLightBlue));

        LineData lineData = new LineData(dataSet);
        lineData.setValueTextColor(Color.WHITE);

        Description description = new Description();
        description.setTextColor(Color.WHITE);
        description.setText(context.getString(R.string.priceHistory));

        chart.setData(lineData);

        chart.setDescription(description);

        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Reads the x value back as milliseconds and labels it with an abbreviated month
                // and a two-digit year.
                return new SimpleDateFormat("MMM/yy").format(new Date((long) value));
            }
        });

        // color
        chart.getXAxis().setTextColor(Color.WHITE);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.getAxisRight().setTextColor(Color.WHITE);
        chart.getLegend().setTextColor(Color.WHITE);
    }

    public void show() {
        // Only records the screen view; the dialog has been visible since the constructor.
        TrackHelper.track()
                .screen("/home/inventory/item-stats")
                .title("Price History")
                .with(context.tracker);
    }

}
