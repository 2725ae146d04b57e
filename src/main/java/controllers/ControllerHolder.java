package controllers;

import androidx.fragment.app.Fragment;

/**
 * Holds the fragment that started a background task, for the task's completion listener
 * (bratevel.CallbackAdapter): host is a profile.ProfileFragment, told of the task's end.
 */
public final class ControllerHolder {
    /**
     * Held strongly, so the fragment stays reachable while the holder is kept.
     */
    public final Fragment host;

    public ControllerHolder(Fragment host) {
        this.host = host;
    }
}
