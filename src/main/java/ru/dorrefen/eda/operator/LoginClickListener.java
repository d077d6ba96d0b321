/*
 * Routes a click to one of two static LoginActivity handlers, picked by the mode fixed at
 * construction: mode 0 calls onSubmitClick, and any other value calls toggleAdvancedBlock.
 */
package ru.dorrefen.eda.operator;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final int mode;
    public final LoginActivity activity;

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0 -> LoginActivity.onSubmitClick(activity, view);
            default -> LoginActivity.toggleAdvancedBlock(activity, view);
        }
    }

    public LoginClickListener(final LoginActivity loginActivity, final int mode) {
        this.mode = mode;
        activity = loginActivity;
    }
}
