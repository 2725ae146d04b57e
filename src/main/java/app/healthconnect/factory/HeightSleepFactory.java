package app.healthconnect.factory;

import android.health.connect.datatypes.ExerciseRoute;
import android.health.connect.datatypes.HeightRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.SleepSessionRecord;
import android.health.connect.datatypes.TotalCaloriesBurnedRecord;
import android.health.connect.datatypes.units.Length;

import java.time.Instant;
import java.time.ZoneOffset;

/**
 * Height and sleep builders plus the vertical accuracy and end offset helpers that complete other
 * factories' builders.
 */
public final class HeightSleepFactory {

  /** Creates a height record builder. */
  public static HeightRecord.Builder newHeightBuilder(Metadata metadata, Instant time, Length height) {
    return new HeightRecord.Builder(metadata, time, height);
  }

  /** Creates a sleep session builder. */
  public static SleepSessionRecord.Builder newSleepSessionBuilder(
      Metadata metadata, Instant startTime, Instant endTime) {
    // Stages are not passed here; they are built separately as sleep stage objects.
    return new SleepSessionRecord.Builder(metadata, startTime, endTime);
  }

  /** Sets the vertical accuracy on the given location builder. */
  public static void applyVerticalAccuracy(
      ExerciseRoute.Location.Builder builder, Length verticalAccuracy) {
    // The vertical counterpart to the horizontal accuracy helper; both change the same builder in
    // place.
    builder.setVerticalAccuracy(verticalAccuracy);
  }

  /** Sets the end zone offset on the given builder. */
  public static void applyEndZoneOffset(TotalCaloriesBurnedRecord.Builder builder, ZoneOffset offset) {
    // Pairs with the start offset helper; set both when the start and end offsets differ.
    builder.setEndZoneOffset(offset);
  }
}
