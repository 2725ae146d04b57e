/*
 * Holds a day number and a nursing flag as a plain bean; with no @PropertyName annotations, the
 * mapper takes the keys "day" and "isNursing" from the getter names.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

/**
 * The no-argument constructor lets the Firebase mapper build this class from a snapshot.
 */
public class NursingState {

  private long day;
  private boolean isNursing;

  public NursingState() {
  }

  public NursingState(long day, boolean isNursing) {
    this.day = day;
    this.isNursing = isNursing;
  }

  /**
   * A null state reads as not nursing, so callers need no null check.
   */
  public static boolean getNursingSafely(NursingState nursingState) {
    return nursingState != null && nursingState.getIsNursing();
  }

  public long getDay() {
    return day;
  }

  public boolean getIsNursing() {
    return isNursing;
  }

  public void setDay(long day) {
    this.day = day;
  }

  public void setIsNursing(boolean isNursing) {
    this.isNursing = isNursing;
  }

}
