// Stand-in for Google datatransport's SQLiteEventStore internals (renamed persistence.EventStore): its Function type and tryWithCursor are package-private in transport-runtime, so the merged classes name this stand-in.
package persistence;

import android.database.Cursor;

public final class EventStore {

    private EventStore() {
    }

    /** A step on the store's database or on one of its cursors. */
    public interface DatabaseFunction {
        Object apply(Object value);
    }

    /** Applies the function to the cursor, then closes the cursor. */
    public static Object readCursor(Cursor cursor, DatabaseFunction function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
