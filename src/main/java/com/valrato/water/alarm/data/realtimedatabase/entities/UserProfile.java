/*
 * Represents a user profile in the realtime database: name, day of birth, year of birth, gender
 * and unit id, each nullable and stored under a short key. Static helpers turn missing data into
 * usable values. Birth comes from a stored day in milliseconds when there is one, and otherwise
 * from the first day of the stored year. Age is counted from that moment to now with Joda-Time in
 * the default zone, and gender and unit ids become enums unless they are unset.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import android.text.TextUtils;

import java.util.Calendar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import model.Gender;
import units.UnitSystem;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.Years;
import org.joda.time.base.BaseSingleFieldPeriod;

public class UserProfile {

  public static final String YEAR_OF_BIRTH_KEY = "brthY";
  public static final String NAME_KEY = "nam";
  public static final String UNIT_TYPE_ID_KEY = "unit";
  public static final String DAY_OF_BIRTH_KEY = "brthD";
  public static final String GENDER_KEY = "gndr";

  @PropertyName(NAME_KEY)
  private String name = null;

  @PropertyName(DAY_OF_BIRTH_KEY)
  private Long dayOfBirth = null;

  @PropertyName(YEAR_OF_BIRTH_KEY)
  private Integer yearOfBirth = null;

  @PropertyName(GENDER_KEY)
  private Integer gender = null;

  @PropertyName(UNIT_TYPE_ID_KEY)
  private Integer unitTypeId = null;

  public UserProfile() {
  }

  public UserProfile(Integer unitTypeId) {
    this(unitTypeId, null);
  }

  public UserProfile(
      Integer unitTypeId,
      Integer yearOfBirth
  ) {
    this(unitTypeId, yearOfBirth, null, null, null);
  }

  /**
   * The shorter constructors leave the fields they don't pass as null; the argument order is unit
   * id, year, name, day of birth, gender, which differs from the field order.
   */
  public UserProfile(
      Integer unitTypeId,
      Integer yearOfBirth,
      String name,
      Long dayOfBirth,
      Integer gender
  ) {
    this.yearOfBirth = yearOfBirth;
    this.unitTypeId = unitTypeId;
    this.name = name;
    this.dayOfBirth = dayOfBirth;
    this.gender = gender;
  }

  /**
   * Counts whole years between the given moment and now, so a birthday still to come this year is
   * not yet counted; null input returns null.
   */
  public static Integer getAgeSafely(DateTime dayOfBirth) {
    if (dayOfBirth != null) {
      DateTime now = new DateTime();
      Years years = Years.ZERO;
      return Years.yearsBetween(dayOfBirth, now).getYears();
    } else {
      return null;
    }
  }

  /**
   * Returns failureVal when neither a day nor a year of birth is usable.
   */
  public static int getAgeSafely(UserProfile userProfile, int failureVal) {
    Integer age = getAgeSafely(userProfile);
    if (age != null) {
      return age;
    } else {
      return failureVal;
    }
  }

  /**
   * A stored day of birth wins over the year; with only a year, birth is taken as the start of
   * that year's first day, so a year 30 before the current one gives an age of 30.
   */
  public static Integer getAgeSafely(UserProfile userProfile) {
    if (hasDayOfBirth(userProfile)) {
      return getAgeSafely(new DateTime(userProfile.getDayOfBirth()).withTimeAtStartOfDay());
    } else if (hasYearOfBirth(userProfile)) {
      DateTime dayOfBirth = new DateTime()
          .withYear(userProfile.getYearOfBirth())
          .withDayOfYear(new DateTime().dayOfYear().getMinimumValue());
      return getAgeSafely(dayOfBirth.withTimeAtStartOfDay());
    } else {
      return null;
    }
  }

  public static long getDayOfBirthSafely(
      UserProfile userProfile,
      long failureVal
  ) {
    Long dayOfBirth = getDayOfBirthSafely(userProfile);
    if (dayOfBirth != null) {
      return dayOfBirth;
    } else {
      return failureVal;
    }
  }

  /**
   * Returns the stored millis unless they are null or equal -5364666000000L; otherwise returns the
   * start of the first day of the stored year in the default zone; otherwise null.
   */
  public static Long getDayOfBirthSafely(UserProfile userProfile) {
    if (userProfile != null) {
      if (userProfile.getDayOfBirth() != null
          && userProfile.getDayOfBirth() != -5364666000000L) {
        return userProfile.getDayOfBirth();
      } else if (hasYearOfBirth(userProfile)) {
        DateTime now = new DateTime();
        return now.withYear(userProfile.getYearOfBirth())
            .withMonthOfYear(now.monthOfYear().getMinimumValue())
            .withDayOfMonth(now.dayOfMonth().getMinimumValue())
            .withTimeAtStartOfDay()
            .getMillis();
      }
    }
    return null;
  }

  public static Gender getGenderSafely(UserProfile userProfile) {
    return getGenderSafely(userProfile, Gender.NOT_SET);
  }

  /**
   * A null profile, a null gender and the NOT_SET id all give fallbackVal; any other id goes to
   * Gender.getById unchanged.
   */
  public static Gender getGenderSafely(UserProfile userProfile, Gender fallbackVal) {
    Integer gender = null;
    if (userProfile != null) {
      gender = userProfile.getGender();
    }

    return gender == null || gender == Gender.NOT_SET.id ?
        fallbackVal :
        Gender.getById(gender);
  }

  /**
   * TextUtils.isEmpty treats null and zero length alike, so both return the fallback.
   */
  public static String getNameSafely(UserProfile userProfile, String fallback) {
    if (userProfile != null && !TextUtils.isEmpty(userProfile.getName())) {
      return userProfile.getName();
    } else {
      return fallback;
    }
  }

  public static UnitSystem getUnitTypeSafely(UserProfile userProfile) {
    return getUnitTypeSafely(userProfile, UnitSystem.DEFAULT);
  }

  /**
   * Both -1 and null mean no unit is stored and give fallbackVal.
   */
  public static UnitSystem getUnitTypeSafely(
      UserProfile userProfile,
      UnitSystem fallbackVal
  ) {
    Integer unitId = null;
    if (userProfile != null) {
      unitId = userProfile.getUnitTypeId();
    }
    return unitId == null || unitId == -1 ? fallbackVal : UnitSystem.getById(unitId);
  }

  /**
   * Must use the same sentinel check as getDayOfBirthSafely, because getAgeSafely relies on this
   * test to choose its branch.
   */
  public static boolean hasDayOfBirth(UserProfile userProfile) {
    return userProfile != null
        && userProfile.getDayOfBirth() != null
        && userProfile.getDayOfBirth() != -5364666000000L;
  }

  public static boolean hasYearOfBirth(UserProfile userProfile) {
    return userProfile != null
        && userProfile.getYearOfBirth() != null
        && userProfile.getYearOfBirth() != -1;
  }

  /**
   * Maps the snapshot only when its own key is exactly "prof", so a snapshot from any other key
   * returns failureVal rather than a wrongly mapped profile.
   */
  @Exclude
  public static UserProfile parseProfile(
      DataSnapshot snapshot,
      UserProfile failureVal
  ) {
    if (snapshot != null) {
      DatabaseReference ref = snapshot.getRef();
      if (!TextUtils.isEmpty(ref.getKey())
          && TextUtils.equals(ref.getKey(), "prof")) {
        return snapshot.getValue(UserProfile.class);
      }
    }
    return failureVal;
  }

  /**
   * Sets the year to the current calendar year minus age, then, if a day of birth exists, moves it
   * into that year while keeping month, day and time; for age 30 both land 30 years back, and
   * without a stored day only the year changes.
   */
  public static void setDayAndYearOfBirthFromAge(UserProfile userProfile, int age) {
    if (userProfile != null) {
      userProfile.setYearOfBirth(Calendar.getInstance().get(Calendar.YEAR) - age);
      if (hasDayOfBirth(userProfile)) {
        DateTime dayOfBirth = new DateTime(userProfile.getDayOfBirth())
            .withYear(userProfile.getYearOfBirth());
        userProfile.setDayOfBirth(dayOfBirth.getMillis());
      }
    }
  }

  @PropertyName(DAY_OF_BIRTH_KEY)
  public Long getDayOfBirth() {
    return dayOfBirth;
  }

  @PropertyName(GENDER_KEY)
  public Integer getGender() {
    return gender;
  }

  @PropertyName(NAME_KEY)
  public String getName() {
    return name;
  }

  @PropertyName(UNIT_TYPE_ID_KEY)
  public Integer getUnitTypeId() {
    return unitTypeId;
  }

  @PropertyName(YEAR_OF_BIRTH_KEY)
  public Integer getYearOfBirth() {
    return yearOfBirth;
  }

  @PropertyName(DAY_OF_BIRTH_KEY)
  public void setDayOfBirth(Long dayOfBirth) {
    this.dayOfBirth = dayOfBirth;
  }

  @PropertyName(GENDER_KEY)
  public void setGender(Integer gender) {
    this.gender = gender;
  }

  @PropertyName(NAME_KEY)
  public void setName(String name) {
    this.name = name;
  }

  @PropertyName(UNIT_TYPE_ID_KEY)
  public void setUnitTypeId(Integer unitTypeId) {
    this.unitTypeId = unitTypeId;
  }

  @PropertyName(YEAR_OF_BIRTH_KEY)
  public void setYearOfBirth(Integer yearOfBirth) {
    this.yearOfBirth = yearOfBirth;
  }
}
