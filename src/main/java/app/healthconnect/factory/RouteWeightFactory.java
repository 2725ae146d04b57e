/*
 * Builds an exercise route from a list of locations. The locations come from
 * LocationStepsFactory.newExerciseLocationBuilder after their optional accuracy and altitude
 * fields are set. It also makes steps cadence samples for
 * LocationStepsFactory.newStepsCadenceBuilder and starts weight builders.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.ExerciseRoute;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.StepsCadenceRecord;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.units.Length;
import android.health.connect.datatypes.units.Mass;

import java.time.Instant;
import java.util.ArrayList;

public final class RouteWeightFactory {

  public static void noOp() {}

  public static void anotherNoOp() {}

  /** Creates an exercise route from locations. */
  public static ExerciseRoute newExerciseRoute(ArrayList<ExerciseRoute.Location> locations) {
    // The list must hold finished Location objects, not builders, so each location builder has to
    // be built first.
    return new ExerciseRoute(locations);
  }

  /** Creates a steps cadence sample. */
  public static StepsCadenceRecord.StepsCadenceRecordSample newStepsCadenceSample(
      double rate, Instant time) {
    // rate is a double, and the sample takes no metadata, only the value and its instant.
    return new StepsCadenceRecord.StepsCadenceRecordSample(rate, time);
  }

  /** Creates a weight record builder. */
  public static WeightRecord.Builder newWeightBuilder(Metadata metadata, Instant time, Mass weight) {
    // Same metadata, time and mass shape as the other mass builders.
    return new WeightRecord.Builder(metadata, time, weight);
  }

  /** Sets altitude on an exercise route location builder. */
  public static void applyAltitude(
      ExerciseRoute.Location.Builder builder, Length altitude) {
    // This goes with HeightSleepFactory.applyVerticalAccuracy and
    // LocationStepsFactory.applyHorizontalAccuracy, since all three change the same location
    // builder before it is built.
    builder.setAltitude(altitude);
  }
}
