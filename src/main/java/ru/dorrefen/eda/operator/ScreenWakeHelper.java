/*
 * Static helpers that set an OrdersActivity to show over the lock screen and to turn the screen
 * on.
 */
package ru.dorrefen.eda.operator;

public abstract class ScreenWakeHelper {
    public static void applyShowWhenLocked(OrdersActivity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void applyTurnScreenOn(OrdersActivity activity) {
        activity.setTurnScreenOn(true);
    }
}
