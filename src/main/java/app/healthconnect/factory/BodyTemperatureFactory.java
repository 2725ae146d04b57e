/*
 * Gives static shortcuts for two Health Connect builder steps: one returns a new body temperature
 * builder, and the other sets the zone offset on a bone mass builder the caller already holds.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.BodyTemperatureRecord;
import android.health.connect.datatypes.BoneMassRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Temperature;

import java.time.Instant;
import java.time.ZoneOffset;

public final class BodyTemperatureFactory {

  public static void noOp() {}

  /** Creates a body temperature builder. */
  public static BodyTemperatureRecord.Builder newBodyTemperatureBuilder(
      Metadata metadata, Instant time, int measurementLocation, Temperature temperature) {
    // Arguments go to the constructor in the same order; measurementLocation is an int code that
    // is passed on unchecked here.
    return new BodyTemperatureRecord.Builder(metadata, time, measurementLocation, temperature);
  }

  /** Sets zone offset on a bone mass builder. */
  public static void applyBoneMassZoneOffset(BoneMassRecord.Builder builder, ZoneOffset zoneOffset) {
    // Changes the caller's builder in place and returns nothing, so the caller keeps its own
    // reference and calls build() later.
    builder.setZoneOffset(zoneOffset);
  }
}
