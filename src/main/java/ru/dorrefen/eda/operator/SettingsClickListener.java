/*
 * Routes clicks on the settings screen to one of four static SettingsActivity handlers by mode: 0
 * calls onBackClicked, 1 calls onSaveClicked, 2 calls onLogoutClicked, and any other value calls
 * onBatteryClicked. Each handler gets the activity and the clicked view.
 */
package ru.dorrefen.eda.operator;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0 -> SettingsActivity.onBackClicked(activity, view);
            case 1 -> SettingsActivity.onSaveClicked(activity, view);
            case 2 -> SettingsActivity.onLogoutClicked(activity, view);
            default -> SettingsActivity.onBatteryClicked(activity, view);
        }
    }

    public SettingsClickListener(final SettingsActivity settingsActivity, final int mode) {
        this.mode = mode;
        activity = settingsActivity;
    }
}
