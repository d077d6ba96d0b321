/*
 * Runs the operator's settings screen: choosing whether orders come from all venues or one
 * restaurant, logging out, and showing the subscription and battery-optimisation state. onCreate
 * binds the views, restores the scope from preferences and starts a session fetch. Network calls
 * (fetch, save, logout) run in order on one worker thread, and their results are posted back to
 * the UI thread through the companion functions. The restaurant list and both spinners are filled
 * by the fetch and read by saveScope, so a venue save only works after the fetch has succeeded.
 */
package ru.dorrefen.eda.operator

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import ru.dorrefen.eda.operator.api.ApiClient
import ru.dorrefen.eda.operator.api.Profile
import ru.dorrefen.eda.operator.api.Subscription
import ru.dorrefen.eda.operator.store.Session
import ru.dorrefen.eda.operator.ui.applySystemBarInsets

class SettingsActivity : AppCompatActivity() {

    /**
     * A single thread runs the session fetch, scope save and logout one at a time, in the order
     * they were submitted.
     */
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Holds (id, name) pairs whose indexes match restaurantSpinner positions. It stays empty until
     * the session fetch succeeds.
     */
    private var restaurants: List<Pair<Long, String>> = emptyList()

    private lateinit var scopeSpinner: Spinner
    private lateinit var restaurantSpinner: Spinner
    private lateinit var serverField: EditText
    private lateinit var status: TextView
    private lateinit var batteryState: TextView
    private lateinit var batteryHint: TextView
    private lateinit var batteryButton: Button
    private lateinit var subCard: LinearLayout
    private lateinit var subPlan: TextView
    private lateinit var subStateChip: TextView
    private lateinit var subUntil: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<View>(android.R.id.content).applySystemBarInsets()

        scopeSpinner = findViewById(R.id.scope)
        restaurantSpinner = findViewById(R.id.restaurant)
        serverField = findViewById(R.id.server)
        status = findViewById(R.id.status)
        batteryState = findViewById(R.id.battery_state)
        batteryHint = findViewById(R.id.battery_hint)
        batteryButton = findViewById(R.id.battery)
        subCard = findViewById(R.id.sub_card)
        subPlan = findViewById(R.id.sub_plan)
        subStateChip = findViewById(R.id.sub_state_chip)
        subUntil = findViewById(R.id.sub_until)
        // Position 0 means "all" and position 1 means "venue". saveScope and the session refresh
        // both map positions to scopes using this order.
        scopeSpinner.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            listOf(getString(R.string.scope_all), getString(R.string.scope_venue)),
        )

        val prefs = Session.prefs(this)
        // A missing "scope" preference counts as "venue". For example, a stored "all" selects
        // position 0, and null or any other value selects position 1.
        scopeSpinner.setSelection(
            if ((prefs.getString("scope", null) ?: "venue") == "all") 0 else 1,
        )
        serverField.setText(Session.server(this))
        // The server address is shown for reference only and cannot be edited here.
        serverField.isEnabled = false

        // The listener indexes 0–3 follow the same order as the companion's back, save, logout and
        // battery handlers.
        findViewById<View>(R.id.back).setOnClickListener(SettingsClickListener(this, 0))
        findViewById<Button>(R.id.save).setOnClickListener(SettingsClickListener(this, 1))
        findViewById<Button>(R.id.logout).setOnClickListener(SettingsClickListener(this, 2))
        batteryButton.setOnClickListener(SettingsClickListener(this, 3))

        refreshSession()
        renderBatteryState()
    }

    /**
     * A null client makes refreshSession and saveScope return without doing anything. logout still
     * runs with a null client.
     */
    private fun client(): ApiClient? = Session.client(this, BuildConfig.VERSION_NAME)

    private fun refreshSession() {
        val client = client() ?: return
        worker.execute(SettingsApiRunnable(client, this, 1))
    }

    private var currentProfile: Profile? = null

    /**
     * Карточка подписки: тариф, дата оплаты с числом оставшихся дней и
     * плашка состояния — красная, если заказы заблокированы или срок истёк.
     */
    private fun renderSubscription(subscription: Subscription?) {
        if (subscription == null) {
            subCard.visibility = View.GONE
            return
        }
        subCard.visibility = View.VISIBLE
        subPlan.text = getString(R.string.sub_plan_title, subscription.plan)
        subUntil.text = buildString {
            append(getString(R.string.sub_until, subscription.paidUntilLabel))
            // If daysLeft is null, the " · N days" suffix is left off and only the paid-until
            // label is shown.
            subscription.daysLeft?.let {
                append(" · ").append(getString(R.string.sub_days_word, it))
            }
        }
        // A null banner gives null for its state, which is not in the set. The chip then turns red
        // only when ordersBlocked is true. A banner state of "trial_over" turns it red on its own.
        val blocked = subscription.ordersBlocked ||
            subscription.banner?.state in setOf("expired", "trial_over")
        // A blank status falls back to the expired label, while the chip colour still follows
        // `blocked`.
        subStateChip.text = subscription.status.ifBlank { getString(R.string.sub_expired) }
        subStateChip.setBackgroundResource(
            if (blocked) R.drawable.bg_pill_danger else R.drawable.bg_chip_accept,
        )
        subStateChip.setTextColor(
            getColor(if (blocked) R.color.danger else R.color.accept),
        )
    }

    // --- Смена привязки ---------------------------------------------------

    private fun saveScope() {
        val client = client() ?: return
        val scope = if (scopeSpinner.selectedItemPosition == 0) "all" else "venue"
        // getOrNull gives null when the list is empty or the spinner has no selection (position
        // -1), and this blocks a "venue" save below.
        val restaurantId = restaurants.getOrNull(restaurantSpinner.selectedItemPosition)?.first
        // Scope "all" may be sent with a null restaurant. Only "venue" requires one.
        if (scope == "venue" && restaurantId == null) {
            Toast.makeText(this, R.string.no_restaurants, Toast.LENGTH_SHORT).show()
            return
        }
        // The save runs on the worker thread, and any Throwable from the call or the preference
        // write is reported on the UI thread instead of crashing.
        worker.execute {
            try {
                val profile = client.setScope(scope, restaurantId)
                // The preferences store what the server returned in the profile, not what was
                // requested. A null restaurantId is stored as 0L.
                Session.prefs(this).edit()
                    .putString("scope", profile.scope)
                    .putLong("restaurant_id", profile.restaurantId ?: 0L)
                    .apply()
                runOnUiThread(SettingsActionRunnable(this, 1))
            } catch (error: Throwable) {
                runOnUiThread(SettingsErrorRunnable(this, error, 0))
            }
        }
    }

    // --- Выход ------------------------------------------------------------

    private fun logout() {
        val client = client()
        // Logout is queued even when there is no client, so the local session can still be cleared
        // in logoutInBackground.
        worker.execute(SettingsApiRunnable(client, this, 0))
    }

    // --- Белый список батареи --------------------------------------------

    private fun renderBatteryState() {
        val power = getSystemService(POWER_SERVICE) as PowerManager
        // When the app is already exempt, the request button is hidden. Otherwise the button is
        // shown so the user can ask for the exemption.
        if (power.isIgnoringBatteryOptimizations(packageName)) {
            batteryState.setText(R.string.battery_state_ok)
            batteryState.setBackgroundResource(R.drawable.bg_chip_accept)
            batteryState.setTextColor(getColor(R.color.accept))
            batteryHint.text = getString(R.string.battery_ok)
            batteryButton.visibility = View.GONE
        } else {
            batteryState.setText(R.string.battery_state_bad)
            batteryState.setBackgroundResource(R.drawable.bg_chip_brand)
            batteryState.setTextColor(getColor(R.color.brandDeep))
            batteryHint.text = getString(R.string.battery_bad)
            batteryButton.visibility = View.VISIBLE
        }
    }

    private fun requestBatteryWhitelist() {
        // The per-package request dialog is tried first. If startActivity throws, for example
        // because no activity handles the intent, the general optimisation list is opened instead.
        // A failure there is swallowed.
        runCatching {
            startActivity(
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    .setData(Uri.parse("package:$packageName")),
            )
        }.onFailure {
            // прямой запрос не открылся — открываем общий список настроек
            runCatching { startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)) }
        }
    }

    override fun onDestroy() {
        // shutdown rejects new tasks but lets tasks already queued finish.
        worker.shutdown()
        super.onDestroy()
    }

    companion object {
        /**
         * These static entry points take the activity explicitly. The view argument is not used by
         * any of them.
         */
        @JvmStatic
        fun onBackClicked(activity: SettingsActivity, view: View) = activity.finish()

        @JvmStatic
        fun onSaveClicked(activity: SettingsActivity, view: View) = activity.saveScope()

        @JvmStatic
        fun onLogoutClicked(activity: SettingsActivity, view: View) = activity.logout()

        @JvmStatic
        fun onBatteryClicked(activity: SettingsActivity, view: View) = activity.requestBatteryWhitelist()

        @JvmStatic
        fun refreshSessionInBackground(client: ApiClient, activity: SettingsActivity) = with(activity) {
            try {
                // The blocking session call runs on the worker thread. Every view update below is
                // posted to the UI thread.
                val profile = client.session()
                runOnUiThread {
                    renderSubscription(profile.subscription)
                    currentProfile = profile
                    restaurants = profile.restaurants
                    restaurantSpinner.adapter = ArrayAdapter(
                        this, android.R.layout.simple_spinner_dropdown_item,
                        restaurants.map { it.second },
                    )
                    // If the saved restaurant is not in the new list, pick is -1 and the spinner
                    // stays on its first entry.
                    val pick = restaurants.indexOfFirst { it.first == profile.restaurantId }
                    if (pick >= 0) restaurantSpinner.setSelection(pick)
                    // The scope spinner is reset from the server's profile, overriding the value
                    // restored from preferences in onCreate.
                    scopeSpinner.setSelection(if (profile.scope == "all") 0 else 1)
                    // The status line combines the operator name, the scope label, the server and
                    // the app version. A note to update is added to the version text only when
                    // minVersionCode is greater than VERSION_CODE, for example 42 against 40.
                    status.text = getString(
                        R.string.settings_state,
                        profile.operatorName,
                        getString(
                            if (profile.scope == "all") R.string.scope_all
                            else R.string.scope_venue,
                        ),
                        Session.server(this),
                        BuildConfig.VERSION_NAME,
                    )
                    // версия и, если сборка устарела, номер нужной сборки
                    findViewById<TextView>(R.id.about_version).text =
                        getString(R.string.login_version, BuildConfig.VERSION_NAME) +
                        if (profile.minVersionCode > BuildConfig.VERSION_CODE) {
                            "\nНужно обновиться до сборки ${profile.minVersionCode}"
                        } else {
                            ""
                        }
                }
            } catch (error: Throwable) {
                // кабинет недоступен — экран настроек всё равно открыт, просто без списка
                runOnUiThread(SettingsErrorRunnable(this, error, 1))
            }

        }

        @JvmStatic
        fun showRefreshError(activity: SettingsActivity, error: Throwable) = with(activity) {
            // A null error message falls back to the generic login error text.
            status.text = error.message ?: getString(R.string.error_login)
        }

        @JvmStatic
        fun onScopeSaved(activity: SettingsActivity) = with(activity) {
            Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show()
            // AlarmService.check runs before finish, while the activity is still a valid context.
            AlarmService.check(this)
            finish()
        }

        @JvmStatic
        fun showSaveError(activity: SettingsActivity, error: Throwable) = with(activity) {
            Toast.makeText(this, error.message ?: "", Toast.LENGTH_LONG).show()
        }

        @JvmStatic
        fun logoutInBackground(client: ApiClient?, activity: SettingsActivity) = with(activity) {
            // With a null client the server call is skipped, but the session is still cleared
            // locally.
            client?.logout()
            Session.clear(this)
            runOnUiThread(SettingsActionRunnable(this, 0))
        }

        @JvmStatic
        fun restartToLogin(activity: SettingsActivity) = with(activity) {
            // The alarm service is stopped first. The new-task and clear-task flags then remove
            // the existing task, so Back cannot return to the logged-in screens.
            stopService(Intent(this, AlarmService::class.java))
            startActivity(
                Intent(this, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
            )
            finish()
        }
    }
}
