/*
 * Combines several callbacks with static helpers that build strings, log through ad-network
 * loggers, and fill maps or proto builders. Only isValid reads type: code 5 requires a strictly
 * positive Long, and every other code accepts zero and above. extract reports the package that
 * installed this app, passed through FirebaseCommonRegistrar.a, or an empty string. get always
 * throws IllegalStateException.
 */
package app.factory;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.adapters.GoogleMediationAdapter;
import com.google.firebase.FirebaseCommonRegistrar;

import conversion.ProtoValues;

import health.HealthValue;

import app.deferred.ValueProvider;

import validation.ValueValidator;

import versions.ComponentInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/** Implements several callbacks at once; {@code type} selects the behaviour where they differ. */
public final class InstallerSourceProvider implements ValueValidator, ValueProvider, ComponentInfo.ValueExtractor,
    com.applovin.exoplayer2.e.l_2, com.applovin.exoplayer2.g_2.a_2, com.vungle.ads.internal.util.e_2.a_2 {
  public final int type;

  public InstallerSourceProvider(int type) {
    this.type = type;
  }

  /**
   * The prefix comes first despite the parameter order: withInt(7, "id") returns "id7".
   */
  public static String withInt(int value, String prefix) {
    return new StringBuilder(prefix).append(value).toString();
  }

  /**
   * The amount is converted by ProtoValues.fromAmount before being passed to the builder's h
   * together with key.
   */
  public static void putHealthValue(HealthValue value, androidx.health.platform.client.proto.r_2.a_2 builder, String key) {
    builder.h(ProtoValues.fromAmount(value.getAmount()), key);
  }

  /**
   * Concatenates first then second, so "a" and "b" give "ab", then logs it under tag through
   * q_2.c.
   */
  public static void logConcat(String first, String second, String tag) {
    com.applovin.exoplayer2.l.q_2.c(tag, new StringBuilder(first).append(second).toString());
  }

  public static void appendListenerAndLog(StringBuilder builder, MaxAdListener listener, com.applovin.impl.sdk.y_2 logger, String tag) {
    builder.append(listener);
    logger.b(tag, builder.toString());
  }

  public static void appendAndLogMediation(StringBuilder builder, String text, GoogleMediationAdapter adapter) {
    builder.append(text);
    adapter.log(builder.toString());
  }

  /**
   * firstValue is stored as given, so a null Integer becomes a null entry, while secondValue is
   * autoboxed. Equal keys keep only the second value.
   */
  public static void putIntegerPair(HashMap map, String firstKey, Integer firstValue, int secondValue, String secondKey) {
    map.put(firstKey, firstValue);
    map.put(secondKey, secondValue);
  }

  @Override
  public final com.applovin.exoplayer2.g_2 fromBundle_2(Bundle bundle) {
    return com.applovin.exoplayer2.j.c_2.e_2.b(bundle);
  }

  @Override
  public final Object get() {
    throw new IllegalStateException();
  }

  @Override
  public final boolean isValid(Object value) {
    long number;
    // Code 5 is the only strict branch: 0 passes for every other code but fails for 5. Null or a
    // non-Long throws on cast or unboxing.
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
      case 3:
        number = ((Long)value).longValue();
        return number >= 0L;
      case 4:
        number = ((Long)value).longValue();
        return number >= 0L;
      case 5:
        number = ((Long)value).longValue();
        return number > 0L;
      default:
        number = ((Long)value).longValue();
        return number >= 0L;
    }
  }

  @Override
  public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
    return com.applovin.exoplayer2.e.B_2.a(this, uri, map);
  }

  @Override
  public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
    return com.applovin.exoplayer2.e.e.d_2.i();
  }

  /** Returns the installer package of this app, or an empty string if unknown. */
  @Override
  public final String extract(Context context) {
    // The package manager returns null when no installer is recorded; that case yields an empty
    // string and skips the FirebaseCommonRegistrar.a call.
    String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
    if(installerPackageName != null) {
      return FirebaseCommonRegistrar.a(installerPackageName);
    }
    return "";
  }

  @Override
  public final ObjectInputStream provideObjectInputStream(InputStream stream) throws IOException {
    return com.vungle.ads.internal.util.e_2.a(stream);
  }
}
