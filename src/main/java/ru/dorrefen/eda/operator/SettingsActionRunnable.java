/*
 * Runs a deferred SettingsActivity step chosen by mode: mode 0 calls restartToLogin, and any other
 * mode calls onScopeSaved, each with the stored activity.
 */
package ru.dorrefen.eda.operator;

public final class SettingsActionRunnable implements Runnable {
    public final int mode;
    public final SettingsActivity activity;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> SettingsActivity.restartToLogin(activity);
            default -> SettingsActivity.onScopeSaved(activity);
        }
    }

    public SettingsActionRunnable(final SettingsActivity settingsActivity, final int mode) {
        this.mode = mode;
        activity = settingsActivity;
    }
}
