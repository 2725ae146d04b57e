/*
 * Puts several callback interfaces into one class, next to static helpers that build strings,
 * billing results, map entries and log lines. The constructor's type code is the only state.
 * fromBundle_2 branches on code 6 and createExtractors on code 8; the other callbacks ignore it.
 * extract classifies the device from package-manager features, and isValid accepts Long values
 * from 1 to 100.
 */
package app.factory;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.applovin.exoplayer2.ax;
import com.applovin.impl.sdk.utils.JsonUtils;
import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter;
import com.google.android.gms.measurement.internal.zzio;
import com.google.firebase.abt.component.AbtRegistrar;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import config.BuilderSource;
import config.ConfigBuilder;

import validation.ValueValidator;

import versions.ComponentInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/** Implements several callbacks at once; {@code type} selects the behaviour where they differ. */
public final class DeviceTypeProvider implements ValueValidator, ComponentInfo.ValueExtractor, ComponentFactory,
    com.applovin.exoplayer2.g_2.a_2, com.applovin.exoplayer2.l.h_2, com.applovin.exoplayer2.e.l_2, BuilderSource {
  public final int type;

  public DeviceTypeProvider(int type) {
    this.type = type;
  }

  /**
   * Integer division truncates before offset is added: end 10, start 1, step 3, offset 1 gives
   * 9/3+1 = 4. A step of 0 throws ArithmeticException.
   */
  public static int stepCount(int end, int start, int step, int offset) {
    return (end - start) / step + offset;
  }

  public static BillingResult billingResult(int responseCode, String debugMessage) {
    BillingResult.Builder builder = BillingResult.newBuilder();
    builder.setResponseCode(responseCode);
    builder.setDebugMessage(debugMessage);
    return builder.build();
  }

  /**
   * The duration is converted to milliseconds before it is boxed, so 5 SECONDS becomes 5000L;
   * TimeUnit saturates to Long.MAX_VALUE on overflow.
   */
  public static com.applovin.impl.sdk.c.b_2 millisSetting(TimeUnit unit, long duration, String key) {
    return com.applovin.impl.sdk.c.b_2.a(key, Long.valueOf(unit.toMillis(duration)));
  }

  /**
   * Appends to the caller's builder and returns its whole text, not just the new part: a builder
   * holding "ab" with 3 and 'x' returns "ab3x" and keeps it.
   */
  public static String appendIntAndChar(StringBuilder builder, int value, char suffix) {
    builder.append(value);
    builder.append(suffix);
    return builder.toString();
  }

  public static String appendObjectAndSuffix(StringBuilder builder, String suffix, Object value) {
    builder.append(value);
    builder.append(suffix);
    return builder.toString();
  }

  public static JSONArray jsonArrayOrEmpty(String key, JSONObject object) {
    return JsonUtils.getJSONArray(object, key, new JSONArray());
  }

  /**
   * Both ints are autoboxed into the raw map; if the two keys are equal, only secondValue remains.
   */
  public static void putIntPair(int firstValue, HashMap map, String firstKey, int secondValue, String secondKey) {
    map.put(firstKey, firstValue);
    map.put(secondKey, secondValue);
  }

  public static void logMessage(zzio measurement, String message) {
    measurement.zzaW().zzk().zza(message);
  }

  public static void appendAndLogAdManager(StringBuilder builder, String text, GoogleAdManagerMediationAdapter adapter) {
    builder.append(text);
    adapter.log(builder.toString());
  }

  @Override
  public final com.applovin.exoplayer2.g_2 fromBundle_2(Bundle bundle) {
    // Code 6 goes to ax.c; every other value takes the default branch.
    switch(this.type) {
      case 6:
        return ax.c(bundle);
      default:
        return com.applovin.exoplayer2.j.c_2.c_3.d(bundle);
    }
  }

  @Override
  public final Object create(ComponentContainer container) {
    return AbtRegistrar.a(container);
  }

  @Override
  public final ConfigBuilder createBuilder() {
    return new ConfigBuilder();
  }

  @Override
  public final void accept(Object listener) {
    ((com.applovin.exoplayer2.d.g_2.a_2) listener).a();
  }

  @Override
  public final boolean isValid(Object value) {
    // Casting means a non-Long argument throws ClassCastException, and null throws
    // NullPointerException on unboxing.
    long amount = ((Long)value).longValue();
    // Bounds are 1 to 100 inclusive: 0 and 101 fail, 1 and 100 pass.
    return amount > 0L && amount <= 100L;
  }

  /** Returns the device form factor, or an empty string for a regular device. */
  @Override
  public final String extract(Context context) {
    // Checks run in a fixed order and the first match wins, so a device reporting both television
    // and watch features yields "tv". The embedded feature is only queried on API 26 and above.
    int sdkVersion = Build.VERSION.SDK_INT;
    if(context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
      return "tv";
    }
    if(context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
      return "watch";
    }
    if(context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
      return "auto";
    }
    if(sdkVersion >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
      return "embedded";
    }
    return "";
  }

  @Override
  public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
    // Code 8 uses c.b_2.e; all other codes share B_2.b.
    switch(this.type) {
      case 8:
        return com.applovin.exoplayer2.e.c.b_2.e();
      default:
        return com.applovin.exoplayer2.e.B_2.b();
    }
  }

  @Override
  public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
    int type = this.type;
    // Passes this instance with the uri and map to B_2.a and returns its array unchanged.
    return com.applovin.exoplayer2.e.B_2.a(this, uri, map);
  }
}
