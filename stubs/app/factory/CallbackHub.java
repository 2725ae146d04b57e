// Stand-in for a compiler-merged library class named by FileResultAdapter and TransportContextQuery (app.factory.CallbackHub; not in the tree): Crashlytics' message join and datatransport's cursor readers.
package app.factory;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import persistence.EventStore;

public final class CallbackHub implements EventStore.DatabaseFunction {

    public final int kind;

    public CallbackHub(int kind) {
        this.kind = kind;
    }

    /** The prefix followed by the builder's text. */
    public static String prefixed(StringBuilder builder, String prefix) {
        return prefix + builder;
    }

    /**
     * Reads a cursor of transport contexts (id, backend name, priority, extras) into the list of
     * their backend names, in cursor order.
     */
    @Override
    public Object apply(Object value) {
        Cursor cursor = (Cursor) value;
        List<String> backends = new ArrayList<>();
        while (cursor.moveToNext()) {
            backends.add(cursor.getString(1));
        }
        return backends;
    }
}
