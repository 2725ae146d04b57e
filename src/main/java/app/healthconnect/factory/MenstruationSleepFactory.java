/*
 * Builds a menstruation period builder from metadata and a start and end. It also makes single
 * sleep stages, which carry no metadata and belong inside a sleep session.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.MenstruationPeriodRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.SleepSessionRecord;

import java.time.Instant;

public final class MenstruationSleepFactory {

  public static void noOp() {}

  public static void anotherNoOp() {}

  /** Creates a menstruation period builder. */
  public static MenstruationPeriodRecord.Builder newMenstruationPeriodBuilder(
      Metadata metadata, Instant start, Instant end) {
    // Start and end pass through unchanged; this method does not compare them.
    return new MenstruationPeriodRecord.Builder(metadata, start, end);
  }

  /** Creates a sleep stage. */
  public static SleepSessionRecord.Stage newSleepStage(Instant start, Instant end, int stageType) {
    // stageType is an int code that is passed on without being checked against any set of stage
    // constants.
    return new SleepSessionRecord.Stage(start, end, stageType);
  }
}
