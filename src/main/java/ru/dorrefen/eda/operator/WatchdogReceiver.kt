package ru.dorrefen.eda.operator

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import ru.dorrefen.eda.operator.store.Session

/**
 * Сторож службы — раз в 10 минут убеждается, что служба работает,
 * и при наличии токена перезапускает её.
 */
class WatchdogReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored, so stray intents neither start the service nor reschedule.
        if (intent.action != ACTION_PING) return

        // Без токена службу не запускаем
        if (Session.token(context) != null && !AlarmService.running) {
            AlarmService.start(context)
        }

        // Следующий пинг ставится, только пока служба работает
        if (AlarmService.running) schedule(context, 10L)
    }

    companion object {
        const val ACTION_PING = "ru.dorrefen.eda.operator.WATCHDOG"
        private const val REQ_PING = 2000

        /**
         * Ставит следующий пинг через [delayMinutes] минут; срабатывает
         * и в режиме сна.
         */
        fun schedule(context: Context, delayMinutes: Long) {
            // The fixed request code and identical intent make every call share one PendingIntent.
            // A new schedule replaces the pending ping instead of adding one.
            val pending = PendingIntent.getBroadcast(
                context,
                REQ_PING,
                Intent(context, WatchdogReceiver::class.java).setAction(ACTION_PING),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            val alarm =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC_WAKEUP uses wall-clock time. A delay of 10 gives now + 600000 ms.
            alarm.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + delayMinutes * 60_000L,
                pending,
            )
        }
    }
}
