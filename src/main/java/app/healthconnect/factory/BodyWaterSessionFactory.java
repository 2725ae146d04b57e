package app.healthconnect.factory;

import android.health.connect.datatypes.BloodGlucoseRecord;
import android.health.connect.datatypes.BodyWaterMassRecord;
import android.health.connect.datatypes.ElevationGainedRecord;
import android.health.connect.datatypes.ExerciseSessionRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Mass;

import java.time.Instant;
import java.time.ZoneOffset;

/**
 * Body water and exercise session builders plus offset helpers for glucose and elevation builders.
 */
public final class BodyWaterSessionFactory {

  public static void noOp() {}

  /** Creates a body water mass builder. */
  public static BodyWaterMassRecord.Builder newBodyWaterMassBuilder(
      Metadata metadata, Instant time, Mass mass) {
    return new BodyWaterMassRecord.Builder(metadata, time, mass);
  }

  /** Creates an exercise session builder. */
  public static ExerciseSessionRecord.Builder newExerciseSessionBuilder(
      Metadata metadata, Instant startTime, Instant endTime, int exerciseType) {
    // The exercise type is a raw int; segments, laps and routes are built by other factories.
    return new ExerciseSessionRecord.Builder(metadata, startTime, endTime, exerciseType);
  }

  /** Sets the zone offset on a blood glucose builder. */
  public static void applyBloodGlucoseZoneOffset(
      BloodGlucoseRecord.Builder builder, ZoneOffset zoneOffset) {
    // Sets the offset on a glucose builder made by the blood glucose factory method.
    builder.setZoneOffset(zoneOffset);
  }

  /** Sets the elevation end zone offset on an elevation-gained builder. */
  public static void applyElevationEndZoneOffset(
      ElevationGainedRecord.Builder builder, ZoneOffset zoneOffset) {
    // The partner of the elevation start offset helper; start and end offsets are set separately.
    builder.setEndZoneOffset(zoneOffset);
  }

  public static void anotherNoOp() {}
}
