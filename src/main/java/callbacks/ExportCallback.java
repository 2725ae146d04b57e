package callbacks;

import app.dashboard.ExportFragment;

/** The export dialog an export task reports to. */
public final class ExportCallback {
    public final ExportFragment target;

    /**
     * Holds the dialog only and adds no behaviour of its own.
     */
    public ExportCallback(ExportFragment target) {
        this.target = target;
    }
}
