/*
 * Exercises the settings screen after sign-in: loading the profile, restaurants and subscription
 * from the orders server, a failed load, saving the scope, logout and the battery optimisation
 * request. The scope spinner holds all at position 0 and venue at 1.
 */
package ru.dorrefen.eda.operator

import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.dorrefen.eda.operator.store.Session

class SettingsTest : AppTest() {
    @Before
    fun signIn() = login()

    private fun open(): SettingsActivity = launch(SettingsActivity::class.java)
    private fun SettingsActivity.spinner(id: Int) = findViewById<Spinner>(id)
    private fun SettingsActivity.loaded() = text(R.id.status).startsWith("Оператор Смены")

    @Test
    fun loadsProfileRestaurantsAndSubscription() {
        // The subscription is unpaid and blocked: paid-until is yesterday, days left is max(0, −1)
        // = 0, and the trial-over status shows in the danger colour.
        server.setSubscription(false, true)
        val settings = open()
        until { settings.loaded() }
        assertEquals(listOf("Кухня на Садовой", "Пекарня у моста"),
            (0..1).map { settings.spinner(R.id.restaurant).adapter.getItem(it) })
        assertEquals(0, settings.spinner(R.id.scope).selectedItemPosition)
        assertEquals("Тариф: Пробный", settings.text(R.id.sub_plan))
        assertTrue(settings.text(R.id.sub_until).matches(Regex("Оплачено до \\d\\d\\.\\d\\d\\.\\d{4} · осталось дней: 0")))
        val chip = settings.findViewById<TextView>(R.id.sub_state_chip)
        assertEquals("Пробный период закончился", chip.text.toString())
        assertEquals(settings.getColor(R.color.danger), chip.currentTextColor)
        assertEquals("Версия 2.7.7", settings.text(R.id.about_version))
    }

    @Test
    fun failedLoadShowsItsMessageAndVenueThenNeedsARestaurant() {
        // With the server down no restaurants arrive, so saving a venue scope is refused with
        // no_restaurants and the screen stays open.
        server.stop()
        val settings = open()
        until { settings.text(R.id.status).isNotEmpty() }
        settings.spinner(R.id.scope).setSelection(1)
        settings.click(R.id.save)
        assertEquals(settings.getString(R.string.no_restaurants), toast())
        assertFalse(settings.isFinishing)
    }

    @Test
    fun saveSendsScopeStoresTheRepliedOneAndChecksTheService() {
        val settings = open()
        until { settings.loaded() }
        // Venue is chosen with restaurant index 1, which is id 2; afterwards the board lists only
        // restaurant 2's orders, 5 to 8.
        settings.spinner(R.id.scope).setSelection(1)
        settings.spinner(R.id.restaurant).setSelection(1)
        settings.click(R.id.save)
        until { settings.isFinishing }
        assertEquals(settings.getString(R.string.settings_saved), toast())
        assertEquals("venue", Session.prefs(app).getString("scope", null))
        assertEquals(2L, Session.prefs(app).getLong("restaurant_id", 0))
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(listOf(5L, 6L, 7L, 8L), board().map { it.id })
    }

    @Test
    fun logoutClearsTheSessionStopsTheServiceAndOpensLoginInANewTask() {
        val settings = open()
        // The server is stopped first, yet logout still clears the token, stops AlarmService and
        // opens login in a fresh task.
        server.stop()
        settings.click(R.id.logout)
        until { settings.isFinishing }
        val login = nextActivity()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertNull(Session.token(app))
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun batteryChipAndRequest() {
        val settings = open()
        // The app starts without the battery exemption, so the chip reads bad and the button asks
        // for the exemption for this package.
        assertEquals(settings.getString(R.string.battery_state_bad), settings.text(R.id.battery_state))
        settings.click(R.id.battery)
        val request = nextActivity()!!
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        assertEquals("package:${app.packageName}", request.dataString)

        // Once the app is exempt, a newly opened screen shows ok and hides the button.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        val whitelisted = open()
        assertEquals(whitelisted.getString(R.string.battery_state_ok), whitelisted.text(R.id.battery_state))
        assertFalse(whitelisted.shown(R.id.battery))
    }
}
