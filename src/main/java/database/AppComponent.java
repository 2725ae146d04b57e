package database;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The root of the app's Realtime Database: multi-path writes (updateChildren with paths such as
 * users/&lt;uid&gt;/drnk/&lt;day&gt;/&lt;id&gt;) go here, and push keys made here serve as unique ids.
 */
public final class AppComponent {

    private AppComponent() {
    }

    /** The database's root reference. */
    public static DatabaseReference root() {
        // The default Firebase app's database. Every alias below returns this root. Push keys made
        // from it are unique and sort by creation time.
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Same as {@link #root()}. */
    public static DatabaseReference rootRef() {
        return root();
    }

    /** Same as {@link #root()}. */
    public static DatabaseReference rootReference() {
        return root();
    }

    /** Same as {@link #root()}. */
    public static DatabaseReference get() {
        return root();
    }

    /** Same as {@link #root()}. */
    public static DatabaseReference getInstance() {
        return root();
    }

    /** Same as {@link #root()}. */
    public static DatabaseReference getReference() {
        return root();
    }
}
