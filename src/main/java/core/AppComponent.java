package core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background executor, for work that must not run on the main thread.
 */
public final class AppComponent {

    private static final AppComponent INSTANCE = new AppComponent();

    /**
     * One thread: tasks run one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AppComponent getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
