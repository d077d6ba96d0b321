package ru.dorrefen.eda.operator.ui

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/**
 * Applies system bar and display cutout insets as padding.
 *
 * @param withIme when the bottom is padded, also cover the keyboard's height.
 * @param padBottom whether the bottom inset is applied at all.
 */
fun View.applySystemBarInsets(withIme: Boolean = false, padBottom: Boolean = true) {
    // Replaces any listener already set on this view.
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
        view.updatePadding(
            top = bars.top,
            left = bars.left,
            right = bars.right,
            bottom = if (!padBottom) 0
            else if (withIme) maxOf(bars.bottom, ime.bottom)
            else bars.bottom
        )
        // Returned unconsumed, so child views still receive the insets.
        insets
    }
}
