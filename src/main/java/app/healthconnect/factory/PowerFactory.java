/*
 * Starts a power record builder from metadata, a time range and a list of samples made by
 * FloorsPowerFactory.newPowerSample. It has no fields.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.PowerRecord;

import java.time.Instant;
import java.util.ArrayList;

public final class PowerFactory {

  public static void noOp() {}

  public static void anotherNoOp() {}

  /** Creates a power builder. */
  public static PowerRecord.Builder newPowerBuilder(
      Metadata metadata,
      Instant startTime,
      Instant endTime,
      ArrayList<PowerRecord.PowerRecordSample> samples) {
    // The sample list goes to the constructor as given, so any ordering or bounds rule is left to
    // the builder.
    return new PowerRecord.Builder(metadata, startTime, endTime, samples);
  }
}
