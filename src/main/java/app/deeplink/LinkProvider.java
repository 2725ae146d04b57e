/*
 * Declares one deprecated method that returns a link as a Uri.
 */
package app.deeplink;

import android.net.Uri;

@Deprecated
public interface LinkProvider {

  @Deprecated
  Uri getLink();
}
