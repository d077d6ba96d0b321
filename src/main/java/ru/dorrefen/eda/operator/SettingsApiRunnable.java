/*
 * Runs one of two static SettingsActivity calls with the stored ApiClient and activity, chosen by
 * mode: mode 0 runs logoutInBackground, and any other mode runs refreshSessionInBackground. Both
 * calls take the client first and the activity second.
 */
package ru.dorrefen.eda.operator;

import ru.dorrefen.eda.operator.api.ApiClient;

public final class SettingsApiRunnable implements Runnable {
    public final int mode;
    public final ApiClient client;
    public final SettingsActivity activity;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                SettingsActivity.logoutInBackground(client, activity);
                return;
            }
            default: {
                SettingsActivity.refreshSessionInBackground(client, activity);
                return;
            }
        }
    }
    
    public SettingsApiRunnable(final ApiClient apiClient, final SettingsActivity settingsActivity, final int mode) {
        this.mode = mode;
        client = apiClient;
        activity = settingsActivity;
    }
}
