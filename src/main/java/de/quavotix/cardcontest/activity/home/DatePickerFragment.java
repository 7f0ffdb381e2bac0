package de.quavotix.cardcontest.activity.home;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Dialog that preselects tomorrow and passes the picked date to callback; without a callback the
 * pick is dropped.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public DatePickerCallback callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        // DAY is 86,400,000 ms, so the picker opens on tomorrow's date.
        c.setTimeInMillis(System.currentTimeMillis()+DAY);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * Month is zero-based (January is 0), as Calendar.MONTH gives it.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // A picker that the system brings back after a rotation has no callback, and its pick is
        // dropped.
        if (callback != null) {
            callback.onPicked(year,month,day);
        }
    }

    private static final long DAY = 1000*60*60*24;

    public interface DatePickerCallback {
        void onPicked(int year, int month, int day);
    }

}
