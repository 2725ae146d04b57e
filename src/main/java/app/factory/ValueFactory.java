/*
 * Merges several callback interfaces with static string, map and size helpers. Of the overridden
 * methods, only fromBundle_2 changes result with type: codes 6, 11 and 15 each go to their own
 * factory, and all others use the default. isValid accepts any non-negative Long under every code.
 * create passes the container to FirebaseSessionsRegistrar.b, and invoke forwards a listener and
 * its flags to a_2.s.
 */
package app.factory;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.health.platform.client.proto.CodedOutputStream;

import com.applovin.exoplayer2.ac;
import com.google.android.recaptcha.internal.zzln;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import format.TextPart;

import validation.ValueValidator;

import java.util.Collections;
import java.util.Map;

/** Implements several callbacks at once; {@code type} selects the behaviour where they differ. */
public final class ValueFactory implements ValueValidator, com.applovin.exoplayer2.g_2.a_2,
    com.applovin.exoplayer2.l.p_2.b_2, com.applovin.exoplayer2.e.l_2, ComponentFactory {

  public final int type;

  public ValueFactory(int type) {
    this.type = type;
  }

  public static int protoSizeSum(int value, int first, int second) {
    // Adds first and second to what CodedOutputStream.J0 reports for value. The sum is int
    // arithmetic, so very large inputs wrap around.
    return CodedOutputStream.J0(value) + first + second;
  }

  public static String concatPart(String prefix, TextPart part) {
    return new StringBuilder(prefix).append(part).toString();
  }

  public static String joinFour(String first, String second, String third, String fourth) {
    return new StringBuilder(first).append(second).append(third).append(fourth).toString();
  }

  /**
   * value is placed after the three strings, not where it appears in the parameter list: (5, "a",
   * "b", "c", ";") builds "abc5;". The builder is returned so callers can keep appending.
   */
  public static StringBuilder buildWithInt(int value, String first, String second, String third, String suffix) {
    return new StringBuilder(first).append(second).append(third).append(value).append(suffix);
  }

  /**
   * Strings and ints alternate in the parameter order, so ("size ", 3, "x", 4, "px") builds "size
   * 3x4px".
   */
  public static StringBuilder buildWithTwoInts(String first, int firstValue, String second, int secondValue, String suffix) {
    return new StringBuilder(first).append(firstValue).append(second).append(secondValue).append(suffix);
  }

  public static void logWithInt(int value, String message, String tag) {
    com.applovin.exoplayer2.l.q_2.c(tag, new StringBuilder(message).append(value).toString());
  }

  public static void putSingletonPair(String firstValue, SparseArray array, int firstKey, String secondValue, int secondKey) {
    // Each key maps to an immutable one-element list. SparseArray.put replaces existing entries,
    // so when the keys are equal only secondValue's list remains.
    array.put(firstKey, Collections.singletonList(firstValue));
    array.put(secondKey, Collections.singletonList(secondValue));
  }

  /**
   * Mutates the caller's builder and returns nothing: "took ", 250 and "ms" append "took 250ms".
   */
  public static void appendLong(StringBuilder builder, String prefix, long value, String suffix) {
    builder.append(prefix);
    builder.append(value);
    builder.append(suffix);
  }

  public static int recaptchaSizeSum(int value, int first, int second) {
    return zzln.zzA(value) + first + second;
  }

  @Override
  public final com.applovin.exoplayer2.g_2 fromBundle_2(Bundle bundle) {
    // Each listed code has its own factory; unlisted codes, including 0, reach m.b_2.b.
    switch(this.type) {
      case 6:
        return com.applovin.exoplayer2.h.a.a_2.b(bundle);
      case 11:
        return ac.b(bundle);
      case 15:
        return com.applovin.exoplayer2.h.ac.b(bundle);
      default:
        return com.applovin.exoplayer2.m.b_2.b(bundle);
    }
  }

  @Override
  public final Object create(ComponentContainer container) {
    return FirebaseSessionsRegistrar.b(container);
  }

  @Override
  public final void invoke(Object listener, com.applovin.exoplayer2.l.m_2 flags) {
    com.applovin.exoplayer2.a.a_2.s((com.applovin.exoplayer2.a.b_2) listener, flags);
  }

  @Override
  public final boolean isValid(Object value) {
    long number;
    // Every branch applies the same rule: -1 fails and 0 passes, and a non-Long throws
    // ClassCastException.
    switch(this.type) {
      case 0:
        number = ((Long)value).longValue();
        return number >= 0L;
      case 1:
        number = ((Long)value).longValue();
        return number >= 0L;
      case 2:
        number = ((Long)value).longValue();
        return number >= 0L;
      default:
        number = ((Long)value).longValue();
        return number >= 0L;
    }
  }

  @Override
  public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
    com.applovin.exoplayer2.e.h_2[] extractors = com.applovin.exoplayer2.e.g.g_2.g();
    return extractors;
  }

  @Override
  public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
    com.applovin.exoplayer2.e.h_2[] extractors = com.applovin.exoplayer2.e.B_2.a(this, uri, map);
    return extractors;
  }
}
