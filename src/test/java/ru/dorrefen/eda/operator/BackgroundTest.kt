package ru.dorrefen.eda.operator

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetwork
import ru.dorrefen.eda.operator.store.Session

class BackgroundTest : AppTest() {
    private var service: ServiceController<AlarmService>? = null
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val callbacks get() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    private fun runService() = Robolectric.buildService(AlarmService::class.java).create().also { service = it }

    @After
    fun destroyService() {
        service?.destroy()
    }

    private fun nextPoll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
    private fun startedService(): String? = shadowOf(app).nextStartedService?.component?.className

    @Test
    fun serviceAlarmsNewOrdersUntilConfirmed() {
        login()
        val controller = runService().startCommand(0, 1)
        assertTrue(AlarmService.running)
        assertEquals(AlarmService.CHANNEL_SERVICE, shadowOf(controller.get()).lastForegroundNotification.channelId)
        assertEquals(1, callbacks.size)
        until { notifications.getNotification(AlarmService.ID_ORDERS) != null }
        val alarm = notifications.getNotification(AlarmService.ID_ORDERS)
        assertEquals(AlarmService.CHANNEL_ORDERS, alarm.channelId)
        val open = shadowOf(alarm.contentIntent).savedIntent
        assertEquals(OrdersActivity::class.java.name, open.component!!.className)
        assertEquals(5L, open.getLongExtra(OrdersActivity.EXTRA_ORDER_ID, -1))
        val sound = app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(AlarmService.CHANNEL_ORDERS).sound
        assertEquals("/${R.raw.alarm}", sound.path)

        Session.confirmOrder(app, 1)
        Session.confirmOrder(app, 5)
        nextPoll()
        until { notifications.getNotification(AlarmService.ID_ORDERS) == null }
        val added = server.addNewOrder(2)
        nextPoll()
        until { notifications.getNotification(AlarmService.ID_ORDERS) != null }
        assertEquals(added, shadowOf(notifications.getNotification(AlarmService.ID_ORDERS).contentIntent)
            .savedIntent.getLongExtra(OrdersActivity.EXTRA_ORDER_ID, -1))

        controller.destroy()
        service = null
        assertFalse(AlarmService.running)
        assertTrue(callbacks.isEmpty())
    }

    @Test
    fun serviceWithoutTokenStopsItself() {
        val controller = runService().startCommand(0, 1)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test
    fun networkBackChecksOnlyWhileTheServiceRuns() {
        login()
        runService()
        val callback = callbacks.single()
        callback.onAvailable(ShadowNetwork.newInstance(1))
        assertEquals(AlarmService::class.java.name, startedService())
        service!!.destroy()
        service = null
        callback.onAvailable(ShadowNetwork.newInstance(1))
        assertNull(startedService())
    }

    @Test
    fun watchdogStartsTheServiceAndReArmsOnlyWhileItRuns() {
        val ping = Intent(app, WatchdogReceiver::class.java).setAction(WatchdogReceiver.ACTION_PING)
        WatchdogReceiver().onReceive(app, ping)
        assertNull(startedService())
        login()
        WatchdogReceiver().onReceive(app, Intent(app, WatchdogReceiver::class.java).setAction("other"))
        assertNull(startedService())
        WatchdogReceiver().onReceive(app, ping)
        assertEquals(AlarmService::class.java.name, startedService())
        assertNull(alarms.peekNextScheduledAlarm())
        runService()
        WatchdogReceiver().onReceive(app, ping)
        assertNull(startedService())
        val next = alarms.peekNextScheduledAlarm()!!
        assertTrue(next.triggerAtTime - System.currentTimeMillis() in 590_000L..600_000L)
    }

    @Test
    fun bootOrUpdateStartsTheServiceOnlyWithAToken() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(startedService())
        login()
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            app.sendBroadcast(Intent(action))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(AlarmService::class.java.name, startedService())
        }
    }
}
