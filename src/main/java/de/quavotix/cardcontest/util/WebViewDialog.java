/*
 * Shows a raw HTML resource in a WebView inside an alert dialog. The resource is read fully into a
 * string line by line and then loaded as inline HTML. The dialog offers only an OK button.
 */
package de.quavotix.cardcontest.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import de.quavotix.cardcontest.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebViewDialog {

    public static void showDialog(Activity activity, int rawResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        WebView webView = new WebView(activity);
        webView.getSettings().setDisplayZoomControls(false);

        InputStream is = activity.getResources().openRawResource(rawResId);
        // If reading fails, this fallback text stays as the page, so the dialog still opens.
        String page = "Page could not be loaded.";
        try {
            String newLine = System.getProperty("line.separator");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();
            boolean flag = false;
            String line;
            while ((line = reader.readLine()) != null) {
                // The flag places the separator only between lines, so none comes before the first
                // line or after the last.
                stringBuilder.append(flag ? newLine : "").append(line);
                flag = true;
            }
            reader.close();
            is.close();
            page = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        webView.loadData(page, "text/html", "utf-8");

        builder.setView(webView);
        builder.setPositiveButton(R.string.ok, null);

        AlertDialog dialog = builder.create();
        dialog.show();
        // Set after show, this stops the back button and taps outside from dismissing the dialog.
        // The OK button, whose null listener simply closes the dialog, is then the only way out.
        dialog.setCancelable(false);
    }
}
