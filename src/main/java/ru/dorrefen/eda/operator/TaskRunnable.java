/*
 * Packs the arguments for one API task and runs it through a static method chosen by mode. Mode 0
 * calls AlarmService.pollAndAccept. Modes 1 and 2 run an order action in OrderDetailsActivity or
 * OrdersActivity, and any other mode calls SettingsActivity.saveScopeInBackground. payload and
 * context are stored as general types and cast back in run, so each mode relies on its constructor
 * storing the matching types.
 */
package ru.dorrefen.eda.operator;

import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;

import ru.dorrefen.eda.operator.api.ApiClient;
import ru.dorrefen.eda.operator.api.Order;

public final class TaskRunnable implements Runnable {
    public final int mode;
    public final ContextWrapper context;
    public final Serializable payload;
    public final ApiClient client;
    public final String label;
    
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                AlarmService.pollAndAccept((Long)payload, client, (AlarmService)context, label);
                return;
            }
            case 1: {
                OrderDetailsActivity.runOrderAction(client, (Order)payload, label, (OrderDetailsActivity)context);
                return;
            }
            case 2: {
                OrdersActivity.runOrderAction(client, (Order)payload, label, (OrdersActivity)context);
                return;
            }
            default: {
                SettingsActivity.saveScopeInBackground(client, label, (Long)payload, (SettingsActivity) context);
                return;
            }
        }
    }
    
    public TaskRunnable(final Long l, final ApiClient apiClient, final AlarmService alarmService, final String s) {
        this.mode = 0;
        payload = l;
        client = apiClient;
        context = alarmService;
        label = s;
    }
    
    public TaskRunnable(final ApiClient apiClient, final String s, final Long l, final SettingsActivity settingsActivity) {
        this.mode = 3;
        client = apiClient;
        label = s;
        payload = l;
        context = settingsActivity;
    }
    
    /**
     * The mode must be 1 when activity is an OrderDetailsActivity and 2 when it is an
     * OrdersActivity, because run casts context to the class that the mode names.
     */
    public TaskRunnable(final ApiClient apiClient, final Order order, final String s, final AppCompatActivity activity, final int mode) {
        this.mode = mode;
        client = apiClient;
        payload = order;
        label = s;
        context = activity;
    }
}
