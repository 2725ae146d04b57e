/*
 * Hands eligible work specs from the database to a list of schedulers. Inside one transaction it
 * reads a limited batch and the full eligible set, and stamps each spec in the limited batch with
 * an enqueue time. After the transaction ends, greedy schedulers get the limited batch and all
 * other schedulers get the full set. A null or empty scheduler list returns before the database is
 * touched.
 */
package scheduling;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Configuration;
import androidx.work.Logger;
import androidx.work.impl.WorkDatabase;

import java.util.List;

import model.WorkSpec;
import model.WorkSpecDao;

public final class Schedulers {
    public static final String TAG = Logger.tagWithPrefix("Schedulers");

    public static void schedule(@NonNull Configuration configuration,
                                @NonNull WorkDatabase workDatabase,
                                @Nullable List<Scheduler> schedulers) {
        
        if (schedulers == null || schedulers.size() == 0) {
            return;
        }

        WorkSpecDao workSpecDao = workDatabase.workSpecDao();

        List<WorkSpec> eligibleWorkSpecsForLimitedSlots;
        List<WorkSpec> allEligibleWorkSpecs;

        workDatabase.beginTransaction();
        try {
            // API 23 gets half of the configured scheduler limit.
            int schedulerLimit = (Build.VERSION.SDK_INT == 23)
                    ? configuration.getMaxSchedulerLimit() / 2
                    : configuration.getMaxSchedulerLimit();
            // Example: a configured limit of 20 is passed as 10 on API 23, and a limit of 21 also
            // becomes 10 through integer division.
            eligibleWorkSpecsForLimitedSlots = workSpecDao.getEligibleWorkSpecs(schedulerLimit);

            // Work specs fetched without the scheduler limit.
            allEligibleWorkSpecs = workSpecDao.getAllEligibleWorkSpecs();

            // Stamp the limited work specs with the current time before any scheduler gets them.
            if (eligibleWorkSpecsForLimitedSlots.size() > 0) {
                // One timestamp is taken once and shared by every spec in the batch.
                long now = System.currentTimeMillis();

                for (WorkSpec workSpec : eligibleWorkSpecsForLimitedSlots) {
                    workSpecDao.setLastEnqueueTime(now, workSpec.id);
                }
            }
            // Without this call, endTransaction rolls back the timestamp writes.
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }

        // Scheduling happens after the transaction has closed, using the lists read inside it.
        if (eligibleWorkSpecsForLimitedSlots.size() > 0) {
            WorkSpec[] eligibleWorkSpecsArray =
                    eligibleWorkSpecsForLimitedSlots.toArray(
                            new WorkSpec[eligibleWorkSpecsForLimitedSlots.size()]);

            // Delegate to the underlying schedulers.
            for (Scheduler scheduler : schedulers) {
                // Greedy schedulers see only the limited, time-stamped batch; the non-greedy
                // schedulers below get every eligible spec.
                if (scheduler.isGreedy()) {
                    scheduler.scheduleWork(eligibleWorkSpecsArray);
                }
            }
        }

        if (allEligibleWorkSpecs.size() > 0) {
            WorkSpec[] allEligibleWorkSpecsArray =
                    allEligibleWorkSpecs.toArray(new WorkSpec[allEligibleWorkSpecs.size()]);

            // Delegate to the underlying schedulers.
            for (Scheduler scheduler : schedulers) {
                if (!scheduler.isGreedy()) {
                    scheduler.scheduleWork(allEligibleWorkSpecsArray);
                }
            }
        }
    }
}
