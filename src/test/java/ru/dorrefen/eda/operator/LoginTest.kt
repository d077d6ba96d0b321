/*
 * Covers the sign-in screen. The launcher intent must resolve to LoginActivity, and a stored token
 * skips straight to the board. A sign-in against the orders server stores the session, starts
 * AlarmService and opens the board. fill() types the phone, the password and optionally a server
 * address, then taps submit.
 */
package ru.dorrefen.eda.operator

import android.Manifest
import android.content.ClipboardManager
import android.widget.Button
import android.widget.EditText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.dorrefen.eda.operator.store.Session
import ru.dorrefen.eda.operator.stubs.OrdersServer

class LoginTest : AppTest() {
    private fun launcher(): LoginActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return launch(LoginActivity::class.java, intent)
    }

    /**
     * When server is null, the server field keeps whatever the screen put there.
     */
    private fun LoginActivity.fill(phone: String, password: String, server: String? = null) {
        findViewById<EditText>(R.id.phone).setText(phone)
        findViewById<EditText>(R.id.password).setText(password)
        if (server != null) findViewById<EditText>(R.id.server).setText(server)
        click(R.id.submit)
    }

    @Test
    fun storedTokenOpensTheBoardAtOnce() {
        login()
        // login() leaves a stored session, so the screen finishes at once and opens the board.
        val activity = launch(LoginActivity::class.java)
        assertTrue(activity.isFinishing)
        assertEquals(OrdersActivity::class.java.name, nextActivity()!!.component!!.className)
    }

    @Test
    fun signInStoresTheSessionStartsTheServiceAndOpensTheBoard() {
        val activity = launcher()
        // The server field stays hidden until the toggle is tapped, and it starts with the test
        // server's address.
        assertFalse(activity.shown(R.id.advanced_block))
        activity.click(R.id.advanced_toggle)
        assertTrue(activity.shown(R.id.advanced_block))
        assertEquals(server.url(), activity.text(R.id.server))
        activity.fill(OrdersServer.PHONE, OrdersServer.PASSWORD)
        until { activity.isFinishing }
        assertEquals(OrdersActivity::class.java.name, nextActivity()!!.component!!.className)
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // These values are stored from the login reply, whose profile names the operator and gives
        // scope all to a new token.
        assertNotNull(Session.token(app))
        assertEquals("Оператор Смены", Session.prefs(app).getString("operator_name", null))
        assertEquals("all", Session.prefs(app).getString("scope", null))
    }

    @Test
    fun badInputAndRefusedLoginShowErrors() {
        val activity = launcher()
        // Both errors are asserted right after submit, with no wait.
        activity.fill("", "x")
        assertEquals(activity.getString(R.string.error_credentials), activity.text(R.id.error))
        activity.fill("1", "x", "http://orders.example.com")
        assertEquals(activity.getString(R.string.error_server), activity.text(R.id.error))
        // A wrong password reaches the server. Submit stays disabled while the request runs, then
        // the 401 message shows and no token is kept.
        activity.fill(OrdersServer.PHONE, "wrong", server.url())
        val submit = activity.findViewById<Button>(R.id.submit)
        assertFalse(submit.isEnabled)
        until { submit.isEnabled }
        assertEquals("Неверный телефон или пароль", activity.text(R.id.error))
        assertEquals(null, Session.token(app))
    }

    @Test
    fun previousCrashCardCopiesAndDeletesTheReport() {
        // A report left by an earlier run is shown on a card. Tapping the card copies the full
        // text, tab included, deletes the file and hides the card.
        val file = File(app.filesDir, "poslednyaya-oshibka.txt")
        file.writeText("java.lang.IllegalStateException: boom\n\tat a.b(C.kt:1)")
        val activity = launcher()
        assertTrue(activity.shown(R.id.crash_card))
        assertTrue(activity.text(R.id.crash_text).contains("java.lang.IllegalStateException: boom"))
        activity.click(R.id.crash_card)
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("java.lang.IllegalStateException: boom\n\tat a.b(C.kt:1)", clip.getItemAt(0).text)
        assertFalse(file.exists())
        assertFalse(activity.shown(R.id.crash_card))
    }

    @Test
    fun notificationPermissionIsAskedFor() {
        val activity = launcher()
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions
            .contains(Manifest.permission.POST_NOTIFICATIONS))
    }
}
