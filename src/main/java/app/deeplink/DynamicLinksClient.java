package app.deeplink;

import core.GoalCalculatorFragment;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Entry point for retrieving dynamic links. */
@Deprecated
public abstract class DynamicLinksClient {

  /** Returns the instance registered with the given app. */
  @Deprecated
  public static synchronized DynamicLinksClient getInstance(GoalCalculatorFragment app) {
    // Resolves through the app's registry, so each app yields its own registered instance.
    return app.get(DynamicLinksClient.class);
  }

  /** Returns new request parameters. */
  @Deprecated
  public abstract ApiParams getOptions();

  /** Returns the dynamic link carried by the given intent. */
  @Deprecated
  public abstract Task<PendingDynamicLinkData> getDynamicLink(Intent intent);
}
