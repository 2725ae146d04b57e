// Stand-in for a library-internal value holder named by the merged app.tasks.TaskDispatcher (app.model.StringValue; its library is not served): one string.
package app.model;

public class StringValue {

    public final String value;

    public StringValue(String value) {
        this.value = value;
    }
}
