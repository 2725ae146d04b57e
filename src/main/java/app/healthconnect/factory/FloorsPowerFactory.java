/*
 * Starts a floors-climbed builder and makes single power samples. Lists of those samples are the
 * input to PowerFactory.newPowerBuilder.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.FloorsClimbedRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.PowerRecord;
import android.health.connect.datatypes.units.Power;

import java.time.Instant;

public final class FloorsPowerFactory {

  public static void noOp() {}

  /** Creates a floors climbed builder. */
  public static FloorsClimbedRecord.Builder newFloorsClimbedBuilder(
      Metadata metadata, Instant startTime, Instant endTime, double floors) {
    // floors is a double, so fractional counts such as 2.5 reach the builder as given.
    return new FloorsClimbedRecord.Builder(metadata, startTime, endTime, floors);
  }

  /** Creates a power sample. */
  public static PowerRecord.PowerRecordSample newPowerSample(Power power, Instant time) {
    // Unlike the record builders, the sample takes the value first and its instant second, with no
    // metadata.
    return new PowerRecord.PowerRecordSample(power, time);
  }
}
