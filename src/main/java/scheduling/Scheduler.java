/*
 * Contract for a work scheduler: take work specs, cancel one by id, and report whether it is
 * greedy.
 */
package scheduling;

import androidx.annotation.NonNull;

import model.WorkSpec;

public interface Scheduler {

    void scheduleWork(@NonNull WorkSpec... workSpecs);

    void cancel(@NonNull String workSpecId);

    boolean isGreedy();
}
