/*
 * Holds no fields. One method starts a bone mass builder from metadata, time and mass. The other
 * sets the zone offset on a basal body temperature builder the caller already holds.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.BasalBodyTemperatureRecord;
import android.health.connect.datatypes.BoneMassRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Mass;

import java.time.Instant;
import java.time.ZoneOffset;

public final class BoneMassFactory {

  public static void noOp() {}

  /** Creates a bone mass builder. */
  public static BoneMassRecord.Builder newBoneMassBuilder(Metadata metadata, Instant time, Mass mass) {
    // Returns a new builder on every call, so builders are never shared between callers.
    return new BoneMassRecord.Builder(metadata, time, mass);
  }

  /** Sets zone offset on a basal body temperature builder. */
  public static void applyBasalBodyTemperatureZoneOffset(
      BasalBodyTemperatureRecord.Builder builder, ZoneOffset zoneOffset) {
    // Returns nothing because the caller's builder is changed directly.
    builder.setZoneOffset(zoneOffset);
  }

  public static void anotherNoOp() {}
}
