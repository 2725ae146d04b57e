// Stand-in for Firebase Messaging's direct executor (renamed; not served): runs each task at once.
package callbacks;

import java.util.concurrent.Executor;

public final class ProxySuccessListener implements Executor {

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
