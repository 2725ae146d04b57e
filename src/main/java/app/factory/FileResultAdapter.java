/*
 * Groups unrelated callbacks behind one class, with static helpers for subscription bookkeeping,
 * bundles and string building. readFile turns a JSON object into a FileEntry and requires both
 * filename and base64 contents. then reduces a task holding a list to a task of its first String
 * or null. apply serializes a Record with the shared protobuf encoder into a byte array. Only
 * isValid reads type, and each of its branches accepts non-negative Longs.
 */
package app.factory;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.JsonReader;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.internal.zzacx;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.encoders.proto.ProtobufEncoder;
import com.yandex.div.json.ParsingException;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import expressions.SubscriptionHolder;

import files.FileEntry;

import json.JsonParsers;

import lifecycle.Disposable;

import records.Record;

import serialization.Encoders;

import validation.ValidationDefaults;
import validation.ValueValidator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

/** Implements several callbacks at once; {@code type} selects the behaviour where they differ. */
public final class FileResultAdapter implements ValueValidator, Transformer, com.applovin.exoplayer2.e.l_2,
    com.applovin.exoplayer2.g_2.a_2, ComponentFactory, ValidationDefaults.ErrorLogger, JsonParsers.ObjectReader,
    Continuation {
  public final int type;

  /** Throws the given throwable without declaring it. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so checked throwables pass through undeclared; the
    // RuntimeException return type lets callers write throw rethrow(...).
    throw (T)thrown;
  }

  public FileResultAdapter(int type) {
    this.type = type;
  }

  public static void addSubscription(SubscriptionHolder holder, Disposable subscription) {
    // Null and the Disposable.NONE sentinel are never added to the holder's collection.
    if(subscription != null && subscription != Disposable.NONE) {
      ((Collection)holder.getSubscriptions()).add(subscription);
    }
  }

  /**
   * Closes each subscription in turn and clears the collection only afterwards. If a close throws,
   * the rest stay open, nothing is cleared, and the throwable propagates unchanged through
   * rethrow, even a checked one.
   */
  public static void closeSubscriptions(SubscriptionHolder holder) {
    try {
      for (Disposable subscription : holder.getSubscriptions()) {
        subscription.close();
      }
      holder.getSubscriptions().clear();
    } catch(Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static int placesSizeSum(int value, int first, int second) {
    return zzacx.zzA(value) + first + second;
  }

  public static Bundle bundleOf(String key, String value) {
    Bundle bundle = new Bundle();
    bundle.putString(key, value);
    return bundle;
  }

  public static String appendIntAndSuffix(StringBuilder builder, int value, String suffix) {
    builder.append(value);
    builder.append(suffix);
    return builder.toString();
  }

  public static StringBuilder newBuilder(String text) {
    return new StringBuilder().append(text);
  }

  @Override
  public final Object readFile(JsonReader reader) throws IOException {
    // Both values start null so that the check after the loop can tell which required keys never
    // appeared.
    String filename = null;
    byte[] contents = null;
    reader.beginObject();
    // Keys may come in any order. A repeated key overwrites its earlier value, and unknown keys
    // are consumed with skipValue, nested values included.
    while(reader.hasNext()) {
      String name = reader.nextName();
      switch(name) {
        case "contents":
          // Flag 2 is Base64.NO_WRAP. Malformed base64 makes decode throw IllegalArgumentException
          // instead of returning null.
          contents = Base64.decode(reader.nextString(), 2);
          if(contents == null) {
            throw new NullPointerException("Null contents");
          }
          else {
            break;
          }
        case "filename":
          filename = reader.nextString();
          if(filename == null) {
            throw new NullPointerException("Null filename");
          }
          else {
            break;
          }
        default:
          reader.skipValue();
      }
    }

    reader.endObject();
    if(filename != null && contents != null) {
      FileEntry entry = new FileEntry(filename, contents);
      return entry;
    }
    else {
      // Collects each missing name with a leading space, so an empty object yields " filename
      // contents", which CallbackHub.prefixed combines with the label.
      StringBuilder missing = new StringBuilder();
      if(filename == null) {
        missing.append(" filename");
      }

      if(contents == null) {
        missing.append(" contents");
      }

      throw new IllegalStateException(CallbackHub.prefixed(missing, "Missing required properties:"));
    }
  }

  @Override
  public final void onError(ParsingException exception) {
  }

  @Override
  public final Object then(Task task) {
    // A failed task's exception is carried into a new failed task. A successful task must hold a
    // List whose first element is a String, and an empty list gives a successful task with a null
    // result that callers must handle.
    if(!task.isSuccessful()) {
      return Tasks.forException(task.getException());
    }
    else {
      List results = (List)task.getResult();
      if(results.isEmpty()) {
        return Tasks.forResult(null);
      }
      else {
        String first = (String)results.get(0);
        return Tasks.forResult(first);
      }
    }
  }

  @Override
  public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
    com.applovin.exoplayer2.e.h_2[] extractors = com.applovin.exoplayer2.e.h.c_2.b();
    return extractors;
  }

  @Override
  public final boolean isValid(Object value) {
    long number;
    // Both branches apply the same rule: -1 fails and 0 passes; a non-Long throws
    // ClassCastException.
    switch(this.type) {
      default:
        number = ((Long)value).longValue();
        return number >= 0L;
      case 0:
        number = ((Long)value).longValue();
        return number >= 0L;
    }
  }

  @Override
  public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
    com.applovin.exoplayer2.e.h_2[] extractors = com.applovin.exoplayer2.e.B_2.a(this, uri, map);
    return extractors;
  }

  @Override
  public final com.applovin.exoplayer2.g_2 fromBundle_2(Bundle bundle) {
    return com.applovin.exoplayer2.v_2.b(bundle);
  }

  @Override
  public final Object create(ComponentContainer container) {
    // The container is unused; the object from ExecutorsRegistrar.a is cast, so a different type
    // would throw ClassCastException.
    return (ScheduledExecutorService)ExecutorsRegistrar.a.get();
  }

  @Override
  public final Object apply(Object value) {
    Record record = (Record)value;
    ProtobufEncoder encoder = Encoders.encoder;
    // Encodes into a fresh in-memory stream. An IOException from the encoder is swallowed, and
    // whatever bytes were written before it are returned, possibly an empty array.
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    try {
      encoder.encode(record, stream);
    } catch(IOException ignored) {}
    return stream.toByteArray();
  }
}
