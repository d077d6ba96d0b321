/*
 * Each time a default network becomes available, asks AlarmService to check again, but only while
 * AlarmService reports that it is running.
 */
package ru.dorrefen.eda.operator;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

final class NetworkWatcherCallback extends ConnectivityManager.NetworkCallback {
    final Context appContext;

    NetworkWatcherCallback(Context appContext) {
        super();
        this.appContext = appContext;
    }

    @Override
    public void onAvailable(Network network) {
        if (AlarmService.Companion.getRunning()) AlarmService.Companion.check(appContext);
    }
}
