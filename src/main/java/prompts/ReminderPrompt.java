package prompts;

/**
 * A prompt about the drink reminders, such as one that offers to set the reminding times of a
 * day.
 */
public final class ReminderPrompt {

    /**
     * Holds only the Callback type; never created.
     */
    private ReminderPrompt() {
    }

    /** Told when the user accepts the prompt. */
    public interface Callback {

        void onConfirm();
    }
}
