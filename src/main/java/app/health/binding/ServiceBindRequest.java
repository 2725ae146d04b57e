/*
 * Runs one BinderAction against the health data service once the connection delivers a binder,
 * passing along the future that receives the action's outcome. Before it runs, track registers
 * that future in the tracker's pending set with a same-thread listener. A failure reported through
 * fail goes to the same future.
 */
package app.health.binding;

import app.concurrent.BaseFuture;
import app.concurrent.FriendEntry;
import app.concurrent.SameThreadExecutor;
import app.health.ipc.BaseOperation;
import app.health.ipc.ConnectionInfo;
import app.health.ipc.Operation;
import app.health.ipc.OperationTracker;
import app.health.ipc.TrackerCallback;
import app.health.service.IHealthDataService;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public final class ServiceBindRequest extends BaseOperation {
    public final ServiceClient owner;
    public final BinderAction action;
    public final FriendEntry completer;

    public ServiceBindRequest(ServiceClient owner, ConnectionInfo serviceInfo, BinderAction action, FriendEntry completer) {
        super(serviceInfo);
        this.owner = owner;
        this.action = action;
        this.completer = completer;
    }

    @Override
    public final void execute(IBinder binder) throws RemoteException {
        // Calling getClass on the logger fails fast with a NullPointerException if the owner has
        // none.
        owner.clientLogger.getClass();
        IHealthDataService service;
        if (binder == null) {
            service = null;
        } else {
            // Uses the same resolution as the connect operation: a local implementation is used
            // directly, and otherwise a proxy wraps the remote binder.
            IInterface local = binder.queryLocalInterface("androidx.health.platform.client.service.IHealthDataService");
            if (local instanceof IHealthDataService) {
                service = (IHealthDataService) local;
            } else {
                IHealthDataService.Stub.Proxy proxy = new IHealthDataService.Stub.Proxy();
                proxy.remote = binder;
                service = proxy;
            }
        }
        // Completing the future is left to the action, which receives the completer.
        action.invoke(service, completer);
    }

    @Override
    public final Operation track(OperationTracker removals) {
        final BaseFuture future = completer;

        // Track the pending future until it completes.
        synchronized (removals.pending) {
            // Adding the future and registering its listener under the pending set's lock keeps
            // both steps together with respect to other holders of that lock.
            removals.pending.add(future);
            future.addListener(
                    new TrackerCallback(0, removals, future), SameThreadExecutor.INSTANCE);
        }
        return this;
    }

    @Override
    public final void fail(Exception exception) {
        completer.setFailure(exception);
    }
}
