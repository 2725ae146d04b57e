/*
 * Holds reminder preferences that are read from and written to the realtime database. Every field
 * is boxed, so a key missing from the database stays null instead of taking a default. Static
 * helpers turn those nulls, a null settings object and the -1 marker used for delay and repeat
 * count into concrete defaults. The LED helpers work in two steps: a stored position is first
 * checked against the valid range and then mapped to a fixed color int. withToggleMuteReminder
 * builds on getMuteReminderSafely to flip the mute flag in place.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class ReminderSettings {

  /**
   * These are the short child keys in the database; each constant is shared by the field, getter
   * and setter annotations, so changing one key here keeps all three in step.
   */
  public static final String SHOW_POPUP_KEY = "pop";
  public static final String DO_VIBRATE_KEY = "vibrt";
  public static final String REMINDER_DELAY_MILLIS_KEY = "delay";
  public static final String REMINDER_REPEAT_COUNT_KEY = "repeat";
  public static final String USE_REMINDER_KEY = "use";
  public static final String SHOW_TIPS_KEY = "tip";
  public static final String SHOW_ACTIONS_KEY = "actns";
  public static final String MUTE_REMINDER_KEY = "mute";
  public static final String SHOW_STATUS_INFO_KEY = "info";
  public static final String LED_COLOR_SELECTED_POSITION_KEY = "led";
  @PropertyName(SHOW_POPUP_KEY)
  private Boolean showPopup = null;
  @PropertyName(DO_VIBRATE_KEY)
  private Boolean doVibrate = null;
  @PropertyName(REMINDER_DELAY_MILLIS_KEY)
  private Integer remindDelayMillis = null;
  @PropertyName(REMINDER_REPEAT_COUNT_KEY)
  private Integer remindRepeatCount = null;
  @PropertyName(USE_REMINDER_KEY)
  private Boolean useReminder = null;
  @PropertyName(SHOW_TIPS_KEY)
  private Boolean showTips = null;
  @PropertyName(SHOW_ACTIONS_KEY)
  private Boolean showActions = null;
  @PropertyName(MUTE_REMINDER_KEY)
  private Boolean muteReminder = null;
  @PropertyName(SHOW_STATUS_INFO_KEY)
  private Boolean showStatusInfo = null;
  @PropertyName(LED_COLOR_SELECTED_POSITION_KEY)
  private Integer ledColorSelectedPosition = null;

  /**
   * Leaves every field null, which the safe getters turn into their defaults; the mapper needs
   * this constructor to build instances.
   */
  public ReminderSettings() {
  }


  /**
   * Null settings or an unset flag give false, so vibration is off unless true is stored.
   */
  public static boolean getDoVibrateSafely(ReminderSettings reminderSettings) {
    if (reminderSettings != null && reminderSettings.getDoVibrate() != null) {
      return reminderSettings.getDoVibrate();
    }
    return false;
  }

  /**
   * The position is resolved first, so any null or out-of-range value arrives here as 6; for
   * example, null settings give position 6, which returns 0x0099FF.
   */
  public static int getLedColorSafely(ReminderSettings reminderSettings) {
    switch (getLedColorSelectedPositionSafely(reminderSettings)) {
      case 0:
        return 0xFFFFFFFF;
      case 1:
        return 0xFFFFFF;
      case 2:
        return 0xFF0000;
      case 3:
        return 0xFFCC00;
      case 4:
        return 0x00CD00;
      case 5:
        return 0x00FFFF;
      case 6:
        return 0x0099FF;
      case 7:
        return 0x990099;
      default:
        return 0x0099FF;
    }
  }

  /**
   * Only positions 0 to 7 are accepted; null, negative or larger values such as 8 fall back to 6,
   * which keeps the switch in getLedColorSafely on one of its numbered cases.
   */
  public static int getLedColorSelectedPositionSafely(ReminderSettings reminderSettings) {
    if (reminderSettings != null
        && reminderSettings.getLedColorSelectedPosition() != null
        && reminderSettings.getLedColorSelectedPosition() >= 0
        && reminderSettings.getLedColorSelectedPosition() <= 7) {
      return reminderSettings.getLedColorSelectedPosition();
    }
    return 6;
  }

  /**
   * Unmuted by default: null settings or a null flag return false.
   */
  public static boolean getMuteReminderSafely(ReminderSettings reminderSettings) {
    if (reminderSettings != null && reminderSettings.getMuteReminder() != null) {
      return reminderSettings.getMuteReminder();
    }
    return false;
  }

  /**
   * Makes the same checks as getRemindDelaySafely but returns null instead of the default, so a
   * caller can tell an unset delay from a stored one; -1 counts as unset.
   */
  public static Integer getRemindDelayOrNull(ReminderSettings reminderSettings) {
    if (reminderSettings != null
        && reminderSettings.getRemindDelayMillis() != null
        && reminderSettings.getRemindDelayMillis() != -1) {
      return reminderSettings.getRemindDelayMillis();
    }
    return null;
  }

  /**
   * Falls back to the default when the settings are null, the delay is null or the delay holds -1.
   */
  public static int getRemindDelaySafely(ReminderSettings reminderSettings) {
    if (reminderSettings != null
        && reminderSettings.getRemindDelayMillis() != null
        && reminderSettings.getRemindDelayMillis() != -1) {
      return reminderSettings.getRemindDelayMillis();
    }

    // 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
    return 5 * 60 * 1000;
  }

  /**
   * Null or -1 means unset and yields 3; any other stored value, including 0 or a negative number
   * other than -1, is returned as it is.
   */
  public static int getReminderRepeatCountSafely(ReminderSettings reminderSettings) {
    if (reminderSettings != null
        && reminderSettings.getRemindRepeatCount() != null
        && reminderSettings.getRemindRepeatCount() != -1) {
      return reminderSettings.getRemindRepeatCount();
    }

    return 3;
  }

  /**
   * Actions are shown by default when nothing is stored.
   */
  public static boolean getShowActionsSafely(ReminderSettings reminderSettings) {
    if (reminderSettings != null && reminderSettings.getShowActions() != null) {
      return reminderSettings.getShowActions();
    }
    return true;
  }

  /**
   * Popups are off by default for null settings or an unset flag.
   */
  public static boolean getShowPopupSafely(ReminderSettings reminderSettings) {
    if (reminderSettings != null && reminderSettings.getShowPopup() != null) {
      return reminderSettings.getShowPopup();
    }
    return false;
  }

  /**
   * Status info is off by default when unset.
   */
  public static boolean getShowStatusInfoSafely(ReminderSettings reminderSettings) {
    if (reminderSettings != null && reminderSettings.getShowStatusInfo() != null) {
      return reminderSettings.getShowStatusInfo();
    }
    return false;
  }

  /**
   * Tips are on by default when unset.
   */
  public static boolean getShowTipsSafely(ReminderSettings reminderSettings) {
    if (reminderSettings != null && reminderSettings.getShowTips() != null) {
      return reminderSettings.getShowTips();
    }
    return true;
  }

  /**
   * Reminders count as enabled unless false is stored.
   */
  public static boolean getUseReminderSafely(ReminderSettings reminderSettings) {
    if (reminderSettings != null && reminderSettings.getUseReminder() != null) {
      return reminderSettings.getUseReminder();
    }
    return true;
  }

  /**
   * The bare getters return the raw stored value, which may be null; the mapper uses them when
   * writing, so they must not apply defaults or unset keys would be saved as defaults.
   */
  @PropertyName(DO_VIBRATE_KEY)
  public Boolean getDoVibrate() {
    return doVibrate;
  }

  @PropertyName(LED_COLOR_SELECTED_POSITION_KEY)
  public Integer getLedColorSelectedPosition() {
    return ledColorSelectedPosition;
  }

  @PropertyName(MUTE_REMINDER_KEY)
  public Boolean getMuteReminder() {
    return muteReminder;
  }

  @PropertyName(REMINDER_DELAY_MILLIS_KEY)
  public Integer getRemindDelayMillis() {
    return remindDelayMillis;
  }

  @PropertyName(REMINDER_REPEAT_COUNT_KEY)
  public Integer getRemindRepeatCount() {
    return remindRepeatCount;
  }

  @PropertyName(SHOW_ACTIONS_KEY)
  public Boolean getShowActions() {
    return showActions;
  }

  @PropertyName(SHOW_POPUP_KEY)
  public Boolean getShowPopup() {
    return showPopup;
  }

  @PropertyName(SHOW_STATUS_INFO_KEY)
  public Boolean getShowStatusInfo() {
    return showStatusInfo;
  }

  @PropertyName(SHOW_TIPS_KEY)
  public Boolean getShowTips() {
    return showTips;
  }

  @PropertyName(USE_REMINDER_KEY)
  public Boolean getUseReminder() {
    return useReminder;
  }

  /**
   * Passing null makes the matching safe getter return its default again.
   */
  @PropertyName(DO_VIBRATE_KEY)
  public void setDoVibrate(Boolean doVibrate) {
    this.doVibrate = doVibrate;
  }

  @PropertyName(LED_COLOR_SELECTED_POSITION_KEY)
  public void setLedColorSelectedPosition(Integer ledColorSelectedPosition) {
    this.ledColorSelectedPosition = ledColorSelectedPosition;
  }

  @PropertyName(MUTE_REMINDER_KEY)
  public void setMuteReminder(Boolean muteReminder) {
    this.muteReminder = muteReminder;
  }

  @PropertyName(REMINDER_DELAY_MILLIS_KEY)
  public void setRemindDelayMillis(Integer remindDelayMillis) {
    this.remindDelayMillis = remindDelayMillis;
  }

  @PropertyName(REMINDER_REPEAT_COUNT_KEY)
  public void setRemindRepeatCount(Integer remindRepeatCount) {
    this.remindRepeatCount = remindRepeatCount;
  }

  @PropertyName(SHOW_ACTIONS_KEY)
  public void setShowActions(Boolean showActions) {
    this.showActions = showActions;
  }

  @PropertyName(SHOW_POPUP_KEY)
  public void setShowPopup(Boolean showPopup) {
    this.showPopup = showPopup;
  }

  @PropertyName(SHOW_STATUS_INFO_KEY)
  public void setShowStatusInfo(Boolean showStatusInfo) {
    this.showStatusInfo = showStatusInfo;
  }

  @PropertyName(SHOW_TIPS_KEY)
  public void setShowTips(Boolean showTips) {
    this.showTips = showTips;
  }

  @PropertyName(USE_REMINDER_KEY)
  public void setUseReminder(Boolean useReminder) {
    this.useReminder = useReminder;
  }

  /**
   * Excluded so the mapper does not treat it as a property. Mutates this instance and returns it
   * for chaining; a null muteReminder counts as not muted, so toggling it sets it to true.
   */
  @Exclude
  public ReminderSettings withToggleMuteReminder() {
    this.muteReminder = !getMuteReminderSafely(this);
    return this;
  }

  /**
   * Positional constructor that takes all ten fields in their declared order; any argument may be
   * null, which leaves that setting to its safe default.
   */
  public ReminderSettings(
      Boolean showPopup,
      Boolean doVibrate,
      Integer remindDelayMillis,
      Integer remindRepeatCount,
      Boolean useReminder,
      Boolean showTips,
      Boolean showActions,
      Boolean muteReminder,
      Boolean showStatusInfo,
      Integer ledColorSelectedPosition
  ) {
    this.showPopup = showPopup;
    this.doVibrate = doVibrate;
    this.remindDelayMillis = remindDelayMillis;
    this.remindRepeatCount = remindRepeatCount;
    this.useReminder = useReminder;
    this.showTips = showTips;
    this.showActions = showActions;
    this.muteReminder = muteReminder;
    this.showStatusInfo = showStatusInfo;
    this.ledColorSelectedPosition = ledColorSelectedPosition;
  }
}
