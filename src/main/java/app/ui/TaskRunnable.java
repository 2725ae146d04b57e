/*
 * Runnable that carries three untyped values and a type code fixed at construction, and casts them
 * in run according to that code. Type 0 applies the second and third values as strings to the
 * drawer target reached through an ActivityHelper.Callback. Any other type wraps the second and
 * third values in a kind-11 DispatchRunnable and hands it to the first value's executor.
 */
package app.ui;

import com.valrato.water.alarm.ui.ActivityHelper;
import com.valrato.water.alarm.ui.DrawerActivity;

import dispatch.DispatchRunnable;

import tasks.TaskExecutor;
import tasks.TaskRegistry;

public final class TaskRunnable implements Runnable {
    public final int type;
    /**
     * The types of first, second and third must match the type code, or run throws
     * ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunnable(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                ActivityHelper.Callback callback = (ActivityHelper.Callback) this.first;
                DrawerActivity.applyStrings(callback.outer.target, (String) this.second, (String) this.third);
                return;
            default:
                TaskExecutor taskExecutor = (TaskExecutor) this.first;
                TaskRegistry.Entry entry = (TaskRegistry.Entry) this.third;
                Runnable runnable = (Runnable) this.second;
                // Handed to the executor, which decides when and on which thread the wrapped
                // runnable runs.
                taskExecutor.executor.execute(new DispatchRunnable(11, runnable, entry));
                return;
        }
    }
}
