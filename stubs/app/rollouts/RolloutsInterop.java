// Stand-in for Firebase Remote Config's interop interface as Crashlytics sees it (moved to app.rollouts by the renamer; not served).
package app.rollouts;

import app.crash.RolloutsListener;

/** Remote Config's side of the rollouts link: takes the subscriber that hears rollout changes. */
public interface RolloutsInterop {
    void registerSubscriber(RolloutsListener subscriber);
}
