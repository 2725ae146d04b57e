package diary;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import calendar.AchievementState;
import calendar.WeightQueries;
import status.ConnectionState;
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

        // DatePicker months are 0-based and Joda months are 1-based.
        final int ONE_BASED_MONTH = 1;

        DateTime date = new DateTime()
                .withYear(year)
                .withMonthOfYear(month + ONE_BASED_MONTH)
                .withDayOfMonth(dayOfMonth);

        final int position;

        AchievementState dayInfo = WeightQueries.forDate
                (AppState.getState().user.getUserId(), new DateTime(date));

        ConnectionState connection = dayInfo.connection;

        // Finished days, and days whose connection has not failed, go to the newest page.
        if (connection.isDone() || (!connection.isFailed())) {
            position = 1999;
        } else {
            // one page per day, counted back from the last page
            position = Math.max(0,
                    1999
                            - (int) (new Duration(
                            dayInfo.day, new DateTime())
                            .getMillis() / 86400000L));
        }

        listener.owner.goToPage(position);

    }

}
