/*
 * Makes speed samples and sets optional fields on two builders the caller holds: a lap length on
 * an exercise lap builder and a zone offset on an RMSSD builder. The samples are the input list
 * for CaloriesSpeedFactory.newSpeedBuilder.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.ExerciseLap;
import android.health.connect.datatypes.HeartRateVariabilityRmssdRecord;
import android.health.connect.datatypes.SpeedRecord;
import android.health.connect.datatypes.units.Length;
import android.health.connect.datatypes.units.Velocity;

import java.time.Instant;
import java.time.ZoneOffset;

public final class SpeedLapFactory {

  public static void noOp() {}

  public static void anotherNoOp() {}

  /** Creates a speed sample. */
  public static SpeedRecord.SpeedRecordSample newSpeedSample(Velocity velocity, Instant time) {
    // The velocity comes first and the instant second, the same order as the power sample helper.
    return new SpeedRecord.SpeedRecordSample(velocity, time);
  }

  /** Sets lap length. */
  public static void applyLapLength(ExerciseLap.Builder builder, Length length) {
    // Changes the caller's lap builder in place, and the length is passed on without a range
    // check.
    builder.setLength(length);
  }

  /** Sets zone offset for heart rate variability (RMSSD) builder. */
  public static void applyRmssdZoneOffset(
      HeartRateVariabilityRmssdRecord.Builder builder, ZoneOffset zoneOffset) {
    // Sets the single zone offset that this instant-type record uses, not a start or end pair.
    builder.setZoneOffset(zoneOffset);
  }
}
