/*
 * Starts builders for two interval records, active calories burned and speed. Each takes metadata
 * and a start and end instant. Speed also takes a list of samples, which can be made with
 * SpeedLapFactory.newSpeedSample.
 */
package app.healthconnect.factory;

import android.health.connect.datatypes.ActiveCaloriesBurnedRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.SpeedRecord;
import android.health.connect.datatypes.units.Energy;

import java.time.Instant;
import java.util.ArrayList;

public final class CaloriesSpeedFactory {

  /** Creates an active calories burned builder. */
  public static ActiveCaloriesBurnedRecord.Builder newActiveCaloriesBurnedBuilder(
      Metadata metadata, Instant startTime, Instant endTime, Energy energy) {
    // The energy value and both instants go to the builder unchanged.
    return new ActiveCaloriesBurnedRecord.Builder(metadata, startTime, endTime, energy);
  }

  /** Creates a speed builder. */
  public static SpeedRecord.Builder newSpeedBuilder(
      Metadata metadata,
      Instant startTime,
      Instant endTime,
      ArrayList<SpeedRecord.SpeedRecordSample> samples) {
    // The samples list goes straight to the builder constructor, and this method adds no check of
    // its own for an empty list or out-of-range sample times.
    return new SpeedRecord.Builder(metadata, startTime, endTime, samples);
  }
}
