/*
 * Interval picker dialog set up for deleting stored data over a date range. It supplies the title,
 * an upper-cased delete label and a day-count progress text, and on confirmation passes the chosen
 * from and to dates to the registered listener.
 */
package com.valrato.water.alarm.ui.pref;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.share.util.DateUtils;
import com.valrato.water.alarm.ui.components.IntervalPicker;

public class DeleteDataIntervalPicker extends IntervalPicker {

    public interface OnIntervalSetListener {
        void onIntervalSet(org.joda.time.b_2 fromDate, org.joda.time.b_2 toDate);
    }

    OnIntervalSetListener listener = null;

    public static DeleteDataIntervalPicker newDefaultInstance() {
        return newInstance(null, null);
    }

    public static DeleteDataIntervalPicker newInstance(org.joda.time.b_2 fromDate, org.joda.time.b_2 toDate) {
        // The result of withInterval is cast back to this class, so that call must return the
        // picker itself.
        return (DeleteDataIntervalPicker) new DeleteDataIntervalPicker().withInterval(fromDate, toDate);
    }

    public void setListener(OnIntervalSetListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.preference_profile_delete_data_title);
    }

    @Override
    protected String getPositiveText() {
        return getString(R.string.action_title_delete).toUpperCase();
    }

    @Override
    protected void onConfirm() {
        // Without a listener, confirming does nothing.
        if (listener != null) {
            listener.onIntervalSet(getFromDate(), getToDate());
        }
    }

    @Override
    protected String getProgressText() {
        // The day count between the two chosen dates is formatted into the string resource.
        return getString(R.string.statistic_export_notification_content_days, String.valueOf(DateUtils.getDaysBetween(getFromDate().c(), getToDate().c())));
    }

    @Override
    protected int getMaxProgress() {
        return 0;
    }
}
