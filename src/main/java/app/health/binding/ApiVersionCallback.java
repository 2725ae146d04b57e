/*
 * Receives the service's API version from a future and decides whether a bound action may run.
 * Versions below the minimum fail the caller's completer with an ApiVersionException. Other
 * versions wrap the action in a ServiceBindRequest that is posted to the owner's handler as
 * message 3. Both paths read the connection info and handler from the owner, which must be a
 * ServiceClient.
 */
package app.health.binding;

import app.concurrent.FriendEntry;
import app.concurrent.ResultCallback;
import app.health.client.PartnerConnectionResult;
import app.health.ipc.BaseOperation;
import app.health.ipc.ConnectionInfo;
import app.health.ipc.OperationDispatcher;

import android.os.Handler;

import androidx.health.platform.client.impl.ipc.ApiVersionException;

/**
 * Checks the reported API version before dispatching the bound action; fails the completer if the
 * version is too old.
 */
public final class ApiVersionCallback implements ResultCallback {
    public final PartnerConnectionResult owner;

    public final int minVersion;
    public final FriendEntry completer;
    public final BinderAction action;

    public ApiVersionCallback(PartnerConnectionResult owner, int minVersion, FriendEntry completer, BinderAction action) {
        this.owner = owner;
        this.minVersion = minVersion;
        this.completer = completer;
        this.action = action;
    }

    @Override
    public void onSuccess(Object result) {
        // The cast and unboxing expect a non-null Integer result.
        Integer version = (Integer) result;
        // Example: with minVersion 3, a reported version 2 takes this branch, while version 3 or
        // higher runs the action.
        if (version < minVersion) {
            final FriendEntry completer = this.completer;
            final ServiceClient owner = (ServiceClient) this.owner;
            ConnectionInfo serviceInfo = owner.serviceInfo;
            OperationDispatcher handlerConfig = owner.handlerConfig;

            BaseOperation removal = new BaseOperation(serviceInfo);
            Handler handler = handlerConfig.handler;
            // A bare BaseOperation for the same connection is queued as message 3 before the
            // completer is failed, and the action is never queued.
            handler.sendMessage(handler.obtainMessage(3, removal));
            completer.setFailure(new ApiVersionException(version, minVersion));
            return;
        }
        final FriendEntry completer = this.completer;
        final ServiceClient owner = (ServiceClient) this.owner;
        BinderAction action = this.action;
        ConnectionInfo serviceInfo = owner.serviceInfo;
        OperationDispatcher handlerConfig = owner.handlerConfig;
        // The request carries the caller's completer, so the action's outcome, or a failure
        // reported to the request, reaches the future returned to the caller.
        ServiceBindRequest request = new ServiceBindRequest(owner, serviceInfo, action, completer);

        Handler handler = handlerConfig.handler;
        handler.sendMessage(handler.obtainMessage(3, request));
    }

    @Override
    public void onFailure(Throwable exception) {
        // An error while obtaining the version goes straight to the caller's completer, and
        // nothing is posted.
        completer.setFailure(exception);
    }
}
