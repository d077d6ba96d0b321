/*
 * Starts AlarmService after a device boot or an update of this package, but only when Session
 * holds a token; any other broadcast action is ignored.
 */
package ru.dorrefen.eda.operator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.dorrefen.eda.operator.store.Session;

public final class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean booted = Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action);
        if (booted && Session.token(context) != null) {
            AlarmService.Companion.start(context);
        }
    }
}
