/*
 * Implements validators, a database query and several callback interfaces, with type picking the
 * branch. apply lists the transport contexts referenced by at least one event, reading rows
 * through a CallbackHub built with code 13. isValid needs a positive Long for code 0, a Double in
 * [0, 1] for code 1 and a non-negative Long for code 2. Other codes accept any value, including
 * null.
 */
package app.factory;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import features.FeatureCheck;

import lifecycle.AvailabilityCheck;

import persistence.EventStore;

import validation.ValidationDefaults;
import validation.ValueValidator;

import java.util.List;

/** Implements several callbacks at once; {@code type} selects the behaviour where they differ. */
public final class TransportContextQuery implements ValueValidator, FeatureCheck, com.applovin.exoplayer2.g.e.g_2.a_2,
    com.applovin.exoplayer2.g_2.a_2, EventStore.DatabaseFunction, AvailabilityCheck {
  public final int type;

  public TransportContextQuery(int type) {
    this.type = type;
  }

  public static String joinFive(String first, String second, String third, String fourth, String fifth) {
    return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth).toString();
  }

  @Override
  public final boolean isAvailable() {
    return true;
  }

  @Override
  public final com.applovin.exoplayer2.g_2 fromBundle_2(Bundle bundle) {
    // Code 7 goes to i.a_2.b; any other code uses m.o_2.b.
    switch(this.type) {
      case 7:
        return com.applovin.exoplayer2.i.a_2.b(bundle);
      default:
        return com.applovin.exoplayer2.m.o_2.b(bundle);
    }
  }

  @Override
  public final Object apply(Object value) {
    SQLiteDatabase database = (SQLiteDatabase)value;
    // The join with events plus distinct returns each context once, however many events point at
    // it, and leaves out contexts with no events. The query has no placeholders, so the argument
    // array is empty.
    List contexts = (List)EventStore.readCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new CallbackHub(13));
    return contexts;
  }

  @Override
  public final boolean isValid(Object value) {
    switch(this.type) {
      case 0:
        long count = ((Long)value).longValue();
        return count > 0L;
      case 1:
        double ratio = ((Double)value).doubleValue();
        // Both bounds are inclusive: 0.0 and 1.0 pass, 1.5 fails, and NaN fails every comparison
        // and falls through to false.
        if(ratio >= 0.0D && ratio <= 1.0D) {
          return true;
        }
        break;
      case 2:
        long amount = ((Long)value).longValue();
        return amount >= 0L;
      default:
        // No cast happens in this branch, so any object, null included, is accepted.
        TransportContextQuery defaultValidator = ValidationDefaults.defaultValidator;
        return true;
    }

    return false;
  }

  @Override
  public final boolean evaluate(int first, int second, int third, int fourth, int fifth) {
    switch(this.type) {
      // Only type 5 uses f.d_2.f; every other type falls through to g_2.c.
      case 5:
        return com.applovin.exoplayer2.e.f.d_2.f(first, second, third, fourth, fifth);
    }

    return com.applovin.exoplayer2.g.e.g_2.c(first, second, third, fourth, fifth);
  }
}
