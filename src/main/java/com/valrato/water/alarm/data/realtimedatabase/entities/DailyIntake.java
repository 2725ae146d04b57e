/*
 * Plain mutable pair of a day value and the total intake for that day, with a null-safe reader
 * that treats a missing record as zero intake.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

public class DailyIntake {

    private long day;

    private long totalIntakeNl;

    public DailyIntake(long day, long totalIntakeNl) {
        this.day = day;
        this.totalIntakeNl = totalIntakeNl;
    }

    public static long getTotalIntakeNlSafely(DailyIntake model) {
        return model != null ? model.totalIntakeNl : 0L;
    }

    public long getDay() {
        return day;
    }

    public long getTotalIntakeNl() {
        return totalIntakeNl;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public void setTotalIntakeNl(long totalIntakeNl) {
        this.totalIntakeNl = totalIntakeNl;
    }
}
