/*
 * Delivers an error to SettingsActivity when run: mode 0 shows it through showSaveError, and any
 * other mode shows it through showRefreshError.
 */
package ru.dorrefen.eda.operator;

public final class SettingsErrorRunnable implements Runnable {
    public final int mode;
    public final SettingsActivity activity;
    /**
     * The failure handed to whichever handler the mode selects.
     */
    public final Throwable error;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                SettingsActivity.showSaveError(activity, error);
                return;
            }
            default: {
                SettingsActivity.showRefreshError(activity, error);
                return;
            }
        }
    }
    
    public SettingsErrorRunnable(final SettingsActivity settingsActivity, final Throwable t, final int mode) {
        this.mode = mode;
        activity = settingsActivity;
        error = t;
    }
}
