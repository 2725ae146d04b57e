/*
 * Stores a day number with a pregnancy flag; since there are no @PropertyName annotations, the
 * mapper takes the keys "day" and "isPregnant" from the getter names.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

/**
 * Like NursingState, this has a no-argument constructor for deserialization.
 */
public class PregnancyState {

  private long day;
  private boolean isPregnant;

  public PregnancyState() {
  }

  /**
   * A missing state counts as not pregnant, so null returns false.
   */
  public static boolean getPregnantSafely(PregnancyState pregnancyState) {
    return pregnancyState != null && pregnancyState.getIsPregnant();
  }

  public long getDay() {
    return day;
  }

  public boolean getIsPregnant() {
    return isPregnant;
  }

  public void setDay(long day) {
    this.day = day;
  }

  public void setIsPregnant(boolean isPregnant) {
    this.isPregnant = isPregnant;
  }

  public PregnancyState(long day, boolean isPregnant) {
    this.day = day;
    this.isPregnant = isPregnant;
  }
}
