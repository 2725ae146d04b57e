// Stand-in for DivKit's CompositeLogId (com.yandex.div.core.view2.CompositeLogId; DivKit is not served).
package app.view;

/** Log id of a div action: data tag, scope log id and action log id. */
public final class PartnerConnection {
    public final String dataTag;
    public final String scopeLogId;
    public final String actionLogId;

    public PartnerConnection(String dataTag, String scopeLogId, String actionLogId) {
        this.dataTag = dataTag;
        this.scopeLogId = scopeLogId;
        this.actionLogId = actionLogId;
    }

    @Override
    public String toString() {
        return dataTag + "#" + scopeLogId + "#" + actionLogId;
    }
}
