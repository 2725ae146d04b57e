/*
 * Acts as the connect operation of a ServiceClient's connection. When it runs with the service
 * binder, it resolves the health data service interface and stores the reported API version in the
 * owner's cachedVersion. Later version checks read that value instead of binding again.
 */
package app.health.binding;

import app.factory.ToStringHelper;

import app.health.ipc.ConnectionInfo;
import app.health.ipc.Operation;
import app.health.ipc.OperationTracker;
import app.health.service.IHealthDataService;
import app.prefs.PreferenceReader;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Operation run when the service connects: caches the service's API version on the owner.
 */
public final class HealthServiceConnection implements Operation {
    public final ServiceClient owner;

    /**
     * The clock and logger arguments are accepted but not stored.
     */
    public HealthServiceConnection(ServiceClient owner, ToStringHelper clock, PreferenceReader clientLogger) {
        this.owner = owner;
    }

    @Override
    public final ConnectionInfo connectionInfo() {
        return owner.serviceInfo;
    }

    @Override
    public final Operation track(OperationTracker connectionList) {
        // Returns itself without registering anything with the tracker.
        return this;
    }

    @Override
    public final void execute(IBinder binder) throws RemoteException {
        IHealthDataService service;
        if (binder == null) {
            service = null;
        } else {
            // A binder in the same process returns the local implementation; a remote binder is
            // wrapped in a proxy that forwards calls over it.
            IInterface local = binder.queryLocalInterface("androidx.health.platform.client.service.IHealthDataService");
            if (local instanceof IHealthDataService) {
                service = (IHealthDataService) local;
            } else {
                IHealthDataService.Stub.Proxy proxy = new IHealthDataService.Stub.Proxy();
                proxy.remote = binder;
                service = proxy;
            }
        }
        owner.cachedVersion = service.getApiVersion();
    }

    @Override
    public final void fail(Exception exception) {
        // Ignore
    }
}
