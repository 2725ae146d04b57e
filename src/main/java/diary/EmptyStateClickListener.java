package diary;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Clicks on the empty state of a diary day; kind 0: the button of a day before the user's first
 * day (new_reminder) goes to today's page.
 */
public final class EmptyStateClickListener implements View.OnClickListener {
    /** The diary's position of today. */
    public static final int TODAY_POSITION = 1999;

    /**
     * The type depends on kind: for kind 0 it must be a DiaryDayFragment, or the cast throws.
     */
    public final Object target;
    public final int kind;

    public EmptyStateClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                Fragment parent = ((DiaryDayFragment) target).getParentFragment();
                // With any other parent, the click does nothing.
                if (parent instanceof DiaryFragment2) {
                    ((DiaryFragment2) parent).goToPage(TODAY_POSITION);
                }
                return;
            }
            default:
                // A kind with no case fails at once instead of ignoring the click.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
