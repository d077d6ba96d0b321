/*
 * Calls the application's onCreate directly to check its start work: moving a legacy server
 * address to the default one, creating both notification channels, scheduling an alarm, and
 * keeping crash reports. A crash is written to a file and passed on to the previous handler. The
 * next start sends the file and deletes it only after a good send.
 */
package ru.dorrefen.eda.operator

import android.app.AlarmManager
import android.app.NotificationManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.dorrefen.eda.operator.store.Session

class StartTest : AppTest() {
    private val crashFile get() = File(app.filesDir, "poslednyaya-oshibka.txt")

    @Test
    fun startMigratesServerMakesChannelsAndArmsWatchdog() {
        login()
        Session.prefs(app).edit().putString("server", Session.LEGACY_SERVER).commit()
        app.onCreate()
        assertEquals(Session.DEFAULT_SERVER, Session.server(app))
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        assertTrue(channels.containsAll(listOf(AlarmService.CHANNEL_SERVICE, AlarmService.CHANNEL_ORDERS)))
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
    }

    @Test
    fun crashIsWrittenThenReportedAndDeletedAfterGoodSend() {
        var passedOn: Throwable? = null
        // This handler is set before onCreate, so the app's handler must chain to it with the same
        // throwable.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }
        app.onCreate()
        val crash = IllegalStateException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertSame(crash, passedOn)
        assertTrue(crashFile.readText().startsWith("java.lang.IllegalStateException: boom"))

        app.onCreate()
        until { !crashFile.exists() }
        assertEquals("java.lang.IllegalStateException: boom", server.crashReports().single().getString("title"))
    }

    @Test
    fun failedCrashSendKeepsTheFile() {
        crashFile.writeText("java.lang.RuntimeException: x\n\tat a.b")
        server.stop()
        app.onCreate()
        // There is no until here because the file should stay; the sleep lets the failed send
        // finish.
        Thread.sleep(500)
        assertTrue(crashFile.exists())
    }
}
