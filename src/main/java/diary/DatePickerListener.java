/*
 * Turns a date chosen in a DatePickerDialog into a diary pager position and asks the owning
 * fragment to move there. The picked day is looked up with WeightQueries.forDate: days that are
 * today or not yet past map to page 1999, and earlier days map to 1999 minus the whole days
 * elapsed, never below 0.
 */
package diary;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import achievements.AchievementState;
import achievements.WeightQueries;
import org.joda.time.Interval;
import app.handlers.AppState;

public final class DatePickerListener
        implements
        DatePickerDialog.OnDateSetListener {

    public final DiaryFragment2.DateClickListener listener;

    public DatePickerListener(DiaryFragment2.DateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        final int ONE_BASED_MONTH = 1;

        // DatePicker months run from 0 and Joda months from 1. Only the date fields are replaced,
        // so the time of day comes from the current moment.
        DateTime date = new DateTime()
                .withYear(year)
                .withMonthOfYear(month + ONE_BASED_MONTH)
                .withDayOfMonth(dayOfMonth);

        final int position;

        AchievementState dayInfo = WeightQueries.forDate
                (AppState.getState().user.getUserId(), new DateTime(date));

        // Example for the else branch: a dayInfo.day 3 days and 5 hours before now gives 3 whole
        // days after the integer division, so page 1996. A day more than 1999 days back is held at
        // page 0.
        Interval connection = dayInfo.interval;

        // Today, and days that are not past, go to the newest page.
        if (connection.containsNow() || (!connection.isBeforeNow())) {
            position = 1999;
        } else {
            // one page per day, counted back from the last page
            position = Math.max(0,
                    1999
                            - (int) (new Duration(
                            dayInfo.day, new DateTime())
                            .getMillis() / 86400000L));
        }

        // goToPage does nothing while the fragment is paused or has no pager.
        listener.owner.goToPage(position);

    }

}
