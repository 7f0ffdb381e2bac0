/*
 * Collects a user report and sends it to the server. The constructor shows the dialog and prefills
 * the reported name. The report button closes the form and opens a progress dialog that cannot be
 * cancelled. It then calls `DataProvider.report` on a worker thread and posts either a success
 * toast with a tracking event or a translated error toast back through `handler`. `show` only
 * records the screen view with the tracker.
 */
package de.quavotix.cardcontest.activity.social;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.util.CodeTranslator;

import org.matomo.sdk.extra.TrackHelper;

public class ReportUserDialog {

    private AlertDialog dialog;
    private CardContestActivity context;

    private EditText usernameText;
    private EditText reasonText;
    private EditText commentText;

    private Button reportButton;

    /**
     * Created when the object is built, so its posts run on the constructing (UI) thread.
     */
    private Handler handler = new Handler();

    ReportUserDialog(CardContestActivity context, String username) {
        this.context = context;
        this.dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.reportUserTitle)
                .setView(R.layout.dialog_report)
                .create();
        // An `AlertDialog` creates its content views only when shown, so the `findViewById`
        // lookups below must come after `show`.
        this.dialog.show();

        usernameText = this.dialog.findViewById(R.id.reportUser);
        reasonText = this.dialog.findViewById(R.id.reportReason);
        commentText = this.dialog.findViewById(R.id.reportComment);
        reportButton = this.dialog.findViewById(R.id.reportOk);

        usernameText.setText(username);

        reportButton.setOnClickListener((v)-> report());
    }

    private void report(){
        dialog.cancel();
        AlertDialog progressDialog = new AlertDialog.Builder(context).setTitle(R.string.please_wait)
                .setMessage(R.string.loading)
                .setCancelable(false)
                .create();
        progressDialog.show();

        // Field values are read here on the UI thread, before the worker thread starts.
        String username = usernameText.getText().toString();
        String reason = reasonText.getText().toString();
        String comment = commentText.getText().toString();

        new Thread(()->{
            try {
                DataProvider.instance.report(username, reason, comment);
                // Tracking, toast and closing the progress dialog all happen together on the UI
                // thread once the report succeeds.
                handler.post(()->{
                    TrackHelper.track().event("report", "player").path("/report").name(username).with(context.tracker);
                    Toast.makeText(context, R.string.userReported, Toast.LENGTH_LONG).show();
                    progressDialog.cancel();
                });
            } catch (Exception e) {
                // Any exception from the report call ends up as a translated message in a long
                // toast.
                e.printStackTrace();
                progressDialog.cancel();
                handler.post(()-> Toast.makeText(context, CodeTranslator.getErrorMessage(context, e), Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    public void show(){
        TrackHelper.track().screen("/report").title("Report User").with(context.tracker);
    }
}
