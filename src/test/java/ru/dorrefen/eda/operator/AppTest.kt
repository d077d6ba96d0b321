package ru.dorrefen.eda.operator

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.dorrefen.eda.operator.api.ApiClient
import ru.dorrefen.eda.operator.api.Order
import ru.dorrefen.eda.operator.store.Session
import ru.dorrefen.eda.operator.stubs.OrdersServer

/** Every test runs against a fresh stand-in orders server, with the server setting pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: OrdersServer
    val app: OperatorApp get() = RuntimeEnvironment.getApplication() as OperatorApp

    @Before
    fun startServer() {
        server = OrdersServer(0).apply { start() }
        Session.prefs(app).edit().putString("server", server.url()).commit()
    }

    @After
    fun stopServer() = server.stop()

    /** Stores a session as a good login does. */
    fun login() {
        val (token, profile) = ApiClient(server.url(), null, "2.7.7")
            .login(OrdersServer.PHONE, OrdersServer.PASSWORD, "test", "test")
        Session.saveToken(app, token)
        Session.prefs(app).edit().putString("scope", profile.scope).commit()
    }

    fun board(): List<Order> = Session.client(app, "2.7.7")!!.poll("").orders

    /** Runs the main looper until [done] holds: the screens' workers post their results to it. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    fun Activity.shown(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun nextActivity(): Intent? = shadowOf(app).nextStartedActivity
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
