/*
 * Creates one heart rate sample and two instant-record builders, for intermenstrual bleeding and
 * lean body mass. The class has no fields, so calls do not depend on each other or on their order.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.IntermenstrualBleedingRecord;
import android.health.connect.datatypes.LeanBodyMassRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Mass;

import java.time.Instant;

public final class HeartIntermenstrualFactory {

  public static void noOp() {}

  public static void anotherNoOp() {}

  /** Creates a heart rate sample. */
  public static HeartRateRecord.HeartRateSample newHeartRateSample(long beatsPerMinute, Instant time) {
    // beatsPerMinute is a long, and this method applies no range check before building the sample.
    return new HeartRateRecord.HeartRateSample(beatsPerMinute, time);
  }

  /** Creates an intermenstrual bleeding builder. */
  public static IntermenstrualBleedingRecord.Builder newIntermenstrualBleedingBuilder(
      Metadata metadata, Instant time) {
    // Needs only metadata and a time, since this record type carries no measured value.
    return new IntermenstrualBleedingRecord.Builder(metadata, time);
  }

  /** Creates a lean body mass builder. */
  public static LeanBodyMassRecord.Builder newLeanBodyMassBuilder(
      Metadata metadata, Instant time, Mass mass) {
    // Same metadata, time and mass shape as the bone mass and body water mass builders.
    return new LeanBodyMassRecord.Builder(metadata, time, mass);
  }
}
