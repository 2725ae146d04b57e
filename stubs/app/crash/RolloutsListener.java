// Stand-in for Firebase Crashlytics' Remote Config rollouts listener (moved to app.crash by the renamer; not served).
package app.crash;

/** Crashlytics' subscriber to Remote Config rollout changes. */
public interface RolloutsListener {
}
