/*
 * Makes a cycling cadence sample and a distance builder, and sets the start-side zone offset on an
 * elevation-gained builder. The end side of that same builder is set by
 * BodyWaterSessionFactory.applyElevationEndZoneOffset. The three no-op methods have no body and no
 * effect.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.CyclingPedalingCadenceRecord;
import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.ElevationGainedRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Length;

import java.time.Instant;
import java.time.ZoneOffset;

public final class CyclingDistanceFactory {

  public static void noOp() {}

  public static void anotherNoOp() {}

  public static void yetAnotherNoOp() {}

  /** Creates a cycling pedaling cadence sample. */
  public static CyclingPedalingCadenceRecord.CyclingPedalingCadenceRecordSample
      newCyclingPedalingCadenceSample(double revolutionsPerMinute, Instant time) {
    // The sample takes only a rate and a time, with no metadata, and its arguments come in
    // value-then-time order.
    return new CyclingPedalingCadenceRecord.CyclingPedalingCadenceRecordSample(
        revolutionsPerMinute, time);
  }

  /** Creates a distance record builder. */
  public static DistanceRecord.Builder newDistanceBuilder(
      Metadata metadata, Instant startTime, Instant endTime, Length distance) {
    // Uses the same metadata, start, end and value shape as the other interval builders in this
    // package.
    return new DistanceRecord.Builder(metadata, startTime, endTime, distance);
  }

  /** Sets the elevation start zone offset on an elevation-gained builder. */
  public static void applyElevationStartZoneOffset(
      ElevationGainedRecord.Builder builder, ZoneOffset zoneOffset) {
    // Sets only the start offset, so an elevation-gained builder that needs both offsets must also
    // go through the end-offset helper.
    builder.setStartZoneOffset(zoneOffset);
  }
}
