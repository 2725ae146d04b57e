/*
 * A concrete WorkRequest subclass that adds no behavior of its own; its constructor passes the id,
 * work spec and tags straight to WorkRequest.
 */
package scheduling;

import androidx.annotation.NonNull;
import androidx.work.WorkRequest;

import java.util.Set;
import java.util.UUID;

import model.WorkSpec;

public final class WorkRequestInfo extends WorkRequest {

    public WorkRequestInfo() {
        this(null, null, null);
    }

    public WorkRequestInfo(@NonNull UUID id, @NonNull WorkSpec workSpec, @NonNull Set<String> tags) {
        super(id, workSpec, tags);
    }

}
