/*
 * Exposes a date range as its start and end Joda DateTime values.
 */
package app.dashboard;

import org.joda.time.DateTime;

public interface DateRange
{
    DateTime getStart();
    DateTime getEnd();
}
