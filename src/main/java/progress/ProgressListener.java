package progress;

import app.dashboard.ExportFragment;

/**
 * Told of each step of a long computation (one day built, one row written); kind selects the
 * owner:
 * <ul>
 * <li>3: an {@link ExportFragment.ExportTask}: each step moves the export dialog's progress bar
 * on.</li>
 * </ul>
 */
public final class ProgressListener {
    public final Object owner;
    public final int kind;

    public ProgressListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /** One step is done; called on the computing thread. */
    public void onProgress() {
        // Only kind 3 exists; any other kind fails at the first step instead of passing unnoticed.
        switch (kind) {
            case 3:
                // Runs on the computing thread; the move to the dialog is reportProgress's
                // concern.
                ExportFragment.ExportTask.reportProgress((ExportFragment.ExportTask) owner);
                return;
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
