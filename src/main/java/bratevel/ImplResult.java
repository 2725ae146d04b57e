package bratevel;

/**
 * Outcome of one write to a partner (insert, update or delete of a drink): the partner's id of the
 * entry on success, or an error. {@code new ImplResult()} is a failed write.
 */
public final class ImplResult {

    public final String entryId;
    public final Exception error;

    /** A failed write. */
    public ImplResult() {
        this.entryId = null;
        // The error is always set here, so a null error alone marks success. entryId can be null
        // even on success.
        this.error = new Exception("partner write failed");
    }

    /** A successful write; the id may be null when the partner returns none (e.g. a delete). */
    public ImplResult(String entryId) {
        this.entryId = entryId;
        this.error = null;
    }

    @Override
    public String toString() {
        return "ImplResult{entryId=" + entryId + ", error=" + error + "}";
    }
}
