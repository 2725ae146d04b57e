package forms;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A text field's layout, whose error message a click on the field clears.
 */
public class InputFieldHolder {

    public final TextInputLayout inputLayout;

    /**
     * Stored as given and not checked for null.
     */
    public InputFieldHolder(TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }
}
