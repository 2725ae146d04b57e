// Stand-in for DivKit's div view holder (renamed app.view.DivViewHolder; DivKit is not served): holds the state of the div shown.
package app.view;

/** Holds the state of one div view. */
public class DivViewHolder {
    public final DivState divState;

    public DivViewHolder(DivState divState) {
        this.divState = divState;
    }

    /** The state of a div: the data tag it was made from. */
    public static class DivState {
        public final String dataTag;

        public DivState(String dataTag) {
            this.dataTag = dataTag;
        }
    }
}
