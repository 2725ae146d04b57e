package dates;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The app's date and time picker dialogs. Dates lie in the past (diary days, birth dates), so
 * days after today cannot be picked.
 */
public final class DatePickers {

    private DatePickers() {
    }

    /**
     * A dialog preset to the date; month counts from 0 as in DatePicker. The caller shows it.
     */
    public static DatePickerDialog create(Context context, int year, int month, int dayOfMonth,
                                          DatePickerDialog.OnDateSetListener listener) {
        DatePickerDialog dialog = new DatePickerDialog(context, listener, year, month, dayOfMonth);
        // The limit is the moment the dialog is made, so today stays pickable; a dialog left open
        // past midnight still ends at the day it was made.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }

    /** A time picker preset to the time, in 12- or 24-hour mode. The caller shows it. */
    public static TimePickerDialog createTimePickerDialog(Context context, int hourOfDay, int minute,
                                                          boolean is24HourView,
                                                          TimePickerDialog.OnTimeSetListener listener) {
        // Times have no limit, unlike dates.
        return new TimePickerDialog(context, listener, hourOfDay, minute, is24HourView);
    }
}
