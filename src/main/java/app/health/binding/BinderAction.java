package app.health.binding;

import app.concurrent.FriendEntry;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Action performed on the client binder connection that returns a result.
 *
 * @param <S> service interface type
 * @param <V> result type
 */
public interface BinderAction<S, V> {

    /**
     * service is null when no binder was given. Implementations must complete completer with a
     * result or a failure.
     */
    void invoke(IInterface service, FriendEntry completer) throws RemoteException;
}
