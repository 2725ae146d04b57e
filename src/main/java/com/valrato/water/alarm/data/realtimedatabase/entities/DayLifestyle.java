/*
 * Pairs a day value with a lifestyle category, and offers a static reader that gives
 * LifestyleCategory.DEFAULT when the whole holder is missing.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import app.lifestyle.LifestyleCategory;

public class DayLifestyle {
    private long day;
    private LifestyleCategory lifestyle;

    public DayLifestyle(long day, LifestyleCategory lifestyle) {
        this.day = day;
        // A null category becomes DEFAULT at construction, so a freshly built instance does not
        // hold null here.
        if(lifestyle == null) {
            this.lifestyle = LifestyleCategory.DEFAULT;
        } else {
            this.lifestyle = lifestyle;
        }
    }

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public LifestyleCategory getLifestyleCategory() {
        return lifestyle;
    }

    public void setLifestyleCategory(LifestyleCategory lifestyle) {
        this.lifestyle = lifestyle;
    }

    /**
     * Covers only the null-holder case; for a real holder the stored category is returned as is.
     */
    public static LifestyleCategory getLifestyleCategorySafely(DayLifestyle dayLifestyle) {
        return dayLifestyle == null ? LifestyleCategory.DEFAULT : dayLifestyle.getLifestyleCategory();
    }
}
