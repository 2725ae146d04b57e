/*
 * Starts builders for basal metabolic rate and blood glucose records. It also sets zone offsets on
 * height and resting heart rate builders the caller holds. Nothing is stored between calls, so
 * each helper can be used on its own.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.BasalMetabolicRateRecord;
import android.health.connect.datatypes.BloodGlucoseRecord;
import android.health.connect.datatypes.HeightRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.RestingHeartRateRecord;
import android.health.connect.datatypes.units.BloodGlucose;
import android.health.connect.datatypes.units.Power;

import java.time.Instant;
import java.time.ZoneOffset;

public final class MetabolicGlucoseFactory {

  public static void noOp() {}

  public static void anotherNoOp() {}

  /** Creates a basal metabolic rate builder. */
  public static BasalMetabolicRateRecord.Builder newBasalMetabolicRateBuilder(
      Metadata metadata, Instant time, Power rate) {
    // The rate is a Power value, not an energy, and goes to the builder unchanged.
    return new BasalMetabolicRateRecord.Builder(metadata, time, rate);
  }

  /** Creates a blood glucose builder. */
  public static BloodGlucoseRecord.Builder newBloodGlucoseBuilder(
      Metadata metadata,
      Instant time,
      int specimenSource,
      BloodGlucose glucose,
      int relationToMeal,
      int mealType) {
    // The three int codes keep the constructor order: specimenSource before the glucose value,
    // then relationToMeal, then mealType. Swapping two of them would still compile.
    return new BloodGlucoseRecord.Builder(
        metadata, time, specimenSource, glucose, relationToMeal, mealType);
  }

  /** Sets the zone offset for a height builder. */
  public static void applyHeightZoneOffset(HeightRecord.Builder builder, ZoneOffset zoneOffset) {
    // This fills the zone-offset step for builders from HeightSleepFactory.newHeightBuilder,
    // changing the caller's builder in place.
    builder.setZoneOffset(zoneOffset);
  }

  /** Sets the zone offset for a resting heart rate builder. */
  public static void applyRestingHeartRateZoneOffset(
      RestingHeartRateRecord.Builder builder, ZoneOffset zoneOffset) {
    // This works like the height helper, but on a resting heart rate builder the caller created
    // elsewhere.
    builder.setZoneOffset(zoneOffset);
  }
}
