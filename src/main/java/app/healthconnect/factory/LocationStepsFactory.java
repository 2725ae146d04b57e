package app.healthconnect.factory;

import android.health.connect.datatypes.ExerciseRoute;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.StepsCadenceRecord;
import android.health.connect.datatypes.TotalCaloriesBurnedRecord;
import android.health.connect.datatypes.units.Length;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;

/**
 * Location, cadence and offset helpers used when assembling exercise data.
 */
public final class LocationStepsFactory {

  public static void noOp() {}

  /** Creates a new {@link ExerciseRoute.Location.Builder} with required fields. */
  public static ExerciseRoute.Location.Builder newExerciseLocationBuilder(
      Instant time, double latitude, double longitude) {
    // Time, latitude and longitude are the only required location fields; accuracy and altitude
    // are set later through other helpers.
    return new ExerciseRoute.Location.Builder(time, latitude, longitude);
  }

  /** Creates a new {@link StepsCadenceRecord.Builder} with required fields. */
  public static StepsCadenceRecord.Builder newStepsCadenceBuilder(
      Metadata metadata,
      Instant startTime,
      Instant endTime,
      ArrayList<StepsCadenceRecord.StepsCadenceRecordSample> samples) {
    // The samples list is passed in whole; each sample's time should lie between start and end.
    return new StepsCadenceRecord.Builder(metadata, startTime, endTime, samples);
  }

  /** Sets the horizontal accuracy on the given location builder. */
  public static void applyHorizontalAccuracy(
      ExerciseRoute.Location.Builder builder, Length horizontalAccuracy) {
    // Horizontal accuracy is an optional length set on an existing location builder.
    builder.setHorizontalAccuracy(horizontalAccuracy);
  }

  /** Sets the start zone offset on the given builder. */
  public static void applyStartZoneOffset(TotalCaloriesBurnedRecord.Builder builder, ZoneOffset offset) {
    // Interval records keep separate start and end offsets; this sets only the start, and the end
    // is set by another helper.
    builder.setStartZoneOffset(offset);
  }
}
