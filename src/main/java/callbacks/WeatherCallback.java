package callbacks;

import android.content.Context;

import app.notification.ReminderHelper;
import diary.DiaryFragment2;
import diary.DrinkLogView;
import forecast.WeatherResult;
import weather.WeatherSync;

/**
 * The end of the diary's weather sync (started when today's page is selected, kind 3): the day
 * page shown tells of the new automatic weather, or that none came (nothing when today's weather
 * was up to date already); when today's weather and target were saved anew, the alarms, widgets
 * and permanent notification follow them.
 */
public final class WeatherCallback implements WeatherSync.Callback {

    public final DiaryFragment2 fragment;
    /** Which of the diary's requests this answers; the diary has the one, 3. */
    public final int kind;

    public WeatherCallback(DiaryFragment2 fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onFinished(boolean success, boolean reschedule, WeatherResult result, Object tag) {
        Context context = fragment.getContext();
        // The alarms follow the new target even when the diary is no longer shown, which is why
        // this comes before the visibility checks.
        if (reschedule && context != null) {
            ReminderHelper.rescheduleAll(context);
        }
        // Past this point, only a resumed diary that still has its pager updates the page.
        if (!fragment.resumed || fragment.pager == null) {
            return;
        }
        DrinkLogView page = fragment.getFragmentHost();
        if (page == null) {
            return;
        }
        // A failed sync shows that no weather came.
        if (!success) {
            page.applyEntryChange(false, null);
        } else if (reschedule && result != null && result.weather != null) {
            page.applyEntryChange(true, result.weather);
        }
        // A sync that found today's weather unchanged has nothing new to tell.
    }
}
