/*
 * Binds to VpnService on demand and runs queued actions once the binding has connected.
 * enqueueAction adds an action, starts and binds the service if it is not bound, and drains the
 * queue at once if already connected. Otherwise onServiceConnected drains it when the binder
 * arrives. Draining hands each action to performAction, which posts it to a handler rather than
 * running it inline. The bound and connected flags are guarded by one static lock shared by all
 * instances. isServiceLost and unbind detect and undo a binding, and subclasses supply
 * releaseService.
 */
package alterel.vpn.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.common.base.Preconditions;

import f0.android.Android;

import alterel.app.AlteRelAndroid;
import alterel.app.AlteRelSession;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfiles;
import alterel.vpn.status.VpnSessionStatus;

import java.util.Iterator;
import java.util.List;

/**
 * Service connection class for {@link VpnService} interface.<p>
 *
 * Actions are queued until the service is connected.
 *
 * @see VpnServiceConnectionAsyncAction
 */
public abstract class VpnServiceConnection extends VpnSessionStatus implements ServiceConnection
{
    /**
     * The lock is static, so every connection instance serializes on the same monitor.
     */
    private static final Object lock = new Object();

    public final AlteRelSession session;
    public final VpnProfile profile;

    /**
     * Holds actions added before the service connects, in insertion order.
     */
    private final VpnServiceConnectionQueue actionQueue;

    private IVpnService service;
    private volatile boolean bound;
    private volatile boolean connected;

    /**
     * Constructor.
     *
     * @param session can be null (default session will be used)
     * @param profile can be null  (unknown profile will be used)
     */
    public VpnServiceConnection(AlteRelSession session, VpnProfile profile)
    {
        super();
        this.actionQueue = new VpnServiceConnectionQueue();
        // A null session falls back to the main session. checkNotNull then throws
        // NullPointerException if that is null as well; a null profile is handled the same way.
        if (session == null)
        {
            session = AlteRelAndroid.mainSession;
        }
        this.session = Preconditions.checkNotNull(session);
        if (profile == null)
        {
          profile = VpnProfiles.unknownProfile;
        }
        this.profile = Preconditions.checkNotNull(profile);
    }

    protected abstract void releaseService();

    /**
     * Every caller holds lock. Polling continues until the queue is empty, and because each action
     * is only posted, the loop does not wait for the actions to finish.
     */
    private void drainQueue()
    {
        VpnServiceConnectionAsyncAction asyncAction;
        while ((asyncAction = (VpnServiceConnectionAsyncAction) actionQueue.poll()) != null)
        {
            asyncAction.performAction();
        }
    }

    protected final void enqueueAction(VpnServiceConnectionAsyncAction action)
    {
        synchronized (lock)
        {
            actionQueue.add(action);
        }
        // Each step takes the lock separately. An action added by another thread in between is
        // still drained, because drainQueue polls until the queue is empty.
        synchronized (lock)
        {
            if (!bound)
            {
                // Starting the service before binding keeps it running as a started service after
                // unbinding. bindService returns false when binding fails; bound then stays false,
                // so the next enqueueAction tries again.
                Android.context.startService(VpnService.serviceIntent);
                bound = Android.context.bindService(VpnService.serviceIntent, this, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
            }
        }
        synchronized (lock)
        {
            // When not yet connected, the action waits in the queue for onServiceConnected.
            if (connected)
            {
                drainQueue();
            }
        }
    }

    /**
     * Returns true (after calling {@link #releaseService()}) only while still bound
     * although the service is missing from the running services list.
     */
    public final boolean isServiceLost()
    {
        synchronized (lock)
        {
            // When not bound there is nothing to lose, so the running-services scan is skipped.
            if (!bound)
            {
                return false;
            }
        }
        String name = VpnService.class.getName();
        List<ActivityManager.RunningServiceInfo> runningServiceList =
            Android.activityManager.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> i = runningServiceList.iterator();
        while (i.hasNext())
        {
            ActivityManager.RunningServiceInfo serviceInfo = i.next();
            if (name.equals(serviceInfo.service.getClassName()))
            {
                return false;
            }
        }
        // bound is checked again after the scan, because unbind on another thread may have cleared
        // it. In that case releaseService is not called.
        synchronized (lock)
        {
            if (!bound)
            {
                return false;
            }
        }
        releaseService();
        return true;
    }

    /**
     * Clears bound even if the service never connected. unbindService is called once bound or
     * connected, and any exception from it is ignored.
     */
    protected final void unbind()
    {
        synchronized (lock)
        {
            if (bound || connected)
            {
                // Both flags are reset before unbindService, so a later enqueueAction binds again.
                bound = false;
                connected = false;
                try
                {
                    Android.context.unbindService(this);
                }
                catch (Throwable throwable)
                {
                }
            }
        }
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        synchronized (lock)
        {
            connected = true;
            // asInterface yields the service object itself in the same process, or a Proxy
            // otherwise.
            service = IVpnService.Stub.asInterface(iBinder);
            drainQueue();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        synchronized (lock)
        {
            // connected is left as it is here. A later enqueueAction then both rebinds, because
            // bound is false, and drains at once.
            bound = false;
            if (connected)
            {
                drainQueue();
            }
        }
    }

    @Override
    public final String toString()
    {
        return super.toString();
    }
}
