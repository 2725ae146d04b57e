/*
 * Starts builders for two interval records, hydration with a volume and total calories burned with
 * an energy. The caller sets zone offsets and builds each record.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.HydrationRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.TotalCaloriesBurnedRecord;
import android.health.connect.datatypes.units.Energy;
import android.health.connect.datatypes.units.Volume;

import java.time.Instant;

public final class HydrationCaloriesFactory {

  public static void noOp() {}

  /** Creates a hydration record builder. */
  public static HydrationRecord.Builder newHydrationBuilder(
      Metadata metadata, Instant startTime, Instant endTime, Volume volume) {
    // The volume and both instants pass through unchanged; their order is not checked here.
    return new HydrationRecord.Builder(metadata, startTime, endTime, volume);
  }

  /** Creates a total calories burned builder. */
  public static TotalCaloriesBurnedRecord.Builder newTotalCaloriesBurnedBuilder(
      Metadata metadata, Instant startTime, Instant endTime, Energy energy) {
    // The start and end zone offsets of the returned builder can be set with
    // LocationStepsFactory.applyStartZoneOffset and HeightSleepFactory.applyEndZoneOffset.
    return new TotalCaloriesBurnedRecord.Builder(metadata, startTime, endTime, energy);
  }
}
