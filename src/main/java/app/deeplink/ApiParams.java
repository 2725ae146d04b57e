/*
 * Builds request data from an app handle: options carries the app's API key and a nested
 * parameters bundle, initially empty, which callers fill in.
 */
package app.deeplink;

import links.AppHandle;
import core.GoalCalculatorFragment;

import android.os.Bundle;

/** Holds the API key and the request parameters as bundles. */
@Deprecated
public final class ApiParams {
  public final Bundle options;
  public final Bundle parameters;
  public final AppHandle linkSource;

  public ApiParams(AppHandle linkSource) {
    this.linkSource = linkSource;
    options = new Bundle();
    GoalCalculatorFragment app = linkSource.app;
    app.ensureActive();
    String apiKey = app.options.apiKey;
    options.putString("apiKey", apiKey);
    parameters = new Bundle();
    // The nested bundle is the parameters object itself, so entries added through that field later
    // show up inside options.
    options.putBundle("parameters", parameters);
  }
}
