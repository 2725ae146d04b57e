/*
 * Builds two Health Connect parts: an exercise segment builder, which takes no metadata, and a
 * menstruation flow builder, which does. Each call returns a new builder that the caller finishes.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.ExerciseSegment;
import android.health.connect.datatypes.MenstruationFlowRecord;
import android.health.connect.datatypes.Metadata;

import java.time.Instant;

public final class ExerciseSegmentFactory {

  public static void noOp() {}

  public static void anotherNoOp() {}

  /** Creates an exercise segment builder. */
  public static ExerciseSegment.Builder newExerciseSegmentBuilder(
      Instant startTime, Instant endTime, int segmentType) {
    // segmentType is an int code passed on without checks, and the start and end instants are not
    // compared here.
    return new ExerciseSegment.Builder(startTime, endTime, segmentType);
  }

  /** Creates a menstruation flow builder. */
  public static MenstruationFlowRecord.Builder newMenstruationFlowBuilder(
      Metadata metadata, Instant time, int flowType) {
    // flowType is another int code that is passed through unchanged.
    return new MenstruationFlowRecord.Builder(metadata, time, flowType);
  }
}
