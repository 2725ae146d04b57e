// Stand-in for a compiler-merged library runnable named by app.ui.TaskRunnable (dispatch.DispatchRunnable; its library is not identified, not served): runs the task of a registry entry.
package dispatch;

public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Runnable task;
    public final Object entry;

    public DispatchRunnable(int kind, Runnable task, Object entry) {
        this.kind = kind;
        this.task = task;
        this.entry = entry;
    }

    @Override
    public void run() {
        task.run();
    }
}
