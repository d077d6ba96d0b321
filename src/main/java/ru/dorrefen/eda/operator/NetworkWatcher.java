/*
 * Keeps at most one default-network callback registered with ConnectivityManager, using a static
 * field that register and unregister share. register always removes the earlier callback first, so
 * repeated calls replace it instead of stacking callbacks.
 */
package ru.dorrefen.eda.operator;

import android.content.Context;
import android.net.ConnectivityManager;

public final class NetworkWatcher {

    public static final NetworkWatcher INSTANCE = new NetworkWatcher();

    private NetworkWatcher() {}

    private static ConnectivityManager.NetworkCallback callback;

    public final void register(Context context) {
        Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = service instanceof ConnectivityManager
                ? (ConnectivityManager) service : null;
        if (cm == null) return;
        unregister(context);
        NetworkWatcherCallback cb = new NetworkWatcherCallback(context);
        cm.registerDefaultNetworkCallback(cb);
        callback = cb;
    }

    public final void unregister(Context context) {
        ConnectivityManager.NetworkCallback registered = callback;
        if (registered == null) return;
        ConnectivityManager cm = null;
        // The field is cleared before the system call, so if unregistering throws, a later call
        // will not try to remove the same callback again.
        callback = null;
        try {
            Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (service instanceof ConnectivityManager) cm = (ConnectivityManager) service;
            if (cm != null) cm.unregisterNetworkCallback(registered);
        } catch (Throwable t) {
            // ошибку снятия колбэка игнорируем
        }
    }
}
