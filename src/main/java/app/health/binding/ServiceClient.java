/*
 * Holds the connection settings for one service package and gates binder actions on the service's
 * API version. The constructor builds a ConnectionInfo whose connect operation records the version
 * into cachedVersion. ensureApiVersion either uses that cached value or queues a temporary bind
 * request to fetch it. It then hands the version to an ApiVersionCallback, which either fails the
 * returned future or queues the real action, with all of this work posted through the dispatcher's
 * handler as message 3.
 */
package app.health.binding;

import app.factory.ToStringHelper;

import app.notification.FragmentHolder;

import app.concurrent.CallbackRunnable;
import app.concurrent.FriendEntry;
import app.concurrent.ImplResult;
import app.concurrent.PartnerInfo;
import app.concurrent.SameThreadExecutor;
import app.concurrent.TransformFuture;
import app.health.client.PartnerConnectionResult;
import app.health.ipc.ConnectionInfo;
import app.health.ipc.OperationDispatcher;
import app.prefs.PreferenceReader;

import android.os.IInterface;

/**
 * Abstract management class for our services, including the overall connection mechanisms.
 *
 * @param <S> service interface type
 */
public abstract class ServiceClient<S extends IInterface> {
    public final ConnectionInfo serviceInfo;

    public final OperationDispatcher handlerConfig;

    public final PreferenceReader clientLogger;

    public final ToStringHelper clock;

    // -1 until the service has reported its API version
    public volatile int cachedVersion = -1;


    public ServiceClient(
            TargetCallback targetCallback,
            OperationDispatcher handlerConfig,
            PreferenceReader clientLogger,
            ToStringHelper clock) {
        HealthServiceConnection connectionCallback =
                new HealthServiceConnection(this, clock, clientLogger);
        String packageName = (String) targetCallback.packageName;
        ConnectionInfo serviceInfo = new ConnectionInfo();
        serviceInfo.packageName = packageName;
        serviceInfo.connectOperation = connectionCallback;
        this.serviceInfo = serviceInfo;
        this.handlerConfig = handlerConfig;
        this.clientLogger = clientLogger;
        this.clock = clock;
    }

    /**
     * Runs {@code action} once the service's API version is known to be at least
     * {@code minVersion}; otherwise the returned future fails with an ApiVersionException.
     */
    public final <V> FriendEntry ensureApiVersion(int minVersion, BinderAction<S, V> action) {

        FriendEntry completer = new FriendEntry<V>();
        // versionFuture yields the API version in both branches, so the check below is the same
        // whether the value was cached or fetched.
        final ImplResult versionFuture;

        // Note: cache is updated once after connection.
        if (cachedVersion != -1) {
            // A cached version skips the extra bind request; cachedVersion only leaves -1 after
            // the connect operation has run.
            versionFuture = new PartnerInfo(cachedVersion);
        } else {
            // Bind the service temporarily
            ToStringHelper clock = this.clock;
            BinderAction getVersionAction = new FragmentHolder(clock, 1);
            FriendEntry tempCompleter = new FriendEntry<V>();
            // This bind request has its own completer, separate from the one returned to the
            // caller, so fetching the version cannot complete the caller's future.
            ServiceBindRequest versionAction = new ServiceBindRequest(this, serviceInfo, getVersionAction, tempCompleter);
            handlerConfig.handler.sendMessage(handlerConfig.handler.obtainMessage(3, versionAction));
            // The chained future passes tempCompleter's raw result through this FlowHolder
            // function, and its output is what the version check receives.
            FlowHolder callback = new FlowHolder((PartnerConnectionResult) this, 0);

            SameThreadExecutor directExecutor = SameThreadExecutor.INSTANCE;
            TransformFuture.Chained future = new TransformFuture.Chained();
            future.input = tempCompleter;
            future.function = callback;
            directExecutor.getClass();
            tempCompleter.addListener(future, directExecutor);
            versionFuture = future;
        }

        // The cast to PartnerConnectionResult means that concrete subclasses must also be of that
        // type.
        ApiVersionCallback versionHandler = new ApiVersionCallback((PartnerConnectionResult) this, minVersion, completer, action);
        SameThreadExecutor executor = SameThreadExecutor.INSTANCE;
        CallbackRunnable checkApiVersion = new CallbackRunnable(0, versionFuture, versionHandler);
        versionFuture.addListener(checkApiVersion, executor);

        return completer;
    }
}
